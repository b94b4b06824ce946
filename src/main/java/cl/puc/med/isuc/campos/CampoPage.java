/*
 * Represents one tab page of a form. getHTMLTop opens a hidden div with id formtab_ plus index.
 * getHTMLBottom closes that div and emits a script call to agregaTab with the div id and nombre.
 * Binding and filled-data generation are passed to each subfield in insertion order.
 */
package cl.puc.med.isuc.campos;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CampoPage  extends CampoISUC
{
	private int index;
	private String selected;

	public CampoPage()
	{
	}

	public void procesa(Element e)
	{
		super.procesa(e);
		String indexs=e.getAttribute("index");
		selected=e.getAttribute("selected");
		// getAttribute returns an empty string for a missing attribute, so parseInt throws and
		// index keeps 0. Two pages with the same index produce the same div id.
		try {if (indexs != null) index = Integer.parseInt(indexs);}	catch(NumberFormatException e1){}
	}

	public StringBuffer getHTMLTop()
	{
		StringBuffer sb = new StringBuffer ();
		sb.append(new StringBuffer( "<div id='formtab_").append(	index).append("' style='position:relative; width:100%; border:0px; display:none'").toString());
		sb.append(">");
		return sb;
	}

	public StringBuffer getHTMLBottom()
	{
		StringBuffer sb= new StringBuffer ();
		sb.append("</div>");
		sb.append("<script language='Javascript1.2'> ");
		sb.append(new StringBuffer( "agregaTab('formtab_").append( index).append("','").append(nombre).append("');").toString());
		sb.append("</script>");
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
		if (subCampos.size()>0)
		{
			Enumeration e = subCampos.elements();
			while (e.hasMoreElements())	((CampoISUC) e.nextElement()).dataBind(data);
		}
	}
		
	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
		if (subCampos.size()>0)
		{
			Enumeration e = subCampos.elements();
			while (e.hasMoreElements()) ((CampoISUC) e.nextElement()).generaXMLDatosLlenados(raiz,request);
		}
	}
	

}
