/*
 * Builds an EspecialidadDTO from three PL/SQL calls on one pooled connection: subspecialties
 * first, then areas of interest, then the specialty row itself. The two lists are collected first
 * because carga takes them together with the specialty's codes. Any SQL failure is printed and
 * swallowed, and the DTO comes back as it was when the error occurred.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.AreaInteres;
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
 * Datos de una especialidad por su sinonimo, con sus subespecialidades y areas de interes.
 */
public class EspecialidadDAO {
	OracleConnectionCacheImpl pdc;
	Context ctx;

	public EspecialidadDAO() {
		try {
			ctx = new InitialContext();
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		} catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public EspecialidadDTO getDatos(int sinonimo) {
		Connection conn = null;
		ResultSet rs = null;
		// This is returned unloaded if the specialty row is missing or any of the three calls
		// fails.
		EspecialidadDTO especialidad_dto = new EspecialidadDTO();
		try {
			conn = pdc.getConnection();
			Vector subespecialidades = new Vector();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_SUBESPECIALIDADES", sinonimo+"", "NUMERIC");
			while (rs.next()) {
				// Each subspecialty takes its sinonimo, des_flex and cod_flex from its row, in
				// that argument order.
				subespecialidades.addElement(new SubEspecialidad(rs.getInt("sinonimo"), rs.getString("des_flex"), rs.getString("cod_flex")));
			}
			// Closed before rs is reused for the next function on the same connection.
			rs.close();
			Vector areas_de_interes = new Vector();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_AREAS_INTERES", sinonimo+"", "NUMERIC");
			while (rs.next()) {
				// Each area receives the specialty's synonym as its second argument. Note that
				// cod_flex comes before des_flex here, the reverse of the order used for
				// SubEspecialidad.
				areas_de_interes.addElement(new AreaInteres(rs.getInt("sinonimo"), sinonimo, rs.getString("cod_flex"), rs.getString("des_flex")));
			}
			rs.close();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_ESPECIALIDAD", sinonimo+"", "NUMERIC");
			// With no specialty row, the two lists already read are discarded and carga is never
			// called.
			if (rs.next()) {
				especialidad_dto.carga(sinonimo, rs.getString("cod_flex"), rs.getString("des_flex"), subespecialidades, areas_de_interes);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { if (rs != null) rs.close(); rs = null; } catch(Exception e) {e.printStackTrace();}
			try { if (conn != null) conn.close(); conn = null; } catch(Exception e) {e.printStackTrace();}
		}
		return especialidad_dto;
	}
}
