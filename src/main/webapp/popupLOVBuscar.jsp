<%@ page contentType="text/html; charset=ISO-8859-1" import="java.net.URLEncoder, cl.puc.med.isuc.funciones.PLSQLFunction, oracle.jdbc.rowset.OracleCachedRowSet" %><%!
	private static String escapa(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
%><%
	// Busqueda de una lista de valores "buscar" (CampoLOV): las filas de la funcion PL/SQL de
	// funcion (plsql:<FN>, sin argumentos, en la fuente de datos de ISUC) cuyo texto contiene lo
	// buscado, pagesize filas desde la start (1 la primera; pagesize 0: todas). Primera columna:
	// valor, segunda: texto. Elegir una la pone en <nombre> y Texto_<nombre> de la ventana que abrio esta.
	String nombre = request.getParameter("nombre");
	String funcion = request.getParameter("funcion");
	String buscar = request.getParameter("buscar") == null ? "" : request.getParameter("buscar");
	int pagesize = 0, start = 1;
	try { pagesize = Integer.parseInt(request.getParameter("pagesize").trim()); } catch (Exception e) {}
	try { start = Math.max(1, Integer.parseInt(request.getParameter("start").trim())); } catch (Exception e) {}
	String enlace = "popupLOVBuscar.jsp?nombre=" + URLEncoder.encode(nombre, "UTF-8") + "&funcion=" + URLEncoder.encode(funcion, "UTF-8")
			+ "&pagesize=" + pagesize + "&buscar=" + URLEncoder.encode(buscar, "UTF-8") + "&start=";
%><html><head><title>Busqueda</title>
<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>
<script language='javascript'>
function elige(a) {
  var nombre = document.forms['busqueda'].elements['nombre'].value;
  opener.document.getElementsByName(nombre)[0].value = a.getAttribute('data-valor');
  opener.document.getElementsByName('Texto_' + nombre)[0].value = a.textContent;
  window.close();
  return false;
}
</script></head><body>
<form name='busqueda' action='popupLOVBuscar.jsp' method='get' accept-charset='UTF-8'>
<input type='hidden' name='nombre' value='<%= escapa(nombre) %>'/><input type='hidden' name='funcion' value='<%= escapa(funcion) %>'/>
<input type='hidden' name='pagesize' value='<%= pagesize %>'/><input type='hidden' name='start' value='1'/>
<input type='text' class='campos' name='buscar' value='<%= escapa(buscar) %>'/> <input type='submit' class='boton' value='Buscar'/>
</form>
<div class='texto'><%
	int fila = 0;
	// solo un nombre de funcion: va en el texto de la llamada
	if (funcion != null && funcion.matches("plsql:[A-Za-z0-9_.$#]+"))
	{
		PLSQLFunction plsql = new PLSQLFunction();
		plsql.init(funcion, "jdbc/INFORMESCoreDS");
		plsql.setFunction(funcion.substring(6));
		OracleCachedRowSet filas = plsql.execute();
		int columnaTexto = filas.getMetaData().getColumnCount() > 1 ? 2 : 1;
		while (filas.next())
		{
			String texto = filas.getString(columnaTexto);
			if (texto == null || texto.toLowerCase().indexOf(buscar.toLowerCase()) < 0)
				continue;
			fila++;
			if (fila >= start && (pagesize <= 0 || fila < start + pagesize))
				out.println("<a href='#' data-valor='" + escapa(filas.getString(1)) + "' onClick='return elige(this)'>" + escapa(texto) + "</a><br/>");
		}
	}
	if (fila == 0)
		out.println("No se encontraron registros");
	if (start > 1)
		out.println("<a href='" + enlace + Math.max(1, start - pagesize) + "'>&laquo; Anteriores</a>");
	if (pagesize > 0 && fila >= start + pagesize)
		out.println("<a href='" + enlace + (start + pagesize) + "'>Siguientes &raquo;</a>");
%></div>
</body></html>
