/*
 * Loads the bookings to be relocated through Oracle PL/SQL functions and turns each result row
 * into a ReservaPorReubicar carrying its center, specialty, doctor and optional replacement
 * doctor. The constructor looks up the connection cache once. Each getDatos call takes a
 * connection, runs one function through Comun, fills a Vector and closes the cursor and the
 * connection in finally. The filtered variant reads a date, hour and patient for each booking. The
 * unfiltered variant reads a service code and quantity instead. Any failure is rethrown unchecked.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.DesarrollosXMLJavaOracle.ResultSetFiltrado;

import java.sql.Connection;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Esta clase pertenece al patron DAO y se encarga de obtener la informacion 
 * de las tablas para el llenado del DTO correspondiente. 
 */
public class LibroDeReservasPorReubicarDAO {

    private Date fecha;
    OracleConnectionCacheImpl pdc;
    Context ctx;

    public void setSessionContext(SessionContext ctx) {
    }


    public LibroDeReservasPorReubicarDAO() {
        try {
            ctx = new InitialContext();
            // A failed lookup throws from the constructor, so a built instance never holds a null
            // pdc.
            pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
        } catch (NamingException e) {
            throw new RuntimeException(e);
        }

    }

    public Vector getDatos(int centro_sinon, int especialidad_sinon, int medico_sinon, String usuario_conectado) {
        LibroDeReservasPorReubicarDTO reservas_DTO = null;
        Vector vReservas2 = new Vector();
        Vector vReservas = new Vector();
        ResultSetFiltrado rs = null;
        Connection conn = null;
        // Obtiene una conexion  
        try 
        {
            conn = pdc.getConnection();
            reservas_DTO = new LibroDeReservasPorReubicarDTO();
            // The three keys are joined into one comma-separated string with a matching NUMERIC
            // type list, e.g. center 3, specialty 7, doctor 12 gives "3,7,12". The trailing
            // arguments pass null, a fixed code and the connected user to Comun.
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_AUSENCIA_POR_MEDICO",centro_sinon+","+especialidad_sinon+","+medico_sinon,"NUMERIC,NUMERIC,NUMERIC",null,"SACV1",usuario_conectado);

            while (rs.next())
            {
                    // This variant never reads the service or confirmation columns, so both stay 0
                    // in every result.
                    int prestacion_sinonimo = 0;
                    int confirma_sinonimo = 0;
                    Date fecha_reserva;
                    Time hora_reserva;
                    Paciente pac;
                    MedicoATA reemplazante = null;
                    int cantidad = 0;
                    
                    fecha_reserva = rs.getDate("FECHA");
		    hora_reserva = rs.getTime("HORA");
		    // The patient type comes from the PACIENTE_SINONIMO column, while the Paciente itself
		    // is built from PERSONA_SINONIMO.
		    int tipo_paciente = rs.getInt("PACIENTE_SINONIMO");
		    pac = new Paciente(rs.getInt("PERSONA_SINONIMO"));
		    int sobrecupo_sinonimo = rs.getInt("SOBRECUPO_SINONIMO");
		    int folio = rs.getInt("FOLIO");
		    Especialidad especialidad = new Especialidad(rs.getInt("ESPECIALIDAD_SINONIMO"), rs.getString("DESC_ESPECIALIDAD"));
		    
                    Centro centro = new Centro(rs.getInt("CENTRO_SINONIMO"), rs.getString("DESC_CENTRO"));
                    
		    MedicoATA medico = new MedicoATA(rs.getInt("MEDICO_SINONIMO"), centro, especialidad);
		    
		    // A zero replacement key leaves reemplazante null. A nonzero key builds a replacement
		    // that shares this row's center and specialty.
		    if (rs.getInt("REEMPLAZANTE_SINONIMO")!= 0)
			     reemplazante = new MedicoATA(rs.getInt("REEMPLAZANTE_SINONIMO"), centro, especialidad);

		    cantidad = 0;
                    Hora hora_resv = null;
                    // A null HORA leaves hora_resv null instead of failing on getTime. Otherwise
                    // hour and minute are read in the default time zone, e.g. 14:30 gives
                    // Hora(14,30).
                    if (hora_reserva != null) {
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTimeInMillis(hora_reserva.getTime());
                    hora_resv = new Hora(cal2.get(Calendar.HOUR_OF_DAY),cal2.get(Calendar.MINUTE));
                    }
                                        
                    ReservaPorReubicar res = new ReservaPorReubicar(fecha_reserva, hora_resv, pac, tipo_paciente, sobrecupo_sinonimo, prestacion_sinonimo, confirma_sinonimo, folio, especialidad, centro, medico, reemplazante, cantidad);
                    
                    // The patient type code is turned into its description through TipoPaciente,
                    // once per row.
                    TipoPaciente tipopac = new TipoPaciente(tipo_paciente);
                    res.setDescripcionTipoPaciente(tipopac.getDescripcionTipoPac());
                    
                    vReservas.addElement(res);

            }//end while
            
            // The close in finally also runs on the error path, so the cursor is released either
            // way.
            rs.close();
            
            
        } 
        catch (Exception se) 
        { 
            // Catching Exception also covers runtime errors from the row constructors. The error
            // is printed and rethrown wrapped, so callers never receive a partial vector.
            se.printStackTrace();
            throw new RuntimeException(se);
        } 
        finally 
        {
            
            // Each close has its own try, so a failing cursor close still lets the connection be
            // closed and returned to the cache.
            try 
            {
                if (rs != null) { rs.close(); }
                rs = null;
            } 
            catch (Exception ignored) {ignored.printStackTrace();}
            try 
            {
                if (conn != null) { conn.close(); }
                conn = null;
            } 
            catch (Exception ignored) {ignored.printStackTrace();}
        }
        return vReservas;
    }
    
    
    public Vector getDatos(String usuario_conectado) {
        LibroDeReservasPorReubicarDTO reservas_DTO = null;
        Vector vReservas2 = new Vector();
        Vector vReservas = new Vector();
        ResultSetFiltrado rs = null;
        Connection conn = null;
        // Obtiene una conexion  
        try 
        {
            conn = pdc.getConnection();
            reservas_DTO = new LibroDeReservasPorReubicarDTO();
            // Unlike the filtered variant, no center, specialty or doctor values are sent, only
            // the fixed code and the connected user.
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_AUSENCIA", "", "",null,"SACV1",usuario_conectado);

            while (rs.next())
            {
                    // Date, hour, patient, type, overbooking and folio stay null or 0 for every
                    // row here, because these rows carry a service code and quantity instead.
                    Date fecha_reserva = null;
                    Hora hora_resv = null;
                    Paciente pac = null;
                    int medico_sinonimo = 0;
                    int paciente_sinonimo = 0;
		    int tipo_paciente = 0;
		    int sobrecupo_sinonimo = 0;
                    int confirma_sinonimo = 0;
		    int folio = 0;
		    Time hora_reserva = null;
                    MedicoATA reemplazante = null;
                    int cantidad = 0;

		    Especialidad especialidad = new Especialidad(rs.getInt("ESPECIALIDAD_SINONIMO"), rs.getString("DESC_ESPECIALIDAD"));
		    Centro centro = new Centro(rs.getInt("CENTRO_SINONIMO"), rs.getString("DESC_CENTRO"));
		    MedicoATA medico = new MedicoATA(rs.getInt("MEDICO_SINONIMO"), centro, especialidad);
		    
		    if (rs.getInt("REEMPLAZANTE_SINONIMO")!= 0)
			     reemplazante = new MedicoATA(rs.getInt("REEMPLAZANTE_SINONIMO"), centro, especialidad);

		    int prestacion_sinonimo = rs.getInt("PRESTACION_SINONIMO");
		    cantidad = rs.getInt("CANTIDAD");

                    ReservaPorReubicar res = new ReservaPorReubicar(fecha_reserva, hora_resv, pac, tipo_paciente, sobrecupo_sinonimo, prestacion_sinonimo, confirma_sinonimo, folio, especialidad, centro, medico, reemplazante, cantidad);
                    
                    // The service description is set only when the column is not null, so
                    // otherwise the object keeps its own default.
                    if (rs.getString("DESCRIPCION_PRESTACION")!= null)
			res.setDescripcionPrestacion(rs.getString("DESCRIPCION_PRESTACION"));
                    
                    TipoPaciente tipopac = new TipoPaciente(tipo_paciente);
                    res.setDescripcionTipoPaciente(tipopac.getDescripcionTipoPac());
                    
                    vReservas.addElement(res);

            }//end while

            rs.close();     
        } 
        catch (Exception se) 
        { 
            se.printStackTrace();
            throw new RuntimeException(se);
        } 
        finally 
        {
            
            try 
            {
                if (rs != null) { rs.close(); }
                rs = null;
            } 
            catch (Exception ignored) {ignored.printStackTrace();}
            try 
            {
                if (conn != null) { conn.close(); }
                conn = null;
            } 
            catch (Exception ignored) {ignored.printStackTrace();}
        }
        // Never null. It is empty when no row was read.
        return vReservas;
    }

}
