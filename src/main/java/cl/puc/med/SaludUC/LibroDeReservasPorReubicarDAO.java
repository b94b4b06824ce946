/*
 * Fetches reservations to be relocated (ReservaPorReubicar) through Oracle PL/SQL functions called
 * via Comun, and returns them as a Vector in the order the rows arrive. The constructor looks up a
 * connection cache through JNDI and keeps it in pdc, so it must succeed before any getDatos call.
 * Each getDatos overload takes its own connection, reads the function's rows one by one into
 * ReservaPorReubicar objects, and closes the result set and connection in finally. The doctor and
 * resource overloads fill date, time, patient and folio from each row. The no-argument and user
 * overloads leave those empty and read the service, quantity and description instead.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.DesarrollosXMLJavaOracle.ResultSetFiltrado;

import java.sql.Connection;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class LibroDeReservasPorReubicarDAO {
    private java.util.Date fecha;
    /**
     * Connection cache set once by the constructor and shared by every getDatos call; each call
     * takes a separate connection from it and closes that connection before returning.
     */
    OracleConnectionCacheImpl pdc;
    Context ctx;
    public LibroDeReservasPorReubicarDAO()
    {
      try
      {
        // If the lookup throws NamingException, the stack trace is printed and the
        // constructor fails with a RuntimeException.
        ctx = new InitialContext();
        // The cast needs the JNDI name to be bound to an OracleConnectionCacheImpl; any other
        // bound type raises ClassCastException, which this catch does not handle.
        pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
      }
      catch(NamingException e){
        e.printStackTrace();
        throw new RuntimeException(e);
      }
    }

    /**
     * Arguments go to the function as one comma-joined text with three NUMERIC types, in the order
     * centro, especialidad, medico; for example 5, 12 and 340 give "5,12,340". A SQLException is
     * rethrown as RuntimeException.
     */
    public Vector getDatos(int centro_sinon, int especialidad_sinon, int medico_sinon){
      LibroDeReservasPorReubicarDTO reservas_DTO = null;
      Vector vReservasDTO = new Vector();
      Vector vReservas = new Vector();
      java.sql.Connection conn = null;
      java.sql.ResultSet rs = null;
      try{
        // A new connection is taken on each call and released in the finally block below,
        // including when the mapping loop throws.
        conn = pdc.getConnection();
        reservas_DTO = new LibroDeReservasPorReubicarDTO();
        rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_AUSENCIA_POR_MEDICO", 
                                                   ""+centro_sinon+","+
                                                   especialidad_sinon+"," +
                                                   medico_sinon,
          "NUMERIC,NUMERIC,NUMERIC");
        // Each row becomes exactly one ReservaPorReubicar; a function that returns no rows gives
        // an empty Vector, not null.
        while(rs.next()){
          int prestacion_sinonimo = 0;
          int confirma_sinonimo = 0;
          Prestador reemplazante = null;
          Recurso reemplazante_recurso = null;
          int cantidad = 0;
          java.util.Date fecha_resv = rs.getDate("FECHA");
          java.sql.Time hora_resv = rs.getTime("HORA");
          int tipo_paciente = rs.getInt("PACIENTE_SINONIMO");
          Paciente pac = new Paciente(rs.getInt("PERSONA_SINONIMO"));
          int sobrecupo_sinonimo = rs.getInt("SOBRECUPO_SINONIMO");
          int folio = rs.getInt("FOLIO");
          Especialidad especialidad = new Especialidad(rs.getInt("ESPECIALIDAD_SINONIMO"),rs.getString("DESC_ESPECIALIDAD"));
          Centro centro = new Centro(rs.getInt("CENTRO_SINONIMO"),rs.getString("DESC_CENTRO"));
          Servicio servicio = new Servicio(rs.getInt("SERVICIO_SINONIMO"));
          // Fixed to false in this overload, so every row gets a Prestador built from
          // MEDICO_SINONIMO, recurso stays null, and the else branch below builds the reservation.
          boolean es_recurso = false;
          Prestador medico = ((es_recurso)?null:(new Prestador(rs.getInt("MEDICO_SINONIMO"))));
          Recurso recurso = ((es_recurso)?(new Recurso(rs.getInt("MEDICO_SINONIMO"))):null);

          // A replacement is built only when REEMPLAZANTE_SINONIMO is nonzero; JDBC getInt returns
          // 0 for SQL NULL, so a null column also leaves both replacement variables null.
          if(rs.getInt("REEMPLAZANTE_SINONIMO")!=0){
          reemplazante = ((es_recurso)?null:(new Prestador(rs.getInt("REEMPLAZANTE_SINONIMO"))));
          reemplazante_recurso = ((es_recurso)?(new Recurso(rs.getInt("REEMPLAZANTE_SINONIMO"))):null);
          }

          cantidad = 0;
          // Only the hour and minute of HORA are kept, read in the default time zone; for example
          // 14:30:45 becomes Hora(14,30) and the seconds are dropped. A NULL HORA makes getTime
          // return null, so the next line throws NullPointerException.
          java.util.Calendar cal2 = java.util.Calendar.getInstance();
          cal2.setTimeInMillis(hora_resv.getTime());
          Hora hora_resv2 = new Hora(cal2.get(java.util.Calendar.HOUR_OF_DAY),cal2.get(java.util.Calendar.MINUTE));
          ReservaPorReubicar res = null;
          if(es_recurso){
            res = new ReservaPorReubicar(fecha_resv, hora_resv2,
                                      pac,tipo_paciente,
                                      sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,
                                      folio, especialidad, centro, servicio, recurso, reemplazante_recurso,cantidad);
          }
          else{
            res = new ReservaPorReubicar(fecha_resv, hora_resv2,
                                      pac,tipo_paciente,
                                      sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,
                                      folio, especialidad, centro, servicio, medico, reemplazante,cantidad);
          }
          // The patient-type text comes from TipoPaciente built with the PACIENTE_SINONIMO value
          // read above.
          TipoPaciente tipopac = new TipoPaciente(tipo_paciente);
          res.setDescripcionTipoPaciente(tipopac.getDescripcionTipoPac());
          vReservas.addElement(res);
        }
        rs.close(); 
      }
      catch(java.sql.SQLException e){
        // The stack trace is printed before rethrowing, and the finally block still runs to
        // release the result set and connection.
        e.printStackTrace();
        throw new RuntimeException(e);
      }
      finally{
        // Closing here also covers the case where the loop threw before the close in the try
        // block; a failure while closing is only printed and does not hide the earlier exception.
        try{
          if(rs!=null){rs.close();}
        }
        catch(java.sql.SQLException e){
          e.printStackTrace();
        }
        try{
          // The connection is closed only when it exists and is still open; a close error is
          // printed, and the Vector is still returned.
          if(conn!=null){if(!conn.isClosed()){conn.close();}}
        }
        catch(java.sql.SQLException e){
          e.printStackTrace();
        }
      }
      return vReservas;
    }

  /**
   * Lists the relocations of one resource: its synonym is sent as the function's single NUMERIC
   * argument. A null p_recurso throws NullPointerException at getSinonimo before any query runs.
   */
  public Vector getDatos(Recurso p_recurso){
    LibroDeReservasPorReubicarDTO reservas_DTO = null;
    Vector vReservasDTO = new Vector();
    Vector vReservas = new Vector();
    java.sql.Connection conn = null;
    java.sql.ResultSet rs = null;
    try{
      conn = pdc.getConnection();
      reservas_DTO = new LibroDeReservasPorReubicarDTO();
      rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_AUSENCIA_POR_RECURSO",
                                                            ""+p_recurso.getSinonimo(),"NUMERIC");
      while(rs.next()){
        int prestacion_sinonimo = 0;
        int confirma_sinonimo = 0;
        Prestador reemplazante = null;
        Recurso reemplazante_recurso = null;
        int cantidad = 0;
        java.util.Date fecha_resv = rs.getDate("FECHA");
        java.sql.Time hora_resv = rs.getTime("HORA");
        int tipo_paciente = rs.getInt("PACIENTE_SINONIMO");
        Paciente pac = new Paciente(rs.getInt("PERSONA_SINONIMO"));
        int sobrecupo_sinonimo = rs.getInt("SOBRECUPO_SINONIMO");
        int folio = rs.getInt("FOLIO");
        Centro centro = new Centro(rs.getInt("CENTRO_SINONIMO"),rs.getString("DESC_CENTRO"));
        Servicio servicio = new Servicio(rs.getInt("SERVICIO_SINONIMO"));
        // Fixed to true, so reemplazante always stays null, only reemplazante_recurso can be set,
        // and res is always assigned by the if block below.
        boolean es_recurso = true;
        // Here the resource id comes from the RECURSO_SINONIMO column, whereas the other overloads
        // read resources from MEDICO_SINONIMO.
        Recurso recurso = ((es_recurso)?(new Recurso(rs.getInt("RECURSO_SINONIMO"))):null);

        if(rs.getInt("REEMPLAZANTE_SINONIMO")!=0){
          reemplazante = ((es_recurso)?null:(new Prestador(rs.getInt("REEMPLAZANTE_SINONIMO"))));
          reemplazante_recurso = ((es_recurso)?(new Recurso(rs.getInt("REEMPLAZANTE_SINONIMO"))):null);
        }

        cantidad = 0;
        java.util.Calendar cal2 = java.util.Calendar.getInstance();
        cal2.setTimeInMillis(hora_resv.getTime());
        Hora hora_resv2 = new Hora(cal2.get(java.util.Calendar.HOUR_OF_DAY),cal2.get(java.util.Calendar.MINUTE));
        ReservaPorReubicar res = null;
        if(es_recurso){
          // Specialty is passed as null because this function's rows supply no specialty columns.
          res = new ReservaPorReubicar(fecha_resv, hora_resv2,
                                       pac,tipo_paciente,
                                       sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,
                                       folio, null, centro, servicio, recurso, reemplazante_recurso,cantidad);
        }
        TipoPaciente tipopac = new TipoPaciente(tipo_paciente);
        res.setDescripcionTipoPaciente(tipopac.getDescripcionTipoPac());
        vReservas.addElement(res);
      }
      rs.close(); 
    }
    catch(java.sql.SQLException e){
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    finally{
      try{
        if(rs!=null){rs.close();}
      }
      catch(java.sql.SQLException e){
        e.printStackTrace();
      }
      try{
        if(conn!=null){if(!conn.isClosed()){conn.close();}}
      }
      catch(java.sql.SQLException e){
        e.printStackTrace();
      }
    }
    return vReservas;
  }


    /**
     * Calls ATAWEB_FN_AUSENCIA with empty argument and type lists. Each row describes an absence
     * by specialty, centre, service, provider and prestation, so only those fields and the
     * quantity are filled.
     */
    public Vector getDatos(){
      LibroDeReservasPorReubicarDTO reservas_DTO = null;
      Vector vReservasDTO = new Vector();
      Vector vReservas = new Vector();
      java.sql.Connection conn = null;
      java.sql.ResultSet rs = null;
      try{
        conn = pdc.getConnection();
        reservas_DTO = new LibroDeReservasPorReubicarDTO();
        rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_AUSENCIA", 
          "",""
            );
        while(rs.next()){
          // Los datos de la reserva no vienen en esta consulta y quedan vacios.
          Hora hora_resv = null;
          cl.puc.med.SaludUC.Paciente pac = null;
          int medico_sinonimo = 0;
          int paciente_sinonimo = 0;
          java.util.Date fecha_resv = null;
          int tipo_paciente = 0;
          int sobrecupo_sinonimo = 0;
          int prestacion_sinonimo = 0;
          int confirma_sinonimo = 0;
          int folio = 0;
          java.sql.Time hora_resv_i = null;
          Prestador reemplazante = null;
          Recurso reemplazante_recurso = null;
          int cantidad = 0;
          
          Especialidad especialidad = new Especialidad(rs.getInt("ESPECIALIDAD_SINONIMO"),rs.getString("DESC_ESPECIALIDAD"));
          Centro centro = new Centro(rs.getInt("CENTRO_SINONIMO"),rs.getString("DESC_CENTRO"));
          Servicio servicio = new Servicio(rs.getInt("SERVICIO_SINONIMO"));
          // Resource versus doctor is decided per row by the ES_RECURSO column equalling exactly
          // "SI". A NULL column makes getString return null, so equals throws
          // NullPointerException.
          boolean es_recurso = rs.getString("ES_RECURSO").equals("SI");
          Prestador medico = ((es_recurso)?null:(new Prestador(rs.getInt("MEDICO_SINONIMO"))));
          // For resource rows the id is still read from MEDICO_SINONIMO, the same column used for
          // doctors.
          Recurso recurso = ((es_recurso)?(new Recurso(rs.getInt("MEDICO_SINONIMO"))):null);
          
          if(rs.getInt("REEMPLAZANTE_SINONIMO")!=0){
            reemplazante = ((es_recurso)?null:(new Prestador(rs.getInt("REEMPLAZANTE_SINONIMO"))));
            reemplazante_recurso = ((es_recurso)?(new Recurso(rs.getInt("REEMPLAZANTE_SINONIMO"))):null);
          }
          // Prestation and quantity are read only by this overload and the user overload; the
          // other two always pass 0 for both.
          prestacion_sinonimo = rs.getInt("PRESTACION_SINONIMO");
          cantidad = rs.getInt("CANTIDAD");

          ReservaPorReubicar res = null;
          if(es_recurso){
            res = new ReservaPorReubicar(fecha_resv, hora_resv,
                              pac,tipo_paciente,
                              sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,
                              folio, especialidad, centro, servicio, recurso, reemplazante_recurso,cantidad);
          }
          else{
            res = new ReservaPorReubicar(fecha_resv, hora_resv,
                              pac,tipo_paciente,
                              sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,
                              folio, especialidad, centro, servicio, medico, reemplazante,cantidad);
          }
          
          // The description is set only when the column is non-null, so a NULL leaves whatever
          // value ReservaPorReubicar already holds.
          if(rs.getString("DESCRIPCION_PRESTACION")!=null)
            res.setDescripcionPrestacion(rs.getString("DESCRIPCION_PRESTACION"));
            // tipo_paciente is still 0 here, so every row gets the description of TipoPaciente(0).
            TipoPaciente tipopac = new TipoPaciente(tipo_paciente);
            res.setDescripcionTipoPaciente(tipopac.getDescripcionTipoPac());
          vReservas.addElement(res);
        }
        rs.close(); 
      }
      catch(java.sql.SQLException e){
        e.printStackTrace();
        throw new RuntimeException(e);
      }
      finally{
        try{
          if(rs!=null){rs.close();}
        }
        catch(java.sql.SQLException e){
          e.printStackTrace();
        }
        try{
          if(conn!=null){if(!conn.isClosed()){conn.close();}}
        }
        catch(java.sql.SQLException e){
          e.printStackTrace();
        }
      }
      return vReservas;
    }

  /**
   * Same row handling as getDatos(), but with the extra arguments null, "SACV2" and the connected
   * user, which return a ResultSetFiltrado. Any Exception is printed and rethrown as
   * RuntimeException.
   */
  public Vector getDatos(String usuario_conectado){
    LibroDeReservasPorReubicarDTO reservas_DTO = null;
    Vector vReservasDTO = new Vector();
    Vector vReservas = new Vector();
    Connection conn = null;
    // Declared as ResultSetFiltrado because the overload with the extra arguments returns that
    // type rather than a plain ResultSet.
    ResultSetFiltrado rs = null;

    try{
      conn = pdc.getConnection();
      reservas_DTO = new LibroDeReservasPorReubicarDTO();
      rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_AUSENCIA", 
                                                            "","",null,"SACV2",
                                                  usuario_conectado);
      while(rs.next()){
        // Los datos de la reserva no vienen en esta consulta y quedan vacios.
        Hora hora_resv = null;
        cl.puc.med.SaludUC.Paciente pac = null;
        int medico_sinonimo = 0;
        int paciente_sinonimo = 0;
        java.util.Date fecha_resv = null;
        int tipo_paciente = 0;
        int sobrecupo_sinonimo = 0;
        int prestacion_sinonimo = 0;
        int confirma_sinonimo = 0;
        int folio = 0;
        java.sql.Time hora_resv_i = null;
        Prestador reemplazante = null;
        Recurso reemplazante_recurso = null;
        int cantidad = 0;
          
        Especialidad especialidad = new Especialidad(rs.getInt("ESPECIALIDAD_SINONIMO"),rs.getString("DESC_ESPECIALIDAD"));
        Centro centro = new Centro(rs.getInt("CENTRO_SINONIMO"),rs.getString("DESC_CENTRO"));
        Servicio servicio = new Servicio(rs.getInt("SERVICIO_SINONIMO"));
        // Same decision as in getDatos(): only an exact "SI" marks a resource, and a NULL
        // ES_RECURSO throws NullPointerException, which the broad catch below wraps.
        boolean es_recurso = rs.getString("ES_RECURSO").equals("SI");
        Prestador medico = ((es_recurso)?null:(new Prestador(rs.getInt("MEDICO_SINONIMO"))));
        Recurso recurso = ((es_recurso)?(new Recurso(rs.getInt("MEDICO_SINONIMO"))):null);
          
        if(rs.getInt("REEMPLAZANTE_SINONIMO")!=0){
          reemplazante = ((es_recurso)?null:(new Prestador(rs.getInt("REEMPLAZANTE_SINONIMO"))));
          reemplazante_recurso = ((es_recurso)?(new Recurso(rs.getInt("REEMPLAZANTE_SINONIMO"))):null);
        }
        prestacion_sinonimo = rs.getInt("PRESTACION_SINONIMO");
        cantidad = rs.getInt("CANTIDAD");

        ReservaPorReubicar res = null;
        if(es_recurso){
          res = new ReservaPorReubicar(fecha_resv, hora_resv,
                                       pac,tipo_paciente,
                                       sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,
                                       folio, especialidad, centro, servicio, recurso, reemplazante_recurso,cantidad);
        }
        else{
          res = new ReservaPorReubicar(fecha_resv, hora_resv,
                                       pac,tipo_paciente,
                                       sobrecupo_sinonimo,prestacion_sinonimo,confirma_sinonimo,
                                       folio, especialidad, centro, servicio, medico, reemplazante,cantidad);
        }
          
        // As in getDatos(), a NULL DESCRIPCION_PRESTACION leaves the reservation's own description
        // unchanged.
        if(rs.getString("DESCRIPCION_PRESTACION")!=null)
          res.setDescripcionPrestacion(rs.getString("DESCRIPCION_PRESTACION"));
        TipoPaciente tipopac = new TipoPaciente(tipo_paciente);
        res.setDescripcionTipoPaciente(tipopac.getDescripcionTipoPac());
        vReservas.addElement(res);
      }
      rs.close(); 
    }
    catch(Exception e){
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    finally{
      try{
        // rs is set to null after closing; if close throws, that assignment is skipped, but the
        // exception is only printed.
        if(rs!=null){rs.close();}rs = null;
      }catch(Exception e){e.printStackTrace();}
      try{
        // Unlike the other overloads, closes without an isClosed check; an exception here is
        // only printed.
        if(conn!=null){conn.close();}conn = null;
      }catch(Exception e){e.printStackTrace();}
    }
    // The returned Vector holds ReservaPorReubicar objects in the order the function produced
    // their rows.
    return vReservas;
  }
  
}
