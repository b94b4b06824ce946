/*
 * Renders a multi-line text area and turns submitted content back into XML. The html attribute
 * picks one of two modes in both directions. In HTML mode, rendering adds a script that loads a
 * rich editor, and submitted markup is rewritten toward well-formed tags. In plain mode, newlines
 * become <BR/> and runs of spaces become &#160;. Both modes then close list items and place the
 * text under the data path or getNameData(), as the other fields do.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;
import cl.puc.med.isuc.Util;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class CampoTextarea  extends CampoISUC
{
	private int rows=5;
	private int cols=60;
	/**
	 * procesa replaces this default with the attribute, which is an empty string when missing. A
	 * textarea without html="true" therefore takes the plain-text path.
	 */
	private String html="true";

	public CampoTextarea()
	{
	}

	public void procesa(Element e)
	{
		super.procesa(e);
		label=e.getAttribute("label");
		html=e.getAttribute("html");
		data=e.getAttribute("data");
		String rowss=e.getAttribute("rows");
		String colss=e.getAttribute("cols");
		
		// A missing or non-numeric rows or cols leaves the defaults of 5 and 60.
		try {if (rowss != null) rows = Integer.parseInt(rowss);} catch(NumberFormatException e1){}
		try {if (colss != null) cols = Integer.parseInt(colss);} catch(NumberFormatException e1){}
	}
	
	public StringBuffer getHTMLTop()
	{
		StringBuffer sb = new StringBuffer();
		if (privado && (config.getParameter("muestraPrivado") == null)) return sb; 
		sb.append(new StringBuffer( "<div id='div_").append(nombre).append("'").toString());
		if (cssclass != null)	sb.append(new StringBuffer( " class='").append(cssclass).append("'").toString());
		if (cssstyle != null && !((x!=0) && (y!=0)))	sb.append(new StringBuffer( " style='").append(cssstyle).append("'").toString());
		if ((x!=0) && (y!=0)) sb.append(new StringBuffer( " style='position:absolute; top:").append(y).append("px; left:").append(x).append("px;").append(cssstyle!=null?" "+cssstyle:"").append("'").toString());
		sb.append(">");
		// value is overwritten in place, so each call starts from the text left by the previous
		// one.
		if (value.length()==0) value=defaults; 

		if (html.equals("true"))
		{
		// Ampersands are escaped before decoding, so entities produced by decodificaISUCaHTML are
		// not escaped again.
		value = value.replaceAll("&","&amp;");
		value = Codificador.decodificaISUCaHTML(value);
		value = value.replaceAll("\'","&#39;");
		value = value.replaceAll("&#160;","&nbsp;");
		}
		else
		{
		value = Codificador.decodificaISUCaHTML(value);
		value = value.replaceAll("&#39;","\'");
		// Plain mode turns stored <BR/> and &#160; back into newline and space, so the user edits
		// ordinary text.
		value = value.replaceAll("<BR/>","\n");
		value = value.replaceAll("&#160;"," ");
		}
		// Escaping < applies in both modes, so markup shows as text and cannot close the textarea
		// element.
		value = value.replaceAll("<","&lt;");
		sb.append(new StringBuffer( "<textarea ").append("name='").append(nombre).append("' rows='").append(rows).append("' cols='").append(cols).append("'").toString());
		if (readonly) sb.append("readonly='yes' ");
		sb.append(escribeValidaciones()).append (">");
		sb.append(new StringBuffer( value).append("</textarea>").toString());
		if (html.equals("true"))
		{
			// The editor script loads from htmlarea/editor.js only when the MSIE version parsed
			// from appVersion is at least 5.5 and the agent is not Mac, Windows CE or Opera.
			// Otherwise editor_generate is defined as a stub returning false for the deferred call
			// below.
			sb.append("<script language='Javascript1.2'><!-- \n");
			sb.append("  _editor_url = 'htmlarea/';\n");
			sb.append("  var win_ie_ver = parseFloat(navigator.appVersion.split('MSIE')[1]);\n");
			sb.append("  if (navigator.userAgent.indexOf('Mac')>= 0) { win_ie_ver = 0; }\n");
			sb.append("  if (navigator.userAgent.indexOf('Windows CE') >= 0) { win_ie_ver = 0; }\n");
			sb.append("  if (navigator.userAgent.indexOf('Opera')      >= 0) { win_ie_ver = 0; }\n");
			sb.append("  if (win_ie_ver >= 5.5) {\n");
			sb.append("  document.write('<scr' + 'ipt src=\"' +_editor_url+ 'editor.js\"');\n");
			sb.append("  document.write(' language=\"Javascript1.2\"></scr' + 'ipt>');  \n");
			sb.append("  } else { document.write('<scr'+'ipt>function editor_generate() { return false; }</scr'+'ipt>'); }\n");
			sb.append("  // --></script> \n");
			sb.append("<script language='JavaScript1.2' defer>\n");
			sb.append(new StringBuffer( "editor_generate('").append(nombre).append("');\n").toString());
			sb.append("</script>\n");
		}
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
		Element nuevo =null;
		String dato = (String) request.get(nombre);
		Element parent=raiz;
		if ((dato != null) && (html != null) && (html.equalsIgnoreCase("true")))
		{
			dato = dato.replaceAll("<BR>","<BR/>");
			dato = dato.replaceAll("&amp;nbsp;","&#160;");
			// Tags whose name carries a prefix with a colon, such as <o:p> and </o:p>, are removed
			// entirely.
			dato = dato.replaceAll("<[^ :><]+:[^><]+>","");
			boolean salir=false;
			String v_anterior=dato;
			// quote unquoted attribute values until nothing changes
			while (salir==false)
			{
			// Each pass quotes the last unquoted attribute of a tag. For example, <TD width=50
			// align=left> gets align quoted in the first pass and width in the second, and a third
			// pass changes nothing and ends the loop.
			Pattern patron = Pattern.compile("<((?:[^>'\"]|'[^']*'|\"[^\"]*\")*\\s)([^\\s>='\"]+)=([^> '\"/]+)([^>]*)>",Pattern.MULTILINE);
			Matcher m = patron.matcher(dato); 
			dato = m.replaceAll("<$1$2='$3'$4>");
			if (v_anterior.equals(dato)) salir=true;
			v_anterior=dato;
			}
			// An IMG tag with no slash inside its attributes is rewritten to end with />, whether
			// or not it already did.
			dato = dato.replaceAll("<IMG ([^>/]*)/?>","<IMG $1/>");
			dato = Codificador.codifica1252aHMTL(dato);
			dato = Codificador.codificaHTMLaISUC(dato);
			dato = dato.replaceAll("&amp;#160;","&#160;");
			dato = dato.replaceAll("&amp;amp;","&amp;");
		}
		else if (dato != null)
		{
			// Newlines become <BR/> and carriage returns are dropped, so CRLF input yields one
			// <BR/> per line.
			dato = dato.replaceAll("\\n", "<BR/>");
			dato = dato.replaceAll("\\r", "");
			// These three steps keep single spaces and turn extra spaces into &#160;. For example,
			// "a  b" becomes "a &#160; &#160;b", then "a &#160;&#160;b", then "a &#160;b".
			dato = dato.replaceAll(" ", " &#160;");
			dato = dato.replaceAll("&#160; &#160;", "&#160;&#160;");
			dato = dato.replaceAll(" &#160;", " ");
			dato = Codificador.codifica1252aHMTL(dato);
			dato = Codificador.codificaHTMLaISUC(dato);
			dato = dato.replaceAll("&amp;#160;","&#160;");
			dato = dato.replaceAll("&amp;amp;","&amp;");
		}
		if (dato != null)
		{
			String ndato = "";
			// Repeating is needed because one replaceAll consumes the second <LI> of each match.
			// In "<LI>a<LI>b<LI>c", only a is closed in the first pass and b in the second.
			while (!ndato.equals(dato))
			{
				ndato = dato;
				dato = dato.replaceAll("<LI>([^<]*)<LI>","<LI>$1</LI><LI>");
				dato = dato.replaceAll("<li>([^<]*)<li>","<li>$1</li><li>");
			}

			if (data!=null && data.length()>0) 
			{
				String[] jerarquia=data.split("/");
				NodeList nl;
				for (int k=0;k<jerarquia.length-1;k++)
				{
					// getElementsByTagName searches all descendants of parent, not only its
					// children.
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
	
	public boolean contieneHTML() 
	{
		return html.equalsIgnoreCase("true");
	}
}
