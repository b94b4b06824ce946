/*
 * Reads a patient's reservations and, for OMI patients, their interconsultations and medical
 * orders over a pooled Oracle connection, and packs them into a PacienteDTO. The constructor looks
 * up the connection cache through JNDI. getDatos then borrows one connection and calls the
 * reservation function, then the OMI check. Only when that check returns "S" does it call the
 * interconsultation and medical-order functions, reusing one ResultSet variable and closing each
 * result before the next call. On a failed lookup or an SQLException the DTO is returned without
 * carga having run, so its vectors stay null.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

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
	
	  OracleConnectionCacheImpl pdc;
	  Context ctx;
	  
	  	// Connection pool
		public PacienteDAO() {
			// If the JNDI lookup fails, the error is only printed and pdc stays null; getDatos
			// checks for this and returns an unloaded DTO.
			try {
				ctx = new InitialContext();
				pdc = (OracleConnectionCacheImpl) ctx
						.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
	  
		/**
		 * fecha and hora may be null or the text "null"; both become the SQL literal NULL. The
		 * vectors in the result are null when nothing could be queried, and otherwise filled,
		 * possibly empty.
		 */
		public PacienteDTO getDatos(int sinonimo_paciente, String fecha, String hora) {
			Connection conn = null;
			ResultSet rs = null;
			PacienteDTO paciente_dto = new PacienteDTO();
			
			try {
				if (pdc == null) return paciente_dto;
				conn = pdc.getConnection();
				
				// Convertir null al literal NULL y no al vacío
				if (fecha == null || fecha.equals("null")) fecha = "NULL"; 
				if (hora == null || hora.equals("null")) hora = "NULL"; 
				
				// Cargar Reservas

				// Llamar a la función de PL/SQL
				String valores = (new StringBuffer("")).append(sinonimo_paciente).
								append(",").
								append(fecha).
								append(",").
								append(hora).toString();
				// The argument string joins the three values with commas in the same order as
				// these types, e.g. sinonimo 4711 with null fecha and hora gives "4711,NULL,NULL".
				String tipos = "NUMERIC,VARCHAR,VARCHAR";
				rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_RSV_FEC_HORA", valores, tipos);

				Vector vReservas = new Vector();
				while (rs.next()) 
				{
					String paciente_sinonimo = rs.getString("paciente_sinonimo");
					String folio = rs.getString("folio");
					String fecha_reserva = rs.getString("fecha_reserva");
					String hora_reserva = rs.getString("hora_reserva");
					String medico_sinonimo = rs.getString("medico_sinonimo");
					String medico_nombre = rs.getString("medico_nombre");
					// Each reservation becomes a Hashtable keyed by column name. Columns that
					// come back NULL are left out of the table.
					Hashtable htReserva = new Hashtable();
					if (paciente_sinonimo != null) htReserva.put("paciente_sinonimo", paciente_sinonimo);
					if (folio != null) htReserva.put("folio", folio);
					if (fecha_reserva != null) htReserva.put("fecha_reserva", fecha_reserva);
					if (hora_reserva != null) htReserva.put("hora_reserva", hora_reserva);
					if (medico_sinonimo != null) htReserva.put("medico_sinonimo", medico_sinonimo);
					if (medico_nombre != null) htReserva.put("medico_nombre", medico_nombre);
					
					vReservas.add(htReserva);
				}
				
				// Determinar si el paciente es OMI
				rs.close();
				// rs is closed just before this because the variable is reused; the OMI check
				// reads only the existe column of the first row.
				rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_ES_OMI", (new StringBuffer("")).append(sinonimo_paciente).toString(), "NUMERIC");
				rs.next();
				String esOMI = rs.getString("existe");
				boolean bEsOMI = false;
				
				Vector vInterconsultas = new Vector();
				Vector vOrdenesMedicas = new Vector();
				// Only "S" marks an OMI patient; null or any other value leaves bEsOMI false and
				// both vectors empty.
				if (esOMI != null && esOMI.equals("S"))
				{
					bEsOMI = true;
					// Interconsultas
					rs.close();
					rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_INTERCONSULTAS", (new StringBuffer("")).append(sinonimo_paciente).toString(), "NUMERIC");
					while (rs.next())
					{
						// getInt yields 0 and getDate yields null for SQL NULL columns, and these
						// go into the InterconsultaOMI unchanged.
						int n_orden = rs.getInt("n_orden");
						String especialidad = rs.getString("especialidad");
						String nombre_medico = rs.getString("nombre_medico");
						Date fecha_solicitud = rs.getDate("fecha_solicitud");
						String medico_solicitante = rs.getString("medico_solicitante");
						Date fecha_episodio = rs.getDate("fecha_episodio");
						String CIAP = rs.getString("CIAP");
						vInterconsultas.addElement (new InterconsultaOMI(
														n_orden,
														especialidad,
														nombre_medico,
														fecha_solicitud,
														medico_solicitante,
														fecha_episodio,
														CIAP));
					}
					
					// Ordenes médicas
					rs.close();
					rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_OMEDICAS", (new StringBuffer("")).append(sinonimo_paciente).toString(), "NUMERIC");
					while (rs.next())
					{
						int n_orden = rs.getInt("n_orden");
						String tipo_prestacion = rs.getString("tipo_prestacion");
						String prestacion = rs.getString("prestacion");
						Date fecha_solicitud = rs.getDate("fecha_solicitud");
						String medico_solicitante = rs.getString("medico_solicitante");
						Date fecha_episodio = rs.getDate("fecha_episodio");
						String CIAP = rs.getString("CIAP");
						vOrdenesMedicas.addElement (new OrdenMedicaOMI(
														n_orden,
														tipo_prestacion,
														prestacion,
														fecha_solicitud,
														medico_solicitante,
														fecha_episodio,
														CIAP));
					}
				}
				
				// The finally block closes rs again, which JDBC treats as a no-op for a ResultSet
				// that is already closed.
				rs.close();
		
				// carga runs only on this success path, so callers can spot a failed load by
				// getReservas() returning null.
				paciente_dto.carga(	vReservas,
									bEsOMI,
									vInterconsultas,
									vOrdenesMedicas);
				
				// The finally block still runs after this return, releasing rs and the connection.
				return paciente_dto;
				
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				try {
					if (rs != null) rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				try {
					// The isClosed check skips a connection that is already closed.
					if (conn != null) {
						if(!conn.isClosed()){
							conn.close(); // En pooling devuelve la conexión al pool
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Reached only after an SQLException, returning the DTO without its vectors loaded.
			return paciente_dto;
		}
		
}
