/*
 * Reads a contract type by sinonimo through ATAWEB_FN_GET_TIPO_CONTRATO, with the connection cache
 * looked up once through JNDI in the constructor. getTipoContrato always returns a TipoContrato,
 * either one built from the first row or a default one.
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
 * Tipo de contrato por su sinonimo.
 */
public class TipoContratoDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;

	public TipoContratoDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public TipoContrato getTipoContrato(int sinonimo) {
		Connection conn = null;
		ResultSet rs = null;
		// This default is what comes back when no row matches or a SQLException occurs: the
		// sinonimo with 0 and two nulls, from the four-argument constructor.
		TipoContrato tipo_contrato = new TipoContrato(sinonimo, 0, null, null);
		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_TIPO_CONTRATO", sinonimo+"", "NUMERIC");
			if (rs.next()) {
				tipo_contrato = new TipoContrato(sinonimo, rs.getInt("anhos"), rs.getString("descripcion"),
						rs.getString("descripcion_plazo"), rs.getString("codigo_plazo"));
				// The flag is set only on the object built from the row, so the default one never
				// gets it.
				tipo_contrato.setAutorizadoVariosPacientesXUB(rs.getString("autorizado_varios_pac_x_ub"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
			try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return tipo_contrato;
	}
}
