/*
 * Checks the searches over records and reports of form 920. prepara saves two exams for the same
 * RUT, one approved (A) and one draft (E), each with a report on template 920, and keeps their
 * correlatives in static fields that the tests compare against. The searches differ in which
 * states they return: buscaWS returns approved records only, while buscaWS2 and
 * buscarInformesMultiple return both, with the state of the record and of its report.
 */
package cl.puc.med.isuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.isuc.dao.FormularioDAO;
import cl.puc.med.isuc.dto.FormularioDTO;

/** 5. Busquedas de registros e informes (010). consultaFormularios no corre en la base sustituta (README). */
public class BusquedaInformesTest {

  static Configuracion config;

  /**
   * Correlatives of the approved and draft records that prepara saves.
   */
  static int aprobado, borrador;

  /**
   * Correlatives of the reports on those two records.
   */
  static int informeAprobado, informeBorrador;

  @BeforeClass
  public static void prepara() throws Exception {
    DatosInforme.prepara();
    config = DatosInforme.config;
    Registro a = DatosInforme.examen("31-1", "A", null);
    Informe i = DatosInforme.informe(920, a);
    i.guardar(true);
    Registro e = DatosInforme.examen("31-1", "E", null);
    Informe j = DatosInforme.informe(920, e);
    j.guardar(true);
    aprobado = a.getCorrelativo();
    borrador = e.getCorrelativo();
    informeAprobado = i.getCorrelativo();
    informeBorrador = j.getCorrelativo();
  }

  /** Registros de un formulario, del mas nuevo al mas antiguo, con su estado. */
  @Test
  public void registrosDelFormulario() {
    // Newest first, so the draft saved second comes before the approved one.
    Vector v = DatosInforme.formulario(920).getRegistros();
    Registro primero = (Registro) v.get(0), segundo = (Registro) v.get(1);
    assertEquals(borrador + "|E|" + aprobado + "|A", primero.getCorrelativo() + "|" + primero.getEstado() + "|"
        + segundo.getCorrelativo() + "|" + segundo.getEstado());
    assertEquals(DatosInforme.USUARIO, segundo.getUsuario());
  }

  /** buscaWS: solo registros aprobados del RUT, por la cabecera XMLDB, con su informe y catalogo. */
  @Test
  public void informesAprobadosDelPaciente() {
    Vector v = new FormularioDAO(config).buscaWS(920, "31-1");
    // Only the approved record qualifies; an unknown RUT gives an empty result, not an error.
    assertEquals(1, v.size());
    Informe i = (Informe) v.get(0);
    assertEquals(informeAprobado, i.getCorrelativo());
    assertEquals(aprobado, i.getRegistro().getCorrelativo());
    assertEquals("Informes 010", i.getRegistro().getFormulario().getSubCategoria().getCategoria().getNombre());
    assertEquals("Examenes 010", i.getRegistro().getFormulario().getSubCategoria().getDescripcion());
    assertEquals(0, new FormularioDAO(config).buscaWS(920, "31-9").size());
  }

  /** buscaWS2 y buscarInformesMultiple: informes del RUT en cualquier estado, con el estado de registro e informe. */
  @Test
  public void informesDelPaciente() {
    Vector v = new FormularioDAO(config).buscaWS2(920, 920, "31-1");
    assertEquals(2, v.size());
    // The draft's report is expected second; its record is in state E and the report itself in N.
    Informe i = (Informe) v.get(1);
    assertEquals(informeBorrador, i.getCorrelativo());
    assertEquals("E", i.getRegistro().getEstado());
    assertEquals("N", i.getEstado());
    assertEquals("Examen 920", i.getRegistro().getFormulario().getNombre());

    // Forms and templates are given as comma-separated lists; form 921 alone has no exams, so it
    // finds nothing.
    v = new FormularioDAO(config).buscarInformesMultiple("920,921", "920", "31-1");
    assertEquals(2, v.size());
    assertEquals(920, ((Informe) v.get(0)).getCorrelativoPlantilla());
    assertEquals(0, new FormularioDAO(config).buscarInformesMultiple("921", "", "31-1").size());
  }

  /** Subcategorias de un formulario y formularios relacionados (ACT) con su definicion. */
  @Test
  public void subcategoriasYFormulariosRelacionados() {
    Vector subs = new FormularioDAO(config).getSubCategorias(920);
    assertEquals(1, subs.size());
    assertEquals("Examenes 010", ((SubCategoria) subs.get(0)).getDescripcion());

    // The ACT relation inserted by the fixtures links form 920 to 922, whose definition is parsed
    // into an XHTML document.
    Vector rel = DatosInforme.formulario(920).getFormulariosRelacionados("ACT");
    assertEquals(1, rel.size());
    FormularioDTO dto = (FormularioDTO) rel.get(0);
    assertEquals(922, dto.getCorrelativoFormulario());
    assertEquals("Actualizacion 922", dto.getNombre());
    assertEquals("nota", dto.getDocXHTML().getElementsByTagNameNS("http://www.med.puc.cl/2005/informes", "text").item(0)
        .getAttributes().getNamedItem("name").getNodeValue());
  }
}
