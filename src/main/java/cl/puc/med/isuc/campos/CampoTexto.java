/*
 * Renders a single-line text input with an optional maxlength, size, onChange handler and trailing
 * unit, and writes the submitted value into the result XML. procesa reads the attributes after the
 * superclass has read its own. getHTMLTop opens a div and writes the input, and getHTMLBottom adds
 * a non-breaking space and the unit, then closes the div. generaXMLDatosLlenados encodes the
 * posted value and places it under the data path, or under an element named by getNameData()
 * directly below raiz.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;
import cl.puc.med.isuc.Util;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class CampoTexto  extends CampoISUC
{
	protected int largo=20;
	/**
	 * maxlength stays 0 when the attribute is missing or non-numeric, and 0 means no maxlength
	 * attribute is written.
	 */
	protected int maxlength;
	protected String onChange="";

	public CampoTexto()
	{
	}

	public void procesa(Element e)
	{
		super.procesa(e);
		value = value.replaceAll("<BR>","<BR/>");
		label=e.getAttribute("label");
		String maxcar=e.getAttribute("maxlength");
		String largos=e.getAttribute("size");
		onChange=e.getAttribute("onChange");
		data=e.getAttribute("data");
		
		try {if (maxcar != null) maxlength = Integer.parseInt(maxcar);	} catch(NumberFormatException e1){}
		try {	if (largos != null) largo = Integer.parseInt(largos);	} catch(NumberFormatException e1){}
	}
	
	public StringBuffer getHTMLTop()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer( "<div id='div_").append(nombre).append("'").toString());
		if (cssclass != null)	sb.append(new StringBuffer( " class='").append(cssclass).append("'").toString());
		if (cssstyle != null && !((x!=0) && (y!=0)))	sb.append(new StringBuffer( " style='").append(cssstyle).append("'").toString());
		if ((x!=0) && (y!=0)) sb.append(new StringBuffer( " style='position:absolute; top:").append(y).append(	"px; left:").append(x).append("px;").append(cssstyle!=null?" "+cssstyle:"").append("'").toString());
		sb.append(">");
		// An empty value falls back to defaults. The value field itself is overwritten, so later
		// reads see the escaped text.
		if (value.length()==0) value=defaults;
		// Quotes are escaped both before and after decodificaHTMLaFOP, so any quote the decoding
		// yields is also escaped inside the single-quoted value attribute.
		value = value.replaceAll("\'","&#39;");
		value =Codificador.decodificaHTMLaFOP(value);
		value = value.replaceAll("\'","&#39;");
		String maxcar="";
		if (maxlength!=0) 	maxcar=new StringBuffer( "maxlength='").append(maxlength).append("' ").toString();
		sb.append(new StringBuffer( "<input id='").append(nombre).append("' name='").append(nombre).append(	"' type='text' size='").append(largo).append("' ").append(maxcar).append(" ").append(" value='").append(value).append("' onKeyPress='entertab(event,this)' ").toString());
		// When readonlyDepends is false, readonly always applies. Otherwise it applies only once
		// the field has a value, so an empty dependent field stays editable.
		if (readonly && (!readonlyDepends || value.length()>0))
		sb.append("readonly='yes' ");
		sb.append(escribeValidaciones());
		if (onChange!="") sb.append(new StringBuffer( "onChange=\"").append(onChange).append("\"").toString());
		sb.append("/>");
		return sb;
	}

	public StringBuffer getHTMLBottom()
	{
		StringBuffer sb= new StringBuffer();	
		sb.append(new StringBuffer( "&nbsp;").append(unidad).toString());
		sb.append("</div>");
		return sb;	
	}

	public void dataBind()
	{
	}
	
	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
		Element nuevo =null;
		String dato = (String) request.get(nombre);
		Element parent=raiz;
		if (dato != null) 
		{
			dato = Codificador.codifica1252aHMTL(dato);
			dato = Codificador.codificaHTMLaISUC(dato);
			if (data!=null && data.length()>0) 
			{
				// For a path such as "a/b/c", each segment except the last is looked up among all
				// descendants of the current parent. A single match is reused, and a missing one
				// is created and appended.
				String[] jerarquia=data.split("/");
				NodeList nl;
				for (int k=0;k<jerarquia.length-1;k++)
				{
					nl=parent.getElementsByTagName(jerarquia[k]);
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
