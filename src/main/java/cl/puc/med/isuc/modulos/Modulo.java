/*
 * Abstract base for a form module that is configured from an XML element, holds child fields and
 * its styling, and leaves rendering HTML, binding a DOM document and writing filled-in data to
 * subclasses. The constructor sets the name, an empty field list and the data type, and procesa
 * then overwrites class, style and type from element attributes.
 */
package cl.puc.med.isuc.modulos;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.campos.CampoISUC;
import cl.puc.med.isuc.campos.CampoModulo;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class Modulo {

	
	public static final int TIPO_DATA	= 1;
	public static final int TIPO_PK	    = 2;
	
	protected String nombre;
	protected Vector subCampos;
	protected Configuracion config;
	protected CampoModulo campoModulo;
	protected String cssclass;
	protected String cssstyle;
	/**
	 * Holds TIPO_DATA or TIPO_PK; the constructor defaults it to TIPO_DATA.
	 */
	protected int tipo;
	
	
	public void procesa(Element e){
		
		cssclass = e.getAttribute("class");
		cssstyle = e.getAttribute("style");
		
		String sTipo = e.getAttribute("type");
		if (sTipo != null){
			// The match ignores case, so "pk" also gives TIPO_PK; any other value, including the
			// empty string DOM returns for a missing attribute, gives TIPO_DATA.
			if (sTipo.equalsIgnoreCase("PK")){
				tipo = TIPO_PK;
			}else{
				tipo = TIPO_DATA;
			}
		}
		
	}
	
	public abstract StringBuffer getHTML();
	
	public void addCampo(CampoISUC c){
		// subCampos is created in the constructor, so this never adds to a null list.
		subCampos.add(c);
	}
	
	public void setCampoModulo(CampoModulo c){
		campoModulo = c;
	}
	
	public Modulo(String nombre){
		this.nombre = nombre;
		subCampos = new Vector();
		tipo = TIPO_DATA;
	}
	
	public abstract void dataBind(Document doc);
	
	public abstract void generaXMLDatosLlenados(Element element, Hashtable h);
	
	public void setConfiguracion(Configuracion config){
		this.config = config;
	}
	
	
	/**
	 * Returns an empty string unless a subclass overrides it, as do the two overloads below.
	 */
	public String generaCampoEnInforme(){
		return "";
	}
	
	
	public static void actualizaRegistro(Document docXML){}


	public String generaCampoEnInforme(NodeList nodos) {	
		return "";
	}


	public String generaCampoEnInforme(Vector nodos) {
		return "";
	}
	
	
}
