/*
 * Serves the ISUC pages for GET and POST alike. Each request resolves the user from the u
 * parameter, then the PORTAL_USER cookie, then the session. It builds a fresh Configuracion and
 * dispatches on the info, dataXML, proc, re, form and subc inputs to stream a PDF or to write an
 * HTML page: the catalogue, a form, a save or approval, a report or an embedded form. Permission
 * checks use action codes against the user's action list for the subcategory: 1 for a new record,
 * 13 for an existing one and 3 to approve. The session carries USUARIO, DELETE_ACTION and the
 * dataXML of the last form shown.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Categoria;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.Informe;
import cl.puc.med.isuc.Plantilla;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.SubCategoria;
import cl.puc.med.isuc.Usuario;
import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.dto.FormularioDTO;
import cl.puc.med.isuc.web.BotonMensaje;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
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

import org.w3c.dom.Document;

/**
 * Pantalla principal de ISUC: los formularios que el usuario puede abrir, el formulario nuevo
 * (prellenado con el dataXML que envian los modulos) o el de un registro, su guardado, su
 * aprobacion y su informe (y PDF), y la pagina de no autorizado. El formulario se envia a este
 * mismo servlet.
 */
public class SvltISUC extends HttpServlet
{
	/**
	 * Applies to every HTML page; the PDF branch replaces it with application/pdf before writing
	 * bytes.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=ISO-8859-1";

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
	 * GET takes the same dispatch, so the plain links this servlet writes (catalogue, PDF,
	 * informe, editar) reach the same branches as the posted form.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		response.setContentType(CONTENT_TYPE);
		HttpSession session = request.getSession();

		// El usuario lo entrega la pagina que llama (u), que queda en la cookie PORTAL_USER como en
		// SvltAPA (los modulos la leen en la pagina), o esa cookie
		String usuario = request.getParameter("u");
		// A non-empty u refreshes the cookie for 3 * 3600 = 10800 seconds. Path "/" makes the
		// cookie visible to every page on the host.
		if (usuario != null && usuario.length() > 0)
		{
			Cookie cookie = new Cookie("PORTAL_USER", usuario);
			cookie.setMaxAge(3 * 3600);
			cookie.setPath("/");
			response.addCookie(cookie);
		}
		Cookie[] cookies = request.getCookies();
		// The cookie is read only when u is missing or empty, and the loop stops at the first
		// PORTAL_USER it finds.
		for (int k = 0; (usuario == null || usuario.length() == 0) && cookies != null && k < cookies.length; k++)
			if (cookies[k].getName().equalsIgnoreCase("PORTAL_USER"))
				usuario = cookies[k].getValue();
		// Only a non-empty value overwrites the session user. With neither u nor cookie, an
		// earlier session user stays, and a session that never had one yields null, which leads to
		// the no-authorised page.
		if (usuario != null && usuario.length() > 0)
			session.setAttribute("USUARIO", usuario);
		usuario = (String) session.getAttribute("USUARIO");

		// The permission helpers build Usuario from this config alone, so USUARIO must be set on
		// it before any check runs.
		Configuracion config = new Configuracion(getServletContext().getRealPath(""));
		config.setParameter("IpRemota", request.getRemoteAddr());
		config.setParameter("USUARIO", usuario);

		// An empty default lets every equalsIgnoreCase below run without a null check.
		String proc = request.getParameter("proc") == null ? "" : request.getParameter("proc");
		String re = request.getParameter("re");
		String info = request.getParameter("info");
		// dataXML is read from the request attributes, not the parameters, so it is non-null only
		// when another component set it before this servlet ran.
		Document dataXML = (Document) request.getAttribute("dataXML");

		try
		{
			// The PDF branch runs before getWriter because a response cannot hand out both its
			// writer and its output stream. A missing or non-numeric info makes parseInt throw,
			// which surfaces as a ServletException.
			if (proc.equalsIgnoreCase("pdf"))
			{
				Informe informe = new Informe(Integer.parseInt(info), config);
				// Any action in the subcategory is enough to download; no specific action code is
				// required.
				if (usuario == null || !accesoSubCategoria(informe.getRegistro().getFormulario().getSubCategoria().getCorrelativo(), config))
				{
					PrintWriter pw = response.getWriter();
					noAutorizado(pw);
					pw.close();
					return;
				}
				byte[] pdf = informe.getInformePDF(informe.getRegistro().getEstado());
				response.setContentType("application/pdf");
				response.setHeader("Content-Disposition", "inline; filename=\"" + informe.getFileNamePDF() + ".pdf\"");
				OutputStream os = response.getOutputStream();
				os.write(pdf);
				os.close();
				return;
			}
			PrintWriter out = response.getWriter();
			// The order of the branches decides precedence: info beats dataXML, dataXML beats
			// proc, and re is checked only after every named proc. For example, proc=editar&re=12
			// matches no proc branch and falls through to the re branch, which shows record 12 as
			// an editable form.
			if (usuario == null || proc.equalsIgnoreCase("NA"))
				noAutorizado(out);
			else if (info != null && info.length() > 0)
				muestraInforme(out, new Informe(Integer.parseInt(info), config), config, session);
			else if (dataXML != null)
				// formulario prellenado por un modulo (SvltProcesaModulo)
				muestraFormulario(out, formulario(request, config), dataXML, null, session, config);
			else if (proc.equalsIgnoreCase("guardar") || proc.equalsIgnoreCase("aprobar"))
				guarda(out, request, proc, session, config);
			else if (proc.equalsIgnoreCase("informe"))
				generaInforme(out, new Registro(Integer.parseInt(re), config), request.getParameter("plan"), config, session);
			else if (proc.equalsIgnoreCase("embebido"))
				muestraEmbebido(out, request, config);
			else if (re != null && re.length() > 0)
				muestraRegistro(out, new Registro(Integer.parseInt(re), config), null, session, config);
			else if (request.getParameter("form") != null && request.getParameter("subc") != null)
				// formulario nuevo: el equipo medico vacio recibe los profesionales que agrega SvltProcesaModulo
				muestraFormulario(out, formulario(request, config), Util.getDocumentFromString("<data><equipo_medico/></data>"), null, session, config);
			else
				catalogo(out, usuario, config);
			// Every branch writes to out and returns here. Exceptions, including
			// NumberFormatException from a missing or non-numeric re, info, form or subc, are
			// wrapped in ServletException.
			out.close();
		}
		catch (Exception e)
		{
			throw new ServletException(e);
		}
	}

	/**
	 * Requires numeric form and subc parameters; otherwise parseInt throws.
	 */
	private static Formulario formulario(HttpServletRequest request, Configuracion config)
	{
		return new Formulario(Integer.parseInt(request.getParameter("form")),
				new SubCategoria(Integer.parseInt(request.getParameter("subc")), config), config);
	}

	/**
	 * Indica si el usuario tiene la accion en la subcategoria, sin las acciones que la sesion le
	 * quita (DELETE_ACTION, que deja SvltAPA: "1" o "1,13").
	 */
	private static boolean permitido(int accion, int subCategoria, HttpSession session, Configuracion config)
	{
		// Wrapping both lists in commas makes indexOf match whole codes only. With actions "1,13",
		// checking 3 looks for ",3," in ",1,13," and fails, even though "13" contains a 3. A
		// missing DELETE_ACTION becomes ",null,", which removes no numeric code.
		String quitadas = "," + session.getAttribute("DELETE_ACTION") + ",";
		String acciones = "," + new Usuario(config).getObtieneAccionesSubCategoria(subCategoria) + ",";
		return acciones.indexOf("," + accion + ",") >= 0 && quitadas.indexOf("," + accion + ",") < 0;
	}

	/** Indica si el usuario tiene alguna accion en la subcategoria. */
	private static boolean accesoSubCategoria(int subCategoria, Configuracion config)
	{
		// Concatenating with "" turns a null result into "null", so a null list and a blank list
		// both deny access.
		String acciones = "" + new Usuario(config).getObtieneAccionesSubCategoria(subCategoria);
		return acciones.trim().length() > 0 && !acciones.equals("null");
	}

	/**
	 * Opens html, head and body; every caller must close them with </body></html>.
	 */
	private static void cabecera(PrintWriter out, String titulo)
	{
		out.println("<html><head><title>ISUC - " + titulo + "</title>");
		out.println("<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>");
		out.println("<script language='javascript' src='js/ISUC.js'></script></head><body>");
	}

	private static void noAutorizado(PrintWriter out)
	{
		cabecera(out, "No autorizado");
		BotonMensaje[] botones = { new BotonMensaje("salir", "Salir", "window.close();return false;") };
		out.println(BotonMensaje.generarMensaje("Usted no est\u00e1 autorizado para realizar esta acci\u00f3n", botones, 515));
		out.println("</body></html>");
	}

	/** Categorias, subcategorias y formularios en que el usuario puede crear registros. */
	private static void catalogo(PrintWriter out, String usuario, Configuracion config)
	{
		cabecera(out, "Formularios");
		// The user name is escaped before going into the page.
		out.println("<h3 class='titulos'>Formularios de " + SvltProcesaModulo.escapaXml(usuario) + "</h3>");
		// Builds a three-level list: category, subcategory, form. Each form link carries form and
		// subc and no other input, so it lands in the new-form branch of doPost.
		Vector categorias = Categoria.getCategoriasUsuario(config, usuario, 1);
		for (int i = 0; i < categorias.size(); i++)
		{
			Categoria categoria = (Categoria) categorias.get(i);
			out.println("<p class='texto'><strong>" + categoria.getNombre() + "</strong></p><ul>");
			Vector subCategorias = categoria.getSubCategoriasUsuario(config, usuario, 1);
			for (int j = 0; j < subCategorias.size(); j++)
			{
				SubCategoria subCategoria = (SubCategoria) subCategorias.get(j);
				out.println("<li class='texto'>" + subCategoria.getDescripcion() + "<ul>");
				Vector formularios = subCategoria.getFormularios(config);
				for (int k = 0; k < formularios.size(); k++)
				{
					Formulario f = (Formulario) formularios.get(k);
					out.println("<li><a href='SvltISUC?form=" + f.getCorrelativoFormulario() + "&subc=" + subCategoria.getCorrelativo() + "'>" + f.getNombre() + "</a></li>");
				}
				out.println("</ul></li>");
			}
			out.println("</ul>");
		}
		out.println("</body></html>");
	}

	/**
	 * Formulario con los datos dados (de un registro, o para uno nuevo), que queda en la sesion
	 * (dataXML) para los modulos; con los botones de guardar, aprobar e informe que el usuario
	 * puede usar, y un aviso si lo hay.
	 */
	private static void muestraFormulario(PrintWriter out, Formulario f, Document datos, String aviso, HttpSession session, Configuracion config)
	{
		int subc = f.getSubCategoria().getCorrelativo();
		// DOM getAttribute returns "" for a missing attribute. Data built from
		// "<data><equipo_medico/></data>" therefore has no record and is checked against code 1;
		// data with a sinonimo is checked against code 13.
		String re = datos.getDocumentElement().getAttribute("sinonimo");
		Registro registro = (re.length() > 0) ? new Registro(Integer.parseInt(re), config) : null;
		if (!permitido(registro == null ? 1 : 13, subc, session, config))
		{
			noAutorizado(out);
			return;
		}
		// The data is stored in the session only after the permission check passes, so a denied
		// request leaves the previous dataXML in place.
		session.setAttribute("dataXML", datos);
		f.setAction("SvltISUC");
		f.setProc("guardar");
		f.setData(datos);
		cabecera(out, f.getNombre());
		out.println("<a href='SvltISUC' class='pie'>&laquo; Formularios</a>");
		out.println("<h3 class='titulos'>" + f.getNombre() + (registro == null ? "" : " - registro " + re) + "</h3>");
		out.println(f.getHTMLInsercion());
		// An approved record (estado "A", any case) gets neither Guardar nor Aprobar. The Informe
		// button still appears when the form supports reports.
		boolean aprobado = registro != null && "A".equalsIgnoreCase(registro.getEstado());
		out.println("<p>");
		if (!aprobado)
		{
			out.println("<input type='button' class='boton' value='Guardar' onClick='ISUC_enviaFormulario(\"guardar\")'/>");
			if (permitido(3, subc, session, config))
				out.println("<input type='button' class='boton' value='Aprobar' onClick='ISUC_enviaFormulario(\"aprobar\")'/>");
		}
		if (registro != null && f.soportaGenerarInforme())
			out.println("<input type='button' class='boton' value='Informe' onClick='location.href=\"SvltISUC?proc=informe&re=" + re + "\"'/>");
		out.println("</p>");
		if (aviso != null)
			out.println("<script language='javascript'>" + aviso + "</script>");
		out.println("</body></html>");
	}

	private static void muestraRegistro(PrintWriter out, Registro registro, String aviso, HttpSession session, Configuracion config)
	{
		muestraFormulario(out, registro.getFormulario(), registro.getXML(), aviso, session, config);
	}

	/**
	 * Los parametros del request; los que vienen repetidos (listas multiples) unidos con ";", sin
	 * las repeticiones vacias (dos modulos escriben el mismo campo oculto usuario.portal_username).
	 */
	private static Hashtable parametros(HttpServletRequest request)
	{
		// The first value is kept even when empty, and only later empty values are dropped. Values
		// ["a","","b"] give "a;b", while ["","x"] give ";x".
		Hashtable h = new Hashtable();
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();)
		{
			String nombre = (String) e.nextElement();
			String[] valores = request.getParameterValues(nombre);
			StringBuffer valor = new StringBuffer(valores[0]);
			for (int i = 1; i < valores.length; i++)
				if (valores[i].length() > 0)
					valor.append(";").append(valores[i]);
			h.put(nombre, valor.toString());
		}
		return h;
	}

	/**
	 * Guarda lo ingresado (con los formularios embebidos, cuyos campos llegan con el numero del
	 * formulario adelante) y, para aprobar, revisa antes los campos obligatorios y las advertencias.
	 */
	private static void guarda(PrintWriter out, HttpServletRequest request, String proc, HttpSession session, Configuracion config)
	{
		Formulario f = formulario(request, config);
		Hashtable h = parametros(request);
		// An existing record takes its subcategory from the stored record, not from the subc
		// parameter.
		boolean nuevo = h.get("re") == null || ((String) h.get("re")).length() == 0;
		int subc = nuevo ? f.getSubCategoria().getCorrelativo()
				: new Registro(Integer.parseInt((String) h.get("re")), config).getFormulario().getSubCategoria().getCorrelativo();
		// Saving needs code 1 for a new record or code 13 for an existing one; approving also
		// needs code 3.
		if (!permitido(nuevo ? 1 : 13, subc, session, config)
				|| (proc.equalsIgnoreCase("aprobar") && !permitido(3, subc, session, config)))
		{
			noAutorizado(out);
			return;
		}
		// An embedded form is processed only when its number followed by "re" was posted. For
		// embedded form 42, the keys "42re" and "42campo" reach it as "re" and "campo".
		Vector embebidos = f.getFormulariosRelacionados("EMB");
		for (int i = 0; i < embebidos.size(); i++)
		{
			String prefijo = "" + ((FormularioDTO) embebidos.get(i)).getCorrelativoFormulario();
			if (h.get(prefijo + "re") == null)
				continue;
			Hashtable he = new Hashtable();
			for (Enumeration e = h.keys(); e.hasMoreElements();)
			{
				String nombre = (String) e.nextElement();
				if (nombre.startsWith(prefijo))
					he.put(nombre.substring(prefijo.length()), h.get(nombre));
			}
			Formulario embebido = new Formulario(Integer.parseInt(prefijo), f.getSubCategoria(), config);
			// Each embedded record is attached to f before the main form's data is read, so the
			// attached records go with the main record that getDatosIngresados returns.
			f.addRegistroEmbebido(embebido.getDatosIngresadosEmbebidos(he));
		}
		Registro registro = f.getDatosIngresados(h);
		String aviso = null;
		// When required fields are missing, the record is still saved unapproved and an alert is
		// shown. When only warnings remain, a confirm dialog is shown; if the user accepts, it
		// resubmits with back=si, and on that second pass the warnings are skipped and the estado
		// becomes "A".
		if (proc.equalsIgnoreCase("aprobar"))
		{
			String faltan = registro.validoPreAprobacion();
			String advertencias = registro.advertenciaPreAprobacion();
			if (!"OK".equals(faltan))
				aviso = "alert('No se puede aprobar. Faltan datos obligatorios:" + faltan + "');";
			else if (!"OK".equals(advertencias) && !"si".equals(h.get("back")))
				aviso = "if (confirm('Hay datos sin llenar:" + advertencias + "\\n\\u00bfAprueba de todas formas?')) {"
						+ " creaCampoHidden(document.forms['datos_formulario'], 'back', 'si'); ISUC_enviaFormulario('aprobar'); }";
			else
				registro.setEstado("A");
		}
		// On failure only the error page is written: no report is generated and the form is not
		// shown again.
		if (!registro.guardar())
		{
			cabecera(out, f.getNombre());
			BotonMensaje[] botones = { new BotonMensaje("volver", "Volver", "history.back();return false;") };
			out.println(BotonMensaje.generarMensaje("No se pudo guardar el registro: " + registro.getMsjerror(), botones, 515));
			out.println("</body></html>");
			return;
		}
		// The record is reloaded by its number, so the report and the form shown afterwards use
		// the stored data.
		Registro guardado = new Registro(registro.getCorrelativo(), config);
		// el informe se guarda con cada registro (documentGeneration="enabled_always") o al aprobarlo
		if (f.soportaGenerarInformeSiempre() || ("A".equals(registro.getEstado()) && f.soportaGenerarInforme()))
			guardaInforme(guardado, null, config);
		if (aviso == null)
			aviso = "alert('Registro " + registro.getCorrelativo() + ("A".equals(registro.getEstado()) ? " aprobado" : " guardado") + "');";
		muestraRegistro(out, guardado, aviso, session, config);
	}

	/**
	 * Genera y guarda (sobre el anterior) el informe del registro con la plantilla pedida, o con la
	 * primera del formulario; null si el formulario no tiene plantillas.
	 */
	private static Informe guardaInforme(Registro registro, String plan, Configuracion config)
	{
		// The first template is taken, then replaced by any template whose number equals plan.
		// With templates 5 and 7, plan "7" gives 7, while plan null or "9" keeps 5. An empty list
		// returns null.
		Vector plantillas = registro.getFormulario().getPlantillas();
		Plantilla plantilla = null;
		for (int i = 0; i < plantillas.size(); i++)
			if (plantilla == null || ("" + ((Plantilla) plantillas.get(i)).getCorrelativo()).equals(plan))
				plantilla = (Plantilla) plantillas.get(i);
		if (plantilla == null)
			return null;
		Vector registros = new Vector();
		registros.add(registro);
		Informe informe = new Informe(plantilla, registros, config);
		informe.setEstado(registro.getEstado());
		informe.guardar(true);
		return informe;
	}

	private static void generaInforme(PrintWriter out, Registro registro, String plan, Configuracion config, HttpSession session)
	{
		// Generating a report needs code 13, even though viewing one only needs some action in the
		// subcategory.
		if (!permitido(13, registro.getFormulario().getSubCategoria().getCorrelativo(), session, config))
		{
			noAutorizado(out);
			return;
		}
		Informe informe = guardaInforme(registro, plan, config);
		if (informe == null)
		{
			cabecera(out, "Informe");
			BotonMensaje[] botones = { new BotonMensaje("volver", "Volver", "history.back();return false;") };
			out.println(BotonMensaje.generarMensaje("El formulario no tiene plantilla de informe", botones, 515));
			out.println("</body></html>");
			return;
		}
		muestraInforme(out, informe, config, session);
	}

	/** El informe, con su PDF y, si el registro aun se puede editar, el enlace para editarlo. */
	private static void muestraInforme(PrintWriter out, Informe informe, Configuracion config, HttpSession session)
	{
		Registro registro = informe.getRegistro();
		Formulario f = registro.getFormulario();
		if (!accesoSubCategoria(f.getSubCategoria().getCorrelativo(), config))
		{
			noAutorizado(out);
			return;
		}
		cabecera(out, "Informe " + informe.getCorrelativo());
		out.println("<a href='SvltISUC' class='pie'>&laquo; Formularios</a>");
		out.println("<a href='SvltISUC?proc=pdf&info=" + informe.getCorrelativo() + "' class='pie'>PDF</a>");
		// The edit link uses proc=editar, which doPost handles through its re branch. It is shown
		// only while the record is not approved and the user holds code 13.
		if (!"A".equalsIgnoreCase(registro.getEstado()) && permitido(13, f.getSubCategoria().getCorrelativo(), session, config))
			out.println("<a href='SvltISUC?proc=editar&re=" + registro.getCorrelativo() + "' class='pie'>Editar</a>");
		out.println("<hr/>");
		out.println(informe.getXHTML());
		out.println("</body></html>");
	}

	/** Formulario embebido (sin form propio; sus campos llevan adelante el numero del formulario). */
	private static void muestraEmbebido(PrintWriter out, HttpServletRequest request, Configuracion config)
	{
		Formulario f = formulario(request, config);
		String re = request.getParameter("re");
		// Without re, the embedded fields are rendered with no data.
		if (re != null && re.length() > 0)
			f.setData(new Registro(Integer.parseInt(re), config).getXML());
		cabecera(out, f.getNombre());
		out.println(f.getHTMLEmbebidoInsercion());
		out.println("</body></html>");
	}
}
