/*
 * Builds AgendaDTO objects describing a doctor's schedule for one date by calling PL/SQL functions
 * through Comun.ejecutaFuncionPLSQL_rs, on connections taken from the pooled data source looked up
 * in JNDI at construction. For a centre, doctor and specialty key set, agenda rows are read first
 * and each becomes an AGENDADO IntervaloAgenda with its weekday and a table of patient counts
 * fetched by correlativo. Absence rows are read next and become AUSENCIA intervals. One overload
 * serves a single key set and also reads each agenda row's diagnostico; the other loops over a
 * Vector of MedicoATA on one connection.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class AgendaDAO {

  /**
   * Each getDatos call takes one connection from this pool and closes it in its finally block.
   */
  private OracleConnectionCacheImpl pdc; 
  /**
   * Used only for the lookup in the constructor; no method reads it afterwards.
   */
  private Context ctx;


  /**
   * If the JNDI lookup fails, the trace is printed and the constructor throws, so pdc is never
   * left null.
   */
  public AgendaDAO() {   
    try {      
      ctx = new InitialContext();
      this.pdc =(OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
    } catch(NamingException e) {      
      e.printStackTrace();
      throw new RuntimeException(e);
    }      
  }

  /**
   * Parameters arrive as medico, centro, espec but are sent to the database as centro, medico,
   * espec. On SQLException the trace is printed and a RuntimeException is thrown.
   */
  public AgendaDTO getDatos(Date fecha, int medico_sin, int centro_sin, int espec_sin) {

    Connection conn                = null;
    AgendaDTO agenda_DTO          = null;
    ResultSet rs                   = null;
    ResultSet rsTemp               = null;
    ResultSet rs2                  = null;
    PreparedStatement stmtTemp     = null;




    try {
      agenda_DTO       = new AgendaDTO();

      conn             = pdc.getConnection();      

      // Turns fecha into the yyyy-MM-dd text sent as the DATE argument. MONTH is zero-based, hence
      // the +1, and month and day are zero-padded, so day 5 of March gives year-03-05.
      Calendar    cal         = Calendar.getInstance();
      cal.setTime(fecha);
      int mes          = cal.get(Calendar.MONTH)+1;
      int dia          = cal.get(Calendar.DATE);
      String mes_str = (mes < 10 ? "0" : "")+mes;
      String dia_str = (dia < 10 ? "0" : "")+dia;
      String fecha_fmt = cal.get(Calendar.YEAR) + "-" + mes_str + "-" + dia_str;
      // Arguments go as centro, medico, espec, date, and they line up position by position with
      // the types in tipos.
      String valores    = centro_sin+","+medico_sin+","+espec_sin+","+fecha_fmt;
      String tipos      = "NUMERIC,NUMERIC,NUMERIC,DATE";

      rs=Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_OBTENER_AGENDA",valores,tipos);
      // Each row is one agenda block: the hora fields give its time span and the fecha fields its
      // validity span.
      while(rs.next()) {
        Date h_inicio        = rs.getTime("hora_inicio");
        Date h_fin           = rs.getTime("hora_termino");
        Date vigencia_inicio = rs.getDate("fecha_inicio");
        Date vigencia_fin    = rs.getDate("fecha_termino");
        int  dia_int         = rs.getInt("dia_sinonimo");
        int correlativo      = rs.getInt("correlativo");
        // For each row, fetches the diagnostico for this correlativo; the value of the first row
        // found becomes the interval's observation text.
        String sql = "select diagnostico from ataagen where correlativo =?";
        stmtTemp = conn.prepareStatement(sql);
        stmtTemp.setInt(1,correlativo);
        rsTemp=stmtTemp.executeQuery();
        rsTemp.next();
        String sObservacion =rsTemp.getString("diagnostico");
        // Closed and nulled inside the loop so each row gets a fresh statement and the finally
        // block does not close them a second time.
        rsTemp.close();
        rsTemp=null;
        stmtTemp.close();
        stmtTemp=null;


        // cal is reused here and only the hour of day and minute are kept; fecha_fmt was already
        // built, so overwriting the calendar does not affect the absence query.
        cal.setTime(h_inicio);
        Hora hora_inicio  = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
        cal.setTime(h_fin);
        Hora hora_termino = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));

        IntervaloAgenda intervalo = new IntervaloAgenda(hora_inicio,
            hora_termino,
            vigencia_inicio,
            vigencia_fin,
            IntervaloAgenda.AGENDADO,
            sObservacion);

        // dia_sinonimo gives the single Dia this interval applies to.
        intervalo.addDia(new Dia(dia_int));

        // valores and tipos are reused for the count query, which is keyed by correlativo alone.
        valores = ""+correlativo;
        tipos   = "NUMERIC";

        // Maps tipo_paciente to its count as a string; if a patient type repeats, the last row's
        // count is kept.
        Hashtable numPacXTipo = new Hashtable();
        rs2=Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GET_NUMPACXTIPO",valores,tipos);
        String tipopac,cantidadpac;
        while(rs2.next()) {
          tipopac=rs2.getString("tipo_paciente");
          cantidadpac = rs2.getString("numpacxtipo");
          numPacXTipo.put(tipopac,cantidadpac);
        }
        rs2.close();
        rs2=null;
        intervalo.setCantidadPacientesXTipo(numPacXTipo);

        agenda_DTO.addIntervalo(intervalo);
      }

      rs.close();

      rs = null;

      // Rebuilt because the loop above overwrote valores and tipos with the correlativo arguments.
      // Without this, the absence function would receive the wrong arguments.
      valores = centro_sin+","+medico_sin+","+espec_sin+","+fecha_fmt;
      tipos   = "NUMERIC,NUMERIC,NUMERIC,DATE";

      // Absence rows become AUSENCIA intervals with no weekday, observation or patient counts.
      rs2     = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_OBTENER_AUSENCIA",valores,tipos);

      while(rs2.next()) {
        Date h_inicio        = rs2.getTime("hora_inicio");
        Date h_fin           = rs2.getTime("hora_termino");
        Date vigencia_inicio = rs2.getDate("fecha_inicio");
        Date vigencia_fin    = rs2.getDate("fecha_termino");

        cal.setTime(h_inicio);

        Hora hora_inicio  = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
        cal.setTime(h_fin);
        Hora hora_termino = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));

        IntervaloAgenda intervalo = new IntervaloAgenda(hora_inicio,
            hora_termino,
            vigencia_inicio,
            vigencia_fin,
            IntervaloAgenda.AUSENCIA);

        agenda_DTO.addIntervalo(intervalo);
      }

      rs2.close();

      rs2 = null;

    } catch(SQLException e) {      
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    finally { 
      // Each close has its own try, so a failure on one resource still lets the connection be
      // closed. Resources already nulled in the body are skipped here.
      try{
        if(rs!=null)
          rs.close();
        rs=null;
      }catch(Exception e){e.printStackTrace();}

      try{
        if(rsTemp!=null)
          rsTemp.close();
        rsTemp=null;
      }catch(Exception e){e.printStackTrace();}

      try{ 
        if(rs2!=null)
          rs2.close();
        rs2=null;
      }catch(Exception e){e.printStackTrace();}

      try{ 
        if(stmtTemp!=null)
          stmtTemp.close(); 
        stmtTemp=null;
      }catch(Exception e){e.printStackTrace();}

      try{ 
        if(conn!=null)
          conn.close();     
        conn=null;
      }catch(Exception e){e.printStackTrace();}
    }  


    // Agenda intervals come first, then absences, each in the order the functions return their
    // rows.
    return agenda_DTO;
  }
  /**
   * Returns one AgendaDTO per MedicoATA, in vMedicos order, over a single connection; elements
   * must be MedicoATA. On SQLException a RuntimeException is thrown. An empty vector gives an
   * empty result.
   */
  public Vector getDatos(Date fecha, Vector vMedicos) {
    Connection conn                = null;
    AgendaDTO agenda_DTO           = null;
    // Results follow vMedicos order, and a doctor's AgendaDTO is added only after both of its
    // queries complete.
    Vector vAgendaDTO              = new Vector();
    ResultSet rs                   = null;
    ResultSet rs2                  = null;

    MedicoATA medico               = null;

    try {
      // One connection serves every doctor in the loop and is closed once in finally.
      conn             = pdc.getConnection();

      for(int i=0;i<vMedicos.size();i++) {
        agenda_DTO = new AgendaDTO();

        // Recomputed for each doctor although fecha is unchanged, because fecha_fmt is scoped to
        // the iteration and cal is overwritten by the time values.
        Calendar    cal         = Calendar.getInstance();
        cal.setTime(fecha);
        int mes = cal.get(Calendar.MONTH)+1;
        int dia = cal.get(Calendar.DATE);
        String mes_str = (mes < 10 ? "0" : "")+mes;
        String dia_str = (dia < 10 ? "0" : "")+dia;
        String fecha_fmt = cal.get(Calendar.YEAR) + "-" + mes_str + "-" + dia_str;

        medico   = (MedicoATA)vMedicos.elementAt(i);

        // getCentro and getEspecialidad must return non-null objects; their sinonimo values are
        // the database keys.
        int centro_sin  = medico.getCentro().getSinonimo();
        int medico_sin  = medico.getSinonimo();
        int espec_sin   = medico.getEspecialidad().getSinonimo();

        String valores    = centro_sin+","+medico_sin+","+espec_sin+","+fecha_fmt;
        String tipos      = "NUMERIC,NUMERIC,NUMERIC,DATE";

        rs=Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_OBTENER_AGENDA",valores,tipos);
        while(rs.next()) {
          Date h_inicio        = rs.getTime("hora_inicio");
          Date h_fin           = rs.getTime("hora_termino");
          Date vigencia_inicio = rs.getDate("fecha_inicio");
          Date vigencia_fin    = rs.getDate("fecha_termino");
          int  dia_int         = rs.getInt("dia_sinonimo");
          int correlativo      = rs.getInt("correlativo");

          cal.setTime(h_inicio);
          Hora hora_inicio  = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
          cal.setTime(h_fin);
          Hora hora_termino = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));

          // Unlike the single-doctor overload, no diagnostico lookup is made, so the interval is
          // built without an observation.
          IntervaloAgenda intervalo = new IntervaloAgenda(hora_inicio,
              hora_termino,
              vigencia_inicio,
              vigencia_fin,
              IntervaloAgenda.AGENDADO);

          intervalo.addDia(new Dia(dia_int));

          valores = ""+correlativo;
          tipos   = "NUMERIC";

          Hashtable numPacXTipo = new Hashtable();
          rs2=Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GET_NUMPACXTIPO",valores,tipos);
          String tipopac,cantidadpac;
          while(rs2.next()) {
            tipopac=rs2.getString("tipo_paciente");
            cantidadpac = rs2.getString("numpacxtipo");
            numPacXTipo.put(tipopac,cantidadpac);
          }
          rs2.close();
          rs2=null;
          intervalo.setCantidadPacientesXTipo(numPacXTipo);

          agenda_DTO.addIntervalo(intervalo);
        }

        rs.close();

        rs = null;

        // Rebuilt because the inner loop replaced valores and tipos with the correlativo
        // arguments.
        valores = centro_sin+","+medico_sin+","+espec_sin+","+fecha_fmt;
        tipos   = "NUMERIC,NUMERIC,NUMERIC,DATE";

        rs2     = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_OBTENER_AUSENCIA",valores,tipos);

        while(rs2.next()) {
          Date h_inicio        = rs2.getTime("hora_inicio");
          Date h_fin           = rs2.getTime("hora_termino");
          Date vigencia_inicio = rs2.getDate("fecha_inicio");
          Date vigencia_fin    = rs2.getDate("fecha_termino");

          cal.setTime(h_inicio);

          Hora hora_inicio  = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
          cal.setTime(h_fin);
          Hora hora_termino = new Hora(cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));

          IntervaloAgenda intervalo = new IntervaloAgenda(hora_inicio,
              hora_termino,
              vigencia_inicio,
              vigencia_fin,
              IntervaloAgenda.AUSENCIA);

          agenda_DTO.addIntervalo(intervalo);
        }

        rs2.close();

        rs2 = null;
        vAgendaDTO.addElement(agenda_DTO);
      }

    } catch(SQLException e) {      
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    finally {
      // If an exception stops the loop midway, the partly built vector is dropped and only the
      // open result sets and the connection are closed.
      try { 
        if(rs!=null)
          rs.close();
        rs=null;
      }catch(Exception e){e.printStackTrace();}

      try{ 
        if(rs2!=null)
          rs2.close();
        rs2=null;
      }catch(Exception e){e.printStackTrace();}

      try{ 
        if(conn!=null)
          conn.close();     
        conn=null;
      }catch(Exception e){e.printStackTrace();}
    }  

    return vAgendaDTO;
  }
}
