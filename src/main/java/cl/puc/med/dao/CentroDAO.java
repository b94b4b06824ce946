/*
 * Reads care centers from the Comun data source through PL/SQL functions that return result sets.
 * The connection cache is looked up once in the constructor. Each method borrows a connection,
 * maps rows onto Centro, and closes the result set and the connection in finally. getCentros
 * builds a new Centro for each row, while getDatos overwrites the fields of the caller's Centro,
 * matched by its sinonimo.
 */
package cl.puc.med.dao;

import cl.puc.med.Centro;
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
 * Centros de atención, leídos de la fuente de datos Comun.
 */
public class CentroDAO {
    OracleConnectionCacheImpl pdc;
    Context ctx;

    public CentroDAO() {
        try {
            ctx = new InitialContext();
            // A failed lookup is rethrown unchecked, so no DAO exists without a looked-up cache.
            pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/Comun_CachedPoolDS");
        }
        catch (NamingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Todos los centros, ya cargados, ordenados por nombre. Vacío si hay un error.
     */
    public Vector getCentros() {
        Connection conn = null;
        ResultSet rs = null;
        Vector vCentros = new Vector();
        try {
            conn = pdc.getConnection();
            // Unlike the lookups by sinonimo, both the value list and the type list are empty
            // strings here.
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "CENTRO_FN_GET_CENTROS", "", "");
            while (rs.next()) {
                Centro centro = new Centro(rs.getInt("sinonimo"), rs.getString("nombre"), rs.getString("codigo"), rs.getString("direccion"));
                centro.setCodigoTYC(rs.getString("codigo_tyc"));
                // The flag is true only for exactly "S"; null, "s" and "N" all give false.
                centro.setFCE_habilitado("S".equals(rs.getString("fce_habilitado")));
                vCentros.add(centro);
            }
        }
        catch (SQLException e) {
            // Rows added before the exception stay in the vector, so a partial list can be
            // returned.
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return vCentros;
    }

    /**
     * Llena el centro de su sinonimo; si no existe lo deja como está.
     */
    public void getDatos(Centro centro) {
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "CENTRO_FN_GET_DATOS", String.valueOf(centro.getSinonimo()), "NUMERIC");
            // With no row nothing is set. If a getter throws partway through, the setters that
            // already ran keep their new values.
            if (rs.next()) {
                centro.setNombreCentro(rs.getString("nombre"));
                centro.setCodigoCentro(rs.getString("codigo"));
                centro.setCodigoTYC(rs.getString("codigo_tyc"));
                centro.setDireccion(rs.getString("direccion"));
                centro.setFCE_habilitado("S".equals(rs.getString("fce_habilitado")));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            // This is separate from the rs close, so the connection still returns to the cache if
            // closing rs fails.
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
