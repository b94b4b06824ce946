package cl.puc.med.isuc.campos;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Campo Control para las entradas de datos en el ISUC
 * 
 * 
 */
public class CampoControl extends CampoISUC {
    
    public void procesa(Element e) {
        super.procesa(e);
    }
    
    /**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML
	 */
    public StringBuffer getHTMLTop() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<div id='div_" + nombre + "'");
        if (cssclass != null) sb.append(" class='" + cssclass + "'");
        if (cssstyle != null && !(x != 0 && y != 0)) sb.append(" style='" + cssstyle + "'");
        if (x != 0 && y != 0) sb.append(" style='position:absolute; top:" + y + "px; left:" + x + "px;" + (cssstyle != null ? " " + cssstyle : "") + "'");
        sb.append(">");
        
        // Children are rendered top then bottom inside this div. Buttons therefore appear only if
        // dataBind(Document) ran before rendering.
        if (subCampos.size() > 0) {
            Enumeration e = subCampos.elements();
            while (e.hasMoreElements()) {
                CampoISUC cadacampo = (CampoISUC)e.nextElement();
                sb.append(cadacampo.getHTMLTop());
                sb.append(cadacampo.getHTMLBottom());
            }
        }
        
        return sb;
    }
    
    /**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML
	 */
    public StringBuffer getHTMLBottom() {
        StringBuffer sb = new StringBuffer();
        sb.append("</div>");
        return sb;
    }
    
    /**
     * Does nothing; buttons are loaded only by the Document overload.
     */
    public void dataBind() {
    }
    
    /**
	 * Carga los botones del control desde el document
	 * @param dataXML Datos del ISUC
	 */
    public void dataBind(Document dataXML) {
        // A null document adds no buttons.
        if (dataXML != null) {
            try {
                // Selects the button elements of the control whose name attribute equals nombre,
                // for example /data/control[@name='ctl1']/button.
                NodeList nodelist = XPathAPI.selectNodeList(dataXML,
                        "/data/control[@name='" + nombre + "']/button");
                for (int i = 0; i < nodelist.getLength(); i++) {
                    Element elem = (Element)nodelist.item(i);
                    // Each matched element becomes one CampoButton subfield, configured through
                    // its own procesa.
                    CampoButton boton = new CampoButton();
                    boton.procesa(elem);
                    addSubCampoISUC(boton);
                }
            } catch (TransformerException e) {
                // An XPath error is only printed. The control then renders with whatever buttons
                // were added before the failure.
                e.printStackTrace();
            }
        }
    }
    
    /**
	 * Genera XML de datos llenados
	 * @param raiz Elemento raiz que cuelga el DOM
	 * @param request Datos llegados por POST en el request
	 */
    public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
    }

}
