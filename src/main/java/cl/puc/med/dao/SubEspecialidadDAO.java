/*
 * Loads subspecialties from a pooled data source looked up by JNDI. It returns either a list, of
 * all subspecialties or of those of one specialty, or fills in one SubEspecialidad from its
 * sinonimo. Both list methods go through one private method, which passes its parameter as text to
 * a single PL/SQL function. Connections and result sets are closed in finally, and SQL errors are
 * printed, not thrown.
 */
package cl.puc.med.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.SubEspecialidad;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Subespecialidades de las especialidades, leídas de la fuente de datos Comun.
 */
public class SubEspecialidadDAO {
    OracleConnectionCacheImpl pdc;
    Context ctx;

    public SubEspecialidadDAO() {
        try {
            ctx = new InitialContext();
            pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/Comun_CachedPoolDS");
        }
        catch (NamingException e) {
            // Construction fails when the pool is not found, so the methods never run without one.
            throw new RuntimeException(e);
        }
    }

    public Vector getSubEspecialidades() {
        // The literal text NULL is handed to the function as its numeric argument, in place of a
        // specialty sinonimo.
        return getSubEspecialidades("NULL");
    }

    public Vector getSubEspecialidadesPorEspecialidad(int sin_espec) {
        // The int becomes its decimal text, so 12 is sent as "12", because the helper takes every
        // argument as a string.
        return getSubEspecialidades(String.valueOf(sin_espec));
    }

    /**
     * Las subespecialidades de la especialidad dada, o todas con "NULL", ordenadas por nombre.
     * Vacío si hay un error.
     */
    private Vector getSubEspecialidades(String sin_espec) {
        Connection conn = null;
        ResultSet rs = null;
        Vector vSubEspecialidades = new Vector();
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "SUBESPECIALIDAD_FN_GET_SUBESPECIALIDADES", sin_espec, "NUMERIC");
            while (rs.next()) {
                // Each row yields one object with sinonimo, name, code and parent specialty, kept
                // in the order the rows arrive.
                SubEspecialidad subespecialidad = new SubEspecialidad(rs.getInt("sinonimo"), rs.getString("nombre"));
                subespecialidad.setCodigoSubEspecialidad(rs.getString("codigo"));
                subespecialidad.setEspecialidadSinonimo(rs.getInt("especialidad_sinonimo"));
                vSubEspecialidades.add(subespecialidad);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        // On an error, the rows read so far are returned.
        return vSubEspecialidades;
    }

    /**
     * Llena nombre, código y especialidad de la subespecialidad de su sinonimo.
     */
    public void cargaDatos(SubEspecialidad subespecialidad) {
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "SUBESPECIALIDAD_FN_GET_DATOS", String.valueOf(subespecialidad.getSinonimo()), "NUMERIC");
            // Only the first row is used. With no rows the object is left unchanged, and the same
            // happens when an error occurs.
            if (rs.next()) {
                subespecialidad.setNombreSubEspecialidad(rs.getString("nombre"));
                subespecialidad.setCodigoSubEspecialidad(rs.getString("codigo"));
                subespecialidad.setEspecialidadSinonimo(rs.getInt("especialidad_sinonimo"));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
