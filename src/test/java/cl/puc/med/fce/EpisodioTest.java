/*
 * Covers episodes and their acts, the event log (bitacora) and navigation of a form archetype.
 * Setup empties the four log tables and defines the VER_FICHA command with three fields. It then
 * recreates three ISUC form records and a relation that makes 9183 part of 9182. The log test
 * drives BitacoraDAO through a fake request, and the episode test saves acts and reads them back
 * through the DAOs and an XML tree. The archetype test parses an inline XML string, and valor
 * reads single database values for the checks.
 */
package cl.puc.med.fce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;
import cl.puc.med.Paciente;
import cl.puc.med.DesarrollosXMLJavaOracle.PeticionPrueba;
import cl.puc.med.fce.dao.ActoDAO;
import cl.puc.med.fce.dao.BitacoraDAO;
import cl.puc.med.fce.dao.EpisodioDAO;

/** Episodios y actos, bitacora y arquetipos de formularios. */
public class EpisodioTest {

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // Deletes acts and form rows 9182 to 9184 before inserting them again, so each run saves acts
    // on fresh registries.
    EntornoPrueba.sql("jdbc/cached/FCE_CachedPoolDS",
        "TRUNCATE fce_bitacora_detevento, fce_bitacora_evento, fce_bitacora_campo, fce_bitacora_comando",
        "INSERT INTO fce_bitacora_comando VALUES ('VER_FICHA')",
        "INSERT INTO fce_bitacora_campo (comando, nombre) VALUES ('VER_FICHA', 'rut'), ('VER_FICHA', 'usuario'), ('VER_FICHA', 'motivo')",
        // registros ISUC de los actos (formulario 1 de los datos de ejemplo); el 9183 es parte del 9182
        "DELETE FROM ws_acto WHERE sinonimo_registro IN (9182, 9183, 9184)",
        "DELETE FROM isucdatoform WHERE correlativo_datos_formulario IN (9182, 9183, 9184)",
        "INSERT INTO isucdatoform (correlativo_datos_formulario, correlativo_estr_formulario) VALUES (9182, 1), (9183, 1), (9184, 1)",
        "INSERT INTO isucreldafo VALUES (9182, 9183, 'ARQ')");
  }

  /** Primera columna de la primera fila de una consulta en la base FCE. */
  static String valor(String consulta) throws Exception {
    // Uses the same JNDI pool the setup writes to.
    Connection c = ((DataSource) new InitialContext().lookup("jdbc/cached/FCE_CachedPoolDS")).getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery(consulta);
      // Returns null when the query has no rows; the connection is closed in finally even when the
      // query throws.
      return rs.next() ? rs.getString(1) : null;
    } finally {
      c.close();
    }
  }

  /** Un comando exitoso queda en la bitacora con los campos del request; uno fallido no. */
  @Test
  public void bitacora() throws Exception {
    PeticionPrueba p = new PeticionPrueba();
    // A session result of NOK makes registrarEvento write nothing, as the zero count below shows.
    p.sesion.put("result", "NOK");
    // rut goes into the session and usuario into the request parameters; both reach the log, so
    // fields are read from either place.
    p.sesion.put("rut", "1-9");
    p.parametros.put("usuario", "PEREZ");
    BitacoraDAO.registrarEvento("VER_FICHA", p.peticion());
    assertEquals("0", valor("SELECT count(*) FROM fce_bitacora_evento"));
    p.sesion.put("result", "OK");
    BitacoraDAO.registrarEvento("VER_FICHA", p.peticion());
    // Ordering by the field key keeps the joined string stable; motivo was never set, so its
    // detail value is null and coalesce shows it as 'null'.
    assertEquals("rut=1-9,usuario=PEREZ,motivo=null", valor("SELECT string_agg(c.nombre || '=' || coalesce(d.valor, 'null'), ',' ORDER BY c.sinonimo)"
        + " FROM fce_bitacora_detevento d JOIN fce_bitacora_campo c ON c.sinonimo = d.sinonimo_campo"));
  }

  /** Crear y renombrar un episodio, guardar sus actos, leerlos (todos, el primero, el de un registro) y su arbol. */
  @Test
  public void episodiosYActos() throws Exception {
    // A DAO built with -1 is enough to create and rename episodes; reading acts below needs one
    // built with the new episode key.
    EpisodioDAO dao = new EpisodioDAO(-1);
    // Returns the generated episode key, which every later call and query uses.
    int ep = dao.crearEpisodio(new Paciente(90103), "Embarazo", "A", "DRA");
    dao.modificarEpisodio(null, ep, "Embarazo 2024", "A", "DRA");
    assertEquals("Embarazo 2024", valor("SELECT nombre FROM ws_episodio WHERE sinonimo = " + ep));
    // The fourth argument is the provider, read back below as 9207. Only this act gets type
    // ATENCION and state 'A'; the other two are saved in state 'E'.
    Acto primero = new Acto(ep, 9182, 1, 9207, 9203, 'A');
    primero.setTipo("ATENCION");
    primero.guardar();
    new Acto(ep, 9183, 1, 9207, 9203, 'E').guardar();
    new Acto(ep, 9184, 1, 9207, 9203, 'E').guardar();
    // Acts come back keyed by their registry number as a string, so the key is "9183", not 9183.
    Hashtable actos = new EpisodioDAO(ep).getActosPorEpisodio();
    assertEquals(3, actos.size());
    assertEquals('E', ((Acto) actos.get("9183")).getEstado());
    // The first attention is 9182, the act saved first and the only one typed ATENCION.
    assertEquals(9182, EpisodioDAO.obtenerPrimeraAtencion(ep).getSinonimo_registro());
    // ActoDAO reads an act by its registry and returns its type, provider and episode as saved.
    Acto a = new ActoDAO(9182).recuperaActo();
    assertEquals("ATENCION", a.getTipo());
    assertEquals(9207, a.getSinonimo_prestador());
    assertEquals(ep, a.getSinonimo_episodio());

    Episodio e = new Episodio(ep, "Embarazo 2024", new Date(), 'A');
    // getArbol fills docXML, which the test reads directly; each act becomes an element named acto
    // followed by its registry.
    e.getArbol();
    // The isucreldafo row (9182, 9183) nests acto9183 under acto9182; acto9184 has no relation and
    // hangs from the ACTO element.
    assertEquals("acto9182", e.docXML.getElementsByTagName("acto9183").item(0).getParentNode().getNodeName());
    assertEquals("ACTO", e.docXML.getElementsByTagName("acto9184").item(0).getParentNode().getNodeName());
    try {
      // A nonexistent episode key makes the rename fail with a fixed message instead of doing
      // nothing.
      dao.modificarEpisodio(null, -5, "X", "A", "DRA");
      fail();
    } catch (Exception ex) {
      assertEquals("Servicio de episodio no pudo efectuar el registro del episodio.", ex.getMessage());
    }
  }

  /** Navegacion de un arquetipo: formularios padres, hijos de uno y todos. */
  @Test
  public void arquetipo() throws Exception {
    String xml = "<arquetipo><formulario id='1' name='ingreso' titulo='Ingreso'><formulario id='2' name='control'/></formulario>"
        + "<formulario id='3' name='alta'/></arquetipo>";
    // The archetype is built from a parsed DOM: top-level formularios 1 and 3 are the parents, and
    // 2 nests inside 1.
    Arquetipo a = new Arquetipo(1, "Embarazo", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())));
    Vector padres = a.getPadres();
    assertEquals(2, padres.size());
    // Each form comes back as a Hashtable of its XML attributes.
    assertEquals("Ingreso", ((Hashtable) padres.get(0)).get("titulo"));
    // Form 1 is found with the name passed in upper case, although the XML has ingreso in lower
    // case.
    Vector hijos = a.hijosFormulario(1, "INGRESO");
    assertEquals(1, hijos.size());
    assertEquals("control", ((Hashtable) hijos.get(0)).get("name"));
    // The full list includes the nested form, giving 3.
    assertEquals(3, a.getTodoFormulario().size());
  }
}
