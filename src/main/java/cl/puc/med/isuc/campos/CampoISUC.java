/*
 * Abstract base for form fields that are configured from an XML element, rendered as HTML by
 * subclasses, and exported into several XML views. procesa reads the element's attributes and its
 * direct validation children into protected fields, and dataBind fills value from a data document.
 * Fields form a tree through subCampos and parent. The generaXML methods walk that tree
 * recursively, and getOtherFieldValue searches it to resolve 'depends:' conditions. Those
 * conditions are evaluated inside procesa, so their result depends on the tree links and values
 * that exist when procesa runs.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.SubCategoria;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public abstract class CampoISUC {

	/**
	 * Field name, matched ignoring case by getSubCampo and getOtherFieldValue, and used as the
	 * element name in the generated XML.
	 */
	protected String nombre;
	protected int x;
	protected int y;
	protected String label;
	protected String bold;
	protected String dataBindFunction;
	/**
	 * Child fields in insertion order; addSubCampoISUC also sets each child's parent, giving the
	 * upward links that getOtherFieldValue follows.
	 */
	protected Vector subCampos;
	/**
	 * CampoValidacion objects built by procesa from the element's direct validation children, kept
	 * in document order.
	 */
	protected Vector subCamposValidaciones;
	/**
	 * Current value; it starts empty, dataBind(Document) appends text to it, and
	 * getOtherFieldValue reports an empty value as null.
	 */
	protected String value;
	/**
	 * Path segment under /data/ used by dataBind(Document); it stays null in the base class, and
	 * null turns binding off.
	 */
	protected String data;
	protected String cssclass;
	protected String cssstyle;
	protected boolean enplantilla;
	protected boolean readonly;
	/**
	 * True only when readonly used the two-part form depends:field.
	 */
	protected boolean readonlyDepends;
	protected Configuracion config;
	protected String defaults;
	protected boolean searchable;
	protected String searchwith;
	protected CampoISUC parent;
	protected boolean privado;
	protected boolean copiable;
	protected String unidad;

	public boolean visible;
	
	protected boolean obligatorioPreAprobacion;
	protected boolean advertenciaPreAprobacion;

	protected SubCategoria subCategoriaFormularioPadre;

	protected String tipoDespliegue = "";
	
	protected boolean disabled;

	protected boolean visible_agrupable; 
	private Formulario formulario;
	private Registro registro;  
	
	/**
	 * Boolean attributes go through new Boolean, so only 'true' in any letter case gives true, and
	 * a missing attribute, read as an empty string, gives false.
	 */
	public void procesa(Element e) {
		nombre = e.getAttribute("name");
		cssclass = e.getAttribute("class");
		cssstyle = e.getAttribute("style");
		defaults = e.getAttribute("default");
		privado = new Boolean(e.getAttribute("privado")).booleanValue();
		searchable = new Boolean(e.getAttribute("searchable")).booleanValue();
		copiable =  new Boolean(e.getAttribute("copiable")).booleanValue();
		searchwith = e.getAttribute("searchwith");
		// enplantilla uses the word 'si' instead, compared ignoring case.
		enplantilla = e.getAttribute("enplantilla").equalsIgnoreCase("si");
		
		label = e.getAttribute("label");

		obligatorioPreAprobacion = new Boolean(e.getAttribute("obligatorioPreAprobacion")).booleanValue();
		advertenciaPreAprobacion = new Boolean(e.getAttribute("advertenciaPreAprobacion")).booleanValue();
		
		// An absent visible attribute means visible; any other text except 'true' hides the field.
		visible =  e.getAttribute("visible").length() > 0 ? new Boolean(e.getAttribute("visible")).booleanValue() : true ;
		
		// Empty means true; a value other than true or false leaves the field at false, its Java
		// default.
		String _visible_agrupable =  e.getAttribute("visible_agrupable");
		if(_visible_agrupable == null || _visible_agrupable.length()==0)
			visible_agrupable = true;
		else
		{
			if(_visible_agrupable.equalsIgnoreCase("true") || _visible_agrupable.equalsIgnoreCase("false"))
				visible_agrupable = new Boolean(_visible_agrupable).booleanValue();
		}

		String _disabled = e.getAttribute("disabled");
		if(_disabled==null || _disabled.length()==0)
			disabled = false;
		else
		{
			// Non-literal values are read as depends:otherField or depends:otherField:condition.
			// With two parts the field is disabled when the other field has a non-empty value.
			// With three parts it is disabled when the condition is not among the other field's
			// ';'-separated values, e.g. 'depends:tipo:B' with tipo 'A;B' gives false. Anything
			// else gives false.
			if (!_disabled.equalsIgnoreCase("true") && !_disabled.equalsIgnoreCase("false"))
			{
			  String ops[] = _disabled.split(":");
			  if( ops[0].equalsIgnoreCase("depends") && ops.length>1 )
			  {
				String val = getOtherFieldValue(ops[1]);
				if(ops.length==3)
					disabled = evaluaDependenciaDeshabilitado(val,ops[2]);
				else
					disabled = (val==null || val.length()<=0) ? false : true;
			  }
			  else
				disabled = false;
			}
			else
				disabled = new Boolean(_disabled).booleanValue();
		}

		unidad = e.getAttribute("unidad");
		
		String xs = e.getAttribute("x");
		String ys = e.getAttribute("y");
		// One try covers both parses, so a non-numeric x also skips y, and any value that fails
		// keeps its previous setting.
		try {
			if (xs != null && xs.length() > 0) x = java.lang.Integer.parseInt(xs);
			if (ys != null && ys.length() > 0) y = java.lang.Integer.parseInt(ys);
		} catch (java.lang.NumberFormatException ex) {
		}

		String _readonly = e.getAttribute("readonly");
		if(_readonly==null || _readonly.length()==0)
			readonly = false;
		else
		{
			if (!_readonly.equalsIgnoreCase("true") && !_readonly.equalsIgnoreCase("false"))
			{
				// auto makes the field read-only only if value is already non-empty at the moment
				// procesa runs.
				if(_readonly.equalsIgnoreCase("auto"))
				{
					readonly = (value==null || value.length()<=0) ? false : true;
				}
				else
				{
				  String ops[] = _readonly.split(":");
				  // Same depends: forms as for disabled; the three-part form clears
				  // readonlyDepends before evaluating, so the flag stays true only for the
				  // two-part form.
				  if( ops[0].equalsIgnoreCase("depends") && ops.length>1 )
				  {
					readonlyDepends = true;
					String val = getOtherFieldValue(ops[1]);
					if(ops.length==3)
					{
						readonlyDepends = false;
						readonly = evaluaDependenciaDeshabilitado(val,ops[2]);
					}
					else
						readonly = (val==null || val.length()<=0) ? false : true;
				  }
				  else
					readonly = false;
				}
			}
			else
				readonly = new Boolean(_readonly).booleanValue();
		}

		// getElementsByTagName returns descendants at every depth, so the loop keeps only direct
		// element children; isuc:validation elements take precedence, and plain validation
		// elements are used only when there are none.
		NodeList nl_validation = e.getElementsByTagName("validation");
		
		NodeList nl_isuc_validation = e.getElementsByTagName("isuc:validation");
		
		NodeList nl = (nl_isuc_validation.getLength()>0)?nl_isuc_validation:nl_validation;
		
		int largoLista = nl.getLength();

		for (int k = 0; k < largoLista; k++) {
			Node nodo = nl.item(k);
			if (nodo.getParentNode()  == e &&  nodo.getNodeType()==Node.ELEMENT_NODE) {
				Element ee = (Element) nodo;
				CampoValidacion cv = new CampoValidacion();
				cv.procesa(ee);
				subCamposValidaciones.add(cv);
			}
		}
		bold = e.getAttribute("bold");	
	}

	public abstract StringBuffer getHTMLTop();
	
	public abstract StringBuffer getHTMLBottom();

	private final void getHTML() {}

	public abstract void dataBind();

	/**
	 * Appends the text-node children of every element matched by /data/<data> to value, so several
	 * matches are joined with no separator onto whatever value already held; an XPath error is
	 * swallowed and leaves value as it was.
	 */
	public void dataBind(Document dataXML) {
		if (data != null) {
			try {
				NodeList nodelist = XPathAPI.selectNodeList(dataXML,"/data/"+data);
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element elem = (Element)nodelist.item(i);
					NodeList textos = elem.getChildNodes();
					for (int j = 0; j < textos.getLength(); j++) {
						Node elemTexto = textos.item(j);
						if (elemTexto.getNodeType() == Node.TEXT_NODE) value += elemTexto.getNodeValue();
					}
				}
			} catch (TransformerException ex) {
			}
		}
	}

	/**
	 * Concatenates the script of each validation in the order the validations appeared in the XML;
	 * the buffer stays empty when there are none.
	 */
	public StringBuffer escribeValidaciones() {
		StringBuffer sb = new StringBuffer();
		if (subCamposValidaciones.size() > 0) {
			String nombreClass = "";

			Enumeration e = subCamposValidaciones.elements();
			while (e.hasMoreElements()) {
				CampoISUC i = (CampoISUC) e.nextElement();
				sb.append(((CampoValidacion) i).getScript());
			}

		}
		return sb;
	}
	
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public CampoISUC() {
		nombre = "campo_sinnombre";
		y = 0;
		x = 0;
		label = "Dato: ";
		dataBindFunction = null;
		subCampos = new Vector();
		subCamposValidaciones = new Vector();
		value = "";
		data = null;
		defaults = null;
		searchable = false;
		searchwith=null;
		cssclass = null;
		cssstyle = null;
		parent = null;
		obligatorioPreAprobacion = false;
	}

	/**
	 * Both links are needed: subCampos serves downward searches, and parent serves the upward step
	 * in getOtherFieldValue.
	 */
	public void addSubCampoISUC(CampoISUC campo) {
		subCampos.add(campo);
		campo.setParent(this);
	}

	public void setParent(CampoISUC p) {
		parent = p;
	}

	public CampoISUC getParent() {
		return parent;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Searches this field, then its direct children (one level only), then repeats the search on
	 * the parent, so siblings are found through the parent. Empty values and unknown names both
	 * return null. Example: a child asking for sibling 'edad' misses itself, has no children, and
	 * its parent finds 'edad' among its own children.
	 */
	public String getOtherFieldValue(String fieldName) {
		if(nombre.equalsIgnoreCase(fieldName)) {
			if(value == null || value.length() <= 0)
				return null;
			else
				return value;
		  }
		  else
		  {
			if( subCampos.size()>0 )
			{
				for(int i=0; i<subCampos.size(); i++)
				{
					String n = ((CampoISUC) subCampos.get(i)).getName();
					if( n.equalsIgnoreCase(fieldName) )
					{
						String v = ((CampoISUC) subCampos.get(i)).getValue();
						if(v == null || v.length() <= 0)
							return null;
						else
							return v;
					}
				}
			}

			if( parent != null )
				return parent.getOtherFieldValue(fieldName);
			else
				return null;
		  }
	}
	
	public String getName() {
		return nombre;
	}

	public void setName(String nombre) {
		this.nombre = nombre;
	}
	
	/**
	 * Strips the owning form's correlativo prefix from the name, e.g. correlativo 12 and name
	 * '12edad' give 'edad'; without a form or without that prefix the name is returned unchanged.
	 */
	public String getNameData() {
		String nuevoNombre = "";
		if(formulario != null){
			String correlativoForm=""+formulario.getCorrelativoFormulario();
			if(nombre.startsWith(correlativoForm)){
				nuevoNombre = nombre.substring(correlativoForm.length(),nombre.length());
				return nuevoNombre;
			}
		}
		return nombre;
	}

	/**
	 * Searches direct children only, ignoring case; the first match wins, and null means no match.
	 */
	public CampoISUC getSubCampo(String nombre) {
		for (int i = 0; i < subCampos.size(); i++) {
			CampoISUC c = (CampoISUC) subCampos.get(i);
			if (c.getName().equalsIgnoreCase(nombre)) {
				return c;
			}
		}
		return null;
	}

	public abstract void generaXMLDatosLlenados(Element raiz, Hashtable request);

	/**
	 * Fields with enplantilla become <campo id=name> elements that nest their descendants. Fields
	 * without it add nothing themselves but pass raiz down, so included descendants attach to the
	 * nearest included ancestor.
	 */
	public void generaXMLCampoEnPlantilla(Element raiz) {
		if (enplantilla == true) {
			Element nuevo = raiz.getOwnerDocument().createElement("campo");
			nuevo.setAttribute("id", nombre);
			raiz.appendChild(nuevo);
			if (subCampos.size() > 0) {
				Enumeration e = subCampos.elements();
				while (e.hasMoreElements()) {
					CampoISUC c = (CampoISUC) e.nextElement();
					c.generaXMLCampoEnPlantilla(nuevo);
				}
			}
		} else {
			if (subCampos.size() > 0) {
				Enumeration e = subCampos.elements();
				while (e.hasMoreElements()) {
					CampoISUC c = (CampoISUC) e.nextElement();
					c.generaXMLCampoEnPlantilla(raiz);
				}
			}
		}
	}
	
	/**
	 * Builds report HTML from the first text child of each element node, putting <BR/> between
	 * entries, including before a skipped node. Allowed tags are turned into [!...!] markers,
	 * everything else is escaped, and the markers are then turned back into tags.
	 */
	public String generaCampoEnInforme(Vector nodos) {
		String resultado = "";
		for (int k = 0; k < nodos.size(); k++) {
			Node nodo = (Node) nodos.get(k);
			if (k>0 ) resultado += "<BR/>";
			if (nodo.getNodeType()==Node.ELEMENT_NODE) {
				Node nt = ((Element)nodo).getFirstChild();
				if ( nt!= null && nt.getNodeType() == Node.TEXT_NODE) {
					String v = nt.getNodeValue();
					// Removes one extra level of escaping from the stored text before tags are
					// processed.
					v = v.replaceAll("&amp;lt;", "&lt;");
					v = v.replaceAll("&amp;gt;", "&gt;");
					v = v.replaceAll("&amp;#38;", "&");
					v = v.replaceAll("&#32;", " ");

					// protect tags as [!...!] until no more paired tags are found, then escape the rest;
					// script tags and tags with an on... handler or a javascript: link are not protected
					v = v.replaceAll("\\[!", "&#91;!");
					// Self-closing tags are handled first, e.g. '<hr/>' becomes '[!hr/!]'; the
					// step above rewrites any literal '[!' so that text cannot pass as a marker.
					v = v.replaceAll("(?i)<((?!script)(?![^>]*(?:[\\s/]on\\w*\\s*=|javascript:))[^<>]+)/>", "[!$1/!]");
					boolean salir = false;
					String v_anterior = v;
					// Each pass converts only pairs whose content has no '<', that is the
					// innermost pairs, so nesting needs repeated passes: '<b><i>x</i></b>' becomes
					// '<b>[!i!]x[!/i!]</b>' on the first pass and is fully marked on the second,
					// and an unchanged third pass ends the loop.
					while (!salir) {
						Pattern pt = Pattern.compile("<((?!(?i:script))(\\w+)(?![^>]*(?i:[\\s/]on\\w*\\s*=|javascript:))[^>]*)>([^<]*)</(\\2)>",Pattern.MULTILINE);
						Matcher mt = pt.matcher(v);
						v = mt.replaceAll("[!$1!]$3[!/$4!]");
						if (v_anterior.equals(v) ) salir = true;
						else v_anterior = v;
					}
					// Everything left unprotected is escaped; the BR variants are then restored as
					// line breaks, and finally the markers become real tags.
					v = v.replaceAll("<","&lt;");
					v = v.replaceAll(">","&gt;");
					v = v.replaceAll("&lt;BR&gt;","<BR/>");
					v = v.replaceAll("&lt;BR/&gt;","<BR/>");
					v = v.replaceAll("&lt;br&gt;","<BR/>");
					v = v.replaceAll("&lt;br/&gt;", "<BR/>");
					v = v.replaceAll("<BR>","<BR/>");
					v = v.replaceAll("\\[!","<");
					v = v.replaceAll("!\\]",">");

					resultado += v;
				}
			}
		}
		return resultado;
	}

	/**
	 * Same processing as the Vector overload, with the nodes taken from a NodeList.
	 */
	public String generaCampoEnInforme(NodeList nodos) {
		String resultado = "";
		for (int k = 0; k < nodos.getLength(); k++) {
			Node nodo = nodos.item(k);
			if (k>0 ) resultado += "<BR/>";
			if (nodo.getNodeType()==Node.ELEMENT_NODE) {
				Node nt = ((Element)nodo).getFirstChild();
				if ( nt!= null && nt.getNodeType() == Node.TEXT_NODE) {
					String v = nt.getNodeValue();
					v = v.replaceAll("&amp;lt;", "&lt;");
					v = v.replaceAll("&amp;gt;", "&gt;");
					v = v.replaceAll("&amp;#38;", "&");
					v = v.replaceAll("&#32;", " ");

					// protect tags as [!...!] until no more paired tags are found, then escape the rest;
					// script tags and tags with an on... handler or a javascript: link are not protected
					v = v.replaceAll("\\[!", "&#91;!");
					v = v.replaceAll("(?i)<((?!script)(?![^>]*(?:[\\s/]on\\w*\\s*=|javascript:))[^<>]+)/>", "[!$1/!]");
					boolean salir = false;
					String v_anterior = v;
					while (!salir) {
						Pattern pt = Pattern.compile("<((?!(?i:script))(\\w+)(?![^>]*(?i:[\\s/]on\\w*\\s*=|javascript:))[^>]*)>([^<]*)</(\\2)>",Pattern.MULTILINE);
						Matcher mt = pt.matcher(v);
						v = mt.replaceAll("[!$1!]$3[!/$4!]");
						if (v_anterior.equals(v) ) salir = true;
						else v_anterior = v;
					}
					v = v.replaceAll("<","&lt;");
					v = v.replaceAll(">","&gt;");
					v = v.replaceAll("&lt;BR&gt;","<BR/>");
					v = v.replaceAll("&lt;BR/&gt;","<BR/>");
					v = v.replaceAll("&lt;br&gt;","<BR/>");
					v = v.replaceAll("&lt;br/&gt;", "<BR/>");
					v = v.replaceAll("<BR>","<BR/>");
					v = v.replaceAll("\\[!","<");
					v = v.replaceAll("!\\]",">");

					resultado += v;
				}
			}
		}
		return resultado;
	}

	public String generaCampoEnCabecera() {
		return value;
	}

	public void setConfiguracion(Configuracion config) {
		this.config = config;
	}

	/**
	 * For a searchable field, adds an element named after the field with data and label
	 * attributes; verHTML appends the rendered HTML as text, and verCabecera appends the field's
	 * value. Children nest under that element, or under raiz when this field is not searchable.
	 */
	public void generaXMLCampoEnCabecera(Element raiz, boolean verCabecera, boolean verHTML) {
		if (searchable) {
			Element nuevo = raiz.getOwnerDocument().createElement(nombre);
			raiz.appendChild(nuevo);
			nuevo.setAttribute("data", data);
			nuevo.setAttribute("label", label);
			if (verHTML) {
				// This local value is scoped to the block, so the verCabecera branch below still
				// reads the field. The HTML drops readonly='yes' and gains id=data before each
				// name attribute, e.g. name='f' becomes id='d' name='f'.
				String value =  getHTMLTop().toString() + getHTMLBottom().toString();
                value = value.replaceAll("readonly='yes'", "");
                value = value.replaceAll("name='", "id='"+data+"' name='");
				Text texto = raiz.getOwnerDocument().createTextNode(value);
				nuevo.appendChild(texto);
			}
			if (verCabecera) {
			Text texto2 = raiz.getOwnerDocument().createTextNode(value);
			nuevo.appendChild(texto2);
			}
			if (subCampos.size() > 0) {
				Enumeration e = subCampos.elements();
				while (e.hasMoreElements()) {
					CampoISUC c = (CampoISUC) e.nextElement();
					c.generaXMLCampoEnCabecera(nuevo,verCabecera,verHTML);
				}
			}
		} else {
			if (subCampos.size() > 0) {
				Enumeration e = subCampos.elements();
				while (e.hasMoreElements()) {
					CampoISUC c = (CampoISUC) e.nextElement();
					c.generaXMLCampoEnCabecera(raiz,verCabecera,verHTML);
				}
			}
		}
	}

	/**
	 * Unlike the template and header exports, children here always append to raiz, so copiable
	 * fields form a flat list whatever their nesting.
	 */
	public void generaXMLCampoCopiable(Element raiz) {
		if (copiable) {
			Element nuevo = raiz.getOwnerDocument().createElement(nombre);
			raiz.appendChild(nuevo);
			nuevo.setAttribute("data", data);
			nuevo.setAttribute("label", label);
		}
			if (subCampos.size() > 0) {
				Enumeration e = subCampos.elements();
				while (e.hasMoreElements()) {
					CampoISUC c = (CampoISUC) e.nextElement();
					c.generaXMLCampoCopiable(raiz);
				}
			}
	}

	/**
	 * Same flat traversal as generaXMLCampoCopiable, selecting the fields marked
	 * obligatorioPreAprobacion.
	 */
	public void generaXMLCampoObligatorioPreAprobacion(Element raiz) {
		if (obligatorioPreAprobacion) {
			Element nuevo = raiz.getOwnerDocument().createElement(nombre);
			raiz.appendChild(nuevo);
			nuevo.setAttribute("data", data);
			nuevo.setAttribute("label", label);
		}
			if (subCampos.size() > 0) {
				Enumeration e = subCampos.elements();
				while (e.hasMoreElements()) {
					CampoISUC c = (CampoISUC) e.nextElement();
					c.generaXMLCampoObligatorioPreAprobacion(raiz);
				}
			}
	}

	/**
	 * Same flat traversal, selecting the fields marked advertenciaPreAprobacion.
	 */
	public void generaXMLCampoAdvertenciaPreAprobacion(Element raiz) {
		if (advertenciaPreAprobacion) {
			Element nuevo = raiz.getOwnerDocument().createElement(nombre);
			raiz.appendChild(nuevo);
			nuevo.setAttribute("data", data);
			nuevo.setAttribute("label", label);
		}
			if (subCampos.size() > 0) {
				Enumeration e = subCampos.elements();
				while (e.hasMoreElements()) {
					CampoISUC c = (CampoISUC) e.nextElement();
					c.generaXMLCampoAdvertenciaPreAprobacion(raiz);
				}
			}
	}

	public boolean contieneHTML(){
		return false;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSubCategoriaFormularioPadre(SubCategoria inSubCategoria){
		this.subCategoriaFormularioPadre = inSubCategoria;
	}
	public SubCategoria getSubCategoriaFormularioPadre(){
		return this.subCategoriaFormularioPadre;
	}

	public void setFormulario(Formulario formulario) {
		this.formulario = formulario;
	}

	public Formulario getFormulario() {
		return formulario;
	}

	public void setRegistro(Registro registro) {
		this.registro = registro;
	}

	public Registro getRegistro() {
		return registro;
	}


	public void setTipoDespliegue(String tipoDespliegue) {
		this.tipoDespliegue = tipoDespliegue;
	}

	// true when the condition value is not among the ';'-separated values
	private boolean evaluaDependenciaDeshabilitado(String loStrValor,
			String inStrValorCondicion) {

		boolean lbSinError = true;

		loStrValor = (loStrValor != null) ? loStrValor : "";

		// The four checks cover the condition as a middle, first, last or only item, so only whole
		// items match: with value 'A;BC', condition 'B' matches none of them and the result is
		// true. A null value is treated as empty, which gives true for any non-empty condition.
		boolean lbNoEsPrimera = loStrValor.indexOf(";" + inStrValorCondicion + ";") > -1;
		boolean lbEsPrimera = loStrValor.startsWith(inStrValorCondicion + ";");
		boolean lbEsUltima = loStrValor.endsWith(";" + inStrValorCondicion);
		boolean lbEsUnica = loStrValor.equals(inStrValorCondicion);
		
		lbSinError = !lbNoEsPrimera && !lbEsPrimera && !lbEsUltima && !lbEsUnica;
		
		return lbSinError;
		
	}	
}
