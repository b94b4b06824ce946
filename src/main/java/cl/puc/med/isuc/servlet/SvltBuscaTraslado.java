/*
 * Serves a stepwise lookup of a patient's hospital stays and of the transfers between services
 * within one stay, with every step dispatched from doGet on the "proc" request parameter. A call
 * without proc builds a page with two iframes: a patient search whose URL comes from
 * configuration, and this servlet's own stay-number form. The form and subcategory identifiers
 * travel in the traslado_form and traslado_subc cookies, which are set on the first call and read
 * back by the later steps. recibePaciente copies the chosen patient's fields into the session
 * under the ISUC_BUSQXPACIENTE_ prefix, and buscaEstadiasDePaciente reads them and then clears
 * them. buscaTraslados ends the flow by listing a stay's transfers, with links that either post a
 * new record to SvltProcesaModulo or open an existing one in SvltISUC.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.isuc.modulos.PacienteEstadia;
import cl.puc.med.isuc.modulos.Traslado;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Al ser llamado sin el parametro proc, el servlet espera los parametros form y subc
 * o las cookies traslado_form y traslado_subc con el formulario y la subcategoria.
 */


public class SvltBuscaTraslado extends HttpServlet {
  /**
   * Every response declares this charset, and the pages contain literal accented text such as
   * "Estadía", so the writer encodes those characters as windows-1252.
   */
  private static final String CONTENT_TYPE = "text/html; charset=windows-1252";


  /**
   * Holds no state of its own, so initialisation only delegates to the container's default.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
  }

  /**
   * Every step arrives here as a GET, and proc selects the step, compared without regard to case.
   * A proc value that matches no branch writes nothing and only closes the writer.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    response.setContentType(CONTENT_TYPE);
    PrintWriter out = response.getWriter();
    // A fresh Configuracion is built for each request from the web application's root path; later
    // steps read redirect and iframe URLs such as traslado.personaweb.URL from it.
    Configuracion config = new Configuracion(getServletContext().getRealPath(""));
    config.setParameter("IpRemota", request.getRemoteAddr());
    config.setParameter("USUARIO", (String) request.getSession().getAttribute("USUARIO"));
    // A missing proc means the initial page; each other value names one of the private steps
    // below.
    String proc = request.getParameter("proc");
    request.getParameter("cod_sistema");

    // Entry point of the flow: it records which form and subcategory the later steps will work on,
    // then draws the two search frames.
    if (proc == null) {
      String correlativoFormulario=null,correlativoSubCategoria=null;
      // busca en las cookies el formulario y la subcategoria
      Cookie[] cookies = request.getCookies();
      // getCookies returns null when the browser sent no cookies, so the null test sits in the
      // loop condition. If a name appears more than once, the last value wins.
      for (int k = 0; cookies != null && k < cookies.length; k++) {
        if (cookies[k].getName().equalsIgnoreCase("traslado_form"))
          correlativoFormulario = cookies[k].getValue();
        else if (cookies[k].getName().equalsIgnoreCase("traslado_subc"))
          correlativoSubCategoria = cookies[k].getValue();
      }

      // Request parameters take precedence. When both form and subc are present they are sent back
      // as cookies for the later steps. When either one is missing, the page is built only if both
      // cookies were already present, for example from an earlier visit. With only form=12 and no
      // cookies, the error message is shown instead.
      if(request.getParameter("form")!=null && request.getParameter("subc")!=null){
        Cookie cookie = new Cookie("traslado_form",request.getParameter("form"));
        response.addCookie(cookie);
        Cookie cookieSubc = new Cookie("traslado_subc",request.getParameter("subc"));
        response.addCookie(cookieSubc);
      } else if(correlativoFormulario==null || correlativoSubCategoria==null){
        // The error text is the whole response; returning here skips building the frames.
        out.println("Error en el sistema. Cierre esta ventana e intente de nuevo");
        return;
      }

      Cookie cookie;
      cookie = new Cookie("_SVLT", getServletName()); // cookie con el nombre de este servlet
      response.addCookie(cookie);
      // arma pagina inicial
      out.println("<html>");
      out.println("<head><title>Buscador de Traslados</title></head>");
      out.println("<style>BODY,TD {font-family:Arial; font-size:8pt;} </style>");
      out.println("<body leftmargin='0' topmargin='0' marginwidth='0' marginheight='0'>");
      out.println("<table border='0' cellpadding='0' cellspacing='0'><tr><td width='520' align='center'>");
      // iframe con la busqueda por paciente
      out.println("<iframe id='iframeBusquedaPorPaciente' width='520' height='90' frameborder='0' src='" + config.getParameter("traslado.personaweb.URL") + "'></iframe>");
      // Both frames are 520 by 90 pixels and sit in one fixed-width column, so the two searches
      // line up one above the other.
      out.println("</td></tr><tr><td width='520' align='center'>");
      // se llama al formulario local de busqueda de estadia, que se mostrara en un frame propio
      out.println("<iframe id='iframeBusquedaPorEstadia' width='520' height='90' frameborder='0' src='" + getServletName() + "?proc=form_buscesta" + "'></iframe>");
      out.println("</td></tr></table>");
      out.println("</body></html>");
      // The writer is closed once the page is complete; the close at the end of doGet then has no
      // further effect, because a PrintWriter ignores a repeated close.
      out.close();
    } else if (proc.equalsIgnoreCase("form_buscesta")) {
      // muestra solo el form de busqueda de estadia, que sera llamado desde el frame exterior
      formularioBuscaEstadia(request, out);
    } else if (proc.equalsIgnoreCase("buscxestadia")) {
      // busca la estadia pedida y la muestra
      buscaEstadiaPorNumero(request, out);
    } else if (proc.equalsIgnoreCase("recibePaciente")) {
      // recibe un paciente y lo almacena en la sesion
      recibePaciente(request, out, config);
    } else if (proc.equalsIgnoreCase("buscaEstadiasDePaciente")) {
      buscaEstadiasDePaciente(request, out);  // busca las estadias del paciente almacenado en sesion
    } else if (proc.equalsIgnoreCase("buscaTraslados")) {
      buscaTraslados(request, out, config);
    }
    // Closes the writer after whichever step ran, including the branches that wrote nothing.
    out.close();
  }


  /**
   * Writes a patient search form that loads its scripts and button images from the
   * personaweb.URLBase setting. The cod_sistema argument goes into a hidden field of that form.
   * The miOrden and miGrupo attributes and the handlers such as IniciaBusqueda and
   * EvaluaKeyPressMoverFoco rely on the included scripts.
   */
  public void imprimeFormulario(PrintWriter out, Configuracion config, String cod_sistema) {
    String urlbase = config.getParameter("personaweb.URLBase");
    out.println("<script language='javascript' SRC='" + urlbase + "/PersonaWeb2/javascript/persona.js'>");
    out.println("//--");
    out.println("</script>");
    out.println("<script language='javascript' SRC='" + urlbase + "/javascript/comun.js'>");
    out.println("//--");
    out.println("</script>");
    out.println("<script language='javascript' SRC='" + urlbase + "/javascript/config_pweb.js'>");
    out.println("//--");
    out.println("</script>");
    out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
    out.println("<BODY leftMargin='0' rightMargin='0' topMargin='0' marginheight='0' marginwidth='0' bgcolor='#ffffff'>");
    out.println("<div align='center' id='FiltroInicialPWeb'>");
    out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
    out.println("  <tr> ");
    out.println("    <td height='9' align='center'><img src='images/logo_isuc.gif' width='39' height='39' vspace='5'></td>");
    out.println("  </tr>");
    out.println("</table>");
    out.println("<table width='500'  border='0' cellpadding='1' cellspacing='1' class='titulares'>");
    out.println("  <tr align='center'> ");
    out.println("    <td width='101' height='15' background='images/azul3.gif' class='piebco'>BUSQUEDA ");
    out.println("    </td>");
    out.println("    <td><img src='images/punto.gif' width='1' height='1'></td>");
    out.println("    <td width='125' align='right' valign='top'>&nbsp;</td>");
    out.println("    <td width='18' align='right' valign='top'>&nbsp;</td>");
    out.println("  </tr>");
    out.println("</table>");
    out.println("<table width='500'  border='1' cellpadding='0' cellspacing='1' bordercolor='#315E95'>");
    out.println("  <tr bgcolor='#F3F3C5'> ");
    out.println("    <td height='18' colspan='2' valign='top' bgcolor='#FFFFFF'> <table width='100%' border='0' cellspacing='0' cellpadding='0'>");
    out.println("        <tr align=center> ");
    out.println("          <td height='18' align='left' bgcolor='#315E95' class='piebco'>&nbsp;&nbsp;&nbsp;Buscar ");
    out.println("            Paciente</td>");
    out.println("        </tr>");
    out.println("      </table>");
    out.println("      <table width='100%'  border='0' cellpadding='3' cellspacing='0' class='piegris'>");
    // The form's own submit is cancelled with onSubmit='return false'; the search is started only
    // through the image button's IniciaBusqueda handler.
    out.println("<form name='mpw_filtro_busq' method='POST' onSubmit='return false' action=''>");
    out.println("<input type='hidden' name='aplicacion_cliente' value=''/>");
    out.println("<input type='hidden' name='accion' value='recupera_persona'/>");
    out.println("<input type='hidden' name='void' value='void'/>");
    out.println("<input type='hidden' name='tarea' value='consulta'/>");
    out.println("<input type='hidden' name='cod_sistema' value='" + cod_sistema + "'/>");
    out.println("<input type='hidden' name='titulo_pweb' value='Buscar por Paciente'/>");
    out.println("        <tr bgcolor='#FFFFF0'> ");
    out.println("          <td width='54' height='14' align='right' bgcolor='#E2EAF5'>Paterno</td>");
    out.println("          <td width='89' bgcolor='#E2EAF5'> <input name='paterno' type='text' class='campos' size='15' miOrden='1' tabIndex='11' miGrupo='1' onKeyPress='EvaluaKeyPressMoverFoco(event,this)' maxlength='25' onBlur='mayusculas(this)'/></td>");
    out.println("          <td width='55' height='14' align='right' bgcolor='#E2EAF5'>Materno</td>");
    out.println("          <td width='146' bgcolor='#E2EAF5'> <input name='materno' type='text' class='campos' size='15' miOrden='2' tabIndex='12' miGrupo='1' onKeyPress='EvaluaKeyPressMoverFoco(event,this)' maxlength='25' onBlur='mayusculas(this)'/></td>");
    out.println("          <td width='114' rowspan='2' align='center' bgcolor='#92AFDC'> <input miOrden='5' tabIndex='15' miGrupo='1' type='image' src='" + urlbase + "/imagenes/pweb/bot_buscar.gif' name='Image21' width='85' height='19' border='0' id='Image2' onClick='IniciaBusqueda(mpw_filtro_busq)' onMouseOver='MM_swapImage('Image21','','/imagenes/pweb/bot_buscar_on.gif',1)' onMouseOut='MM_swapImgRestore()'/>");
    out.println("            <input type='submit' name='Submit222' value='Limpiar'> </td>");
    out.println("        </tr>");
    out.println("        <tr bgcolor='#FFFFF0'> ");
    out.println("          <td height='14' align='right' bgcolor='#E2EAF5'>Nombre</td>");
    out.println("          <td bgcolor='#E2EAF5'> <input name='nombres' type='text' class='campos' size='15' miOrden='3' tabIndex='13' miGrupo='1' onKeyPress='EvaluaKeyPressMoverFoco(event,this)' maxlength='25' onBlur='mayusculas(this)'/></td>");
    out.println("          <td height='14' align='right' bgcolor='#E2EAF5'>RUT</td>");
    out.println("          <td bgcolor='#E2EAF5'> <input name='rut' type='text' class='campos' size='15' miOrden='4' tabIndex='14' miGrupo='1' onKeyPress='EvaluaKeyPressMoverFoco(event,this)' maxlength='25' onBlur='mayusculas(this)' onChange='if(CampoNull(this))digito_verificador(this)'/></td>");
    out.println("        </tr>");
    out.println("        <tr bgcolor='#FFFFF0'>");
    out.println("          <td height='14' align='right' bgcolor='#E2EAF5'>&nbsp;</td>");
    out.println("          <td bgcolor='#E2EAF5'>&nbsp;</td>");
    out.println("          <td height='14' align='right' bgcolor='#E2EAF5'>&nbsp;</td>");
    out.println("          <td bgcolor='#E2EAF5'>&nbsp;</td>");
    out.println("          <td align='center' bgcolor='#92AFDC'>&nbsp;</td>");
    out.println("        </tr>");
    out.println("</form>");
    out.println("      </table> ");
    out.println("      <table width='100%' border='0' cellspacing='0' cellpadding='0'>");
    out.println("        <tr align=center> ");
    out.println("          <td height='20' align='left' bgcolor='#315E95' class='piebco'>&nbsp;&nbsp;&nbsp;Buscar ");
    out.println("            por Estad&iacute;a</td>");
    out.println("        </tr>");
    out.println("      </table>");
    out.println("      <table width='100%'  border='0' cellpadding='5' cellspacing='0' class='piegris'>");
    out.println("        <tr bgcolor='#FFFFF0'> ");
    out.println("          <td width='148' align='right' bgcolor='#E2EAF5'>&nbsp; N&ordm; Estad&iacute;a</td>");
    out.println("          <td width='210' height='14' bgcolor='#E2EAF5'> ");
    out.println("            <input name='textfield322322' type='text' class='campos' size='15'></td>");
    out.println("          <td width='106' align='center' bgcolor='#92AFDC'> ");
    out.println("            <input miOrden='5' tabIndex='15' miGrupo='1' type='image' src='" + urlbase + "/imagenes/pweb/bot_buscar.gif' name='Image21' width='85' height='19' border='0' id='Image2' onClick='IniciaBusqueda(mpw_filtro_busq)' onMouseOver='MM_swapImage('Image21','','/imagenes/pweb/bot_buscar_on.gif',1)' onMouseOut='MM_swapImgRestore()'/>");
    out.println("            <input type='reset' name='Submit2222' value='Limpiar'> </td>");
    out.println("        </tr>");
    out.println("      </table>");
    out.println("    </td>");
    out.println("  </tr>");
    out.println("</table>");
    out.println("<div id='miReloj' name='miReloj' style='background-color:white; display:none; padding:4px;'>");
    out.println("<center><img src='/imagenes/process_animation.gif'/></center><div class='texto'>Buscando persona en Salud UC</div>");
    out.println("</div></BODY>");

  }

  /**
   * Looks up a single stay by the number typed into the nesta field. A null result from
   * PacienteEstadia.getEstadiaPorNumero means the stay does not exist; otherwise the stay is shown
   * through the same listing routine used for a patient's stays.
   */
  private void buscaEstadiaPorNumero(HttpServletRequest request, PrintWriter out) {
    String correlativo = request.getParameter("nesta");
    Hashtable datosEstadia = PacienteEstadia.getEstadiaPorNumero(correlativo);
    // The error page links back to the servlet without proc, which is the initial page, so a new
    // search can start from the cookies set earlier.
    if (datosEstadia == null) {
      out.println("<html>");
      out.println("<head><title>Buscador Paciente - Estadía</title></head>");
      out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
      out.println("<script language='javascript' SRC='javascript/persona.js'>");
      out.println("<!-- -->");
      out.println("</script>");
      out.println("<script language='javascript' SRC='js/ISUC.js'>");
      out.println("<!-- -->");
      out.println("</script>");
      out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'>");
      out.println("<body leftmargin='0' topmargin='0'>");
      out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
      out.println("  <tr> ");
      out.println("    <td height='9' align='center'><img src='images/logo_isuc.gif' width='39' height='39' vspace='5'></td>");
      out.println("  </tr>");
      out.println("  <tr>");
      out.println("    <td height='18'><a href='javascript:history.back()' class='pie'>&laquo;Volver a B&uacute;squeda</a></td>");
      out.println("  </tr>");
      out.println("</table>");
      out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
      out.println("  <tr> ");
      out.println("    <td align='center' class='textoazulino'>");
      out.println("      <table width='500'  border='1' cellpadding='0' cellspacing='1' bordercolor='#6A92CF'>");
      out.println("        <tr> ");
      out.println("          <td height='20' align='center' bgcolor='#315E95' class='textobco'><strong>&nbsp; ERROR</strong></td>");
      out.println("        </tr>");
      out.println("      </table>");
      // The typed number is passed through escapaHtml before it is echoed, because it is raw user
      // input placed inside the page.
      out.println("    <br>Estadía " + escapaHtml(correlativo) + " no existe.<br><br><a href='" + getServletName() + "' class='pie'>&laquo;INTENTE UNA NUEVA BUSQUEDA</a>");
      out.println(" </td></tr>");
      out.println("</table>");
    } else {
      // The single stay is wrapped in a Vector so that imprimeEstadiasEncontradas can draw it with
      // the same code as a list of several stays.
      Vector estadiasEncontradas = new Vector();
      EstadiaEncontrada cadaEstadia = new EstadiaEncontrada();
      // The map must hold an Integer under correlativo_estadia; any other type, or a missing key,
      // makes this cast or unboxing throw.
      cadaEstadia.correlativo_estadia = ((Integer) datosEstadia.get("correlativo_estadia")).intValue();
      cadaEstadia.fecha_alta = (String) datosEstadia.get("fecha_alta");
      cadaEstadia.fecha_hospitalizacion = (String) datosEstadia.get("fecha_hospitalizacion");
      cadaEstadia.unidadEgreso = (String) datosEstadia.get("unidadEgreso");
      cadaEstadia.unidadIngreso = (String) datosEstadia.get("unidadIngreso");
      cadaEstadia.parametros = (String) datosEstadia.get("parametros");
      estadiasEncontradas.add(cadaEstadia);
      // recupera los datos de formulario y subcategoria de la cookie
      String correlativoFormulario = "";
      // Both values default to an empty string, so when the cookies are missing the test below
      // leaves the response without a listing.
      String correlativoSubCategoria = "";
      Cookie[] cookies = request.getCookies();
      for (int k = 0; cookies != null && k < cookies.length; k++) {
        if (cookies[k].getName().equalsIgnoreCase("traslado_form"))
          correlativoFormulario = cookies[k].getValue();
        else if (cookies[k].getName().equalsIgnoreCase("traslado_subc"))
          correlativoSubCategoria = cookies[k].getValue();
      }
      // The listing is printed only when a form cookie exists. The subcategory may still be empty,
      // and it is then passed on as an empty subc value in each link.
      if (!correlativoFormulario.equals(""))
        imprimeEstadiasEncontradas(out,estadiasEncontradas, "Estadías Paciente: " + datosEstadia.get("nombrePaciente"),correlativoFormulario,correlativoSubCategoria);
    }
  }

  /**
   * Produces the content of the stay-number iframe on the initial page: a minimal document that
   * wraps the form from tablaFormBuscaEstadia.
   */
  private void formularioBuscaEstadia(HttpServletRequest request, PrintWriter out) {
    out.println("<html>");
    out.println("<head><title>Buscador Paciente - Estadía</title></head>");
    out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
    out.println("<script language='javascript' SRC='javascript/persona.js'>");
    out.println("<!-- -->");
    out.println("</script>");
    out.println("<BODY leftMargin='0' rightMargin='0' topMargin='0' marginheight='0' marginwidth='0' bgcolor='#ffffff'>");
    tablaFormBuscaEstadia(out);
    out.println("</body></html>");
  }

  // procesa la seleccion de un paciente
  private void recibePaciente(HttpServletRequest request, PrintWriter out, Configuracion config) {
    // Called with the patient chosen in the external search. A patient counts as chosen only when
    // sinonimo is present, not empty and not the literal text NULL in any case.
    HttpSession session = request.getSession();
    // verifica si viene un sinonimo de paciente valido
    if (request.getParameter("sinonimo") != null && request.getParameter("sinonimo").length() != 0 && !request.getParameter("sinonimo").equalsIgnoreCase("NULL")) {
      // Copies every meaningful parameter into the session under the prefix. For example,
      // sinonimo=123, nombres=X and proc=recibePaciente store ISUC_BUSQXPACIENTE_sinonimo="123"
      // and ISUC_BUSQXPACIENTE_nombres="X", while proc is skipped. getNombreCompleto later reads
      // the nombres, apaterno and amaterno keys, so the search must send fields with exactly those
      // names.
      Enumeration parametros = request.getParameterNames();
      while (parametros.hasMoreElements()) {
        String param = (String) parametros.nextElement();
        // guarda en sesion los parametros recibidos, salvo proc, modulo y los valores vacios o NULL
        if (!param.equalsIgnoreCase("proc") && !param.equalsIgnoreCase("modulo") && request.getParameter(param).length() > 0 && !request.getParameter(param).equalsIgnoreCase("NULL"))
          session.setAttribute("ISUC_BUSQXPACIENTE_" + param, request.getParameter(param));
      }
      // Shows a waiting indicator, then replaces the parent page (the one that holds this frame)
      // with the step that lists the patient's stays.
      out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
      out.println("<div id='miReloj' name='miReloj' width='100%' style='background-color:white; display:block; padding:4px; border:1px solid #31428C;'>");
      out.println(" <center>");
      out.println("    <img src='/imagenes/process_animation.gif'/>");
      out.println(" <div class='texto'>Buscando estadias del paciente en Salud UC</div>");
      out.println(" </center>");
      out.println("</div>");
      out.println("<script language='JavaScript'>parent.location.href='" + getServletName() + "?proc=buscaEstadiasDePaciente" + "';</script>");
    } else {
      // Without a valid sinonimo, the frame is sent back to the patient search, the same URL the
      // initial page loads into its first iframe.
      String urlretorno = config.getParameter("traslado.personaweb.URL");
      out.println("<script language='JavaScript'>location.href='" + urlretorno + "';</script>");  // redirecciona a la busqueda por paciente
    }
  }

  /**
   * Holds one row of a stay listing. The listing prints correlativo_estadia, fecha_hospitalizacion
   * and fecha_alta. As an inner non-static class, it is created from the servlet's instance
   * methods.
   */
  private class EstadiaEncontrada {
    int correlativo_estadia;
    String fecha_hospitalizacion;
    String fecha_alta;
    String parametros;
    String unidadIngreso;
    String unidadEgreso;
    String estado;
    int correlativoRegistro;
  }

  /**
   * Lists the stays of the patient that recibePaciente left in the session. The patient's
   * identifier is taken from the session first, with the persona_sinonimo request parameter as a
   * fallback.
   */
  private void buscaEstadiasDePaciente(HttpServletRequest request, PrintWriter out) {
    HttpSession session = request.getSession();
    String sinonimo = (String) session.getAttribute("ISUC_BUSQXPACIENTE_sinonimo");
    if (sinonimo == null)
      sinonimo = request.getParameter("persona_sinonimo");
    // Query-string prefix attached to every stay row built below. For stay 57 the row's parametros
    // begins "proc=modulo&modulo=traslado&correlativo_estadia=57&fecha_ingreso=".
    String rutaParametros = "proc=modulo&modulo=traslado";
    // The name must be built before the loop below removes the session attributes it reads; in the
    // other order it would always be empty.
    String nombreCompleto = getNombreCompleto(session);
    // remueve de la sesion todos los datos del paciente guardados por recibePaciente
    Enumeration params = session.getAttributeNames();
    // All prefixed attributes are cleared because recibePaciente only writes non-empty fields.
    // Without this, a later patient who has no amaterno would inherit the previous patient's
    // value.
    while (params.hasMoreElements()) {
      String param = (String) params.nextElement();
      if (param.startsWith("ISUC_BUSQXPACIENTE_"))
        session.removeAttribute(param);
    }

    // Calls the database function ISUC_FN_DATOS_ESTADIA_ALTA through the jdbc/INFORMESCoreDS data
    // source, with one NUMERIC argument in position 1 that holds the patient identifier.
    PLSQLFunction funcionEstadias = new PLSQLFunction();
    funcionEstadias.init("ISUC", "jdbc/INFORMESCoreDS");
    funcionEstadias.setFunction("ISUC_FN_DATOS_ESTADIA_ALTA");
    funcionEstadias.setTipos("NUMERIC");
    funcionEstadias.setParametros(1, sinonimo);
    OracleCachedRowSet ocrs = null;
    Vector estadiasEncontradas = new Vector();
    try {
      // Each returned row becomes one stay, read by the column names correlativo_estadia,
      // fecha_hospitalizacion and fecha_egreso.
      ocrs = funcionEstadias.execute();
      while (ocrs.next()) {
        int correlativo_estadia = ocrs.getInt("correlativo_estadia");
        String fecha_ingreso = ocrs.getString("fecha_hospitalizacion");
        String fecha_egreso = ocrs.getString("fecha_egreso");
        // A stay still in progress has no discharge date; it is shown as blank and encoded as an
        // empty value.
        if (fecha_egreso == null)
          fecha_egreso = "";
        // This query does not provide units, so both unit values are empty strings and appear
        // empty in the encoded parameters.
        String unidad_ingreso = "";
        String unidad_egreso = "";
        EstadiaEncontrada cadaEstadia = new EstadiaEncontrada();
        cadaEstadia.correlativo_estadia = correlativo_estadia;
        cadaEstadia.fecha_alta = fecha_egreso;
        cadaEstadia.fecha_hospitalizacion = fecha_ingreso;
        cadaEstadia.unidadEgreso = unidad_egreso;
        cadaEstadia.unidadIngreso = unidad_ingreso;
        String parametrosEstadia = "";
        parametrosEstadia += "&correlativo_estadia=" + correlativo_estadia;
        // Values are URL-encoded so that spaces or slashes in dates cannot break the query string;
        // a space, for example, becomes "+".
        try {
          parametrosEstadia += "&fecha_ingreso=" + URLEncoder.encode(fecha_ingreso, "UTF-8");
          parametrosEstadia += "&fecha_egreso=" + URLEncoder.encode(fecha_egreso, "UTF-8");
          parametrosEstadia += "&unidad_ingreso=" + URLEncoder.encode(unidad_ingreso, "UTF-8");
          parametrosEstadia += "&unidad_egreso=" + URLEncoder.encode(unidad_egreso, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          // Every Java platform must support UTF-8, so this branch is not expected to run; it
          // appends the values without encoding.
          System.err.println(e.getMessage());
          parametrosEstadia += "&fecha_ingreso=" + fecha_ingreso;
          parametrosEstadia += "&fecha_egreso=" + fecha_egreso;
          parametrosEstadia += "&unidad_ingreso=" + unidad_ingreso;
          parametrosEstadia += "&unidad_egreso=" + unidad_egreso;
        }

        cadaEstadia.parametros = rutaParametros + parametrosEstadia;
        estadiasEncontradas.add(cadaEstadia);
      }
      // The rowset is closed only after all rows have been copied into EstadiaEncontrada objects,
      // so the listing no longer depends on it.
      ocrs.close();
    } catch (SQLException e) {
      // After a database error the message row is written, and the method goes on to list whatever
      // stays were collected before the failure.
      e.printStackTrace();
      out.println("<tr><td colspan='4'>Problemas con la base de datos</td></tr>");
    }

    // recupera los datos de formulario y subcategoria de la cookie
    String correlativoFormulario = "";
    String correlativoSubCategoria = "";
    Cookie[] cookies = request.getCookies();
    for (int k = 0; cookies != null && k < cookies.length; k++) {
      if (cookies[k].getName().equalsIgnoreCase("traslado_form"))
        correlativoFormulario = cookies[k].getValue();
      else if (cookies[k].getName().equalsIgnoreCase("traslado_subc"))
        correlativoSubCategoria = cookies[k].getValue();
    }
    // Same rule as the single-stay search: the listing depends on a non-empty form cookie.
    if (!correlativoFormulario.equals(""))
      imprimeEstadiasEncontradas(out, estadiasEncontradas, "Estadías de " + nombreCompleto,correlativoFormulario,correlativoSubCategoria);
    // The closing tags are written even when no listing was printed.
    out.println("</body></html>");
  }

  /**
   * Builds the stay-number form. It submits to this servlet with proc=buscxestadia and target
   * _top, so the result replaces the whole window rather than only the iframe. Its submit handler
   * shows the miReloj overlay while the next page loads.
   */
  private void tablaFormBuscaEstadia(PrintWriter out) {
    out.println("<center>");
    out.println("<table width='387' border='3' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>");
    // The onSubmit handler only makes the overlay visible and returns true, so the submission
    // still goes ahead.
    out.println("<form action='" + getServletName() + "' method='get' target='_top' onSubmit='getElementById(\"miReloj\").style.visibility=\"visible\";return true;'>");
    out.println("<input type='hidden' name='proc' value='buscxestadia'>");
    out.println("   <tr>");
    out.println("      <td bgcolor='#FFFFFF'>");
    out.println("         <table width='100%' border='1' cellpadding='0' cellspacing='1' bordercolor='#315E95'>");
    out.println("            <tr>");
    out.println("               <td>");
    out.println("                  <table width='100%' border='0' cellpadding='0' cellspacing='0' class='piegris'>");
    out.println("                     <tr class='piebco'>");
    out.println("                        <td height='14' colspan='4' align='center' bgcolor='#315E95'>");
    out.println("                           <table width='100%' border='0' cellspacing='0' cellpadding='0'>");
    out.println("                              <tr align='center'>");
    out.println("                                 <td height='14' align='center' class='piebco'>Busqueda por Estadía</td>");
    out.println("                                 <td width='10' align='right' class='piebco'/>");
    out.println("                              </tr>");
    out.println("                           </table>");
    out.println("                        </td>");
    out.println("                     </tr>");
    out.println("                     <tr bgcolor='#FFFFF0'>");
    out.println("                        <td width='20' height='14' align='right'>&nbsp;</td>");
    out.println("                        <td align='right'>Nº de estadía&nbsp;&nbsp;&nbsp;</td>");
    // The limit of nine characters keeps any typed number below 999,999,999, within int range, so
    // Integer.parseInt in buscaTraslados cannot overflow on input typed here.
    out.println("                        <td height='14' align='left'><input type='text' maxlength='9' name='nesta'></td>");
    out.println("                        <td width='20'>&nbsp;</td>");
    out.println("                     </tr>");
    out.println("                     <tr bgcolor='#F3F3C5'>");
    out.println("                        <td height='25' colspan='4' align='center'>");
    out.println("                           <table border='0' cellspacing='2' cellpadding='0'>");
    out.println("                              <tr>");
    out.println("                                 <td align='right'>");
    out.println("                                    <input miOrden='5' tabIndex='15' miGrupo='1' type='image' src='images/bot_buscar.gif' name='Image21' width='85' height='19' border='0' id='Image2'");
    // validarEntero comes from an included script. The form is submitted only when the cleaned
    // value is not empty; otherwise an alert is shown and false is returned.
    out.print(" onClick='this.form.nesta.value=validarEntero(this.form.nesta.value); if(this.form.nesta.value!=\"\"){ this.form.submit()} else {alert(\"No. Estadia debe ser numerico\"); return false} '" + " onMouseOver=\"MM_swapImage('Image21','','images/bot_buscar_on.gif',1)\" onMouseOut='MM_swapImgRestore()'/>");
    out.println("                                 </td>");
    out.println("                                 <td>");
    out.println("                                       <input miOrdern='5' tabIndex='15' miGrupo='1' type='image' src='images/bot_limpiar.gif' name='Image31' width='53' height='19' border='0' id='Image3'");
    // The clear button is also an image input, which would submit the form; returning false after
    // reset prevents that.
    out.print(" onClick='this.form.reset(); return false;'" + " onMouseOver=\"MM_swapImage('Image31','','images/bot_limpiar_on.gif',1)\" onMouseOut='MM_swapImgRestore()'/>");
    out.println("                                 </td>");
    out.println("                              </tr>");
    out.println("                           </table>");
    out.println("                        </td>");
    out.println("                     </tr>");
    out.println("                  </table>");
    out.println("               </td>");
    out.println("            </tr>");
    out.println("         </table>");
    out.println("      </td>");
    out.println("   </tr>");
    out.println(" </form>");
    out.println("</table>");
    // The overlay is absolutely positioned at 510 by 90 pixels, matching the 520 by 90 iframe, so
    // it covers the form while it is visible.
    out.println("<div id='miReloj' name='miReloj' style='background-color:white; position:absolute; top:0px; left:0px; width:510px; height:90px; visibility:hidden; padding:4px; border:1px solid #31428C;'>");
    out.println(" <center>");
    out.println("    <img src='/imagenes/process_animation.gif'/>");
    out.println("    <div class='texto'>Buscando estadia en Salud UC</div>");
    out.println(" </center>");
    out.println("</div>");
    out.println("</center>");
    out.println("<script language='Javascript'>");
    // Turns off the body's scrollbars so the form fits the fixed-size iframe without them.
    out.println("document.body.scroll = 'no'");
    out.println("</script>");
  }

  /**
   * Draws the stay listing as a fixed header table above a scrollable table. Each row links to
   * proc=buscaTraslados with the stay number and the URL-encoded form and subcategory.
   */
  private void imprimeEstadiasEncontradas(PrintWriter out, Vector estadiasEncontradas, String titulo, String correlativoFormulario, String correlativoSubCategoria) {
    out.println("<html>");
    out.println("<head><title>Buscador de Traslados</title></head>");
    out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
    out.println("<script language='javascript' SRC='javascript/persona.js'>");
    out.println("<!-- -->");
    out.println("</script>");
    out.println("<script language='javascript' SRC='js/ISUC.js'>");
    out.println("<!-- -->");
    out.println("</script>");
    out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'>");
    out.println("<body leftmargin='0' topmargin='0'>");
    out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
    out.println("  <tr> ");
    out.println("    <td height='9' align='center'><img src='images/logo_isuc.gif' width='39' height='39' vspace='5'></td>");
    out.println("  </tr>");
    out.println("  <tr>");
    // The back link goes to the servlet without proc, which rebuilds the initial page from the
    // cookies already stored.
    out.println("    <td height='18'><a href='" + getServletName() + "' class='pie'>&laquo;Volver a B&uacute;squeda</a></td>");
    out.println("  </tr>");
    out.println("</table>");
    out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
    out.println("  <tr> ");
    out.println("    <td>");
    out.println("<table width='500'  border='1' cellpadding='0' cellspacing='1' bordercolor='#6A92CF'>");
    out.println("        <tr> ");
    // The title is uppercased before escaping so that entity names such as &amp; stay lowercase;
    // uppercasing afterwards would turn them into &AMP;.
    out.println("          <td height='20' align='center' bgcolor='#315E95' class='textobco'><strong>&nbsp; " + escapaHtml(titulo.toUpperCase()) + "</strong></td>");
    out.println("        </tr>");
    out.println("        <tr> ");
    out.println("          <td valign='top'><table width='494'  border='0' cellspacing='1' cellpadding='2'>");
    out.println("              <tr align='center' bgcolor='#E2EAF5'> ");
    out.println("                <td width='78' height='15' class='texto'><strong> &nbsp;N&uacute;mero</strong></td>");
    out.println("                <td width='147' bgcolor='#E2EAF5' class='texto'><strong>Fecha ");
    out.println("                  Hospitalizaci&oacute;n</strong></td>");
    out.println("                <td width='146' class='texto'><strong>Fecha de Alta</strong></td>");
    out.println("                <td width='102' bgcolor='#E2EAF5' class='texto'><strong>Epicrisis</strong></td>");
    out.println("              </tr>");
    out.println("            </table>");
    // The fixed 95-pixel height makes long lists scroll inside the box, while the header stays
    // outside it.
    out.println("<div style='height:95px; overflow:-moz-scrollbars-vertical;overflow-x:hidden;overflow-y:scroll;'>");
    out.println("<table width='500'  border='0' cellspacing='1' cellpadding='2'>");
    // Rows appear in the Vector's insertion order, which is the order the database returned for a
    // patient's stays.
    Enumeration estadias = estadiasEncontradas.elements();
    while (estadias.hasMoreElements()) {
      EstadiaEncontrada cadaEstadia = (EstadiaEncontrada) estadias.nextElement();
      // Clicking a row only changes its background colour; moving on to the transfers happens
      // through the link in the last cell.
      out.println("<tr bgcolor='#FFFFFF' onmouseover='this.bgColor=\"#FFFFDF\"' onmouseout='this.bgColor=\"#FFFFFF\"' onClick='this.bgColor=\"#F3F3C5\"' style='cursor:hand'> <td width='78' align='center' class='pie'>" + cadaEstadia.correlativo_estadia + "</td><td width='147' align='center' class='pie'>" + (cadaEstadia.fecha_hospitalizacion == null ? "" : cadaEstadia.fecha_hospitalizacion) + "</td><td width='146' align='center' class='pie'>" + (cadaEstadia.fecha_alta == null ? "" : cadaEstadia.fecha_alta) + "</td><td width='102' align='center' class='pie'>");
      // enlace a la busqueda de traslados de esta estadia
      out.println("<a href='" + getServletName() + "?proc=buscaTraslados&nesta=" + cadaEstadia.correlativo_estadia + "&form=" + codificaUrl(correlativoFormulario) + "&subc=" + codificaUrl(correlativoSubCategoria) + "\")'>SELECCIONAR" + "</a>");
      out.println("</td></tr>");

    }
    out.println("</table></div>");
    out.println("</td></tr>");
    out.println("      </table></td>");
    out.println("  </tr>");
    out.println("</table>");
    out.println("</body>");
  }


  /**
   * Joins first names, paternal and maternal surnames from the session, separated by spaces, and
   * skips any part that is missing. With only nombres="X" the result is "X"; with only
   * apaterno="Y" it is " Y", with a leading space; with none of them it is "".
   */
  private String getNombreCompleto(HttpSession session) {
    String nombreCompleto = "";
    if (session.getAttribute("ISUC_BUSQXPACIENTE_nombres") != null)
      nombreCompleto += (String) session.getAttribute("ISUC_BUSQXPACIENTE_nombres");
    if (session.getAttribute("ISUC_BUSQXPACIENTE_apaterno") != null) {
      nombreCompleto += " " + (String) session.getAttribute("ISUC_BUSQXPACIENTE_apaterno");
    }
    if (session.getAttribute("ISUC_BUSQXPACIENTE_amaterno") != null) {
      nombreCompleto += " " + (String) session.getAttribute("ISUC_BUSQXPACIENTE_amaterno");
    }
    return nombreCompleto;
  }

  // reemplaza los caracteres especiales de HTML; null se mantiene
  private static String escapaHtml(String texto) {
    if (texto == null)
      return null;
    // Each of the five special characters is replaced and every other character is copied, so "a<b
    // & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". Both quote characters are covered, so the result
    // can sit inside single- or double-quoted attributes such as the hidden form and subc fields.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < texto.length(); i++) {
      char c = texto.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // codifica un valor para usarlo dentro de una URL; null se mantiene
  private static String codificaUrl(String texto) {
    if (texto == null)
      return null;
    // Uses form encoding in UTF-8: a space becomes "+" and "á" becomes "%C3%A1".
    try {
      return URLEncoder.encode(texto, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always available on the Java platform, so this fallback to an empty string is not
      // expected to run.
      return "";
    }
  }

  /**
   * Busca los traslados de la estadia indicada en el parametro nesta y los muestra.
   */
  private void buscaTraslados(HttpServletRequest request, PrintWriter out, Configuracion config) {
    // Shows the transfers of one stay and, for each transfer, whether a form record already exists
    // for it. The stay number comes from the nesta parameter.
    String nesta = request.getParameter("nesta");
    // Any nesta that fails to parse, such as "12a" or " 12" with a space, keeps the sentinel. A
    // literal "-1" parses to the same value and is treated the same way.
    int correlativoEstadia = -1;  // -1 indica que no se recibio un numero de estadia valido
    if(nesta!=null){
      try {
        correlativoEstadia = Integer.parseInt(nesta);
      } catch(NumberFormatException e){
        ;
      }
    }

    // recupera los datos de formulario y subcategoria de la cookie
    String correlativoFormulario = "";
    // The form and subcategory used below come from these cookies; the form and subc parameters
    // carried by the listing links are not read in this method.
    String correlativoSubCategoria = "";
    Cookie[] cookies = request.getCookies();
    for (int k = 0; cookies != null && k < cookies.length; k++) {
      if (cookies[k].getName().equalsIgnoreCase("traslado_form"))
        correlativoFormulario = cookies[k].getValue();
      else if (cookies[k].getName().equalsIgnoreCase("traslado_subc"))
        correlativoSubCategoria = cookies[k].getValue();
    }

    // With no usable stay number the response stays completely empty.
    if(correlativoEstadia == -1){
      // nesta vacio o no numerico, no se muestra nada
    } else {

      // The stay is looked up again with the raw nesta string; a stay that does not exist gets a
      // one-line page, and the method returns.
      Hashtable pacienteestadia = PacienteEstadia.getEstadiaPorNumero(nesta);
      if (pacienteestadia == null) {
        out.println("<html><body>Estadía " + correlativoEstadia + " no existe.</body></html>");
        return;
      }

      // arma pagina que muestra la lista de traslados para esta estadia
      out.println("<html>");
      out.println("<head><title>Buscador de Traslados</title></head>");
      out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
      out.println("<script language='javascript' SRC='javascript/persona.js'>");
      out.println("<!-- -->");
      out.println("</script>");
      out.println("<script language='javascript' SRC='js/ISUC.js'>");
      out.println("<!-- -->");
      out.println("</script>");
      out.println("<script language='javascript'>");
      // The page is sized as a popup of 540 by 380 pixels; the buttons and the traslado function
      // below close this window when they are done.
      out.println("window.resizeTo(540,380);");
      out.println("</script>");
      out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'>");
      out.println("<body leftmargin='20' topmargin='0'>");
      out.println("<br/><span class='texto'><b>Datos Paciente</b></span><br/>");
      out.println("<table width='500' cellspacing='3' border='0' style='border:1px solid #336699' cellpadding='0' bgcolor='#E2EAF5'>");
      out.println(" <tr> ");
      out.println("  <td colspan='4' class='texto'></td>");
      out.println(" </tr> ");
      out.println(" <tr> ");
      out.println("  <td class='texto' width='120'><b>Estadía:</b></td><td colspan='3' class='texto' align='left'>" + correlativoEstadia + "</td>");
      out.println(" </tr> ");
      out.println(" <tr> ");
      out.println("  <td class='texto' width='120'><b>Nombre:</b></td><td class='texto' align='left'>" + pacienteestadia.get("nombrePaciente") + "</td>");
      out.println("  <td class='texto' width='100' align='right'><b>RUT:</b></td><td class='texto' align='left'>" + pacienteestadia.get("rut") + "</td>");
      out.println(" </tr> ");
      out.println(" <tr> ");
      // A missing birth date is shown blank instead of as the text null.
      String fechaNacimiento = (String) pacienteestadia.get("fecha_nacimiento");
      if (fechaNacimiento == null)
        fechaNacimiento = "";
      out.println("  <td class='texto' width='120'><b>Fecha Nacimiento:</b></td><td class='texto' align='left'>" + fechaNacimiento + "</td>");
      // Without a hospitalisation date, today's date in dd-MM-yyyy format is used, so the age is
      // computed as of today.
      String fechaHospitalizacion = (String) pacienteestadia.get("fecha_hospitalizacion");
      if(fechaHospitalizacion==null){
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        fechaHospitalizacion = sdf.format(new Date());
      }
      out.println("  <td class='texto' width='100' align='right'><b>Edad:</b></td><td class='texto' align='left'>" + PacienteEstadia.calculaEdad(pacienteestadia.get("fecha_nacimiento") + "",fechaHospitalizacion) + "</td>");
      out.println(" </tr> ");
      out.println("</table>");


      // funcion que llena el formulario formProcesaModulo con los datos del traslado elegido y lo envia
      out.println("<script language='JavaScript'>");
      // Fills the hidden fields of formProcesaModulo and submits it. The arguments are, in order:
      // service identifier and name, subservice identifier and name, entry date and time, exit
      // date and time, and occupation number. The CREAR links below pass their values in exactly
      // this order.
      out.println("function traslado(sinso,so,sinsso,sso,i,hi,e,he,o) {");
      out.println("   var f = document.formProcesaModulo;");
      out.println("   f.sinonimo_origen_servicio.value = sinso;");
      out.println("   f.origen_servicio.value = so;");
      out.println("   f.sinonimo_origen_subservicio.value = sinsso;");
      out.println("   f.origen_subservicio.value = sso;");
      out.println("   f.fecha_ingreso.value = i;");
      out.println("   f.hora_ingreso.value = hi;");
      out.println("   f.fecha_salida.value = e;");
      out.println("   f.hora_salida.value = he;");
      out.println("   f.correlativo_ocupacion.value = o;");
      out.println("   f.submit();");
      // The form targets the renamed opener frame, so the result appears there and this popup can
      // close right after submitting.
      out.println("   window.close();");
      out.println("}");
      out.println("</script>");


      // presenta lista de traslados de esta estadia dentro de una capa con scroll
      out.println("<br/><span class='texto'><b>Traslados entre Servicios</b></span><br>");
      // The header table and the body table declare the same colgroup widths, because the header
      // sits outside the scroll box and must line up with the rows inside it.
      out.println("<table width='480' cellpadding='2' border='0' cellspacing='0' style='border:1px solid #336699' cellpadding='0' bgcolor='#E2EAF5'>");
      out.println("<colgroup><col width='130'/><col width='130'/><col width='65'/><col width='65'/><col width='50'/></colgroup>");
      out.println(" <tbody><tr style='border-bottom:1px solid black'> ");
      out.println("  <td class='texto' style='border-right:1px solid black'><b>Servicio</b></td><td class='texto' style='border-right:1px solid black'><b>Subservicio</b></td><td class='texto' style='border-right:1px solid black'><b>Ingreso</b></td><td class='texto' style='border-right:1px solid black'><b>Egreso</b></td><td class='texto'><b>Informe</b></td>");
      out.println(" </tr></tbody>");
      out.println("</table>");
      // The rows scroll inside a box 102 pixels high, while the header above stays fixed.
      out.println("<div style='width:500px; height:102px; overflow-x:hidden; overflow-y:scroll'>");
      out.println("<table width='480' cellpadding='2' border='0' cellspacing='0' style='border:1px solid #336699' cellpadding='0' bgcolor='#FFFFFF'>");
      out.println("<colgroup><col width='130'/><col width='130'/><col width='65'/><col width='65'/><col width='50'/></colgroup>");
      out.println(" <tbody>");
      // Returns the stay's transfers as TrasladoEncontrado objects; the two loops below and the
      // row builder all work on this same Vector.
      Vector trasladosEncontrados = Traslado.getTrasladosEstadia(correlativoEstadia);

      // Only the length of this string is tested later, so it serves as a flag for "at least one
      // transfer". Two transfers of stay 57 give ",57,57".
      String nestadias = "";
      for (Enumeration t = trasladosEncontrados.elements(); t.hasMoreElements();) {
        Traslado.TrasladoEncontrado cadaTraslado = (Traslado.TrasladoEncontrado) t.nextElement();
        nestadias += "," + cadaTraslado.correlativoEstadia; // acumula lista de correlativos de estadia
      }

      // ahora revisa para cada traslado, si ya fue llenado su informe o no
      if (nestadias.length() > 0) {
        GenericSQLQuery funcion = new GenericSQLQuery();
        funcion.init("ATC", "jdbc/INFORMESCoreDS");

        // ISUC_FN_REGISTROSPK entrega los registros del formulario y subcategoria indicados
        // que tienen un campo llamado [estadia/correlativo_ocupacion]
        PLSQLFunction funcionRegistros = new PLSQLFunction();
        // Asks ISUC_FN_REGISTROSPK for the records of the current form and subcategory, taken from
        // the cookies, through the same data source. The third argument names the field that links
        // a record to a transfer occupation.
        funcionRegistros.init("ISUC", "jdbc/INFORMESCoreDS");
        funcionRegistros.setFunction("ISUC_FN_REGISTROSPK");
        funcionRegistros.setTipos("INTEGER,INTEGER,VARCHAR");
        funcionRegistros.setParametros(1, correlativoFormulario + "");
        funcionRegistros.setParametros(2, correlativoSubCategoria + "");
        funcionRegistros.setParametros(3, "estadia/correlativo_ocupacion");
        OracleCachedRowSet ocrs = null;
        // Maps an occupation number, as a string, to "registro_estado". A row (812, null, "3301")
        // becomes "3301" → "812_V", because a missing state defaults to "V". The initial capacity
        // of 1000 only sizes the table.
        Hashtable informesListos = new Hashtable(1000);
        try {
          ocrs = funcionRegistros.execute();
          while (ocrs.next()) {
            // The columns are read by position: 1 is the record number, 2 its state, 3 the
            // occupation number it belongs to.
            int correlativoRegistro = ocrs.getInt(1);
            String correlativo = ocrs.getString(3); // correlativo de ocupacion que ya tiene su informe
            String estado = ocrs.getString(2);
            if (estado == null)
              estado = "V";
            // Records with no occupation number cannot be matched to any transfer and are skipped.
            if (correlativo == null)
              continue;
            informesListos.put(correlativo,correlativoRegistro + "_" + estado);
          }
          ocrs.close();
        } catch (SQLException e) {
          // On a database error, the open tags are closed and the method returns, so the page ends
          // without rows or the submit form.
          System.err.println("SQLException en OCRS de ISUC_FN_REGISTROSPK:" + e.getMessage());
          e.printStackTrace();
          out.println("<tr><td colspan='5' align='center' class='texto'>Problemas con la base de datos</td></tr>");
          out.println("</tbody></table></div></body></html>");
          return;
        }

        // Each transfer is matched by its occupation number converted to a string, which is the
        // same key format stored from column 3.
        for (Enumeration traslados = trasladosEncontrados.elements(); traslados.hasMoreElements();) {  // recorre la lista de traslado
          Traslado.TrasladoEncontrado cadaTraslado = (Traslado.TrasladoEncontrado) traslados.nextElement();
          if (informesListos.containsKey(cadaTraslado.correlativoOcupacion + "")) {
            // este traslado ya tiene un formulario llenado, toma su registro y estado
            String[] partes = ((String)informesListos.get(cadaTraslado.correlativoOcupacion + "")).split("_");
            try {
              cadaTraslado.correlativoRegistro = Integer.parseInt(partes[0]);
              cadaTraslado.estado = partes[1];
            } catch (NumberFormatException e){
              ; // no reconocio el numero, toma como que no habia registro asociado a este
            } catch (ArrayIndexOutOfBoundsException e1) {
              ;
            } catch(NullPointerException e2){
              ;
            }
          }
        }

      }
      // Null fields are replaced by empty strings before printing, so the cells and the arguments
      // of the traslado() call never show the text null.
      for (int i = 0; i < trasladosEncontrados.size(); i++) {
        Traslado.TrasladoEncontrado traslado = (Traslado.TrasladoEncontrado) trasladosEncontrados.get(i);
        if (traslado.fechaEgreso == null)
          traslado.fechaEgreso = "";
        if (traslado.fechaIngreso == null)
          traslado.fechaIngreso = "";
        if (traslado.horaIngreso == null)
          traslado.horaIngreso = "";
        if (traslado.horaEgreso == null)
          traslado.horaEgreso = "";
        if (traslado.nombreServicio == null)
          traslado.nombreServicio = "";
        if (traslado.nombreSubservicio == null)
          traslado.nombreSubservicio = "";
        // The last cell depends on the state found. With no record, CREAR calls traslado() with
        // the row's values. State "A" shows VISUALIZAR. Any other state, including the default
        // "V", shows EDITAR. VISUALIZAR and EDITAR open the same SvltISUC editar URL for the
        // record through abrirEnOpenerParent, and differ only in their label.
        out.println("<tr onMouseOver='this.style.backgroundColor=\"#ffffdf\"' onMouseOut='this.style.backgroundColor=\"white\"'>");
        out.println("  <td class='texto' valign='top' style='border-right:1px solid black;'>" + traslado.nombreServicio + "&nbsp;</td>");
        out.println("  <td class='texto' valign='top' style='border-right:1px solid black;'>" + traslado.nombreSubservicio + "&nbsp;</td>");
        out.println("  <td class='texto' valign='top' style='border-right:1px solid black;'>" + traslado.fechaIngreso + "&nbsp;</td>");
        out.println("  <td class='texto' valign='top' style='border-right:1px solid black;'>" + traslado.fechaEgreso + "&nbsp;</td>");
        // el enlace depende de si hay un formulario asociado a esta ocupacion y de su estado
        if(traslado.estado==null)
          out.println("  <td class='texto' valign='top'><a href='javascript:void(0)' onclick=\"traslado('" + traslado.sinonimoServicio + "','" + traslado.nombreServicio + "','" + traslado.sinonimoSubservicio + "','" + traslado.nombreSubservicio + "','" + traslado.fechaIngreso + "','" + traslado.horaIngreso + "','" + traslado.fechaEgreso + "','" + traslado.horaEgreso + "','" + traslado.correlativoOcupacion + "')\">CREAR</a></td>");
        else if(traslado.estado.equalsIgnoreCase("A"))
          out.println("  <td class='texto' valign='top'><a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltISUC?re=" + traslado.correlativoRegistro + "&proc=editar&form=" + codificaUrl(correlativoFormulario) +"&subc=" + codificaUrl(correlativoSubCategoria) + "\")'>VISUALIZAR</a></td>");
        else
          out.println("  <td class='texto' valign='top'><a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltISUC?re=" + traslado.correlativoRegistro + "&proc=editar&form=" + codificaUrl(correlativoFormulario) +"&subc=" + codificaUrl(correlativoSubCategoria) + "\")'>EDITAR</a></td>");
        out.println(" </tr>");
      }
      // An empty flag string means the transfer list was empty, so a single explanatory row
      // replaces the data rows.
      if(nestadias.length()==0)
        out.println("<tr><td colspan='5' align='center' class='texto'>Esta estadía no tiene traslados registrados</tr>");
      out.println("</tbody>");
      out.println("</table>");
      out.println("</div>");

      // renombra la ventana para que pueda ser accedida desde los subformularios
      String frameOpener = "frame_" + (int)(Math.random() * 100000);  //  nombre aleatorio para que este frame no se asocie a mas de un formulario
      // renombraOpener, from an included script, receives a name between frame_0 and frame_99999.
      // formProcesaModulo targets that same name, so its submission lands in the window that
      // carries it.
      out.println("<script language='JavaScript'>renombraOpener('"+ frameOpener +"');</script>");
      // datos del paciente y form para reenviar a SvltProcesaModulo con el modulo de traslado
      out.println("<table width='500'><form action='SvltProcesaModulo' name='formProcesaModulo' method='post' target='" + frameOpener + "'>");
      // proc=modulo and modulo=traslado tell SvltProcesaModulo which module to run. form and subc
      // are escaped because they sit inside single-quoted attributes. The destino fields stay
      // empty, since traslado() fills only the origen ones.
      out.println("<input type='hidden' name='proc' value='modulo'>");
      out.println("<input type='hidden' name='modulo' value='traslado'>");
      out.println("<input type='hidden' name='form' value='" + escapaHtml(correlativoFormulario) + "'>");
      out.println("<input type='hidden' name='subc' value='" + escapaHtml(correlativoSubCategoria) + "'>");
      out.println("<input type='hidden' name='sinonimo_origen_servicio' value=''>");
      out.println("<input type='hidden' name='origen_servicio' value=''>");
      out.println("<input type='hidden' name='sinonimo_origen_subservicio' value=''>");
      out.println("<input type='hidden' name='origen_subservicio' value=''>");
      out.println("<input type='hidden' name='sinonimo_destino_servicio' value=''>");
      out.println("<input type='hidden' name='destino_servicio' value=''>");
      out.println("<input type='hidden' name='sinonimo_destino_subservicio' value=''>");
      out.println("<input type='hidden' name='destino_subservicio' value=''>");
      out.println("<input type='hidden' name='fecha_ingreso' value=''>");
      out.println("<input type='hidden' name='fecha_salida' value=''>");
      out.println("<input type='hidden' name='hora_ingreso' value=''>");
      out.println("<input type='hidden' name='hora_salida' value=''>");
      out.println("<input type='hidden' name='correlativo_ocupacion' value=''>");
      // Every entry of the stay's data is added as a hidden field, so SvltProcesaModulo receives
      // the patient data along with the chosen transfer; their order follows the Hashtable's
      // enumeration.
      for (Enumeration e = pacienteestadia.keys(); e.hasMoreElements();) { // recorre los datos del paciente
        String key = (String) e.nextElement();
        out.println("<input type='hidden' name='" + key + "' value='" + pacienteestadia.get(key) + "'>");
      }
      // "Crear Sin Traslado" submits the form with all transfer fields still empty and then closes
      // the popup.
      out.println("<tr><td align='center'><input type='button' name='crearstr' value='Crear Sin Traslado' onclick='form.submit();window.close()'><input type='button' name='cancelar' value='Cancelar' onclick='window.close()'></td></tr>");
      out.println("</form></table>");
    }
  }
}
