/*
 * Wraps a pluggable Modulo inside a field. procesa reads the data attribute, looks up a class name
 * under the key "modulo." plus nombre in the configuration, instantiates that class reflectively,
 * and hands it the configuration, this field and the XML element. Rendering, data binding,
 * filled-data XML and report output are then delegated to the module when one exists. Nested
 * subfields are kept in subCampos and also registered with the module. With no class configured,
 * or when loading fails, the field renders an empty div and contributes no data.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.modulos.Modulo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CampoModulo extends CampoISUC
{
	private Modulo modulo;
	public CampoModulo()
	{
	label="";
	}
	
	public void procesa(Element e)
	{
		super.procesa(e);
		data=e.getAttribute("data");
		instancioModulo(e);
	}

	/**
	 * A class that cannot be found, instantiated or accessed is only reported on standard error.
	 * modulo stays null, so every delegating method falls back to its empty result.
	 */
	private void instancioModulo(Element e)
	{
		try 
		{	
		String cadena = config.getParameter(new StringBuffer("modulo.").append(nombre).toString());
		if (cadena != null)
		{
		  Class clase = Class.forName(cadena);
		  // newInstance needs an accessible no-argument constructor. A class that does not
		  // implement Modulo makes the cast throw ClassCastException, which is not caught here.
		  modulo = (Modulo)clase.newInstance();
		  modulo.setConfiguracion(config);
		  modulo.setCampoModulo(this);
		  modulo.procesa(e);			 
		}
		}
		catch (java.lang.ClassNotFoundException ex)
		{
			System.err.println(new StringBuffer("ClassNotFoundExcepcion en instancioModulo:").append( ex.getMessage()).toString() );
		}
		catch (java.lang.InstantiationException ex)
		{ 
			System.err.println(new StringBuffer("InstantiationExcepcion en instancioModulo:").append( ex.getMessage()).toString()  );
		}
		catch (java.lang.IllegalAccessException ex)
		{
			System.err.println(new StringBuffer("IllegalAccessException en instancioModulo:").append( ex.getMessage()).toString()  );
		}
	}
	
	public void addSubCampoISUC(CampoISUC campo)  
	{ 
		subCampos.add(campo); 
		campo.setParent(this); 
		// A subfield is registered with the module only if procesa has already created it.
		// Children attached earlier stay only in subCampos.
		if (modulo != null) modulo.addCampo(campo);
	}


	public StringBuffer getHTMLTop()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer( "<div id='div_").append(nombre).append("'").toString());
		if (cssclass != null)	sb.append(new StringBuffer( " class='").append(cssclass).append("'").toString());
		if (cssstyle != null && !((x!=0) && (y!=0)))	sb.append(new StringBuffer( " style='").append(cssstyle).append("'").toString());
		if ((x!=0) && (y!=0)) sb.append(new StringBuffer( " style='position:absolute; top:").append(y).append("px; left:").append( x).append("px;").append(cssstyle!=null?" "+cssstyle:"").append("'").toString());
		sb.append(">");
		if (modulo!=null) sb.append(modulo.getHTML());	
		return sb;
	}
	

	public StringBuffer getHTMLBottom()
	{
		StringBuffer sb = new StringBuffer();		
		sb.append("</div>");
		return sb;	
	}

	public void dataBind()
	{
		if (subCampos.size()>0)
		{
			Enumeration e = subCampos.elements();
			while (e.hasMoreElements())
			{
				((CampoISUC) e.nextElement()).dataBind();
			}
		}
	}
	
	public void dataBind(Document data)
	{
		// The module binds first, then each subfield in insertion order.
		if (modulo != null) modulo.dataBind(data);
		if (subCampos.size()>0)
		{
			Enumeration e = subCampos.elements();
			while (e.hasMoreElements())
			{
				((CampoISUC) e.nextElement()).dataBind(data);
			}
		}			
	}

	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
		// Subfields are not visited here, unlike dataBind, so only the module writes filled data.
		if (modulo != null) modulo.generaXMLDatosLlenados(raiz,request);
	}
	
	public String generaCampoEnInforme (Vector nodos)
	{
	 return modulo != null ? modulo.generaCampoEnInforme(nodos) : ""; 
	}
	
	public String generaCampoEnInforme (NodeList nodos)
	{
	 return modulo != null ? modulo.generaCampoEnInforme(nodos) : ""; 
	}		
	
	public void setModulo(Modulo m)
	{
	modulo= m;	
	}
	
	public void setConfiguracion(Configuracion config)
	{
		super.setConfiguracion(config);
		if (modulo != null) modulo.setConfiguracion(config);
	}
	
	public String getData()
	{
		return data;
	}
	

}
