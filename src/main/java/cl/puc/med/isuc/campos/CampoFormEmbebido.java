package cl.puc.med.isuc.campos;

import cl.puc.med.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Campo FormEmbebido que agrupa otros campos
 * 
 * 
 */
public class CampoFormEmbebido extends CampoForm{
	
	/**
	 * This field is separate from CampoForm's private one and is filled only by this class's
	 * dataBind(Document).
	 */
	private String correlativoDatos;
	
	
	public void procesa(Element e){
		super.procesa(e);
		// The name is set to re after the parent has read the element. The hidden input then posts
		// under the same key that CampoForm uses.
		setName("re");	
	}
	
	/**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML
	 */
	public StringBuffer getHTMLTop(){
		
		StringBuffer sb=new StringBuffer();

		/*
		 * si es privado y no esta seteado muestraPrivado no escribe nada,
		 * si no introduce el campo oculto
		 */
		if(privado && config.getParameter("muestraPrivado")==null){	
		}
		else {

			// Only a hidden input is emitted, with no form or div. A private field renders nothing
			// unless config has a muestraPrivado parameter.
			sb.append("<input name='"+nombre+"' "+" id='"+nombre+"' type='hidden' value='"+escapaAtributo(StringUtils.parseString(correlativoDatos,""))+"'/ >");

		}
		return sb;
	}

	/**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML 
	 */		
	public StringBuffer getHTMLBottom(){
		// Empty, because getHTMLTop opens no element.
		StringBuffer sb=new StringBuffer();
		return sb;
	}	
	
	/**
	 * No se usa aquí
	 *
	 */	
	public void dataBind(){
	}
	
	/**
	 * Carga los datos en opciones del document
	 * @param data Datos del ISUC
	 */
	public void dataBind(Document data){
		//el atributo conductor del campo es el atributo sinonimo
		//del elemento raiz del documento /data
		correlativoDatos = data.getDocumentElement().getAttribute("sinonimo");					
	}
	
	/**
	 * Genera XML de datos llenados	
	 * @param raiz Elemento raiz que cuelga el DOM
	 * @param request Datos llegados por POST en el request
	 */
	public void generaXMLDatosLlenados(Element raiz,Hashtable request) {
		raiz.getOwnerDocument().createElement(getNameData());

		// The posted value under nombre, which is re after procesa, becomes the root sinonimo
		// without Codificador conversion. Children are visited even when the value is absent.
		String dato = (String)request.get(nombre);
		
		//si el atributo viene listo lo escribe en el datos_llenados
		if(dato!=null){
			raiz.setAttribute("sinonimo",dato);
		}	
		//llama a cada hijo
		Enumeration e=subCampos.elements();	
		while(e.hasMoreElements()){
			((CampoISUC)e.nextElement()).generaXMLDatosLlenados(raiz,request);
		}
	}		

	private static String escapaAtributo(String s){
		if(s == null) return null;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
