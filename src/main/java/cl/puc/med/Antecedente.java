/*
 * Wraps a typed XML fragment held as a string, optionally alongside a DOM Document. Each getXML
 * call parses that string into a fresh Document, and addTo copies the fragment's root under
 * another document's root.
 */
package cl.puc.med;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.util.StringUtils;

import org.w3c.dom.Document;

public class Antecedente {

  private String tipo;
  private String xml;
  private Document doc;

  public Antecedente() {}

  public Antecedente(String tipo, String xml) {
    this.tipo = tipo;
    this.xml = xml;
  }


  public Antecedente(String tipo, Document xml) {
    this.tipo = tipo;
    this.doc = xml;
    this.xml = Comun.getStringFromElement(xml.getDocumentElement(), "");
  }

  public Document getXML() {
    String loStrAntecedente = xml;
    // Sin contenido se usa un documento vacío
    if (StringUtils.parseString(loStrAntecedente, "NULL").equalsIgnoreCase("NULL"))
      loStrAntecedente = "<nuevo></nuevo>";
    Document docXML = Comun.getDocumentFromString(loStrAntecedente);
    return docXML;
  }


  /**
   * Agrega el XML de este antecedente bajo la raíz del documento dado.
   */
  public void addTo(Document doc)
  {
    // importNode makes a deep copy owned by doc. Appending the root of the separately parsed
    // document directly would raise a DOM wrong-document error.
    doc.getDocumentElement().appendChild(doc.importNode(getXML().getDocumentElement(), true));
  }
  
  
}
