package cl.puc.med.isuc.modulos;

import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.Informe;
import cl.puc.med.isuc.Plantilla;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.dto.FormularioDTO;
import cl.puc.med.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Campo FormularioEmbebido puede almacenar formularios.
 * Habilita el almacenamiento de formularios dentro de otros formularios.
 */
public class FormularioEmbebido extends Modulo{

  private Hashtable parametros;
  /**
   * The order of both arrays must match the index constants below, because obtieneTipo returns a
   * position and that position is compared against the constants.
   */
  private static final String[] _TIPOSSELECCION = {"inline", "page", "LOV"};
  private static final String[] _TIPOSRESULTADOINFORME = {"EXTERNAL", "EMBEDDED", "EXT_EMBEDDED"};
  private static final int _TIPO_SELECCION_INLINE = 0;
  private static final int _TIPO_SELECCION_PAGE = 1;
  private static final int _TIPO_SELECCION_LOV = 2;

  private static final int _TIPO_RES_INF_EXTERNAL = 0;
  private static final int _TIPO_RES_INF_EMBEDDED = 1;
  private static final int _TIPO_RES_INF_EXTEMBEDDED = 2;
  private String onchange = "";
  private String listaFormularios;
  private String listaPlantillas;

  /**
   * Keyed by the form id string exactly as written in the "formularios" parameter.
   */
  private Hashtable formularios;
  private int tipoSeleccion = _TIPO_SELECCION_LOV;
  private String textoBotonLov;
  private String textoSeleccionLov;
  private int maximoTotalRegistros;
  private int maximoFormRegistros;

  private Hashtable plantillas;
  private int tipoResultadoDeInforme = _TIPO_RES_INF_EXTERNAL;
  private String tipoRelacionInforme = "EMBEDDED";
  private String id = "";
  private int sinonimoFormularioPorDefecto = 0;
  private String src = "";

  /**
   * Maps a form id to a record id, both as decimal strings. It is filled by dataBind and read when
   * drawing the iframes.
   */
  private Hashtable hshregistro = new Hashtable();

  public FormularioEmbebido() {

    super("FormularioEmbebido");
    formularios = new Hashtable();
    plantillas = new Hashtable();
    parametros = new Hashtable();
  }

  private String estiloColorSeleccionado= "{background-color:maroon; color:white}";

  /**
   *
   * informes  = seleccione union de formuarios como un informe EXTERNAL | EMBEDDED | EXT_EMBEDDED
   *
   * seleccion_tipo = seleccion para uso de una lista de formuarios con acceso inline o entrar a una pagina con diseño especial para antecedentes asociados inline | page | LOV
   * seleccion_lov_texto = leyenda al lado de la lista de forms
   * seleccion_lov_button = leyenda en el boton del LOV
   *
   * maximo_total_registros = establece el maximo de registros para el total de forms.
   * maximo_form_registros = establece el numero maximo de registros por cada form.
   @param e XMLElement
   */
   public void procesa( Element e ){
	  super.procesa( e );
	  procesaParametros( e );

	  id = StringUtils.parseString( e.getAttribute("id"), nombre);
	  // -1 means no form is preselected; the hidden input in getHTML then carries no value
	  // attribute.
	  sinonimoFormularioPorDefecto = StringUtils.parseInt((String)parametros.get("seleccion_lov_por_defecto"), -1);
	  listaFormularios = (String)parametros.get("formularios");
	  listaPlantillas = (String)parametros.get("plantillas");
	  tipoRelacionInforme = (String)parametros.get("informes");
	  procesaArregloFormularios(formularios, ((String)parametros.get("formularios")).split(","));

	  // A missing or unknown value gives -1, which matches no branch: no select list is drawn, and
	  // the divs get neither a style nor an iframe.
	  tipoSeleccion = obtieneTipo((String)parametros.get("seleccion_tipo"), _TIPOSSELECCION);
	  textoBotonLov = (String)parametros.get("seleccion_lov_button");
	  textoSeleccionLov = (String)parametros.get("seleccion_lov_texto");
	  estiloColorSeleccionado = StringUtils.parseString((String)parametros.get("seleccion_lov_estiloColorSeleccionado"), estiloColorSeleccionado);
	  src = (String)parametros.get("src");
	  onchange = (String)parametros.get("onchage");

	  maximoTotalRegistros = StringUtils.parseInt((String)parametros.get("maximo_total_registros"), 0);
	  maximoFormRegistros = StringUtils.parseInt((String)parametros.get("maximo_form_registros"), 0);
	  procesaArregloPlantillas(plantillas, ((String)parametros.get("plantillas")).split(","));
	  // The lookup ignores case, so "ext_embedded" gives 2. That is the only type whose reports
	  // are saved in generaCampoEnInforme; an unknown or missing value gives -1.
	  tipoResultadoDeInforme = obtieneTipo((String)parametros.get("informes"), _TIPOSRESULTADOINFORME);
   }

    private void procesaParametros( Element inEleModulo ){
	   //los parametros se almacenan en esta tabla para su posterior uso
		NodeList loNdLsParametros = inEleModulo.getElementsByTagName("param");
		for ( int i=0; i<loNdLsParametros.getLength(); i++ ){
			Node nodo = loNdLsParametros.item(i);
			if ( nodo.getNodeType() == Node.ELEMENT_NODE ){
				Element e = (Element)nodo;
				parametros.put( e.getAttribute("name"),  e.getAttribute("value"));
			}
		}
	}

	private void procesaArregloFormularios(Hashtable inHashTable, String[] inStrArreglo){
    	Formulario formEmbebido = campoModulo.getFormulario();
    	// Only forms related to the parent as "EMB" are accepted; ids in the list without that
    	// relation are ignored.
    	Vector loVecFormulariosRelacionados = formEmbebido.getFormulariosRelacionados("EMB");

    	if ( inStrArreglo != null && inStrArreglo.length > 0 ){
			for ( int i= 0; i < inStrArreglo.length; i++ ){
				//solo se agregan los formularios que esten relacionados como embebidos
				if(existeFormularioRelacionado(loVecFormulariosRelacionados,StringUtils.parseInt(inStrArreglo[i],-1))){
				// Map keys are the ids exactly as written in the list, while the Formulario is
				// built from the parsed number, with -1 for text that is not numeric.
				inHashTable.put( inStrArreglo[i],  new Formulario( StringUtils.parseInt(inStrArreglo[i],-1), campoModulo.getSubCategoriaFormularioPadre(), config ));
				}
			}
			if(inStrArreglo.length == 0)
				tipoSeleccion = _TIPO_SELECCION_INLINE;

    	}
    }

	private boolean existeFormularioRelacionado(Vector inVecFormulariosRelacionados, int intIdFormulario){

		Enumeration loEnuFormularios = inVecFormulariosRelacionados.elements();
		while(loEnuFormularios.hasMoreElements()){
				FormularioDTO loFormRelacionado = (FormularioDTO)loEnuFormularios.nextElement();
				if(loFormRelacionado.getCorrelativoFormulario() == intIdFormulario)
					return true;
		}
		return false;
	}

   private void procesaArregloPlantillas( Hashtable inHashTable, String[] inStrArreglo ){

    	if ( inStrArreglo != null && inStrArreglo.length > 0 ){
			for ( int i= 0; i < inStrArreglo.length; i++ ){
				inHashTable.put( inStrArreglo[i],  new Plantilla( StringUtils.parseInt(inStrArreglo[i],-1), config ));
			}
    	}
    }

	//dada una lista de valores indica el lugar en la lista
	private int obtieneTipo( String inStrValor, String[] inStrArreglo) {

		// equalsIgnoreCase returns false for null, so a null value yields -1.
		for ( int i=0; i<inStrArreglo.length; i++){
			String loStrValor = inStrArreglo[i];
			if (loStrValor.equalsIgnoreCase(inStrValor))
				return i;
	 	}
		return (-1);
	}

	//para guardar los datos de este campo en el XML de registroDatoValor y poder persistir.
	public void generaXMLDatosLlenados( Element raiz, Hashtable request ) {
		int numRegistrosEmbebidos = 0;
	    Element nuevo = null;
	    Element parent = raiz;

		// conteo de los registros embebidos
		if ( (formularios != null) && !formularios.isEmpty() ){
			Formulario loFrmTemp = null;
			String loStrCorrelativoFormulario =  null;
			Enumeration loEnuFormularios = formularios.keys();
			while (loEnuFormularios.hasMoreElements()){
				loStrCorrelativoFormulario = (String)loEnuFormularios.nextElement();
				loFrmTemp = (Formulario)formularios.get(loStrCorrelativoFormulario);
				//conteo de registros relacionados
				numRegistrosEmbebidos = campoModulo.getFormulario().getRegistrosEmbebidos().size();

				// When the request has a non-empty "re", the EMB relations of that record are
				// counted instead. A missing "re" key or a failing lookup is caught and printed,
				// which keeps the earlier count.
				try{
					if (request.get("re").toString().length() > 0){
						Registro r = new  Registro(StringUtils.parseInt((String) request.get("re"), -1), config );
						Vector registrosRelacionados = r.getRegistrosRelacionados("EMB");
						numRegistrosEmbebidos = registrosRelacionados.size();

 					}
				}	catch( Exception e ){ e.printStackTrace();}

			}

		}

		nuevo = raiz.getOwnerDocument().createElement( campoModulo.getNameData() );

		String data = campoModulo.getData();

		if ( data != null ) {
			// Example: data "a/b/c" appends a under raiz, then b inside a, and the field element c
			// goes inside b. Without data, the element is named after getNameData and appended
			// directly to raiz.
			String[] jerarquia = (data).split("/");
			//se crean los elementos intermedios de la jerarquia
			for ( int k=0; k<jerarquia.length-1; k++ ) {
				nuevo = raiz.getOwnerDocument().createElement( jerarquia[k] );
				parent.appendChild( nuevo );
				parent = nuevo;
				nuevo = null;
			}
			nuevo = raiz.getOwnerDocument().createElement( jerarquia[jerarquia.length-1] );
		}

		// These tag names are the ones generaCampoEnInforme reads back from the saved data.
		Element formularios = raiz.getOwnerDocument().createElement( "formularios" );
		Element plantillas = raiz.getOwnerDocument().createElement( "plantillas" );
		Element tiporelacioninforme = raiz.getOwnerDocument().createElement( "tiporelacioninforme" );
		Element numregistrosembebidos = raiz.getOwnerDocument().createElement( "numregistrosembebidos" );
		Text txtFormularios = raiz.getOwnerDocument().createTextNode( listaFormularios );
		formularios.appendChild( txtFormularios );
		Text txtPlantillas = raiz.getOwnerDocument().createTextNode( listaPlantillas );
		plantillas.appendChild( txtPlantillas );
		Text txtTipoRelacionInforme = raiz.getOwnerDocument().createTextNode( tipoRelacionInforme );
		tiporelacioninforme.appendChild( txtTipoRelacionInforme );
		// A count of zero is written as empty text, not "0".
		Text txtNumRegistrosEmbebidos = raiz.getOwnerDocument().createTextNode(  (numRegistrosEmbebidos>0)?new StringBuffer("").append(numRegistrosEmbebidos).toString():"");
		numregistrosembebidos.appendChild( txtNumRegistrosEmbebidos );

		nuevo.appendChild( formularios );
		nuevo.appendChild( plantillas );
		nuevo.appendChild( tiporelacioninforme );
		nuevo.appendChild( numregistrosembebidos );
		parent.appendChild( nuevo ) ;

	}

	private static Hashtable depurarRequestEmbebido( int loIntCorrelativoFormulario, Hashtable request ){

		Hashtable loRequest = new Hashtable();
		Enumeration loEnuRequest = request.keys();
		while ( loEnuRequest.hasMoreElements()){
			String loStrParametro = (String)loEnuRequest.nextElement();
			String correlativoForm = new StringBuffer("").append(loIntCorrelativoFormulario).toString();
			if (loStrParametro.startsWith(correlativoForm)){
				loRequest.put(loStrParametro,request.get(loStrParametro));
			}
		}
		return loRequest;
	}


	/**
	 * Crear codigo html para insertar en la vista, para seleccionar el formulario que
	 * será embebido. Puede aparecer bajo la forma de pestañas, como de listas, etc.
	 * @return HTML para poder pintar en una pagina web.
	 */
  public StringBuffer getHTML(){

   	StringBuffer sb = new StringBuffer();
   
	String loStrSinonimoFormulario="";
   	//prepara el formulario seleccionado por defecto
   	sb.append(new StringBuffer("<input type='hidden' id='hdd_form_embebido_seleccionado' name='hdd_form_embebido_seleccionado' ").append("" + ((sinonimoFormularioPorDefecto!=-1)?new StringBuffer("value=").append(sinonimoFormularioPorDefecto).append(""):"")).append(" >").toString());

   	// Only the LOV type draws a select list; the other types rely on the divs from
   	// pintarFormularios alone.
   	switch ( tipoSeleccion ){
   		case _TIPO_SELECCION_LOV:
			Formulario loFrmTemp = null;
		  	sb.append( "<table width='100%' border='0' cellpadding='3' cellspacing='0' class='texto'>" );
			sb.append(" <tr> ");
			sb.append("     <td height='40' bgcolor='#D8E3F3'> ");
			sb.append(new StringBuffer("     <strong>").append(textoSeleccionLov).append("</strong> ").toString());

			String javsc = "";
			if (onchange != null && !onchange.equals("")) {
			onchange =   onchange.replaceAll("'", "\"");
			javsc = new StringBuffer("onChange='").append(onchange).append("'").toString();
			}
			sb.append(new StringBuffer("     <select id='select_").append(id).append("' name='select_").append(id).append("' class='campos' ").toString());
			// Index 0 is the "Seleccione" placeholder and triggers nothing. Any other choice
			// passes the form id and the full form list to the page function.
			sb.append(new StringBuffer(" onChange='if (selectedIndex>0) { FORMEMB_procesarDivFormulariosAMostrar(options[selectedIndex].value,\"").append(listaFormularios).append("\");}'>").toString());
	    	sb.append(" <option value='0'>Seleccione</option>" );
	    	String loStrHtmlClass = "";
	    	// Options follow name order, not the Hashtable order.
	    	Enumeration loEnuFormularios =  ordenaNombreFormularios().elements();
			while ( loEnuFormularios.hasMoreElements() ){
				loStrHtmlClass = "";
				loFrmTemp = (Formulario)loEnuFormularios.nextElement();
				loStrSinonimoFormulario = new StringBuffer("").append(loFrmTemp.getCorrelativoFormulario()).toString();

				// Forms that already have an embedded record in the parent are shown with
				// estiloColorSeleccionado.
				Registro loRegTemp = obtenerRegistroDeFormularioEmbebido( loFrmTemp );
				if (loRegTemp != null)
					loStrHtmlClass = new StringBuffer("style='").append(estiloColorSeleccionado).append("'").toString();
				//si el formulario se encuentra llenado ==> pintarlo con el estilo estiloColorSeleccionado
				sb.append(new StringBuffer("     <option ").append(loStrHtmlClass).append(" value='").append(loStrSinonimoFormulario).append("'>") .append(loFrmTemp.getNombre()).append("</option> ").toString());
	   		}

			sb.append("     </select> ");
		    sb.append("     </td> ");
		    sb.append(" </tr> ");
			sb.append("</table>");

      	break;
	}

    sb.append( pintarFormularios());

    return sb;
  }

  /**
   * Ordena los nombres de los formularios para poder ser mostrados.
   * @return vector con la lista ordenada de los formularios.
   */
  private Vector ordenaNombreFormularios(){

  	  // Hashtable order is unspecified, so the names are sorted without regard to case to give a
  	  // stable list.
  	  Vector vec = new Vector();
  	  Enumeration loEnuFormularios =  this.formularios.elements();
  	  while ( loEnuFormularios.hasMoreElements() ){
  	  	Formulario loform = (Formulario)loEnuFormularios.nextElement();
  		vec.add(loform);
  	  }

  	  //sort
  	  Collections.sort(vec, new Comparator(){
		public int compare(Object obj1, Object obj2){

	 		String s1 = ((Formulario)obj1).getNombre().toLowerCase(); // Get Data From Object 1
	 		String s2 = ((Formulario)obj2).getNombre().toLowerCase(); // Get Data From Object 2
			return s1.compareTo(s2);

   		}
  	 });

  	 return vec;
  }


  /**
   * Declarar el metodo dataBind para recuperar los datos guardados en la base de datos
   * para recuperar los formularios embebidos.
   * @param dataXML Document.
   *
   */
  public void dataBind( Document dataXML ) {

		// Only the last "data" element's sinonimo is used; with none, the parent record id stays
		// -1.
		int sinonimoRegistroPadre = -1;
		NodeList nlData = dataXML.getElementsByTagName("data");
		for ( int i=0; i<nlData.getLength(); i++ ){
			Element elem = (Element) nlData.item(i);
			sinonimoRegistroPadre = StringUtils.parseInt(elem.getAttribute("sinonimo"), -1);
		}
		Registro registroPadre = new Registro( sinonimoRegistroPadre, config ); //del registro padre el registro hijo
	    Vector registroRelacionados= registroPadre.getRegistrosRelacionados("EMB");
	    //recorrer los registro relacionados y los que sean EMB
	    for(int i=0;i<registroRelacionados.size();i++){
	    	Registro loRegRegistroRelacionado = (Registro)registroRelacionados.get(i);
	    	if(loRegRegistroRelacionado.getFormulario() != null){
				// If several related records match the list, the last one sets the default
				// selection.
				String[] arrFormularios = listaFormularios.split(",");

				for(int u=0;u<arrFormularios.length;u++){
					if(arrFormularios[u].equalsIgnoreCase(new StringBuffer("").append(loRegRegistroRelacionado.getFormulario().getCorrelativoFormulario()).toString())){
							sinonimoFormularioPorDefecto =	StringUtils.parseInt(arrFormularios[u],-1);
					}
				}

				Formulario loFrmTemp = (Formulario)this.formularios.get(new StringBuffer("").append(loRegRegistroRelacionado.getFormulario().getCorrelativoFormulario()).toString());
				// Stores the record id per form id for the iframe registro attribute; a later
				// record of the same form replaces an earlier one.
				this.hshregistro.put( new StringBuffer("").append(loRegRegistroRelacionado.getFormulario().getCorrelativoFormulario()).toString(), new StringBuffer("").append(loRegRegistroRelacionado.getCorrelativo()).toString());
				// Only forms configured in this field are added to the parent's embedded records,
				// which drive the count and the option style.
				if(loFrmTemp != null)
					campoModulo.getFormulario().addRegistroEmbebido(loRegRegistroRelacionado);
	    	}

	    }

	}

 /**
  * Pintar como diferentes divs los formularios, es decir que cada formulario
  * tendra su propio div, con id="formEmbebido_correlativoformulario".
  * @return StringBuffer con los HTML de los dives embebidos.
  *
  */
  private StringBuffer pintarFormularios(){

    StringBuffer loStrDivFormularios = new StringBuffer();
    Formulario loFrmTemp = null;
    String loStrSinonimoFormulario = null;
    // Hashtable key order is unspecified, so the divs come out in no fixed order, unlike the
    // sorted select list.
    Enumeration loEnuFormularios =  formularios.keys();
    int loIntNumFormularios = formularios.size();
    int i = 1;
	while ( loEnuFormularios.hasMoreElements() ){

       loStrSinonimoFormulario = (String)loEnuFormularios.nextElement();
       loFrmTemp = (Formulario)formularios.get(loStrSinonimoFormulario);
       String respHsh = null;
       try{ respHsh = (String)hshregistro.get(new StringBuffer("").append(loFrmTemp.getCorrelativoFormulario()).toString());}catch(Exception e){}
       String loCorrRegistro =StringUtils.parseString(respHsh,"");
       loStrDivFormularios.append( new StringBuffer("<div id='formEmbebido_").append(loFrmTemp.getCorrelativoFormulario()).append("' ").toString() );
	   // LOV divs start hidden. Their iframe's registro attribute holds the stored record id, or
	   // is empty when there is none.
	   if (tipoSeleccion == _TIPO_SELECCION_LOV){
	   	   loStrDivFormularios.append( "     style='DISPLAY: none;' ");
	   	   loStrDivFormularios.append( ">" );
	   	   loStrDivFormularios.append(new StringBuffer("<iframe name='ifrmEmbebido_").append(loFrmTemp.getCorrelativoFormulario()).append("' registro='").append(loCorrRegistro).append("' FRAMEBORDER=0 SCROLLING='no' style='width:100%; border:0px; DISPLAY:block;'></iframe>").toString() );
	   }

      // Page divs are also hidden but absolutely positioned, and each one is registered as a tab
      // further down.
      if (tipoSeleccion == _TIPO_SELECCION_PAGE){
	   	   loStrDivFormularios.append( "     style='position:absolute; width:100%; border:0px; DISPLAY:none;' ");
	   	   loStrDivFormularios.append( ">" );
	   	   loStrDivFormularios.append(new StringBuffer("<iframe  name='ifrmEmbebido_").append(loFrmTemp.getCorrelativoFormulario()).append("' registro='").append(loCorrRegistro).append("' FRAMEBORDER=0 SCROLLING='no' style='width:100%; border:0px; DISPLAY:block;'></iframe>").toString() );

	  }

	  //pasar datos necesarios: plantilla
	   loStrDivFormularios.append( new StringBuffer("<input type='hidden' name='hdd_plantilla_form_embebido_").append(loStrSinonimoFormulario).append("' value='").append(entregaSinonimoPlantilla(loStrSinonimoFormulario)).append("'>").toString());

       loStrDivFormularios.append( "</div>" );
       if(tipoSeleccion==_TIPO_SELECCION_INLINE){
	       // i counts from 1, so the separator goes between inline divs and not after the last
	       // one.
	       if ( i!=loIntNumFormularios ){
		        loStrDivFormularios.append( "<BR></BR>" );
			}
       }


       if (tipoSeleccion == _TIPO_SELECCION_PAGE){
		   loStrDivFormularios.append("<script language='Javascript1.2'> ");
    	   // agregaTab receives the same formEmbebido_<id> used as the div id, together with this
    	   // field's name.
    	   loStrDivFormularios.append(new StringBuffer("agregaTab('formEmbebido_").append(loFrmTemp.getCorrelativoFormulario()).append("','").append(nombre).append("');").toString());
    	   loStrDivFormularios.append("</script>");
      }

       i++;

	}
    return loStrDivFormularios;
  }

  //para formulario con sinonimo X entregar la plantilla asociada correspondiente buscando de la lista.
  private String entregaSinonimoPlantilla(String sinonimoFormulario){
		String[] arrForm = listaFormularios.split(",");
		String[] arrPlan = listaPlantillas.split(",");
		try{
		// Forms and templates are paired by position, so both lists must have the same number of
		// entries; otherwise "-1" is returned. String.split drops trailing empty entries, so
		// "5,7," counts as two templates.
		if(arrForm.length == arrPlan.length){
			for(int i=0;i<arrForm.length;i++){
				if(arrForm[i].equalsIgnoreCase(sinonimoFormulario)){
					//plantilla ...
					if(arrPlan[i].length() > 0)
						return arrPlan[i];
					//Tomar el formulario y ver sus plantillas
					Formulario loFrmFormulario = (Formulario)this.formularios.get(sinonimoFormulario);
					Vector plantillasOriginales = loFrmFormulario.getPlantillas();
					if(plantillasOriginales.size()>0){
						Plantilla loUnaPlantilla = (Plantilla)plantillasOriginales.get(0);
						return new StringBuffer("").append(loUnaPlantilla.getCorrelativo()).toString();
					}
				}
			}
		}
		}catch(Exception e){Log.println(e.getMessage());}
		return "-1";
  }

  //lee de los nodos del data la lista de formularios, plantillas y el tipo de relacion,
  //y genera un informe por cada plantilla con los registros embebidos de cada formulario.
  public String generaCampoEnInforme(Vector nodos){//nodos del data

     Vector registrosRelacionados = campoModulo.getRegistro().getRegistrosRelacionados("EMB");


	// Every element node overwrites the lists and adds to formularios and plantillas, which are
	// not cleared; the last node's lists drive the loop below.
	for(int j=0;j<nodos.size();j++){
		Node nodo = (Node) nodos.get(j);
		if ( nodo.getNodeType() == Node.ELEMENT_NODE ){
			//cada uno de los valores en este caso tendra el numero de formularios relacionado y el tipo de relacion
			 NodeList loNodFormularios =  ((Element)nodo).getElementsByTagName("formularios");
			 listaFormularios=(loNodFormularios.item(0).getFirstChild() != null) ? loNodFormularios.item(0).getFirstChild().getNodeValue() : "";
			 procesaArregloFormularios(formularios, listaFormularios.split(","));
			 NodeList loNodPlantillas =  ((Element)nodo).getElementsByTagName("plantillas");
			 listaPlantillas=(loNodPlantillas.item(0).getFirstChild() != null) ? loNodPlantillas.item(0).getFirstChild().getNodeValue() : "";
			 procesaArregloPlantillas(plantillas,listaPlantillas.split(","));

			 NodeList loNodTipoRelacionInforme =  ((Element)nodo).getElementsByTagName("tiporelacioninforme");
			 tipoRelacionInforme = (loNodTipoRelacionInforme.item(0).getFirstChild() != null) ? loNodTipoRelacionInforme.item(0).getFirstChild().getNodeValue() : "";
	   		 tipoResultadoDeInforme = obtieneTipo(tipoRelacionInforme,_TIPOSRESULTADOINFORME);
		}
	}

	StringBuffer loStrInformes = new StringBuffer();

	// A null list skips report generation entirely.
	if(!StringUtils.parseString(listaFormularios,"NULL").equals("NULL")){
	 String[] arregloListaFormularios = listaFormularios.split(",");
	 String[] arregloListaPlantillas = listaPlantillas.split(",");

	  for ( int i = 0 ; i < arregloListaFormularios.length; i++){

	  	if(formularios != null){


		  Formulario loFrmFormulario = (Formulario)formularios.get(arregloListaFormularios[i]);
		  Vector plantillasDelFormulario = new Vector();

		  //si no hay plantilla en la posicion se usan las plantillas del formulario
		  Plantilla loPlnPlantilla = null;
		  // When the template list is shorter than the form list, or its entry is empty, the
		  // form's own templates are used instead.
		  try{loPlnPlantilla = (Plantilla)plantillas.get(arregloListaPlantillas[i]);
		     if (arregloListaPlantillas[i].length()==0) throw new IllegalArgumentException();
		     plantillasDelFormulario.add(loPlnPlantilla);
		  }catch(Exception e){ plantillasDelFormulario = loFrmFormulario.getPlantillas(); }

		  //cada plantilla sera un informe.

		  for(int ii=0;ii<plantillasDelFormulario.size();ii++){
				  		Plantilla loUnaPlantilla = (Plantilla)plantillasDelFormulario.get(ii);

				  		// Builds one report per template from the EMB records of this form only;
				  		// with no records, no report is built.
				  		Vector loVecRegistros = obtenerRegistrosDeFormulariosEmbebidos(registrosRelacionados, loFrmFormulario);
				  		if(loVecRegistros.size() > 0){
				  		Informe inInforme = new Informe(loUnaPlantilla, loVecRegistros, config) ;
				  	    loStrInformes.append(inInforme.getXHTML());
				  	    //Criterio para definir si se graban o no los informes dependiendo del TipoResultadoDeInforme
				  	    switch(tipoResultadoDeInforme){
				  	    	case _TIPO_RES_INF_EXTEMBEDDED:
				  	    		inInforme.guardar(true);
				  	    	break;
				  	    	case _TIPO_RES_INF_EMBEDDED:
				  	    	break;
				  	    	case _TIPO_RES_INF_EXTERNAL:
				  	    	break;
				  	    }

			}
		  	}


	  }
    }
   }

	return loStrInformes.toString();

 }

  /**
   * Returns the first embedded record of the parent whose form id matches. Returns null when none
   * matches or the form is null.
   */
  private Registro obtenerRegistroDeFormularioEmbebido( Formulario inFrmFormulario ){
  		//recorrer los registros embebidos del formulario padre...
	   Enumeration loEnuRegistros =  campoModulo.getFormulario().getRegistrosEmbebidos().elements();
	   while ( loEnuRegistros.hasMoreElements() ){
	   		Registro loRegTemp = (Registro)loEnuRegistros.nextElement();
	   		if ((loRegTemp.getFormulario() != null) && (inFrmFormulario!=null) ){
		   		if ( loRegTemp.getFormulario().getCorrelativoFormulario() == inFrmFormulario.getCorrelativoFormulario()){
		   			return loRegTemp;
		   		}
		   	}
	   }
	   return null;
  }

  /**
   * Works like the lookup above but collects every match, in the order of registroRelacionados.
   */
  private Vector obtenerRegistrosDeFormulariosEmbebidos(Vector registroRelacionados, Formulario inFormulario){

  	Vector vecRegistrosEmbebidos = new Vector();

	   for(int i=0;i<registroRelacionados.size();i++){
	   		Registro loRegTemp = (Registro)registroRelacionados.elementAt(i);
	   		if ((loRegTemp.getFormulario()!=null) && (inFormulario!=null) ){
		   		if ( loRegTemp.getFormulario().getCorrelativoFormulario() == inFormulario.getCorrelativoFormulario()){
		   			vecRegistrosEmbebidos.add(loRegTemp);
		   		}
		   	}
	   }

	  return vecRegistrosEmbebidos;
  }

 /**
  * Indica si hay datos para procesar de los formularios embebidos, es decir si
  * han sido grabados los formularios embebidos.
  * @param inHasRequestFormulario Hashtable, variable de request para el formulario.
  * @param formtemp Formulario, formulario embebido a revisar.
  * @return true, si hay datos, false sino.
  */
  private boolean hayDatosAProcesar(Hashtable inHasRequestFormulario,Formulario formtemp){

	  boolean loBooRetorno = false;
	  Enumeration loEnuRequest = inHasRequestFormulario.keys();
	  boolean loBooHabiaCampoTabular = false;
	  boolean loBooHabiaRegistroGenerado = false;
	  int loIntCantidadFilas = 0;
	  int loIntCorrelativoRegistro = 0;
	  while ( loEnuRequest.hasMoreElements()){

	  	String loStrParametro = (String)loEnuRequest.nextElement();
	  	String loStrValor = (String)inHasRequestFormulario.get(loStrParametro);
	  	//si es reXX con valor mayor que cero asumir que habia algo
	  	if (loStrParametro.equals(new StringBuffer(String.valueOf(formtemp.getCorrelativoFormulario())).append("re").toString())){
	  		loIntCorrelativoRegistro = StringUtils.parseInt( loStrValor, -1);
	  		if (loIntCorrelativoRegistro > 0){
	  			loBooHabiaRegistroGenerado = true;
	  		}
	  	}

	  	//si termina con cantidadrealfilas tabularCorreloativoFormText_cantidadrealfilas
	  	if (loStrParametro.endsWith("_cantidadrealfilas")){
	  		loBooHabiaCampoTabular = true;
	  		loIntCantidadFilas = StringUtils.parseInt( loStrValor, -1);
	  		//entregar verdadero si tiene un numero de filas mayor que 0.
	  	}else{
		    Vector vec = formtemp.buscaCampoPorNombre(loStrParametro.split(new StringBuffer("").append(formtemp.getCorrelativoFormulario()).toString())[1]);
	  		if (vec.size()>0){//si ese campo existio...
		  		if ((!StringUtils.parseString( loStrValor, "NULL").equalsIgnoreCase("NULL")) && !loBooRetorno ){
			  			loBooRetorno = true;
		  		}
	  		}
	  	}
	  }

	  if (loBooHabiaCampoTabular)
	  	loBooRetorno = (loIntCantidadFilas > 0);

	  if (loBooHabiaRegistroGenerado)
	  	loBooRetorno = true;

	  return loBooRetorno;
  }

  private static class Log{
		Log(){}
		/**
		 * Writes to standard output, prefixed with the current date and the class name.
		 */
		public static void println(String inStrMensaje){
			System.out.println( new Date()+" FormularioEmbebido dice: "+inStrMensaje );
		}
   }
}
