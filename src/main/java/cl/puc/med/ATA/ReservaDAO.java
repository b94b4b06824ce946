/*
 * Reads one reservation by folio from Oracle and returns null on SQLException. The constructor
 * fetches the connection cache through JNDI. getReservaPorFolio borrows a connection, runs a
 * PL/SQL function through Comun, maps the first row into a Reserva wrapped in a ReservaDTO, and
 * closes the result set and connection in finally.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * La clase ReservaDAO es el objeto de acceso a datos de las reservas.
 * Requiere un contexto para realizar el acceso a las bases de datos;
 * se crea usando un InitialContext.
 * 
 * 
 */

public class ReservaDAO {

	
	/**
	 * If the JNDI lookup fails, the constructor prints the exception and throws
	 * IllegalStateException, so no DAO is created without a connection pool.
	 */
	OracleConnectionCacheImpl pdc;
	Context ctx;
	
	
    /**
     * Inicializa el DAO usando el InitialContext como
     * context.
     *
     */
    public ReservaDAO() {
    	
    	try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl) ctx
			.lookup("jdbc/cached/Ataweb_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new IllegalStateException("No se pudo obtener el pool de conexiones jdbc/cached/Ataweb_CachedPoolDS", e);
		}
    }

    
    
	/**
	 * getReservaPorFolio
	 * Entrega una reserva a partir del folio
	 * @param folio Identificationcion de la reserva
	 * @return
	 */
	public ReservaDTO getReservaPorFolio(int folio){
		Connection conn = null;
		ModalidadAtencionDTO mdatencion_dto = null;
		ResultSet rs = null;
		
		try {
			conn = pdc.getConnection();
			// The folio is passed as text together with the type name NUMERIC; for example, 1234
			// becomes "1234".
			String foli = new StringBuffer("").append(folio).toString();

			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_RESERVA_X_FOLIO", foli, "NUMERIC" );
			
			
			rs.next();			
			Date dFecha = rs.getDate("fecha");
			
			rs.getString("hora");
			// The hora column is read as text, and its second space-separated token is taken as
			// the time: for a value ending in " 14:30:00" the token splits into 14 and 30, giving
			// Hora(14, 30) and dropping the seconds.
			String[] vHoraTemp = rs.getString("hora").split(" ");
			String[] vHora=vHoraTemp[1].split(":");
			Hora h = new Hora(Integer.parseInt(vHora[0]), Integer.parseInt(vHora[1]));
			
			
			// Numeric columns are read as strings and parsed, so a null or non-numeric value
			// throws NumberFormatException, which is not caught here but still passes through
			// finally.
			int paciente_sin = Integer.parseInt(rs.getString("paciente_sin"));
			Paciente paciente = new Paciente(paciente_sin);
			String p_nombre = rs.getString("paciente_nom");
			String p_rut = rs.getString("paciente_rut");
			int tipo_paciente = Integer.parseInt(rs.getString("tipo_paciente"));
			String descripcion_tipo_paciente = rs.getString("descripcion_tipo_paciente");
			int sobrecupo_sinonimo = Integer.parseInt(rs.getString("sobrecupo_sinonimo"));
			int prestacion_sinonimo = Integer.parseInt(rs.getString("prestacion_sinonimo"));
			String prestacion_descripcion = rs.getString("prestacion_descripcion");
			int especialidad_sinonimo = Integer.parseInt(rs.getString("especialidad_sinonimo"));
			String espcialidad_descripcion = rs.getString("espcialidad_descripcion");
			int confirma_sinonimo = Integer.parseInt(rs.getString("confirma_sinonimo"));		
			int medico_sinonimo = Integer.parseInt(rs.getString("medico_sinonimo"));
			String medico_nom = rs.getString("medico_nom");
			String usuario_creacion = rs.getString("usuario_creacion");
			String observacion =rs.getString("observacion");
			
			Especialidad especialidad = new Especialidad(especialidad_sinonimo);
			int centro_sinonimo = Integer.parseInt(rs.getString("centro_sinonimo"));
			Centro centro = new Centro(centro_sinonimo);
			
			
			Reserva reserva = new Reserva( dFecha, h, paciente, tipo_paciente,sobrecupo_sinonimo, prestacion_sinonimo, confirma_sinonimo, folio, especialidad,centro);
			ReservaDTO rDTO = new ReservaDTO(reserva);
			
			
			// A total of -1 marks a reservation without valorization; getInt returns 0 for SQL
			// NULL, so a null total still creates a valorization with total 0.
			int totalAPagar= rs.getInt("totalAPagar");
			if(totalAPagar!=-1){				
				String codigoFonasa = rs.getString("codigofonasa");
				String convenio = rs.getString("convenio");
				String prevision = rs.getString("prevision");
				
				
				// The String constructor stores convenio and prevision as legacy codes, leaving
				// the valorization's sinonimo fields at 0.
				ValorizacionReserva valorizacion = new ValorizacionReserva(convenio,prevision, totalAPagar,
						codigoFonasa, reserva);
				reserva.setValorizacion(valorizacion);
			}
			
			// The ReservaDTO holds this same Reserva, so descriptions set after wrapping it still
			// show through getReserva.
			reserva.setDescripcionTipoPaciente(descripcion_tipo_paciente);
			reserva.setDescripcionPrestacion(prestacion_descripcion);
			rDTO.setUsuarioCreacion(usuario_creacion);
			rDTO.setObservacion(observacion);
			
			rs.close();
			return rDTO;
		
				
		} catch (SQLException sqlError) {
			sqlError.printStackTrace();
		} finally {
			// Each close has its own try, so a failure while closing the result set does not keep
			// the connection from being closed.
			try {
				if (rs != null) {
					rs.close();
				}
				rs = null;
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (conn != null) {
					conn.close();
				}
				conn = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	
}
