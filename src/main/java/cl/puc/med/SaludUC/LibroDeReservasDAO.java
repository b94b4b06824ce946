/*
 * Reads one month of bookings through the database function ATAWEB_FN_RESERVAS_MES and turns each
 * returned row into a Reserva collected in a LibroDeReservasDTO. The constructor looks up the
 * connection cache by JNDI once. Each getDatos call takes a connection from it, derives month and
 * year from the given date, runs the function, maps the rows, and releases the result set and
 * connection in finally. The two overloads differ only in the six arguments they send: doctor,
 * centre, service, month, year and NULL, or NULL, the resource's centre and service, month, year
 * and the resource's own id.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class LibroDeReservasDAO {
  /**
   * Overwritten at the start of each getDatos call with its date argument, then read back to
   * derive month and year.
   */
  private Date fecha;
  /**
   * Connection cache set once by the constructor and shared by both getDatos overloads; each call
   * takes its own connection from it.
   */
  OracleConnectionCacheImpl pdc;
  Context ctx;

  /**
   * If the JNDI lookup fails, the error is printed and the constructor throws instead of leaving
   * pdc null.
   */
  public LibroDeReservasDAO() {
    try{
        ctx = new InitialContext();
        pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
    }catch(NamingException e) {e.printStackTrace(); throw new RuntimeException(e);}
  }

  /**
   * Loads bookings for one doctor, centre and service in the month of fecha, with NULL as the
   * sixth function argument. Returns null if an SQLException occurs.
   */
  public LibroDeReservasDTO getDatos(Date fecha,  int medico_sinonimo, int centro_sinonimo, int servicio_sinonimo){
      LibroDeReservasDTO reservas_DTO = null;
      Connection conn = null;
      ResultSet rs = null;
      
      try {
        this.fecha = fecha;
        conn = pdc.getConnection();       
        reservas_DTO = new LibroDeReservasDTO();
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.fecha);
        // Calendar.MONTH counts from zero, so one is added: a date in March gives 2, which is sent
        // as 3.
        int mes_sql = cal.get(Calendar.MONTH) + 1;
        int anho = cal.get(Calendar.YEAR);
        
        // Arguments go as one comma-joined text with no spaces, matched position by position with
        // the six NUMERIC types. For doctor 15, centre 3 and service 7 in March, the text starts
        // 15,3,7,3, followed by the year and NULL.
        rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_RESERVAS_MES",
                                    medico_sinonimo+","+centro_sinonimo+","+servicio_sinonimo+","+ mes_sql   +","+ anho   +",NULL", "NUMERIC,NUMERIC,NUMERIC,NUMERIC,NUMERIC,NUMERIC");
                    
                    
        // With no rows the loop is skipped and an empty DTO, not null, is returned.
        while (rs.next()){
            int paciente_sinonimo = rs.getInt("paciente_sin");
            java.sql.Date fecha_reserva = rs.getDate("fecha");
            java.sql.Time hora_reserva = rs.getTime("hora");
            int confirma_sinonimo = rs.getInt("confirma_sinonimo");
            int tipo_paciente = rs.getInt("tipo_paciente");
            int sobrecupo_sinonimo = rs.getInt("sobrecupo_sinonimo");
            int prestacion_sinonimo = rs.getInt("prestacion_sinonimo");
            int especialidad_sinonimo = rs.getInt("especialidad_sinonimo");
            int folio = rs.getInt("folio");

            // Service and centre come from the method arguments, not from the row, so every
            // booking gets the requested ones as new objects.
            Servicio servicio = new Servicio(servicio_sinonimo);
            Especialidad especialidad = new Especialidad(especialidad_sinonimo);
            Centro centro = new Centro(centro_sinonimo);
            
            Calendar cal2 = Calendar.getInstance();
            // Only hour and minute are kept: a stored time of 14:35:20 becomes Hora(14, 35), read
            // in the JVM default time zone.
            cal2.setTimeInMillis ( hora_reserva.getTime() );
            Hora hora_resv = new Hora(cal2.get(Calendar.HOUR_OF_DAY),cal2.get(Calendar.MINUTE));

            Paciente pac = new Paciente(paciente_sinonimo);
            Reserva res = new Reserva(fecha_reserva,hora_resv,pac,tipo_paciente,sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,folio,especialidad,centro,servicio);
            reservas_DTO.addReserva(res);
        }

      } 
      catch (SQLException e) {
        e.printStackTrace();
        // Bookings already added are dropped, so callers must treat null as a failed query.
        reservas_DTO = null;
      } finally {
          // The result set is closed before its connection, each in its own try, so a failure
          // closing one does not skip the other.
          try {
            if(rs != null) rs.close();
            rs = null;
          } catch (Exception e){e.printStackTrace();}
          try {
            if(conn != null) conn.close();
            conn = null;
          } catch (Exception e){e.printStackTrace();}
      }      
      return reservas_DTO;
  }   

/**
 * Same mapping as the other overload, but the doctor argument is sent as NULL and the resource's
 * id fills the sixth slot. Centre and service for every row come from recurso, which must be
 * non-null, as must its centre and service, or a NullPointerException passes the SQLException
 * handler.
 */
public LibroDeReservasDTO getDatos( Date fecha, Recurso recurso){
      LibroDeReservasDTO reservas_DTO = null;
      Connection conn = null;
      ResultSet rs = null;
      
      try {
        this.fecha = fecha;
        conn = pdc.getConnection();       
        reservas_DTO = new LibroDeReservasDTO();
        
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.fecha);
        int mes_sql = cal.get(Calendar.MONTH) + 1;
        int anho = cal.get(Calendar.YEAR);
        
        rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_RESERVAS_MES",
                                    "NULL,"+recurso.getCentro().getSinonimo()+","+ recurso.getServicio().getSinonimo() +","+ mes_sql   +","+
                                    anho   +","+recurso.getSinonimo(), "NUMERIC,NUMERIC,NUMERIC,NUMERIC,NUMERIC,NUMERIC");
                    
                    
        while (rs.next()){
            int paciente_sinonimo = rs.getInt("paciente_sin");
            java.sql.Date fecha_reserva = rs.getDate("fecha");
            java.sql.Time hora_reserva = rs.getTime("hora");
            int confirma_sinonimo = rs.getInt("confirma_sinonimo");
            int tipo_paciente = rs.getInt("tipo_paciente");
            int sobrecupo_sinonimo = rs.getInt("sobrecupo_sinonimo");
            int prestacion_sinonimo = rs.getInt("prestacion_sinonimo");
            int especialidad_sinonimo = rs.getInt("especialidad_sinonimo");
            int folio = rs.getInt("folio");

            Servicio servicio = new Servicio(recurso.getServicio().getSinonimo());
            Especialidad especialidad = new Especialidad(especialidad_sinonimo);
            Centro centro = new Centro(recurso.getCentro().getSinonimo());
            
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis ( hora_reserva.getTime() );
            Hora hora_resv = new Hora(cal2.get(Calendar.HOUR_OF_DAY),cal2.get(Calendar.MINUTE));

            Paciente pac = new Paciente(paciente_sinonimo);
            Reserva res = new Reserva(fecha_reserva,hora_resv,pac,tipo_paciente,sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,folio,especialidad,centro,servicio);
            reservas_DTO.addReserva(res);
        }

      } 
      catch (SQLException e) {
        e.printStackTrace();
        reservas_DTO = null;
      } finally {
          try {
            if(rs != null) rs.close();
            rs = null;
          } catch (Exception e){e.printStackTrace();}
          try {
            if(conn != null) conn.close();
            conn = null;
          } catch (Exception e){e.printStackTrace();}
      }      
      return reservas_DTO;
  }  
  
  
}
