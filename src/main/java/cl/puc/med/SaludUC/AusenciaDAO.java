/*
 * Reads and writes absence (ausencia) records by calling PL/SQL functions through
 * Comun.ejecutaFuncionPLSQL_rs, using connections from a pool that the constructor looks up by
 * JNDI name. Every method takes its own connection and closes the result set and then the
 * connection in finally. The two list methods fetch creation sinonimos and call obtenerAusencia
 * for each one, which builds an AusenciaDTO from its rows and its reemplazos. crearAusencia writes
 * replacements first and then ausencia rows, and actualizarAusencia deletes before it recreates.
 * Read methods log a SQLException and return what they gathered, while create and delete rethrow
 * it.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class AusenciaDAO {

	/**
	 * Pool shared by all methods, assigned once in the constructor.
	 */
	OracleConnectionCacheImpl pdc = null;
	Context ctx = null;
	
	/**
	 * If the lookup fails, the constructor throws instead of leaving pdc null.
	 */
	public AusenciaDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Keys are the sinonimo as decimal text, so 7 is stored under "7", and values are des_flex; a
	 * repeated sinonimo keeps the last row's text. On SQLException the map holds the rows read so
	 * far, possibly none, and is never null.
	 */
	public Hashtable getMotivosAusencia()
	{
		Connection conn = null;
		ResultSet rs = null;
		Hashtable vMotivos = null;
		vMotivos = new Hashtable();
		
		try
		{
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_GET_MOTIVOS_AUSENCIA","","");
			int sinonimo;
			String des_flex;
			while(rs.next()){
				sinonimo = rs.getInt("sinonimo");
				des_flex = rs.getString("des_flex");
				vMotivos.put(""+sinonimo, des_flex);
			}
		}
		catch (SQLException e)
		{e.printStackTrace();}
		finally{
				// Each close has its own try, so a failure closing the result set still lets the
				// connection be closed.
				try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
	            try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return vMotivos;
		
	}
	
	/**
	 * Keeps des_flex of the last row read; returns null when there are no rows or a SQLException
	 * occurs.
	 */
	public String getDescripcionMotivoAusencia(int pSinonimo)
	{
		Connection conn = null;
		ResultSet rs = null;
		String desMotivo = null;

		try
		{
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_GET_MOTIVO_AUSENCIA",pSinonimo+"","NUMERIC");
			while(rs.next()){
				desMotivo = rs.getString("des_flex");
			}
		}
		catch (SQLException e)
		{e.printStackTrace();}
		finally{
				try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
	            try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return desMotivo;
		
	}	
	
	/**
	 * The creation sinonimo is fetched first because every reemplazo row and every ausencia row
	 * references it. A SQLException in any step is rethrown as RuntimeException.
	 */
	public int crearAusencia(AusenciaDTO ausencia_dto, String usuario) {
		
		Connection conn = null;
		ResultSet rs = null;
		int n_reservas_reubicadas = 0;
		try
		{
			conn = pdc.getConnection();
			Vector centros = ausencia_dto.getCentros();
			int prestador_sinonimo = ausencia_dto.getPrestadorSinonimo();
			int recurso_sinonimo = ausencia_dto.getRecursoSinonimo();
			SimpleDateFormat sdf_fecha = new SimpleDateFormat("yyyy-MM-dd");
			String fecha_inicio = sdf_fecha.format(ausencia_dto.getFechaInicio());
			// A blocking with no resource (recurso_sinonimo <= 0) gets its start date as its end
			// date and getFechaTermino is not read; in every other case fechaTermino must be
			// non-null or format throws.
			String fecha_termino = (ausencia_dto.getEsBloqueo()&&recurso_sinonimo<=0?fecha_inicio: sdf_fecha.format(ausencia_dto.getFechaTermino()));
			
			Hora hHoraInicio = ausencia_dto.getHoraInicio();
			Hora hHoraTermino = ausencia_dto.getHoraTermino();
			
			// Both Hora values are dereferenced here, so the DTO must carry a start and an end
			// time.
			String hora_inicio = hHoraInicio.toString();
			String hora_termino = hHoraTermino.toString();
			
			int motivo_ausencia_sinonimo = ausencia_dto.getMotivoSinonimo();
			String es_bloqueo = (ausencia_dto.getEsBloqueo()?"S":"N");
			String origen_bloqueo = ausencia_dto.getOrigenBloqueo();
			Hashtable reemplazantes_sinonimos = ausencia_dto.getReemplazantesSinonimos();
			
			// Adds ":00" as seconds to the Hora text so it fits the TIME slots in tipos.
			hora_inicio = (hora_inicio==null?"NULL":hora_inicio+":00");
			hora_termino = (hora_termino==null?"NULL":hora_termino+":00");
			// A null or empty origin is passed as the text NULL.
			origen_bloqueo = ((origen_bloqueo != null && !origen_bloqueo.equals(""))?origen_bloqueo:"NULL");
			// Motive 0 means no motive and is sent as the text NULL.
			String sMotivoAusenciaSin = (motivo_ausencia_sinonimo==0?"NULL":motivo_ausencia_sinonimo+"");
			
			
			//obtenemos el sinonimo de creacion
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_GET_SIN_CREA_AUSENCIA","","");
			// Assumes at least one row; reading with none raises SQLException, which the catch
			// rethrows.
			rs.next();
			int sinonimo_creacion = rs.getInt("sinonimo");
			rs.close();
			
			//Obtenemos reemplazantes para cada centro y los ingresamos
			if (reemplazantes_sinonimos != null) {
				// Keys are Integer centre sinonimos and values Integer replacement sinonimos; the
				// entry 5 -> 12 sends "creation,5,12" in one CALL_FN_AGREGAR_REEMPLAZO.
				Enumeration eReemplazantes = reemplazantes_sinonimos.keys();
				while (eReemplazantes.hasMoreElements()) {
					Integer iCentro = (Integer)eReemplazantes.nextElement();
					Integer iReemplazante = (Integer)(reemplazantes_sinonimos.get(iCentro));
					rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_AGREGAR_REEMPLAZO",
																sinonimo_creacion+","+iCentro.intValue()+","+iReemplazante.intValue(),
																"NUMERIC,NUMERIC,NUMERIC");
					if (rs != null) rs.close();
				}				
			}
			
			//Generamos las ausencias
			String valores ="";
			// Matches the twelve comma-separated values by position, so adding or moving a
			// parameter means editing both strings in the same order.
			String tipos = "NUMERIC,NUMERIC,NUMERIC,DATE,DATE,TIME,TIME,NUMERIC,VARCHAR,VARCHAR,VARCHAR,NUMERIC";
			
			// With no centre list one row is written with centre 0 and the DTO's recurso_sinonimo;
			// with a list, one row per Centro with recurso fixed at 0 and the reubicadas counts
			// summed. An empty list runs no iteration, writes no ausencia row and returns 0.
			if (centros == null) {
			
				int centro_sinonimo = 0;//TODOS
				valores =	sinonimo_creacion+","+
							centro_sinonimo+","+
							prestador_sinonimo+","+
							fecha_inicio+","+
							fecha_termino+","+
							hora_inicio+","+
							hora_termino+","+
							sMotivoAusenciaSin+","+
							es_bloqueo+","+
							origen_bloqueo+","+
							usuario+","+
							recurso_sinonimo;
				rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_CREAR_AUSENCIA",
						valores,
						tipos);
				rs.next();
				// Left open here; the finally block closes it.
				n_reservas_reubicadas = rs.getInt("reservas_reubicadas");
			} else {
				int centro_sinonimo;
				Enumeration eCentros = centros.elements();
				while (eCentros.hasMoreElements()) {
					// Elements must be Centro objects, or the cast throws ClassCastException.
					centro_sinonimo = ((Centro)eCentros.nextElement()).getSinonimo();
					valores =	sinonimo_creacion+","+
								centro_sinonimo+","+
								prestador_sinonimo+","+
								fecha_inicio+","+
								fecha_termino+","+
								hora_inicio+","+
								hora_termino+","+
								sMotivoAusenciaSin+","+
								es_bloqueo+","+
								origen_bloqueo+","+
								usuario+",0";
					rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_CREAR_AUSENCIA",
										valores,
										tipos);
					rs.next();
					n_reservas_reubicadas += rs.getInt("reservas_reubicadas");
					// Closed on each pass because the next iteration reassigns rs.
					rs.close();
				}			
			}
		}
		catch (SQLException e)
		{e.printStackTrace(); throw new RuntimeException(e);}
		finally{
				try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
	            try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return n_reservas_reubicadas;		
	}

	/**
	 * A null or empty centros queries once with NULL as the centre; otherwise one query runs per
	 * Integer centre. Every listed row is expanded through obtenerAusencia, which takes its own
	 * pooled connection while this one is still held, and a null result from it is added to the
	 * Vector as is.
	 */
	public Vector obtenerAusencias(int prestador_sinonimo, Date fecha_inicio, Date fecha_termino, Vector centros, boolean bloqueo)
	{
		Connection conn = null;
		ResultSet rs = null;
		Vector vAusencias = new Vector();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sBloqueo = (bloqueo?"S":"N");
		try
		{
			conn = pdc.getConnection();
			if (centros == null || centros.size() == 0) {
				//todos
				rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_LIST_AUSENCIAS",
															prestador_sinonimo+","+
															sdf.format(fecha_inicio)+","+
															sdf.format(fecha_termino)+","+
															"NULL,"+
															sBloqueo,
															"NUMERIC,DATE,DATE,NUMERIC,VARCHAR");
				int sinonimo_creacion;
				while(rs.next())
				{
					sinonimo_creacion = rs.getInt("sinonimo_creacion");
					vAusencias.addElement(this.obtenerAusencia(sinonimo_creacion));
				}
				
			} else {
				int centro_sinonimo;
				for (int i = 0; i < centros.size(); i++) {
					centro_sinonimo = ((Integer)centros.elementAt(i)).intValue();
					// Closes the previous centre's result set before the next query replaces it.
					if (rs != null) rs.close();
					rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_LIST_AUSENCIAS",
																prestador_sinonimo+","+
																sdf.format(fecha_inicio)+","+
																sdf.format(fecha_termino)+","+
																centro_sinonimo+","+
																sBloqueo,
																"NUMERIC,DATE,DATE,NUMERIC,VARCHAR");
					int sinonimo_creacion;
					while(rs.next())
					{
						sinonimo_creacion = rs.getInt("sinonimo_creacion");
						vAusencias.addElement(this.obtenerAusencia(sinonimo_creacion));
					}
					
				}
			}			
		}
		catch (SQLException e)
		{e.printStackTrace();}
		finally{
				try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
	            try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return vAusencias;
		
	}

	/**
	 * Follows the same pattern as obtenerAusencias for the blocks of one resource, expanding each
	 * creation sinonimo into a full DTO.
	 */
	public Vector obtenerBloqueosRecurso(int recurso_sinonimo)
	{
		Connection conn = null;
		ResultSet rs = null;
		Vector vAusencias = new Vector();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_LIST_BLOQ_RECURSO",
														recurso_sinonimo+"",
														"NUMERIC");
			int sinonimo_creacion;
			while(rs.next())
			{
				sinonimo_creacion = rs.getInt("sinonimo_creacion");
				vAusencias.addElement(this.obtenerAusencia(sinonimo_creacion));
			}
		}
		catch (SQLException e)
		{e.printStackTrace();}
		finally{
				try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
	            try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return vAusencias;
		
	}
	
	/**
	 * Each row of CALL_FN_GET_AUSENCIA is one centre row of the same creation; the scalar fields
	 * are overwritten per row, so the last row's values remain. Centre 0 rows add no Centro, so an
	 * ausencia stored only with centre 0 comes back with null centros, which crearAusencia treats
	 * as the single centre-0 case. Returns null when there are no rows; the finally block still
	 * closes the resources.
	 */
	public AusenciaDTO obtenerAusencia(int sinonimo_creacion)
	{
		Connection conn = null;
		ResultSet rs = null;
		AusenciaDTO ausencia_dto = null;
		
		try
		{
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_GET_AUSENCIA", sinonimo_creacion+"","NUMERIC");
			
			Vector vCentros = null;
			Vector vSinonimos = new Vector();
			Hashtable hReemplazantesSinonimos = new Hashtable();
			while(rs.next())
			{
				ausencia_dto = (ausencia_dto==null?new AusenciaDTO():ausencia_dto);
				int centro_sinonimo = rs.getInt("centro_sinonimo");
				if (centro_sinonimo != 0) {
					vCentros = (vCentros==null?new Vector():vCentros);
					vCentros.addElement(new Centro(centro_sinonimo));
				}
				// Collects every row's own sinonimo, one per centre row.
				vSinonimos.addElement(new Integer(rs.getInt("SINONIMO")));
				
				ausencia_dto.setPrestadorSinonimo(rs.getInt("PRESTADOR_SINONIMO"));
				ausencia_dto.setFechaInicio(rs.getDate("FECHA_INICIO"));
				ausencia_dto.setFechaTermino(rs.getDate("FECHA_TERMINO"));
				ausencia_dto.setHoraInicio(new Hora(rs.getTime("HORA_INICIO")));
				ausencia_dto.setHoraTermino(new Hora(rs.getTime("HORA_TERMINO")));
				ausencia_dto.setMotivoSinonimo(rs.getInt("MOTIVO_AUSENCIA_SINONIMO"));
				ausencia_dto.setEsBloqueo((rs.getString("ES_BLOQUEO")).equals("S"));
				ausencia_dto.setOrigenBloqueo(rs.getString("ORIGEN_BLOQUEO"));
			}
			if (ausencia_dto == null) return null;
			ausencia_dto.setCentros(vCentros);
			ausencia_dto.setSinonimos(vSinonimos);
			ausencia_dto.setSinonimoCreacion(sinonimo_creacion);
			//Ahora obtenemos los reemplazantes
			rs.close();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_GET_REEMPLAZOS", sinonimo_creacion+"","NUMERIC");
			while(rs.next())
			{	
				int centro_sinonimo_reemplazo = rs.getInt("centro_sinonimo");
				int reemplazo_sinonimo = rs.getInt("reemplazante_sinonimo");
				// Builds the same Integer centre to Integer replacement map that crearAusencia
				// reads back.
				hReemplazantesSinonimos.put(new Integer(centro_sinonimo_reemplazo),new Integer(reemplazo_sinonimo));
			}
			ausencia_dto.setReemplazantesSinonimos(hReemplazantesSinonimos);
		}
		catch (SQLException e)
		{e.printStackTrace();}
		finally{
				try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
	            try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return ausencia_dto;
		
	}

	/**
	 * The deletion's count is discarded, and the result is the reubicadas count of the new
	 * creation. crearAusencia fetches a new creation sinonimo and does not store it in the DTO, so
	 * afterwards the DTO's sinonimo_creacion no longer matches the stored rows.
	 */
	public int actualizarAusencia(AusenciaDTO ausencia_dto, String usuario) {
		this.eliminarAusencia(ausencia_dto.getSinonimoCreacion());
		int reservas_reubicadas = this.crearAusencia(ausencia_dto, usuario);
		return reservas_reubicadas;
	}
	/**
	 * Returns the n_reservas count from the function; a SQLException is rethrown as RuntimeException.
	 */
	public int eliminarAusencia(int sinonimo_creacion)
	{
		Connection conn = null;
		ResultSet rs = null;
		int n_reservas_asociadas = 0;
		try
		{
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"CALL_FN_ELIMINAR_AUSENCIA", sinonimo_creacion+"","NUMERIC");
			// Assumes the function returns exactly one row with the n_reservas column.
			rs.next();
			n_reservas_asociadas = rs.getInt("n_reservas");
		}
		catch (SQLException e)
		{e.printStackTrace(); throw new RuntimeException(e);}
		finally{
				try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
				try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return n_reservas_asociadas;
		
	}
	
}
