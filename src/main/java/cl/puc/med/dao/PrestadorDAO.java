/*
 * Reads, for one provider identified by its sinonimo, the centres and specialties it works in and
 * whether it has a current schedule. Each method borrows a connection from a pooled data source
 * that the constructor finds by JNDI. cargaDatos and getCentrosEspecialidad call the same PL/SQL
 * function and read the same four columns: the first flattens the rows into the provider, the
 * second groups them by centre. Every method closes its result set and connection in finally and
 * prints SQL errors instead of throwing them, so callers get partial or default results rather
 * than an exception.
 */
package cl.puc.med.dao;

import cl.puc.med.Centro;
import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.Especialidad;
import cl.puc.med.Prestador;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Centros y especialidades en que atiende un prestador, y sus agendas, sobre la fuente de datos
 * Ataweb.
 */
public class PrestadorDAO {
    /**
     * Connection cache found once per instance; each method takes its own connection from it and
     * closes that connection before returning.
     */
    OracleConnectionCacheImpl pdc;
    Context ctx;

    public PrestadorDAO() {
        try {
            ctx = new InitialContext();
            pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
        }
        catch (NamingException e) {
            e.printStackTrace();
            // A failed lookup aborts construction, so no instance exists without a pool.
            throw new RuntimeException(e);
        }
    }

    /**
     * Agrega al prestador cada especialidad y cada centro en que atiende, una vez cada uno.
     */
    public void cargaDatos(Prestador prestador) {
        Connection conn = null;
        ResultSet rs = null;
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_PRESTADOR_CENTROS", String.valueOf(prestador.getSinonimo()), "NUMERIC");
            // The two tables serve only as seen-sets keyed by sinonimo, so the first row for a
            // centre or specialty decides the name that is added. For rows (centre 1, specialty
            // 7), (1, 8), (2, 7), the provider gets centres 1 and 2 and specialties 7 and 8.
            Hashtable htCentros = new Hashtable();
            Hashtable htEspecialidades = new Hashtable();
            while (rs.next()) {
                Integer sin_centro = new Integer(rs.getInt("centro_sinonimo"));
                Integer sin_espec = new Integer(rs.getInt("especialidad_sinonimo"));
                if (!htCentros.containsKey(sin_centro)) {
                    htCentros.put(sin_centro, sin_centro);
                    prestador.addCentro(new Centro(sin_centro.intValue(), rs.getString("centro_nombre")));
                }
                if (!htEspecialidades.containsKey(sin_espec)) {
                    htEspecialidades.put(sin_espec, sin_espec);
                    prestador.addEspecialidad(new Especialidad(sin_espec.intValue(), rs.getString("especialidad_nombre")));
                }
            }
        }
        catch (SQLException e) {
            // The provider keeps whatever centres and specialties were added before the error.
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Indica si el prestador tiene una agenda vigente a la fecha (dd/mm/yyyy). false si hay un
     * error.
     */
    public boolean tieneAgendaVigente(Prestador prestador, String fecha) {
        Connection conn = null;
        ResultSet rs = null;
        boolean tieneAgenda = false;
        try {
            conn = pdc.getConnection();
            // Both arguments travel as one comma-joined string matched to the types
            // NUMERIC,VARCHAR; for example, sinonimo 42 gives "42," followed by the date text.
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_PRESTADOR_AGENDA_VIGENTE",
                new StringBuffer(String.valueOf(prestador.getSinonimo())).append(",").append(fecha).toString(), "NUMERIC,VARCHAR");
            // Only the first row counts. No row leaves false, and any value of existe other than
            // exactly "S" also gives false.
            if (rs.next())
                tieneAgenda = "S".equals(rs.getString("existe"));
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return tieneAgenda;
    }

    /**
     * Los centros del prestador con sus respectivas especialidades: un Hashtable por centro, con el
     * Centro bajo "centro" y el Vector de sus Especialidad bajo "especialidades".
     */
    public Vector getCentrosEspecialidad(Prestador prestador) {
        Connection conn = null;
        ResultSet rs = null;
        Vector vCentros = new Vector();
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_PRESTADOR_CENTROS", String.valueOf(prestador.getSinonimo()), "NUMERIC");
            Hashtable htCentro = null;
            // las filas vienen ordenadas por centro
            while (rs.next()) {
                int sin_centro = rs.getInt("centro_sinonimo");
                // A new group starts whenever the centre differs from the previous row's. With
                // rows (1, 7), (1, 8), (2, 7), the result holds centre 1 with specialties 7 and 8,
                // then centre 2 with 7. A centre that appears again after another centre gets a
                // second entry.
                if (htCentro == null || ((Centro) htCentro.get("centro")).getSinonimo() != sin_centro) {
                    htCentro = new Hashtable();
                    htCentro.put("centro", new Centro(sin_centro, rs.getString("centro_nombre")));
                    htCentro.put("especialidades", new Vector());
                    vCentros.add(htCentro);
                }
                ((Vector) htCentro.get("especialidades")).add(new Especialidad(rs.getInt("especialidad_sinonimo"), rs.getString("especialidad_nombre")));
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try { if (rs != null) rs.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (conn != null) conn.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        // Empty when there are no rows, and partly filled when an error stops the loop.
        return vCentros;
    }
}
