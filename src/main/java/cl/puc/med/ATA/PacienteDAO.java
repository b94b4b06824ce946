/*
 * Reads a patient's data through stored database functions, using a connection cache looked up by
 * JNDI once in the constructor. Each public method borrows a connection from that cache and calls
 * one or more functions through Comun.ejecutaFuncionPLSQL_rs. It reads the returned rows and
 * closes the result set and connection in its finally block. The two convenio checks turn a
 * one-row "R" flag into a boolean. getDatos gathers reservations, an OMI flag and, for OMI
 * patients, interconsultations and medical orders into a PacienteDTO. An SQLException is printed
 * and not rethrown, so callers get default values.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.omi.InterConsultaOMI;
import cl.puc.med.omi.OrdenMedicaOMI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class PacienteDAO {

	/**
	 * Shared connection cache set in the constructor; every method draws its own connection from
	 * it and keeps none between calls.
	 */
	OracleConnectionCacheImpl pdc;
	Context ctx;
	
	/**
	 * If the JNDI lookup throws NamingException, it is printed and the constructor throws.
	 */
	public PacienteDAO() {
		try {
			ctx = new InitialContext();

			pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}	

	
	/**
	 * Returns true only when the function's "R" column is "S" in any case; no row or an
	 * SQLException leaves the default "N" and gives false.
	 */
	public boolean esConvenioPreferencial(String tipo_convenio, String codigo_prevision) {
		Connection conn = null;
		ResultSet rs = null;
		String r = "N";
		
		try {
			conn = pdc.getConnection();

			// Arguments and their SQL types go as two comma-separated lists in the same order,
			// e.g. tipo "A" and prevision "12" give "A,12" with "VARCHAR,VARCHAR".
			String valores = tipo_convenio + "," + codigo_prevision;
			String tipos = "VARCHAR,VARCHAR";
			
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_ES_CONVENIO_PREF", valores, tipos); 
			
			if(rs.next()) {
				r = rs.getString("R");
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if(rs != null) rs.close(); rs = null;} catch (Exception e) {e.printStackTrace();}
			try { if(conn != null) conn.close(); conn = null;} catch (Exception e) {e.printStackTrace();}
		}
		return r.equalsIgnoreCase("S");
	}
	
	public boolean esConvenioVigente(String codigo) {
		Connection conn = null;
		ResultSet rs = null;
		String r = "N";
		
		try {
			conn = pdc.getConnection();

			String valores = codigo;
			String tipos = "VARCHAR";
			
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_ES_CONVENIO_VIGENTE", valores, tipos); 
			
			if(rs.next()) {
				r = rs.getString("R");
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if(rs != null) rs.close(); rs = null;} catch (Exception e) {e.printStackTrace();}
			try { if(conn != null) conn.close(); conn = null;} catch (Exception e) {e.printStackTrace();}
		}
		return r.equalsIgnoreCase("S");
	}

	
	public PacienteDTO getDatos(int sinonimo_paciente, String fecha, String hora) {
		Connection conn = null;
		// Created before any query so a non-null DTO is always returned; if an SQLException occurs
		// before carga, its getters return null and esOMI gives false.
		PacienteDTO paciente_dto = new PacienteDTO();
		ResultSet rs = null;
		Vector vReservas = new Vector();
		Vector vInterconsultas = new Vector();
		Vector vOrdenesMedicas = new Vector();
		
		try {
			conn = pdc.getConnection();
			
			// Reservations are queried only when both fecha and hora are given; otherwise
			// vReservas stays empty.
			if(fecha != null && hora != null) {
				String valores = sinonimo_paciente + "," + fecha + "," + hora;
				String tipos = "NUMERIC,VARCHAR,VARCHAR";
				rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_RSV_FEC_HORA", valores, tipos);
				
				while(rs.next()) {
					String paciente_sinonimo = rs.getString("paciente_sinonimo");
					String folio = rs.getString("folio");
					String fecha_reserva = rs.getString("fecha_reserva");
					String hora_reserva = rs.getString("hora_reserva"); 
					String medico_sinonimo = rs.getString("medico_sinonimo");
					String medico_nombre = rs.getString("medico_nombre");
					
					Hashtable htReserva = new Hashtable();
					htReserva.put("paciente_sinonimo", paciente_sinonimo);
					htReserva.put("folio", folio);
					htReserva.put("fecha_reserva", fecha_reserva);
					htReserva.put("hora_reserva", hora_reserva);
					htReserva.put("medico_sinonimo", medico_sinonimo);
					htReserva.put("medico_nombre", medico_nombre);
					vReservas.add(htReserva);
				}
				rs.close();
			}
			
	        rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_ES_OMI", "" + sinonimo_paciente, "NUMERIC");

        // The result of next() is not checked: with no row, reading "existe" throws SQLException
        // and the DTO is returned unloaded.
        rs.next();
        String esOMI = rs.getString("existe");
        
        boolean bEsOMI = false;
        // Only an exact uppercase "S" marks the patient as OMI, unlike the case-insensitive checks
        // above.
        if(esOMI != null && esOMI.equals("S"))  {
            bEsOMI = true;
        }
        
        // Interconsultations and medical orders are read only for OMI patients; for others both
        // vectors stay empty.
        if(bEsOMI) {
        	// The OMI-flag result is closed before rs is reused, so it is not left open.
        	rs.close();
        	rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_INTERCONSULTAS", "" + sinonimo_paciente, "NUMERIC");
			while(rs.next()) {
				int n_orden = rs.getInt("n_orden");
				String especialidad = rs.getString("especialidad");
				String nombre_medico = rs.getString("nombre_medico");
				Date fecha_solicitud = rs.getDate("fecha_solicitud");
				String medico_solicitante = rs.getString("medico_solicitante");
				Date fecha_episodio = rs.getDate("fecha_episodio");
				String CIAP = rs.getString("CIAP");
				vInterconsultas.addElement(new InterConsultaOMI(
						n_orden,
						especialidad,
						nombre_medico,
						fecha_solicitud,
						medico_solicitante,
						fecha_episodio,
						CIAP
				));
			}
			rs.close();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_OMEDICAS", 
									"" + sinonimo_paciente, "NUMERIC");
			while(rs.next()) {
				int n_orden = rs.getInt("n_orden");
				String tipo_prestacion = rs.getString("tipo_prestacion");
				String prestacion = rs.getString("prestacion");
				Date fecha_solicitud = rs.getDate("fecha_solicitud");
				String medico_solicitante = rs.getString("medico_solicitante");
				Date fecha_episodio = rs.getDate("fecha_episodio");
				String CIAP = rs.getString("CIAP");
				vOrdenesMedicas.addElement(new OrdenMedicaOMI(
						n_orden,
						tipo_prestacion,
						prestacion,
						fecha_solicitud,
						medico_solicitante,
						fecha_episodio,
						CIAP						
				));
			}
        }
			// Closes whichever result was read last; the finally block closes it again, which JDBC
			// treats as a no-op.
			rs.close();
			paciente_dto.carga(vReservas,bEsOMI,vInterconsultas,vOrdenesMedicas);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if(rs != null) rs.close(); rs = null;} catch (Exception e) {e.printStackTrace();}
			try { if(conn != null) conn.close(); conn = null;} catch (Exception e) {e.printStackTrace();}
		}
		
		return paciente_dto;
	}
}
