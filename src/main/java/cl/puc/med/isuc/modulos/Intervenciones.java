/*
 * Renders a read-only textarea listing interventions bound from the data XML, plus a button that
 * calls abreModulo with this module's URL, style and type taken from configuration. One hidden
 * input per intervention is also written, so each one is resubmitted. procesa reads size and
 * button attributes, and dataBind fills the id-to-text map that getHTML reads.
 * generaXMLDatosLlenados rebuilds intervention elements from request fields prefixed "int_", and
 * generaCampoEnInforme joins their texts for reports. The static escapeHtml helper is also used by
 * AntecedentesPaciente.
 */
package cl.puc.med.isuc.modulos;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Intervenciones extends Modulo {

	/**
	 * Textarea size taken from the configuration element; each value keeps its earlier value (0 at
	 * first) when its attribute is not a number.
	 */
	private int rows, cols;
	private String botonx, botony;
	/**
	 * Maps intervention id to its text; a repeated id keeps the last text, and key order when
	 * rendering is unspecified.
	 */
	private Hashtable intervenciones = new Hashtable();
	private String textoBoton;
	
	public Intervenciones() {
		super("intervenciones");
	}

	public void procesa(Element e) {
		super.procesa(e);

		this.textoBoton = e.getAttribute("textoBoton");
		this.botonx = e.getAttribute("botonx");
		this.botony = e.getAttribute("botony");
		String rowss = e.getAttribute("rows");
		String colss = e.getAttribute("cols");
		// DOM getAttribute returns "" for a missing attribute, so parseInt throws and the
		// exception is ignored, leaving the field unchanged.
		try {
			if(rowss != null)
				this.rows = Integer.parseInt(rowss);
		} catch(NumberFormatException e1) {
		}
		try {
			if(colss != null)
				this.cols = Integer.parseInt(colss);
		} catch(NumberFormatException e1) {
		}
	}

	public StringBuffer getHTML() {

		String servidor = config.getParameter(nombre + ".URL");
		String estilo = config.getParameter(nombre + ".estilo");
		StringBuffer sb = new StringBuffer();
		sb.append("<div id='div_modulo_boton_" + nombre + "'");
		if(cssclass != null)
			sb.append(" class='" + cssclass + "'");
		if(cssstyle != null)
			sb.append(" style='" + cssstyle + "'");
		if(botonx != null && botony != null) {
			sb.append(" style='position:relative; top:" + botony + "px; left:" + botonx + "px;'");
		}
		sb.append(">");
		// The click handler saves the textarea value, sets it to "&nbsp;" while abreModulo runs,
		// then restores it and returns false.
		sb.append("<input type='button' value=' " + this.textoBoton + " ' onClick='var tmp=this.form." + nombre + ".value;  this.form." + nombre + ".value=\"&nbsp;\";abreModulo(\"" + servidor + "\",\"" + estilo + "\",\"" + tipo + "\"); this.form." + nombre + ".value=tmp; return false;'");
		sb.append("/><br/>\n");
		sb.append("</div>");
			
		sb.append("<div id='div_modulo_" + nombre + "'>");
		sb.append("<textarea name='" + nombre + "' rows='" + rows + "' cols='" + cols + "' readonly='yes'");
		
		if(cssclass != null)
			sb.append(" class='" + cssclass + "'");
		if(cssstyle != null)
			sb.append(" style='" + cssstyle + "'");
		sb.append(">");
		Enumeration ints = this.intervenciones.keys();
		while(ints.hasMoreElements()) {
			String nroFormIngreso = (String) ints.nextElement();
			String glosaIntervencion = (String) this.intervenciones.get(nroFormIngreso);
			sb.append(" - " + escapeHtml(glosaIntervencion) + "\n");
		}
		
		String correlativoEstadia = null;
		sb.append("&nbsp;");
		sb.append("</textarea>");
		sb.append("</div>");
		// Each hidden input is named by the intervention id, so ids taken from "int_" request keys
		// come back under the same names on the next submit.
		Enumeration ints1 = this.intervenciones.keys();
		while(ints1.hasMoreElements()) {
			String nroFormIngreso = (String) ints1.nextElement();
			String glosaIntervencion = (String) this.intervenciones.get(nroFormIngreso);
			sb.append("<input type='hidden' name='" + escapeHtml(nroFormIngreso) + "' value='" + escapeHtml(glosaIntervencion) + "'/>");
		}
		return sb;
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities and returns null unchanged;
	 * e.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	static String escapeHtml(String s) {
		if(s == null)
			return s;
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	public void dataBind(Document dataXML) {

		if(dataXML != null) {
			try {
				// The path uses the module name, e.g. nombre "intervenciones" selects
				// "/data/intervenciones/intervencion". An XPath error is ignored, and the map is
				// never cleared, so entries from repeated binds accumulate.
				NodeList nodelist = XPathAPI.selectNodeList(dataXML, "/data/" + this.nombre + "/intervencion");
				for(int i = 0; i < nodelist.getLength(); i++) {
					Element elem = (Element) nodelist.item(i);
					this.intervenciones.put(elem.getAttribute("id"), elem.getAttribute("glosa"));
				}
			} catch(TransformerException e) {
			}
		}
	}
	
	public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
		
		// The module element is appended before it is filled, and each "int_" request value
		// becomes the glosa of a new intervencion child.
		Element nuevo = raiz.getOwnerDocument().createElement(nombre);
		
		raiz.appendChild(nuevo);
		Enumeration e = request.keys();
		while(e.hasMoreElements()) {
			String n = (String) e.nextElement();
			if(n.startsWith("int_")) {
				Element subnodo = raiz.getOwnerDocument().createElement("intervencion");
				subnodo.setAttribute("id", n);
				subnodo.setAttribute("glosa", (String) request.get(n));
				nuevo.appendChild(subnodo);
			}
		}
	}

	public String generaCampoEnInforme(NodeList nodos) {
		StringBuffer resultado = new StringBuffer();
		for(int j = 0; j < nodos.getLength(); j++) {
			Node nodo = nodos.item(j);
			if(nodo.getNodeType() == Node.ELEMENT_NODE) {
				NodeList intervenciones = ((Element) nodo).getChildNodes();
	
				for(int k = 0; k < intervenciones.getLength(); k++) {
					Node intervencion = intervenciones.item(k);
					if(intervencion.getNodeType() == Node.ELEMENT_NODE) {
						// The separator depends on output length, so there is no leading break and
						// each later text follows a <br/>.
						if(resultado.length() > 0) {
							resultado.append("<br/>");
						}
						resultado.append("- " + escapeHtml(((Element) intervencion).getAttribute("glosa")));
					}
				}
			}
		}
		return resultado.toString();
	}

	public String generaCampoEnInforme(Vector nodos) {
		StringBuffer resultado = new StringBuffer();
		for(int j = 0; j < nodos.size(); j++) {
			Node nodo = (Node) nodos.get(j);
			if(nodo.getNodeType() == Node.ELEMENT_NODE) {
				NodeList intervenciones = ((Element) nodo).getChildNodes();
				for(int k = 0; k < intervenciones.getLength(); k++) {
					Node intervencion = intervenciones.item(k);
					if(intervencion.getNodeType() == Node.ELEMENT_NODE) {
						if(resultado.length() > 0) {
							resultado.append("<br/>");
						}
						resultado.append("- " + escapeHtml(((Element) intervencion).getAttribute("glosa")));
					}
				}
			}
		}
		return resultado.toString();
	}
}
