/*
 * Represents one form whose definition, name and flags are fetched lazily from FormularioDAO on
 * first use and then kept on the instance. Most public methods call cargar when cargado is false,
 * then walk the loaded document recursively. During a walk, elements in the namespace held in NS
 * become CampoISUC objects whose class is read from the configuration under "campo." plus the
 * element's local name and created by reflection; other elements are either echoed as HTML or just
 * descended into. The walks differ only in what the top-level fields produce: HTML markup, a data
 * document filled from a request, a header or schema document, or XML for template, copyable,
 * mandatory or warning fields. The data field is shared state: once set by getHTMLEdicion, setData
 * or generaCabeceraARegistro, later walks bind it into fields until it is replaced.
 */
package cl.puc.med.isuc;

import cl.puc.med.isuc.campos.CampoForm;
import cl.puc.med.isuc.campos.CampoISUC;
import cl.puc.med.isuc.campos.CampoModulo;
import cl.puc.med.isuc.dao.FormularioDAO;
import cl.puc.med.isuc.dto.FormularioDTO;
import cl.puc.med.isuc.modulos.Modulo;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Formulario	
{
  /**
   * Form number; getCorrelativo joins it with the subcategory's number, and the embedded rendering
   * uses it as the prefix of field names.
   */
  private int correlativo;
  /**
   * False until cargar runs; every caller of cargar checks it first, so the DAO is queried once
   * per instance.
   */
  private boolean cargado;
  /**
   * Definition returned by the DAO; every walk starts at its document element.
   */
  private Document docXHTML;
  private String nombre;
  private Configuracion config;
  private String action;
  private String proc;
  /**
   * Record data that walks bind into fields with dataBind(data); it stays set across calls until
   * setData, getHTMLEdicion or generaCabeceraARegistro replaces it.
   */
  private Document data;
  /**
   * Cache for getPlantillas; null means not fetched yet.
   */
  private Vector plantillas;
  private SubCategoria subCategoria;
  private boolean XMLDBEnabled;
  private String fechaCreacion;
  private boolean permiteAprobacionRapida = false ;
  /**
   * Namespace URI that marks field elements; filled from the configuration parameter "NS" by
   * cargar and again by generaCabeceraARegistro, and compared with equals against each element's
   * namespace.
   */
  private String NS;

  private boolean esReporte = false;

  private ConfiguracionFormulario configuracionOrigen = new ConfiguracionFormulario();

  /**
   * Values of the form element's "parameters" attribute, filled once by cargaParametrosAccion as
   * guarded by parametrosAccionCargados.
   */
  private Vector parametrosAccion = new Vector();
  private boolean parametrosAccionCargados = false;
  
  /**
   * Tables built by Util in cargar from the root element, each mapping a key to the class string
   * that buscaCampo and buscaCampoPorNombre turn into a field.
   */
  private Hashtable camposFormulario = null;
  private Hashtable camposFormularioPorNombre = null;

  /**
   * Only stores identity and configuration; nothing is loaded, so a form created this way, like
   * the per-field parent forms made in the walks, reaches the DAO only when a lazy getter is
   * called.
   */
  public Formulario(int correlativo, SubCategoria subCategoria, Configuracion config)
  {
    this.correlativo = correlativo;
    this.subCategoria = subCategoria;
    this.config = config;
    nombre = "";
    data = null;
    action = null;
    proc = null;
    NS = null;
  }

  /**
   * Given later by procesaGetHTML to the field of the form element; while null, the field's own
   * value is left alone.
   */
  public void setAction(String action)
  {
    this.action = action;
  }

  public void setProc(String proc)
  {
    this.proc = proc;
  }

  /**
   * Embedded rendering goes through procesaGetHTMLEmbebido, which swaps in the embedded form field
   * class and prefixes field names with the form number; nothing is produced when no definition
   * was loaded.
   */
  public StringBuffer getHTMLEmbebidoInsercion() {
    StringBuffer buffer = new StringBuffer();

    if(!cargado)
      cargar();
      
    // unica diferencia entre este método y el siguiente
    // es que aquí pasamos a procesar los elementos
    // "recursivamente2" 
    if(docXHTML != null)
      procesaGetHTMLEmbebido( docXHTML.getDocumentElement(), buffer, null );

    return buffer;
  }
	  
  /**
   * Renders the form for data entry with procesaGetHTML, binding fields to data when it has been
   * set earlier.
   */
  public StringBuffer getHTMLInsercion() {
    StringBuffer buffer = new StringBuffer();

    if(!cargado)
      cargar();
      
    if(docXHTML != null)
      procesaGetHTML( docXHTML.getDocumentElement(), buffer, null );

    return buffer;
  }



  /**
   * Edition is insertion rendering with the record's XML stored in data first; because data is a
   * field, it stays bound for later calls on this instance.
   */
  public StringBuffer getHTMLEdicion(Registro datos) {
    data = datos.getXML();
    
    return getHTMLInsercion();
  }

  public void guardar() {

  } 

  public void haceReporte() throws Exception
  {
    FormularioDAO dao = new FormularioDAO( config );
    dao.haceReporteFormulario( this );
  }

  //valores tomados de los request
  private Registro getDatosIngresadosGeneral(Hashtable request) {  
      
      // Builds the record for submitted values: a new document with a "data" root is filled from
      // the request map by generaXMLDatosLlenados and attached to the record, then
      // generaCabeceraARegistro derives the header from it and also makes that document this
      // form's data.
      Registro registro = new Registro( config );
      registro.setFormulario(this);
      
      if(!cargado)
        cargar();
          
      Document XMLDatosLlenados = null;
      try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(true);
          DocumentBuilder builder = factory.newDocumentBuilder();
          XMLDatosLlenados = builder.newDocument();
      } catch (ParserConfigurationException x) {
          x.printStackTrace(System.err);
      }      

      Element raiz = XMLDatosLlenados.createElement("data");
      XMLDatosLlenados.appendChild(raiz);

      // Only fields with no enclosing field write into raiz; nested fields are first attached to
      // their parent.
      generaXMLDatosLlenados( docXHTML.getDocumentElement(), null, raiz, request);
 
      registro.setXML( XMLDatosLlenados );
      generaCabeceraARegistro(registro);

	  return registro;      
  }


  /**
   * Same path as getDatosIngresados; the embedded and plain entry points build the record the same
   * way.
   */
  public Registro getDatosIngresadosEmbebidos(Hashtable request) {
     return getDatosIngresadosGeneral( request );
  }
  	
  
  public Registro getDatosIngresados(Hashtable request) {
      return getDatosIngresadosGeneral( request );
  }

  //genera la cabecera del registro a partir de sus datos llenados
  public void generaCabeceraARegistro(Registro registro)
  {
    // Reads docXHTML without calling cargar, so the definition must already be loaded. Setting
    // data first lets searchable nested fields bind the filled values during
    // generaXMLCamposEnCabecera.
    Document XMLDatosLlenados = registro.getXML();
    setData( XMLDatosLlenados );    //para trabajar datos necesitaremos data
    Document XMLcabecera = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      XMLcabecera = builder.newDocument();
    } catch (ParserConfigurationException x) {
      x.printStackTrace(System.err);
    }

    NS = config.getParameter("NS");
    // The root namespace is NS plus "/schemaF", the form number and ".xsd"; for NS "N" and form 7
    // it is "N/schemaF7.xsd".
    Element raizCabecera = XMLcabecera.createElementNS( NS + "/schemaF" + getCorrelativoFormulario() + ".xsd", "data");
    XMLcabecera.appendChild(raizCabecera);

    NS = config.getParameter("NS");
    // verCabecera true and verHTML false: searchable nested fields bind data when it is set.
    generaXMLCamposEnCabecera( docXHTML.getDocumentElement(),null,XMLcabecera,true,false);

    //raiz con el namespace propio del formulario para expandir la cabecera
    String NS = config.getParameter("NS") + "/schemaF" + registro.getFormulario().getCorrelativoFormulario() + ".xsd";
    // The local NS shadows the field and holds the same form-specific namespace. It is declared on
    // a new isuc:data element, and schemaLocation repeats it as both namespace and location, e.g.
    // "N/schemaF7.xsd N/schemaF7.xsd". Util.expandeCabecera then receives the header root, this
    // element and the header document.
    Element data = XMLcabecera.createElement("isuc:data");
    data.setAttribute( "xmlns:isuc", NS);
    data.setAttribute( "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    data.setAttribute( "xsi:schemaLocation", NS + " " + NS);
    Util.expandeCabecera( XMLcabecera.getDocumentElement(), data, XMLcabecera);    

    registro.setCabecera(XMLcabecera);
  }


  /**
   * Appends the template XML of each top-level field to the root of documentoFinal, so the caller
   * must pass a document that already has a document element.
   */
  public void getCamposDisponibles(Document documentoFinal)
  {
    if(!cargado)
      cargar();

    generaXMLCamposEnPlantilla(docXHTML.getDocumentElement(),null,documentoFinal);
  }

  /**
   * cargar overwrites this field, so a value set before the first load does not survive it; the
   * same goes for setNombre, setEsReporte and setConfiguracionOrigen.
   */
  public void setXMLDBEnabled(boolean v)
  {
    XMLDBEnabled = v;
  }

  public boolean getXMLDBEnabled()
  {
    if(!cargado)
      cargar();

    return XMLDBEnabled;
  }

  /**
   * Header for storage: with verCabecera false, searchable nested fields call dataBind() without
   * data, and verHTML false is passed on to each top-level field.
   */
  public Document getEsquemaCabecera() {
      if(!cargado)
            cargar();

      Document esquemaCabecera = null;
      try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(true);
          DocumentBuilder builder = factory.newDocumentBuilder();
          esquemaCabecera = builder.newDocument();
      } catch (ParserConfigurationException x) {
          x.printStackTrace(System.err);
      }

      Element raiz = esquemaCabecera.createElement("data");
      esquemaCabecera.appendChild(raiz);

      //El parametro verHTML es false porque queremos el xml de BD
      generaXMLCamposEnCabecera( docXHTML.getDocumentElement(),null, esquemaCabecera, false, false);

      return esquemaCabecera;
  }

  /**
   * Returns null when the form is not XML-DB enabled; otherwise it works like getEsquemaCabecera
   * but with verHTML true.
   */
  public Document getEsquemaCabeceraCamposDinamicos() {
      if(!cargado)
            cargar();

      Document esquemaCabecera = null;
      if (getXMLDBEnabled()) {
          try {
              DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
              factory.setNamespaceAware(true);
              DocumentBuilder builder = factory.newDocumentBuilder();
              esquemaCabecera = builder.newDocument();
          } catch (ParserConfigurationException x) {
              x.printStackTrace(System.err);
          }

          Element raiz = esquemaCabecera.createElement("data");
          esquemaCabecera.appendChild(raiz);

          generaXMLCamposEnCabecera( docXHTML.getDocumentElement(),null, esquemaCabecera, false, true);

      }

      return esquemaCabecera;
  }




  /**
   * Collects, under a new "data" root, what each top-level field writes through
   * generaXMLCampoObligatorioPreAprobacion; nested fields are only registered with their parent.
   */
  public Document getCamposObligatoriosPreAprobacion()
  {
    if(!cargado)
      cargar();

    Document doc = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.newDocument();
    } catch (ParserConfigurationException x) {
        x.printStackTrace(System.err);
    }

    Element raiz = doc.createElement("data");
    doc.appendChild(raiz);

    generaXMLCamposObligatoriosPreAprobacion( docXHTML.getDocumentElement(),null, doc);

    return doc;
  }

  /**
   * Same shape as getCamposObligatoriosPreAprobacion, collecting what top-level fields write
   * through generaXMLCampoAdvertenciaPreAprobacion.
   */
  public Document getCamposAdvertenciaPreAprobacion()
  {
    if(!cargado)
      cargar();

    Document doc = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.newDocument();
    } catch (ParserConfigurationException x) {
        x.printStackTrace(System.err);
    }

    Element raiz = doc.createElement("data");
    doc.appendChild(raiz);

    generaXMLCamposAdvertenciaPreAprobacion( docXHTML.getDocumentElement(),null, doc);

    return doc;
  }

    /**
     * Collects the XML of copyable fields under a fresh "data" root through
     * generaXMLCamposCopiables.
     */
    public Document getCamposCopiables()
    {
        if(!cargado)
            cargar();

        Document doc = null;
        try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          factory.setNamespaceAware(true);
          DocumentBuilder builder = factory.newDocumentBuilder();
          doc = builder.newDocument();
        } catch (ParserConfigurationException x) {
            x.printStackTrace(System.err);
        }

        Element raiz = doc.createElement("data");
        doc.appendChild(raiz);

        generaXMLCamposCopiables( docXHTML.getDocumentElement(),null, doc);

        return doc;
    }
  

  /**
   * Queried on every call; unlike getPlantillas, nothing is cached.
   */
  public Vector getRegistros() {
    FormularioDAO fdao = new FormularioDAO(config);
    Vector registros = fdao.selectRegistros( this );
    
    return registros;
  }

  public void setData(Document data){
    this.data = data;
  }

  public void setNombre(String nombre)
  {
    this.nombre = nombre;
  }

  /**
   * Copies the DAO's values onto this instance and then rebuilds both field-class tables from the
   * root element. It does not check cargado itself; its callers do. NS is filled only when still
   * null, so a value already set is kept.
   */
  private void cargar() {
    if(NS==null)
      NS = config.getParameter("NS");

    FormularioDAO fdao = new FormularioDAO( config );
    FormularioDTO fdto = fdao.getData( this );

    docXHTML = fdto.getDocXHTML();
    setNombre( fdto.getNombre() );
    setXMLDBEnabled( fdto.getXMLDBEnabled() );
    cargado = true;

    setEsReporte( fdto.isEsReporte() );
    setConfiguracionOrigen( fdto.getConfiguracionOrigen() );

    permiteAprobacionRapida = fdto.permiteAprobacionRapida();


    // Needs a non-null definition; both tables are created anew on each load.
    Element raizForm = docXHTML.getDocumentElement();
    camposFormulario = new Hashtable();
    Util.getCampoHashtableFromFormularioElement( raizForm, camposFormulario, config);
    camposFormularioPorNombre = new Hashtable();
    Util.getCampoHashtableFromFormularioElementName( raizForm, camposFormularioPorNombre, config);
  }

  public Vector getFormulariosRelacionados(String tipoRelacionForm) {
      FormularioDAO fdao = new FormularioDAO( config );
      Vector formularios = fdao.selectFormulariosRelacionados( this, tipoRelacionForm );
      return formularios;
  }

  /**
   * Does not trigger loading, so the name shown stays empty until it is set or loaded.
   */
  public String toString() {
  	StringBuffer sb = new StringBuffer();
    sb.append("Formulario " + correlativo + ":" + nombre);

    if(cargado) {

    }

    return sb.toString();
  }

  /**
   * Joins the form and subcategory numbers; form 12 in subcategory 5 gives "12_5".
   */
  public String getCorrelativo() {
    return correlativo + "_" + subCategoria.getCorrelativo();
  }

  public int getCorrelativoFormulario() {
    return correlativo;
  }

  /**
   * Loads only while the name is empty and nothing has been loaded; a loaded form with an empty
   * name returns that empty name.
   */
  public String getNombre() {
    if((nombre == null || nombre.length() == 0) && !cargado )
      cargar();

  	return nombre;
  }

  /**
   * Turns a class string into a vector with one new field, or an empty vector when clase is null
   * or the class cannot be created. A string containing "CampoModulo#" is split on "#": for
   * "p.CampoModulo#p.ModuloX" the field class is "p.CampoModulo", and "p.ModuloX" is created as a
   * Modulo and linked to the field in both directions.
   */
  private Vector buscaCampoGenerico(String clase) {
    Vector camposISUC = new Vector();

    if(clase != null) {
      try {
          String[] cc = null;

          if ( clase.indexOf("CampoModulo#") > -1 ) {
               //clase con modulo asociado: "claseCampo#claseModulo"
               cc = clase.split("#");
               clase = cc[0];
          }

        // Reached only with an empty string, since null was excluded above; the message prints the
        // form's name, not the class.
        if (clase == null || clase.length() == 0) {
            System.err.println("No hay clase para:" + nombre);
        } else {
            Class c = Class.forName(clase);
            CampoISUC campo = (CampoISUC) c.newInstance();
            camposISUC.add( campo );

            //se crea el modulo y se enlaza con el campo
            if ( cc != null ) {
                 // The field is already in the vector, so if the module class fails, the caller
                 // still gets the field, without a module.
                 String claseModulo = cc[1];

                 Class cm = Class.forName(claseModulo);
                 Modulo modulo = (Modulo) cm.newInstance();
                 modulo.setCampoModulo( (CampoModulo) campo );

                 ((CampoModulo) campo).setModulo( modulo );
            }
        }

      }
      catch (ClassNotFoundException e) {
        e.printStackTrace(System.err);
      }
      catch (InstantiationException e) {
        e.printStackTrace(System.err);
      }
      catch (IllegalAccessException e) {
        e.printStackTrace(System.err);
      }
    }

    return camposISUC;
  }

  /**
   * Looks up the class by key in the table built by cargar; an unknown key gives null and so an
   * empty vector.
   */
  public Vector buscaCampo( String nombre )
  {
    Vector camposISUC = new Vector();

    if(!cargado)
      cargar();

    String clase = (String)camposFormulario.get( nombre);
    camposISUC = buscaCampoGenerico( clase );

    return camposISUC;
  }

  /**
   * Same as buscaCampo, but uses the table filled by getCampoHashtableFromFormularioElementName.
   */
  public Vector buscaCampoPorNombre( String nombre )
  {
    Vector camposISUC = new Vector();

    if(!cargado)
      cargar();

    String clase = (String)camposFormularioPorNombre.get( nombre);
    camposISUC = buscaCampoGenerico( clase );

    return camposISUC;
  }

  /**
   * Embedded rendering of one element. A field element with a configured class becomes a field
   * that is bound, wrapped in its top and bottom HTML when visible, and recursed into with itself
   * as parent. Any other element is copied as a tag with its attributes around its rendered
   * children. An element in NS with no configured class produces nothing, children included.
   */
  private void procesaGetHTMLEmbebido(Element e, StringBuffer buffer, CampoISUC parent) {
    String ns = e.getNamespaceURI();


    if(ns != null && ns.equals(NS)) {
      String clase = config.getParameter( "campo." + e.getLocalName() );

      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance(); //cracion de campos
          
          // A form element is first created with its own configured class and then replaced by the
          // class under "campo.formembebido"; clase now names that class, which is what the child
          // check below tests.
          if ( e.getLocalName().equalsIgnoreCase("form") ) {
          	clase = config.getParameter("campo.formembebido");
          	campo = (CampoISUC)(Class.forName(clase).newInstance());
          }
          
          campo.setConfiguracion(config);
          campo.setSubCategoriaFormularioPadre( subCategoria );
          // Each field gets a fresh, unloaded Formulario with the same number, subcategory and
          // configuration, not this instance.
          Formulario formPadre = new Formulario( this.getCorrelativoFormulario(), this.getSubCategoria(), config );
          campo.setFormulario( formPadre  );

          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )) {
            parent.addSubCampoISUC( campo );
          }

          campo.procesa( e ); //procesamiento de campos

          // The prefix is applied after procesa: form 12 and field name "edad" give "12edad", and
          // dataBind runs afterwards with the prefixed name.
          campo.setName( correlativo + "" + campo.getName() );
          campo.dataBind();


          if(data != null)
            campo.dataBind(data);

          // Children are rendered even when the field is not visible; only its own top and bottom
          // markup depend on visible.
          if (campo.visible)
            buffer.append( campo.getHTMLTop() );

          procesaElementoRecursivamente2(e, buffer, campo);

          if (campo.visible)
            buffer.append( campo.getHTMLBottom() );
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en procesaGetHTML en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en procesaGetHTML en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en procesaGetHTML en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      // Attributes are written as name="value" using the values exactly as getNodeValue returns
      // them.
      buffer.append( "<" + e.getTagName() );			    
      NamedNodeMap atributos = e.getAttributes();

      for(int k = 0; k < atributos.getLength(); k++) {
        Node atributo = atributos.item(k);
        buffer.append(" " + atributo.getNodeName() + "=\"" + atributo.getNodeValue() + "\"" );
      }
      buffer.append(">");

      procesaElementoRecursivamente2(e, buffer, parent);
      buffer.append( "</" + e.getTagName() + ">" );
    }
  }



  /**
   * Same scheme as the embedded variant, without the form class swap or the name prefix; instead
   * the field of the form element receives action, proc and this form's identification.
   */
  private void procesaGetHTML(Element e, StringBuffer buffer, CampoISUC parent) {
  	String ns = e.getNamespaceURI();
  	

    if(ns != null && ns.equals(NS)){
      String clase = config.getParameter( "campo." + e.getLocalName() );
      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance(); //cracion de campos          
          campo.setConfiguracion(config);
          campo.setSubCategoriaFormularioPadre(subCategoria);
          Formulario formPadre = new Formulario( this.getCorrelativoFormulario(), this.getSubCategoria(), config );
          campo.setFormulario( formPadre  );

          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )) {
            parent.addSubCampoISUC( campo );
          }

          campo.procesa( e ); //procesamiento de campos

		  // aqui se agrega la informacion de action y proc
		  if ( e.getLocalName().equalsIgnoreCase("form") ) {
		  
	      	// This branch casts to CampoForm, so the class configured for the form element must be
	      	// a CampoForm; a ClassCastException here is not caught by the handlers below.
	      	if ( action != null )
		    	((CampoForm)campo).setAction( action );
		
			// proc is applied only when set, but the form and subcategory numbers are passed to
			// the field either way.
			if ( proc != null )
		    	((CampoForm)campo).setProc( proc );
		  	((CampoForm)campo).setFormulario( correlativo, subCategoria.getCorrelativo() );
		
			
		  }
		  
		  campo.dataBind();

          if(data != null)
            campo.dataBind(data);

          if (campo.visible)
            buffer.append( campo.getHTMLTop() );

          procesaElementoRecursivamente(e, buffer, campo);

          if (campo.visible)
            buffer.append( campo.getHTMLBottom() );
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en procesaGetHTML en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en procesaGetHTML en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en procesaGetHTML en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      buffer.append( "<" + e.getTagName() );
      NamedNodeMap atributos = e.getAttributes();

      for(int k = 0; k < atributos.getLength(); k++) {
        Node atributo = atributos.item(k);
        buffer.append(" " + atributo.getNodeName() + "=\"" + atributo.getNodeValue() + "\"" );
      }
      buffer.append(">");

      procesaElementoRecursivamente(e, buffer, parent);
      buffer.append( "</" + e.getTagName() + ">" );
    }
  }

  /**
   * Visits children in document order: elements go to procesaGetHTML and text nodes are copied as
   * they are; comments, CDATA sections and other node types are dropped.
   */
  private void procesaElementoRecursivamente(Element e, StringBuffer buffer, CampoISUC parent)
  {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE)
        procesaGetHTML( (Element) nodo, buffer, parent );
      else if (nodo.getNodeType() == Node.TEXT_NODE)
        buffer.append( nodo.getNodeValue() );
    }
  }

  /**
   * Same as procesaElementoRecursivamente, but keeps the walk in the embedded variant.
   */
  private void procesaElementoRecursivamente2(Element e, StringBuffer buffer, CampoISUC parent) {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE)
        procesaGetHTMLEmbebido( (Element) nodo, buffer, parent );
      else if (nodo.getNodeType() == Node.TEXT_NODE)
        buffer.append( nodo.getNodeValue() );
    }
  }


  //relleno del XML con lo que viene en el request
  private void generaXMLDatosLlenados(Element e, CampoISUC parent, Element raiz, Hashtable request) {
    // Walk for submitted data. Unlike the rendering walks, the field gets this instance as its
    // form. Only a field with no enclosing field binds data and writes into raiz, and it does so
    // after the recursion has attached all its descendants. Elements that are not fields produce
    // nothing themselves; only their children are visited.
    String ns = e.getNamespaceURI();
    if (ns != null && ns.equals(NS)) {
      String clase = config.getParameter( "campo." + e.getLocalName() );

      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance(); //cracion de campos          
          campo.setConfiguracion(config);
          campo.setSubCategoriaFormularioPadre(subCategoria);
          campo.setFormulario( this );

          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )  ) {
            parent.addSubCampoISUC( campo );
          }

          campo.procesa( e ); //procesamiento de campos

          procesaElementoRecursivamenteDatosLlenados(e, campo, raiz, request);

            if(parent == null) {
              if(data != null)
                campo.dataBind(data);

              campo.generaXMLDatosLlenados( raiz, request);
            }
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en generaXMLDatosLlenados en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en generaXMLDatosLlenados en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en generaXMLDatosLlenados en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      procesaElementoRecursivamenteDatosLlenados(e, parent, raiz, request);
    }
  }

  /**
   * Only element children are visited; text is skipped because this walk builds XML, not markup.
   */
  private void procesaElementoRecursivamenteDatosLlenados(Element e, CampoISUC parent, Element raiz, Hashtable requestData)
  {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE)
        generaXMLDatosLlenados( (Element) nodo, parent, raiz, requestData);
    }
  }


  //la plantilla con todos los campos y sus respectivos XMLs
  private void generaXMLCamposEnPlantilla(Element e, CampoISUC parent, Document documentoFinal)
  {
    // Template walk: fields get only the configuration, with no subcategory or parent form set,
    // and top-level fields append their template XML to the root of documentoFinal.
    String ns = e.getNamespaceURI();
    if (ns != null && ns.equals(NS)) {
      String clase = config.getParameter( "campo." + e.getLocalName() );

      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance();  //cracion de campos          
          campo.setConfiguracion( config );

          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )) {
            parent.addSubCampoISUC( campo );
          }

          campo.procesa( e );

          procesaElementoRecursivamenteCamposEnPlantilla(e, campo, documentoFinal );

            if(parent == null) {
              campo.generaXMLCampoEnPlantilla( documentoFinal.getDocumentElement() );
            }
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en generaXMLCamposEnPlantilla en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en generaXMLCamposEnPlantilla en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en generaXMLCamposEnPlantilla en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      procesaElementoRecursivamenteCamposEnPlantilla(e, parent, documentoFinal);
    }
  }

  private void procesaElementoRecursivamenteCamposEnPlantilla(Element e, CampoISUC parent, Document documentoFinal) {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE)
        generaXMLCamposEnPlantilla( (Element) nodo, parent, documentoFinal );
    }
  }

  //la cabecera con lo que se graba en el esquema del documento
  private void generaXMLCamposEnCabecera(Element e, CampoISUC parent, Document documentoFinal, boolean verCabecera, boolean verHTML)
  {
    // Header walk. Here procesa runs before the field is attached to its parent, and only nested
    // searchable fields are bound. With verCabecera true they bind data if it is set and stay
    // unbound otherwise; with verCabecera false they call dataBind() whatever data holds.
    // Top-level fields are not bound in this walk before generaXMLCampoEnCabecera.
    String ns = e.getNamespaceURI();
    if (ns != null && ns.equals(NS)) {
      String clase = config.getParameter( "campo." + e.getLocalName() );

      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance();  //cracion de campos          
          campo.setConfiguracion( config );
          campo.setSubCategoriaFormularioPadre(subCategoria);
          Formulario formPadre = new Formulario( this.getCorrelativoFormulario(), this.getSubCategoria(), config );
          campo.setFormulario( formPadre  );

          campo.procesa( e );

          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )) {

            if(campo.isSearchable()) {
              if(verCabecera && data != null)
                campo.dataBind(data);
              else if (!verCabecera)
                campo.dataBind();
            }

            parent.addSubCampoISUC( campo );
          }

          procesaElementoRecursivamenteCampoEnCabecera(e, campo, documentoFinal, verCabecera, verHTML );

            if(parent == null) {
              campo.generaXMLCampoEnCabecera( documentoFinal.getDocumentElement(),verCabecera, verHTML  );
            }
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en generaXMLCamposEnCabecera en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en generaXMLCamposEnCabecera en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en generaXMLCamposEnCabecera en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      procesaElementoRecursivamenteCampoEnCabecera(e, parent, documentoFinal, verCabecera, verHTML);
    }
  }

  /**
   * Passes both flags down unchanged, so every level of the walk uses the caller's verCabecera and
   * verHTML.
   */
  private void procesaElementoRecursivamenteCampoEnCabecera(Element e, CampoISUC parent, Document documentoFinal, boolean verCabecera, boolean verHTML) {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE){
        generaXMLCamposEnCabecera( (Element) nodo, parent, documentoFinal, verCabecera, verHTML );
       }
    }
  }

  //los campos copiables del formulario
  private void generaXMLCamposCopiables(Element e, CampoISUC parent, Document documentoFinal)
  {
    // Walk for copyable fields, built like the template walk but with the subcategory and a parent
    // form set on each field.
    String ns = e.getNamespaceURI();
    if (ns != null && ns.equals(NS)) {
      String clase = config.getParameter( "campo." + e.getLocalName() );

      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance();  //cracion de campos
          campo.setConfiguracion( config );
          campo.setSubCategoriaFormularioPadre(subCategoria);
          Formulario formPadre = new Formulario( this.getCorrelativoFormulario(), this.getSubCategoria(), config );
          campo.setFormulario( formPadre  );

          campo.procesa( e );

          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )) {
            parent.addSubCampoISUC( campo );
          }

          procesaElementoRecursivamenteCampoCopiable(e, campo, documentoFinal );

            if(parent == null) {
              campo.generaXMLCampoCopiable( documentoFinal.getDocumentElement() );
            }
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en generaXMLCamposEnCabecera en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en generaXMLCamposEnCabecera en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en generaXMLCamposEnCabecera en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      procesaElementoRecursivamenteCampoCopiable(e, parent, documentoFinal);
    }
  }

  private void procesaElementoRecursivamenteCampoCopiable(Element e, CampoISUC parent, Document documentoFinal) {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE)
        generaXMLCamposCopiables( (Element) nodo, parent, documentoFinal );
    }
  }



  //los campos obligatorios antes de la aprobacion
  private void generaXMLCamposObligatoriosPreAprobacion(Element e, CampoISUC parent, Document documentoFinal)
  {
    // Walk for fields that are mandatory before approval; as in the other XML walks, only
    // top-level fields write into the root of documentoFinal.
    String ns = e.getNamespaceURI();
    if (ns != null && ns.equals(NS)) {
      String clase = config.getParameter( "campo." + e.getLocalName() );

      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance();  //cracion de campos          
          campo.setConfiguracion( config );
          campo.setSubCategoriaFormularioPadre( subCategoria );
          Formulario formPadre = new Formulario( this.getCorrelativoFormulario(), this.getSubCategoria(), config );
          campo.setFormulario( formPadre  );


          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )) {
            parent.addSubCampoISUC( campo );
          }

          campo.procesa( e );

          procesaElementoRecursivamenteCamposObligatoriosPreAprobacion(e, campo, documentoFinal );

            if(parent == null) {
              campo.generaXMLCampoObligatorioPreAprobacion( documentoFinal.getDocumentElement() );
            }
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en generaXMLCamposObligatoriosPreAprobacion en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en generaXMLCamposObligatoriosPreAprobacion en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en generaXMLCamposObligatoriosPreAprobacion en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      procesaElementoRecursivamenteCamposObligatoriosPreAprobacion(e, parent, documentoFinal);
    }
  }

  private void procesaElementoRecursivamenteCamposObligatoriosPreAprobacion(Element e, CampoISUC parent, Document documentoFinal) {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE)
        generaXMLCamposObligatoriosPreAprobacion( (Element) nodo, parent, documentoFinal );
    }
  }

  //los campos con advertencia antes de la aprobacion
  private void generaXMLCamposAdvertenciaPreAprobacion(Element e, CampoISUC parent, Document documentoFinal)
  {
    // Walk for fields with warnings before approval, built the same way as the mandatory-field
    // walk.
    String ns = e.getNamespaceURI();
    if (ns != null && ns.equals(NS)) {
      String clase = config.getParameter( "campo." + e.getLocalName() );

      if (clase != null) {
        try {
          Class c = Class.forName(clase);
          CampoISUC campo = (CampoISUC)c.newInstance();  //cracion de campos
          campo.setConfiguracion( config );
          campo.setSubCategoriaFormularioPadre( subCategoria );
          Formulario formPadre = new Formulario( this.getCorrelativoFormulario(), this.getSubCategoria(), config );
          campo.setFormulario( formPadre  );

          //esto garantiza que los campos de validacion no entren como hijos de un campo isuc
          if(parent != null && !clase.endsWith( "CampoValidacion" ) && !clase.endsWith( "CampoParametro" )) {
            parent.addSubCampoISUC( campo );
          }

          campo.procesa( e );

          procesaElementoRecursivamenteCamposAdvertenciaPreAprobacion(e, campo, documentoFinal );

            if(parent == null) {
              campo.generaXMLCampoAdvertenciaPreAprobacion( documentoFinal.getDocumentElement() );
            }
        }
        catch (ClassNotFoundException ex) {
          System.err.println("ClassNotFoundException en generaXMLCamposAdvertenciaPreAprobacion en Formulario:" + ex.getMessage());
        }
        catch (InstantiationException ex) {
          System.err.println("InstantiationException en generaXMLCamposAdvertenciaPreAprobacion en Formulario:" + ex.getMessage());
        }
        catch (IllegalAccessException ex) {
          System.err.println("IllegalAccessException en generaXMLCamposAdvertenciaPreAprobacion en Formulario:" + ex.getMessage());
        }
      }
    }
    else {
      procesaElementoRecursivamenteCamposAdvertenciaPreAprobacion(e, parent, documentoFinal);
    }
  }

  private void procesaElementoRecursivamenteCamposAdvertenciaPreAprobacion(Element e, CampoISUC parent, Document documentoFinal) {
    NodeList nl = e.getChildNodes();
    int largoLista = nl.getLength();

    for (int k = 0; k < largoLista; k++) {
      Node nodo = nl.item(k);

      if (nodo.getNodeType() == Node.ELEMENT_NODE)
        generaXMLCamposAdvertenciaPreAprobacion( (Element) nodo, parent, documentoFinal );
    }
  }



  /**
   * True unless the definition has exactly one NS form element whose documentGeneration equals
   * "disabled", ignoring case. DOM getAttribute returns an empty string for an absent attribute,
   * so a missing attribute also gives true, and zero or several form elements give true as well.
   */
  public boolean soportaGenerarInforme() {
      if(!cargado)
        cargar();

      NodeList nl = docXHTML.getElementsByTagNameNS(NS,"form");

        if(nl.getLength() == 1){
            Element raiz = (Element)nl.item(0);
            String valor = raiz.getAttribute("documentGeneration");
            if(valor == null){
                return true;
            }
            else if(valor.equalsIgnoreCase("disabled"))
                return false;
            else
                return true;
        }

        return true;
  }

  /**
   * Reads the form element's parameters attribute once and splits it on commas, e.g. "alta,baja"
   * gives "alta" and "baja". Parts are not trimmed, so "alta, baja" stores " baja". A missing
   * attribute yields an empty string, which splits into one empty entry. Nothing is read unless
   * exactly one NS form element exists, but the flag is set anyway.
   */
  public void cargaParametrosAccion() {
      if ( parametrosAccionCargados )
         return;

      if(!cargado)
        cargar();

      NodeList nl = docXHTML.getElementsByTagNameNS(NS,"form");

      if(nl.getLength() == 1){
          Element raiz = (Element)nl.item(0);
          String valor = raiz.getAttribute("parameters");
          if(valor != null){
            String[] p = valor.split(",");
            for ( int j = 0; j < p.length; j++ )
                parametrosAccion.add( p[j] );
          }
      }
      parametrosAccionCargados = true;
  }


  /**
   * Loads the parameters on demand; Vector.contains makes the match exact and case-sensitive.
   */
  public boolean existeParametroAccion( String accion ){
      cargaParametrosAccion();
      if ( accion == null ) return false;
      return parametrosAccion.contains( accion );
  }


  /**
   * Counterpart of soportaGenerarInforme with the opposite default: true only when the single form
   * element's documentGeneration is "enabled_always", ignoring case.
   */
  public boolean soportaGenerarInformeSiempre() {
      if(!cargado)
        cargar();

      NodeList nl = docXHTML.getElementsByTagNameNS(NS,"form");

        if(nl.getLength() == 1){
            Element raiz = (Element)nl.item(0);
            String valor = raiz.getAttribute("documentGeneration");
            if(valor == null){
                return false;
            }
            else if(valor.equalsIgnoreCase("enabled_always"))
                return true;
            else
                return false;
        }
        return false;
  }



  /**
   * Fetched once and cached; if the DAO returns null the cache stays empty and the next call
   * queries again.
   */
  public Vector getPlantillas() {
    if(plantillas == null) {
      FormularioDAO dao = new FormularioDAO( config );
      plantillas = dao.selectPlantillas( this );
    }
    return plantillas;
  }
  
  /**
   * Scans every NS modulo element anywhere in the definition. Only those whose type is exactly
   * "PK" count, and each name maps to the class under "modulo." plus the name, so name "x" reads
   * "modulo.x". Names with no configured class are skipped, and duplicates are kept.
   */
  public Vector getClasesModulos() {
  	Vector clases = new Vector();
  	if(!cargado)
    	cargar();
    
    if( docXHTML != null ) {
	    NodeList nl = this.docXHTML.getElementsByTagNameNS(NS, "modulo");

    	for ( int i = 0; i < nl.getLength(); i++ ) {
    		Element e = (Element) nl.item(i);
    		String nombreModulo = e.getAttribute("name");
    		String tipoModulo = e.getAttribute("type");

    		if( nombreModulo != null && tipoModulo != null && tipoModulo.equals("PK") ) {
    			nombreModulo = "modulo." + nombreModulo;
				String claseModulo = config.getParameter(nombreModulo);
					
				if ( claseModulo != null )
					clases.add( claseModulo );
			}
    	}
    }
    
    return clases;
  }


  public SubCategoria getSubCategoria() {
  	return subCategoria;
  }

  public void setFechaCreacion(String fechaCreacion) {
    this.fechaCreacion = fechaCreacion;
  }

  public String getFechaCreacion() {
    return fechaCreacion;
  }

  public boolean isEsReporte() {
    if ( !cargado )
      cargar();

    return esReporte;
  }

  public void setEsReporte(boolean esReporte) {
    this.esReporte = esReporte;
  }

  /**
   * Looks the name up in the parameter map of the loaded source configuration; returns null when
   * that map is null or lacks the key.
   */
  public String buscaConfiguracion(String inStrNombreParametro) {
    if(!cargado)
      cargar();
    if (configuracionOrigen.getParametros() != null)
      return (String)configuracionOrigen.getParametros().get(inStrNombreParametro);
    else
      return null;

  }

  /**
   * Loading replaces the default empty ConfiguracionFormulario the field starts with.
   */
  public ConfiguracionFormulario getConfiguracionOrigen() {
    if(!cargado)
      cargar();
    return configuracionOrigen;
  }

  public void setConfiguracionOrigen(ConfiguracionFormulario configuracionOrigen) {
    this.configuracionOrigen = configuracionOrigen;
  }

  public boolean permiteAprobacionRapida() {
    if (!cargado)
      cargar();

    return permiteAprobacionRapida;
  }

  public Document getDocXHTML() {
    if (!cargado)
      cargar();

    return docXHTML;
  }

  /**
   * Replaces the list itself; addRegistroEmbebido then works on the given vector.
   */
  public void setRegistrosEmbebidos(Vector registrosEmbebidos) {
    this.registrosEmbebidos = registrosEmbebidos;
  }

  /**
   * Replaces the entry with the same non-zero correlativo, or else appends. With entries numbered
   * 3 and 0, adding a record numbered 3 replaces the first one, while a record numbered 0 or a
   * null record is always appended.
   */
  public void addRegistroEmbebido(Registro registroEmbebido) {
    
    boolean loBooEncontrado = false;
    for  ( int i = 0; i < this.getRegistrosEmbebidos().size() && !loBooEncontrado; i++) {
      Registro loRegTemp = (Registro)this.getRegistrosEmbebidos().get(i);
      if (loRegTemp != null && 
          registroEmbebido != null && 
          registroEmbebido.getCorrelativo() != 0 && 
          loRegTemp.getCorrelativo() == registroEmbebido.getCorrelativo()) {
        this.registrosEmbebidos.set(i, registroEmbebido);
        loBooEncontrado = true;
      }
    } 
    
    if (!loBooEncontrado)
      registrosEmbebidos.addElement(registroEmbebido);
   
  }

  public Vector getRegistrosEmbebidos() {
    return registrosEmbebidos;
  }

  /**
   * Ready at construction although declared last, because Java runs field initializers before the
   * constructor body.
   */
  private Vector registrosEmbebidos = new Vector();
}
