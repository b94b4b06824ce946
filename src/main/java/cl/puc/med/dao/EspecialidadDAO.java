/*
 * Reads medical specialties from the Comun data source through PL/SQL functions that return result
 * sets. The constructor looks up the connection cache. Both public list methods go through the
 * private getEspecialidades and differ only in the text they send as the center parameter.
 * cargaDatos instead fills an existing Especialidad from its sinonimo. Each query borrows its own
 * connection and closes it, with its result set, in finally.
 */
package cl.puc.med.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.Especialidad;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Especialidades de los centros, leídas de la fuente de datos Comun.
 */
public class EspecialidadDAO {
    OracleConnectionCacheImpl pdc;
    Context ctx;

    public EspecialidadDAO() {
        try {
            ctx = new InitialContext();
            // This is rethrown unchecked, so construction fails instead of leaving the DAO without
            // a cache.
            pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/Comun_CachedPoolDS");
        }
        catch (NamingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public Vector getEspecialidades() {
        // The literal text NULL is sent in place of a center number.
        return getEspecialidades("NULL");
    }

    public Vector getEspecialidadesPorCentro(int sin_centro) {
        // A center sinonimo of 15 is sent as the text "15".
        return getEspecialidades(String.valueOf(sin_centro));
    }

    /**
     * Las especialidades del centro dado, o todas con "NULL", ordenadas por nombre. Vacío si hay un
     * error.
     */
    private Vector getEspecialidades(String sin_centro) {
        Connection conn = null;
        ResultSet rs = null;
        Vector vEspecialidades = new Vector();
        try {
            conn = pdc.getConnection();
            // sin_centro is passed unchanged as the only value, typed NUMERIC in both the all and
            // the by-center cases.
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ESPECIALIDAD_FN_GET_ESPECIALIDADES", sin_centro, "NUMERIC");
            while (rs.next()) {
                // sinonimo and nombre go through the constructor; codigo and codigo_centro are set
                // afterwards on each row.
                Especialidad especialidad = new Especialidad(rs.getInt("sinonimo"), rs.getString("nombre"));
                especialidad.setCodigoEspecialidad(rs.getString("codigo"));
                especialidad.setCodigoCentro(rs.getString("codigo_centro"));
                vEspecialidades.add(especialidad);
            }
        }
        catch (SQLException e) {
            // Rows added before the exception stay in the returned vector.
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return vEspecialidades;
    }

    /**
     * Llena nombre, código y código de centro de la especialidad de su sinonimo.
     */
    public void cargaDatos(Especialidad especialidad) {
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ESPECIALIDAD_FN_GET_DATOS", String.valueOf(especialidad.getSinonimo()), "NUMERIC");
            // Only the first row is used; with no row, the specialty keeps its earlier values.
            if (rs.next()) {
                especialidad.setNombreEspecialidad(rs.getString("nombre"));
                especialidad.setCodigoEspecialidad(rs.getString("codigo"));
                especialidad.setCodigoCentro(rs.getString("codigo_centro"));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            // This has its own try, so the connection goes back to the cache even if closing rs
            // fails.
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
