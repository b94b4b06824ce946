/*
 * Holds one form record as an XML DOM document, plus its header, its state and its metadata, and
 * loads missing parts lazily through RegistroDAO when a getter finds them absent. getXML loads the
 * record if needed, then, for states "E" or "A", runs each module class's static
 * actualizaRegistro(Document) once on that document. getXMLReporte turns the children of /data
 * into parameters for either a PL/SQL function or a web-service call, chosen by the form's source
 * type. setXML also builds dataRegistro, the path index read by buscaElemento and buscaElemento2.
 * guardar persists the record and, on an explicit "OK", saves each embedded record and links it to
 * this record's correlativo.
 */
package cl.puc.med.isuc;

import cl.puc.med.DesarrollosXMLJavaOracle.InvocadorWS;
import cl.puc.med.isuc.dao.RegistroDAO;
import cl.puc.med.util.ArrayUtils;
import cl.puc.med.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Registro 
{
  /**
   * The record's data document; every XPath used here is rooted at /data.
   */
  protected Document docXML;
  protected Document docXMLCabecera;
  /**
   * Set by setXML or cargar; while false, getXML, getFormulario, buscaElemento and buscaElemento2
   * call cargar first.
   */
  protected boolean  cargado;
  /**
   * Becomes true only in setEstado; until then every getEstado call runs cargar.
   */
  protected boolean  estadocargado;
  protected Formulario formulario;
  protected Configuracion config;
  /**
   * Record identifier; guardar passes it to embedded records as their parent when linking them.
   */
  protected int  correlativo; 
  private String estado = "E";
  private String usuario;
  private String fechaCreacion;
  private String usuarioAprobacion;
  private String fechaAprobacion;
  private String error;
  private String msjError;
  /**
   * Once true, getXML skips the module update hooks, so they run at most once per instance, even
   * if setXML later swaps the document.
   */
  private boolean actualizado = false;
  private String centro_codigo;
  private String centro_descripcion;
  private int especialidad_sinonimo;
  private String especialidad_codigo;
  private String especialidad_nombre;
  private int medico_sinonimo;
  private String medico_nombre;
  private int diagnostico_sinonimo;
  private String diagnostico_descripcion;
  private int paciente_sinonimo;
  /**
   * Free key/value storage for callers; setData drops null keys and values because Hashtable
   * rejects them.
   */
  private Hashtable someData = new Hashtable();


  /**
   * Becomes true only in setCabecera; until then getCabecera calls cargarCabecera on every call.
   */
  private boolean cabeceraCargada = false;
  /**
   * Null means not loaded yet; getCabeceraString loads it whenever it is still null.
   */
  private String strXMLCabecera;
  /**
   * Path-to-Element index built by setXML; buscaElemento casts every value it fetches to Element.
   */
  private Hashtable dataRegistro  = null;  
  private Vector correlativosRegistrosEmbebidos = new Vector();
  
  /**
   * Leaves correlativo at 0 until setCorrelativo assigns one.
   */
  public Registro( Configuracion cf )
    {
      config=cf;
      docXML = null;
      docXMLCabecera = null;
      strXMLCabecera = null;
      
    }

  public Registro( int c, Configuracion cf )
    {
      correlativo = c;
      config=cf;
      docXML = null;
      docXMLCabecera = null;
      strXMLCabecera = null;
    }

  /**
   * Marks the record as loaded and rebuilds the path index from the document root; datos must be
   * non-null and have a document element.
   */
  public void setXML( Document datos )
    { 
      docXML = datos;
      cargado = true;
      Element raiz = docXML.getDocumentElement();
      dataRegistro = new Hashtable();
      Util.getDataHashtableFromRegistroElement( raiz, "/data", dataRegistro );
    }

  /**
   * Returns null when the source type is neither PLSQL nor WEBSERVICES, or when the web-service
   * call fails.
   */
  public Document getXMLReporte() throws Exception
  {

    Document loDocRespuestaOrigen = null;
    String  loStrParametros       = "";
    String  loStrTipos            = "";



    Document loDocParametros = this.getXML();
    NodeList loListaParametros =
    XPathAPI.selectNodeList( loDocParametros, "/data/*" );
    // Compared case-insensitively, so "plsql" also takes the PL/SQL branch.
    String loStrTipoFuente = this.getFormulario().getConfiguracionOrigen().getTipoOrigen();
    if( loStrTipoFuente.equalsIgnoreCase("PLSQL") )
    {

      // Each /data child becomes one positional argument, and each is declared VARCHAR; for
      // children holding "1" and "x" this gives "1,x" and "VARCHAR,VARCHAR".
      for( int i = 0; i < loListaParametros.getLength(); i++ )
      {
        Element nodo = (Element) loListaParametros.item( i );
        String loStrValorNodo = Util.registroXML( loDocParametros, new StringBuffer( "/data/" ).append( nodo.getNodeName() ).toString() );
        loStrParametros = new StringBuffer( String.valueOf( loStrParametros ) ).append( StringUtils.parseString( loStrValorNodo, "NULL" ) ).toString();
        loStrTipos      = new StringBuffer( String.valueOf( loStrTipos ) ).append( "VARCHAR" ).toString();
        // The separator goes after every value but the last, so three children give two commas in
        // both lists.
        if( i != loListaParametros.getLength()-1 )
        {
          loStrParametros =  new StringBuffer( String.valueOf( loStrParametros ) ).append( "," ).toString();
          loStrTipos      =  new StringBuffer( String.valueOf( loStrTipos ) ).append( "," ).toString();

        }

      }
      // The function name and the datasource come from the form configuration keys FUNCION and
      // DATASOURCE.
      RegistroDAO registroDao = new RegistroDAO(this.config);
      String loStrRespuestaOrigen = registroDao.obtieneDatosSegunConfiguarionPLSQL(
                                    this.getFormulario().buscaConfiguracion("FUNCION"), this.getFormulario().buscaConfiguracion("DATASOURCE"),
                                    loStrParametros, loStrTipos );
      loDocRespuestaOrigen = Util.getDocumentFromString( loStrRespuestaOrigen );
      // Respuestas que no son XML valido se envuelven en un elemento raiz
      if ( loDocRespuestaOrigen == null )
        loDocRespuestaOrigen = Util.getDocumentFromString( new StringBuffer( "<respuesta>" ).append( loStrRespuestaOrigen ).append( "</respuesta>" ).toString() );

    }
    else if( loStrTipoFuente.equalsIgnoreCase( "WEBSERVICES") )
    {

      String loStrUrl         = this.getFormulario().buscaConfiguracion( "SOAP" );
      String[] soapParam      = loStrUrl.split(":");

      Hashtable parametros    = new Hashtable();

      // La configuracion SOAP viene como pares nombre=valor separados por ':'
      for( int w=0; w < soapParam.length; w++ )
      {
        // Only entries with exactly one '=' and a non-empty name are kept; for "a=1:b:=2" only a=1
        // survives.
        String [] nv = soapParam[w].split("=");
        if ( nv.length == 2 && nv[ 0 ] != null && nv[ 0 ].length() > 0 )
          parametros.put( nv[0], nv[1] );
      }

      for( int i = 0; i < loListaParametros.getLength(); i++ )
      {
        Element nodo          = (Element)loListaParametros.item( i );
        String loStrNombreNodo = nodo.getNodeName();

        // When the node has item children, their id attributes are joined with no separator, so
        // ids 3 and 7 give "37"; otherwise the node's text is used.
        NodeList sinonimos = XPathAPI.selectNodeList( loDocParametros, new StringBuffer( "/data/").append( loStrNombreNodo ).append( "/item/@id" ).toString() );

        int ciclo = 0;
        String value = "";
        for( ; ciclo < sinonimos.getLength(); ciclo++ )
          value = new StringBuffer(String.valueOf( value ) ).append( sinonimos.item( ciclo ).getNodeValue() ).toString();

        String loStrValorNodo  = "";
        if( ciclo > 0 )
          loStrValorNodo = value;
        else
          loStrValorNodo = Util.registroXML( loDocParametros, new StringBuffer( "/data/" ).append( loStrNombreNodo ).toString() );
        // Data values are named par1, par2 and so on by position, in the same table as the SOAP
        // settings, so a setting with such a name is overwritten.
        parametros.put( new StringBuffer("par").append( i+1 ).toString(), loStrValorNodo );
      }

      try{

        // Any failure here, a null response included, is printed and leaves the result null.
        Object respuesta = InvocadorWS.invocaWS( parametros);
        @SuppressWarnings("unchecked")
        Class W3CElement = Class.forName( "org.w3c.dom.Element" );
        // Only an org.w3c.dom.Element response is used; it is serialized and re-parsed into a
        // standalone document.
        if ( W3CElement.isAssignableFrom( respuesta.getClass() ) )
        {
          Element elem = (Element) respuesta;
          loDocRespuestaOrigen = Util.getDocumentFromStringNoPI(Util.getStringFromElement( elem, " " ));

        }

      }catch(Exception e)
      { e.printStackTrace(System.err); }

    }

    return loDocRespuestaOrigen;
  }


  /**
   * Loads the record on first use; getEstado may itself trigger another cargar when no state has
   * been set.
   */
  public Document getXML()
    {
      if (!cargado) cargar();

      String estado = this.getEstado();
      if ( (estado.equalsIgnoreCase("E") || estado.equalsIgnoreCase("A"))
          && !this.actualizado)
      {
        // Cada modulo del formulario puede actualizar el documento mediante su metodo estatico actualizaRegistro(Document)
        Vector clasesModulos = this.getFormulario().getClasesModulos();
        Enumeration nombres = clasesModulos.elements();
        @SuppressWarnings("unchecked")
        Class[] parametros = null;
        @SuppressWarnings("unchecked")
        Class c = null;
        String nombreClase = null;

        while ( nombres.hasMoreElements() )
        {
          nombreClase = (String) nombres.nextElement();


          try
          {
            // A class that is missing or has no matching method is printed and skipped, and the
            // remaining modules still run.
            c = Class.forName( nombreClase );
            parametros = new Class[] { Class.forName( "org.w3c.dom.Document" ) };
            Method m = c.getMethod( "actualizaRegistro", parametros );
            Object[] v_parametros = new Object[] { this.docXML };

            m.invoke( null, v_parametros );

          } catch ( ClassNotFoundException e )
          {
             e.printStackTrace(System.err);
          } catch ( NoSuchMethodException e )
          {
             e.printStackTrace(System.err);
          } catch ( IllegalAccessException e )
          {
             e.printStackTrace(System.err);
          } catch ( InvocationTargetException e )
          {
             e.printStackTrace(System.err);
          }
        }
        // Set even when some hooks failed, so failed hooks are never retried on this instance.
        this.actualizado = true;
      }

      return docXML;
    }


  public void setCabecera( Document datos )
  {
      this.docXMLCabecera = datos;
      this.cabeceraCargada = true;
  }


  public void setCabeceraString( String strCabecera){
      this.strXMLCabecera = strCabecera;
  }

  /**
   * Asks the DAO for the header unless setCabecera has already supplied one.
   */
  public Document getCabecera()
  {
    if (!this.cabeceraCargada) cargarCabecera();
    return this.docXMLCabecera;
  }

  public String getCabeceraString()
  {
    if (this.strXMLCabecera == null) cargarCabeceraString();
    return this.strXMLCabecera;
  }


  public void setFormulario( Formulario f )
    { formulario = f; }

  /**
   * Loads only when neither a load nor setFormulario has happened; after a load it returns
   * whatever formulario holds, possibly null.
   */
  public Formulario getFormulario()
    {
      if ( !cargado && formulario == null )
        cargar();
      return formulario;
    }

  /**
   * The DAO fills this instance's fields; cargado is then set so later getters skip reloading.
   */
  protected void cargar()
    {
      RegistroDAO rdao = new RegistroDAO(config);
      rdao.cargarRegistro( this );
      cargado = true;
    }

    protected void cargarCabecera()
      {
        RegistroDAO rdao = new RegistroDAO(config);
        rdao.cargarCabecera( this );
      }

    protected void cargarCabeceraString()
      {
          RegistroDAO rdao = new RegistroDAO(config);
          rdao.cargarCabeceraString( this );
      }

  /**
   * The result is true when the DAO returns null or "OK" in any case, but embedded records are
   * saved only on an explicit "OK".
   */
  public boolean guardar()
    {
      RegistroDAO rdao = new RegistroDAO(config);
      String error = rdao.guardarRegistro( this );

      if ( error != null  && error.equalsIgnoreCase("OK") && this.formulario != null && !ArrayUtils.isEmpty( this.formulario.getRegistrosEmbebidos() ) )
      {
        // A failed embedded save skips its relation, and neither outcome changes this method's
        // result.
        for ( int i = 0; i < this.formulario.getRegistrosEmbebidos().size(); i ++ )
        {
          Registro loRegInterno = (Registro)this.formulario.getRegistrosEmbebidos().get( i );
          if ( loRegInterno.guardar() )
          {
            // Links the embedded record as a child of this record's correlativo.
            loRegInterno.guardarRelacionEntreRegistros( this.getCorrelativo() );
          }

        }

      }

      return error == null || error.equalsIgnoreCase("OK");
    }

  /**
   * Stores the link from correlativoPadre to this record; null or "OK" from the DAO counts as
   * success.
   */
  public boolean guardarRelacionEntreRegistros( int correlativoPadre )
  {
    RegistroDAO rdao = new RegistroDAO(config);
    String error = rdao.guardarRelacionRegistro( correlativoPadre, this.getCorrelativo() );
    return error == null || error.equalsIgnoreCase("OK");
  }

  public boolean esRegistroDependiente( String tipoDependencia )
    {
      RegistroDAO rdao = new RegistroDAO(config);
      boolean resultado = rdao.esDependiente( this, tipoDependencia );
      return resultado;
    }

  public int getCorrelativo()
    {
      return correlativo;
    }

  public void setCorrelativo( int correlativo )
    {
      this.correlativo=correlativo;
    }

  public Vector getInformes()
  {
    RegistroDAO rdao = new RegistroDAO(config);
    Vector informes = rdao.selectInformes( this );
    return informes;
  }

  public Vector getRegistrosRelacionados()
  {
    RegistroDAO rdao = new RegistroDAO(config);
    Vector registros = rdao.selectRegistrosRelacionados( this );
    return registros;
  }

  public Vector getRegistrosRelacionados( String tipo_relacion )
  {
    RegistroDAO rdao = new RegistroDAO(config);
    Vector registros = rdao.selectRegistrosRelacionados( this, tipo_relacion );
    return registros;
  }

  /**
   * A null state falls back to the default "E", and the state counts as loaded, so getEstado stops
   * calling cargar.
   */
  public void setEstado( String estado )
  { this.estado = estado;
    if ( estado == null ) this.estado = "E";
    estadocargado = true;
  }

  public String getEstado()
  {
    if ( !estadocargado ) cargar();
    return this.estado;
  }
  public String getUsuario()
  { return usuario; }

  public void setUsuario( String usuario )
  { this.usuario = usuario; }

  public String getFechaCreacion()
  { return this.fechaCreacion; }

  public void setFechaCreacion( String fecha )
  { this.fechaCreacion = fecha; }

  public String getFechaAprobacion()
  { return this.fechaAprobacion; }

  public void setFechaAprobacion( String fecha )
  { this.fechaAprobacion = fecha; }

  public String getUsuarioAprobacion()
  { return this.usuarioAprobacion; }

  public void setUsuarioAprobacion( String usuario )
  { this.usuarioAprobacion = usuario; }

  public String getError()
  { return this.error; }

  public void setError( String e )
  { this.error = e; }

  public String getMsjerror()
  { return this.msjError; }

  public void setMsjerror( String e )
  { this.msjError = e; }


  /**
   * Each child of the mandatory-fields document names a path under /data in its data attribute;
   * every empty value adds its label to the message.
   */
  public String validoPreAprobacion()
  {
    String msg = "";

    Formulario formulario = this.getFormulario();
    Document doc = formulario.getCamposObligatoriosPreAprobacion();
    NodeList nl = doc.getDocumentElement().getChildNodes();

    for ( int i=0; i < nl.getLength(); i++ )
    {
      Element elemento = (Element) nl.item( i );
      String ruta = elemento.getAttribute( "data" );
      String label = elemento.getAttribute( "label" );
      if ( ruta != null )
      {
        // Reads docXML directly, so the record must already be loaded; this method does not call
        // getXML.
        String valor = Util.registroXML(docXML, "/data/"+ruta);
        if ( valor == null || valor.length() == 0 )
        {
          // The separator is a literal backslash followed by n, then " - ": empty fields Peso and
          // Talla yield "\n - Peso\n - Talla" as plain characters.
          msg = new StringBuffer( String.valueOf( msg ) ).append("\\n - ").append( label != null ? label : ruta ).toString();
        }
      }
    }

    // "OK" means no listed field was empty, including when the document lists no fields.
    if ( msg.length() == 0 )
    {
      msg = "OK";
    }

    return msg;
  }


  /**
   * Same check as validoPreAprobacion, over the form's warning fields instead of its mandatory
   * ones.
   */
  public String advertenciaPreAprobacion()
  {
    String msg = "";

    Formulario formulario = this.getFormulario();
    Document doc = formulario.getCamposAdvertenciaPreAprobacion();
    NodeList nl = doc.getDocumentElement().getChildNodes();

    for ( int i=0; i < nl.getLength(); i++ )
    {
      Element elemento = (Element) nl.item( i );
      String ruta  = elemento.getAttribute( "data" );
      String label = elemento.getAttribute( "label" );
      if ( ruta != null )
      {
        String valor = Util.registroXML(docXML, "/data/"+ruta);
        if ( valor == null || valor.length() == 0 )
        {
          msg = new StringBuffer( String.valueOf( msg ) ).append("\\n - ").append( label != null ? label : ruta ).toString();
        }
      }
    }

    if ( msg.length() == 0 )
    {
      msg = "OK";
    }
    return msg;
  }


  public void setData( String key, Object value )
  {
      if ( value == null || key == null )
        return;
      this.someData.put( key, value );
  }

  public Object getData( String key )
  {
    return this.someData.get( key );
  }

  /**
   * Without recursion, tests the first text node of elemento; with recursion, walks its children
   * depth-first and stops at the first match.
   */
  public boolean evaluaCondicionValida(Node elemento, String valorAValidar, boolean analizaRecursivo){
    boolean loBooRespuesta = false;

    if ( !analizaRecursivo )
    {
      Node n = Util.obtenerPrimerNodoTexto( elemento );
      String valorNodo = n != null && n.getNodeValue() != null && n.getNodeType() ==  Node.TEXT_NODE ? n.getNodeValue(): "";
      // Sin valor a validar basta con que el nodo tenga texto
      if ( StringUtils.parseString( valorAValidar,"NULL" ).equals( "NULL" ) )
      { loBooRespuesta = valorNodo.length() > 0; }
      else
      { loBooRespuesta = valorNodo.equalsIgnoreCase( valorAValidar ); }
    }
    else
    {
      NodeList nl = elemento.getChildNodes();
      Node ni;
      int loLongitudNodoI = 0;

      for (int i=0; i<nl.getLength() && !loBooRespuesta; i++){
        ni = nl.item(i);
        // A child recurses further only if it has children of its own; leaf children are tested
        // directly.
        loLongitudNodoI = ( ni != null && ni.getChildNodes() != null) ? ni.getChildNodes().getLength() : 0;
        loBooRespuesta = this.evaluaCondicionValida( ni, valorAValidar, loLongitudNodoI > 0 );
      }

    }

    return loBooRespuesta;
  }

   /**
    * Returns the element itself, not its text, and only for paths ending in "/text()"; any other
    * path gives an empty vector.
    */
   public Vector buscaElemento2(String ruta)
   {
     Vector elementos = new Vector();
     boolean ruta_text = false;
     if (ruta.endsWith("/text()"))
     {
       ruta = ruta.substring( 0, ruta.lastIndexOf( "/text()") );
       ruta_text = true;
     }

     if ( !cargado ) cargar ();

     Node elemento = (Element) dataRegistro.get( ruta );
     if (elemento != null && ruta_text)
     {
       elementos.add( elemento );
     }

     return elementos;
   }


  /**
   * A path ending in "/text()" is looked up without that suffix and yields the element's first
   * child; any other path yields the element itself.
   */
  public Vector buscaElemento(String ruta)
  {
    Vector elementos = new Vector();
    boolean ruta_text = false;
    if (ruta.endsWith("/text()"))
    {
      ruta = ruta.substring( 0, ruta.lastIndexOf( "/text()") );
      ruta_text = true;
    }

    if ( !cargado ) cargar ();

    Node elemento = (Element) dataRegistro.get( ruta );
    if (elemento != null && ruta_text)
    {
      Node n = elemento.getFirstChild();

      elemento = n;
      // No child, or an empty text child, counts as absent, so the vector comes back empty.
      if ( n == null || ( n.getNodeValue() != null && n.getNodeType() ==  Node.TEXT_NODE && n.getNodeValue().length() == 0 ) )
      { elemento = null; }
    }
    if (elemento != null)
    {
      elementos.add( elemento );
    }
    return elementos;
  }

public boolean isEstadocargado() {
  return estadocargado;
}



  public void setCentroCodigo( String codigo ) { this.centro_codigo = codigo; }
  public String getCentroCodigo() { return this.centro_codigo; }
  public void setCentroDescripcion( String descripcion ) { this.centro_descripcion = descripcion; }
  public String getCentroDescripcion() { return this.centro_descripcion; }
  public void setEspecialidadSinonimo( int sinonimo ) { this.especialidad_sinonimo = sinonimo; }
  public int getEspecialidadSinonimo() { return this.especialidad_sinonimo; }
  public void setEspecialidadCodigo( String codigo ) { this.especialidad_codigo = codigo; }
  public String getEspecialidadCodigo() { return this.especialidad_codigo; }
  public void setEspecialidadNombre( String nombre ) { this.especialidad_nombre = nombre; }
  public String getEspecialidadNombre() { return this.especialidad_nombre; }
  public void setMedicoSinonimo( int sinonimo ) { this.medico_sinonimo = sinonimo; }
  public int getMedicoSinonimo() { return this.medico_sinonimo; }
  public void setMedicoNombre( String nombre ) { this.medico_nombre = nombre; }
  public String getMedicoNombre() { return this.medico_nombre; }
  public void setDiagnosticoSinonimo( int diagnostico_sinonimo ) { this.diagnostico_sinonimo = diagnostico_sinonimo; }
  public int getDiagnosticoSinonimo() { return this.diagnostico_sinonimo; }
  public void setDiagnosticoDescripcion( String diagnostico_descripcion ) { this.diagnostico_descripcion = diagnostico_descripcion; }
  public String getDiagnosticoDescripcion() { return this.diagnostico_descripcion; }
  public void setPacienteSinonimo( int sinonimo ) { this.paciente_sinonimo = sinonimo; }
  public int getPacienteSinonimo() { return this.paciente_sinonimo; }
}
