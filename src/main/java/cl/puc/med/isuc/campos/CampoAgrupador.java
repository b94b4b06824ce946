package cl.puc.med.isuc.campos;

import cl.puc.med.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Agrupador de campos
 * Se define un div que agrupa otros elementos HTML
 * 
 * 
 */
public class CampoAgrupador extends CampoISUC {
	
	/**
	 * Valor del atributo type que indica que el agrupador es un DIV
	 */
	private static final String _TIPODIV = "DIV";

	protected String type="";

	/**
	 * Only a type equal to DIV, ignoring case, makes this grouper open a wrapping div. Any other
	 * type emits nothing here and renders its children from getHTMLBottom instead.
	 */
	public void procesa(Element e) {
		super.procesa(e);
		type=e.getAttribute("type");
		type	= StringUtils.parseString(type,"NULL");
	}

	/**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML
	 */
	//CREACION DE DIv
	public StringBuffer getHTMLTop() {
		StringBuffer sb = new StringBuffer();

		/*Si tipo es DIV*/
		if (type.equalsIgnoreCase(_TIPODIV)) {
			sb.append("<div id='div_"+nombre+"'");
			if(cssclass!=null)
				sb.append(" class='"+cssclass+"'");
			if(cssstyle!=null && !(x != 0 && y != 0))
				sb.append(" style='"+cssstyle+(this.disabled?";display:none;":"")+"'");
			else if(this.disabled && !(x != 0 && y != 0))
				sb.append(" style='display:none;'");
			// A position is written only when both x and y are non-zero, so x=0 with y=120 gets no
			// absolute position.
			if (x != 0 && y != 0)
				sb.append(" style='position:absolute; top:" + y + "px; left:" + x + "px;" + (cssstyle!=null?" "+cssstyle:"") + (this.disabled?";display:none;":"") + "'");
			sb.append(">");
		}
		//fin DIV		

		return sb;
	}

	/**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML
	 */
	public StringBuffer getHTMLBottom() {
		StringBuffer sb = new StringBuffer();

		//Si tipo es DIV
		if (type.equalsIgnoreCase(_TIPODIV)){
			sb.append("</div>");
		}
		//si tipo no es DIV
		else if(subCampos.size()>0){
			Enumeration e=subCampos.elements();
			while(e.hasMoreElements()){
				CampoISUC cadacampo=(CampoISUC)e.nextElement();
				sb.append("<input type=\"hidden\" name=\"tabular_hidden_"+cadacampo.getName()+"\" value=\"\"/>\n");
				sb.append(cadacampo.getHTMLTop());
				sb.append(cadacampo.getHTMLBottom());	
			}		
		}
		//fin tipo no es DIV

		return sb;
	}

	/**
	 * No se usa
	 *
	 */	
	public void dataBind(){
	}
	
	/**
	 * No se usa
	 *
	 */	
	public void dataBind(Document data){
	}	

	/**
	 * Genera XML de datos llenados	
	 * @param raiz Elemento raiz que cuelga el DOM
	 * @param request Datos llegados por POST en el request
	 */
	public void generaXMLDatosLlenados(Element raiz,Hashtable request) {

		//Si tipo es DIV
		if (type.equalsIgnoreCase(_TIPODIV)){		
			// Only DIV groupers forward posted data to their children. With any other type, no
			// child writes into raiz.
			Enumeration e=subCampos.elements();		
			while(e.hasMoreElements()){
				((CampoISUC)e.nextElement()).generaXMLDatosLlenados(raiz,request);
			}
		}
	}	


	

}
