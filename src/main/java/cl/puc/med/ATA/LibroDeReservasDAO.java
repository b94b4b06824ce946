package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Esta clase pertenece al patron DAO y se encarga de obtener la informacion 
 * de las tablas para el llenado del DTO correspondiente. 
 */ 
public class LibroDeReservasDAO {
  
  private Date fecha;

  /**
   * Connection pool looked up once per DAO instance. Each getDatos call takes one connection from
   * it and gives it back in finally.
   */
  OracleConnectionCacheImpl pdc;
  Context ctx;

    public void setSessionContext(SessionContext ctx) {
    }

    public LibroDeReservasDAO() {
        // A failed JNDI lookup is printed and the constructor throws, instead of leaving pdc
        // null.
        try {
            ctx = new InitialContext();
            pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
        } catch (NamingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

     /*
       Se obtienen las reservas correspondientes a un medico para un mes dado. El mes viene dado por la fecha ingresada
       @param fecha Fecha cuyo mes y año se consultan.
       @param medico_sinonimo Sinonimo del medico al cual se le reservó.
     */ 
     public LibroDeReservasDTO getDatos(Date fecha, int medico_sinonimo,Centro medico_centro, Especialidad medico_especialidad) {
             
        
        // Assigned once a connection is obtained. An SQL error is rethrown unchecked, so callers
        // never receive null or a book holding only part of the rows.
        LibroDeReservasDTO reservas_DTO = null;		
        
        Connection conn = null;
        ResultSet rs = null;
         
         try {
		this.fecha = fecha;
		        
		// Obtiene una conexion
		conn = pdc.getConnection();
		        
		reservas_DTO = new LibroDeReservasDTO();


                
                Calendar cal = Calendar.getInstance();
                cal.setTime(fecha);
                // Calendar.MONTH is zero-based and the PL/SQL function expects 1-12. For example,
                // a date in March gives MONTH 2 and mes_sql 3.
                int mes_sql = cal.get(Calendar.MONTH)+1;
                int anho = cal.get(Calendar.YEAR);
		
                // The arguments travel as one comma-separated string in the order doctor, centre,
                // specialty, month, year. The type list must keep the same count of five NUMERIC
                // entries.
                rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_RESERVAS_MES",""+medico_sinonimo+","+medico_centro.getSinonimo()+","+medico_especialidad.getSinonimo()+","+mes_sql+","+anho,"NUMERIC,NUMERIC,NUMERIC,NUMERIC,NUMERIC");
		while (rs.next()) {
                    int paciente_sinonimo = rs.getInt("paciente_sin");
                    java.sql.Date fecha_reserva = rs.getDate("fecha"); 
                    Time hora_reserva = rs.getTime("hora");
                    int confirma_sinonimo = rs.getInt("confirma_sinonimo");
                    int tipo_paciente = rs.getInt("tipo_paciente");
                    int sobrecupo_sinonimo = rs.getInt("sobrecupo_sinonimo");
                    int prestacion_sinonimo = rs.getInt("prestacion_sinonimo");
                    int folio = rs.getInt("folio");  
                    String observaciones = rs.getString("observaciones"); // Campo para reserva
                    
                    // Each Reserva gets its own Especialidad and Centro rebuilt from the doctor's
                    // identifiers, so only the sinonimo is carried over.
                    Especialidad especialidad = new Especialidad(medico_especialidad.getSinonimo());
                    Centro centro = new Centro(medico_centro.getSinonimo());
                    Calendar cal2 = Calendar.getInstance();
                    // Only hour and minute are kept, read in the JVM default time zone. For
                    // example, 14:30:45 becomes Hora(14, 30) and the seconds are dropped.
                    cal2.setTimeInMillis(hora_reserva.getTime());
                    Hora hora_resv = new Hora(cal2.get(Calendar.HOUR_OF_DAY),cal2.get(Calendar.MINUTE));
                    Paciente pac = new Paciente(paciente_sinonimo);
                    Reserva res = new Reserva(fecha_reserva,hora_resv,pac,tipo_paciente,sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,folio,especialidad,centro);
                    res.setObservaciones(observaciones);// Puede ser vacío.
                    reservas_DTO.addReserva(res);

		}           

                
        } catch (SQLException e) {
         	 throw new RuntimeException(e);
        } finally {
			// Each close has its own try, so a failure closing the cursor still returns the
			// connection to the pool.
			try {
				if (rs != null) { rs.close(); }
					rs = null;
			} catch (Exception ignored) {ignored.printStackTrace();} 
			try {
				if (conn != null) { conn.close();}
					conn = null;
			} catch (Exception ignored) {ignored.printStackTrace();}
		}
	    return reservas_DTO;
	    }
    
     /*
       Se obtienen las reservas de cada medico del vector para el mes dado por la fecha ingresada.
       @param fecha Fecha cuyo mes y año se consultan.
       @param vMedicos Vector de MedicoATA a consultar.
     */ 
     public Vector getDatos(Date fecha, Vector vMedicos) {
             
	
        /*ESTA IMPLEMENTACION RECIBE UN VECTOR DE MEDICOS A LOS CUALES SE OBTIENEN LAS RESERVAS Y DEVUELVE 
         *UN VECTOR CON LOS LIBROS DE RESERVAS PARA CADA MEDICO.
         */
        
        LibroDeReservasDTO reservas_DTO = null;	
        //Se crea el vector que funcionará de repositorio para los libros de reservas.
        Vector vReservasDTO = new Vector();
        
        Connection conn = null;
        ResultSet rs = null;
	
        try {
		this.fecha = fecha;
		        
		// Obtiene una conexion
		conn = pdc.getConnection();
                
                // One connection serves every doctor, and each iteration closes the previous
                // cursor before opening the next. Elements of vMedicos must be MedicoATA or the
                // cast throws.
                for(int i=0; i<vMedicos.size(); i++)
                {
                    //Por cada medico obtengo sus reservas
                    MedicoATA medico = (MedicoATA)vMedicos.elementAt(i);
                    int medico_sinonimo = medico.getSinonimo();
                    Centro medico_centro = medico.getCentro();
                    Especialidad medico_especialidad = medico.getEspecialidad();
                        
                    // Created before the query, so a doctor with no reservations still gets an
                    // empty DTO. The result keeps one entry per doctor, in vMedicos order.
                    reservas_DTO = new LibroDeReservasDTO();


                
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fecha);
                    int mes_sql = cal.get(Calendar.MONTH)+1;
                    int anho = cal.get(Calendar.YEAR);
		
                    // Cierra el cursor del medico anterior
                    if (rs != null) { rs.close(); }
                    rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_RESERVAS_MES",""+medico_sinonimo+","+medico_centro.getSinonimo()+","+medico_especialidad.getSinonimo()+","+mes_sql+","+anho,"NUMERIC,NUMERIC,NUMERIC,NUMERIC,NUMERIC");
                    while (rs.next()) {
                        int paciente_sinonimo = rs.getInt("paciente_sin");
                        java.sql.Date fecha_reserva = rs.getDate("fecha"); 
                        Time hora_reserva = rs.getTime("hora");
                         int tipo_paciente = rs.getInt("tipo_paciente");
                         int sobrecupo_sinonimo = rs.getInt("sobrecupo_sinonimo");
                         int prestacion_sinonimo = rs.getInt("prestacion_sinonimo");
                         
                         int confirma_sinonimo = rs.getInt("confirma_sinonimo");
                         int folio = rs.getInt("folio");


                        Especialidad especialidad = new Especialidad(medico_especialidad.getSinonimo());
                        Centro centro = new Centro(medico_centro.getSinonimo());
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(hora_reserva.getTime());
                        Hora hora_resv = new Hora(cal2.get(Calendar.HOUR_OF_DAY),cal2.get(Calendar.MINUTE));
                        Paciente pac = new Paciente(paciente_sinonimo);
                        Reserva res = new Reserva(fecha_reserva,hora_resv,pac, tipo_paciente, sobrecupo_sinonimo, prestacion_sinonimo, confirma_sinonimo, folio, especialidad, centro);
                        reservas_DTO.addReserva(res);

                   }
                   //Se agrega esta lista al vector para que las reservas queden relacionadas al medico.
                   vReservasDTO.addElement(reservas_DTO);
                }
              	
	    } catch (SQLException e) {
		    // An SQL error is rethrown unchecked, so no shortened result is returned.
		    throw new RuntimeException(e);
	    } finally {
		try {
			if (rs != null) { rs.close(); }
	    		rs = null;
		} catch (Exception ignored) {ignored.printStackTrace();} 
		try {
			if (conn != null) { conn.close();}
	    		conn = null;
		} catch (Exception ignored) {ignored.printStackTrace();}
	    }
	    // Never null. It is empty only when vMedicos is empty.
	    return vReservasDTO;    
    }

}
