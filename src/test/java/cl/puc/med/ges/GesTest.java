/*
 * Exercises the GES notification, pathology and diagnosis layers against a test database and the
 * test web services, which prepara sets up once. A helper builds a fully populated Notificacion
 * for patient 900031. The tests save it through Gesfacade and read it back through
 * NotificacionDAO, send it from XML and back with parseStringXML and Gesfacade.getNotificacion,
 * and filter it by attention number. Other tests insert, read and update pathology definitions,
 * evaluate their access rules against patients of computed ages, and attach and remove diagnoses.
 * They also store a patient diagnosis whose antecedent XML is checked and appended to an
 * antecedents document. The shared state is the set of database rows for patient 900031, which
 * prepara resets so that the expected counts hold on every run.
 */
package cl.puc.med.ges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import cl.puc.med.Antecedente;
import cl.puc.med.Convenio;
import cl.puc.med.Diagnostico;
import cl.puc.med.EntornoPrueba;
import cl.puc.med.Paciente;
import cl.puc.med.Persona;
import cl.puc.med.Prevision;
import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.ges.dao.DiagnosticoDAO;
import cl.puc.med.ges.dao.NotificacionDAO;
import cl.puc.med.ges.facade.Gesfacade;

public class GesTest {

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // Removes the rows that earlier runs added for patient 900031, keeping only notification 1, so
    // exactly two notifications exist after one save. With ON CONFLICT DO NOTHING, the insert of
    // diagnosis 9501 is skipped when the row is already there.
    EntornoPrueba.sql("jdbc/cached/Ges_CachedPoolDS",
        // 900031, 900021 y la notificacion 1: datos de ejemplo (04_med.sql, 03_ges.sql)
        "DELETE FROM ges_notificacion WHERE per_sinonimo = 900031 AND correlativo > 1",
        "DELETE FROM med_paciente_diagnostico WHERE paciente_sinonimo = 900031",
        "INSERT INTO med_diagnostico VALUES (9501, 'J45', 'Asma') ON CONFLICT DO NOTHING");
  }

  /**
   * Sets every field so that an XML round trip compares all of them; the pathology description and
   * the observations hold & and <, which XML must escape. With a null atencion no
   * DetalleAtencionNotificacion is set at all, which is not the same as an empty one.
   */
  private static Notificacion notificacion(int correlativo, String atencion) {
    Notificacion n = new Notificacion();
    n.setCorrelativo(correlativo);
    n.setFecha("10/05/2024");
    n.setTipo("GES");
    Patologia p = new Patologia();
    p.setCodigo("7");
    p.setDescripcion("Asma & EPOC");
    n.setPatologia(p);
    n.setPacienteNotificado(true);
    n.setFirmaMedico(true);
    n.setAceptado("true");
    n.setObservaciones("sin <novedad>");
    n.setPlantillaConstancia("");
    Paciente paciente = new Paciente(900031);
    paciente.setPrevision(new Prevision(2, "Fonasa", ""));
    paciente.setConvenio(new Convenio(5, "Convenio UC", false, false, ""));
    n.setPaciente(paciente);
    if (atencion != null) {
      DetalleAtencionNotificacion d = new DetalleAtencionNotificacion();
      d.setTipo("AMB");
      d.setNumero(atencion);
      n.setDetalleAtencionNotificacion(d);
    }
    n.setMotivoNotifica("diagnostico");
    n.setMotivoAcepta("");
    n.setPrestador(new Persona(900021));
    n.setVigente("S");
    return n;
  }

  @Test
  public void guardaYLeeNotificacionesDelPaciente() throws Exception {
    // The correlative comes from the facade's sequence; the second save of the same correlative is
    // expected to return a message starting with ERROR rather than throw.
    Notificacion n1 = notificacion(Integer.parseInt(Gesfacade.getNewCorrelativoNotificacion()), "A-1");
    assertEquals("OK", Gesfacade.guardarNotificacion(n1));
    assertTrue(Gesfacade.guardarNotificacion(n1).startsWith("ERROR"));
    // Two notifications: the sample notification 1 kept by prepara, plus n1.
    assertEquals(2, Gesfacade.obtenerNotificacionesPaciente(900031).size());
    assertEquals(n1.getCorrelativo(), Gesfacade.obtenerUltimaNotificacionPaciente(900031).getCorrelativo());
    // A patient without notifications gives null, not an exception.
    assertNull(Gesfacade.obtenerUltimaNotificacionPaciente(900032));

    n1.setObservaciones("revisada");
    // Replaces the stored XML of n1 with its re-serialized form; the read that follows proves the
    // change reached the database, not just the object.
    assertEquals("OK", new NotificacionDAO().updateNotificacionDatos(n1.getCorrelativo(), n1.parseStringXML(n1)));
    assertEquals("revisada", NotificacionDAO.getNotificacion(n1.getCorrelativo()).getObservaciones());

    // NO notifications have their own correlative sequence and are built here without an attention
    // detail.
    Notificacion no = notificacion(Integer.parseInt(Gesfacade.getNewCorrelativoNONotificacion()), null);
    assertEquals("OK", Gesfacade.guardarNONotificacion(no));
    assertEquals(no.getCorrelativo(), NotificacionDAO.getNONotificacion(no.getCorrelativo()).getCorrelativo());
  }

  @Test
  public void notificacionIdaYVueltaEnXML() {
    // Nothing is stored here, so correlative 41 only has to appear in the XML.
    Notificacion n = notificacion(41, "A-9");
    n.setPlantillaConstancia("Constancia & firma");
    String xml = n.parseStringXML(n);
    // The patient was given only a number, yet the XML carries a full name and RUT, so
    // serialization fills the patient data in from the patient record.
    assertTrue(xml.contains("<nombre_completo>Sofia Mora Paz</nombre_completo><rut>900031-5</rut>"));
    Notificacion leida = Gesfacade.getNotificacion(xml);
    assertEquals("Asma & EPOC", leida.getPatologia().getDescripcion());
    assertEquals("Constancia & firma", leida.getPlantillaConstancia());
    assertEquals("A-9", leida.getDetalleAtencionNotificacion().getNumero());
    assertEquals(5, leida.getPaciente().getConvenio().getCodigo());
    // Serializing the parsed notification again must give identical text, so parsing and writing
    // agree on every field and on escaping.
    assertEquals(xml, leida.parseStringXML(leida));
    // sin <atencion> no queda un detalle vacio que se escriba como "null"
    Notificacion sinAtencion = Gesfacade.getNotificacion(xml.replaceAll("<atencion>.*</atencion>", ""));
    // The greedy pattern removes everything from the first <atencion> to the last </atencion>,
    // leaving no attention element at all.
    assertNull(sinAtencion.getDetalleAtencionNotificacion());
  }

  @Test
  public void filtraNotificacionesPorAtencion() {
    ArrayList lista = new ArrayList();
    // Three notifications with attention A-1, none and a-2, each passed through XML as stored ones
    // would be.
    for (String atencion : new String[] {"A-1", null, "a-2"}) {
      Notificacion n = notificacion(1, atencion);
      lista.add(Gesfacade.getNotificacion(n.parseStringXML(n)));
    }
    // With ' A-2 ' as the filter, the test expects only 'a-2' to match: the comparison trims and
    // ignores case, and the notification without attention is skipped instead of failing.
    ArrayList filtradas = new Gesfacade().filtrarNotificacionesXAtencion(lista, " A-2 ");
    assertEquals(1, filtradas.size());
    assertEquals("a-2", ((Notificacion) filtradas.get(0)).getDetalleAtencionNotificacion().getNumero());
  }

  @Test
  public void definicionesDePatologiasEnElServicioGes() throws Exception {
    // The new pathology correlative also serves as its code.
    int sinonimo = Integer.parseInt(Gesfacade.getNewCorrelativoPatologia());
    Patologia p = new Patologia();
    p.setCodigo(String.valueOf(sinonimo));
    p.setDescripcion("Asma bronquial");
    Hashtable accesos = new Hashtable();
    accesos.put("sexo", "F");
    // Ages are written as years a, months m, days d; here at least 2 years, 0 months, 0 days.
    accesos.put("edad-minima", "2a0m0d");
    p.setAccesosGes(accesos);
    assertEquals("OK", Gesfacade.insertaPatologiaGes(sinonimo, "Asma bronquial", p.parseToStringXmlFormat(p), "S"));
    Patologia leida = Gesfacade.getPatologiaGes(String.valueOf(sinonimo));
    assertEquals(sinonimo, leida.getId());
    assertEquals("Asma bronquial", leida.getDescripcion());
    // The access map read back must equal the one written, key by key.
    assertEquals(accesos, leida.getAccesosGes());
    assertEquals("S", leida.getVigente());
    // The update changes the description and sets vigente to N; the read that follows checks the
    // flag.
    assertEquals("OK", Gesfacade.actualizarPatologiaGES(sinonimo, String.valueOf(sinonimo), "Asma", p.parseToStringXmlFormat(p), "N"));
    assertEquals("N", Gesfacade.getPatologiaGes(String.valueOf(sinonimo)).getVigente());
    // An id that does not exist throws an exception instead of returning null, with a message
    // starting with "No se pudo leer".
    try {
      Gesfacade.getPatologiaGes("no-existe");
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage().startsWith("No se pudo leer"));
    }
    // parseGes lee todos los bloques de acceso y las coberturas
    Patologia dos = p.parseGes("<patologiaGES><codigo>9</codigo><nombre>X</nombre><acceso><sexo>M</sexo></acceso>"
        + "<acceso><edad-maxima>5a0m0d</edad-maxima><otro/></acceso><oportunidad><tratamiento cobertura=\"true\"/></oportunidad></patologiaGES>");
    // Three keys: sexo from the first block, plus edad-maxima and the empty otro from the second,
    // merged into one map.
    assertEquals(3, dos.getAccesosGes().size());
    // The cobertura="true" attribute on tratamiento inside oportunidad sets the treatment coverage
    // flag.
    assertTrue(dos.isCoberturaTratamiento());
  }

  /**
   * The birth date is today minus the given years, then months, then days, so the patient's age is
   * exact to the day; patient 0 carries only a sex and a birth date.
   */
  private static Paciente paciente(String sexo, int años, int meses, int dias) {
    GregorianCalendar nacimiento = new GregorianCalendar();
    nacimiento.add(GregorianCalendar.YEAR, -años);
    nacimiento.add(GregorianCalendar.MONTH, -meses);
    nacimiento.add(GregorianCalendar.DATE, -dias);
    Paciente p = new Paciente(0);
    p.setDesSexo(sexo);
    p.setFechaNacimiento(nacimiento.getTime());
    return p;
  }

  /**
   * Alternating key and value strings become the access map, which replaces the previous one on
   * the same Patologia, so getAccesosNoCumplidos reflects only the latest evaluation.
   */
  private static boolean evalua(Patologia p, Paciente paciente, String... accesos) throws Exception {
    Hashtable ht = new Hashtable();
    for (int i = 0; i < accesos.length; i += 2) ht.put(accesos[i], accesos[i + 1]);
    p.setAccesosGes(ht);
    return p.evaluaAccesos(paciente);
  }

  @Test
  public void reglasDeAccesoDeUnaPatologia() throws Exception {
    Patologia p = new Patologia();
    Paciente sofia = new Paciente(900031);
    // The sample patient 900031 is expected to meet all three rules: sex, minimum age and earliest
    // birth date.
    assertTrue(evalua(p, sofia, "sexo", "F", "edad-minima", "2a0m0d", "fecha-nacimiento-minima", "01/01/2000"));
    assertFalse(evalua(p, sofia, "sexo", "M", "edad-maxima", "99a0m0d"));
    // Only sexo is reported as unmet, since a 99-year maximum age holds.
    assertEquals("sexo", p.getAccesosNoCumplidos());
    // una llave desconocida no cuenta como no cumplida, y sola da N/A
    assertFalse(evalua(p, sofia, "sexo", "M", "region", "13"));
    assertEquals("sexo", p.getAccesosNoCumplidos());
    try {
      evalua(p, sofia, "otro", "x");
      fail();
    } catch (Exception e) {
      assertEquals("N/A", e.getMessage());
    }
    // un recien nacido y los meses que sobran bastan sin mirar los dias
    assertTrue(evalua(p, paciente("M", 0, 0, 0), "edad-maxima", "0a1m0d"));
    // 2 years 7 months already passes the 2a6m5d minimum by one whole month, so the days are not
    // compared.
    assertTrue(evalua(p, paciente("F", 2, 7, 0), "edad-minima", "2a6m5d"));
    // 2 years 5 months is below the 6 months of the limit, so the 9 days do not matter and the
    // maximum holds.
    assertTrue(evalua(p, paciente("F", 2, 5, 9), "edad-maxima", "2a6m5d"));
    // The months equal the limit's 6, so the days decide: 9 is more than 5, which exceeds the
    // maximum.
    assertFalse(evalua(p, paciente("F", 2, 6, 9), "edad-maxima", "2a6m5d"));
  }

  @Test
  public void diagnosticosDeUnaPatologiaEnTerminologia() throws Exception {
    // The diagnoses are linked under a fresh pathology correlative without inserting the pathology
    // itself.
    String patologia = Gesfacade.getNewCorrelativoPatologia();
    // The diagnosis is given as "description [code]" and comes back split into code J45 and
    // description Asma.
    assertEquals("OK", Gesfacade.AgregaDiagnAsociados(patologia, "Asma [J45]", "prueba"));
    Vector diagnosticos = Gesfacade.getDiagnAsociados(patologia);
    Diagnostico d = (Diagnostico) diagnosticos.get(0);
    assertEquals("J45", d.getCodigo());
    assertEquals("Asma", d.getDescripcion());
    // Here the pathology number goes into sinonimoDiagnostico and the id stays -1.
    assertEquals(Integer.parseInt(patologia), d.getSinonimoDiagnostico());
    assertEquals(-1, d.getId());
    // The deletion key joins the pathology and the diagnosis code with a hyphen.
    assertEquals("OK", Gesfacade.EliminaDiagnAsociados(patologia + "-J45", "prueba"));
    assertTrue(Gesfacade.getDiagnAsociados(patologia).isEmpty());
    // un servicio que falla da una lista vacia
    assertTrue(Gesfacade.getDiagnAsociados("no-es-numero").isEmpty());
  }

  @Test
  public void diagnosticosDelPacienteYSuAntecedente() {
    // The attention type and number, the diagnosis to link, and the user and IP for the record are
    // passed as string keys in one map.
    HashMap h = new HashMap();
    h.put("TIPO_ATENCION", "AMB");
    h.put("NUMERO_ATENCION", "77");
    h.put("SINONIMO_DIAGNOSTICO", "9501");
    h.put("USUARIO", "prueba");
    h.put("IP", "127.0.0.1");
    DiagnosticoDAO dao = new DiagnosticoDAO();
    assertEquals("OK", dao.guardarDiagnosticoPaciente(900031, h));
    // Saving the same diagnosis for the same attention a second time gives a message starting with
    // ERROR.
    assertTrue(dao.guardarDiagnosticoPaciente(900031, h).startsWith("ERROR"));
    Vector v = dao.obtenerDiagnosticosPaciente(900031, h);
    assertEquals(1, v.size());
    Diagnostico d = (Diagnostico) v.get(0);
    // For a patient diagnosis the roles are the reverse of the pathology case: id is 9501 and
    // sinonimo is -1, and the attention number is parsed from "77" to 77.
    assertEquals(9501, d.getId());
    assertEquals(-1, d.getSinonimoDiagnostico());
    assertEquals(77, d.getNumeroAtencion());

    Document xml = d.getAntecedenteXML().getXML();
    // The description Asma comes from the med_diagnostico row that prepara inserts for 9501.
    String esperado = "<diagnostico><sinonimo>9501</sinonimo><descripcion>Asma</descripcion>"
        + "<otros_diagnosticos><sinonimo>-1</sinonimo></otros_diagnosticos></diagnostico>";
    assertEquals(esperado, Comun.getStringFromElement(xml.getDocumentElement(), ""));
    Document antecedentes = Comun.getDocumentFromString("<antecedentes/>");
    // addTo appends the diagnostico element, unchanged, as a child of the antecedentes root.
    new Antecedente("DIAGNOSTICO", xml).addTo(antecedentes);
    assertEquals("<antecedentes>" + esperado + "</antecedentes>", Comun.getStringFromElement(antecedentes.getDocumentElement(), ""));

    assertEquals("OK", dao.eliminarDiagnosticoPaciente(900031, h));
    // A second deletion finds nothing and returns ERROR, and the list for the attention is empty
    // afterwards.
    assertTrue(dao.eliminarDiagnosticoPaciente(900031, h).startsWith("ERROR"));
    assertTrue(dao.obtenerDiagnosticosPaciente(900031, h).isEmpty());
  }
}
