/*
 * List-item field whose HTML is a getCampo('...') JavaScript call built from its own value
 * attribute, and whose filled-data export works like CampoImagen's.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CampoItem extends CampoISUC {

	/**
	 * Hides the inherited value inside this class, so procesa and getHTMLTop use the attribute
	 * text, while inherited methods such as getValue still read the base field.
	 */
	private String value;

	public void procesa(Element e) {
		// Read before super.procesa, which works only on the inherited fields.
		value = e.getAttribute("value");
		super.procesa(e);
	}

	public StringBuffer getHTMLTop() {
		StringBuffer sb = new StringBuffer();
		if (sb.length() == 0) {
			sb.append("getCampo('" + value + "')");
		} else {
			sb.append(",getCampo('" + value + "')");
		}
		return sb;
	}
	
	public StringBuffer getHTMLBottom() {
		StringBuffer sb = new StringBuffer();
		return sb;
	}
	
	public void dataBind() {
	}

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
