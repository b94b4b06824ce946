/*
 * Reads a department's name by its synonym through ATAWEB_FN_GET_DEPARTAMENTO on a pooled
 * connection. It returns a DepartamentoDTO that keeps the synonym even when the name cannot be
 * read. A failed JNDI lookup aborts construction.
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
 * Datos de un departamento por su sinonimo.
 */
public class DepartamentoDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;

	public DepartamentoDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public DepartamentoDTO getDatos(int sinonimo) {
		Connection conn = null;
		ResultSet rs = null;
		// This is the default result: the requested synonym with a null name. It is returned when
		// there is no row or an SQLException is swallowed.
		DepartamentoDTO depto_dto = new DepartamentoDTO(sinonimo, null);
		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_DEPARTAMENTO", sinonimo+"", "NUMERIC");
			if (rs.next()) {
				// Only the first row's nombre is used.
				depto_dto = new DepartamentoDTO(sinonimo, rs.getString("nombre"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failing ResultSet close still returns the
			// connection.
			try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
			try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return depto_dto;
	}
}
