package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Campo Form que agrupa otros campos
 * 
 * 
 */
public class CampoForm extends CampoISUC{
    
    /**
     * Set from the sinonimo attribute of the data root in dataBind(Document). It is sent back as
     * the hidden field re.
     */
    private String correlativoDatos;
    
    private String action = "";
    
    private String proc = null;

    private String idFormulario = null;

    private String idSubCategoria = null;
        
    public void procesa(Element e){
        super.procesa(e);
    }
    
    /**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML
	 */
    public StringBuffer getHTMLTop(){
        StringBuffer sb=new StringBuffer();
        // The div and the form use fixed ids, so a page holds only one such form addressable by
        // id.
        sb.append("<div id='div_form_datos_formulario' style='border:0px;'");
        if(cssclass!=null) sb.append(" class='"+cssclass+"'");
        if(cssstyle!=null && !(x!=0 && y!=0)) sb.append(" style='"+cssstyle+"'");    
        if(x!=0 && y!=0) sb.append(" style='position:absolute; top:"+y+"px; left:"+x+"px; border:0px"+(cssstyle!=null?"; "+cssstyle:"")+"'");
        sb.append(">");

        /*div de tabs*/		
        sb.append("<div id='tabs'>");
        // The tab table is emitted hidden and with an empty cell.
        sb.append("<table id='tb_leng' name='tb_leng' style='display:none;' border='0' cellpadding='0' cellspacing='0' class='textobco'>");
        sb.append("<tr id='tr_leng' name='tr_leng'>");		
        sb.append("<td id='td_leng' nowrap='nowrap'></td>");		
        sb.append("</tr></table>");
        sb.append("</div>");
        /*fin*/		

        sb.append("<form id='datos_formulario' name='datos_formulario' action='"+action+"' method='post' ");
        /*Escribe Validaciones*/
        sb.append(" onSubmit=\"");
        String validaciones="";
        // The validation script is added only when subCamposValidaciones is non-empty and
        // escribeValidaciones returns text. On failure the script alerts resValidacionMsg, resets
        // it and resValidacion, and cancels the submit.
        if(subCamposValidaciones.size()>0){ 	
            validaciones=escribeValidaciones().toString();   
            if(validaciones != null && validaciones.length()>0){
                sb.append(validaciones);
                //si hay problemas en las validaciones entrega ls mensajes y resetea el contador
                //si todo va bien retorna true y prosigue
                sb.append(" if (!resValidacion) { alert('Problemas en los datos:\\n'+resValidacionMsg); resValidacionMsg=''; resValidacion=true; return false; } else { return true; } ");	
            }
        }
        /*Si validaciones es nula o su largo es 0  siempre es verdad*/
        if(validaciones == null || validaciones.length() == 0){
            // Without validations, onSubmit is just return true, so the attribute is never left
            // empty.
            sb.append("return true;");  	
        }
        sb.append("\">");	
        /*Fin Escribe Validaciones*/

        //identificadores del formulario y subcategoria, si fueron seteados
        if(idFormulario != null){
            // These three fields exist only after setFormulario. That method sets both ids
            // together, so subc is never null when form is written.
            sb.append("<input type='hidden' name='form' value='"+idFormulario+"'>");
            sb.append("<input type='hidden' name='subc' value='"+idSubCategoria+"'>");
            sb.append("<input type='hidden' name='registroRelacionado' value=''>");
        }

        //PROCES
        if(correlativoDatos!=null) sb.append("<input type='hidden' name='re' value='"+escapaAtributo(correlativoDatos)+"'>");
        else sb.append("<input type='hidden' name='re' >");
        // re is always emitted; without bound data it has no value and posts empty.
        sb.append("<input type='hidden' name='correlativoRegPadre' value=''>");
        // proc is written as is; if setProc was never called, the text null is written.
        sb.append("<input type='hidden' name='proc' value='"+proc+"'>");	
        sb.append("<input type='hidden' name='modulo' value=''>");
        sb.append("<input type='hidden' name='plan' value=''>");

        return sb;
    }

    /**
	 * Genera el HTML del campo
	 * @return StringBuffer el HTML
	 */		
    public StringBuffer getHTMLBottom(){
        StringBuffer sb=new StringBuffer();
        sb.append("</form>");	
        sb.append("</div>");
        return sb;
    }	
    
    /**
	 * Llama a dataBind de cada hijo
	 *
	 */	
    public void dataBind(){
        // Children are bound in insertion order.
        if(subCampos.size()>0){
            Enumeration e=subCampos.elements();
            while(e.hasMoreElements()){
                ((CampoISUC)e.nextElement()).dataBind();			
            }		
        }
    }	
    
    /**
	 * Carga los datos desde el XML (data) en cada campo hijo
	 * @param data Document con los datos
	 */
    public void dataBind(Document data){
        //el atributo conductor del formulario es el atributo sinonimo
        //del elemento raiz del documento /data		
        correlativoDatos=data.getDocumentElement().getAttribute("sinonimo");		
        //llama a cada hijo
        if(subCampos.size()>0){
            // Children receive the same document. The sinonimo read above needs data and its root
            // to be non-null.
            Enumeration e=subCampos.elements();
            while(e.hasMoreElements()){
                ((CampoISUC)e.nextElement()).dataBind(data);			
            }		
        }
    }
    
    /**
	 * Genera XML de datos llenados	
	 * @param raiz Elemento raiz que cuelga el DOM
	 * @param request Datos llegados por POST en el request
	 */
    public void generaXMLDatosLlenados(Element raiz,Hashtable request) {
        // With no children, nothing is written, not even sinonimo.
        if(subCampos.size()>0){		
            //el atributo conductor del formulario es el atributo sinonimo
            //del elemento raiz del documento /data		
            String correlativoDatos=(String)request.get("re");
            //si el atributo viene listo lo escribe en el datos_llenados 		
            if(correlativoDatos!=null){	
                // Converted with the same codifica1252aHMTL then codificaHTMLaISUC chain that
                // CampoFecha applies to bound data.
                correlativoDatos = Codificador.codifica1252aHMTL(correlativoDatos);
                correlativoDatos = Codificador.codificaHTMLaISUC(correlativoDatos);
                raiz.setAttribute("sinonimo",correlativoDatos);		
            } 
            //llama a cada hijo
            Enumeration e=subCampos.elements();	
            while(e.hasMoreElements()){
                ((CampoISUC)e.nextElement()).generaXMLDatosLlenados(raiz,request);
            }
        }
    }	
    
    public void setAction(String action){
        this.action = action;
    }
    
    public void setProc(String proc){
        this.proc = proc;
    }

    public void setFormulario(int idFormulario, int idSubCategoria){
        // Converts the ints to text, so 12 and 3 become "12" and "3".
        this.idFormulario = new StringBuffer("").append(idFormulario).toString();
        this.idSubCategoria = new StringBuffer("").append(idSubCategoria).toString();
    }

    /**
     * Escapes the characters that could end a quoted attribute or open a tag. A null input returns
     * null.
     */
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
