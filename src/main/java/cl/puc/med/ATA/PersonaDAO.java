package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.dto.PersonaDTO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Reads and updates personal data through the pool bound under
 * "jdbc/cached/PersonaWeb2_CachedPoolDS".
 */
public class PersonaDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;
	
	public PersonaDAO() {
		try {
			ctx = new InitialContext();

			pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/PersonaWeb2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/** 
	 * esta función recibe el sinónimo de la persona
	 * y devuelve un objeto PersonaDTO con sus datos
	 * personales, obtenidos con la función DATOS_PERSONA
	 */
	
	public PersonaDTO getDatos(int sinonimo) {
		Connection conn = null;
		ModalidadAtencionDTO modalidadDTO = null;
		PersonaDTO persona_dto = new PersonaDTO();
		ResultSet rs = null;
		
		try {
			conn = pdc.getConnection();
			
			// The second argument is the literal text NULL, typed VARCHAR.
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "DATOS_PERSONA", 
											sinonimo + ",NULL", 
											"NUMERIC,VARCHAR");
			
	        // The result of next() is not checked: with no row, reading the columns below throws
	        // SQLException, and getDatos fails.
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
			int sin_region = rs.getInt("sin_region");
			String des_region = rs.getString("des_region");
			String fono = rs.getString("fono");
			String fax = rs.getString("fax");
			String mail = rs.getString("mail");
			int sin_prof = rs.getInt("sin_prof");
			String des_prof = rs.getString("des_prof");
			String ficha = rs.getString("ficha");
	        
			Calendar cal = Calendar.getInstance();

			java.util.Date fecha_nacimiento_date = null;
			
			// fecha_nacimiento viene como dd/mm/aaaa
			if(fecha_nacimiento != null) {
				// Parses dd/mm/aaaa by fixed positions. For example "07/03/1985" gives year 1985,
				// month index 2 (Calendar months start at 0) and day 7, at 00:00. All fields are
				// cleared first, so seconds and
				// milliseconds are cleared to zero. A shorter or
				// non-numeric string throws an unchecked exception that the SQLException handler
				// does not catch.
				cal.clear();
				cal.set(Integer.parseInt(fecha_nacimiento.substring(6, 10)),
						Integer.parseInt(fecha_nacimiento.substring(3, 5)) - 1,
						Integer.parseInt(fecha_nacimiento.substring(0, 2)), 0, 0);				
						
				fecha_nacimiento_date = cal.getTime();
			}			
			
			persona_dto.carga(rut, paterno, materno, nombres, sin_sexo, des_sexo, sin_estcivil, des_estcivil, fecha_nacimiento_date,
						sin_nacionalidad, des_nacionalidad, calle, nro, dpto, compl_dir, sin_comuna, des_comuna, 
						sin_ciudad, des_ciudad, sin_region, des_region, fono, fax, mail, sin_prof, des_prof, ficha);
			
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try { if(rs != null) rs.close(); rs = null;} catch (Exception e) {e.printStackTrace();}
			try { if(conn != null) conn.close(); conn = null;} catch (Exception e) {e.printStackTrace();}
		}
		
		return persona_dto;
	}
	
	/**
	 * Returns the "estado" column of the update function. When no row comes back it
	 * returns the default "OK"; when an SQLException is thrown it returns "ERROR".
	 */
	public String setEmail(int sinonimo, String mail) {
		Connection conn = null;
		ResultSet rs = null;
		String estadoOperacion = "OK";
		
		try {
			conn = pdc.getConnection();
			// The fourth argument is a comma, the same character that joins sinonimo and mail.
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "nuc_fn_pers_actualiza_mail", 
					sinonimo + "," + mail, 
					"NUMERIC,VARCHAR",",");
	        
	        if(rs.next()) {
				estadoOperacion = rs.getString("estado");
	        }
	        rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			estadoOperacion = "ERROR";
		} finally {
			try { if(rs != null) rs.close(); rs = null;} catch (Exception e) {e.printStackTrace();}
			try { if(conn != null) conn.close(); conn = null;} catch (Exception e) {e.printStackTrace();}
		}
		return estadoOperacion;
	}
	
}
