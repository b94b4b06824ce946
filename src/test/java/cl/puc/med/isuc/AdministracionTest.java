/*
 * Tests the ISUC maintenance DAOs for categories, subcategories, user profiles, templates, report
 * forms and the event log, using the shared fixtures from DatosInforme. prepara builds those
 * fixtures (category and subcategory 920, forms 920 to 923) and deletes the rows that earlier runs
 * of these tests left behind, so inserts and counts start clean. Each test creates its own rows,
 * checks them through the matching DAO and removes them where it can. The tests rely on fixture
 * rows 920, 921 and 923 staying in place.
 */
package cl.puc.med.isuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;
import cl.puc.med.isuc.dao.BitacoraDAO;
import cl.puc.med.isuc.dao.CategoriaDAO;
import cl.puc.med.isuc.dao.FormularioDAO;
import cl.puc.med.isuc.dao.PerfilDAO;
import cl.puc.med.isuc.dao.SubCategoriaDAO;

/** Mantenedores (010): categorias, subcategorias, perfiles, plantillas, formularios reporte y bitacora. */
public class AdministracionTest {

  /**
   * Shared Configuracion taken from DatosInforme after its setup, so the USUARIO parameter is
   * already set.
   */
  static Configuracion config;

  @BeforeClass
  public static void prepara() throws Exception {
    DatosInforme.prepara();
    config = DatosInforme.config;
    // The cleanup keys on the 'Mantenedor 010' description prefix and the PRUEBA010 system, which
    // are what these tests write.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS", "DELETE FROM isuccate WHERE descripcion LIKE 'Mantenedor 010%'",
        "DELETE FROM isuc_bitacora WHERE sistema = 'PRUEBA010'");
  }

  /** 6. Categorias: alta, duplicados, cambio, listados y baja. */
  @Test
  public void categorias() {
    CategoriaDAO dao = new CategoriaDAO(config);
    Categoria c = new Categoria(0, config);
    c.setNombre("Mantenedor 010");
    c.setVigencia("S");
    // grabaCategoria returns the new id, or 0 when nothing is created.
    int id = dao.grabaCategoria(c);
    assertTrue(id > 0);
    // The duplicate check on create ignores case and surrounding spaces, so ' mantenedor 010 '
    // matches; it answers "S" or "N" rather than a boolean.
    assertEquals("S", dao.validaCategoriaRepetidaGrabar(" mantenedor 010 "));
    // On modify the category does not count as its own duplicate, while another id such as 920
    // with the same name does.
    assertEquals("N", dao.validaCategoriaRepetidaModificar(id, "Mantenedor 010"));
    assertEquals("S", dao.validaCategoriaRepetidaModificar(920, "Mantenedor 010"));

    Categoria cambio = new Categoria(id, config);
    cambio.setNombre("Mantenedor 010 b");
    cambio.setVigencia("N");
    assertTrue(dao.modificaCategoria(cambio));
    // The description search ignores case and matches the renamed category by its prefix, giving
    // exactly one result.
    Vector v = dao.obtieneCategoriasXDescripcionMantenedor("mantenedor 010");
    assertEquals(1, v.size());
    Categoria leida = (Categoria) v.get(0);
    // The creating user comes from the USUARIO parameter in config, not from the Categoria object.
    assertEquals(id + "|Mantenedor 010 b|N|" + DatosInforme.USUARIO,
        leida.getID() + "|" + leida.getNombre() + "|" + leida.getVigencia() + "|" + leida.getUsuarioCreacion());
    boolean listada = false;
    for (Object o : dao.obtieneCategoriasMantenedor())
      listada |= ((Categoria) o).getID() == id;
    assertTrue(listada);

    assertTrue(dao.eliminaCategoria(cambio));
    assertEquals(0, dao.obtieneCategoriasXDescripcionMantenedor("mantenedor 010").size());
    // sin nombre no se crea; la que ya no existe no se cambia ni se borra
    c.setNombre("");
    // An empty name gives 0 again, and the deleted id can be neither modified nor deleted.
    assertEquals(0, dao.grabaCategoria(c));
    assertFalse(dao.modificaCategoria(cambio));
    assertFalse(dao.eliminaCategoria(cambio));
    // una categoria con subcategorias no se borra
    assertFalse(dao.eliminaCategoria(new Categoria(920, config)));
  }

  /** 6. Subcategorias: alta, duplicados en la categoria, cambio, listado, su categoria, si se puede borrar, baja. */
  @Test
  public void subcategorias() {
    SubCategoriaDAO dao = new SubCategoriaDAO(config);
    SubCategoria s = new SubCategoria(0, config);
    s.setCategoria(new Categoria(920, config));
    s.setDescripcion("Sub mantenedor 010");
    s.setVigencia("S");
    // The new subcategory belongs to fixture category 920.
    int id = dao.grabaSubCategoria(s);
    assertTrue(id > 0);
    // Duplicates are checked only within the given category: the uppercase name matches under 920
    // but not under category 1.
    assertEquals("S", dao.validaSubCategoriaRepetidaGrabar(920, "SUB MANTENEDOR 010"));
    assertEquals("N", dao.validaSubCategoriaRepetidaGrabar(1, "SUB MANTENEDOR 010"));
    // On modify, the subcategory's own id with the same name is not a duplicate.
    assertEquals("N", dao.validaSubCategoriaRepetidaModificar(920, id, "Sub mantenedor 010"));

    SubCategoria cambio = new SubCategoria(id, config);
    cambio.setCategoria(new Categoria(920, config));
    cambio.setDescripcion("Sub mantenedor 010 b");
    cambio.setVigencia("S");
    assertTrue(dao.modificaSubCategoria(cambio));
    String dueno = null;
    // The listing through CategoriaDAO carries the description and the owner, which is the USUARIO
    // parameter.
    for (Object o : new CategoriaDAO(config).obtieneSubCategoriasMantenedor(new Categoria(920, config)))
      if (((SubCategoria) o).getCorrelativo() == id)
        dueno = ((SubCategoria) o).getDescripcion() + "|" + ((SubCategoria) o).getDueno();
    assertEquals("Sub mantenedor 010 b|" + DatosInforme.USUARIO, dueno);
    // selectCategoria gives the parent category, here the fixture name.
    assertEquals("Informes 010", dao.selectCategoria(cambio).getNombre());

    // "S" means the subcategory can be deleted. The new one has no forms, while fixture
    // subcategory 920 is linked to forms 920 and 921 and gives "N".
    assertEquals("S", dao.validaSubCategoriaEliminar(cambio));
    assertEquals("N", dao.validaSubCategoriaEliminar(new SubCategoria(920, config)));
    assertTrue(dao.eliminaSubCategoria(cambio));
    // Once the subcategory is deleted, its category lookup gives null.
    assertEquals(null, dao.selectCategoria(cambio));
    s.setDescripcion("");
    assertEquals(0, dao.grabaSubCategoria(s));
    assertFalse(dao.modificaSubCategoria(cambio));
    assertFalse(dao.eliminaSubCategoria(cambio));
  }

  /** 6. Perfiles de los usuarios por subcategoria: listados y baja de una asignacion. */
  @Test
  public void perfiles() throws Exception {
    // Profile 921 is added beside fixture profile 920, and user PERFIL010 is assigned both on
    // subcategory 920.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS", "INSERT INTO isuc_perfil VALUES (921, 'Consulta 010') ON CONFLICT DO NOTHING",
        "DELETE FROM isuc_conf_usu WHERE usuario_login = 'PERFIL010'",
        "INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('PERFIL010', 920, 920), ('PERFIL010', 920, 921)");
    PerfilDAO dao = new PerfilDAO();
    // The lowercase login is expected to find the rows stored in uppercase.
    Vector v = dao.selectPerfilesUsuario("perfil010");
    assertEquals(2, v.size());
    String[] fila = (String[]) v.get(1);
    // Row 1 is the profile 921 assignment; columns 1 to 4 hold the subcategory id and name and the
    // profile id and name, and column 0 is the key used for deletion.
    assertEquals("920|Examenes 010|921|Consulta 010", fila[1] + "|" + fila[2] + "|" + fila[3] + "|" + fila[4]);
    assertEquals(1, dao.selectSubcategoriaPerfil("PERFIL010", 920, 921).size());

    boolean subcategoria = false, perfil = false;
    for (Object o : dao.selectSubcategoria())
      subcategoria |= ((String[]) o)[0].equals("920") && ((String[]) o)[1].equals("Examenes 010");
    for (Object o : dao.selectPerfil())
      perfil |= ((String[]) o)[0].equals("921") && ((String[]) o)[1].equals("Consulta 010");
    assertTrue(subcategoria && perfil);

    // Deleting by the key in column 0 removes only that assignment, so profile 920 is the one
    // left.
    dao.deletePerfilUsuario(fila[0]);
    v = dao.selectPerfilesUsuario("PERFIL010");
    assertEquals(1, v.size());
    assertEquals("920", ((String[]) v.get(0))[3]);
  }

  /** 7. Plantillas: alta, lectura (nombre sin prefijo, margen de membrete) y cambio, visible en la siguiente lectura. */
  @Test
  public void plantillas() {
    Plantilla p = new Plantilla(0, config);
    // The ISUC: prefix is stored in the name but stripped when the template is read back.
    p.setNombre("ISUC:Nueva 010");
    p.setXHTML(Util.getDocumentFromString("<html><body><margenMembrete/><p>Uno</p></body></html>"));
    // guardar on correlative 0 creates the template and sets its new correlative.
    p.guardar();
    int id = p.getCorrelativo();
    assertTrue(id > 0);
    Plantilla leida = new Plantilla(id, config);
    assertEquals("Nueva 010", leida.getNombre());
    // margenMembrete is true because the stored body has a margenMembrete element.
    assertTrue(leida.margenMembrete());
    assertEquals("Uno", Util.registroXML(leida.getXHTML(), "/html/body/p"));

    p.setXHTML(Util.getDocumentFromString("<html><body><p>Dos</p></body></html>"));
    // A second guardar on the same object updates the same id instead of creating another
    // template.
    p.guardar();
    // A fresh Plantilla re-reads the database: the new body replaced the old one, and without the
    // element the margin is false.
    leida = new Plantilla(id, config);
    assertEquals("Dos", Util.registroXML(leida.getXHTML(), "/html/body/p"));
    assertFalse(leida.margenMembrete());
  }

  /** 7. Marcar un formulario como reporte. */
  @Test
  public void formularioReporte() throws Exception {
    // Form 923 is created without es_reporte, so it starts out as not being a report.
    assertFalse(DatosInforme.formulario(923).isEsReporte());
    DatosInforme.formulario(923).haceReporte();
    // The form cache is cleared so the next Formulario reads the flag from the database instead of
    // the cached definition.
    new FormularioDAO(config).clearCache();
    assertTrue(DatosInforme.formulario(923).isEsReporte());
  }

  /** 8. Evento en la bitacora. */
  @Test
  public void bitacora() throws Exception {
    // The data and report correlatives 10 and 20 are plain numbers here; EVENTO_VIEW is expected
    // to be stored as type 1.
    BitacoraDAO.registrarEvento(BitacoraDAO.EVENTO_VIEW, 10, 20, "10.0.0.1", DatosInforme.USUARIO, "41-1", "PRUEBA010");
    // The columns are joined with '|' so that one string comparison checks the whole row.
    assertEquals("1|10|20|10.0.0.1|INFORME010|41-1", FormularioTest.columna("SELECT tipo_evento || '|' || correlativo_datos_formulario || '|' || "
        + "correlativo_informe || '|' || ip || '|' || login || '|' || rut_paciente FROM isuc_bitacora WHERE sistema = 'PRUEBA010'"));
  }
}
