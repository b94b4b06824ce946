/*
 * Checks the lookup readers for configuration parameters, terminologies, diagnoses with synonyms,
 * organs, localizations and background types. Setup empties the terminology, organ and parameter
 * tables and recreates fixed diagnoses, one synonym, one organ, and a localization tree with its
 * parameters, so the asserted counts are exact. Each test calls one reader and compares sizes and
 * fields of the returned Vector items.
 */
package cl.puc.med.fce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/** Parametros, terminologia, diagnosticos, organos, localizaciones y tipos de antecedentes. */
public class TerminologiaTest {

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // TRUNCATE empties four tables whole, while the other deletes touch only the seeded keys; the
    // background type is inserted with ON CONFLICT DO NOTHING, so an existing row is kept.
    EntornoPrueba.sql("jdbc/cached/FCE_CachedPoolDS",
        "TRUNCATE ws_termino, ws_organo, ws_organo_diagnostico, ws_terminologia_parametro",
        "DELETE FROM ws_terminologia_termino WHERE tipo LIKE 'LOCALIZACION-%'",
        "DELETE FROM med_diagnostico_sinonimo WHERE sinonimo = 9100",
        "DELETE FROM med_diagnostico WHERE sinonimo IN (9010, 9011)",
        "INSERT INTO ws_termino VALUES (1, 'CIE-10', 'DIAG', 'A', 'B', NULL), (2, 'SNOMED', 'PROC', 'C', NULL, NULL)",
        "INSERT INTO med_diagnostico (sinonimo, codigo, descripcion, usuario_creacion) VALUES (9010, 'X45', 'Bronquitis asmatiforme', 'ADMIN'), (9011, 'X18', 'Neumonia', 'ADMIN')",
        "INSERT INTO med_diagnostico_sinonimo VALUES (9100, 9010, 'Asmatiforme alergica')",
        "INSERT INTO ws_organo VALUES (5, 'PUL', 'Pulmon', 33)",
        "INSERT INTO ws_organo_diagnostico VALUES (5, 9011), (5, 9010)",
        "INSERT INTO ws_terminologia_termino (tipo, codigo, parentid, valor, texto, vigente) VALUES ('LOCALIZACION-ESPECIALIDAD', '1', 0, 'TORAX', 'Torax', true), "
        + "('LOCALIZACION-ESPECIALIDAD-DIAGNOSTICO', '7', 1, 'J45', 'Asma', true), ('LOCALIZACION-ESPECIALIDAD-DIAGNOSTICO', '8', 1, 'J18', 'Neumonia', false), "
        + "('LOCALIZACION-ESPECIALIDAD-DIAGNOSTICO', '9', 2, 'K29', 'Gastritis', true)",
        "INSERT INTO ws_terminologia_parametro (tipo, codigo, par1, par2) VALUES ('LOCALIZACION-ESPECIALIDAD', '1', NULL, 'NEUMO'), "
        + "('LOCALIZACION-ESPECIALIDAD-DIAGNOSTICO', '7', 'TORAX', 'NEUMO'), ('LOCALIZACION-ESPECIALIDAD-DIAGNOSTICO', '8', 'TORAX', 'NEUMO'), "
        + "('LOCALIZACION-ESPECIALIDAD-DIAGNOSTICO', '9', 'ABDOMEN', 'NEUMO')",
        "INSERT INTO ws_ante_tipo VALUES ('FCX', 'Familiares FCE') ON CONFLICT DO NOTHING");
  }

  @Test
  public void parametroDeConfiguracion() {
    Configuracion c = new Configuracion();
    assertEquals("1", c.getParameter("FCE,CategoriaAnamnesis"));
    // A missing key gives null rather than an exception.
    assertNull(c.getParameter("FCE,NoExiste"));
  }

  @Test
  public void terminologias() throws Exception {
    Terminologia t = new Terminologia();
    // Both ws_termino rows come back, since the table was truncated.
    Vector todas = t.getListaTerminologias();
    assertEquals(2, todas.size());
    // Filtering on the third column, PROC, leaves SNOMED.
    Vector proc = t.getListaTerminologiasPorTipo("PROC");
    assertEquals(1, proc.size());
    assertEquals("SNOMED", ((Hashtable) proc.get(0)).get("descripcion"));
    // Each terminology is a Hashtable, and conjunto1 holds the fourth column, C.
    assertEquals("C", ((Hashtable) proc.get(0)).get("conjunto1"));
  }

  @Test
  public void diagnosticosYSinonimos() throws Exception {
    Terminologia t = new Terminologia();
    // The lower-case search finds only diagnosis 9010 through its description; the synonym row is
    // not included.
    Vector v = t.getListadoDiagnosticos("asmatiforme");
    assertEquals(1, v.size());
    assertEquals(9010, ((Diagnostico) v.get(0)).getSinonimo());
    // The Config variant also returns synonyms: the synonym first, then its main diagnosis.
    v = t.getListadoDiagnosticosConfig("asmatiforme");
    assertEquals(2, v.size());
    Diagnostico sinonimo = (Diagnostico) v.get(0), principal = (Diagnostico) v.get(1);
    assertEquals("Asmatiforme alergica", sinonimo.getDescripcion());
    // The synonym carries its own key, 9100, not that of diagnosis 9010, and is flagged as a
    // synonym.
    assertTrue(sinonimo.getEs_sinonimo());
    assertEquals(9100, sinonimo.getSinonimo());
    assertFalse(principal.getEs_sinonimo());
    assertEquals(9010, principal.getSinonimo());
  }

  @Test
  public void organosYLocalizaciones() throws Exception {
    // Organs are picked by the value 33 in the last column of ws_organo.
    Vector organos = OrganoFacade.getListadoOrganos("33");
    assertEquals(1, organos.size());
    Organo o = (Organo) organos.get(0);
    assertEquals("PUL", o.getCodigo());
    assertEquals(5, o.getSinonimo());
    // Bronquitis asmatiforme comes first although its link row was inserted second; both diagnoses
    // carry the ADMIN creator.
    assertEquals("Bronquitis asmatiforme", ((Diagnostico) o.getDiagnosticos().get(0)).getDescripcion());
    assertEquals("ADMIN", ((Diagnostico) o.getDiagnosticos().get(1)).getUsuarioCreacion());

    // Only TORAX has par2 NEUMO among the localizations.
    Vector loc = OrganoFacade.getListadoLocalizaciones("NEUMO");
    assertEquals(1, loc.size());
    ItemLOV torax = (ItemLOV) loc.get(0);
    assertEquals("TORAX", torax.getCodigo());
    Vector diag = torax.getRelacion("DIAGNOSTICO");
    // Of the three diagnosis terms, J18 is not vigente and K29 has parent 2 and par1 ABDOMEN,
    // which leaves J45.
    assertEquals(1, diag.size());
    assertEquals("J45", ((ItemLOV) diag.get(0)).getCodigo());
    // Parent id 1 matches TORAX's code '1'.
    assertEquals(1, ((ItemLOV) diag.get(0)).getParentid());
  }

  @Test
  public void tiposDeAntecedentes() throws Exception {
    Vector v = new Antecedentes().getListadoAntecedentes();
    Hashtable tipo = new Hashtable();
    tipo.put("FCX", "Familiares FCE");
    // Vector.contains uses Hashtable.equals, which needs the same mappings, so an entry matches
    // only if it maps exactly FCX to its description.
    assertTrue(v.contains(tipo));
  }
}
