package cl.puc.med.isuc;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Ayudas XML del motor de formularios: lectura y escritura de documentos, busquedas por ruta,
 * reemplazo y mezcla de nodos, tablas de campos de un formulario y de datos de un registro.
 */
public class Util
{
  // ---------------- lectura y escritura de documentos ----------------

  /** Lee el texto como documento (con espacios de nombres); null si no es XML valido. */
  public static Document getDocumentFromString(String xml)
  {
    try {
      return getDocumentFromStringNoPIWithThrow(xml);
    } catch (Exception e) {
      return null;
    }
  }

  public static Document getDocumentFromStringNoPI(String xml)
  {
    return getDocumentFromString(xml);
  }

  public static Document getDocumentFromStringNoPIWithThrow(String xml)
      throws ParserConfigurationException, SAXException, java.io.IOException
  {
    if (xml == null)
      throw new SAXException("documento nulo");
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
  }

  /** El documento como texto, con la declaracion XML. */
  public static String getStringFromDocument(Document doc)
  {
    return serializa(doc, false);
  }

  /** El documento como texto, sin la declaracion XML. */
  public static String getStringFromDocumentNoPI(Document doc)
  {
    return serializa(doc, true);
  }

  /** El elemento como texto; una sangria no vacia pide salida indentada. */
  public static String getStringFromElement(Element elemento, String sangria)
  {
    return Comun.getStringFromElement(elemento, sangria);
  }

  private static String serializa(Document doc, boolean sinDeclaracion)
  {
    if (doc == null)
      return null;
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // siempre XML: con raiz "html" la salida por omision seria HTML (<br> sin cerrar)
      t.setOutputProperty(OutputKeys.METHOD, "xml");
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, sinDeclaracion ? "yes" : "no");
      StringWriter sw = new StringWriter();
      t.transform(new DOMSource(doc), new StreamResult(sw));
      return sw.toString();
    } catch (Exception e) {
      e.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * Aplica la hoja XSL al documento de datos y entrega el resultado como documento. Los parametros
   * de la hoja y las propiedades de salida son opcionales (null).
   */
  public static Document transformer(Document xsl, Document xml, Hashtable parametros, Properties propiedadesSalida, Configuracion config)
      throws Exception
  {
    Transformer t = TransformerFactory.newInstance().newTransformer(new DOMSource(xsl));
    if (parametros != null) {
      Enumeration nombres = parametros.keys();
      while (nombres.hasMoreElements()) {
        String nombre = (String) nombres.nextElement();
        t.setParameter(nombre, parametros.get(nombre));
      }
    }
    if (propiedadesSalida != null)
      t.setOutputProperties(propiedadesSalida);
    DOMResult resultado = new DOMResult();
    t.transform(new DOMSource(xml), resultado);
    return (Document) resultado.getNode();
  }

  /** Abre un recurso empaquetado con la aplicacion (por ejemplo una hoja XSL). */
  public static InputStream obtenerStreamPlantilla(String ruta)
  {
    return Util.class.getClassLoader().getResourceAsStream(ruta);
  }

  /** Llama por HTTP GET la direccion y lee la respuesta XML; null si falla. */
  public static Document invokeWS(String url)
  {
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().parse(url);
    } catch (Exception e) {
      System.err.println("Error al invocar " + url + ": " + e.getMessage());
      return null;
    }
  }

  // ---------------- busquedas ----------------

  /**
   * Indica si existe el elemento: la ruta puede ser un XPath absoluto ("/html/body/x") o solo el
   * nombre del elemento, que se busca en todo el documento.
   */
  public static boolean existeElemento(Document doc, String ruta)
  {
    if (doc == null || ruta == null)
      return false;
    try {
      return XPathAPI.selectSingleNode(doc, ruta.startsWith("/") ? ruta : "//" + ruta) != null;
    } catch (Exception e) {
      return false;
    }
  }

  /** El texto del primer nodo que la ruta encuentra; null si no encuentra ninguno. */
  public static String registroXML(Node doc, String ruta)
  {
    return Comun.registroXML(doc, ruta);
  }

  /** El primer nodo de texto bajo el nodo, en profundidad; null si no hay. */
  public static Node obtenerPrimerNodoTexto(Node nodo)
  {
    if (nodo == null)
      return null;
    if (nodo.getNodeType() == Node.TEXT_NODE)
      return nodo;
    for (Node hijo = nodo.getFirstChild(); hijo != null; hijo = hijo.getNextSibling()) {
      Node texto = obtenerPrimerNodoTexto(hijo);
      if (texto != null)
        return texto;
    }
    return null;
  }

  // ---------------- cambios de documentos ----------------

  /**
   * Reemplaza en destino el elemento "nombre" por una copia del elemento "nombre" de origen. Si
   * destino no lo tiene, la copia se agrega bajo su raiz.
   */
  public static void replaceNode(Document destino, Document origen, String nombre)
  {
    if (destino == null || origen == null)
      return;
    Node nuevo = origen.getElementsByTagName(nombre).item(0);
    if (nuevo == null)
      return;
    nuevo = destino.importNode(nuevo, true);
    Node viejo = destino.getElementsByTagName(nombre).item(0);
    if (viejo != null)
      viejo.getParentNode().replaceChild(nuevo, viejo);
    else
      destino.getDocumentElement().appendChild(nuevo);
  }

  /** Pone en destino una copia de cada elemento hijo de la raiz de origen, en lugar del elemento del mismo nombre. */
  public static void merge(Document destino, Document origen)
  {
    if (destino == null || origen == null)
      return;
    NodeList hijos = origen.getDocumentElement().getChildNodes();
    for (int i = 0; i < hijos.getLength(); i++)
      if (hijos.item(i).getNodeType() == Node.ELEMENT_NODE) {
        String nombre = hijos.item(i).getNodeName();
        int n = 0;
        for (Node previo = hijos.item(i).getPreviousSibling(); previo != null; previo = previo.getPreviousSibling())
          if (previo.getNodeType() == Node.ELEMENT_NODE && previo.getNodeName().equals(nombre))
            n++;
        Node nuevo = destino.importNode(hijos.item(i), true);
        Node viejo = destino.getElementsByTagName(nombre).item(n);
        if (viejo != null)
          viejo.getParentNode().replaceChild(nuevo, viejo);
        else
          destino.getDocumentElement().appendChild(nuevo);
      }
  }

  /**
   * Pasa los campos de la cabecera bajo la nueva raiz (isuc:data con el espacio de nombres del
   * esquema del formulario), que queda como raiz del documento.
   */
  public static void expandeCabecera(Element raizAnterior, Element raizNueva, Document doc)
  {
    while (raizAnterior.getFirstChild() != null)
      raizNueva.appendChild(raizAnterior.getFirstChild());
    doc.replaceChild(raizNueva, raizAnterior);
  }

  // ---------------- tablas de campos y de datos ----------------

  /** Ruta de datos ("a/b/c") de cada campo del formulario -> clase del campo. */
  public static void getCampoHashtableFromFormularioElement(Element e, Hashtable tabla, Configuracion config)
  {
    llenaTablaCampos(e, tabla, config, "data");
  }

  /** Nombre de cada campo del formulario -> clase del campo. */
  public static void getCampoHashtableFromFormularioElementName(Element e, Hashtable tabla, Configuracion config)
  {
    llenaTablaCampos(e, tabla, config, "name");
  }

  /**
   * Recorre el formulario; cada elemento del espacio de nombres NS con clase en "campo.<nombre>" y
   * con el atributo llave se anota. Un modulo se anota como "claseCampo#claseModulo", con la
   * clase de "modulo.<name>".
   */
  private static void llenaTablaCampos(Element e, Hashtable tabla, Configuracion config, String atributoLlave)
  {
    String ns = e.getNamespaceURI();
    if (ns != null && ns.equals(config.getParameter("NS"))) {
      String clase = config.getParameter("campo." + e.getLocalName());
      String llave = e.getAttribute(atributoLlave);
      if (clase != null && llave.length() > 0 && !tabla.containsKey(llave)) {
        String claseModulo = e.getLocalName().equals("modulo") ? config.getParameter("modulo." + e.getAttribute("name")) : null;
        tabla.put(llave, claseModulo != null ? clase + "#" + claseModulo : clase);
      }
    }
    for (Node hijo = e.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
      if (hijo.getNodeType() == Node.ELEMENT_NODE)
        llenaTablaCampos((Element) hijo, tabla, config, atributoLlave);
  }

  /**
   * Anota cada elemento del registro bajo su ruta absoluta ("/data/a/b"); si una ruta se repite,
   * queda el primero.
   */
  public static void getDataHashtableFromRegistroElement(Element e, String ruta, Hashtable tabla)
  {
    if (!tabla.containsKey(ruta))
      tabla.put(ruta, e);
    for (Node hijo = e.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
      if (hijo.getNodeType() == Node.ELEMENT_NODE)
        getDataHashtableFromRegistroElement((Element) hijo, ruta + "/" + hijo.getNodeName(), tabla);
  }
}
