/*
 * Serves a patient and hospital-stay search as HTML, choosing its work from the "proc" request
 * parameter. With no proc it stores the form and subcategory identifiers in cookies and emits a
 * page with two iframes: one loads a configured person-search URL, the other loads this servlet
 * with proc=form_buscesta. Searching by stay number posts proc=buscxestadia. The person search
 * calls back with proc=recibePaciente, which copies the chosen patient's parameters into session
 * attributes prefixed ISUC_BUSQXPACIENTE_ and sends the outer page to
 * proc=buscaEstadiasDePaciente. That step reads and then removes those attributes, queries the
 * database for the patient's stays and lists them. Both listing paths read the personaestadia_form
 * and personaestadia_subc cookies to build the CREAR, ACTUALIZAR or EDITAR links.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.isuc.modulos.PacienteEstadia;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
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
 * Stateless apart from the servlet config: every piece of state between requests lives in cookies
 * or in session attributes, so the same instance can serve concurrent users.
 */
public class SvltBuscaPersonaEstadia extends HttpServlet 
{
   /**
    * Accented literals such as "Estadía" are encoded with this charset, because the writer is
    * obtained after the content type is set.
    */
   private static final String CONTENT_TYPE = "text/html; charset=windows-1252";
 
   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }
         
   /** 
    * @param request servlet request
    * @param response servlet response
    */
   @Override
   public void doGet(HttpServletRequest request, HttpServletResponse response)
       throws IOException, ServletException {
      // The charset has to be set before getWriter is called, or the writer would use the
      // container's default encoding.
      response.setContentType(CONTENT_TYPE);
      PrintWriter out = response.getWriter();
      // A fresh Configuracion per request, rooted at the web application's real path; getSession()
      // creates a session if none exists, and USUARIO is null when that attribute was never set.
      Configuracion config = new Configuracion(getServletContext().getRealPath(""));
      config.setParameter("IpRemota",request.getRemoteAddr());                             
      config.setParameter("USUARIO",(String)request.getSession().getAttribute("USUARIO"));     
      
      // A null proc means the entry page; any other value selects one of the handlers below,
      // compared case-insensitively.
      String proc = request.getParameter("proc");
      request.getParameter("cod_sistema");
      String correlativoFormulario;
      String correlativoSubCategoria;

      // Entry page: the identifiers for the target form and subcategory must come either from the
      // query string or from cookies left by an earlier visit.
      if(proc==null) {
        correlativoFormulario = null;
        correlativoSubCategoria = null;
        Cookie[] cookies = request.getCookies();

        // getCookies returns null when the browser sent none, hence the null test in the loop
        // condition; names match case-insensitively, and a later duplicate overwrites an earlier
        // one.
        for(int k=0;cookies!=null && k<cookies.length;k++) {
          if(cookies[k].getName().equalsIgnoreCase("personaestadia_form"))
            correlativoFormulario = cookies[k].getValue();
          else if(cookies[k].getName().equalsIgnoreCase("personaestadia_subc")) 
            correlativoSubCategoria = cookies[k].getValue();
        }

        // Both form and subc must be present to refresh the cookies; for example ?form=12&subc=3
        // stores 12 and 3 for the later listing requests, which read only the cookies, not these
        // parameters.
        if(request.getParameter("form")!=null && request.getParameter("subc")!=null) {
          Cookie cookie = new Cookie("personaestadia_form",request.getParameter("form"));
          response.addCookie(cookie);
          Cookie cookie2 = new Cookie("personaestadia_subc",request.getParameter("subc"));
          response.addCookie(cookie2);           
        }
        else if(correlativoFormulario==null || correlativoSubCategoria==null) {
          // Reached when neither the query string nor the cookies supply both identifiers, so the
          // later listing pages would have nothing to attach the links to.
          out.println("Error en el sistema. Cierre esta ventana e intente de nuevo");
          return;
        }
        
        Cookie cookie = new Cookie("_SVLT",getServletName());
        response.addCookie(cookie);					// Manda como cookie el Servlet que se usa
	out.println("<html>");
	out.println("<head><title>Buscador Paciente - Estadía</title></head>");
	out.println("<style>BODY,TD {font-family:Arial; font-size:8pt;} </style>");
        out.println("<body leftmargin='0' topmargin='0' marginwidth='0' marginheight='0'>");
        out.println("<table border='0' cellpadding='0' cellspacing='0'><tr><td width='520' align='center'>");
          // The first frame shows the external person search; the URL comes from the configuration
          // key paciente-estadia.personaweb.URL and is written into the attribute unescaped.
          out.println("<iframe id='iframeBusquedaPorPaciente' width='520' height='90' frameborder='0' src='"+config.getParameter("paciente-estadia.personaweb.URL")+"'></iframe>"); 
        out.println("</td></tr><tr><td width='520' align='center'>");
          // The second frame calls back into this servlet, using the servlet name as a relative
          // URL, to draw the stay-number form.
          out.println("<iframe id='iframeBusquedaPorEstadia' width='520' height='90' frameborder='0' src='"+getServletName()+"?proc=form_buscesta"+"'></iframe>");
        out.println("</td></tr></table>");
        out.println("</body></html>");
        // Closing a PrintWriter twice has no further effect, so the close after the if/else does
        // not fail on this path.
        out.close();
      } else {
        // An unrecognised proc value matches no branch and leaves the response body empty.
        if(proc.equalsIgnoreCase("form_buscesta"))
          formularioBuscaEstadia(request,out);
        else if(proc.equalsIgnoreCase("buscxestadia"))
          buscaEstadiaPorNumero(request,out);
        else if(proc.equalsIgnoreCase("recibePaciente"))
          recibePaciente(request,out,config);
        else if(proc.equalsIgnoreCase("buscaEstadiasDePaciente"))
          buscaEstadiasDePaciente(request,out);
      }
      out.close();
   }

   /**
    * Writes a person-search form whose scripts and button images come from the configured
    * personweb.URLBase. The cod_sistema argument is copied into a hidden field. The method writes
    * no html or head element, only the script tags, a stylesheet link and the body, and it closes
    * the body with the hidden busy indicator.
    */
   public void imprimeFormulario(PrintWriter out,Configuracion config,String cod_sistema) {
      String urlbase;
      urlbase = config.getParameter("personaweb.URLBase");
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
              // onSubmit returns false, so pressing Enter or the "Limpiar" submit button never
              // posts the form; the search starts only from the image button's onClick, which
              // passes this form to IniciaBusqueda.
              out.println("<form name='mpw_filtro_busq' method='POST' onSubmit='return false' action=''>");
              out.println("<input type='hidden' name='aplicacion_cliente' value=''/>");
	      out.println("<input type='hidden' name='accion' value='recupera_persona'/>");
	      out.println("<input type='hidden' name='void' value='void'/>");
	      out.println("<input type='hidden' name='tarea' value='consulta'/>");
              // cod_sistema is concatenated as given; a null argument prints the text "null" into
              // the value attribute.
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
                // The check-digit routine runs on change only when CampoNull(this) returns true
                // for the RUT field.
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
      
      // A busy indicator that starts hidden (display:none), for the page scripts to reveal while a
      // search runs.
      out.println("<div id='miReloj' name='miReloj' style='background-color:white; display:none; padding:4px;'>");
        out.println("<center><img src='/imagenes/process_animation.gif'/></center><div class='texto'>Buscando persona en Salud UC</div>");
      out.println("</div></BODY>");
   }

   /**
    * Looks up the stay number given in "nesta" through PacienteEstadia. A null result produces an
    * error page. Otherwise the returned map becomes a one-element list shown through
    * imprimeEstadiasEncontradas, provided the form cookie is present.
    */
   private void buscaEstadiaPorNumero(HttpServletRequest request,PrintWriter out) {
      Hashtable param;
      String correlativo;
    
      correlativo = request.getParameter("nesta");
      param = PacienteEstadia.getEstadiaPorNumero(correlativo);
      if(param==null) {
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
          // The requested number is HTML-escaped before it is echoed, so nesta=12<3 prints
          // 12&lt;3; a missing parameter makes escapaHtml return null, which concatenates as
          // "null".
          out.println("    <br>Estadía " + escapaHtml(correlativo) + " no existe.<br><br><a href='" + getServletName() + "' class='pie'>&laquo;INTENTE UNA NUEVA BUSQUEDA</a>");
          out.println(" </td></tr>");
        out.println("</table>");
      } else {
        Vector estadiasEncontradas = new Vector();
        EstadiaEncontrada cadaEstadia = new EstadiaEncontrada();
        // The map must hold an Integer under correlativo_estadia; a missing key throws
        // NullPointerException, and a value of another type throws ClassCastException.
        cadaEstadia.correlativo_estadia = ((Integer)param.get("correlativo_estadia")).intValue();
        cadaEstadia.fecha_alta = (String)param.get("fecha_alta");
        cadaEstadia.fecha_hospitalizacion = (String)param.get("fecha_hospitalizacion");
        cadaEstadia.unidadEgreso = (String)param.get("unidadEgreso");
        cadaEstadia.unidadIngreso = (String)param.get("unidadIngreso");
        // "parametros" is taken as a ready query string and is later placed after
        // "SvltProcesaModulo?" in the CREAR link.
        cadaEstadia.parametros = (String)param.get("parametros");
        estadiasEncontradas.add(cadaEstadia);
        
        // The defaults here are "" rather than null, so a missing cookie simply fails the equals
        // test below instead of throwing.
        String correlativoFormulario = "";
        String correlativoSubCategoria = "";
        Cookie[] cookies = request.getCookies();

        for(int k=0;cookies!=null && k<cookies.length;k++) {
          if(cookies[k].getName().equalsIgnoreCase("personaestadia_form"))
            correlativoFormulario = cookies[k].getValue();
          else if(cookies[k].getName().equalsIgnoreCase("personaestadia_subc"))
            correlativoSubCategoria = cookies[k].getValue();
        }
        // Without the form cookie nothing at all is written for a stay that was found, leaving an
        // empty response.
        if(!correlativoFormulario.equals("")) {
          // A missing nombrePaciente entry concatenates as "null" in the title.
          imprimeEstadiasEncontradas(out,estadiasEncontradas,"Estadías Paciente: "+param.get("nombrePaciente"),correlativoFormulario,correlativoSubCategoria);
        }        
      }
   }
   
   /**
    * The page loaded into the second iframe of the entry page: a minimal html head with the shared
    * stylesheet and persona.js, wrapped around the form from tablaFormBuscaEstadia.
    */
   private void formularioBuscaEstadia(HttpServletRequest request,PrintWriter out) {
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
   
   /**
    * Callback target for the person search. A sinonimo parameter that is missing, empty or the
    * literal "NULL" in any case counts as no patient chosen and sends the frame back to the
    * configured search URL. Otherwise the useful parameters go into the session and the outer page
    * moves on to the stay list.
    */
   private void recibePaciente(HttpServletRequest request,PrintWriter out,Configuracion config) {
     HttpSession session = request.getSession();
     
     if(!(request.getParameter("sinonimo")==null || request.getParameter("sinonimo").length()==0 || request.getParameter("sinonimo").equalsIgnoreCase("NULL"))) {
       Enumeration<String> parametros = request.getParameterNames();
       
       while(parametros.hasMoreElements()) {
         String param = parametros.nextElement();
         
         // proc and modulo are skipped so they do not clash with the fixed proc=modulo&modulo=...
         // prefix that buscaEstadiasDePaciente builds; empty and "NULL" values are dropped. For
         // example sinonimo=123&nombres=ANA&materno= stores ISUC_BUSQXPACIENTE_sinonimo=123 and
         // ISUC_BUSQXPACIENTE_nombres=ANA only. getParameter keeps just the first value of a
         // repeated parameter.
         if(!param.equalsIgnoreCase("proc") && !param.equalsIgnoreCase("modulo") && request.getParameter(param).length()>0 && !request.getParameter(param).equalsIgnoreCase("NULL")) {
           session.setAttribute("ISUC_BUSQXPACIENTE_"+param,request.getParameter(param));
         }
       }
       
       out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
       
       out.println("<div id='miReloj' name='miReloj' width='100%' style='background-color:white; display:block; padding:4px; border:1px solid #31428C;'>");
        out.println(" <center>");
        out.println("    <img src='/imagenes/process_animation.gif'/>");
        out.println(" <div class='texto'>Buscando estadias del paciente en Salud UC</div>");
        out.println(" </center>");
        out.println("</div>");
        // parent.location replaces the whole outer page rather than the iframe; the new request
        // carries no patient data in its URL because everything it needs is in the session.
        out.println("<script language='JavaScript'>parent.location.href='"+getServletName()+"?proc=buscaEstadiasDePaciente';</script>");
     }
     else {
       // Returning to the person search keeps the user inside the iframe, since location.href,
       // unlike parent.location, changes only this frame.
       String urlretorno = config.getParameter("paciente-estadia.personaweb.URL");
       out.println("<script language='JavaScript'>location.href='"+urlretorno+"';</script>");       
     }
   }

   /**
    * One row of the stay list. estado stays null and correlativoRegistro stays 0 until
    * imprimeEstadiasEncontradas finds an existing registro for the stay; a null estado is what
    * makes the row offer CREAR.
    */
   private class EstadiaEncontrada {
     int correlativo_estadia;
     String fecha_hospitalizacion;
     String fecha_alta;
     String parametros;
     String unidadIngreso;
     String unidadEgreso;
     String estado; // A(ctualizar); otro valor: editar
     int correlativoRegistro; // correlativo_registro
   }
   
   /**
    * Builds the stay list for the patient chosen in the person search. The patient key comes from
    * the session, falling back to the persona_sinonimo parameter. The stays come from the
    * ISUC_FN_DATOS_ESTADIA_ALTA function. Each row gets a query string made of the saved session
    * parameters plus that stay's own fields.
    */
   private void buscaEstadiasDePaciente(HttpServletRequest request,PrintWriter out) {
     PLSQLFunction plsqlEstadias;
     OracleCachedRowSet ocrs;
     HttpSession session = request.getSession();
     String sinonimo = (String)session.getAttribute("ISUC_BUSQXPACIENTE_sinonimo");
     String rutaParametros = "";
     
     if(sinonimo==null)
       sinonimo = request.getParameter("persona_sinonimo");
     
     rutaParametros = rutaParametros + "proc=modulo&modulo=paciente-estadia";
     // The name has to be read now, because the ISUC_BUSQXPACIENTE_ attributes are removed a few
     // steps later.
     String nombreCompleto = getNombreCompleto(session);
     Enumeration<String> params = session.getAttributeNames();
     
     while(params.hasMoreElements()) {
       String param = params.nextElement();
       
       if(param.startsWith("ISUC_BUSQXPACIENTE_")) {
         // 19 is the length of "ISUC_BUSQXPACIENTE_", so for example ISUC_BUSQXPACIENTE_nombres
         // yields "nombres".
         String nomParam = param.substring(19);
         try {
           // Both name and value are URL-encoded, so nombres="ANA MARIA" appends
           // &nombres=ANA+MARIA; the String cast holds for attributes written by recibePaciente.
           rutaParametros = rutaParametros + "&"+URLEncoder.encode(nomParam,"UTF-8")+"=" + URLEncoder.encode((String)session.getAttribute(param),"UTF-8");
	 }
	catch(UnsupportedEncodingException e) {
	  // UTF-8 is a charset every Java platform must support, so this fallback, which appends the
	  // raw text, is not reached in practice.
	  System.err.println(e.getMessage());
          rutaParametros = rutaParametros + "&"+nomParam+"=" + (String)session.getAttribute(param);
	}
       }
     }
     
     // Eliminar parametros de la sesion
    Enumeration<String> atributosABorrar = session.getAttributeNames();

    // The saved parameters are consumed once: after this loop a reload of the page finds no
    // session sinonimo and depends on persona_sinonimo in the query string.
    while(atributosABorrar.hasMoreElements()) {
      String param = atributosABorrar.nextElement();
             
      if(param.startsWith("ISUC_BUSQXPACIENTE_"))
        session.removeAttribute(param);
    }

    // Calls ISUC_FN_DATOS_ESTADIA_ALTA with the sinonimo as its single NUMERIC argument; the
    // resulting row set is read by column name below.
    plsqlEstadias = new PLSQLFunction();
    plsqlEstadias.init("ISUC","jdbc/INFORMESCoreDS");
    plsqlEstadias.setFunction("ISUC_FN_DATOS_ESTADIA_ALTA");
    plsqlEstadias.setTipos("NUMERIC");
    plsqlEstadias.setParametros(1,sinonimo);
    ocrs = null;
    Vector estadiasEncontradas = new Vector();
     
    try {
      ocrs = plsqlEstadias.execute();

      while(ocrs.next()) {
       int correlativo_estadia = ocrs.getInt("correlativo_estadia");
       String fecha_ingreso = ocrs.getString("fecha_hospitalizacion");
       String fecha_egreso = ocrs.getString("fecha_egreso");
       
       // Turned into "" so that both the encoded query string and the list cell show an empty
       // discharge date instead of "null".
       if(fecha_egreso==null) fecha_egreso = "";
       // The unit fields are always empty on this path; they are still sent as unidad_ingreso= and
       // unidad_egreso= in the query string.
       String unidad_ingreso = "";
       String unidad_egreso = "";
       EstadiaEncontrada cadaEstadia = new EstadiaEncontrada();
       cadaEstadia.correlativo_estadia = correlativo_estadia;
       cadaEstadia.fecha_alta = fecha_egreso;
       cadaEstadia.fecha_hospitalizacion = fecha_ingreso;
       cadaEstadia.unidadEgreso = unidad_egreso;
       cadaEstadia.unidadIngreso = unidad_ingreso;

       String parametrosEstadia = "";
       // Begins with "&" because it is appended to rutaParametros; stay 5012 yields
       // "&correlativo_estadia=5012&fecha_ingreso=...&fecha_egreso=...&unidad_ingreso=&unidad_egreso=".
       parametrosEstadia = parametrosEstadia + "&" + "correlativo_estadia="+correlativo_estadia;

       try {
         parametrosEstadia = parametrosEstadia + "&" + "fecha_ingreso=" + URLEncoder.encode(fecha_ingreso,"UTF-8");
         parametrosEstadia = parametrosEstadia + "&" + "fecha_egreso=" + URLEncoder.encode(fecha_egreso,"UTF-8");
         parametrosEstadia = parametrosEstadia + "&" + "unidad_ingreso=" + URLEncoder.encode(unidad_ingreso,"UTF-8");
         parametrosEstadia = parametrosEstadia + "&" + "unidad_egreso=" + URLEncoder.encode(unidad_egreso,"UTF-8");
       }
       catch(UnsupportedEncodingException e) {
         System.err.println(e.getMessage());
         parametrosEstadia = parametrosEstadia + "&" + "fecha_ingreso=" + fecha_ingreso;
         parametrosEstadia = parametrosEstadia + "&" + "fecha_egreso=" + fecha_egreso;
         parametrosEstadia = parametrosEstadia + "&" + "unidad_ingreso=" + unidad_ingreso;
         parametrosEstadia = parametrosEstadia + "&" + "unidad_egreso=" + unidad_egreso;         
       }
       // The full query string for this stay, starting with proc=modulo&modulo=paciente-estadia,
       // then the saved patient parameters, then the stay fields; it becomes the CREAR link
       // target.
       cadaEstadia.parametros = rutaParametros + parametrosEstadia;
       estadiasEncontradas.add(cadaEstadia);
      }
      ocrs.close();
    }
    catch(java.sql.SQLException e) {
      e.printStackTrace();
      // Stays read before the failure remain in the vector and are still listed; this row is
      // written ahead of the page that imprimeEstadiasEncontradas produces.
      out.println("<tr><td colspan='4'>Problemas con la base de datos</td></tr>");
    }
    
    String correlativoFormulario = "";
    String correlativoSubCategoria = "";
    Cookie[] cookies = request.getCookies();

    for(int k=0;cookies!=null && k<cookies.length;k++) {
      if(cookies[k].getName().equalsIgnoreCase("personaestadia_form"))
        correlativoFormulario = cookies[k].getValue();
      else if(cookies[k].getName().equalsIgnoreCase("personaestadia_subc"))
        correlativoSubCategoria = cookies[k].getValue();
    }
    // As in buscaEstadiaPorNumero, without the form cookie no list is drawn and only the closing
    // tags are written.
    if(!correlativoFormulario.equals("")) {
      imprimeEstadiasEncontradas(out,estadiasEncontradas,"Estadías de "+nombreCompleto,correlativoFormulario,correlativoSubCategoria);
    }    
    
    out.println("</body></html>");
    
   }
   
   /**
    * Writes the stay-number search form. It submits by GET to this servlet with proc=buscxestadia
    * and target _top, so the result replaces the whole window rather than the 90-pixel iframe. A
    * hidden overlay serves as the busy indicator.
    */
   private void tablaFormBuscaEstadia(PrintWriter out) {
    out.println("<center>");
    out.println("<table width='387' border='3' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>");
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
    // maxlength 9 keeps the typed stay number to at most nine characters.
    out.println("                        <td height='14' align='left'><input type='text' maxlength='9' name='nesta'></td>");
    out.println("                        <td width='20'>&nbsp;</td>");
    out.println("                     </tr>");
    out.println("                     <tr bgcolor='#F3F3C5'>");
    out.println("                        <td height='25' colspan='4' align='center'>");
    out.println("                           <table border='0' cellspacing='2' cellpadding='0'>");
    out.println("                              <tr>");
    out.println("                                 <td align='right'>");
    out.println("                                    <input miOrden='5' tabIndex='15' miGrupo='1' type='image' src='images/bot_buscar.gif' name='Image21' width='85' height='19' border='0' id='Image2'");
    // The button normalises the field with validarEntero and submits only when the result is
    // non-empty; otherwise it alerts that the number must be numeric and cancels the click.
    out.print(" onClick='this.form.nesta.value=validarEntero(this.form.nesta.value); if(this.form.nesta.value!=\"\"){ this.form.submit()} else {alert(\"No. Estadia debe ser numerico\"); return false} ' onMouseOver=\"MM_swapImage('Image21','','images/bot_buscar_on.gif',1)\" onMouseOut='MM_swapImgRestore()'/>");
    out.println("                                 </td>");
    out.println("                                 <td>");
    out.println("                                       <input miOrdern='5' tabIndex='15' miGrupo='1' type='image' src='images/bot_limpiar.gif' name='Image31' width='53' height='19' border='0' id='Image3'");
    out.print(" onClick='this.form.reset(); return false;' onMouseOver=\"MM_swapImage('Image31','','images/bot_limpiar_on.gif',1)\" onMouseOut='MM_swapImgRestore()'/>");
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
    
    // Absolutely positioned at the frame's top-left and sized 510x90 to cover the form inside the
    // 520x90 iframe; the form's onSubmit makes it visible.
    out.println("<div id='miReloj' name='miReloj' style='background-color:white; position:absolute; top:0px; left:0px; width:510px; height:90px; visibility:hidden; padding:4px; border:1px solid #31428C;'>");
    out.println(" <center>");
    out.println("    <img src='/imagenes/process_animation.gif'/>");
    out.println("    <div class='texto'>Buscando estadia en Salud UC</div>");
    out.println(" </center>");
    out.println("</div>");
    
    out.println("</center>");
    out.println("<script language='Javascript'>");
    // Sets the body's scroll property to 'no' so the small iframe shows no scrollbar in browsers
    // that honour that property.
    out.println("document.body.scroll = 'no'");
    out.println("</script>");
   }
   
   /**
    * Writes the result page. Each stay is then matched against the registros already saved for
    * this form and subcategory. A stay with no registro gets a CREAR link to SvltProcesaModulo. A
    * stay with a registro gets an ACTUALIZAR link when its estado is "A" and an EDITAR link
    * otherwise, both to SvltISUC with the registro number. The page's html element is not closed
    * here; callers add closing tags as they need.
    */
   private void imprimeEstadiasEncontradas(PrintWriter out,Vector estadiasEncontradas,String titulo,String correlativoFormulario,String correlativoSubCategoria) {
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
           out.println("    <td height='18'><a href='" + getServletName() + "' class='pie'>&laquo;Volver a B&uacute;squeda</a></td>");
         out.println("  </tr>");
       out.println("</table>");
       out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
         out.println("  <tr> ");
         out.println("    <td>");
         out.println("<table width='500'  border='1' cellpadding='0' cellspacing='1' bordercolor='#6A92CF'>");
         out.println("        <tr> ");
         // The title is upper-cased before escaping, so a patient name with quotes or angle
         // brackets cannot break the markup.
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
         // The rows go into a fixed 95-pixel-high box that scrolls vertically, under the header
         // table drawn above it.
         out.println("<div style='height:95px; overflow:-moz-scrollbars-vertical;overflow-x:hidden;overflow-y:scroll;'>");
         out.println("<table width='500'  border='0' cellspacing='1' cellpadding='2'>");
       
       String nestadias = "";
       Enumeration estadias = estadiasEncontradas.elements();       
       
       while(estadias.hasMoreElements()) {       
         EstadiaEncontrada cadaEstadia = (EstadiaEncontrada)estadias.nextElement();
       
         // Builds ",5012,5013" only to learn whether the list is empty; the string itself is not
         // sent to the database.
         nestadias = nestadias +","+ cadaEstadia.correlativo_estadia;
       }
       
       // With an empty list no database call is made, and a single "no stays" row is written
       // instead.
       if(nestadias.length()>0) {
        // Revisar tabla ISUC para ver si las estadias encontradas ya los tienen
        GenericSQLQuery funcion = new GenericSQLQuery();             

        funcion.init("ATC","jdbc/INFORMESCoreDS");      
        
        PLSQLFunction plsql = new PLSQLFunction();
        plsql.init("ISUC","jdbc/INFORMESCoreDS");
        // ISUC_FN_REGISTROSPK takes the form number, the subcategory number and the path
        // "estadia/correlativo_estadia", and its rows are read by position: 1 the registro number,
        // 2 its estado, 3 the stay number stored in it.
        plsql.setFunction("ISUC_FN_REGISTROSPK");
        plsql.setTipos("INTEGER,INTEGER,VARCHAR");
        plsql.setParametros(1,""+correlativoFormulario);
        plsql.setParametros(2,""+correlativoSubCategoria);
        plsql.setParametros(3,"estadia/correlativo_estadia");
        OracleCachedRowSet ocrs = null;
        // Maps the stay number as text to "registro_estado"; for example the row (77, null,
        // "5012") is stored as "5012" -> "77_V".
        Hashtable registrosListos = new Hashtable(1000);
    
        try {
          ocrs = plsql.execute();
          
          while(ocrs.next()) {
            int correlativo_registro = ocrs.getInt(1);
            String correlativo = ocrs.getString(3);
            String estado = ocrs.getString(2);
            // A null estado becomes "V" so a stay that has a registro still shows EDITAR rather
            // than CREAR; rows whose stay number is null are skipped.
            if(estado==null) estado = "V";
            if(correlativo!=null)
              registrosListos.put(correlativo,correlativo_registro+"_"+estado);
          }
          
          ocrs.close();
        } catch(SQLException e) {
          System.err.println("SQLException en OCRS de ISUC_FN_REGISTROSPK:"+e.getMessage());
          e.printStackTrace();
          out.println("<tr><td colspan='4' align='center' class='texto'>Problemas con la base de datos</td></tr>");
          // After a database error the list is emptied, so only the error row appears and no CREAR
          // link can be offered for stays whose registro state is unknown.
          estadiasEncontradas = new Vector();
        }
        
        Enumeration estadiasRegistro = estadiasEncontradas.elements();       
       
        while(estadiasRegistro.hasMoreElements()) {
          EstadiaEncontrada cadaEstadia = (EstadiaEncontrada)estadiasRegistro.nextElement();
          // The lookup key is the int turned to text, so it matches only when the stored value has
          // exactly that form; "05012" would not match 5012.
          if(registrosListos.containsKey(cadaEstadia.correlativo_estadia+"")) {
            // Any parsing failure is swallowed and leaves the defaults; for example "77_" splits
            // to ["77"], so correlativoRegistro becomes 77 but estado stays null and the row still
            // offers CREAR.
            String [] partes = ((String)registrosListos.get(cadaEstadia.correlativo_estadia+"")).split("_");
            try{
            cadaEstadia.correlativoRegistro = Integer.parseInt(partes[0]);
            cadaEstadia.estado = partes[1];
            } catch(NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException e) {}
          }
        }
        
        
        Enumeration estadiasSalida = estadiasEncontradas.elements();       
       
        while(estadiasSalida.hasMoreElements()) {
          EstadiaEncontrada cadaEstadia = (EstadiaEncontrada)estadiasSalida.nextElement();
        
          // Numero, fecha de hospitalizacion y fecha de alta
          out.println("<tr bgcolor='#FFFFFF' onmouseover='this.bgColor=\"#FFFFDF\"' onmouseout='this.bgColor=\"#FFFFFF\"' onClick='this.bgColor=\"#F3F3C5\"' style='cursor:hand'> <td width='78' align='center' class='pie'>"+cadaEstadia.correlativo_estadia+"</td><td width='147' align='center' class='pie'>"+((cadaEstadia.fecha_hospitalizacion==null)?"":cadaEstadia.fecha_hospitalizacion)+"</td><td width='146' align='center' class='pie'>"+((cadaEstadia.fecha_alta==null)?"":cadaEstadia.fecha_alta)+"</td><td width='102' align='center' class='pie'>");
          // The form and subcategory values are URL-encoded before being appended, and the whole
          // link is opened through abrirEnOpenerParent.
          if(cadaEstadia.estado==null) {
            // No hay registro creado, crear epicrisis
            out.println("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltProcesaModulo?"+cadaEstadia.parametros+"&form="+codificaUrl(correlativoFormulario)+"&subc="+codificaUrl(correlativoSubCategoria)+"\")'>CREAR</a>");
          } else {
            int correlativoRegistro = cadaEstadia.correlativoRegistro;
            // "A" in any case gives ACTUALIZAR; ACTUALIZAR and EDITAR open the same SvltISUC URL
            // with proc=editar and differ only in the label shown.
            if(cadaEstadia.estado.equalsIgnoreCase("A")) {
              out.println("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltISUC?re="+correlativoRegistro+"&proc=editar&form="+codificaUrl(correlativoFormulario)+"&subc="+codificaUrl(correlativoSubCategoria)+"\")'>ACTUALIZAR</a>");
            } else {
              // Editar registro
              out.println("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltISUC?re="+correlativoRegistro+"&proc=editar&form="+codificaUrl(correlativoFormulario)+"&subc="+codificaUrl(correlativoSubCategoria)+"\")'>EDITAR</a>");
            }
          }
          out.println("</td></tr>");
        }
       } else out.println("<tr><td colspan='4' align='center' class='texto'>Este paciente no tiene estadías registradas</tr>");
          
          
         // Closes the scrolling box and its table; the "Problemas con la base de datos" row
         // written on a database error also ends up inside this table.
         out.println("</table></div>");
       
       out.println("</td></tr>");
       
         out.println("      </table></td>");
         out.println("  </tr>");
        out.println("</table>");
      out.println("</body>");

   }
   
   /**
    * Joins nombres, apaterno and amaterno with single spaces, skipping any that are missing;
    * nombres "ANA" and apaterno "PEREZ" give "ANA PEREZ", while apaterno alone gives " PEREZ" with
    * a leading space.
    */
   private String getNombreCompleto(HttpSession session) {
     String nombreCompleto = "";
     
     if(session.getAttribute("ISUC_BUSQXPACIENTE_nombres")!=null)
       nombreCompleto = nombreCompleto+(String)session.getAttribute("ISUC_BUSQXPACIENTE_nombres");

     if(session.getAttribute("ISUC_BUSQXPACIENTE_apaterno")!=null)
       nombreCompleto = nombreCompleto+" "+(String)session.getAttribute("ISUC_BUSQXPACIENTE_apaterno");
     
     if(session.getAttribute("ISUC_BUSQXPACIENTE_amaterno")!=null)
       nombreCompleto = nombreCompleto+" "+(String)session.getAttribute("ISUC_BUSQXPACIENTE_amaterno");
       
     return(nombreCompleto);
   }

   // Codifica un valor para insertarlo en una URL
   private static String codificaUrl(String texto) {
     // Null becomes "", so a missing cookie value yields form= with nothing after it instead of
     // the word null; "a b&c" becomes "a+b%26c".
     if(texto==null) return "";
     try {
       return URLEncoder.encode(texto,"UTF-8");
     } catch(UnsupportedEncodingException e) {
       System.err.println(e.getMessage());
       return "";
     }
   }

   // Escapa texto para insertarlo en HTML
   private static String escapaHtml(String texto) {
     // Null is passed through as null; callers that concatenate the result print "null".
     if(texto==null) return null;
     StringBuffer resultado = new StringBuffer();
     for(int i=0;i<texto.length();i++) {
       char c = texto.charAt(i);
       // Covers the five characters that can end an HTML text node or a quoted attribute, so
       // O'Brien becomes O&#39;Brien and a<b becomes a&lt;b.
       switch(c) {
         case '<': resultado.append("&lt;"); break;
         case '>': resultado.append("&gt;"); break;
         case '&': resultado.append("&amp;"); break;
         case '\'': resultado.append("&#39;"); break;
         case '"': resultado.append("&quot;"); break;
         default: resultado.append(c);
       }
     }
     return resultado.toString();
   }
}
