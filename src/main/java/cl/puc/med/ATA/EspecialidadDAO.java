/*
 * Reads one specialty's data from the database by its numeric key. The constructor looks up a
 * JNDI-bound Oracle connection cache and fails with RuntimeException if the lookup fails. getDatos
 * then borrows one connection per call, runs a PL/SQL function through Comun and copies the first
 * row into a new EspecialidadDTO.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Lee los datos de una especialidad con la funcion ATAWEB_FN_GET_ESPECIALIDAD.
 */
public class EspecialidadDAO {

	OracleConnectionCacheImpl pdc;
	Context ctx;

	public EspecialidadDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sin fila, o tras una SQLException, el DTO vuelve sin cargar.
	 */
	public EspecialidadDTO getDatos(int sinonimo) {
		Connection conn = null;
		EspecialidadDTO especialidad_dto = new EspecialidadDTO();
		ResultSet rs = null;

		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_ESPECIALIDAD", "" + sinonimo, "NUMERIC");
			// Only the first row is read, and any further rows are ignored.
			if(rs.next()) {
				especialidad_dto.carga(rs.getInt("sinonimo"), rs.getString("cod_flex"), rs.getString("des_flex"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if(rs != null) rs.close(); rs = null;} catch (Exception e) {e.printStackTrace();}
			// Each close has its own try, so a failure closing the result set still lets the
			// connection close.
			try { if(conn != null) conn.close(); conn = null;} catch (Exception e) {e.printStackTrace();}
		}
		return especialidad_dto;
	}
}
