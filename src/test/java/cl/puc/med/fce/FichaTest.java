/*
 * Exercises the Ficha readers that list a patient's record documents by type, description,
 * provider, specialty and state, plus the Atencion and Personalizacion views built on ISUC forms
 * and reports. Setup seeds patient 90102 with a center, a specialty and a provider-center link. It
 * adds five ws_documento rows (four for this patient, one for another RUT), an ISUC category tree
 * with two forms, data records and reports, and profile conditions for user DRA. Most tests build
 * a new Ficha per call and compare registries, type keys and states against those rows.
 */
package cl.puc.med.fce;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;
import cl.puc.med.Paciente;
import cl.puc.med.Prestador;

/** La ficha de un paciente: documentos por tipo, prestador y estado, la atencion y los formularios del usuario. */
public class FichaTest {

  /**
   * RUT of documents 701, 702, 711 and 712; row 713 carries another RUT and is still found by
   * provider in the approval test.
   */
  private static final String RUT = "22222222-2";

  private static Paciente paciente;

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // Deletes by fixed key ranges before inserting, and ON CONFLICT DO NOTHING keeps center,
    // specialty and link rows that already exist, so the setup can rerun. Only 701 and 712 get
    // paciente_sinonimo. The last insert crosses DRA's single action with two VALUES rows, giving
    // the conditions '9105,9106' with 2 and '9106' with 1.
    EntornoPrueba.sql("jdbc/cached/FCE_CachedPoolDS",
        "DELETE FROM ws_documento WHERE id BETWEEN 701 AND 713",
        "DELETE FROM med_persona WHERE sinonimo = 90102",
        "INSERT INTO med_persona (sinonimo, rut, paterno, nombres) VALUES (90102, '" + RUT + "', 'Rojas', 'Luis')",
        "INSERT INTO med_centro (sinonimo, nombre, codigo) VALUES (9201, 'Centro FCE', 'CF') ON CONFLICT DO NOTHING",
        "INSERT INTO med_especialidad (sinonimo, nombre, codigo, centro_sinonimo) VALUES (9204, 'Pediatria', 'PED', 9201) ON CONFLICT DO NOTHING",
        "INSERT INTO med_prestador_centro VALUES (9208, 9201, 9204) ON CONFLICT DO NOTHING",
        "INSERT INTO ws_documento (id, idreg, servicio, rut, estado, categoria, subcategoria, formulario, formulario_nombre, correlativo_atencion, "
        + "prestador, especialidad, fecha_creacion) VALUES "
        + "(701, 801, 'ANAMNESIS', '" + RUT + "', 'A', 1, 5, 50, 'Anamnesis adulto', 3001, 9207, 9203, '2024-01-02 10:00'), "
        + "(702, 802, 'ANAMNESIS', '" + RUT + "', 'E', 1, 5, 51, 'Anamnesis pediatrica', 3002, 9208, 9204, '2024-01-01 10:00'), "
        + "(711, 811, 'INFORMES', '" + RUT + "', 'A', 2, 20, 201, 'Ingreso nino sano', NULL, NULL, NULL, now()), "
        + "(712, 812, 'INFORMES', '" + RUT + "', 'A', 3, 30, 301, 'Salud mental', 3003, NULL, NULL, now()), "
        + "(713, 813, 'INFORMES', '33333333-3', 'E', 4, 40, 401, 'Informe por aprobar', NULL, 9207, NULL, now())",
        "UPDATE ws_documento SET paciente_sinonimo = 90102 WHERE id IN (701, 712)",
        // Informes ISUC escritos en la atencion 3001, uno aprobado y uno en edicion, y formularios que ve el usuario DRA
        "DELETE FROM fce_atencion_informe WHERE correlativo_atencion = 3001",
        "DELETE FROM isuc_datos_informe WHERE correlativo_informe IN (9190, 9191)",
        "DELETE FROM isucinfo WHERE correlativo_informe IN (9190, 9191)",
        "DELETE FROM isucdatoform WHERE correlativo_datos_formulario IN (9180, 9181)",
        "DELETE FROM isucclfo WHERE correlativo_subcategoria IN (9105, 9106)",
        "DELETE FROM isucsubcate WHERE correlativo_subcategoria IN (9105, 9106)",
        "DELETE FROM isucestrform WHERE correlativo_estr_formulario IN (9150, 9151)",
        "DELETE FROM isucplantilla WHERE correlativo_plantilla = 9170",
        "DELETE FROM isuccate WHERE correlativo_categoria = 9100",
        "INSERT INTO isuccate (correlativo_categoria, descripcion) VALUES (9100, 'Fichas')",
        "INSERT INTO isucsubcate (correlativo_subcategoria, correlativo_categoria, descripcion) VALUES (9105, 9100, 'Adultos'), (9106, 9100, 'Salud mental')",
        "INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, columnxml) VALUES (9150, 'Anamnesis adulto', '<html/>'), "
        + "(9151, 'Control salud mental', '<html/>')",
        "INSERT INTO isucclfo VALUES (9105, 9150), (9106, 9151)",
        "INSERT INTO isucplantilla (correlativo_plantilla, nombre, columnxml) VALUES (9170, 'Anamnesis', '<html/>')",
        "INSERT INTO isucdatoform (correlativo_datos_formulario, correlativo_estr_formulario, correlativo_subcategoria, usuario_creacion, estado, "
        + "datos_formulario_xml) VALUES (9180, 9150, 9105, 'DRA', 'A', '<datos/>'), (9181, 9150, 9105, 'DRA', 'E', '<datos/>')",
        "INSERT INTO isucinfo (correlativo_informe, correlativo_plantilla, estado, usuario_creacion, informe_xhtml) VALUES (9190, 9170, 'A', 'DRA', '<html/>'), (9191, 9170, 'E', 'DRA', '<html/>')",
        "INSERT INTO isuc_datos_informe VALUES (9190, 9180), (9191, 9181)",
        "DELETE FROM ws_perfil_condicion WHERE correlativo_accion IN (SELECT correlativo FROM ws_perfil_accion WHERE usuario = 'DRA')",
        "DELETE FROM ws_perfil_accion WHERE usuario = 'DRA'",
        "INSERT INTO ws_perfil_accion (sistema, usuario, codigo) VALUES ('FCE2', 'DRA', 'ISUC_VER_SUBCATEGORIA')",
        "INSERT INTO ws_perfil_condicion SELECT correlativo, '$SUBCATEGORIA_CORRELATIVO', v.o2, v.vec FROM ws_perfil_accion, "
        + "(VALUES ('9105,9106', 2), ('9106', 1)) AS v(o2, vec) WHERE usuario = 'DRA'");
    paciente = new Paciente(90102);
  }

  private static String registro(Vector documentos, int i) {
    // Correlative of the i-th document, as a string.
    return ((DocumentoFicha) documentos.get(i)).getCorrelativo();
  }

  /** Documentos de un tipo: todos, aprobados, de un prestador, de sus especialidades, y los demas tipos. */
  @Test
  public void documentosDeUnTipo() throws Exception {
    Vector v = new Ficha(paciente).getDocumentos("ANAMNESIS");
    assertEquals(2, v.size());
    // 801 leads because it is dated 2024-01-02 and 802 a day earlier, so newer documents come
    // first.
    assertEquals("801", registro(v, 0));
    // The type key joins formulario and subcategoria, so form 50 and subcategory 5 give "50_5".
    assertEquals("50_5", ((DocumentoFicha) v.get(0)).getTipoDocumento());
    // correlativoAtencion is a field read directly.
    assertEquals(3001, ((DocumentoFicha) v.get(0)).correlativoAtencion);
    // sin diagnostico, el paciente se lee igual
    assertEquals(90102, ((DocumentoFicha) v.get(0)).getPacienteSinonimo());
    // Only 801 has state 'A'.
    v = new Ficha(paciente).getDocumentosPorDescripcionAprobados("ANAMNESIS", false);
    assertEquals(1, v.size());
    assertEquals("801", registro(v, 0));
    // 9207 is the provider of 801 only.
    v = new Ficha(paciente).getDocumentosPrestador(new Prestador(9207), "ANAMNESIS", true);
    assertEquals(1, v.size());
    assertEquals("801", registro(v, 0));
    // en una ficha ya cargada, solo los de las especialidades
    Ficha ficha = new Ficha(paciente);
    ficha.getDocumentos("ANAMNESIS");
    // Provider 9208 is linked to specialty 9204 by med_prestador_centro, and 802 is the only
    // document of that specialty.
    v = ficha.getDocumentosEspecialidad(new Prestador(9208), "ANAMNESIS", true);
    assertEquals(1, v.size());
    assertEquals("802", registro(v, 0));
    // No seeded document has state 'P', so nothing comes back.
    assertEquals(0, new Ficha(paciente).getDocumentosPorEstado(new Prestador(9208), "ANAMNESIS", false, 'P').size());
    // SUPERVISION_NIÑO_SANO yields row 711 (category 2, subcategory 20), whose type key is
    // "201_20".
    assertEquals("201_20", ((DocumentoFicha) new Ficha(paciente).getDocumentos("SUPERVISION_NIÑO_SANO").get(0)).getTipoDocumento());
    // The two-argument overload with true returns 812, the category 3 row.
    assertEquals("812", registro(new Ficha(paciente).getDocumentos("SALUD_MENTAL", true), 0));
    // sin especialidad ni prestador, el paciente se lee igual
    assertEquals(90102, ((DocumentoFicha) new Ficha(paciente).getDocumentos("SALUD_MENTAL", true).get(0)).getPacienteSinonimo());
  }

  /** Sin descripcion se cargan todos los tipos; por descripcion se devuelve lo cargado; el documento de una atencion por tipo o descripcion. */
  @Test
  public void todosLosTipos() throws Exception {
    // A null description loads every type: 701, 702, 711 and 712 belong to this RUT and 713 does
    // not, giving 4.
    assertEquals(4, new Ficha(paciente).getDocumentos(null).size());
    assertEquals(2, new Ficha(paciente).getDocumentosPorDescripcion("ANAMNESIS").size());
    // The attention 3001 document of type 50_5 is registry 801, returned as an int; 51_5 belongs
    // to attention 3002, so the lookup with 3001 gives -1.
    assertEquals(801, new Ficha(paciente).getDocumentoAtencionPorTipo("50_5", 3001));
    assertEquals(-1, new Ficha(paciente).getDocumentoAtencionPorTipo("51_5", 3001));
    // The same lookup by description returns the document itself.
    assertEquals("812", new Ficha(paciente).getDocumentoAtencionPorDescripcion("SALUD_MENTAL", 3003).getCorrelativo());
  }

  @Test
  public void anamnesisEnEdicionDelPrestador() throws Exception {
    // 802 is the document in state 'E' by provider 9208.
    Vector v = new Ficha(paciente).getDocumentosPrestadorEnEdicion(new Prestador(9208), "ANAMNESIS", false);
    assertEquals(1, v.size());
    assertEquals("802", registro(v, 0));
  }

  /** Informes por aprobar del prestador (otros filtros no dan nada) y su cuenta en la base ISUC. */
  @Test
  public void informesPorAprobar() throws Exception {
    // 813 belongs to another RUT yet is returned, so the PRESTADOR filter for provider 9207 is not
    // limited to this patient's record.
    Vector v = new Ficha(paciente).getDocumentosPorAprobar("POR_APROBAR", "PRESTADOR", "9207", false);
    assertEquals(1, v.size());
    assertEquals("813", registro(v, 0));
    // 813 has no specialty, so filtering by specialty 9203 finds nothing.
    assertEquals(0, new Ficha(paciente).getDocumentosPorAprobar("POR_APROBAR", "ESPECIALIDAD", "9203", false).size());
    // Counts ISUC data records of form 9150 in state 'E' created by DRA, which is only 9181; the
    // lower-case user still matches, while "otro" created none.
    assertEquals(1, new Ficha(paciente).getCantidadDocumentosPorAprobar("dra", "E", "9150", false));
    assertEquals(0, new Ficha(paciente).getCantidadDocumentosPorAprobar("otro", "E", "9150", false));
  }

  /** La atencion atendida con sus informes: su anamnesis y su tipo, sus documentos, su estado y las anamnesis anteriores. */
  @Test
  public void atencion() throws Exception {
    // Before any report is marked, the attention has no anamnesis and getAnamnesisAtencion returns
    // null.
    Atencion a = new Atencion(3001, 9201, 9203, paciente);
    assertEquals(null, a.getAnamnesisAtencion());
    // Marking reports 9190 and 9191 brings in their data records 9180 and 9181, which
    // isuc_datos_informe pairs with them.
    a.marcaAtendida(9190);
    a.marcaAtendida(9191);
    DocumentoFicha anamnesis = a.getAnamnesisAtencion();
    // The anamnesis is 9180, the approved record, even though 9181 is also linked.
    assertEquals("9180", anamnesis.getCorrelativo());
    assertEquals('A', anamnesis.getEstado());
    // In this key the structure form comes first and the subcategory second: 9150, then 9105.
    assertEquals("9150_9105", a.getTipoAnamnesisEnEdicion());
    Vector docs = a.getDocumentosAtencion();
    // Both linked records are listed, with the one in edition second.
    assertEquals(2, docs.size());
    assertEquals('E', ((DocumentoFicha) docs.get(1)).getEstado());
    assertEquals(2, a.getAnamnesisAnteriores().size());
    // State of the ANAMNESIS document of attention 3001 (801, approved); an attention with no such
    // document gives '-'.
    assertEquals('A', new Ficha(paciente).getEstadoDocumento("ANAMNESIS", 3001));
    assertEquals('-', new Ficha(paciente).getEstadoDocumento("ANAMNESIS", 3999));
  }

  /** Formularios que el usuario puede abrir segun su perfil, el favorito (menor vecindad) y el filtro por nombre. */
  @Test
  public void formulariosDelUsuario() {
    // The user name is passed in lower case, while the profile rows are stored as DRA.
    Personalizacion p = new Personalizacion(new Prestador(9207), "dra");
    // Both forms come back keyed by structure form and subcategory, with their description as the
    // value.
    Hashtable forms = p.getFormulariosHabilitados();
    assertEquals(2, forms.size());
    assertEquals("Anamnesis adulto", forms.get("9150_9105"));
    // With no argument, the favourite is the subcategory 9106 form, which the condition lists with
    // vecindad 1; 9105 appears only in the condition with 2.
    assertEquals("9151_9106", p.getFormularioFavorito());
    // Restricting to subcategory 9105 gives its only form.
    assertEquals("9150_9105", p.getFormularioFavorito(9105));
    // The filter matches "salud" inside "Control salud mental" although it is passed in upper
    // case, and it drops the other form.
    assertEquals("Control salud mental", p.getFormulariosHabilitados("SALUD").get("9151_9106"));
    assertEquals(1, p.getFormulariosHabilitados("SALUD").size());
  }
}
