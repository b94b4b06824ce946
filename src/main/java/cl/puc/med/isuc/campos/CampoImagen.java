/*
 * Image-upload field that reads size limits and a data path from its XML element. It renders a
 * labelled upload button, a hidden input with the current value and a preview image, and exports
 * the submitted value into the filled-data XML.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CampoImagen extends CampoISUC {

	/**
	 * Preview size in pixels, 40 by 40 by default; maxwidth and maxheight only cap these values.
	 */
	protected int width = 40;
	protected int height = 40;
	protected int maxwidth;
	protected int maxheight;

	public void procesa(Element e) {
		super.procesa(e);
		String widths = e.getAttribute("width");
		String heights = e.getAttribute("height");
		String maxwidths = e.getAttribute("maxwidth");
		String maxheights = e.getAttribute("maxheight");

		data = e.getAttribute("data");

		// A max value clamps the requested size, e.g. width 300 with maxwidth 200 gives 200; one
		// NumberFormatException abandons the remaining parses and keeps the results already made.
		try {
			if (widths != null && widths.length() > 0)
				width = java.lang.Integer.parseInt(widths);
			if (heights != null && heights.length() > 0)
				height = java.lang.Integer.parseInt(heights);
			if (maxwidths != null && maxwidths.length() > 0) {
				maxwidth = java.lang.Integer.parseInt(maxwidths);
				if (maxwidth < width)
					width = maxwidth;
			}
			if (maxheights != null && maxheights.length() > 0) {
				maxheight = java.lang.Integer.parseInt(maxheights);
				if (maxheight < height)
					height = maxheight;
			}

		} catch (java.lang.NumberFormatException ex) {
		}
	}

	public StringBuffer getHTMLTop() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div id='div_" + nombre + "'");
		
		// Absolute positioning is used only when both x and y are non-zero, and it merges cssstyle
		// into that style attribute; otherwise cssstyle gets its own attribute, so at most one
		// style attribute is written.
		if (x != 0 && y != 0) {
			sb.append(" style='position:absolute; top:" + y + "px; left:" + x + "px;" + (cssstyle != null ? " " + cssstyle : "") + "'");
		}
		
		if (cssclass != null) {
			sb.append(" class='" + cssclass + "'");
		}
		if (cssstyle != null && !(x != 0 && y != 0)) {
			sb.append(" style='" + cssstyle + "'");
		}
		sb.append(">");
		sb.append("<span class='"
				+ cssclass
				+ "'>"
				+ label 
				+ "</span> <input type='button' value='Subir Imagen' onClick='window.open(\"uploadForm.jsp?idResource="+nombre+"\",\"upload\",\"width=250,height=60,menubar=0,location=no,resizable=no,scrollbars=no,status=no\")'/>" 
				);
		// The value sits inside single-quoted attributes, so it goes through escapaAtributo; an
		// empty value shows the blank image instead of a preview.
		if ( value!=null ) sb.append("<input type='hidden' name='" +   nombre + "' id='" + nombre + "' value='" + escapaAtributo(value) + "'/>");
		if (value != null && value.length() > 0) { 
			sb.append("&nbsp;<img lowsrc='images/loading.gif' src='verImagen.jsp?filename=" + escapaAtributo(value) + "' ");
		} else {
			sb.append("&nbsp;<img src='images/blanco.gif' ");
		}
		// A non-positive size leaves that attribute out.
		if ( width > 0 ) sb.append("width='"+width+"' ");
		if ( height > 0 ) sb.append("height='"+height+"' ");
		sb.append("id='preview_" + nombre + "' />");
		return sb;
	}
	
	public StringBuffer getHTMLBottom() {
		StringBuffer sb = new StringBuffer();
		sb.append("</div>");
		return sb;
	}

	/**
	 * Replaces both quote characters and both angle brackets with entities; every other character,
	 * '&' included, passes through.
	 */
	private static String escapaAtributo(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\'': out.append("&#39;"); break;
				case '"': out.append("&quot;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	public void dataBind() {
	}

	/**
	 * Writes the submitted value under an element named after the field, after the two Codificador
	 * conversions; when the request lacks the field, nothing is appended.
	 */
	public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
		Element nuevo = raiz.getOwnerDocument().createElement(nombre);
		String dato = (String) request.get(nombre);
		if (dato != null) {
			dato = Codificador.codifica1252aHMTL(dato);
			dato = Codificador.codificaHTMLaISUC(dato);
			Text texto = raiz.getOwnerDocument().createTextNode(dato);
			nuevo.appendChild(texto);
			raiz.appendChild(nuevo);
		}

	}
}
