/*
 * Keeps a process-wide table of holidays, loaded one year at a time from the
 * ATAWEB_FN_CARGAFERIADOS PL/SQL function, and answers whether a given date is a holiday. The
 * single instance is created when the class initializes; at that point it looks up the pooled data
 * source and loads the current year. esFeriado loads any other year the first time that year is
 * asked for. The Hashtable holds both dd-MM-yyyy holiday keys and plain yyyy keys that mark loaded
 * years.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class CalendarioFeriados {
	   private Hashtable feriados;
	   private OracleConnectionCacheImpl pdc;

       /** Obtiene el pool de conexiones y carga los feriados del año en curso.
		*/
	   private void init() {
         try {
           Context ctx = new InitialContext ();
           pdc=(OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
         } catch(NamingException e) {
           e.printStackTrace();
         }

          feriados = new Hashtable();
          GregorianCalendar cc = new GregorianCalendar();
          int año = cc.get(Calendar.YEAR);
          cargaFeriados(año);
   }

   public boolean esFeriado(Date fecha) {
		SimpleDateFormat sdf      = new SimpleDateFormat("yyyy");
		String           año      = sdf.format(fecha);

		// The four-digit year key exists only after a successful load, so a year whose load failed
		// is retried on the next call.
		if(!feriados.containsKey(año)) {
		  cargaFeriados(Integer.parseInt(año));
		}

		sdf = new SimpleDateFormat("dd-MM-yyyy");
		String fechaString = sdf.format(fecha);
		// Uses the same dd-MM-yyyy pattern as cargaFeriados so the keys match; the time of day in
		// fecha is ignored.
		return feriados.containsKey(fechaString);
   }


   private void cargaFeriados(int año) {
        if(pdc==null) {
          try {
            pdc=(OracleConnectionCacheImpl) new InitialContext().lookup("jdbc/cached/Ataweb_CachedPoolDS");
          } catch(NamingException e) {
            e.printStackTrace();
            return;
          }
        }
        Connection conn               = null;
        ResultSet rs                  = null;
        
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");
 
	  	try {
          
          conn      = pdc.getConnection();

          rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_CARGAFERIADOS",año+"","NUMERIC");
          // Maps month names to zero-based Calendar month numbers, so MARZO becomes 2. An unmapped
          // name leaves mes null, and Integer.parseInt then throws NumberFormatException, which
          // the SQLException handler does not catch.
          Hashtable mapeo_mes=new Hashtable();
          mapeo_mes.put("ENERO","0");
          mapeo_mes.put("FEBRERO","1");
          mapeo_mes.put("MARZO","2");
          mapeo_mes.put("ABRIL","3");
          mapeo_mes.put("MAYO","4");
          mapeo_mes.put("JUNIO","5");
          mapeo_mes.put("JULIO","6");
          mapeo_mes.put("AGOSTO","7");
          mapeo_mes.put("SEPTIEMBRE","8");
          mapeo_mes.put("OCTUBRE","9");
          mapeo_mes.put("NOVIEMBRE","10");
          mapeo_mes.put("DICIEMBRE","11");
          String mes;
          while(rs.next()) {
            int dia                 = rs.getInt("feriado");
            mes=(String)mapeo_mes.get(rs.getString("mes"));

            Calendar fechaCompuesta=Calendar.getInstance();
            fechaCompuesta.set(año,Integer.parseInt(mes),dia);
            String fecha = sdf.format(fechaCompuesta.getTime());
            feriados.put(fecha,"1");
		}      

        // marca el año como ya cargado
        feriados.put(""+año,"1");

      } catch(SQLException e) {      
      // On SQLException the year marker is not written. Any rows already added stay, and a later
      // call retries the year.
      e.printStackTrace();
	  }
      finally {
        try{ 
		  if(rs!=null)
		  	rs.close(); 
		  rs=null;	  
		 }catch(Exception e){e.printStackTrace();}
        
        try{ 
		  if(conn!=null)
		  	conn.close();   
		  conn=null;
		}catch(Exception e){e.printStackTrace();}
     }
   }

   /**
    * Private, so the instance from getSingletonObject is the only one; clone also refuses to make
    * a copy.
    */
   private CalendarioFeriados() {
     init();
  }

   public static CalendarioFeriados getSingletonObject() {
	return _theInstance;
 }

    public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
    }

    private static CalendarioFeriados _theInstance = new CalendarioFeriados();
}
