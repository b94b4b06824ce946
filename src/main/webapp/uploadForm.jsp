<%@ page contentType="text/html; charset=ISO-8859-1" import="java.io.File, javax.servlet.MultipartConfigElement, javax.servlet.http.Part, cl.puc.med.isuc.Configuracion" %><%
	// Sube la imagen del campo idResource (CampoImagen) al directorio del parametro imagenes.dir
	// (ISUC,imagenes,dir), con un nombre nuevo que queda en el campo <idResource> y en su vista
	// previa preview_<idResource> de la ventana que abrio esta.
	String guardada = null;
	if ("POST".equalsIgnoreCase(request.getMethod()))
	{
		File directorio = new File(new Configuracion().getParameter("imagenes.dir"));
		directorio.mkdirs();
		// Jetty lee el multipart de una pagina sin <multipart-config> con este atributo
		request.setAttribute("org.eclipse.jetty.multipartConfig", new MultipartConfigElement(directorio.getPath()));
		Part imagen = request.getPart("imagen");
		String original = imagen.getSubmittedFileName();
		File archivo = File.createTempFile("img", original.lastIndexOf('.') < 0 ? "" : original.substring(original.lastIndexOf('.')), directorio);
		imagen.write(archivo.getName());
		guardada = archivo.getName();
	}
%><html><head><title>Subir imagen</title>
<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>
<script language='javascript'>
function devuelve(nombre) {
  var campo = new URLSearchParams(location.search).get('idResource');
  opener.document.getElementById(campo).value = nombre;
  opener.document.getElementById('preview_' + campo).src = 'verImagen.jsp?filename=' + encodeURIComponent(nombre);
  window.close();
}
</script></head><body><%
	if (guardada != null)
		out.println("<script language='javascript'>devuelve('" + guardada + "');</script>");
%>
<form method='post' enctype='multipart/form-data'>
<input type='file' name='imagen' class='campos' size='10'/> <input type='submit' class='boton' value='Subir'/>
</form>
</body></html>
