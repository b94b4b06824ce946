/*
 * Looks up a prestacion by its sinonimo through the PL/SQL function ATAWEB_FN_GET_PRESTACION,
 * using a connection cache that the constructor finds once through JNDI. getDatos takes one
 * connection per call, loads the first row into a new DTO, and closes the result set and
 * connection in finally.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Datos de una prestacion por su sinonimo.
 */
public class PrestacionDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;

	public PrestacionDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public PrestacionDTO getDatos(int sinonimo) {
		Connection conn = null;
		ResultSet rs = null;
		// The DTO is created before the query, so an empty result or a printed SQLException
		// returns it without carga having run, never null.
		PrestacionDTO prestacion_dto = new PrestacionDTO();
		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_PRESTACION", sinonimo+"", "NUMERIC");
			if (rs.next()) {
				prestacion_dto.carga(sinonimo, rs.getString("codigo"), rs.getString("descripcion"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
			try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return prestacion_dto;
	}
}
