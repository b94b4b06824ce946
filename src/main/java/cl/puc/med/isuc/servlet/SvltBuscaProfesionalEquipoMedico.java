/*
 * Runs a browser flow for adding a professional to a medical team, answering every step from this
 * one servlet and choosing the step by the "proc" request parameter. With no proc, or
 * "lanzarmodulo", it stores the form and subcategory identifiers in cookies and shows a page that
 * embeds a configured person-search page in an iframe. The "recibePaciente" step copies the chosen
 * person's request parameters into session attributes prefixed ISUC_BUSQXPACIENTE_ and then sends
 * the parent window to "asignaFuncionAProfesional". That step reads those attributes and clears
 * them, loads the available functions through a PL/SQL function and prints a selection form.
 * Submitting the form runs "abreProcesaModulo", which hands the result to SvltProcesaModulo
 * through a script call.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Keeps no instance state; the steps share data only through session attributes ("USUARIO",
 * "dataXML" and the ISUC_BUSQXPACIENTE_ prefix), the personaestadia_form and personaestadia_subc
 * cookies, and the parameters each generated page posts back.
 */
public class SvltBuscaProfesionalEquipoMedico extends HttpServlet {
	
	/**
	 * Every page is declared as windows-1252, so literal accented text such as "función" in the
	 * generated markup is encoded with that charset by the response writer.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=windows-1252";
	
	/**
	 * Passing the config to the superclass is needed because getServletContext and getServletName,
	 * used throughout, read it from there.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}	
	
	/**
	 * POST and GET are handled the same way, so every proc step can be reached by either method.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		doGet(request, response);	
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		// A new Configuracion is created on every request and given the application's real root
		// path; the two parameters set next hold values for this request only.
		Configuracion config = new Configuracion(getServletContext().getRealPath(""));
		config.setParameter("IpRemota", request.getRemoteAddr());
		// getSession creates a session if none exists, so this never fails for lack of a session,
		// but USUARIO is null when the attribute was never set.
		config.setParameter("USUARIO", (String)request.getSession().getAttribute("USUARIO"));
		String proc = request.getParameter("proc");
		request.getParameter("cod_sistema");
		// The entry page is the default, matched case-insensitively, so a request with no proc at
		// all starts the flow.
		if (proc == null || proc.equalsIgnoreCase("lanzarmodulo")){
			String correlativoFormulario = null;
			String correlativoSubCategoria = null;
			Cookie[] cookies = request.getCookies();
			// If the same cookie name appears more than once, the last one read wins.
			for (int k = 0; cookies != null && k < cookies.length; k++) {
				if (cookies[k].getName().equalsIgnoreCase("personaestadia_form"))
					correlativoFormulario = cookies[k].getValue();
				else if (cookies[k].getName().equalsIgnoreCase("personaestadia_subc"))
					correlativoSubCategoria = cookies[k].getValue();				
			}
			// Request parameters take precedence and overwrite the cookies; the new cookies set no
			// max age, so they last for the browser session and only reach later requests, which
			// is why asignaFuncionAProfesional reads them again.
			if (request.getParameter("form") != null && request.getParameter("subc") != null){
				Cookie cookie = new Cookie("personaestadia_form", request.getParameter("form"));
				response.addCookie(cookie);
				Cookie cookie2 = new Cookie("personaestadia_subc", request.getParameter("subc"));
				response.addCookie(cookie2);
			} else {
				// Without both parameters, the page can only go on when both cookies were already
				// set by an earlier visit; otherwise it writes a plain error message and stops.
				if (correlativoFormulario == null || correlativoSubCategoria == null){
					out.println("Error en el sistema. Cierre esta ventana e intente de nuevo");
					return;
				}
			}
			Cookie cookie = new Cookie("_SVLT", getServletName());
			response.addCookie(cookie);
			out.println("<html>");
			out.println("<head><title>Buscador Paciente</title></head>");
			out.println("<style>BODY,TD {font-family:Arial; font-size:8pt;} </style>");
			out.println("<body leftmargin='0' topmargin='0' marginwidth='0' marginheight='0'>");
			out.println("<table border='0' cellpadding='0' cellspacing='0'><tr><td width='520' align='center'>");
			// recibePaciente sends the browser back to this same configured URL when no sinonimo
			// arrives, so the iframe and that fallback stay on one search page.
			out.println("<iframe id='iframePaciente' width='520' height='90' frameborder='0' src='"+config.getParameter("profesional-equipo-medico.personaweb.URL")+"'></iframe>");
			out.println("</td></tr></table>");
			out.println("</body></html>");
			out.close();
		} else { // procesos
			// Step names are compared case-insensitively; a proc value that matches none of them
			// produces an empty response.
			if (proc != null && proc.equalsIgnoreCase("recibePaciente")) {
				recibePaciente(request, out, config);
			} else if (proc != null && proc.equalsIgnoreCase("asignaFuncionAProfesional")){
					asignaFuncionAProfesional(request, out);
			} else if (proc != null && proc.equalsIgnoreCase("abreProcesaModulo")) {
				enviaDatosFuncionProfesional(request, out);
			}
		}
		out.close();
	}

	/**
	 * Writes a search form whose scripts, submit images and hidden fields point at the configured
	 * "personaweb.URLBase"; only cod_sistema comes from the caller, and it is HTML-escaped because
	 * it lands inside an attribute value.
	 */
	public void imprimeFormulario(PrintWriter out, Configuracion config, String cod_sistema){
		String urlbase = config.getParameter("personaweb.URLBase");
		out.println("<script language='javascript' SRC='"+urlbase+"/PersonaWeb2/javascript/persona.js'>");
		out.println("//--");
		out.println("</script>");
		out.println("<script language='javascript' SRC='"+urlbase+"/javascript/comun.js'>");
		out.println("//--");
		out.println("</script>");
		out.println("<script language='javascript' SRC='"+urlbase+"/javascript/config_pweb.js'>");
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
		out.println("<form name='mpw_filtro_busq' method='POST' onSubmit='return false' action=''>");
		out.println("<input type='hidden' name='aplicacion_cliente' value=''/>");
		out.println("<input type='hidden' name='accion' value='recupera_persona'/>");
		out.println("<input type='hidden' name='void' value='void'/>");
		out.println("<input type='hidden' name='tarea' value='consulta'/>");
		out.println("<input type='hidden' name='cod_sistema' value='"+escapeHtml(cod_sistema)+"'/>");
		out.println("<input type='hidden' name='titulo_pweb' value='Buscar por Paciente'/>");
		out.println("        <tr bgcolor='#FFFFF0'> ");
		out.println("          <td width='54' height='14' align='right' bgcolor='#E2EAF5'>Paterno</td>");
		out.println("          <td width='89' bgcolor='#E2EAF5'> <input name='paterno' type='text' class='campos' size='15' miOrden='1' tabIndex='11' miGrupo='1' onKeyPress='EvaluaKeyPressMoverFoco(event,this)' maxlength='25' onBlur='mayusculas(this)'/></td>");
		out.println("          <td width='55' height='14' align='right' bgcolor='#E2EAF5'>Materno</td>");
		out.println("          <td width='146' bgcolor='#E2EAF5'> <input name='materno' type='text' class='campos' size='15' miOrden='2' tabIndex='12' miGrupo='1' onKeyPress='EvaluaKeyPressMoverFoco(event,this)' maxlength='25' onBlur='mayusculas(this)'/></td>");
		out.println("          <td width='114' rowspan='2' align='center' bgcolor='#92AFDC'> <input miOrden='5' tabIndex='15' miGrupo='1' type='image' src='"+urlbase+"/imagenes/pweb/bot_buscar.gif' name='Image21' width='85' height='19' border='0' id='Image2' onClick='IniciaBusqueda(mpw_filtro_busq)' onMouseOver='MM_swapImage('Image21','','/imagenes/pweb/bot_buscar_on.gif',1)' onMouseOut='MM_swapImgRestore()'/>");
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
		out.println("            <input miOrden='5' tabIndex='15' miGrupo='1' type='image' src='"+urlbase+"/imagenes/pweb/bot_buscar.gif' name='Image21' width='85' height='19' border='0' id='Image2' onClick='IniciaBusqueda(mpw_filtro_busq)' onMouseOver='MM_swapImage('Image21','','/imagenes/pweb/bot_buscar_on.gif',1)' onMouseOut='MM_swapImgRestore()'/>");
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
	 * Takes the result of the person search; a missing or empty sinonimo, or the text "NULL" in
	 * any letter case, counts as no selection and reloads the search page.
	 */
	private void recibePaciente(HttpServletRequest request, PrintWriter out, Configuracion config){
		HttpSession session = request.getSession();
		if (request.getParameter("sinonimo") == null || request.getParameter("sinonimo").length() == 0 || request.getParameter("sinonimo").equalsIgnoreCase("NULL")) {
			String urlretorno = config.getParameter("profesional-equipo-medico.personaweb.URL");
			out.println("<script language='JavaScript'>location.href='"+urlretorno+"';</script>");							
			return;
		}
		// Stores every other parameter except proc and modulo, skipping empty values and "NULL".
		// For example, sinonimo=7&rut=&proc=recibePaciente stores only ISUC_BUSQXPACIENTE_sinonimo
		// = "7".
		Enumeration parametros = request.getParameterNames();
		while (parametros.hasMoreElements()) {
			String param = (String)parametros.nextElement();
			if (param.equalsIgnoreCase("proc") || param.equalsIgnoreCase("modulo"))
				continue;
			else if (request.getParameter(param).length() > 0 && !request.getParameter(param).equalsIgnoreCase("NULL"))
				session.setAttribute("ISUC_BUSQXPACIENTE_"+param, request.getParameter(param));
		}
		out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
		out.println("<div id='miReloj' name='miReloj' width='100%' style='background-color:white; display:block; padding:4px; border:1px solid #31428C;'>");
		out.println(" <center>");
		out.println("    <img src='/imagenes/process_animation.gif'/>");
		out.println(" <div class='texto'>Buscando Profesional en Salud UC</div>");
		out.println(" </center>");
		out.println("</div>");		
		// The iframe's parent is the entry page, so the whole window moves on to the
		// function-assignment step, which finds the values stored in the session above.
		out.println("<script language='JavaScript'>parent.location.href='"+getServletName()+"?proc=asignaFuncionAProfesional';</script>");
	}
	
	
	/**
	 * Builds the function-selection page for the chosen professional. It requires a DOM Document
	 * in the session attribute "dataXML" and the personaestadia_form cookie; if the cookie is
	 * missing or empty, nothing is written.
	 */
	private void asignaFuncionAProfesional(HttpServletRequest request, PrintWriter out){
		HttpSession session = request.getSession(); 
		Document dataXML = (Document)session.getAttribute("dataXML");
		// Each "celda" element holds one function already entered for the team, and its first
		// child node must exist because its value is read directly; these values feed the
		// duplicate check in the page.
		NodeList equipoMedicoIngresado = dataXML.getElementsByTagName("celda");
		Vector funcionesIngresadas = new Vector();
		for (int i = 0; i < equipoMedicoIngresado.getLength(); i++){
			String valor = equipoMedicoIngresado.item(i).getFirstChild().getNodeValue();
			funcionesIngresadas.add(valor);
		}
		// The name and RUT must be read here, before the loop below removes the
		// ISUC_BUSQXPACIENTE_ attributes they come from.
		String nombreCompleto = getNombreCompleto(session);
		String rut = getRut(session);
		String sinonimo = (String)session.getAttribute("ISUC_BUSQXPACIENTE_"+"sinonimo");
		if (sinonimo == null)
			sinonimo = request.getParameter("persona_sinonimo");
		// Arma URL con los parametros de la busqueda y luego limpia esos atributos de SESSION
		String rutaParametros = "proc=modulo&modulo=profesional-equipo-medico";
		Enumeration params = session.getAttributeNames();
		while (params.hasMoreElements()) {
			String param = (String)params.nextElement();
			if (param.startsWith("ISUC_BUSQXPACIENTE_")) {
				String nomParam = param.substring("ISUC_BUSQXPACIENTE_".length());
				try {
					rutaParametros += "&"+nomParam+"="+URLEncoder.encode((String)session.getAttribute(param), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					System.err.println(e.getMessage());
					rutaParametros += "&"+nomParam+"="+(String)session.getAttribute(param);
				}
			}
		}
		// A fresh enumeration removes every prefixed attribute, so each search result is used for
		// one pass only and a later search starts with no leftovers.
		params = session.getAttributeNames();
		while (params.hasMoreElements()) {
			String param = (String)params.nextElement();
			if (param.startsWith("ISUC_BUSQXPACIENTE_"))
				session.removeAttribute(param);
		}
		// Calls ISUC_FN_LOV_FUNCION_EQMED through the "jdbc/INFORMESCoreDS" data source and turns
		// each returned row into a FuncionEquipoMedico.
		PLSQLFunction plsql1 = new PLSQLFunction();
		plsql1.init("ISUC", "jdbc/INFORMESCoreDS");
		plsql1.setFunction("ISUC_FN_LOV_FUNCION_EQMED");
		OracleCachedRowSet ocrs = null;
		Vector funcionesDisponibles = new Vector();
		try {
			ocrs = plsql1.execute();
			while (ocrs.next()){
				FuncionEquipoMedico cadaFuncion = new FuncionEquipoMedico();
				// Columns are read by position: 1 is the function number, 2 its code and 3 its
				// description.
				cadaFuncion.correlativo_funcion = ocrs.getInt(1);
				cadaFuncion.codigo = ocrs.getString(2);
				cadaFuncion.descripcion = ocrs.getString(3);
				funcionesDisponibles.add(cadaFuncion);
			}
			ocrs.close();
		} catch (SQLException e) {
			e.printStackTrace();
			out.println("<html><body><table><tr><td>Problemas con la base de datos</td></tr></table></body></html>");
			return;
		}		
		// Both values start as empty strings instead of null, so the check below works even when
		// no cookies arrive; the subcategory may stay empty.
		String correlativoFormulario = "";
		String correlativoSubCategoria = "";
		Cookie[] cookies = request.getCookies();
		for (int k = 0; cookies != null && k < cookies.length; k++) {
			if (cookies[k].getName().equalsIgnoreCase("personaestadia_form")){
				correlativoFormulario = cookies[k].getValue();
			} else if (cookies[k].getName().equalsIgnoreCase("personaestadia_subc"))
				correlativoSubCategoria = cookies[k].getValue();				
		}
		if (!correlativoFormulario.equals(""))
			imprimeFuncionProfesional(out, nombreCompleto, rut, funcionesDisponibles, funcionesIngresadas, correlativoFormulario, correlativoSubCategoria);
	}
	
	
	/**
	 * Reads the values posted by the form from imprimeFuncionProfesional and writes a page whose
	 * script opens SvltProcesaModulo through abrirEnOpenerParent with those values in the query
	 * string.
	 */
	private void enviaDatosFuncionProfesional(HttpServletRequest request, PrintWriter out){
		String nombreCompleto = request.getParameter("nombreCompleto");
		String rut = request.getParameter("rut");
		String funcion = request.getParameter("funcion");
		String form = request.getParameter("form");
		String subc = request.getParameter("subc");
		out.println("<html>"); 
		out.println("<head><title>ISUC: Asigna Funcion a Profesional </title></head>"); 
		out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
		out.println("<script language='javascript' SRC='javascript/persona.js'>");
		out.println("<!-- -->");
		out.println("</script>");
		out.println("<script language='javascript' SRC='js/ISUC.js'>");
		out.println("<!-- -->");
		out.println("</script>");
		out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'>");
		out.println("<body leftmargin='0' topmargin='0'>"); 		
		// Each value goes through escapeJs because it sits inside a double-quoted script string; a
		// missing parameter becomes the text "null" there.
		out.println("<script language='JavaScript'>abrirEnOpenerParent(\"SvltProcesaModulo?proc=modulo&modulo=profesional-equipo-medico&rut="+escapeJs(rut)+"&profesional="+escapeJs(nombreCompleto)+"&funcion="+escapeJs(funcion)+"&form="+escapeJs(form)+"&subc="+escapeJs(subc)+"\");</script>");
		out.println(" </body>"); 
		out.println("</html>");
	}
	
	/**
	 * Writes the selection page. Inside it, funcionesIngresadas holds the celda values (functions
	 * already on the team) and funcionesDisponibles holds FuncionEquipoMedico rows from the
	 * database; form and subc are carried along in hidden fields.
	 */
	private void imprimeFuncionProfesional(PrintWriter out, String nombreCompleto, String rut, Vector funcionesDisponibles, Vector funcionesIngresadas, String form, String subc){
		out.println("<html>"); 
		out.println("<head><title>ISUC: Asigna Funcion a Profesional </title></head>"); 
		out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
		out.println("<script language='javascript' SRC='javascript/persona.js'>");
		out.println("<!-- -->");
		out.println("</script>");
		out.println("<script language='javascript' SRC='js/ISUC.js'>");
		out.println("<!-- -->");
		out.println("</script>");	
		// The validation script is written only when some function is already entered; the
		// select's onChange below follows the same condition, so it never calls a function that
		// was not written.
		if (funcionesIngresadas.size() > 0){
			out.println("<script language='javascript'>");
			String valor = "";
			for (int i = 0; i < funcionesIngresadas.size(); i++){
				valor += escapeJs(funcionesIngresadas.get(i).toString())+",";
			}
			out.println("function validaFuncion(funcion){");
			// The list is never empty here, so dropping the last character always removes the
			// trailing comma. For example, ANESTESISTA and AYUDANTE give "ANESTESISTA,AYUDANTE,"
			// and then "ANESTESISTA,AYUDANTE".
			out.println("var celdas = '"+valor.substring(0, valor.length()-1)+"';");
			out.println("var splitCeldas = celdas.split(',');");
			// Only these two functions are refused when already present; any other function may be
			// chosen more than once.
			out.println(" if((funcion.value=='PRIMER CIRUJANO')||(funcion.value=='ANESTESISTA')) {");
			out.println("       for (i=0;i<splitCeldas.length;i++){");
			out.println("           if(splitCeldas[i]==funcion.value){");
			out.println("               alert('La función \"'+funcion.value+'\" ya fue ingresada, por favor intente nuevamente');");
			out.println("               document.getElementById('form').reset();");
			out.println("           }");
			out.println("       }");
			out.println(" }");
			out.println("}");
			out.println("</script>");
		}			
		out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'>");
		out.println("<body leftmargin='0' topmargin='0'>"); 
		out.println("      <div align='center' id='FiltroInicialFuncion'>"); 
		if (funcionesDisponibles.size() == 0){ // No existe funcion para asignar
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
			// The retry link has no proc, so it restarts at the entry page, which then depends on
			// the cookies set earlier.
			out.println("    <br>No existen funciones para asignar.<br><br><a href='"+getServletName()+"' class='pie'>&laquo;INTENTE NUEVAMENTE</a>");
			out.println(" </td></tr>");
			out.println("</table>");
			
		} else {
			// The form sets no method, so it is sent as GET, and its hidden proc value routes the
			// submission to enviaDatosFuncionProfesional.
			out.println("<form id ='form' name='form' action="+getServletName()+">");
			out.println("<input type='hidden' name='proc' value='abreProcesaModulo'/>");
			out.println("<input type='hidden' name='nombreCompleto' value='"+escapeHtml(nombreCompleto)+"'/>");
			out.println("<input type='hidden' name='rut' value='"+escapeHtml(rut)+"'/>");
			out.println("<input type='hidden' name='form' value='"+escapeHtml(form)+"'/>");
			out.println("<input type='hidden' name='subc' value='"+escapeHtml(subc)+"'/>");
			out.println("<table width='350' border='3' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>");
			out.println("                      <tr>");
			out.println("                        <td bgcolor='#FFFFFF'><table width='100%'  border='1' cellpadding='0' cellspacing='1' bordercolor='#315E95'>");
			out.println("                            <tr>");
			out.println("                              <td><table width='100%'  border='0' cellpadding='3' cellspacing='0' class='textonegro'>");
			out.println("                                  <tr>");
			out.println("                                    <td colspan='2' align='center' bgcolor='#315E95' class='textobco'><strong>Agregar a equipo m&eacute;dico </strong></td>");
			out.println("                                  </tr>");
			out.println("                                  <tr bgcolor='#FFFFF0'>");
			out.println("                                    <td width='19%'><strong>Nombre: </strong></td>");
			out.println("                                    <td>"+escapeHtml(nombreCompleto)+"</td>");
			out.println("                                  </tr>");
			out.println("                                  <tr bgcolor='#FFFFF0'>");
			out.println("                                    <td><strong>Rut: </strong></td>");
			out.println("                                    <td>"+escapeHtml(rut)+"</td>");
			out.println("                                  </tr>");
			out.println("                                  <tr bgcolor='#FFFFF0'>");
			out.println("                                    <td><strong>Funci&oacute;n:</strong></td>");
			out.println("                                    <td><select name='funcion' id='funcion'");
			if (funcionesIngresadas.size() > 0)
				out.println(" onChange='validaFuncion(this)' ");				
			out.println("class='campos'>");
			// The "default" value is the sentinel that the Agregar button checks before
			// submitting.
			out.println("                                        <option selected id='default' value='default'>Seleccione opción</option>");
			for (int i = 0; i < funcionesDisponibles.size(); i++){
				FuncionEquipoMedico funcion = (FuncionEquipoMedico)funcionesDisponibles.get(i);
				out.println("                                        <option value='"+funcion.descripcion+"'>"+funcion.descripcion+"</option>");
			}
			out.println("                                      </select>");
			out.println("                                    </td>");
			out.println("                                  </tr>");
			out.println("                                  <tr bgcolor='#F3F3C5'>");
			out.println("                                    <td colspan='2' align='center'><label for='Submit'></label>");
			out.println("                                        <input name='Button' type='button' class='boton' id='Submit' onClick='window.close();' value='Cancelar'>");
			// Agregar submits only after a real function is chosen; otherwise it shows an alert
			// and the form stays on the page.
			out.println("                                        <input name='Button' type='button' class='boton' id='Submit' onClick='var funcion = document.getElementById(\"funcion\").value; if (funcion!=\"default\"){this.form.submit();}else{alert(\"Debe ingresar función a profesional\")}' value='Agregar'></td>");
			out.println("                                  </tr>");
			out.println("                              </table></td>");
			out.println("                            </tr>");
			out.println("                        </table></td>");
			out.println("                      </tr>");
			out.println("</table>");
			out.println("</form>");
		}
		out.println("  </div>");
		out.println(" </body>"); 
		out.println("</html>");
	}
	
	/**
	 * Joins apaterno, amaterno and nombres from the session with single spaces, skipping any that
	 * are missing. For example, only amaterno "M" gives " M", and none of them gives "".
	 */
	private String getNombreCompleto(HttpSession session){
		String nombreCompleto = "";
		if (session.getAttribute("ISUC_BUSQXPACIENTE_"+"apaterno") != null)
			nombreCompleto += (String)session.getAttribute("ISUC_BUSQXPACIENTE_"+"apaterno");
		if (session.getAttribute("ISUC_BUSQXPACIENTE_"+"amaterno") != null)
			nombreCompleto += " "+(String)session.getAttribute("ISUC_BUSQXPACIENTE_"+"amaterno");
		if (session.getAttribute("ISUC_BUSQXPACIENTE_"+"nombres") != null)
			nombreCompleto += " "+(String)session.getAttribute("ISUC_BUSQXPACIENTE_"+"nombres");	
			return nombreCompleto;
	}
	
	private static String escapeJs(String s){
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++){
			char c = v.charAt(i);
			if (c < 0x20 || c > 0x7e || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&')
				sb.append("\\u").append(String.format("%04x", new Object[]{Integer.valueOf(c)}));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities so a value can go into element text
	 * or a quoted attribute; for example, a<b becomes a&lt;b, and null becomes "null".
	 */
	private static String escapeHtml(String s){
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++){
			char c = v.charAt(i);
			switch (c){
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
	
	/**
	 * Returns the RUT stored by recibePaciente, or an empty string when the search sent none.
	 */
	private String getRut(HttpSession session){
		String rut = "";
		if (session.getAttribute("ISUC_BUSQXPACIENTE_"+"rut") != null)
			rut = (String)session.getAttribute("ISUC_BUSQXPACIENTE_"+"rut");
		return rut;
	}
	
	/**
	 * Holds one row from ISUC_FN_LOV_FUNCION_EQMED; the page uses only descripcion, as both the
	 * option value and the option label.
	 */
	private class FuncionEquipoMedico{
		int correlativo_funcion;
		String codigo;
		String descripcion;
	}
	
	private class PrestacionIntervencionEncontrada {
		int correlativo_prestacion;
		String phosdescr;
		String phoscactu;
	}
	
	private class EquipoMedicoIntervencion {
		int sinonimoProfesional;
		String nombreProfesional;		
		String codigoFuncion;
		String descFuncion;
	}	
	
	private class IntervencionEncontrada {
		int correlativo_intervencion;
		int correlativo_estadia;
		String fechaIntervencion;
		String parametros;
		String nombrePaciente;
		String rutPaciente;
		String fechaNacimiento;
		String fechaHospitalizacion;
		String codAnestesia;
		String codRiesgo;
		String desAnestesia;
		String desRiesgo;
		String estado;
		int correlativoRegistro;		
	}
	
}
