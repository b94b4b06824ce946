/*
 * Answers whether a date is a holiday from an in-memory table that is filled one year at a time
 * from the database. One shared instance, built when the class loads, looks up a JNDI connection
 * cache and loads the current year. esFeriado loads any other year the first time one of its dates
 * is asked about. The table holds one year key per loaded year and one day-month-year key per
 * holiday.
 */
package cl.puc.med.SaludUC;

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

public class CalendarioFeriados 
{
	/**
	 * Values are always "1"; only whether a key is present matters.
	 */
	private Hashtable feriados;
	private OracleConnectionCacheImpl  pdc ;
	private static CalendarioFeriados _theInstance = new CalendarioFeriados();
	
	private void init()
	{
		try
		{
	    	Context ctx = new InitialContext();
	    	pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
	    }
	    catch(NamingException e)
	    {e.printStackTrace();}
	    
		// If the lookup above failed, pdc stays null and cargaFeriados retries the lookup before
		// it queries.
		feriados = new Hashtable();
		
		GregorianCalendar cc = new GregorianCalendar();
		
		int año = cc.get(Calendar.YEAR);
		
		cargaFeriados(año);
	}
	
	public boolean esFeriado(Date fecha)
	{	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		// This year string has the same form as the year key that cargaFeriados writes after a
		// successful load.
		String año = sdf.format(fecha);
		
		//Si no tiene el año lo cargo
		if (!(feriados.containsKey(año)))
		{
			//Carga todos los feriados de dicho año
			cargaFeriados(Integer.parseInt(año));
		}
	
		//Termino pues feriados tiene todas las fechas
		sdf = new SimpleDateFormat("dd-MM-yyyy");
		String fechaString = sdf.format(fecha);
		// Only the day, month and year of fecha count, because the format drops its time of day.
		return (feriados.containsKey(fechaString));
	}
	
	private void cargaFeriados(int año)
	{
		if (pdc == null)
		{
			try
			{ pdc = (OracleConnectionCacheImpl)new InitialContext().lookup("jdbc/cached/AtawebV2_CachedPoolDS"); }
			catch(NamingException e)
			{e.printStackTrace(); return;}
		}
		//Se carga los feriados	
		Connection conn = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

		//Rescatamos los feriados del año
		ResultSet rs = null;
		// The year key is written only after every row loads without SQLException, so a failed
		// query leaves the year unmarked and it is queried again on a later call.
		try
		{
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_CARGAFERIADOS", año+"", "NUMERIC");
			
			//Cargamos los feriados en la Hastable, key: dd-MM-yyyy
			Hashtable mapeo_mes = new Hashtable();
			// Month names map to Calendar's zero-based month index, so MAYO gives 4 and prints as
			// 05 in the key; a name not in this list yields null, and parseInt then throws.
			mapeo_mes.put( "ENERO","0");
			mapeo_mes.put( "FEBRERO","1");
			mapeo_mes.put( "MARZO","2");
			mapeo_mes.put( "ABRIL","3");
			mapeo_mes.put( "MAYO","4");
			mapeo_mes.put( "JUNIO","5");
			mapeo_mes.put( "JULIO","6");
			mapeo_mes.put( "AGOSTO","7");
			mapeo_mes.put( "SEPTIEMBRE","8");
			mapeo_mes.put( "OCTUBRE","9");
			mapeo_mes.put( "NOVIEMBRE","10");
			mapeo_mes.put( "DICIEMBRE","11");			
			
			while (rs.next())
			{
				int dia = rs.getInt("feriado");
				String mes = (String)mapeo_mes.get(rs.getString("mes"));
				Calendar fechaCompuesta = Calendar.getInstance();
				
				fechaCompuesta.set(año, Integer.parseInt(mes), dia);
				String fecha = sdf.format(fechaCompuesta.getTime());
				feriados.put(fecha,"1");
			}
			
			//Se incluye la key del año completo
			feriados.put(""+año,"1");
		}
		catch(SQLException e)
		{e.printStackTrace();}
		finally
		{
			// Each close has its own try, so a failure closing the result set still lets the
			// connection close.
			try {if (rs!=null) rs.close();}catch(Exception e) {e.printStackTrace();}
			rs = null;
			try {if (conn !=null) conn.close();}catch(Exception e) {e.printStackTrace();}
			conn = null;
		}
	}
	
	private CalendarioFeriados()
	{
	    init();
	}
	
  	/**
   	* Method used to get the singleton object of CalendarioFeriados class.
   	*/
  	public static CalendarioFeriados getSingletonObject()
  	{
    	return _theInstance;
  	}
  
  	/**
   	* Method used to prevent that object from being cloned.
   	*/
  	public Object clone() throws CloneNotSupportedException
  	{
    	throw new CloneNotSupportedException();
  	}
	
	
	
}
