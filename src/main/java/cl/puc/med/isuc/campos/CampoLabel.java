/*
 * Renders a read-only text label as HTML. procesa lets the superclass read the element first and
 * then takes the text and java_lbl attributes. getHTMLTop opens a div holding the label and an
 * optional script block, and getHTMLBottom closes that div. Binding and filled-data generation do
 * nothing, so a label adds nothing to the result XML.
 */
package cl.puc.med.isuc.campos;

import java.util.Hashtable;

import org.w3c.dom.Element;

public class CampoLabel  extends CampoISUC
{
	private String text;
	private String java_lbl;
	
	public CampoLabel()
	{
	}
	
	public void procesa(Element e)
	{
		super.procesa(e);		
		text=e.getAttribute("text");
		java_lbl=e.getAttribute("java_lbl");	
	}
	
	public StringBuffer getHTMLTop()
	{
		StringBuffer sb = new StringBuffer();
		// A private field renders as nothing unless the configuration defines muestraPrivado.
		// getHTMLBottom makes the same test, so the div is either opened and closed or not written
		// at all.
		if (privado && (config.getParameter("muestraPrivado") == null)) return sb; 
		sb.append(new StringBuffer( "<div id='div_").append(nombre).append("'").toString());
		if (cssclass != null)	sb.append(new StringBuffer( " class='").append(cssclass).append("'").toString());
		// Only one style attribute is written. When both x and y are non-zero, the next line
		// writes an absolutely positioned style, with cssstyle appended, in place of this one.
		if (cssstyle != null && !((x!=0) && (y!=0)))	sb.append(new StringBuffer( " style='").append(cssstyle).append("'").toString());
		if ((x!=0) && (y!=0)) sb.append(new StringBuffer( " style='position:absolute;top:").append(y).append("px;left:").append(x).append("px;").append(cssstyle!=null?" "+cssstyle:"").append("'" ).toString());
		sb.append(">");
		sb.append(new StringBuffer( "<label id='lbl_").append(nombre).append("'>").toString());
		if (text != null) sb.append(text);
		sb.append("</label>");
		if (java_lbl != null) { sb.append("<script language='javascript'>");sb.append(java_lbl);sb.append("</script>");}
		return sb;
	}
	
	public StringBuffer getHTMLBottom()
	{
		StringBuffer sb = new StringBuffer();
		if (privado && (config.getParameter("muestraPrivado") == null)) return sb; 
		sb.append("</div>");			
		return sb;	
	}
	
	public void dataBind()
	{	
	}
	
	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
	}

}
