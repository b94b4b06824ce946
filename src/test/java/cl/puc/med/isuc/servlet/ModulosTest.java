/*
 * Runs sample forms 20 to 25 through the embedded server and checks their search buttons,
 * intervention lists, personal and family antecedents and the embedded note form. The @BeforeClass
 * method loads the shared BuscadoresTest data, reads the patient synonym for one RUT into a static
 * field and resets that patient's antecedent and relative rows. Each test posts a form to SvltISUC
 * with an empty re, so a new record is created. It takes the record number from the returned page
 * with registro, checks the stored rows with columna, and then reopens the edit and report pages.
 */
package cl.puc.med.isuc.servlet;

import static cl.puc.med.isuc.servlet.BuscadoresTest.contiene;
import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/** Los modulos de los formularios de ejemplo 20 (epicrisis) y 24 (ficha del paciente, con su nota embebida 25). */
public class ModulosTest {

  /**
   * Patient synonym read once in datos() and concatenated into both SQL text and form parameters,
   * so every test depends on datos() having run first.
   */
  static String sinonimo;

  @BeforeClass
  public static void datos() throws Exception {
    // Loads the shared person and stay rows first, because the synonym query below needs that
    // person to exist.
    BuscadoresTest.datos();
    sinonimo = columna("SELECT sinonimo FROM med_persona WHERE rut = '77777777-7'");
    // The deletes run before the insert so repeated runs leave exactly antecedent 901 and no
    // relatives; the antecedentes test compares an aggregate of all relatives, so leftover rows
    // would change its expected string.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS", "DELETE FROM ws_ante_paciente WHERE sinonimo_ante_pers = 901",
        "DELETE FROM nuc_pariente WHERE paciente_sinonimo = " + sinonimo,
        "INSERT INTO ws_ante_paciente (sinonimo_ante_pers, paciente, antecedente, fecha_declaracion, complemento) VALUES (901, " + sinonimo + ", 2, '2010', 'controlada')");
  }

  /**
   * Returns the first column of the first row as text, or null when the query yields no rows. The
   * connection is closed in finally even when the query throws.
   */
  static String columna(String sql) throws Exception {
    // Binds the JNDI names so the lookup resolves even when called from datos() rather than
    // through a server request.
    EntornoPrueba.enlazaJNDI();
    Connection c = ((DataSource) new InitialContext().lookup("jdbc/INFORMESCoreDS")).getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery(sql);
      return rs.next() ? rs.getString(1) : null;
    } finally {
      c.close();
    }
  }

  /**
   * The (?s) flag lets .* cross line breaks, and the greedy prefix makes the last name='re' value
   * match. For example, a page containing name='re' value='123' yields "123". If no such input
   * exists, replaceAll returns the whole page unchanged.
   */
  static String registro(String pagina) {
    return pagina.replaceAll("(?s).*name='re' value='(\\d+)'.*", "$1");
  }

  /**
   * Each form and subcategory pair must render abreModulo calls for its search modules; form 23
   * renders only an empty patient-button div.
   */
  @Test
  public void botonesDeBusqueda() throws Exception {
    JettyPrueba n = BuscadoresTest.navegador();
    contiene(n.get("SvltISUC?form=20&subc=20").body(), "abreModulo(\"SvltBuscaPersonaEstadia\",\"width=560,height=420,scrollbars=yes,resizable=yes\",\"2\")",
        "abreModulo(\"SvltBuscaIntervenciones\"");
    contiene(n.get("SvltISUC?form=21&subc=20").body(), "abreModulo(\"SvltBuscaTraslado\"");
    contiene(n.get("SvltISUC?form=22&subc=20").body(), "abreModulo(\"SvltBuscaPersonaEstadiaIntervencion\"", "abreModulo(\"SvltBuscaProfesionalEquipoMedico\",\"width=560,height=420,scrollbars=yes,resizable=yes\",\"1\")");
    contiene(n.get("SvltISUC?form=23&subc=21").body(), "<div id='div_botonpaciente-apa' style='position:absolute; left:;'></div>");
    contiene(n.get("SvltISUC?form=24&subc=20").body(), "abreModulo(\"SvltBuscaPersona\"");
  }

  /** Intervenciones elegidas en el registro y el informe; al reabrirlo, la estadia se relee de la base salvo la fecha de egreso del formulario. */
  @Test
  public void intervencionesYRegistroActualizado() throws Exception {
    JettyPrueba n = BuscadoresTest.navegador();
    // The posted patient name differs from the stored one, so the edit page below shows whether
    // the stay data is reread from the database.
    String pagina = n.post("SvltISUC", "proc=guardar&form=20&subc=20&re=&estadia.correlativo_estadia=6001&paciente.nombre_completo=Otro%20Nombre"
        + "&estadia.fecha_egreso=10-05-2024&int_8101=04-05-2024%201802001%20Colecistectomia&evolucion=buena").body();
    String re = registro(pagina);
    // Uses the database's xpath to pull the intervenciones node out of the stored XML, proving the
    // int_8101 field was saved as an intervencion element with its label.
    assertEquals("<intervenciones><intervencion glosa=\"04-05-2024 1802001 Colecistectomia\" id=\"int_8101\"/></intervenciones>",
        columna("SELECT xmlserialize(content (xpath('/data/intervenciones', datos_formulario_xml))[1] AS text) FROM isucdatoform WHERE correlativo_datos_formulario = " + re));
    // Expects the database name and ward instead of the posted name, but the posted discharge
    // date.
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "value='Rosa Fuentes Vidal'", "value='Pabellon central'", "value='10-05-2024'",
        " - 04-05-2024 1802001 Colecistectomia");
    contiene(n.get("SvltISUC?proc=informe&re=" + re).body(), "- 04-05-2024 1802001 Colecistectomia</p>", "Evolucion: buena");
  }

  /** Antecedentes personales (servicio web) y familiares (base Comun) del paciente de la ficha. */
  @Test
  public void antecedentes() throws Exception {
    JettyPrueba n = BuscadoresTest.navegador();
    // los dos modulos escriben el campo del usuario; la pagina llena el primero con la cookie PORTAL_USER
    String datos = "proc=guardar&form=24&subc=20&re=&paciente.sinonimo=" + sinonimo + "&paciente.nombre_completo=Rosa"
        + "&usuario.portal_username=PRUEBA009&usuario.portal_username=";
    // Opening with u sets the PORTAL_USER cookie, which the page uses to fill the first user
    // field.
    HttpResponse<String> r = n.get("SvltISUC?u=PRUEBA009&form=24&subc=20");
    contiene(r.headers().allValues("Set-Cookie").toString(), "PORTAL_USER=PRUEBA009");
    String pagina = r.body();
    contiene(pagina, "<option value='MED'>Medicos</option>", "SSNE_cargarAntecedentes(this,document.getElementById(\"cmb_antecedentes\"),\"http://localhost:",
        "<strong>PADRES</strong>", "AF_AbrePopupEnfermedades(\"padres\",\"N\"+(ultimaAgregada_padres+1),\"btn_add_padres\");");
    // marcado el antecedente 901; el padre con diabetes (11) y la madre con una enfermedad nueva (N2)
    pagina = n.post("SvltISUC", datos + "&ante_pers901=901&antecfam.antecedente.-1_11=11&antecfam.nombre_familiar.-1_11=Luis&antecfam.parentesco.-1_11=1"
        + "&antecfam.pariente.-1_11=&antecfam.observacion.-1_11.11=desde%201990&antecfam.antecedente.-2_N2=N2&antecfam.descripcion.N2=Gota"
        + "&antecfam.nombre_familiar.-2_N2=&antecfam.parentesco.-2_N2=2&antecfam.pariente.-2_N2=").body();
    String re = registro(pagina);
    // Ordering by parentesco puts the father (1) before the mother (2). The new disease N2 has no
    // group row, so coalesce falls back to otro_antecedente, and a missing observation becomes an
    // empty string.
    assertEquals("Luis:Hipertension arterial:desde 1990|N/A:Gota:", columna("SELECT string_agg(p.nombre || ':' || coalesce(g.descripcion, a.otro_antecedente) || ':'"
        + " || coalesce(a.observacion, ''), '|' ORDER BY p.parentesco) FROM nuc_pariente p JOIN nuc_antec_pariente a ON a.pariente = p.sinonimo"
        + " LEFT JOIN nuc_antecedente_grupo g ON g.sinonimo = a.antecedente WHERE p.paciente_sinonimo = " + sinonimo));
    // DISTINCT collapses the rows, so a single value shows that every relative row carries the
    // same user.
    assertEquals("PRUEBA009", columna("SELECT string_agg(DISTINCT usuario, ',') FROM nuc_pariente WHERE paciente_sinonimo = " + sinonimo));
    contiene(pagina, "name=\"ante_pers901\" type='checkbox' value=\"901\" checked>", "<b>&#8226; PADRE</b>, LUIS. desde 1990");
    contiene(n.get("SvltISUC?proc=informe&re=" + re).body(), "- Medicos: hipertension arterial (2010 - controlada)", "<strong>\u00b7 Gota:</strong><br/> - madre",
        "<strong>\u00b7 Hipertension arterial:</strong><br/> - padre Luis (desde 1990)");
  }

  /** La nota (formulario 25) embebida en la ficha: su iframe, su registro guardado con el padre y su informe dentro del de la ficha. */
  @Test
  public void formularioEmbebido() throws Exception {
    JettyPrueba n = BuscadoresTest.navegador();
    contiene(n.get("SvltISUC?form=24&subc=20").body(), "FORMEMB_procesarDivFormulariosAMostrar(options[selectedIndex].value,\"25\")",
        "<option  value='25'>Nota</option>", "<iframe name='ifrmEmbebido_25' registro=''");
    contiene(n.get("SvltISUC?proc=embebido&form=25&subc=20&re=").body(), "<input id='25nota' name='25nota'", "name='25re'");
    String re = registro(n.post("SvltISUC", "proc=guardar&form=24&subc=20&re=&paciente.sinonimo=" + sinonimo + "&25re=&25nota=Control%20en%20un%20mes").body());
    // The EMB relation row links the parent record to the record created for the embedded note
    // form 25.
    String nota = columna("SELECT correlativo_datos_formulario_2 FROM isucreldafo WHERE codigo_tipo_relacion_form = 'EMB' AND correlativo_datos_formulario_1 = " + re);
    // On reopening, the parent page's iframe must point at the saved note record.
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "<iframe name='ifrmEmbebido_25' registro='" + nota + "'");
    contiene(n.get("SvltISUC?proc=embebido&form=25&subc=20&re=" + nota).body(), "value='Control en un mes'");
    contiene(n.get("SvltISUC?proc=informe&re=" + re).body(), "Nota: Control en un mes");
  }
}
