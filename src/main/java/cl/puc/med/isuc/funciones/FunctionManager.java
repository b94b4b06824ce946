package cl.puc.med.isuc.funciones;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.parser.v2.XMLParseException;

import org.xml.sax.SAXException;

/**
 * Esta clase define un administrador de funciones, configuradas en isuc_funciones.xml
 */

public class FunctionManager
{

  /** Tabla de funciones. Básicamente una tabla con nombres para cada función.
    */
  private Hashtable funciones;


  private Hashtable cache;

  /**
   * Directory holding isuc_funciones.xml.
   */
  private String ruta;

  /** Método privado "init" que es utilizado por todos los constructores.
    */
  private void init()
  { funciones = new Hashtable();
  }

  /** Registra una función en el objeto.
    * @param nombreFuncion Un String con el nombre de la función.
    * @param functionMetadata Los metadatos de la función.
    */
  private void registerFunction( String nombreFuncion, FunctionMetadata functionMetadata )
  { funciones.put( nombreFuncion, functionMetadata );
  }

  public void setPath(String path)
  {
        ruta = path;
  }

  public AbstractFunction getFunction( String nombreFuncion )
  throws FunctionNotFoundException
  {
    // Consigo la función desde el hashtable.
    FunctionMetadata ptrFunction = buscaFunction(nombreFuncion);
    // On a miss the whole configuration file is reloaded and the lookup retried once. Entries with
    // the same id are replaced.
    if (ptrFunction == null) {
        cargaConfiguracion();
        ptrFunction = buscaFunction(nombreFuncion);
    }
    // An entry whose cache flag is true is never returned. It falls through to
    // FunctionNotFoundException.
    if ((ptrFunction != null)&&(!ptrFunction.cache)) {
        // Si no tiene una clase definida entonces es una "PLSQLFunction".
        if (ptrFunction.nombreClase == null) {
            PLSQLFunction function = new PLSQLFunction();
            function.init("FNLOV", ptrFunction.nombreDataSource);
            // The name is wrapped in double quotes, so Oracle takes it as a quoted identifier,
            // case-sensitive as written in the file.
            function.setFunction("\""+ptrFunction.funcionSQL+"\"");
            // Cargo los tipos y los parametros.
            function.setTipos("");
            function.setParametros("");
            // No la almaceno en el cache y la retorno.
            return function;
        } else {
            // Creo el objeto.
            try {
              // The class needs a public no-argument constructor. A class that is not an
              // AbstractFunction fails the cast with a ClassCastException, which is not caught
              // here.
              Class cl = Class.forName(ptrFunction.nombreClase);
              // Creo un objeto de la clase indicada.
              AbstractFunction newFunction = (AbstractFunction)cl.newInstance();
              // Lo inicializo.
              newFunction.init(ptrFunction.nombreFunction, ptrFunction.nombreDataSource);

              // A new instance is created on every call and nothing is kept.
              return newFunction;
            }
            catch (ClassNotFoundException e)        { System.err.println("ClassNotFoundException en GetFunction en FManager: "+e.getMessage()); }
            catch (InstantiationException e)        { System.err.println("InstantiationException en GetFunction en FManager: "+e.getMessage()); }
            catch (IllegalAccessException e)        { System.err.println("IllegalAccessException en GetFunction en FManager: "+e.getMessage()); }

        }
    }
    // Also reached when the class cannot be loaded or instantiated; that cause is only printed to
    // stderr.
    throw new FunctionNotFoundException("Funcion no registrada: "+ nombreFuncion);
  }

  private FunctionMetadata buscaFunction(String nombreFuncion)
  {
     return (FunctionMetadata)funciones.get(nombreFuncion);
  }

  /** Constructor FunctionManager */
  /** Inicializa el objeto.
    */
  private FunctionManager()
  { this.init();
  }

  /** Devuelve un singleton de este objeto.
    */
  public static FunctionManager getSingletonObject()
  { return _theInstance;
  }

  /** Clonamiento no soportado de la clase.
    */
  public Object clone() throws CloneNotSupportedException
  { throw new CloneNotSupportedException();
  }

  /** Inicializamos una instancia "default" para el singleton.
    */
  private static FunctionManager _theInstance = new FunctionManager();

     private void cargaConfiguracion()
    {
        // Creo un parser para cargar XML.
        XMLDocument doc = null;
        DOMParser parser = new DOMParser();
        // Cargo el archivo XML.
        String f = "isuc_funciones.xml";
        String RUTA = ruta;
        // The file is read from ruta, so setPath must run before the first lookup miss.
        File archivo = new File(RUTA+File.separator+f);
        FileReader lector = null;
        try {
            lector = new FileReader(archivo);
            parser.parse(lector);
            doc = parser.getDocument();
        }
        catch (XMLParseException e) { System.err.println("XMLParseException en FunctionManager.cargaConfiguracion: "+e.getMessage()); }
        catch (SAXException e) { System.err.println("SAXException en FunctionManager.cargaConfiguracion: "+e.getMessage()); }
        catch (IOException e) { System.err.println("IOException en FunctionManager.cargaConfiguracion: "+e.getMessage()); }
        finally {
            if (lector != null) {
                try { lector.close(); } catch (IOException e) { }
            }
        }
        // When parsing fails, nothing is registered and the pending lookup then throws
        // FunctionNotFoundException.
        if (doc != null) {
            // Obtenemos el elemento que es la raiz.
            XMLElement raiz = (XMLElement)doc.getDocumentElement();
            // Obtenemos la lista de funciones.
            XMLNodeList nl = (XMLNodeList)raiz.getElementsByTagName("funcion");
            // Recorremos la lista de nodos de tipo funcion.
            for (int k = 0; k < nl.getLength(); k++) {
                 /* Obtengo el nodo para crear la función.*/
                 XMLElement funcion = (XMLElement)nl.item(k);
                 // Obtenemos todos los parametros.
                 FunctionMetadata fm = new FunctionMetadata();
                 // The id attribute is the key used by getFunction.
                 fm.nombreFunction = funcion.getAttribute("id");
                 for (XMLNode hijo = (XMLNode)funcion.getFirstChild(); hijo != null; hijo = (XMLNode)hijo.getNextSibling()){
                   try {
                       // Type 1 is the DOM element node type. Text and comment nodes between the
                       // child tags are skipped.
                       if (hijo.getNodeType() == 1) {
                           // Tag names are compared ignoring case. Unknown tags are ignored, and a
                           // repeated tag keeps its last value.
                           if (hijo.getNodeName().equalsIgnoreCase("dataSource")){
                                 fm.nombreDataSource = hijo.getText();
                           } else if (hijo.getNodeName().equalsIgnoreCase("querySQL")){
                                 fm.querySQL = hijo.getText();
                            } else if (hijo.getNodeName().equalsIgnoreCase("FUNCIONSQL")){
                                 fm.funcionSQL = hijo.getText();

                            } else if (hijo.getNodeName().equalsIgnoreCase("cache")){
                                 fm.cache = Boolean.getBoolean(hijo.getText());

                            }

                        }
                   }
                   catch (Exception e) { System.err.println("Excepcion capturada al buscar hijos en isuc_funciones.xml:" + e.getMessage()); }
                 }
                 registerFunction(fm.nombreFunction,fm);
                } // Fin for.
        }

    }
}
