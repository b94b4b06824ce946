/*
 * Loads a recurso by sinonimo with two PL/SQL calls on one pooled connection:
 * ATAWEB_FN_GET_RECURSO for its fields, then ATAWEB_FN_GET_PREST_RECURSO for its prestaciones. The
 * cache comes from a JNDI lookup in the constructor, and each getDatos call returns a new
 * RecursoDTO.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Datos de un recurso por su sinonimo, con sus prestaciones.
 */
public class RecursoDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;

	public RecursoDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public RecursoDTO getDatos(int sinonimo) {
		Connection conn = null;
		ResultSet rs = null;
		RecursoDTO recurso_dto = new RecursoDTO(sinonimo);
		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_RECURSO", sinonimo+"", "NUMERIC");
			// Only the first row is read. With no row, carga is skipped but the prestaciones query
			// still runs.
			if (rs.next()) {
				recurso_dto.carga(sinonimo, rs.getString("codigo"), rs.getString("descripcion"),
						rs.getInt("tipo_sinonimo"), rs.getString("tipo_descripcion"), rs.getString("tipo_codigo"),
						rs.getInt("centro_sinonimo"), rs.getInt("servicio_sinonimo"));
			}
			// The first result set is closed here before rs is reused, because finally closes only
			// the one rs refers to at the end.
			rs.close();
			Vector prestaciones = new Vector();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_PREST_RECURSO", sinonimo+"", "NUMERIC");
			// Each row becomes a Prestacion with only its sinonimo and name set. With no rows, an
			// empty Vector is stored.
			while (rs.next()) {
				Prestacion prestacion = new Prestacion(rs.getInt("prestacion_sinonimo"));
				prestacion.setNombre(rs.getString("descripcion"));
				prestaciones.addElement(prestacion);
			}
			recurso_dto.setPrestaciones(prestaciones);
		} catch (SQLException e) {
			// A SQLException from either call is rethrown unchecked, so callers never get a partly
			// loaded DTO.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
			try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return recurso_dto;
	}
}
