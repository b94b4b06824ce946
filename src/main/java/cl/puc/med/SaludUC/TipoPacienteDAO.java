/*
 * Reads a tipo de paciente by sinonimo via ATAWEB_FN_GET_TIPO_PACIENTE, on a connection cache that
 * the constructor finds through JNDI and that throws unchecked if the lookup fails. getDatos takes
 * one connection per call and closes it in finally.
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
 * Datos de un tipo de paciente por su sinonimo.
 */
public class TipoPacienteDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;

	public TipoPacienteDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public TipoPacienteDTO getDatos(int sinonimo) {
		Connection conn = null;
		ResultSet rs = null;
		TipoPacienteDTO tipo_paciente_dto = new TipoPacienteDTO();
		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_TIPO_PACIENTE", sinonimo+"", "NUMERIC");
			if (rs.next()) {
				// cod_flex and des_flex come from the first row. With no row, or after a printed
				// SQLException, the DTO comes back without carga having run.
				tipo_paciente_dto.carga(sinonimo, rs.getString("cod_flex"), rs.getString("des_flex"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
			try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return tipo_paciente_dto;
	}
}
