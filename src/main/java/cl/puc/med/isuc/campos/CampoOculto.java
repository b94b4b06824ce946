/*
 * Handles a hidden form input. getHTMLTop writes an input of type hidden carrying value. On
 * submission, generaXMLDatosLlenados encodes the posted value for nombre and stores it in the
 * result XML. It goes under the path given by the data attribute, or in an element named by
 * getNameData() directly under raiz.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;
import cl.puc.med.isuc.Util;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class CampoOculto  extends CampoISUC
{

	public CampoOculto()
	{
	}

	public void procesa(Element e)
	{
		super.procesa(e);
		label=e.getAttribute("label");
		data=e.getAttribute("data");
		value=e.getAttribute("value");
	}

	public StringBuffer getHTMLTop()
	{
		StringBuffer sb = new StringBuffer();
		if (privado && (config.getParameter("muestraPrivado") == null)) return sb; 
		// Single quotes become &#39; because the value is written inside a single-quoted
		// attribute.
		String valor = (value == null) ? null : value.replaceAll("\'","&#39;");
		sb.append(new StringBuffer( "<input name='").append(nombre).append("'  id='").append(nombre).append("' type='hidden' value='").append(valor).append("'/ >").toString());
		return sb;
	}

	public StringBuffer getHTMLBottom()
	{
		StringBuffer sb = new StringBuffer();
		return sb;
	}

	public void dataBind()
	{
	}

	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
		Element nuevo = raiz.getOwnerDocument().createElement(getNameData());
		String dato = (String) request.get(nombre);
		Element parent=raiz;
		if (dato != null) 
		{
			dato = Codificador.codifica1252aHMTL(dato);
			dato = Codificador.codificaHTMLaISUC(dato);
			if (data!=null && data.length()>0) 
			{
				// A path such as "a/b/c" reuses or creates a and then b below raiz, and appends a
				// new c holding the value under b.
				String[] jerarquia=data.split("/");
				NodeList nl;
				for (int k=0;k<jerarquia.length-1;k++)
				{
					nl=parent.getElementsByTagName(jerarquia[k]);
					// A single match is reused. With several matches, parent stays where it is and
					// the duplicate is only printed to standard error.
					if (nl.getLength()==1) parent=(Element) nl.item(0);
					else if (nl.getLength()==0)
					{ 
						nuevo = raiz.getOwnerDocument().createElement(jerarquia[k]);
						parent.appendChild(nuevo);
						parent=nuevo;
						nuevo=null;
					}
					else System.err.println(new StringBuffer("Se genero nodo duplicado:").append(Util.getStringFromElement(raiz,"")).toString());
				}
				nuevo = raiz.getOwnerDocument().createElement(jerarquia[jerarquia.length-1]);
			}
			else nuevo = raiz.getOwnerDocument().createElement(getNameData());
			Text texto = raiz.getOwnerDocument().createTextNode(dato);
			nuevo.appendChild(texto);
			parent.appendChild(nuevo);
		}
	}

}
