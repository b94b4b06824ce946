/*
 * Serves one pop-up search in steps chosen by the "proc" request parameter: with no "proc" it
 * shows the remote person search in an iframe, "recibePaciente" takes the chosen person and sends
 * the whole window to "buscaEstadiasDePaciente", each stay listed there links to
 * "buscaIntervenciones", and each intervention links to the page that creates or edits its record.
 * The form and subcategory numbers arrive only on the first request and are kept in cookies, which
 * later steps read back. Every step runs its database functions through a new PLSQLFunction on the
 * same data source.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.isuc.modulos.PacienteEstadia;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Buscador del modulo paciente-estadia-intervenciones: el paciente (en la busqueda remota de
 * personas), sus estadias y las intervenciones de la estadia elegida. La intervencion elegida va a
 * SvltProcesaModulo, que llena el formulario con el paciente, la intervencion y su equipo medico.
 */
public class SvltBuscaPersonaEstadiaIntervencion extends HttpServlet
{
   private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }

   /**
    * Builds a fresh Configuracion per request, carrying the caller's address and the session user,
    * then reads the saved form and subcategory from cookies before choosing a step.
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      response.setContentType(CONTENT_TYPE);
      PrintWriter out = response.getWriter();
      Configuracion config = new Configuracion(getServletContext().getRealPath(""));
      config.setParameter("IpRemota",request.getRemoteAddr());
      config.setParameter("USUARIO",(String)request.getSession().getAttribute("USUARIO"));
      String proc = request.getParameter("proc");
      String correlativoFormulario = null;
      String correlativoSubCategoria = null;
      Cookie[] cookies = request.getCookies();

      // getCookies gives null when the request has no cookies, so the null check must stay inside
      // the loop condition; names match ignoring case, and a later cookie with the same name
      // overwrites an earlier one.
      for(int k=0;cookies!=null && k<cookies.length;k++) {
        if(cookies[k].getName().equalsIgnoreCase("personaestadia_form"))
          correlativoFormulario = cookies[k].getValue();
        else if(cookies[k].getName().equalsIgnoreCase("personaestadia_subc"))
          correlativoSubCategoria = cookies[k].getValue();
      }

      // The first request must bring both "form" and "subc" or already hold both cookies,
      // otherwise only the error text is written. New cookies go on this response, so the local
      // values read above still hold the old cookies until the next request.
      if(proc==null) {
        if(request.getParameter("form")!=null && request.getParameter("subc")!=null) {
          response.addCookie(new Cookie("personaestadia_form",request.getParameter("form")));
          response.addCookie(new Cookie("personaestadia_subc",request.getParameter("subc")));
        }
        else if(correlativoFormulario==null || correlativoSubCategoria==null) {
          out.println("Error en el sistema. Cierre esta ventana e intente de nuevo");
          return;
        }
        // Records which servlet opened the search, under the cookie name "_SVLT".
        response.addCookie(new Cookie("_SVLT",getServletName()));
        out.println("<html>");
        out.println("<head><title>Buscador Paciente - Intervenciones</title></head>");
        out.println("<body leftmargin='0' topmargin='0'>");
        out.println("<iframe id='iframeBusquedaPorPaciente' width='520' height='90' frameborder='0' src='"+config.getParameter("paciente-estadia-intervenciones.personaweb.URL")+"'></iframe>");
        out.println("</body></html>");
      } else if(proc.equalsIgnoreCase("recibePaciente")) {
        String sinonimo = request.getParameter("sinonimo");
        // An empty person id, or the literal text "NULL", reloads the search page inside the
        // iframe; a real id replaces the parent page with the stay list, URL-encoded.
        if(sinonimo==null || sinonimo.length()==0 || sinonimo.equalsIgnoreCase("NULL"))
          out.println("<script language='JavaScript'>location.href='"+config.getParameter("paciente-estadia-intervenciones.personaweb.URL")+"';</script>");
        else
          out.println("<script language='JavaScript'>parent.location.href='"+getServletName()+"?proc=buscaEstadiasDePaciente&persona_sinonimo="+codificaUrl(sinonimo)+"';</script>");
      } else if(proc.equalsIgnoreCase("buscaEstadiasDePaciente")) {
        buscaEstadiasDePaciente(request.getParameter("persona_sinonimo"),out);
      } else if(proc.equalsIgnoreCase("buscaIntervenciones")) {
        // Any other "proc" value writes nothing and the response just closes.
        buscaIntervenciones(request.getParameter("nesta"),out,correlativoFormulario,correlativoSubCategoria);
      }
      out.close();
   }

   /**
    * Opens the page and a four-column table with a title row; every caller must finish it with
    * "</table></body></html>". The title is uppercased before escaping.
    */
   private void encabezado(PrintWriter out, String titulo) {
      out.println("<html>");
      out.println("<head><title>Buscador Paciente - Intervenciones</title></head>");
      out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
      out.println("<script language='javascript' SRC='javascript/persona.js'></script>");
      out.println("<body leftmargin='0' topmargin='0'>");
      out.println("<table width='500' border='0' cellspacing='0' cellpadding='0'>");
      out.println("  <tr><td height='9' align='center'><img src='images/logo_isuc.gif' width='39' height='39' vspace='5'></td></tr>");
      out.println("  <tr><td height='18'><a href='"+getServletName()+"' class='pie'>&laquo;Volver a B&uacute;squeda</a></td></tr>");
      out.println("</table>");
      out.println("<table width='500' border='1' cellpadding='2' cellspacing='1' bordercolor='#6A92CF' class='texto'>");
      out.println("  <tr><td colspan='4' height='20' align='center' bgcolor='#315E95' class='textobco'><strong>&nbsp; "+escapaHtml(titulo.toUpperCase())+"</strong></td></tr>");
   }

   // Estadias del paciente, cada una con el enlace a sus intervenciones
   private void buscaEstadiasDePaciente(String sinonimo, PrintWriter out) {
      encabezado(out,"Estadías del paciente");
      out.println("  <tr align='center' bgcolor='#E2EAF5'><td><strong>N&uacute;mero</strong></td><td><strong>Fecha Hospitalizaci&oacute;n</strong></td><td><strong>Fecha de Alta</strong></td><td><strong>Intervenciones</strong></td></tr>");
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC","jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_DATOS_ESTADIA_ALTA");
      plsql.setTipos("NUMERIC");
      // The person id goes in as text under the NUMERIC type.
      plsql.setParametros(1,sinonimo);
      int filas = 0;
      try {
        OracleCachedRowSet ocrs = plsql.execute();
        while(ocrs.next()) {
          int correlativo_estadia = ocrs.getInt("correlativo_estadia");
          String fecha_egreso = ocrs.getString("fecha_egreso");
          // A stay with no discharge date shows an empty cell; its link sends the stay number as
          // "nesta".
          out.println("  <tr align='center' bgcolor='#FFFFFF'><td class='pie'>"+correlativo_estadia+"</td><td class='pie'>"+ocrs.getString("fecha_hospitalizacion")+"</td><td class='pie'>"+((fecha_egreso==null)?"":fecha_egreso)+"</td><td class='pie'><a href='"+getServletName()+"?proc=buscaIntervenciones&nesta="+correlativo_estadia+"'>SELECCIONAR</a></td></tr>");
          filas++;
        }
        ocrs.close();
      } catch(SQLException e) {
        e.printStackTrace();
        out.println("  <tr><td colspan='4'>Problemas con la base de datos</td></tr>");
      }
      if(filas==0) out.println("  <tr><td colspan='4' align='center'>Este paciente no tiene estad&iacute;as registradas</td></tr>");
      out.println("</table></body></html>");
   }

   /**
    * One intervention as shown in the list: cirugia starts empty so procedures can be appended,
    * estado stays null until a record is found, and parametros holds the query string for creating
    * a record.
    */
   private class IntervencionEncontrada {
      int correlativo_intervencion;
      String fechaIntervencion;
      String cirugia = "";
      String parametros;
      String estado;
      int correlativoRegistro;
   }

   // Intervenciones de la estadia, cada una con el enlace que crea o edita su registro
   private void buscaIntervenciones(String nesta, PrintWriter out, String correlativoFormulario, String correlativoSubCategoria) {
      // An unknown stay number gets only a title row naming it, and the table is closed here.
      Hashtable estadia = PacienteEstadia.getEstadiaPorNumero(nesta);
      if(estadia==null) {
        encabezado(out,"Estadía "+nesta+" no existe");
        out.println("</table></body></html>");
        return;
      }
      encabezado(out,"Intervenciones de "+estadia.get("nombrePaciente"));
      out.println("  <tr align='center' bgcolor='#E2EAF5'><td><strong>N&uacute;mero</strong></td><td><strong>Fecha</strong></td><td><strong>Cirug&iacute;a</strong></td><td><strong>Informe</strong></td></tr>");
      Vector intervenciones = new Vector();
      Hashtable porNumero = new Hashtable();
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC","jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_PREST_HOSPITALARIAS");
      plsql.setTipos("NUMERIC");
      plsql.setParametros(1,nesta);
      try {
        OracleCachedRowSet ocrs = plsql.execute();
        while(ocrs.next()) {
          // una fila por prestacion: las de una misma intervencion forman su cirugia practicada
          IntervencionEncontrada i = (IntervencionEncontrada)porNumero.get(ocrs.getString(1));
          if(i==null) {
            i = new IntervencionEncontrada();
            i.correlativo_intervencion = ocrs.getInt(1);
            i.fechaIntervencion = ocrs.getString(6);
            i.parametros = "proc=modulo&modulo=paciente-estadia-intervenciones"
              +"&nombre_paciente="+codificaUrl((String)estadia.get("nombrePaciente"))
              +"&rut="+codificaUrl((String)estadia.get("rut"))
              +"&fecha_nacimiento="+codificaUrl((String)estadia.get("fecha_nacimiento"))
              +"&fecha_hospitalizacion="+codificaUrl((String)estadia.get("fecha_hospitalizacion"))
              +"&cod_anestesia="+codificaUrl(ocrs.getString("cod_anestesia"))
              +"&des_anestesia="+codificaUrl(ocrs.getString("des_anestesia"))
              +"&cod_riesgo="+codificaUrl(ocrs.getString("cod_riesgo"))
              +"&des_riesgo="+codificaUrl(ocrs.getString("des_riesgo"))
              +"&correlativo_estadia="+estadia.get("correlativo_estadia")
              +"&correlativo_intervencion="+i.correlativo_intervencion
              +"&fecha_intervencion="+codificaUrl(i.fechaIntervencion);
            porNumero.put(ocrs.getString(1),i);
            // The Vector keeps the order in which interventions first appear, which is the order
            // shown; the Hashtable only finds the group.
            intervenciones.add(i);
          }
          i.cirugia = i.cirugia+((i.cirugia.length()>0)?", ":"")+ocrs.getString(4);
        }
        ocrs.close();
      } catch(SQLException e) {
        e.printStackTrace();
        out.println("  <tr><td colspan='4'>Problemas con la base de datos</td></tr>");
      }

      // Revisar en ISUC que intervenciones ya tienen registro y en que estado
      PLSQLFunction registros = new PLSQLFunction();
      registros.init("ISUC","jdbc/INFORMESCoreDS");
      registros.setFunction("ISUC_FN_REGISTROSPK");
      registros.setTipos("INTEGER,INTEGER,VARCHAR");
      registros.setParametros(1,correlativoFormulario);
      registros.setParametros(2,correlativoSubCategoria);
      registros.setParametros(3,"intervencion/correlativo_intervencion");
      try {
        OracleCachedRowSet ocrs = registros.execute();
        while(ocrs.next()) {
          IntervencionEncontrada i = (ocrs.getString(3)==null) ? null : (IntervencionEncontrada)porNumero.get(ocrs.getString(3));
          if(i!=null) {
            i.correlativoRegistro = ocrs.getInt(1);
            // Column 1 is the record number and column 2 its state; a record with no state counts
            // as "V", so it still gets an edit link.
            i.estado = (ocrs.getString(2)==null) ? "V" : ocrs.getString(2);
          }
        }
        ocrs.close();
      } catch(SQLException e) {
        System.err.println("SQLException en OCRS de ISUC_FN_REGISTROSPK:"+e.getMessage());
        out.println("  <tr><td colspan='4'>Problemas con la base de datos</td></tr>");
        out.println("</table></body></html>");
        return;
      }

      for(int k=0;k<intervenciones.size();k++) {
        IntervencionEncontrada i = (IntervencionEncontrada)intervenciones.get(k);
        // The procedure text comes from the database and is escaped before it goes into the cell.
        out.print("  <tr align='center' bgcolor='#FFFFFF'><td class='pie'>"+i.correlativo_intervencion+"</td><td class='pie'>"+i.fechaIntervencion+"</td><td class='pie'>"+escapaHtml(i.cirugia)+"</td><td class='pie'>");
        // No record yet gives a CREAR link to SvltProcesaModulo with the stored parameters plus
        // the procedures, form and subcategory; an existing record gives a link to SvltISUC in
        // edit mode, labelled ACTUALIZAR when the state is "A" and EDITAR for any other state.
        if(i.estado==null)
          out.print("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltProcesaModulo?"+i.parametros+"&cirugia_practicada="+codificaUrl(i.cirugia)+"&form="+codificaUrl(correlativoFormulario)+"&subc="+codificaUrl(correlativoSubCategoria)+"\")'>CREAR</a>");
        else
          out.print("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltISUC?re="+i.correlativoRegistro+"&proc=editar&form="+codificaUrl(correlativoFormulario)+"&subc="+codificaUrl(correlativoSubCategoria)+"\")'>"+(i.estado.equalsIgnoreCase("A")?"ACTUALIZAR":"EDITAR")+"</a>");
        out.println("</td></tr>");
      }
      if(intervenciones.size()==0) out.println("  <tr><td colspan='4' align='center'>Esta estad&iacute;a no tiene intervenciones registradas</td></tr>");
      out.println("</table></body></html>");
   }

   /**
    * One professional of a surgical team and their role code and description, as read from
    * ISUC_FN_EQUIPO_MEDICO.
    */
   class EquipoMedicoIntervencion {
      int sinonimoProfesional;
      String nombreProfesional;
      String codigoFuncion;
      String descFuncion;
   }

   /**
    * Equipo medico de la intervencion: cada profesional con su funcion. Vacio si hay error.
    */
   public Vector buscaEquipoMedico(int correlativoIntervencion) {
      // The intervention number is passed as text under the NUMERIC type. The exception is only
      // logged, so any rows read before it stay in the returned Vector.
      Vector equipo = new Vector();
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC","jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_EQUIPO_MEDICO");
      plsql.setTipos("NUMERIC");
      plsql.setParametros(1,""+correlativoIntervencion);
      try {
        OracleCachedRowSet ocrs = plsql.execute();
        while(ocrs.next()) {
          EquipoMedicoIntervencion em = new EquipoMedicoIntervencion();
          em.sinonimoProfesional = ocrs.getInt("sinonimo_profesional");
          em.nombreProfesional = ocrs.getString("nombre_profesional");
          em.codigoFuncion = ocrs.getString("codigo_funcion");
          em.descFuncion = ocrs.getString("descripcion_funcion");
          equipo.add(em);
        }
        ocrs.close();
      } catch(SQLException e) {
        System.err.println("SQLException en buscaEquipoMedico:"+e.getMessage());
      }
      return equipo;
   }

   // Codifica un valor para insertarlo en una URL
   private static String codificaUrl(String texto) {
     // A null value becomes an empty parameter rather than the word "null" in the link.
     if(texto==null) return "";
     try {
       return URLEncoder.encode(texto,"UTF-8");
     } catch(UnsupportedEncodingException e) {
       return "";
     }
   }

   // Escapa texto para insertarlo en HTML
   private static String escapaHtml(String texto) {
     if(texto==null) return "";
     // The ampersand must be replaced first, or the entities made by the later replacements would
     // be escaped again; "a<b" becomes "a&lt;b", not "a&amp;lt;b". Single and double quotes are
     // escaped because values sit inside quoted attributes.
     return texto.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("'","&#39;").replace("\"","&quot;");
   }
}
