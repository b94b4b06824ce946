/*
 * Lists the interventions recorded for one stay (estadia) and renders them as an HTML checkbox
 * form. doGet reads the stay number from the request and calls buscaIntervenciones. That method
 * runs the PL/SQL function ISUC_FN_PREST_HOSPITALARIAS and turns each row into an
 * IntervencionEncontrada. doGet then writes one of three responses: a selection table posting to
 * SvltProcesaModulo, an internal-error message when the lookup failed, or a one-button notice when
 * the list is empty. Every request value echoed into HTML passes through escaparHtml.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.isuc.web.BotonMensaje;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.rowset.OracleCachedRowSet;

public 	class SvltBuscaIntervenciones extends HttpServlet
{
	/**
	 * The page is declared as windows-1252, so the accented literals written below are encoded in
	 * that charset.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
		// POST and GET share one code path, so form fields are read the same way whichever method
		// the caller uses.
		doGet(request, response);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException 
	{
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		
		Configuracion config = new Configuracion(getServletContext().getRealPath(""));
		config.setParameter("IpRemota",request.getRemoteAddr());
		// getSession creates a session if none exists; when no USUARIO attribute is stored, null
		// is what gets set.
		config.setParameter("USUARIO",(String)request.getSession().getAttribute("USUARIO"));	
		
		String proc =	request.getParameter("proc");	
		String form =	request.getParameter("form");
		String subc =	request.getParameter("subc");
		String reml =	request.getParameter("re");
		
		String textoEstadia = request.getParameter("estadia.correlativo_estadia");
		// When the parameter is absent the stay number stays 0 and the lookup still runs with 0.
		int nestadia=0;
		if(textoEstadia!=null)
		{
			try
			{
				nestadia=Integer.parseInt(textoEstadia);
			}
			catch(java.lang.NumberFormatException e)
			{		
				// A non-numeric value such as "12a" gets this plain-text line and no HTML page.
				out.println("Numero de Estadía incorrecto");
				return;
			}
		}
			
		// Only a missing proc or "lanzarmodulo" produces a page; any other proc value leaves the
		// response empty and just closes the writer.
		if(proc==null || proc.equalsIgnoreCase("lanzarmodulo"))
		{
			out.println("<html>");
			out.println("<head><title>Buscador Intervenciones de Estadía</title></head>");
			out.println("<style>BODY,TD {font-family:Arial; font-size:8pt;} </style>");
			out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
			out.println("<script language='JavaScript' src='js/ISUC.js'></script>");
			out.println("<body>");
			
			Vector intervenciones = buscaIntervenciones(nestadia);
			
			// The random suffix gives a name from frame_0 to frame_99999. The same string goes to
			// renombraOpener and to the form's target below, so the two must stay identical.
			String frameOpener="frame_"+(int)(Math.random()*100000);
			out.println("<script language='JavaScript'>renombraOpener('"+frameOpener+"');</script>");
			
			
			out.println("<table width='100%' border='3' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>");
			out.println("<form action='SvltProcesaModulo' method='post' target='"+frameOpener+"' onSubmit='window.close()'>");
			out.println("<input type='hidden' name='proc' value='modulo'>");
			out.println("<input type='hidden' name='modulo' value='intervenciones'>");
			out.println("<input type='hidden' name='form' value='"+escaparHtml(form)+"'>");
			out.println("<input type='hidden' name='subc' value='"+escaparHtml(subc)+"'>");
			
			// buscaIntervenciones returns null only after an SQLException, which is why null and
			// an empty vector lead to different messages.
			if(intervenciones!=null && intervenciones.size()>0)
			{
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
				out.println("                                 <td height='14' align='center' class='piebco'>Intervenciones Estadía # "+nestadia+"</td>");
				out.println("                                 <td width='10' align='right' class='piebco'/>");
				out.println("                              </tr>");
				out.println("                           </table>");
				out.println("                        </td>");
				out.println("                     </tr>");
				out.println("                     <tr bgcolor='#FFFFF0'>");
				out.println("                        <td align='center'>");
				out.println("<table border='1' cellspacing='0' cellpadding='3' style='border:1px solid #666666' class='piegris'>");
				
				out.println("<tr class='negro'><td></td><td>Código Prestación</td><td>Nombre de la Prestación</td><td>Nombre del Tipo de Prestación</td><td>Número del Formulario</td><td>Fecha Intervención</td></tr>");
				
				int i=0;
				int correlativo_prestacion;
				for(Enumeration is = intervenciones.elements(); is.hasMoreElements();)
				{
					// The index i and the enumeration advance once per pass, so elementAt(i) and
					// nextElement() yield the same object and the checkbox name matches ie.
					correlativo_prestacion=((IntervencionEncontrada)intervenciones.elementAt(i)).correlativo_prestacion;
					i++;
					IntervencionEncontrada ie = (IntervencionEncontrada)is.nextElement();
					// The checkbox value joins date, code and description with spaces, for example
					// "date CODE description", escaped for the single-quoted attribute.
					out.print("<tr><td><input type='checkbox' "+"name='int_"+correlativo_prestacion+"' value='"+escaparHtml(ie.fecha_intervencion+" "+ie.phoscactu
									+" "+ie.phosdescr)+"'");
					// A box is pre-checked when the request already carries the matching field,
					// e.g. int_42 for prestacion 42, so earlier selections survive a reload.
					if(request.getParameter("int_"+ie.correlativo_prestacion)!=null)
						out.print(" checked='1'");
					out.println("/></td><td>"+escaparHtml(ie.phoscactu)+"</td><td>"+escaparHtml(ie.phosdescr)+"</td><td>"+escaparHtml(ie.des_flex)+"</td><td>"+
							escaparHtml(ie.nro_form_ingreso)+"</td><td>"+escaparHtml(ie.fecha_intervencion)+"</td></tr>");
					ie = null;
				}
				out.println("</table>");
				out.println("<input type='submit' value='Seleccionar'>");
				out.println("                      </td>");
				out.println("                     </tr>");
				out.println("                  </table>");
				out.println("               </td>");
				out.println("            </tr>");
				out.println("         </table>");
				out.println("      </td>");
				out.println("   </tr></form>");
				out.println("</table>");
				out.println("</body></html>");
				

			}
			else if(intervenciones==null)
			{
				String mensaje="Error interno en Sistema";
				out.println(mensaje);
			}
			else
			{
				String textmsj=" No  hay  intervenciones  o  procedimientos  registrados  para <br> la  estadía  Nº "+nestadia;
				BotonMensaje botones[] = new BotonMensaje[1];
				BotonMensaje botmsj = new BotonMensaje();
				botmsj.name="aceptar";
				botmsj.value="Aceptar";
				botmsj.onClick="window.close();return false;";
				botones[0]=botmsj;
				// The notice's only button closes the window and returns false so nothing else
				// runs on click.
				out.println(BotonMensaje.generarMensaje(textmsj,botones,515));
				
			}
			
		}
		out.close();
	}
	
	//***********************************
	// Escapa un texto para usarlo dentro de un atributo HTML
	//***********************************
	private static String escaparHtml(String texto) {
		// Null input returns null, and string concatenation then writes the text "null" into the
		// attribute, e.g. value='null' when form is missing.
		if(texto==null)
			return null;
		// The ampersand must be replaced first; otherwise "<" would become "&lt;" and then
		// "&amp;lt;".
		return texto.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
				.replace("'","&#39;").replace("\"","&quot;");
	}
	
	//***********************************
	// Clase usada para cada una de las intervenciones encontradas
	//***********************************
	private class IntervencionEncontrada {
		/**
		 * Filled from result-set columns 1 to 7 in buscaIntervenciones; correlativo_prestacion
		 * keys the checkbox names.
		 */
		int correlativo_intervencion;
		int correlativo_prestacion;
		String fecha_intervencion;
		String nro_form_ingreso;
		String des_flex;
		String phosdescr;
		String phoscactu;
	}
	
	
	/**
	 * Returns the collected rows, or null if the query throws. An empty vector means the function
	 * returned no rows.
	 */
	private Vector buscaIntervenciones(int nestadia) {
		Vector intervenciones = new Vector();
		PLSQLFunction plsql = new PLSQLFunction();
		plsql.init("ISUC","jdbc/INFORMESCoreDS");
		plsql.setFunction("ISUC_FN_PREST_HOSPITALARIAS");
		plsql.setTipos("NUMERIC");
		
		// The stay number is passed as text, matching the single NUMERIC type declared just above.
		plsql.setParametros(1,nestadia+"");
		
		OracleCachedRowSet rs = null;
		
		try {		
			rs = plsql.execute();			
			while(rs.next()) {
				IntervencionEncontrada i = new IntervencionEncontrada();
				// Columns are read by position, so the function's select order must stay:
				// intervention, prestacion, code, description, type, date, form number.
				i.correlativo_intervencion = rs.getInt(1);
				i.correlativo_prestacion = rs.getInt(2);
				i.phoscactu = rs.getString(3);
				i.phosdescr = rs.getString(4);
				i.des_flex = rs.getString(5);
				i.fecha_intervencion = rs.getString(6);
				i.nro_form_ingreso = rs.getString(7);
				intervenciones.add(i);
			}
		}
		catch ( SQLException ex ) {
			System.err.println("SQLException en buscaIntervenciones:"+ex.getMessage());
			// Returning from the catch still runs the finally block, so the row set is closed on
			// the error path too.
			return null;
		}
		finally {
			if(rs!=null) {
				try {
					// Failures while closing are swallowed, so a close error never replaces an
					// already-built result.
					rs.close();
					rs=null;
				}	catch (SQLException ex) {
				}
			}
		}
		return intervenciones;
	}
}
