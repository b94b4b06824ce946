/*
 * Reads one reservation by folio from a PL/SQL function into a Reserva wrapped in a ReservaDTO,
 * reads a cancelled reservation the same way, and sends a list of folios to a relocation function.
 * Each method borrows a connection from the pool found in the constructor and calls its function
 * through Comun.ejecutaFuncionPLSQL_rs, passing the folio as text typed NUMERIC. It closes the
 * connection in finally. The two readers use only the first row and turn SQLException into a null
 * return, while a NumberFormatException from a parsed column passes to the caller. The mover
 * rethrows SQLException unchecked.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class ReservaDAO {
	
	/**
	 * Pool shared by all methods of this instance; each call takes its own connection from it and
	 * closes it in finally, so no connection is kept between calls.
	 */
	OracleConnectionCacheImpl pdc;
    /**
     * Naming context used only by the constructor for the pool lookup.
     */
    Context ctx;
    
    /**
     * Looks up the cached Oracle connection pool by its JNDI name. A NamingException is
     * printed and the constructor throws.
     */
    public ReservaDAO()
    {
    	try {
    				
	    	ctx = new InitialContext();
	    	pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
	    	
	      	} catch(NamingException e)  {
	      		e.printStackTrace();
	      		throw new RuntimeException(e);
	      	}
    }

    /**
     * Returns the reservation with the given folio, built from the first row of
     * ATAWEB_FN_GET_RESERVA_X_FOLIO, or null when a SQLException occurs. The Reserva gets the
     * folio argument itself, and gets the patient, speciality, centre and service as objects built
     * from their identifiers alone.
     */
    public ReservaDTO getReservaPorFolio(int folio)
    {
    	Connection  conn = null;
        ModalidadAtencionDTO modalidadDTO = null;
        try {
              conn = pdc.getConnection();
              // The folio is sent as text, with its SQL type given separately as NUMERIC; for
              // example, 1234 becomes "1234".
              String foli = new StringBuffer("").append(folio).toString();
              
              ResultSet rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GET_RESERVA_X_FOLIO", foli , "NUMERIC");
                            
              // Only the first row is read.
              rs.next();
              Date dFecha = rs.getDate("fecha");
              String work1 = rs.getString("hora");
              // "hora" trae fecha y hora separadas por un espacio; se toma la parte HH:mm
              String[] vHoraTemp = rs.getString("hora").split(" ");
              // The second token is split on ':' and its first two parts become hour and minute,
              // so a token "14:30:00" gives Hora(14, 30) and drops the seconds. A value with no
              // space throws ArrayIndexOutOfBoundsException, which is not caught here.
              String[] vHora = vHoraTemp[1].split(":");
              Hora h= new Hora(Integer.parseInt(vHora[0]),Integer.parseInt(vHora[1]));
              // Integer columns are read as strings and parsed. A null or non-numeric value throws
              // NumberFormatException, which leaves this method because only SQLException is
              // caught.
              int paciente_sin = (Integer.parseInt(rs.getString("paciente_sin")));
              Paciente paciente = new Paciente(paciente_sin);
              
              String paciente_nom = rs.getString("paciente_nom");
              String paciente_rut = rs.getString("paciente_rut");
              
              int tipo_paciente = Integer.parseInt(rs.getString("tipo_paciente"));      
        
              String descripcion_tipo_paciente = rs.getString("descripcion_tipo_paciente");
              
              int sobrecupo_sinonimo = Integer.parseInt(rs.getString("sobrecupo_sinonimo"));
              int prestacion_sinonimo = Integer.parseInt(rs.getString("prestacion_sinonimo"));
              String prestacion_descripcion = rs.getString("prestacion_descripcion");
              
              int especialidad_sinonimo = Integer.parseInt(rs.getString("especialidad_sinonimo"));
              String espcialidad_descripcion = rs.getString("espcialidad_descripcion");
              int confirma_sinonimo = Integer.parseInt(rs.getString("confirma_sinonimo"));
              // medico_sinonimo is the only parsed column with a default: a null string becomes
              // "0", giving 0.
              int medico_sinonimo = Integer.parseInt(rs.getString("medico_sinonimo") !=null?rs.getString("medico_sinonimo"):"0");
              String medico_nom = rs.getString("medico_nom");
              String usuario_creacion = rs.getString("usuario_creacion");
              String observacion = rs.getString("observacion");
              String atendido_por_sin = rs.getString("atendido_por");
              
              Especialidad especialidad = new Especialidad(especialidad_sinonimo);
              
              int centro_sinonimo = Integer.parseInt(rs.getString("centro_sinonimo"));
              Centro centro = new Centro(centro_sinonimo);
              
              int servicio_sinonimo =  Integer.parseInt(rs.getString("servicio_sinonimo"));
              Servicio servicio = new Servicio(servicio_sinonimo);
              
              // This constructor takes the Servicio; getReservaAnulada uses the one without it.
              Reserva reserva = new Reserva(dFecha, h, paciente, tipo_paciente, sobrecupo_sinonimo, prestacion_sinonimo, confirma_sinonimo, folio, especialidad, centro,servicio);
              reserva.setAtendidoPor(atendido_por_sin);
              
              // The DTO keeps a reference to this same Reserva. The valuation and descriptions set
              // below on reserva, and the observation set through rDTO, therefore all land on one
              // object.
              ReservaDTO rDTO = new ReservaDTO(reserva);
              int totalAPagar = rs.getInt("totalAPagar");
              // A totalAPagar of -1 means no valuation is attached. Any other value builds a
              // ValorizacionReserva from the payment columns, including the 0 that getInt returns
              // for SQL NULL.
              if (totalAPagar != -1) {
	              String codigoFonasa = rs.getString("codigofonasa");
	              String convenio = rs.getString("convenio");
	              String prevision = rs.getString("prevision");
	              ValorizacionReserva valorizacion = new ValorizacionReserva(convenio,prevision,totalAPagar,codigoFonasa,reserva);
	              reserva.setValorizacion(valorizacion);
              }
              reserva.setDescripcionTipoPaciente(descripcion_tipo_paciente);
              reserva.setDescripcionPrestacion(prestacion_descripcion);
              rDTO.setUsuarioCreacion(usuario_creacion);
              rDTO.setObservacion(observacion);
              
              rs.close();
              return rDTO;
              
        } catch (SQLException ex) {
               ex.printStackTrace();
               // Callers get null for any SQLException; its stack trace is only printed.
               return (null);
        } finally {
               try {
                     // A failure while closing is printed and swallowed, so it never replaces the
                     // value returned by the try or catch block.
                     if(conn != null && !conn.isClosed()) {
                            conn.close();
                     }
              } catch (SQLException ex) {
                     ex.printStackTrace();
              }
         }
    }  
    
    /**
     * Reads a cancelled reservation by folio from ATAWEB_FN_GET_RESERVA_ANULADA, parsing columns
     * as getReservaPorFolio does and returning null on SQLException. It differs in three ways: the
     * confirmation identifier is fixed at 0, no service column is read and the Reserva is built
     * without a Servicio, and the obs_reserva column is stored on the DTO as its reservation
     * observation.
     */
    public ReservaDTO getReservaAnulada(int folio)
    {
    	Connection  conn = null;
        ModalidadAtencionDTO modalidadDTO = null;
        try {
              conn = pdc.getConnection();
              String foli = new StringBuffer("").append(folio).toString();
              ResultSet rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GET_RESERVA_ANULADA", foli , "NUMERIC");
                            
              rs.next();
              Date dFecha = rs.getDate("fecha");
              String work1 = rs.getString("hora");
              String[] vHoraTemp = rs.getString("hora").split(" ");
              String[] vHora = vHoraTemp[1].split(":");
              Hora h= new Hora(Integer.parseInt(vHora[0]),Integer.parseInt(vHora[1]));
              int paciente_sin = (Integer.parseInt(rs.getString("paciente_sin")));
              Paciente paciente = new Paciente(paciente_sin);
              
              String paciente_nom = rs.getString("paciente_nom");
              String paciente_rut = rs.getString("paciente_rut");
              
              int tipo_paciente = Integer.parseInt(rs.getString("tipo_paciente"));      
              
              String descripcion_tipo_paciente = rs.getString("descripcion_tipo_paciente");
              
              int sobrecupo_sinonimo = Integer.parseInt(rs.getString("sobrecupo_sinonimo"));
              int prestacion_sinonimo = Integer.parseInt(rs.getString("prestacion_sinonimo"));
              String prestacion_descripcion = rs.getString("prestacion_descripcion");
              int especialidad_sinonimo = Integer.parseInt(rs.getString("especialidad_sinonimo"));
              String espcialidad_descripcion = rs.getString("espcialidad_descripcion");
              // Not read from the row: a reservation built here always has confirmation 0.
              int confirma_sinonimo = 0;
              int medico_sinonimo = Integer.parseInt(rs.getString("medico_sinonimo") !=null?rs.getString("medico_sinonimo"):"0");
              String medico_nom = rs.getString("medico_nom");
              String usuario_creacion = rs.getString("usuario_creacion");
              String observacion = rs.getString("observacion");
              String observacion_reserva = rs.getString("obs_reserva");
              String atendido_por_sin = rs.getString("atendido_por"); 
              
              Especialidad especialidad = new Especialidad(especialidad_sinonimo);
              
              int centro_sinonimo = Integer.parseInt(rs.getString("centro_sinonimo"));
              Centro centro = new Centro(centro_sinonimo);
                            
              Reserva reserva = new Reserva(dFecha, h, paciente, tipo_paciente, sobrecupo_sinonimo, prestacion_sinonimo, confirma_sinonimo, folio, especialidad, centro);
              reserva.setAtendidoPor(atendido_por_sin);
              
              ReservaDTO rDTO = new ReservaDTO(reserva);
              int totalAPagar = rs.getInt("totalAPagar");
              if (totalAPagar != -1) {
	              String codigoFonasa = rs.getString("codigofonasa");
	              String convenio = rs.getString("convenio");
	              String prevision = rs.getString("prevision");
	              ValorizacionReserva valorizacion = new ValorizacionReserva(convenio,prevision,totalAPagar,codigoFonasa,reserva);
	              reserva.setValorizacion(valorizacion);
              }
              reserva.setDescripcionTipoPaciente(descripcion_tipo_paciente);
              reserva.setDescripcionPrestacion(prestacion_descripcion);
              rDTO.setUsuarioCreacion(usuario_creacion);
              rDTO.setObservacion(observacion);
              // getReservaPorFolio never sets this, so on its DTOs the value stays null.
              rDTO.setObservacionReserva(observacion_reserva);
              
              rs.close();
              
              return rDTO;
              
        } catch (SQLException ex) {
               ex.printStackTrace();
               return (null);
        } finally {
               try {
                     if(conn != null && !conn.isClosed()) {
                            conn.close();
                     }
              } catch (SQLException ex) {
                     ex.printStackTrace();
              }
         }
    }  
    
    /**
     * Calls CALL_FN_SET_RSV_UBIC once per folio, in vector order, on one shared connection. Each
     * element must be a String holding a number, and any other type throws ClassCastException. A
     * SQLException stops the loop: folios before it have already been sent and later ones are
     * skipped, and it is printed and rethrown to the caller unchecked.
     */
    public void moverReservaAReservaPorReubicar(Vector v_folios)
    {
    	Connection  conn = null;
    	
    	try {

    		// One connection serves every folio in the loop. An empty vector still borrows and
    		// releases a connection without calling the function.
    		conn = pdc.getConnection();
    			
    		for(int i=0;i<v_folios.size();i++)
    		{
    			String folio = (String)v_folios.elementAt(i);
    			// The function's returned result set is closed without being read.
    			ResultSet rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_SET_RSV_UBIC",folio, "NUMERIC");
    			if (rs != null) {
    				rs.close();
    			}
	            
    		}
	        
	  	} catch (SQLException ex) {
	  		ex.printStackTrace();
	  		throw new RuntimeException(ex);
	  	} finally {
	  		try {
	  			if(conn != null && !conn.isClosed()) {
	  				conn.close();
	  			}
	  		} catch (SQLException ex) {
	  			ex.printStackTrace();
	  		}
	    } 
    }
}
