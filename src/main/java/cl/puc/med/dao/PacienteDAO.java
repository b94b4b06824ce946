/*
 * Reads a patient's appointments and OMI records through database functions run by
 * Comun.ejecutaFuncionPLSQL_rs, on a connection cache found by JNDI when the object is built. Each
 * method borrows one connection from that cache, runs its calls, copies the rows into Vectors and
 * closes the result set and connection in finally. getReservas returns its rows, while getDatos
 * writes its results into the Paciente it is given. SQL errors are printed and swallowed, so
 * callers get a Vector or a Paciente back rather than an exception.
 */
package cl.puc.med.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.Paciente;
import cl.puc.med.omi.InterConsultaOMI;
import cl.puc.med.omi.OrdenMedicaOMI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class PacienteDAO {
    /**
     * Connection cache set once by the constructor and shared by every call on this instance; no
     * method reassigns it.
     */
    OracleConnectionCacheImpl pdc;
    /**
     * JNDI context kept from the constructor's lookup; no method below reads it again.
     */
    Context ctx;

    public PacienteDAO() {
        try {
            // Each new instance performs its own JNDI lookup, so building many DAOs repeats it.
            ctx = new InitialContext();
            // If the lookup fails, the constructor throws at once instead of leaving pdc null.
            pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
        }
        catch (NamingException e) {
            e.printStackTrace();
            throw new RuntimeException("JNDI lookup of connection cache failed", e);
        }
    }
    
    /*
    Obtiene las reservas del paciente para la fecha y hora indicadas.
    */
    public Vector getReservas(Paciente paciente, String fecha, String hora) {
        Connection conn = null;
        ResultSet rs = null;
        Vector vReservas = new Vector();
        // The sinonimo is read before the try, so a null paciente throws NullPointerException out
        // of the method instead of reaching the SQLException handler.
        int sinonimo_paciente = paciente.getSinonimo();
        try {
            conn = pdc.getConnection();
            // Arguments go as one comma-joined string with a parallel type list: for sinonimo 15
            // the values read "15,<fecha>,<hora>" against NUMERIC,VARCHAR,VARCHAR. fecha and hora
            // are inserted exactly as given, with no formatting here.
            String valores = new StringBuffer(String.valueOf(sinonimo_paciente))
                .append(",").append(fecha).append(",").append(hora).toString();
            String tipos = "NUMERIC" + "," + "VARCHAR" + "," + "VARCHAR";
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, 
                "ATAWEB_FN_GET_RSV_FEC_HORA", valores, tipos);
            // Each row becomes one Hashtable keyed by its column names. Hashtable rejects null
            // values, so a NULL column makes put throw NullPointerException, which the
            // SQLException handler does not catch.
            while (rs.next()) {
                String paciente_sinonimo = rs.getString("paciente_sinonimo");
                String folio = rs.getString("folio");
                String fecha_reserva = rs.getString("fecha_reserva");
                String hora_reserva = rs.getString("hora_reserva");
                String medico_sinonimo = rs.getString("medico_sinonimo");
                String medico_nombre = rs.getString("medico_nombre");
                Hashtable htReserva = new Hashtable();
                htReserva.put("paciente_sinonimo", paciente_sinonimo);
                htReserva.put("folio", folio);
                htReserva.put("fecha_reserva", fecha_reserva);
                htReserva.put("hora_reserva", hora_reserva);
                htReserva.put("medico_sinonimo", medico_sinonimo);
                htReserva.put("medico_nombre", medico_nombre);
                vReservas.add(htReserva);
            }
        }
        catch (SQLException e) {
            // Rows added before the failure stay in the returned Vector, so a partial list can
            // come back.
            e.printStackTrace();
        }
        finally {
            // The result set and the connection are closed in separate try blocks so a failure
            // closing one still lets the other close.
            try {
                if (rs != null)
                    rs.close();
                rs = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null)
                    conn.close();
                conn = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vReservas;
    }
    
    /**
     * Fills the given Paciente in place with the OMI flag, interconsultas and ordenes medicas.
     * Both Vectors start empty, so a patient who is not OMI gets empty lists rather than null.
     */
    public void getDatos(Paciente paciente) {
        Connection conn = null;
        ResultSet rs = null;
        Vector vInterconsultas = new Vector();
        Vector vOrdenesMedicas = new Vector();
        int sinonimo_paciente = paciente.getSinonimo();
        try {
            conn = pdc.getConnection();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_ES_OMI", 
                new StringBuffer("").append(sinonimo_paciente).toString(), 
                "NUMERIC");
            // Only the first row is read. The OMI queries run only when its existe column is
            // exactly "S"; null or any other value leaves the flag false.
            rs.next();
            String esOMI = rs.getString("existe");
            boolean bEsOMI = false;
            if (esOMI != null && esOMI.equals("S"))
                bEsOMI = true;
            if (bEsOMI) {
                // Each result set is closed before the variable is reused for the next query on
                // the same connection.
                rs.close();
                rs = Comun.ejecutaFuncionPLSQL_rs(conn, 
                    "ATAWEB_FN_GET_INTERCONSULTAS", 
                    new StringBuffer("").append(sinonimo_paciente).toString(), 
                    "NUMERIC");
                while (rs.next()) {
                    int n_orden = rs.getInt("n_orden");
                    String especialidad = rs.getString("especialidad");
                    String nombre_medico = rs.getString("nombre_medico");
                    Date fecha_solicitud = rs.getDate("fecha_solicitud");
                    String medico_solicitante = rs.getString("medico_solicitante");
                    Date fecha_episodio = rs.getDate("fecha_episodio");
                    String CIAP = rs.getString("CIAP");
                    vInterconsultas.addElement(new InterConsultaOMI(n_orden, especialidad, 
                        nombre_medico, fecha_solicitud, medico_solicitante, 
                        fecha_episodio, CIAP));
                }
                rs.close();
                rs = Comun.ejecutaFuncionPLSQL_rs(conn, 
                    "ATAWEB_FN_GET_OMEDICAS", 
                    new StringBuffer("").append(sinonimo_paciente).toString(), 
                    "NUMERIC");
                while (rs.next()) {
                    int n_orden = rs.getInt("n_orden");
                    String tipo_prestacion = rs.getString("tipo_prestacion");
                    String prestacion = rs.getString("prestacion");
                    Date fecha_solicitud = rs.getDate("fecha_solicitud");
                    String medico_solicitante = rs.getString("medico_solicitante");
                    Date fecha_episodio = rs.getDate("fecha_episodio");
                    String CIAP = rs.getString("CIAP");
                    vOrdenesMedicas.addElement(new OrdenMedicaOMI(n_orden, tipo_prestacion, 
                        prestacion, fecha_solicitud, medico_solicitante, 
                        fecha_episodio, CIAP));
                }
            }
            rs.close();
            // The setters run only when every query succeeded; after a SQLException the Paciente
            // keeps the values it had before.
            paciente.setEsOMI(bEsOMI);
            paciente.setInterconsultasOMI(vInterconsultas);
            paciente.setOrdenesMedicasOMI(vOrdenesMedicas);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (rs != null)
                    rs.close();
                rs = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null)
                    conn.close();
                conn = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
