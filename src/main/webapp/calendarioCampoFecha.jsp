<%@ page contentType="text/html; charset=ISO-8859-1" import="java.net.URLEncoder, java.text.SimpleDateFormat, java.util.Calendar" %><%
	// Calendario del campo fecha n (CampoFecha, en el iframe ifr_cal_<n>): el mes actual corrido en
	// f meses. Elegir un dia pone la fecha en el campo, en el formato de CampoFecha (dd-MM-yyyy), y
	// oculta div_cal_<n>.
	int f = 0;
	try { f = Integer.parseInt(request.getParameter("f")); } catch (NumberFormatException e) {}
	String n = request.getParameter("n") == null ? "" : request.getParameter("n");
	String enlace = "calendarioCampoFecha.jsp?n=" + URLEncoder.encode(n, "UTF-8") + "&f=";
	String[] meses = { "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre" };
	SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
	Calendar dia = Calendar.getInstance();
	dia.set(Calendar.DAY_OF_MONTH, 1);
	dia.add(Calendar.MONTH, f);
	int mes = dia.get(Calendar.MONTH);
%><html><head>
<link rel='stylesheet' type='text/css' href='css/estiloformulario.css'/>
<script language='javascript'>
function elige(fecha) {
  var n = new URLSearchParams(location.search).get('n');
  parent.document.getElementsByName(n)[0].value = fecha;
  parent.document.getElementById('div_cal_' + n).style.visibility = 'hidden';
  return false;
}
</script></head>
<body style='margin:0; background-color:#FAFAFA'>
<table class='pie' cellspacing='0' cellpadding='1' width='100%'>
<tr><td><a href='<%= enlace + (f - 1) %>'>&laquo;</a></td><td colspan='5' align='center'><b><%= meses[mes] %> <%= dia.get(Calendar.YEAR) %></b></td><td align='right'><a href='<%= enlace + (f + 1) %>'>&raquo;</a></td></tr>
<tr><td>L</td><td>M</td><td>M</td><td>J</td><td>V</td><td>S</td><td>D</td></tr>
<tr><%
	// la semana empieza el lunes
	for (int i = 0; i < (dia.get(Calendar.DAY_OF_WEEK) + 5) % 7; i++) out.print("<td></td>");
	while (dia.get(Calendar.MONTH) == mes)
	{
		if (dia.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY && dia.get(Calendar.DAY_OF_MONTH) > 1) out.print("</tr><tr>");
		out.print("<td align='right'><a href='#' onClick='return elige(\"" + formato.format(dia.getTime()) + "\")'>" + dia.get(Calendar.DAY_OF_MONTH) + "</a></td>");
		dia.add(Calendar.DAY_OF_MONTH, 1);
	}
%></tr>
</table>
</body></html>
