<%@ page trimDirectiveWhitespaces="true" import="java.io.File, java.nio.file.Files, cl.puc.med.isuc.Configuracion" %><%
	// Entrega una imagen que guardo uploadForm.jsp; filename es solo un nombre en imagenes.dir.
	File archivo = new File(new Configuracion().getParameter("imagenes.dir"), new File(request.getParameter("filename")).getName());
	if (!archivo.isFile())
	{
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		return;
	}
	response.setContentType(application.getMimeType(archivo.getName()));
	Files.copy(archivo.toPath(), response.getOutputStream());
%>
