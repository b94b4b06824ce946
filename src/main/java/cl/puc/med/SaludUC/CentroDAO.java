/*
 * Reads one centre's row by its synonym through ATAWEB_FN_GET_CENTRO on a pooled connection and
 * copies it into a CentroDTO. A failed JNDI lookup aborts construction. A missing row or an SQL
 * error only leaves the DTO unfilled.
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
 * Datos de un centro por su sinonimo.
 */
public class CentroDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;

	public CentroDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public CentroDTO getDatos(int sinonimo) {
		Connection conn = null;
		ResultSet rs = null;
		// This DTO is returned even when no row comes back or the query fails, so callers never
		// get null but may get an unloaded object.
		CentroDTO centro_dto = new CentroDTO();
		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_CENTRO", sinonimo+"", "NUMERIC");
			if (rs.next()) {
				centro_dto.carga(sinonimo, rs.getString("cod_flex"), rs.getString("des_flex"), rs.getString("direccion"));
				// The TYC code is set separately after carga, from the same row.
				centro_dto.setCodigoTYC(rs.getString("codigo_tyc"));
			}
		} catch (SQLException e) {
			// SQL errors are printed and swallowed, unlike in AgendaDAO.
			e.printStackTrace();
		} finally {
			try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
			try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return centro_dto;
	}
}
