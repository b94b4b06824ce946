/*
 * Loads an agenda's booking rules, its scheduled intervals and the absences of its provider or
 * resource, then fills the agenda's unit durations from ModalidadAtencionDAO. It also returns
 * lists of agenda synonyms for a resource or a provider. Every method takes a connection from the
 * JNDI pool looked up in the constructor, runs PL/SQL functions through Comun, and returns the
 * connection in a finally block. SQL failures are printed and rethrown as RuntimeException.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Agendas de prestadores y recursos: carga una agenda por su sinonimo (reglas, intervalos
 * agendados y ausencias) y busca los sinonimos de las agendas de un recurso o de un prestador.
 */
public class AgendaDAO {

  /**
   * The pool is looked up once per instance. Each call takes its own connection from it and closes
   * that connection before returning.
   */
  OracleConnectionCacheImpl pdc;
  Context ctx;

  public AgendaDAO() {
    try {
      ctx = new InitialContext();
      pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
    } catch(NamingException e) {
      e.printStackTrace();
      // A failed lookup is rethrown unchecked, so construction fails instead of leaving pdc null.
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Carga en la agenda sus reglas de reserva, sus intervalos agendados (tipo 0) y las
   * ausencias de su prestador o recurso (tipo 1).
   */
  public void getDatos(Agenda agenda) {
    Connection conn = null;
    ResultSet rs = null;
    int correlativo_contrato = 0;
    int recurso_sinonimo = 0;
    try {
      conn = pdc.getConnection();
      String sinonimo = ""+agenda.getSinonimo();
      rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GET_AGENDA",sinonimo,"NUMERIC");
      // Only the first row is read. With no row, the agenda's rule fields keep their values and
      // both correlativo_contrato and recurso_sinonimo stay 0, which later sends the lookup down
      // the contract path with contract 0.
      if(rs.next()) {
        correlativo_contrato = rs.getInt("correlativo_contrato");
        recurso_sinonimo = rs.getInt("recurso_sinonimo");
        // Only the exact value "S" turns overbooking on. Null or any other text gives false.
        agenda.tiene_sobrecupo = "S".equals(rs.getString("tiene_sobrecupo"));
        agenda.num_sobrecupo = rs.getInt("num_sobrecupo");
        agenda.pacientes_x_ub_consulta = rs.getInt("pacientes_x_ub_consulta");
        agenda.pacientes_x_ub_prestacion = rs.getInt("pacientes_x_ub_prestacion");
      }
      // The current result set is closed before rs is reused for the next function on the same
      // connection.
      rs.close();

      rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GET_INTERV_AGENDA",sinonimo,"NUMERIC");
      while(rs.next()) {
        // prestadores asociados a la prestacion del intervalo, como lista "12,15"
        Hashtable prestadores = new Hashtable();
        // A null list leaves the interval with an empty table. For example, "12,15" gives the keys
        // "12" and "15", mapped to Prestador(12) and Prestador(15). A token that does not parse
        // throws NumberFormatException, which the SQLException handler does not catch.
        if(rs.getString("prestadores") != null) {
          StringTokenizer st = new StringTokenizer(rs.getString("prestadores"),",");
          while(st.hasMoreTokens()) {
            String p = st.nextToken();
            prestadores.put(p,new Prestador(Integer.parseInt(p)));
          }
        }
        IntervaloAgenda intervalo = new IntervaloAgenda(rs.getInt("sinonimo"),
            new Hora(rs.getTime("hora_inicio")), new Hora(rs.getTime("hora_termino")),
            rs.getDate("fecha_inicio"), rs.getDate("fecha_termino"), IntervaloAgenda.AGENDADO,
            rs.getString("tipo_atencion"), prestadores);
        // Each row builds a new interval with a single day. Rows are never merged, so two rows
        // with the same sinonimo become two separate intervals.
        intervalo.addDia(new Dia(rs.getInt("dia_sinonimo")));
        agenda.agregarIntervalo(intervalo);
      }
      rs.close();

      rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GET_AUSEN_AGENDA",sinonimo,"NUMERIC");
      while(rs.next()) {
        // Absences use the five-argument constructor, so they have no sinonimo, tipo de atencion,
        // prestadores or days. IntervaloAgenda.contieneFecha treats them as covering every day in
        // their range.
        agenda.agregarIntervalo(new IntervaloAgenda(new Hora(rs.getTime("hora_inicio")),
            new Hora(rs.getTime("hora_termino")), rs.getDate("fecha_inicio"),
            rs.getDate("fecha_termino"), IntervaloAgenda.AUSENCIA));
      }
    } catch(SQLException e) {
      e.printStackTrace();
      // A failed load is rethrown after finally returns the connection, so the modalidad step
      // below never runs on partial data.
      throw new RuntimeException(e.toString());
    } finally {
      // Each close has its own try, so a failure closing the ResultSet still returns the
      // connection to the pool.
      try { if(rs!=null) rs.close(); rs=null; } catch(Exception e) {e.printStackTrace();}
      try { if(conn!=null) conn.close(); conn=null; } catch(Exception e) {e.printStackTrace();}
    }

    // UB por tipo de paciente y por prestacion, de la modalidad del contrato o del recurso
    ModalidadAtencionDAO modalidad_dao = new ModalidadAtencionDAO();
    Date hoy = new Date();
    // This runs after the connection is closed. A nonzero resource wins: recurso_sinonimo 7 calls
    // getDatosRecurso(hoy, hoy, 7). Otherwise the contract's modalidad is used, and both ends of
    // the date range are now.
    ModalidadAtencionDTO modalidad_dto = (recurso_sinonimo != 0
        ? modalidad_dao.getDatosRecurso(hoy, hoy, recurso_sinonimo)
        : modalidad_dao.getDatos(hoy, hoy, correlativo_contrato));
    // A null DTO leaves ub_x_tipo_paciente and ub_x_tipo_prestacion as they were.
    if(modalidad_dto != null) {
      agenda.ub_x_tipo_paciente = modalidad_dto.getDuracionPacientes();
      agenda.ub_x_tipo_prestacion = modalidad_dto.getDuracionPrestaciones();
    }
  }

  /**
   * Sinonimos (String) de las agendas del recurso vigentes en algun dia del periodo.
   */
  public Vector getAgendasRecurso(int recurso_sinonimo, Date desde, Date hasta) {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It keeps
    // only the date part, in the default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    // The values are joined with commas in the same order as the type list, so resource 5 gives
    // "5," followed by the two formatted dates.
    return sinonimos("ATAWEB_FN_GET_AGENDAS_RECU",
        recurso_sinonimo+","+sdf.format(desde)+","+sdf.format(hasta), "NUMERIC,DATE,DATE");
  }

  /**
   * This delegates unchanged, so both names return the same result.
   */
  public Vector buscaAgendasRecurso(int recurso_sinonimo, Date desde, Date hasta) {
    return getAgendasRecurso(recurso_sinonimo, desde, hasta);
  }

  /**
   * Sinonimos (String) de las agendas del prestador en el centro y servicio vigentes en la fecha.
   */
  public Vector getAgendasPrestador(int prestador_sinonimo, int centro_sinonimo, int servicio_sinonimo, Date fecha) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    // Each of the four values is matched by position to "NUMERIC,NUMERIC,NUMERIC,DATE".
    return sinonimos("ATAWEB_FN_GET_AGENDAS_PREST",
        prestador_sinonimo+","+centro_sinonimo+","+servicio_sinonimo+","+sdf.format(fecha),
        "NUMERIC,NUMERIC,NUMERIC,DATE");
  }

  /**
   * Runs the given function and collects the sinonimo column of every row as text, in result
   * order. An empty result gives an empty Vector, never null.
   */
  private Vector sinonimos(String funcion, String valores, String tipos) {
    Connection conn = null;
    ResultSet rs = null;
    Vector v = new Vector();
    try {
      conn = pdc.getConnection();
      rs = Comun.ejecutaFuncionPLSQL_rs(conn,funcion,valores,tipos);
      while(rs.next()) {
        // A null sinonimo is added as a null element.
        v.addElement(rs.getString("sinonimo"));
      }
    } catch(SQLException e) {
      e.printStackTrace();
      throw new RuntimeException(e.toString());
    } finally {
      try { if(rs!=null) rs.close(); rs=null; } catch(Exception e) {e.printStackTrace();}
      try { if(conn!=null) conn.close(); conn=null; } catch(Exception e) {e.printStackTrace();}
    }
    return v;
  }
}
