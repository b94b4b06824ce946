package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the browser to the remote persona service and later receives its result. The form and subc
 * values are carried across that round trip in cookies.
 */
public class SvltBuscaPersona extends HttpServlet
{
	private static final String CONTENT_TYPE = "text/html; charset=ISO-8859-1";

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		Configuracion config = new Configuracion(getServletContext().getRealPath(""));
		config.setParameter("IpRemota",request.getRemoteAddr());
		config.setParameter("USUARIO",(String)request.getSession().getAttribute("USUARIO"));	
		
		String proc = null;
		proc = request.getParameter("proc");
		String cod_sistema = request.getParameter("cod_sistema");
		
		if(proc==null)
		{
			//Recuperar las cookies del request y determinar si ya existen los correlativos
			String correlativoFormulario=null;
			String correlativoSubCategoria=null;
			Cookie[] cookies = request.getCookies();
			// Cookie names match case-insensitively, and if a name repeats, the last matching
			// cookie wins.
			for(int k=0;cookies!=null && k<cookies.length;k++)
			{
				if(cookies[k].getName().equalsIgnoreCase("personaweb_form"))
					correlativoFormulario = cookies[k].getValue();
				else
					if(cookies[k].getName().equalsIgnoreCase("personaweb_subc"))
						correlativoSubCategoria = cookies[k].getValue();
			}
			
			//Setear las cookies si viene algo en el Request
			if(request.getParameter("form")!=null && request.getParameter("subc")!=null)
			{
				// Both form and subc must be present to replace the cookies. Otherwise both must
				// already exist as cookies, or the request stops with an error text.
				Cookie cookie = new Cookie("personaweb_form",request.getParameter("form"));
				response.addCookie(cookie);
				Cookie cookie2 = new Cookie("personaweb_subc",request.getParameter("subc"));
				response.addCookie(cookie2);
			}
			else
				//Si no se setearon cookies y tampoco se obtuvieron del cliente
				if(correlativoFormulario==null || correlativoSubCategoria==null)
				{
					out.println("Error en el sistema. Cierre esta ventana e intente de nuevo");
					return;
				}
			
			//Setear la cookie de rebote con el nombre de este servlet
			Cookie cookie = new Cookie("_SVLT",getServletName());
			response.addCookie(cookie);
			
			//Transferir el control al servicio remoto
			response.sendRedirect(config.getParameter("personaweb.personaweb.URL"));
			
			
			
		}
		else if(proc.equalsIgnoreCase("recibePaciente"))
		{
			// Any proc other than "recibePaciente" produces an empty response.
			recibePaciente(request,out,config);
			
		}	
		out.close();
	}
	
	private void recibePaciente(HttpServletRequest request,PrintWriter out,Configuracion config)
	{
		String rutaParametros="proc=modulo&modulo=personaweb";
		
		//Agregar los correlativos de formulario y subcategoria a los parametros de retorno
		//obteniendo estos valores desde las cookies
		String correlativoFormulario="";
		String correlativoSubCategoria ="";
		// Missing cookies leave form= and subc= empty rather than "null".
		Cookie[] cookies = request.getCookies();
		for(int k=0;cookies!=null && k<cookies.length;k++)
		{
			if(cookies[k].getName().equalsIgnoreCase("personaweb_form"))
				correlativoFormulario = cookies[k].getValue();
			else
				if(cookies[k].getName().equalsIgnoreCase("personaweb_subc"))
					correlativoSubCategoria = cookies[k].getValue();
		}
		
		rutaParametros+="&form="+correlativoFormulario;
		rutaParametros+="&subc="+correlativoSubCategoria;
		
		//Agregar el resto de los parametros de retorno a la cadena de parametros
		Enumeration nombres = request.getParameterNames();
		while(nombres.hasMoreElements())
		{
			String nombre = (String)nombres.nextElement();
			// proc is skipped because the string already begins with proc=modulo, so a second proc
			// would be duplicated. An extra x=1 gives
			// "proc=modulo&modulo=personaweb&form=12&subc=3&x=1".
			if(!nombre.equalsIgnoreCase("proc"))
				rutaParametros+="&"+nombre+"="+URLEncoder.encode(request.getParameter(nombre),StandardCharsets.UTF_8);
		}
		
		
		out.println("<script language='javascript' SRC='javascript/persona.js'>");
		out.println("<!-- -->");
		out.println("</script>");		
		
		out.println("<script language='javascript'>");
		
		out.println("abrirEnOpenerParent(\"SvltProcesaModulo?"+escaparJs(rutaParametros)+"\")");
		out.println("</script>");
	}
	
	//Escapa un texto para usarlo dentro de una cadena JavaScript entre comillas dobles
	private static String escaparJs(String texto)
	{
		return texto.replace("\\","\\\\").replace("\"","\\\"").replace("<","\\u003c")
				.replace("\r","\\r").replace("\n","\\n");
	}
}
