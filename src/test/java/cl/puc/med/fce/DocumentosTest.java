/*
 * Checks the remote-service readers of a patient's record (biopsies, stays, lab exams, neurology,
 * gastroenterology and emergency visits) against rows seeded once in the FCE database. The class
 * setup first prepares the web-service side of the test environment. It then deletes and
 * re-inserts a fixed data set, so each run starts from the same rows, and builds one shared
 * patient. Each test asks a reader for a list and checks counts, order and field values. It then
 * fetches a single record's HTML report and its base64 PDF, which the pdf helper turns into
 * searchable text.
 */
package cl.puc.med.fce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;
import cl.puc.med.Paciente;

/** Documentos de la ficha guardados por los servicios remotos: listas, HTML y PDF. */
public class DocumentosTest {

  /**
   * RUT written into every seeded document, stay, exam row and the first gastro file row.
   */
  private static final String RUT = "11111111-1";

  /**
   * Shared by the tests that query by patient; it is created after the seed rows are in place.
   */
  private static Paciente paciente;

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // Deletes ids 512 to 552 and the rows of earlier runs before inserting, so reruns neither hit
    // duplicate keys nor inflate the counts. The TRUNCATEd tables are emptied whole, which makes
    // their counts exact. Person 90103 gets RUT 9100400-4, below ten million, for the
    // gastroenterology leading-zero case.
    EntornoPrueba.sql("jdbc/cached/FCE_CachedPoolDS",
        "DELETE FROM ws_documento WHERE id BETWEEN 512 AND 552",
        "TRUNCATE ws_biopsia_pago, ws_prestacion, ws_examen_laboratorio, ws_gastro_ficha, ws_gastro_procedimiento",
        "DELETE FROM ws_estadia WHERE correlativo_estadia = 'U1'",
        "DELETE FROM ws_perfil_accion WHERE usuario = 'LABORATORISTA'",
        "DELETE FROM med_persona WHERE sinonimo = 90103",
        "INSERT INTO med_persona (sinonimo, rut, paterno, nombres) VALUES (90103, '9100400-4', 'Pino', 'Luis')",
        "INSERT INTO ws_documento (id, idreg, servicio, rut, estado, formulario, formulario_nombre, correlativo_estadia, apa, fecha_creacion, contenido, nota_privada) VALUES "
        + "(512, 612, 'BIOPSIAS', '" + RUT + "', 'E', 60, 'Biopsia', 'E1', false, '2024-02-10 09:00', '<numero_biopsia>7002</numero_biopsia>', NULL), "
        + "(513, 613, 'BIOPSIAS', '" + RUT + "', 'A', 61, 'Biopsia APA', NULL, true, '2024-02-11 09:00', '<numero_biopsia>7003</numero_biopsia>', NULL), "
        + "(521, 621, 'EPICRISIS', '" + RUT + "', 'A', 70, 'Epicrisis', 'E1', false, now(), '<resumen>Alta a domicilio</resumen>', NULL), "
        + "(531, 631, 'INTERVENCIONES', '" + RUT + "', 'A', 71, 'Protocolo operatorio', 'E1', false, now(), '<cirugia>Apendicectomia</cirugia>', NULL), "
        + "(541, 641, 'TRASLADOS', '" + RUT + "', 'A', 72, 'Traslado', 'E1', false, now(), '<destino>UCI</destino>', NULL), "
        + "(551, 651, 'NEUROLOGIA', '" + RUT + "', 'A', 80, 'Electroencefalograma', NULL, false, '2024-03-01 08:00', '<conclusion>Normal</conclusion>', NULL), "
        + "(552, 652, 'NEUROLOGIA', '" + RUT + "', 'E', 81, 'Electromiografia', NULL, false, '2024-03-02 08:00', NULL, NULL)",
        "INSERT INTO ws_biopsia_pago VALUES (7001, 'PAGADO')",
        "INSERT INTO ws_estadia VALUES ('U1', '" + RUT + "', 'U', 'Urgencia', '2024-03-01 03:00', 'Dolor toracico', '2024-03-01 08:00', 'Angina')",
        "INSERT INTO ws_prestacion VALUES ('U1', '0301', 'Electrocardiograma', '2024-03-01 03:30', 1)",
        "INSERT INTO ws_examen_laboratorio VALUES (900, 1, 'HEM', '" + RUT + "', '2024-04-01', 'Hemograma', 'AMB', true, true, '<hemoglobina>13</hemoglobina>'), "
        + "(901, 1, 'GLU', '" + RUT + "', '2024-04-02', 'Glicemia', 'SUH', false, true, NULL), "
        + "(902, 1, 'ELP', '" + RUT + "', '2024-04-03', 'Electrolitos', 'SUH', true, false, NULL)",
        "INSERT INTO ws_perfil_accion (sistema, usuario, codigo) VALUES ('FCE2', 'LABORATORISTA', 'VER_INFORMES_EXALAB_PARCIALES'), "
        + "('FCE2', 'LABORATORISTA', 'VER_INFORMES_EXALAB_IMPAGO_URG')",
        "INSERT INTO ws_gastro_ficha VALUES (44, '" + RUT + "'), (45, '9100400-4')",
        "INSERT INTO ws_gastro_procedimiento VALUES (44, 'P1', '2024-05-01', 'ENDOSCOPIA', '<hallazgo>Gastritis</hallazgo>'), "
        + "(45, 'P2', '2024-05-02', 'COLONOSCOPIA', NULL)");
    paciente = new Paciente(90101);
  }

  /**
   * Decodes base64 and maps bytes to chars with ISO-8859-1, which maps each of the 256 byte values
   * to one char, so binary PDF bytes never fail to decode and text operators such as "(...) Tj"
   * can be searched with contains.
   */
  private static String pdf(String base64) {
    return new String(Base64.getDecoder().decode(base64), StandardCharsets.ISO_8859_1);
  }

  @Test
  public void notaPrivadaYTextosDeAnamnesis() {
    Anamnesis a = new Anamnesis(601);
    // The private-note flag comes back as the string "S", not as a boolean.
    assertEquals("S", a.TieneNotaPrivada());
    assertEquals("Familia no sabe", a.RecuperarNotaPrivada());
    // The HTML report shows each field as a th/td pair holding the field name and its text.
    assertTrue(a.getInforme().contains("<th>motivo</th><td>Tos (seca)</td>"));
    String pdf = pdf(a.getInformePDF());
    // In the PDF the field is drawn as a literal string whose parentheses are escaped with a
    // backslash, so "Tos (seca)" appears as "Tos \(seca\)"; the Java literal doubles each
    // backslash.
    assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(motivo: Tos \\(seca\\)) Tj"));
  }

  /** Biopsias con su estado de pago (sin las de anatomia patologica), las pagadas y sus textos. */
  @Test
  public void biopsias() throws Exception {
    // Of the two BIOPSIAS rows, 513 is the APA one; the list is expected to hold two entries, 612
    // first and a paid one second.
    Vector v = new Biopsias(paciente).getListaBiopcias(false, false);
    assertEquals(2, v.size());
    // Row 512 carries biopsy number 7002, which has no row in ws_biopsia_pago, so its Pago reads
    // IMPAGO; 7001 is the only number inserted there and its entry reads PAGADO.
    DocumentoBiopsia nueva = (DocumentoBiopsia) v.get(0), pagada = (DocumentoBiopsia) v.get(1);
    assertEquals("612", nueva.getCorrelativo());
    assertEquals("IMPAGO", nueva.Pago);
    assertEquals("PAGADO", pagada.Pago);
    // The "data/" prefix reads a tag from the XML content, here numero_biopsia.
    assertEquals("7001", pagada.getDato("data/numero_biopsia"));
    // Only the paid biopsy is returned, identified by registry 611.
    Vector pagadas = new Biopsias(paciente).getBiopsiasPagadas();
    assertEquals(1, pagadas.size());
    assertEquals("611", ((DocumentoBiopsia) pagadas.get(0)).getCorrelativo());
    // Single-record readers take the registry number (idreg), not the document id.
    assertTrue(new Biopsias(611).getInforme().contains("<td>7001</td>"));
    assertTrue(pdf(new Biopsias(611).getInformePDF()).contains("(numero_biopsia: 7001) Tj"));
  }

  /** Estadias del paciente y, de una estadia, sus epicrisis, intervenciones, traslados y biopsias. */
  @Test
  public void estadias() throws Exception {
    // Built with the patient, a client IP and a user name for the list queries; the single-record
    // form below takes only a registry.
    Hospitalizacion h = new Hospitalizacion(paciente, "127.0.0.1", "MEDICO");
    // The "H" filter gives one stay, E1, while an empty type gives two.
    Vector estadias = h.getListaHospitalizacion("H");
    assertEquals(1, estadias.size());
    assertEquals("E1", ((DocumentoHospitalizacion) estadias.get(0)).getCorrelativoEstadia());
    assertEquals("Medicina", ((DocumentoHospitalizacion) estadias.get(0)).getDato("servicio"));
    assertEquals(2, h.getListaHospitalizacion("").size());
    // Registry 621 is the idreg of row 521. getDato returns formulario_nombre for "formulario",
    // the formulario column for "id_formulario", and the resumen tag inside contenido for
    // "data/resumen".
    DocumentoHospitalizacion epi = (DocumentoHospitalizacion) h.getListaEpicrisis("E1", false).get(0);
    assertEquals("621", epi.getCorrelativoRegistro());
    assertEquals("Epicrisis", epi.getDato("formulario"));
    assertEquals("70", epi.getDato("id_formulario"));
    assertEquals("Alta a domicilio", epi.getDato("data/resumen"));
    assertEquals("631", ((DocumentoHospitalizacion) h.getListaIntervenciones("E1", true).get(0)).getCorrelativoRegistro());
    assertEquals("641", ((DocumentoHospitalizacion) h.getListaTraslados("E1", true).get(0)).getCorrelativoRegistro());
    Vector biopsias = h.getListaBiopsias("E1", true);
    assertEquals(1, biopsias.size());
    // Of the two biopsies, only row 512 has stay E1, and its estado 'E' is exposed as the biopsy
    // state; row 513 has no stay.
    assertEquals("E", ((DocumentoHospitalizacion) biopsias.get(0)).getEstadoBiopsia());
    // The document type is passed as a key with each registry: EPICRISIS for 621, INTERVENCION for
    // 631, TRASLADO for 641.
    assertTrue(new Hospitalizacion(621).getInforme("EPICRISIS").contains("<td>Alta a domicilio</td>"));
    assertTrue(new Hospitalizacion(631).getInforme("INTERVENCION").contains("<td>Apendicectomia</td>"));
    assertTrue(new Hospitalizacion(641).getInforme("TRASLADO").contains("<td>UCI</td>"));
    assertTrue(pdf(new Hospitalizacion(641).getInformePDF("TRASLADO")).contains("(destino: UCI) Tj"));
    assertTrue(pdf(new Hospitalizacion(621).getInformePDF("EPICRISIS")).startsWith("%PDF"));
    assertTrue(pdf(new Hospitalizacion(631).getInformePDF("INTERVENCION")).startsWith("%PDF"));
  }

  /** Examenes: los pagados y firmados; los parciales e impagos de urgencia solo con las acciones del perfil. */
  @Test
  public void laboratorio() throws Exception {
    // For a user without profile actions only exam 900 comes back, the one whose two flags are
    // both true; 901 and 902 each have one false flag.
    Vector v = new Laboratorio(paciente).getListaLaboratorio(false, "OTRO");
    assertEquals(1, v.size());
    DocumentoFicha hem = (DocumentoFicha) v.get(0);
    assertEquals("Hemograma", hem.getDato("examen"));
    // getFecha yields a Date; formatting it as day-month-year compares only the calendar day
    // seeded as 2024-04-01.
    assertEquals("01-04-2024", new java.text.SimpleDateFormat("dd-MM-yyyy").format(hem.getFecha()));
    // The lower-case "laboratorista" still matches the profile rows stored as LABORATORISTA, whose
    // two actions admit 901 and 902 as well, giving 3.
    assertEquals(3, new Laboratorio(paciente).getListaLaboratorio(false, "laboratorista").size());
    // The arguments match the first three columns of exam row 900; the report shows the
    // hemoglobina tag as a th/td pair.
    assertTrue(new Laboratorio(1, 900, "HEM").getInforme().contains("<th>hemoglobina</th><td>13</td>"));
  }

  @Test
  public void neurologia() throws Exception {
    // Both NEUROLOGIA rows are listed, with the one dated 2024-03-02 first, so the later date
    // leads.
    Vector v = new Neurologia(paciente).getListaNeurologia(false);
    assertEquals(2, v.size());
    assertEquals("Electromiografia", ((DocumentoNeurologia) v.get(0)).getTipoInforme());
    // Only row 551, in state 'A', counts as signed; 552 is in state 'E' and has no content.
    Vector firmados = new Neurologia(paciente).getNeurologiaFirmada();
    assertEquals(1, firmados.size());
    assertEquals("651", ((DocumentoNeurologia) firmados.get(0)).getCorrelativo());
    assertTrue(new Neurologia(651).getInforme().contains("<td>Normal</td>"));
    assertTrue(pdf(new Neurologia(651).getInformePDF()).contains("(conclusion: Normal) Tj"));
  }

  /** Procedimientos de gastroenterologia por RUT con separadores de miles, su PDF y el error del servicio. */
  @Test
  public void gastroenterologia() throws Exception {
    Gastroenterologia g = new Gastroenterologia(paciente);
    Vector v = g.getListaGastroEnterologia("MEDICO");
    assertEquals(1, v.size());
    DocumentoGastro d = (DocumentoGastro) v.get(0);
    // File id 44 links procedure P1 to this patient's RUT in ws_gastro_ficha; file 45 belongs to
    // person 90103.
    assertEquals(44, d.getIdDataSlide());
    // The stored 2024-05-01 comes back as a dd/MM/yyyy string, not as a Date.
    assertEquals("01/05/2024", d.getFecha());
    // The PDF is requested with the file id, plus the procedure id and type taken from the list
    // entry.
    assertTrue(pdf(g.getInformePDF("44", d.getIdProc(), d.getTipoP(), null)).contains("(hallazgo: Gastritis) Tj"));
    // An unknown procedure id makes the service raise an exception whose message starts with ERROR
    // and names the procedure; the test fails if none is thrown.
    try {
      g.getInformePDF("44", "P9", "ENDOSCOPIA", null);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage().startsWith("ERROR: no existe el procedimiento P9"));
    }
    // un RUT bajo 10.000.000 llega con un cero adelante
    assertEquals(1, new Gastroenterologia(new Paciente(90103)).getListaGastroEnterologia("MEDICO").size());
  }

  @Test
  public void urgencias() throws Exception {
    // Stay U1 is the only emergency visit, and its admission diagnosis comes from the stay row.
    Vector v = new Urgencia(paciente).getListaAtenciones();
    assertEquals(1, v.size());
    assertEquals("Dolor toracico", ((DocumentoUrgencia) v.get(0)).getDato("diagnostico_ingreso"));
    // A stay's services are listed by stay correlative through the no-argument reader; the first
    // one is the electrocardiogram row.
    Vector p = new Urgencia().ListarPrestacionesEstadia("U1");
    assertEquals("Electrocardiograma", ((DocumentoUrgencia) p.get(0)).getDato("descripcion"));
  }
}
