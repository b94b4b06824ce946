/*
 * Reads and updates person records through stored database functions called via
 * Comun.ejecutaFuncionPLSQL_rs. The constructor fetches a connection cache from JNDI once, and
 * getDatos and setEmail borrow a connection from it on each call, while existePersonaPorRut looks
 * up a second cache on every call. getDatos fills a PersonaDTO from one row and turns the text
 * birth date into a Date; setEmail returns a status string; existePersonaPorRut returns a Persona
 * or null. Each method closes its result set and connection in finally, so the connection is
 * handed back even when a step throws.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class PersonaDAO {
	/**
	 * Shared by getDatos and setEmail, and set only in the constructor.
	 */
	OracleConnectionCacheImpl pdc;
	Context ctx;
	
	/**
	 * The cache is looked up only once, here. If the lookup fails, the trace is printed and the
	 * constructor throws instead of leaving pdc null.
	 */
	public PersonaDAO(){
		try {
			ctx= new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/PersonaWeb2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns a loaded PersonaDTO. A SQLException, also the one from reading with no row, is
	 * rethrown as RuntimeException. The connection goes back to the cache in finally.
	 */
	public PersonaDTO getDatos(int sinonimo){
		Connection conn = null;
		PersonaDTO persona_dto = null;
		ResultSet rs = null;
		Statement st = null;

		persona_dto = new PersonaDTO();
		try {
			conn = pdc.getConnection();
			// The arguments go as one comma-joined string with a matching type list: sinonimo 42
			// becomes "42,NULL" with "NUMERIC,VARCHAR".
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"DATOS_PERSONA", new StringBuffer( String.valueOf(sinonimo) ).append(",NULL").toString(), "NUMERIC,VARCHAR" );
			// Kept so that finally can close the statement behind rs as well as rs itself.
			st = rs.getStatement();
			rs.next();
			
			String rut = rs.getString("rut");
			String paterno = rs.getString("paterno");
			String materno = rs.getString("materno");
			String nombres = rs.getString("nombres");
			int sin_sexo = rs.getInt("sin_sexo");
			String des_sexo = rs.getString("des_sexo");
			int sin_estcivil = rs.getInt("sin_estcivil");
			String des_estcivil = rs.getString("des_estcivil");
			String fecha_nacimiento = rs.getString("fecha_nacimiento");
			int sin_nacionalidad = rs.getInt("sin_nacionalidad");
			String des_nacionalidad = rs.getString("des_nacionalidad");
			String calle = rs.getString("calle");
			String nro = rs.getString("nro");
			String dpto = rs.getString("dpto");
			String compl_dir = rs.getString("compl_dir");
			int sin_comuna = rs.getInt("sin_comuna");
			String des_comuna = rs.getString("des_comuna");
			int sin_ciudad = rs.getInt("sin_ciudad");
			String des_ciudad = rs.getString("des_ciudad");
			int sin_region  = rs.getInt("sin_region");
			String des_region = rs.getString("des_region");
			String fono = rs.getString("fono");
			String fax =  rs.getString("fax");
			String mail =  rs.getString("mail");
			int sin_prof =  rs.getInt("sin_prof");
			String des_prof =  rs.getString("des_prof");
			String ficha =  rs.getString("ficha");
			Calendar cal = Calendar.getInstance();
			// Stays null when the column is null, and carga then stores null.
			Date fecha_nacimiento_date = null;
			// fecha_nacimiento viene como dd?mm?yyyy
			if( fecha_nacimiento!= null ) { 
				// Takes the day from characters 0-1, the month from 3-4 and the year from 6-9.
				// Calendar months start at 0, hence the -1: "05/03/1980" becomes 5 March 1980 at
				// 00:00. Seconds and milliseconds are cleared to 0.
				cal.clear();
				// A string shorter than ten characters, or one with non-digits at these positions,
				// throws an unchecked exception that the SQLException catch does not wrap; finally
				// still runs.
				cal.set( Integer.parseInt(fecha_nacimiento.substring(6,10)),
						Integer.parseInt(fecha_nacimiento.substring(3,5))-1,
						Integer.parseInt(fecha_nacimiento.substring(0,2)),0,0);
				fecha_nacimiento_date = cal.getTime();
			}
			
			 persona_dto.carga( rut, paterno, materno, nombres, sin_sexo, des_sexo, 
					 sin_estcivil, des_estcivil, fecha_nacimiento_date, sin_nacionalidad, des_nacionalidad, calle, nro, 
					 dpto, compl_dir, sin_comuna, des_comuna, sin_ciudad, des_ciudad, sin_region, des_region, fono, fax, 
					 mail, sin_prof, des_prof, ficha );
			
			rs.close();
			
		}catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if (rs != null) rs.close();
				if (st != null) st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			
			try {
				if  (conn!= null && ! conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return persona_dto;
	}
	
	public String setEmail(int sinonimo, String mail ) {
		Connection conn = null;
		String estado;
		ResultSet rs = null;

		try {
			conn = pdc.getConnection();
			// This is the result when the function returns no row.
			estado = "OK";
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"nuc_fn_pers_actualiza_mail"
					,new StringBuffer(String.valueOf(sinonimo )).append(
							",").append(mail).toString(),"NUMERIC,VARCHAR",",");
			if(rs.next()) {
				estado = rs.getString("estado");
			}
			rs.close();
			return estado;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if  (conn!= null && ! conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Reached only when a SQLException was caught, since the try block returns on success.
		return null;
	}

	/**
	 * Returns null when no row matches or when the lookup or the query fails; such failures are
	 * printed to System.err and are not rethrown.
	 */
	public Persona existePersonaPorRut(String rut) {
		Connection conn = null;
		Persona p = null;
		ResultSet rs = null;
		try {
			Context ctx = new InitialContext();
			// These locals hide the fields, so this method uses a different cache, looked up on
			// each call, and never touches the one set in the constructor.
			OracleConnectionCacheImpl pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GETPERSONA_RUT",rut,"VARCHAR");
			
			if (rs.next()) {
				int sinonimo = rs.getInt("sinonimo");				
				p = new Persona(sinonimo);
				
				p.setAMaterno(rs.getString("a_materno"));
				p.setAPaterno(rs.getString("a_paterno"));
				p.setNombres(rs.getString("nombres"));
				// The rut stored here is the argument, not a column read from the row.
				p.setRut(rut);
			}			
				
		} catch (SQLException e) {
			e.printStackTrace(System.err);
		} catch (NamingException e) {
			e.printStackTrace(System.err);
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			}catch(Exception ex) {
				ex.printStackTrace();
			}			
		} 		
		return p;
	}
	
	
}
