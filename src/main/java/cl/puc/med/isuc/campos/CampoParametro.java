/*
 * Carries a parameter with no visible HTML. getScript returns the value attribute as script text,
 * and both HTML methods return empty buffers. On submission, the posted value for nombre is
 * encoded and stored in a new element named nombre directly under raiz. Nothing is added when the
 * request lacks that key.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class CampoParametro  extends CampoISUC
{

	public CampoParametro()
	{
	}

	public void procesa(Element e)
	{
		super.procesa(e);
		value=e.getAttribute("value");
	}

	public StringBuffer getScript()
	{
		StringBuffer sb= new StringBuffer();
		sb.append(new StringBuffer( "").append(value).toString());
		return sb;
	}

	public StringBuffer getHTMLTop()
	{
		return new StringBuffer () ;
	}

	public StringBuffer getHTMLBottom()
	{
		return new StringBuffer () ;
	}

	public void dataBind()
	{
	}
	
	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
		Element nuevo = raiz.getOwnerDocument().createElement(nombre);
		String dato = (String) request.get(nombre);
		if (dato != null)
		{
			dato = Codificador.codifica1252aHMTL(dato);
			dato = Codificador.codificaHTMLaISUC(dato);
			Text texto = raiz.getOwnerDocument().createTextNode(dato);
			nuevo.appendChild(texto);
			raiz.appendChild(nuevo);
		}
	}

}
