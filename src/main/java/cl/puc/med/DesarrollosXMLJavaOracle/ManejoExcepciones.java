/*
 * Turns exceptions into HTML written to a PrintWriter, and can also e-mail a report.
 * ManejarExcepcion writes the message and stack trace as visible text and then a JavaScript alert.
 * The Silenciosamente variants wrap the same text in an HTML comment.
 * ManejarExcepcionExplicitamente hides the details in a comment and alerts a message the caller
 * supplies. The variants that take mail parameters call ReportarExcepcion first, which sends the
 * trace to each comma-separated monitor address through NotificaViaEmail. ManejarPoolEnvenenado
 * stands apart: it resets a connection pool and retries once.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.StringTokenizer;

import javax.mail.MessagingException;

public class ManejoExcepciones {

	
	public static void ManejarExcepcion(Exception e, PrintWriter out,
								  String e_origen,
								  String e_monitores,
								  String nombre_sistema, String servidor_smtp, String usuario_smtp){

	  // If reporting throws, the catch writes the reporting exception instead of e, and no alert
	  // is shown.
	  try{ 
		  e.printStackTrace();
		  ReportarExcepcion(e, e_origen, e_monitores,nombre_sistema, servidor_smtp, usuario_smtp);
		  out.println("Error!\n");
		  // escaparHtml turns a null message into the text "null".
		  out.println(escaparHtml(e.getMessage()));
		  out.println("\n\n");
		  out.print(escaparHtml(trazaComoTexto(e)));

		  out.println("<script language=\"Javascript\">\n\nalert('No ha sido posible completar esta operación. \\n1. Cancele el proceso actual \\n2. Vuelva a intentar el proceso desde el inicio');\n\n</script>");
		}
		catch(Exception ex){
			ex.printStackTrace();
			out.println("Error!\n");
			out.println(escaparHtml(ex.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(ex)));
			
		}
		
	
	}



	
	public static void ManejarExcepcionSilenciosamente(Exception e, PrintWriter out,
												 String e_origen,
												 String e_monitores,
												 String nombre_sistema, String servidor_smtp, String usuario_smtp){

		try{ 
			e.printStackTrace();
			ReportarExcepcion(e, e_origen, e_monitores,nombre_sistema, servidor_smtp, usuario_smtp);
			out.println("\n\n<!-- Error!\n");
			out.println(escaparHtml(e.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(e)));
			out.println("\n\n-->\n\n");
		}
		catch(Exception ex){
			ex.printStackTrace();				
			out.println("\n\n<!-- Error!\n");
			out.println(escaparHtml(ex.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(ex)));
			out.println("\n\n-->\n\n");
		}
	
	}


	/**
	 * Same output as the reporting overload, but nothing is e-mailed.
	 */
	public static void ManejarExcepcion(Exception e, PrintWriter out){
			
		try{ 
			e.printStackTrace();
			out.println("Error!\n");
			out.println(escaparHtml(e.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(e)));
			out.println("<script language=\"Javascript\">\n\nalert('No ha sido posible completar esta operación. \\n1. Cancele el proceso actual \\n2. Vuelva a intentar el proceso desde el inicio');\n\n</script>");
		}
		catch(Exception ex){
			ex.printStackTrace();
			out.println("Error!\n");
			out.println(escaparHtml(ex.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(ex)));
			
		}
		
	
	}

	
	/**
	 * No e-mail; the details reach the page only inside an HTML comment.
	 */
	public static void ManejarExcepcionSilenciosamente(Exception e, PrintWriter out){
		
		try{ 
			e.printStackTrace();
			out.println("\n<!--Error!\n");
			out.println(escaparHtml(e.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(e)));
			out.println("\n\n-->\n\n");
		}
		catch(Exception ex){
			ex.printStackTrace();				
			out.println("\n\n<!-- Error!\n");
			out.println(escaparHtml(ex.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(ex)));
			out.println("\n\n-->\n\n");
		}
		
	}
	
	
	public static void ReportarExcepcion(Exception e,
								   			   String e_origen,
											   String e_monitores,
											   String nombre_sistema,
											   String servidor_smtp, 
											   String usuario_smtp)
	throws IOException,
		   UnsupportedEncodingException,
		   MessagingException{
		
	  // A null exception sends no mail and does nothing else.
	  if (e!=null) {
		e.printStackTrace();
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
	                
		try 
		{
		 String mensaje = e.getMessage();
		 pw.write("Error!\n");
		 // A null message is left out here, whereas the page handlers print "null".
		 if (mensaje != null){
			 pw.write(mensaje);
		 }
		 pw.write("\n\n");
		 e.printStackTrace(pw);				
			  
		 // The subject is the system name followed by ": Exception Report"; String.valueOf makes a
		 // null name read "null".
		 NotificaViaEmail(new StringBuffer(String.valueOf(nombre_sistema)).append(": Exception Report ").toString(), sw.toString(), e_origen, e_monitores, nombre_sistema, servidor_smtp, usuario_smtp);
	                
	
		} 
		finally 
		{
		  // Both writers are closed in the finally block, even when sending fails.
		  if (sw != null) sw.close();
		  if (pw != null) pw.close();
		}
	  }
	}
	  
	protected static void NotificaViaEmail(String tema, String cuerpo,
			 							   String email_origen, 
			 							   String emails_monitores_cc,
			 							   String nombre_sistema,
			 							   String servidor_smtp, 
			 							   String usuario_smtp) {


		// Empty tokens are skipped, so "m1,,m2" yields two sends, and spaces around addresses are
		// not trimmed. A null list throws NullPointerException here, outside the try, so it
		// reaches the caller's catch.
		StringTokenizer st = new StringTokenizer(emails_monitores_cc, ",");
		
		// The first failed send ends the loop: later monitors get nothing, and the error is
		// swallowed.
		try{
			while (st.hasMoreTokens()){
			      String email_monitor = st.nextToken();
					// The body is HTML-escaped and wrapped in a pre block, so the line breaks of
					// the stack trace survive in the HTML mail.
					Comun.enviaCorreoHTML(email_origen, email_monitor,"",
					                      new StringBuffer("Monitor ").append(nombre_sistema).toString(),
					                      tema,"",
					                      new StringBuffer("<pre>\n").append(escaparHtml(cuerpo)).append("\n</pre>").toString(),
					                      servidor_smtp,usuario_smtp);
			}
		}
		catch(Exception  e)
		{
		}
		
			      
	}

	
	
	/**
	 * Behaves like the silent reporting variant, then shows mensaje in an alert; if reporting
	 * fails, the catch runs and no alert appears.
	 */
	public static void ManejarExcepcionExplicitamente(Exception e, PrintWriter out, String mensaje,
			  										  String e_origen,
									 				  String e_monitores,
									  				  String nombre_sistema, String servidor_smtp, String usuario_smtp){
	
		try{ 
			e.printStackTrace();
			ReportarExcepcion(e, e_origen, e_monitores,nombre_sistema, servidor_smtp, usuario_smtp);
			out.println("\n\n<!-- Error!\n");
			out.println(escaparHtml(e.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(e)));
			out.println("\n\n-->\n\n");
			out.println(new StringBuffer("<script language=\"Javascript\">\n\nalert('").append(mensaje).append("');\n\n</script>").toString());
		}
		catch(Exception ex){
			ex.printStackTrace();				
			out.println("\n\n<!-- Error!\n");
			out.println(escaparHtml(ex.getMessage()));
			out.println("\n\n");
			out.print(escaparHtml(trazaComoTexto(ex)));
			out.println("\n\n-->\n\n");
		}
	
	}

	/**
	 * <p>Procedure para manejar de manera estandar el envenenamiento de un pool
	 * de conexiones a una base de datos.
	 * </p> 
	 * 
	 * <p>Caracteristicas:<br>
	 * <ul>
	 * <li>Intenta cerrar el pool</li>
	 * <li>Vuelve a intentar la conexion (la primera excepcion SQLException se ignora)</li>
	 * <li>Entrega por pantalla todos los errores involucrados</li>
	 * </ul>
	 * 
	 * </p>
	 *
	 * <p>En caso que la segunda instancia infructuosa de acceso se produzca, esta
	 * excepcion propaga hacia afuera de este metodo
	 * </p> 
	 * 
	 * @param pdc pool de conexiones a recuperar
	 * @return conexion obtenida del pool
	 * @throws SQLException si el segundo intento de conexion falla
	 * @throws InterruptedException 
	 */
	public static Connection ManejarPoolEnvenenado(PoolDeConexiones pdc) 
	throws InterruptedException, SQLException {
	
		Connection conn;
		
		try{
			// Cerramos el pool para dar de baja todas las conexiones y luego crear una fresca
			pdc.closeAllConnections();
			// Any SQLException in this block, whether from closing or from the first
			// getConnection, leads to the single retry below.
			conn = pdc.getConnection();
		}
		catch(java.sql.SQLException e){
			e.printStackTrace();
			// Probamos una vez mas
			conn = pdc.getConnection();
		}
		
		return conn;
		
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b";
	 * String.valueOf turns null into "null".
	 */
	private static String escaparHtml(String texto) {
		String s = String.valueOf(texto);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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

	/**
	 * The flush makes sure the whole trace is in the buffer before it is read.
	 */
	private static String trazaComoTexto(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
		
	}



}
