/*
 * Checks the form engine end to end against the INFORMESCoreDS datasource. A one-time setup
 * rebuilds a category, a subcategory and a user profile, then form 910 with its XML definition,
 * form 911 linked to it as embedded (EMB), and template 910. Each test then builds a fresh
 * Formulario for 910 from the shared config. The tests cover permissions, the cached definition
 * and its field lists, generated HTML, and posted values turned into records. They also cover
 * saving new and existing records with header and embedded child, approval and reading back. Each
 * test that needs a saved record saves its own through guardaNuevo, and rows are cleared only by
 * the setup.
 */
package cl.puc.med.isuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import cl.puc.med.EntornoPrueba;

/** Trabajos del motor de formularios (010) sobre el formulario 910 y su embebido 911. */
public class FormularioTest {

  /**
   * Login written to isuc_conf_usu and set as USUARIO; saved records are expected to carry it as
   * creator and as approver.
   */
  static final String USUARIO = "PRUEBA010";

  /**
   * Stored as form 910's columnxml, and its flags decide the expected results. Searchable fields
   * build the header schema, and only rut is copiable. Rut and fecha are required before approval,
   * while resultado only warns. The default='hoy' and ycal='120' flags show up in the insertion
   * HTML.
   */
  static final String FORM = "<html xmlns:isuc='http://www.med.puc.cl/2005/informes'><body>"
      + "<isuc:form name='examen'>"
      + "<isuc:page name='paciente' index='1' searchable='true'>"
      + "<isuc:text name='rut' data='paciente/rut' label='RUT' searchable='true' copiable='true' obligatorioPreAprobacion='true'/>"
      + "<isuc:text name='nombre_completo' data='paciente/nombre_completo' label='Nombre' searchable='true'/></isuc:page>"
      + "<isuc:fecha name='fecha' data='fecha_examen' label='Fecha' default='hoy' ycal='120' obligatorioPreAprobacion='true'/>"
      + "<isuc:lov name='prevision' data='prevision' label='Prevision' databind='plsql:ISUC_FN_LOV_PREVISION' datasource='jdbc/INFORMESCoreDS'"
      + " textColumn='descripcion' shownColumn='descripcion'/>"
      + "<isuc:lov name='resultado' data='resultado' label='Resultado' display='radiobutton' advertenciaPreAprobacion='true'>"
      + "<isuc:data><isuc:item value='N' text='Normal'/><isuc:item value='A' text='Alterado'/></isuc:data></isuc:lov>"
      + "<isuc:textarea name='hallazgos' data='hallazgos' label='Hallazgos'/>"
      + "<isuc:tabular name='medicamentos' data='medicamentos' label='Medicamentos'>"
      + "<isuc:text name='medicamento' data='medicamento' label='Medicamento' visible='false'/>"
      + "<isuc:text name='dosis' data='dosis' label='Dosis' visible='false'/></isuc:tabular>"
      + "<isuc:hidden name='origen' data='origen' value='ISUC'/><isuc:label name='pie' text='Sujeto a aprobacion'/>"
      + "</isuc:form></body></html>";

  static Configuracion config;

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // Deletes run from dependent rows up to the category, so each run starts from the same data.
    // Action and profile rows are only inserted, with ON CONFLICT DO NOTHING, so a rerun does not
    // fail on them. The $f$ dollar quotes keep the form XML's single quotes unescaped.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "DELETE FROM isuc_conf_usu WHERE usuario_login = '" + USUARIO + "'",
        "DELETE FROM isucdatoform WHERE correlativo_estr_formulario IN (910, 911)",
        "DELETE FROM isucrelform WHERE correlativo_estr_formulario_1 = 910",
        "DELETE FROM isucclfo WHERE correlativo_subcategoria = 910",
        "DELETE FROM isucplfo WHERE correlativo_plantilla = 910",
        "DELETE FROM isucplantilla WHERE correlativo_plantilla = 910",
        "DELETE FROM isucestrform WHERE correlativo_estr_formulario IN (910, 911)",
        "DELETE FROM isucsubcate WHERE correlativo_subcategoria = 910",
        "DELETE FROM isuccate WHERE correlativo_categoria = 910",
        "INSERT INTO isuc_accion VALUES (1, 'Crear'), (4, 'Ver informe') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_perfil VALUES (910, 'Perfil 010') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_arma_perfil VALUES (910, 1), (910, 4) ON CONFLICT DO NOTHING",
        "INSERT INTO isuccate (correlativo_categoria, descripcion) VALUES (910, 'Categoria 010')",
        "INSERT INTO isucsubcate (correlativo_subcategoria, correlativo_categoria, descripcion) VALUES (910, 910, 'Subcategoria 010')",
        "INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('" + USUARIO + "', 910, 910)",
        "INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, xmldb, columnxml) VALUES (910, 'Examen 010', '1', $f$" + FORM + "$f$)",
        "INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, columnxml) VALUES (911, 'Complemento 010', "
            + "$f$<html xmlns:isuc='http://www.med.puc.cl/2005/informes'><isuc:form name='c'>"
            + "<isuc:text name='nota' data='nota'/></isuc:form></html>$f$)",
        "INSERT INTO isucclfo VALUES (910, 910)",
        "INSERT INTO isucrelform VALUES (910, 911, 'EMB')",
        "INSERT INTO isucplantilla (correlativo_plantilla, nombre, columnxml) VALUES (910, 'ISUC:Informe 010', '<html><body/></html>')",
        "INSERT INTO isucplfo VALUES (910, 910)");
    // USUARIO must match the isuc_conf_usu row for the Usuario built from this config to get
    // profile 910's actions.
    config = new Configuracion();
    config.setParameter("USUARIO", USUARIO);
  }

  static Formulario formulario() {
    // Builds a new object on each call, but its definition is cached: a changed description stays
    // unseen until FormularioDAO.clearCache, as definicionDelFormulario shows.
    return new Formulario(910, new SubCategoria(910, config), config);
  }

  /** Lo que una pagina postea al llenar el formulario 910. */
  static Hashtable posteo(String re, String rut) {
    // Tabular cells are posted as name_row_column, with rows from 1 and columns from 0. So
    // medicamentos_2_0 is the second row's first cell, read back as fila[2]/celda[1].
    Hashtable h = new Hashtable();
    // Without re the record saves as new; re set to a saved correlativo makes guardar update that
    // record.
    if (re != null) h.put("re", re);
    h.put("rut", rut);
    // The apostrophe and the accent test escaping: the edit HTML must show &#39;, and the stored
    // header must return the name unchanged.
    h.put("nombre_completo", "Ana O'Neil P\u00e9rez");
    h.put("fecha", "01-02-2024");
    h.put("prevision", "2");
    h.put("resultado", "A");
    h.put("hallazgos", "linea 1\nlinea 2");
    h.put("medicamentos_1_0", "Omeprazol");
    h.put("medicamentos_1_1", "20 mg");
    h.put("medicamentos_2_0", "Paracetamol");
    h.put("medicamentos_2_1", "1 g");
    h.put("origen", "ISUC");
    return h;
  }

  static String columna(String sql) throws Exception {
    // Returns the first column of the first row as text, or null when there is no row; the
    // connection is closed in finally even if the query throws.
    Connection c = ((DataSource) new InitialContext().lookup("jdbc/INFORMESCoreDS")).getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery(sql);
      return rs.next() ? rs.getString(1) : null;
    } finally {
      c.close();
    }
  }

  /** 2. Lo que el usuario puede hacer. */
  @Test
  public void autorizaciones() {
    // Action 1 comes from profile 910 and action 13 is in none of its rows; action 4 is found
    // without naming a form.
    Usuario u = new Usuario(config);
    assertTrue(u.autorizadoA(formulario(), 1));
    assertFalse(u.autorizadoA(formulario(), 13));
    assertTrue(u.autorizadoA(4));
    assertEquals("1,4", u.getObtieneAccionesSubCategoria(910));
  }

  /** 3. Definicion del formulario (en cache) y descripcion de sus campos. */
  @Test
  public void definicionDelFormulario() throws Exception {
    Formulario f = formulario();
    assertEquals("Examen 010", f.getNombre());
    assertTrue(f.getXMLDBEnabled());
    // A new Formulario still reports the old name after the update because the definition is
    // cached; only clearCache makes the change visible.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS", "UPDATE isucestrform SET descripcion = 'Otro' WHERE correlativo_estr_formulario = 910");
    assertEquals("Examen 010", formulario().getNombre());
    new cl.puc.med.isuc.dao.FormularioDAO(config).clearCache();
    assertEquals("Otro", formulario().getNombre());
    // Restores the description and clears the cache, so later tests read the original name
    // whatever their order.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS", "UPDATE isucestrform SET descripcion = 'Examen 010' WHERE correlativo_estr_formulario = 910");
    new cl.puc.med.isuc.dao.FormularioDAO(config).clearCache();

    // The searchable page becomes a wrapper element, with empty data and label, around its
    // searchable fields; fields not marked searchable are left out.
    assertEquals("<data><paciente data=\"\" label=\"\"><rut data=\"paciente/rut\" label=\"RUT\"/>"
        + "<nombre_completo data=\"paciente/nombre_completo\" label=\"Nombre\"/></paciente></data>",
        Util.getStringFromDocumentNoPI(f.getEsquemaCabecera()));
    assertEquals("<data><rut data=\"paciente/rut\" label=\"RUT\"/></data>", Util.getStringFromDocumentNoPI(f.getCamposCopiables()));
    // Each list holds one element per flagged field, with its data path and label, in definition
    // order; the warning list is kept apart from the required one.
    assertEquals("<data><rut data=\"paciente/rut\" label=\"RUT\"/><fecha data=\"fecha_examen\" label=\"Fecha\"/></data>",
        Util.getStringFromDocumentNoPI(f.getCamposObligatoriosPreAprobacion()));
    assertEquals("<data><resultado data=\"resultado\" label=\"Resultado\"/></data>",
        Util.getStringFromDocumentNoPI(f.getCamposAdvertenciaPreAprobacion()));
    // cada plantilla conoce su formulario (los formularios reporte toman por el su camino XSL)
    assertTrue(((Plantilla) f.getPlantillas().get(0)).getFormularioDuenio() == f);
  }

  /** 4. HTML para ingresar, para editar un registro y embebido en otro formulario. */
  @Test
  public void htmlDelFormulario() {
    Formulario f = formulario();
    // Set before rendering because they become the form's action attribute and the hidden proc
    // input.
    f.setAction("SvltISUC");
    f.setProc("guardar");
    String html = f.getHTMLInsercion().toString();
    // default='hoy' must fill the date with today in dd-MM-yyyy, so the expected value is computed
    // at run time.
    String hoy = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
    for (String parte : new String[] { "<form id='datos_formulario' name='datos_formulario' action='SvltISUC'",
        "name='form' value='910'", "name='proc' value='guardar'", "<input id='rut' name='rut' type='text'",
        "<input name='fecha' type='text' size='20' value='" + hoy + "'", "<option value='2'>ISAPRE</option>",
        "id='div_cal_fecha' style='position:absolute; left:0px; top:120px;",
        "<input name='resultado'  type='radio' value='A'>", "<textarea name='hallazgos'", "<b>Dosis&nbsp;:</b>",
        "<input name='origen'  id='origen' type='hidden'", "<label id='lbl_pie'>Sujeto a aprobacion</label>" })
      assertTrue(parte, html.contains(parte));

    // The edit page puts re in a hidden field and prefills each input. It marks the chosen option
    // and radio, and writes tabular rows as JavaScript var celda assignments.
    String edicion = formulario().getHTMLEdicion(formulario().getDatosIngresados(posteo("77", "1-9"))).toString();
    for (String parte : new String[] { "name='re' value='77'", "name='rut' type='text' size='20'   value='1-9'",
        "value='Ana O&#39;Neil P\u00e9rez'", "value='01-02-2024'", "<option value='2' selected='1'>ISAPRE</option>",
        "value='A' checked='1'", ">linea 1\nlinea 2</textarea>", "var celda = 'Paracetamol';" })
      assertTrue(parte, edicion.contains(parte));

    // Embedded HTML prefixes names and ids with the form number and has no <form> element, so it
    // fits inside another form's page.
    String embebido = formulario().getHTMLEmbebidoInsercion().toString();
    assertTrue(embebido.contains("<input name='910re'  id='910re' type='hidden'"));
    assertTrue(embebido.contains("<input id='910rut' name='910rut'"));
    assertFalse(embebido.contains("<form"));
  }

  /** Guarda un registro nuevo del formulario 910 con un registro embebido del 911. */
  static Registro guardaNuevo(String rut) {
    Formulario f = formulario();
    Formulario embebido = new Formulario(911, new SubCategoria(910, config), config);
    Hashtable h = new Hashtable();
    h.put("nota", "nota embebida");
    // The child is attached to f before getDatosIngresados builds the parent, and guardar saves
    // both; registroGuardado finds the child through an EMB row in isucreldafo.
    f.addRegistroEmbebido(embebido.getDatosIngresadosEmbebidos(h));
    Registro r = f.getDatosIngresados(posteo(null, rut));
    // Asserted here so every caller gets a saved record with a correlativo.
    assertTrue(r.guardar());
    return r;
  }

  /** 5. Datos posteados a registro (filas de tabla incluidas) y guardado nuevo y existente, con cabecera y embebidos. */
  @Test
  public void registroGuardado() throws Exception {
    // An empty re only builds the record without saving it. The paciente/ data paths nest rut and
    // name under <paciente>, and the newline becomes <BR/>.
    Registro r = formulario().getDatosIngresados(posteo("", "2-7"));
    assertEquals("Ana O'Neil P\u00e9rez", Util.registroXML(r.getXML(), "/data/paciente/nombre_completo"));
    assertEquals("linea 1<BR/>linea 2", Util.registroXML(r.getXML(), "/data/hallazgos"));
    assertEquals("Paracetamol", Util.registroXML(r.getXML(), "/data/medicamentos/fila[2]/celda[1]/text()"));
    // A list-of-values field keeps the chosen value as the id attribute of an item element.
    assertEquals("2", Util.registroXML(r.getXML(), "/data/prevision/item/@id"));
    assertEquals("2-7", Util.registroXML(r.getCabecera(), "//rut"));

    r = guardaNuevo("2-7");
    int id = r.getCorrelativo();
    // A new record is saved in state E with the configured user as its creator.
    assertEquals("E|PRUEBA010|2-7", columna("SELECT estado || '|' || usuario_creacion || '|' || "
        + "(xpath('/data/paciente/rut/text()', datos_formulario_xml))[1] FROM isucdatoform WHERE correlativo_datos_formulario = " + id));
    // la cabecera (con su comilla) queda en XMLDB_HEADER_F910 como la leen las busquedas
    assertEquals("2-7", columna("SELECT extractvalue(header, '/isuc:data/paciente/rut/text()', "
        + "'xmlns:isuc=\"http://www.med.puc.cl/2005/informes/schemaF910.xsd\"') FROM xmldb_header_f910 WHERE correlativo_datos_formulario = " + id));
    assertEquals("Ana O'Neil P\u00e9rez", Util.registroXML(new Registro(id, config).getCabecera(), "//nombre_completo"));
    assertEquals("nota embebida", columna("SELECT (xpath('/data/nota/text()', d.datos_formulario_xml))[1] FROM isucreldafo r "
        + "JOIN isucdatoform d ON d.correlativo_datos_formulario = r.correlativo_datos_formulario_2 "
        + "WHERE r.codigo_tipo_relacion_form = 'EMB' AND r.correlativo_datos_formulario_1 = " + id));

    // Posting with re set to the saved id updates that record: the correlativo stays, count(*)
    // OVER () shows a single row, and both XML and header carry the new rut.
    Registro cambio = formulario().getDatosIngresados(posteo("" + id, "3-5"));
    assertTrue(cambio.guardar());
    assertEquals(id, cambio.getCorrelativo());
    assertEquals("3-5|1", columna("SELECT (xpath('/data/paciente/rut/text()', datos_formulario_xml))[1] || '|' || count(*) OVER () "
        + "FROM isucdatoform WHERE correlativo_estr_formulario = 910 AND correlativo_datos_formulario = " + id));
    assertEquals("3-5", columna("SELECT extractvalue(header, '/isuc:data/paciente/rut/text()', "
        + "'xmlns:isuc=\"http://www.med.puc.cl/2005/informes/schemaF910.xsd\"') FROM xmldb_header_f910 WHERE correlativo_datos_formulario = " + id));
  }

  /** 6. Aprobacion con el usuario que aprueba (la revision previa: SvltISUCTest). */
  @Test
  public void aprobacion() throws Exception {
    int id = guardaNuevo("4-3").getCorrelativo();
    Registro aprobado = formulario().getDatosIngresados(posteo("" + id, "4-3"));
    // Both pre-approval checks are expected to return OK, since every field the definition flags
    // has a value.
    assertEquals("OK", aprobado.validoPreAprobacion());
    assertEquals("OK", aprobado.advertenciaPreAprobacion());
    // Saving in state A must also store the approving user and an approval date.
    aprobado.setEstado("A");
    assertTrue(aprobado.guardar());
    assertEquals("A|PRUEBA010|true", columna("SELECT estado || '|' || usuario_aprobacion || '|' || (fecha_aprobacion IS NOT NULL) "
        + "FROM isucdatoform WHERE correlativo_datos_formulario = " + id));
  }

  /** 7. Registro guardado leido con su cabecera y sus registros relacionados. */
  @Test
  public void registroLeido() {
    int id = guardaNuevo("5-1").getCorrelativo();
    Registro r = new Registro(id, config);
    assertEquals("5-1", Util.registroXML(r.getXML(), "/data/paciente/rut"));
    // The loaded XML's root carries the record number as its sinonimo attribute.
    assertEquals("" + id, r.getXML().getDocumentElement().getAttribute("sinonimo"));
    assertEquals("E", r.getEstado());
    assertEquals("PRUEBA010", r.getUsuario());
    assertEquals(910, r.getFormulario().getCorrelativoFormulario());
    assertEquals(910, r.getFormulario().getSubCategoria().getCorrelativo());
    assertEquals("Omeprazol", ((org.w3c.dom.Node) r.buscaElemento("/data/medicamentos/fila/celda").get(0)).getFirstChild().getNodeValue());
    assertEquals("5-1", Util.registroXML(r.getCabecera(), "//rut"));
    // The header namespace includes the form number, the same one the SQL in registroGuardado
    // passes to extractvalue.
    assertTrue(r.getCabeceraString().startsWith("<isuc:data xmlns:isuc=\"http://www.med.puc.cl/2005/informes/schemaF910.xsd\""));
    // The only EMB child is the form-911 record from guardaNuevo; it reports itself dependent
    // under EMB, while the parent does not.
    Vector hijos = r.getRegistrosRelacionados("EMB");
    assertEquals(1, hijos.size());
    Registro hijo = (Registro) hijos.get(0);
    assertEquals(911, hijo.getFormulario().getCorrelativoFormulario());
    assertTrue(hijo.esRegistroDependiente("EMB"));
    assertFalse(r.esRegistroDependiente("EMB"));
    assertEquals(0, r.getInformes().size());
  }
}
