/*
 * Turns biopsy-report requests into a redirect or a short HTML message page. A GET is replayed as
 * an auto-submitting POST back to this servlet. doPost reads the form and subcategory ids from
 * configuration and requires a user in parameter u, remembering it in a PORTAL_USER cookie. It
 * then dispatches on proc (crear, informar, ver, entregar) using two database lookups keyed by the
 * biopsy number. buscaRegistroBiopsia finds the form-data record, and buscaInformeBiopsia finds
 * the report, marking non-approved reports with -2.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.SubCategoria;
import cl.puc.med.isuc.Usuario;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.web.BotonMensaje;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class SvltAPA extends HttpServlet
{
	/**
	 * Used for both GET and POST responses; ISO-8859-1 is also the charset decodificar uses for
	 * URL decoding.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=ISO-8859-1";

	/**
	 *
	 * @param config ServletConfig
	 * @throws ServletException
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// Set the response message's MIME type
		response.setContentType(CONTENT_TYPE);
		// Allocate a output writer to write the response message into the network socket
		PrintWriter out = response.getWriter();

		// The query string becomes hidden fields of a self-submitting form, so the GET is replayed
		// as a POST and handled by doPost; e.g. "?u=x&proc=ver&b=12" becomes three hidden inputs
		// posted to SvltAPA.
		imprimeForm(out, "SvltAPA?" + request.getQueryString());
	}

	/**
	 * doPost
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// Caching is disabled because each answer depends on the current user and on report state
		// read from the database.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		// Parameter u carries the user; if it is absent the request is treated as unauthenticated
		// further down.
		String usuario = request.getParameter("u");

		// Busca propiedades en el archivo
		Configuracion config = new Configuracion(getServletContext().getRealPath(""));

		// These values go into the configuration before SubCategoria, Formulario and Usuario are
		// built from it below.
		config.setParameter("IpRemota", request.getRemoteAddr());
		config.setParameter("USUARIO", usuario);

		// The form and subcategory ids come from configuration, not the request; these raw strings
		// are later placed into SQL and redirect URLs.
		String form = config.getParameter("modulo.apa.form");
		String subc = config.getParameter("modulo.apa.subc");

		// A missing or non-numeric property leaves the id at 0 because parse errors are swallowed,
		// but the unparsed strings are still used for queries and URLs.
		int _subc = 0;
		int _form = 0;

		try
		{
			_subc = Integer.parseInt(subc);
		}
		catch (NumberFormatException e)
		{
		}


		try
		{
			_form = Integer.parseInt(form);
		}
		catch (NumberFormatException e)
		{
		}


		// f is the target of the autorizadoA(f, n) permission checks made in the crear and
		// informar branches.
		SubCategoria s = new SubCategoria(_subc, config);
		Formulario f = new Formulario(_form, s, config);
		Usuario u = new Usuario(config);

		// With no user, the stored user name is blanked and the request is sent to the NA page.
		if (usuario == null)
		{
			Cookie[] cookies = request.getCookies();

			if (cookies != null)
			{
				for (int i = 0; i < cookies.length; i++)
				{
					if (cookies[i].getName().equalsIgnoreCase("PORTAL_USER"))
					{
						cookies[i].setValue("");
						cookies[i].setMaxAge(0);

						// The replacement cookie has an empty value, max age -1 (a browser-session
						// cookie) and path "/", so it overwrites the PORTAL_USER the browser holds
						// for the whole site.
						Cookie cookie = new Cookie("PORTAL_USER", "");
						cookie.setMaxAge(-1);
						cookie.setPath("/");
						response.addCookie(cookie);
					}
				}
			}

			// The return is needed so nothing is written to the response after the redirect.
			response.sendRedirect("SvltISUC?proc=NA");
			return;
		}

		// Remembers the user for 3 hours (10800 seconds) across every path of the site.
		Cookie cookie_portal_user = new Cookie("PORTAL_USER", usuario);
		cookie_portal_user.setMaxAge(3 * 3600); // 3h * 3600seg
		cookie_portal_user.setPath("/");
		response.addCookie(cookie_portal_user);

		// b is the biopsy number and c an admission correlative; at least one must be present.
		String correlativoBiopsia = request.getParameter("b");
		String correlativoIngreso = request.getParameter("c");
		String proc = request.getParameter("proc");


		// Set the response message's MIME type
		response.setContentType(CONTENT_TYPE);
		// Allocate a output writer to write the response message into the network socket
		PrintWriter out = response.getWriter();


		// When both b and c are sent, b takes precedence in every branch. An unrecognised proc
		// value runs no branch and reaches the return with an empty response.
		if (proc != null && (correlativoBiopsia != null || correlativoIngreso != null))
		{
			if (proc.equalsIgnoreCase("crear"))
			{
				if (correlativoBiopsia != null)
				{
					// -1 means no form record exists for this biopsy.
					int correlativoRegistro = buscaRegistroBiopsia(correlativoBiopsia, form, subc);

					// A missing record with permission 1 on f leads to the create-by-biopsy
					// search, and an existing record with permission 13 leads to editing. Any
					// other combination goes to NA.
					if (correlativoRegistro == -1 && u.autorizadoA(f, 1))
					{
						// El informe para la biopsia consultada NO Existe
						response.sendRedirect(new StringBuffer("SvltBuscaPersonaBiopsia?proc=buscaxbiopsia&form=").append(form).append("&subc=").append(subc).append("&nbiops=").append(correlativoBiopsia).toString());
					}
					else if (correlativoRegistro != -1 && u.autorizadoA(f, 13))
					{
						// El informe para la biopsia consultada EXISTE
						response.sendRedirect(new StringBuffer("SvltISUC?proc=editar&form=").append(form).append("&subc=").append(subc).append("&re=").append(correlativoRegistro).toString());
					}
					else
					{
						response.sendRedirect("SvltISUC?proc=NA");
						return;
					}
				}
				else
				{
					// With only c, the search is by admission correlative, and no permission is
					// checked on this path.
					response.sendRedirect(new StringBuffer("SvltBuscaPersonaBiopsia?proc=buscaxcorring&form=").append(form).append("&subc=").append(subc).append("&corring=").append(correlativoIngreso).toString());
				}
			}
			else if (proc.equalsIgnoreCase("informar"))
			{
				HttpSession session = request.getSession();
				// DELETE_ACTION is set before any outcome, so it stays in the session even when a
				// message page is shown.
				session.setAttribute("DELETE_ACTION", "1");

				int[] nInforme = new int[1];
				int informe = 0;

				if (correlativoBiopsia != null)
				{
					// Both lookups use the same filters: the first gives the form-data record id,
					// the second the report id, -1 or -2.
					int correlativoRegistro = buscaRegistroBiopsia(correlativoBiopsia, form, subc);
					int correlativoInforme = buscaInformeBiopsia(correlativoBiopsia, nInforme, form, subc);

					// The order matters. A missing record is handled first. Any report value other
					// than -2 then takes the approved branch, including -1 when the record exists
					// but the report query finds no row.
					if (correlativoRegistro == -1)
					{
						// El informe para la biopsia consultada NO Existe
						out.println("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'");
						out.println("xmlns:isuc='http://www.med.puc.cl/2005/informes'>");
						out.println("<head>");
						out.println("<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>");
						out.println("</head>");
						// The request-supplied biopsy number is XML-escaped before it is written
						// into the HTML.
						String textmsj = new StringBuffer("El informe para la biopsia N\u00ba ").append(SvltProcesaModulo.escapaXml(correlativoBiopsia)).append(" no ha sido creado").toString();
						// Only slot 0 is filled here; slot 1 stays null.
						BotonMensaje[] botones = new BotonMensaje[2];
						botones[0] = new BotonMensaje("aceptar", "Salir", "window.close();return false;");
						out.println(BotonMensaje.generarMensaje(textmsj, botones, 515));
					}
					else if (correlativoInforme != -2)
					{
						// El informe tiene estado aprobado
						informe = nInforme[0];
						out.println("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'");
						out.println("xmlns:isuc='http://www.med.puc.cl/2005/informes'>");
						out.println("<head>");
						out.println("<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>");
						out.println("</head>");
						String textmsj = new StringBuffer("El informe N\u00ba ").append(correlativoRegistro).append(" correspondiente a la biopsia N\u00ba ").append(correlativoBiopsia).append(", ya no es editable pues est\u00e1 APROBADO.").toString();
						BotonMensaje[] botones = new BotonMensaje[2];
						botones[0] = new BotonMensaje("aceptar", "Salir", "window.close();return false;");

						// The "Ver Informe" button needs permission 4 through the single-argument
						// check. Its script sets proc to "editar" and info to the report id, then
						// submits the enclosing form.
						if (u.autorizadoA(4))
						{
							botones[1] = new BotonMensaje("ver", "Ver Informe", new StringBuffer("this.form.proc.value=\"editar\";this.form.info.value=\"").append(correlativoInforme).append("\";this.form.submit();").toString());
						}

						out.println(BotonMensaje.generarMensaje(textmsj, botones, 515));
					}
					else
					{
						// A report that is not approved is editable only with permission 13 on f.
						if (u.autorizadoA(f, 13))
						{
							// El informe se puede editar
							response.sendRedirect(new StringBuffer("SvltISUC?proc=editar&form=").append(form).append("&subc=").append(subc).append("&re=").append(correlativoRegistro).toString());
						}
						else
						{
							response.sendRedirect("SvltISUC?proc=NA");
							return;
						}
					}
				}
				else
				{
					response.sendRedirect(new StringBuffer("SvltBuscaPersonaBiopsia?proc=buscaxcorring&form=").append(form).append("&subc=").append(subc).append("&corring=").append(correlativoIngreso).toString());
				}
			}
			else if (proc.equalsIgnoreCase("ver"))
			{
				HttpSession session = request.getSession();
				// Unlike informar, this branch stores "1,13" under the same session attribute.
				session.setAttribute("DELETE_ACTION", "1,13");
				
				int[] nInforme = new int[1];
				int informe = 0;

				// With only c, ver and entregar write nothing, and the response is left empty.
				if (correlativoBiopsia != null)
				{
					// ver uses only the report lookup and checks no permission before redirecting.
					int correlativoInforme = buscaInformeBiopsia(correlativoBiopsia, nInforme, form, subc);

					if (correlativoInforme == -1)
					{
						// El informe para la biopsia consultada NO Existe
						out.println("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'");
						out.println("xmlns:isuc='http://www.med.puc.cl/2005/informes'>");
						out.println("<head>");
						out.println("<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>");
						out.println("</head>");
						String textmsj = new StringBuffer("El informe para la biopsia N\u00ba ").append(SvltProcesaModulo.escapaXml(correlativoBiopsia)).append(" no ha sido creado").toString();
						BotonMensaje[] botones = new BotonMensaje[2];
						botones[0] = new BotonMensaje("aceptar", "Salir", "window.close();return false;");
						out.println(BotonMensaje.generarMensaje(textmsj, botones, 515));
					}
					else if (correlativoInforme == -2)
					{
						// El informe aun no esta aprobado
						informe = nInforme[0];
						// For a non-approved report, buscaInformeBiopsia returns -2 and puts the
						// real id in nInforme[0]. Both this branch and the next open the same
						// editing URL.
						response.sendRedirect(new StringBuffer("SvltISUC?proc=editar&info=").append(informe).toString());
					}
					else
					{
						response.sendRedirect(new StringBuffer("SvltISUC?proc=editar&info=").append(correlativoInforme).toString());
					}
				}
			}
			else if (proc.equalsIgnoreCase("entregar"))
			{
				// entregar sets no session attribute and redirects only for approved reports.
				int[] nInforme = new int[1];
				int informe = 0;

				if (correlativoBiopsia != null)
				{
					// The record id is used only in the message text of the non-approved case.
					int correlativoRegistro = buscaRegistroBiopsia(correlativoBiopsia, form, subc);
					int correlativoInforme = buscaInformeBiopsia(correlativoBiopsia, nInforme, form, subc);

					if (correlativoInforme == -1)
					{
						// El informe para la biopsia consultada NO Existe
						out.println("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'");
						out.println("xmlns:isuc='http://www.med.puc.cl/2005/informes'>");
						out.println("<head>");
						out.println("<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>");
						out.println("</head>");
						String textmsj = new StringBuffer("El informe para la biopsia N\u00ba ").append(SvltProcesaModulo.escapaXml(correlativoBiopsia)).append(" no ha sido creado").toString();
						BotonMensaje[] botones = new BotonMensaje[2];
						botones[0] = new BotonMensaje("aceptar", "Salir", "window.close();return false;");
						out.println(BotonMensaje.generarMensaje(textmsj, botones, 515));
					}
					else if (correlativoInforme == -2)
					{
						// El informe aun no esta aprobado
						informe = nInforme[0];
						out.println("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'");
						out.println("xmlns:isuc='http://www.med.puc.cl/2005/informes'>");
						out.println("<head>");
						out.println("<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>");
						out.println("</head>");
						String textmsj = new StringBuffer("El informe N\u00ba ").append(correlativoRegistro).append(" correspondiente a la biopsia N\u00ba ").append(correlativoBiopsia).append(", no ha sido aprobado a\u00fan").toString();
						BotonMensaje[] botones = new BotonMensaje[2];
						botones[0] = new BotonMensaje("aceptar", "Salir", "window.close();return false;");
						out.println(BotonMensaje.generarMensaje(textmsj, botones, 515));
					}
					else
					{
						// El informe se puede editar o ver
						response.sendRedirect(new StringBuffer("SvltISUC?proc=editar&info=").append(correlativoInforme).toString());
					}
				}
			}

			// Every proc branch has already redirected or written its page by this point.
			return;
		}
		else
		{
			response.sendRedirect("SvltISUC?proc=NA");
		}
	}

	/**
	 *
	 * @param correlativoBiopsia String
	 * @param form String
	 * @return int
	 */
	int buscaRegistroBiopsia(String correlativoBiopsia, String form, String subc)
	{
		// Stays -1 when no row matches or the query throws SQLException.
		int correlativoRegistro = -1;

		// The header table name and the schema namespace are suffixed with the form id; e.g. form
		// "7" reads XMLDB_HEADER_F7 with schemaF7.xsd. All three tables are joined on
		// correlativo_datos_formulario.
		String sql = new StringBuffer("select r.correlativo_datos_formulario from isucdatoform r,").append(" isuc_datos_informe di , XMLDB_HEADER_F").append(form).append(" x").toString();
		sql = new StringBuffer(sql).append(" where di.correlativo_datos_formulario=r.correlativo_datos_formulario").toString();
		sql = new StringBuffer(sql).append(" and r.correlativo_estr_formulario=").append(form).append(" and correlativo_subcategoria=").append(subc).toString();
		// numero_biopsia is extracted from the XML header and compared as a string literal, with
		// single quotes doubled so they stay inside that literal.
		sql = new StringBuffer(sql).append(" and extractValue(x.header,'/isuc:data/numero_biopsia/text()','xmlns:isuc=\"http://www.med.puc.cl/2005/informes/schemaF").append(form).append(".xsd\"')='").append(correlativoBiopsia.replace("'", "''")).append("'").toString();
		sql = new StringBuffer(sql).append(" and x.correlativo_datos_formulario=r.correlativo_datos_formulario").toString();

		try
		{
			GenericSQLQuery gsql = new GenericSQLQuery();
			gsql.init("ISUC", "jdbc/INFORMESCoreDS");
			gsql.setQuerySQL(sql);
			OracleCachedRowSet rs = gsql.execute();

			// Only the first row is read. With several matches, the chosen row depends on database
			// order, since the query has no ORDER BY.
			if (rs.next())
				correlativoRegistro = rs.getInt(1);

			rs.close();
		}
		catch (SQLException e)
		{
			// The error is logged, and callers receive -1, which they treat as "not found".
			e.printStackTrace(System.err);
		}

		return correlativoRegistro;
	}

	/**
	 *
	 * @param correlativoBiopsia String
	 * @param form String
	 * @return int
	 */
	int buscaInformeBiopsia(String correlativoBiopsia, int[] nInforme, String form, String subc)
	{
		// The result is -1 when there is no row and -2 when the report exists with an estado other
		// than "A" (its id then goes to nInforme[0]). Otherwise it is the approved report id. E.g.
		// row (45,"B") sets nInforme[0]=45 and returns -2, while (45,"A") returns 45.
		int correlativoInforme = -1;

		String sql = new StringBuffer("select di.correlativo_informe,r.estado from isucdatoform r,").append(" isuc_datos_informe di, XMLDB_HEADER_F").append(form).append(" x").toString();
		sql = new StringBuffer(sql).append(" where di.correlativo_datos_formulario=r.correlativo_datos_formulario").toString();
		sql = new StringBuffer(sql).append(" and r.correlativo_estr_formulario=").append(form).append(" and correlativo_subcategoria=").append(subc).toString();
		sql = new StringBuffer(sql).append(" and extractValue(x.header,'/isuc:data/numero_biopsia/text()','xmlns:isuc=\"http://www.med.puc.cl/2005/informes/schemaF").append(form).append(".xsd\"')='").append(correlativoBiopsia.replace("'", "''")).append("'").toString();
		sql = new StringBuffer(sql).append(" and x.correlativo_datos_formulario=r.correlativo_datos_formulario").toString();

		try
		{
			GenericSQLQuery gsql = new GenericSQLQuery();
			gsql.init("ISUC", "jdbc/INFORMESCoreDS");
			gsql.setQuerySQL(sql);
			OracleCachedRowSet rs = gsql.execute();

			if (rs.next())
			{
				correlativoInforme = rs.getInt(1);
				String estado = rs.getString(2);

				// nInforme is written only in the non-approved case, so otherwise the caller's
				// array keeps its previous value.
				if (!estado.equalsIgnoreCase("A"))
				{
					nInforme[0] = correlativoInforme;
					correlativoInforme = -2;
				}
			}

			rs.close();
		}
		catch (SQLException e)
		{
			e.printStackTrace(System.err);
		}

		return correlativoInforme;
	}

	/**
	 *
	 * @param out PrintWriter
	 * @param url String
	 */
	void imprimeFrame(PrintWriter out, String url)
	{
		// Writes a page with one frame, sized to all rows, that loads url.
		out.println("<html>");
		out.println("  <head>");
		out.println("    <title>Sistema de Informes</title>");
		out.println("  </head>");
		out.println("  <frameset frameborder='0' border='0' rows='*'>");
		out.println(new StringBuffer("    <frame src='").append(url).append("'>").toString());
		out.println("  </frameset>");
		out.println("</html>");
	}

	/**
	 *
	 * @param out PrintWriter
	 * @param url String
	 */
	void imprimeForm(PrintWriter out, String url)
	{
		out.println("<html>");
		out.println("  <head>");
		out.println("    <title>Sistema de Informes</title>");
		out.println("  </head>");
		out.println("  <body>");

		// The text before "?" becomes the form action. E.g. "SvltAPA?a=1&b" posts to SvltAPA with
		// a="1" and b="".
		String urls[] = url.split("\\?");

		out.println(new StringBuffer("  <form action='").append(urls[0]).append("' method='post'>").toString());

		if (urls.length > 1)
		{
			String urlss[] = urls[1].split("&");

			for (int g = 0; g < urlss.length; g++)
			{
				// The limit of 2 keeps any further '=' inside the value; e.g. "x=a=b" gives name x
				// and value "a=b".
				String urlsss[] = urlss[g].split("=", 2);
				// Parametros sin valor se envian vacios
				String valor = urlsss.length > 1 ? urlsss[1] : "";
				// Names and values are URL-decoded first, so percent-encoded characters arrive as
				// text. They are then XML-escaped so they cannot break out of the quoted
				// attribute.
				out.println(new StringBuffer("<input type='hidden' name='").append(SvltProcesaModulo.escapaXml(decodificar(urlsss[0]))).append("' value='").append(SvltProcesaModulo.escapaXml(decodificar(valor))).append("'/>").toString());
			}
		}

		out.println("  </form>");

		// There is no submit button; this script posts the form as soon as the page loads.
		out.println("<script language='JavaScript'>document.forms[0].submit();</script>");

		out.println(" </body>");
		out.println("</html>");
	}

	/**
	 * Decodes %XX sequences as ISO-8859-1 and '+' as a space. Malformed input makes URLDecoder
	 * throw, and the raw string is returned unchanged.
	 */
	private static String decodificar(String s)
	{
		try
		{
			return URLDecoder.decode(s, "ISO-8859-1");
		}
		catch (Exception e)
		{
			return s;
		}
	}

}
