/*
 * Reads interest areas from the Comun data source through PL/SQL functions that return result
 * sets. The constructor looks up the connection cache once. Each method then takes its own
 * connection from that cache, sends one NUMERIC sinonimo to its function, and closes the result
 * set and the connection in finally. getAreasinteresPorEspecialidad builds new AreaInteres
 * objects, while cargaDatos fills fields of one the caller already holds.
 */
package cl.puc.med.dao;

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
 * Áreas de interés de las especialidades, leídas de la fuente de datos Comun.
 */
public class AreaInteresDAO {
    /**
     * Connection cache shared by both methods, set only in the constructor.
     */
    OracleConnectionCacheImpl pdc;
    Context ctx;

    public AreaInteresDAO() {
        try {
            ctx = new InitialContext();
            // A NamingException is rethrown unchecked, so no DAO is built when the lookup fails.
            pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/Comun_CachedPoolDS");
        }
        catch (NamingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Las áreas de interés de la especialidad, ordenadas por descripción. Vacío si hay un error.
     */
    public Vector getAreasinteresPorEspecialidad(int sin_espec) {
        Connection conn = null;
        ResultSet rs = null;
        Vector vAreas = new Vector();
        try {
            conn = pdc.getConnection();
            // sin_espec is sent as its decimal text, so 7 becomes "7", typed NUMERIC.
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "AREAINTERES_FN_GET_AREAS", String.valueOf(sin_espec), "NUMERIC");
            while (rs.next()) {
                // getInt gives 0 for a SQL NULL, so such a row still yields an AreaInteres with 0
                // in that field.
                vAreas.add(new AreaInteres(rs.getInt("sinonimo"), rs.getInt("especialidad_sinonimo"),
                    rs.getString("cod_flex"), rs.getString("des_flex")));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            // This has its own try, so a failure closing rs still lets conn go back to the cache.
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return vAreas;
    }

    /**
     * Llena código, descripción y especialidad del área de interés de su sinonimo.
     */
    public void cargaDatos(AreaInteres area) {
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "AREAINTERES_FN_GET_DATOS", String.valueOf(area.getSinonimo()), "NUMERIC");
            // Only the first row is read; with no row, area keeps its earlier values.
            if (rs.next()) {
                area.setCod_Flex(rs.getString("cod_flex"));
                area.setDes_Flex(rs.getString("des_flex"));
                area.setEspecSinonimo(rs.getInt("especialidad_sinonimo"));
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
