package cl.puc.med.isuc.campos;

import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * Campo Boton para las entradas de datos en el ISUC
 * 
 * 
 */
public class CampoButton extends CampoISUC {
    
    /**
     * Filled from the value, display and onClick attributes in procesa. DOM getAttribute returns
     * an empty string for a missing attribute.
     */
    private String value;
    
    private String display;
    
    private String onClick;
    
    public void procesa(Element e) {
        super.procesa(e);
        value = e.getAttribute("value");
        display = e.getAttribute("display");
        onClick = e.getAttribute("onClick");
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
        
        // Only submit, reset or button, in any case, produce an input. Any other display leaves
        // just the empty div. Only the button type carries the onClick handler.
        if (display != null && (display.equalsIgnoreCase("submit") || display.equalsIgnoreCase("reset"))) {
            sb.append("<input name='" + nombre + "' " + "type='" + display + "' " + "value='" + value + "'/>");
        } else if (display != null && display.equalsIgnoreCase("button")) {
            sb.append("<input name='" + nombre + "' " + "type='" + display + "' " + "value='" + value
                    + "' onClick='" + onClick + "'/>");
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
	 * No se usa aquí
	 *
	 */
    public void dataBind() {
    }
    
    /**
	 * Genera XML de datos llenados
	 * @param raiz Elemento raiz que cuelga el DOM
	 * @param request Datos llegados por POST en el request
	 */
    public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
    }
    
}
