/*
 * Holds one update entry of a report: its text, its date and, optionally, two doctor names that
 * the constructor splits out of a pipe-separated string. imprimirHTML then writes the entry to a
 * PrintWriter as an HTML table whose body starts hidden and is shown or hidden by a client-side
 * CambiarAct link; x is used to build the element ids that tie the link to the body.
 */
package cl.puc.med.isuc;

import java.io.PrintWriter;

public class Actualizacion {
    String texto;
    String fecha;
    /**
     * Both doctor fields default to "" rather than null, so imprimirHTML can test length() without
     * a null check.
     */
    String drFirmante = "";
    String dr = ""; // Si existe, es el DR que creo el informe
    
    /**
     *   El texto viene con la forma "/html... | dr2 | dr1"
     *     dr2 es Dr. firmante
     *     dr1 es Dr. que hizo el informe
     */
    public Actualizacion(String txt, String fec){
    	// The pipe is escaped because split takes a regex, and the pieces are not trimmed; e.g.
    	// "T|A|B" gives texto "T", drFirmante "A", dr "B". With four or more pieces dr stays "".
    	// Trailing empty pieces are dropped by split, so "T||" yields one piece and texto keeps
    	// the whole string, pipes included.
    	String[] partes = txt.split("\\|");
    	if(partes.length == 1)
    		texto = txt;
    	else{
    		texto = partes[0];
    		drFirmante = partes[1];
    		if(partes.length == 3)
    			dr = partes[2];
    	}
    	
        fecha = fec;
    }
    public String getTexto(){
        return texto;
    }
    public String getFecha(){
        return fecha;
    }
    public String getDrFirmante(){
    	return drFirmante;
    }
    public String getDr(){
    	return dr;
    }
    
    /**
     * x must differ for each entry on a page, since it forms the ids "xcomp"+x and "comp"+x that
     * the onClick handler relies on.
     */
    public void imprimirHTML(int x, PrintWriter out, boolean sToolTip)
    {
        out.println("<table width='98%'  border='0' cellpadding='0' cellspacing='0' bordercolor='#000000' bgcolor='#FFFFDF' class='texto'>");
        out.println("  <tr> ");
        out.println("    <td colspan='2' align='center' valign='top'><table width='100%'  border='0' cellspacing='0' cellpadding='0'>");
        out.println("        <tr bordercolor='#000000' bgcolor='#FFFFDF' class='texto'>");
        out.println("          <td width='19' align='center'><img src='images/clip2.gif' width='14' height='20' vspace='1'></td>");
        out.println("          <td width='557'><strong><a id=xcomp" + x);
        out.println("      href='javascript:void(0);' onClick='CambiarAct(\"comp"+x+"\");'><img src='images/ic_min.gif' ");
        out.println("      width=14 height=14 border=0 align='absmiddle'></a> Actualizacion: ");
        out.println("            </strong>" + fecha + "</td>");
        out.println("        </tr>");
        out.println("      </table></td>");
        out.println("  </tr>");
        out.println("  <tr> ");
        out.println("    <td width='19' align='center' valign='top'><img src='images/punto.gif' width='1' height='1'></td>");
        // The body div starts with DISPLAY none, so the text stays hidden until the CambiarAct
        // link is clicked.
        out.println("    <td width='95%' valign='top'><div id='comp" + x + "' style='DISPLAY: none; MARGIN-LEFT: 0em'> ");
        out.println("        <table width='100%'  border='0' cellspacing='0' cellpadding='2'>");
        out.println("          <tr bordercolor='#000000' bgcolor='#FFFFDF' class='texto'> ");
        out.println("            <td valign='top'>");
        // Newlines in the text become <br> so line breaks survive in the HTML.
        out.println(texto.replaceAll("\\n", "<br>"));
        out.println("<br/>");
        // Each doctor line is written only when that name is non-empty, so an entry with no pipe
        // shows no doctor lines.
        if(drFirmante.length() > 0)
        	out.println("<br/>Dr.:" + drFirmante);
        if(dr.length() > 0)
        	out.println("<br/>Dr.:" + dr);        
        out.println("            </td>");
        out.println("          </tr>");
        out.println("          <tr bordercolor='#000000' bgcolor='#FFFFDF' class='texto'> ");
        out.println("            <td valign='top' bgcolor='#FFFFDF'><table width='100%'  border='0' cellspacing='0' cellpadding='0'>");
        out.println("                <tr> ");
        out.println("                  <td height='1' bgcolor='#CC0000'><img src='images/punto.gif' width='1' height='1'></td>");
        out.println("                </tr>");
        out.println("              </table></td>");
        out.println("          </tr>");
        out.println("        </table>");
        out.println("      </div></td>");
        out.println("  </tr>");
        out.println("</table>");
        out.println("<br>");
    }
}
