/*
 * Checks the DOM helpers in Util on small inline documents: lookups by path or bare name, reading
 * text, flattening a record into a path table, and replacing or merging nodes between documents.
 */
package cl.puc.med.isuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UtilTest {

  /** Busquedas: XPath absoluto o nombre suelto, texto de una ruta, primer texto, tabla de rutas del registro. */
  @Test
  public void busquedas() {
    Document d = Util.getDocumentFromString("<html><body><x/><margenMembrete/></body><p><b/>uno</p></html>");
    // A path starting with / must match from the root, while a bare name is found at any depth.
    assertTrue(Util.existeElemento(d, "/html/body/margenMembrete"));
    assertTrue(Util.existeElemento(d, "margenMembrete"));
    assertFalse(Util.existeElemento(d, "/html/margenMembrete"));
    assertFalse(Util.existeElemento(d, "encabezado"));
    // The text of /html/p is 'uno' even though an empty <b/> comes first; a path matching nothing
    // gives null.
    assertEquals("uno", Util.registroXML(d, "/html/p"));
    assertNull(Util.registroXML(d, "html/nada"));
    assertEquals("uno", Util.obtenerPrimerNodoTexto(d.getElementsByTagName("p").item(0)).getNodeValue());
    // Unparseable XML gives null rather than an exception.
    assertNull(Util.getDocumentFromString("<a>"));

    Hashtable t = new Hashtable();
    // Keys are element paths, so both b elements share one key and the table holds three entries;
    // the first b is the one kept.
    Util.getDataHashtableFromRegistroElement(Util.getDocumentFromString("<data><a><b>1</b><b>2</b></a></data>").getDocumentElement(), "/data", t);
    assertEquals("1", ((Element) t.get("/data/a/b")).getTextContent());
    assertEquals(3, t.size());
  }

  /** Cambios de documentos que hacen los modulos: reemplazar un nodo (o agregarlo) y mezclar. */
  @Test
  public void reemplazoYMezcla() {
    Document d = Util.getDocumentFromString("<data><paciente><rut>1</rut></paciente><otro/></data>");
    Document nuevo = Util.getDocumentFromString("<data><paciente><rut>2</rut></paciente><medico>M</medico></data>");
    // paciente is replaced in place, medico (absent from d) is appended at the end, and ausente
    // (absent from both) changes nothing; merge then appends the other root's children.
    Util.replaceNode(d, nuevo, "paciente");
    Util.replaceNode(d, nuevo, "medico");
    Util.replaceNode(d, nuevo, "ausente");
    assertEquals("<data><paciente><rut>2</rut></paciente><otro/><medico>M</medico></data>", Util.getStringFromDocumentNoPI(d));
    Util.merge(d, Util.getDocumentFromString("<data><x>1</x><y/></data>"));
    assertEquals("<data><paciente><rut>2</rut></paciente><otro/><medico>M</medico><x>1</x><y/></data>", Util.getStringFromDocumentNoPI(d));
  }
}
