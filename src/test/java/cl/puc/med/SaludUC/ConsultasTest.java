/*
 * Checks read and write paths for a contract's care modality, one reservation with its pricing,
 * patient and person lookups, the holiday calendar and the names of catalog rows. Setup adds
 * contract 7002 and two reservations for patient 7100 at 10:30 and 11:00: one active with a price,
 * convenio and prevision, and one annulled with a reservation note. It also rebuilds the patient's
 * OMI data with one interconsultation and one order. The modality test saves, reads back, updates
 * and deletes its own rows, so it ends with an empty modality.
 */
package cl.puc.med.SaludUC;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/** Modalidad de atencion, una reserva, pacientes, personas, feriados y catalogos (007). */
public class ConsultasTest {

  @BeforeClass
  public static void datos() throws Exception {
    EntornoPrueba.enlazaJNDI();
    // The OMI rows that refer to patient 7100 are deleted before the patient row, and then all
    // three are reinserted, so the setup can run again over existing data.
    EntornoPrueba.sql(DatosSaludUC.V2,
        "INSERT INTO contrato (correlativo, prestador_sinonimo, tipo_contrato_sinonimo, fecha_inicio, fecha_termino, estado_disponible)"
            + " VALUES (7002, 7002, 71, '2031-01-01', '2031-12-31', 1)",
        "INSERT INTO reserva (folio, paciente_sinonimo, prestador_sinonimo, centro_sinonimo, servicio_sinonimo, especialidad_sinonimo,"
            + " fecha, hora, tipo_paciente, prestacion_sinonimo, usuario_creacion, observacion, obs_reserva, anulada, total_a_pagar,"
            + " codigofonasa, convenio, prevision) VALUES"
            + " (7101, 7100, 7001, 71, 71, 71, '2031-05-05', '10:30', 72, 72, 'jperez', 'Traer examenes', NULL, 'N', 15000, '0101001', 'Convenio A', 'Isapre'),"
            + " (7102, 7100, 7001, 71, 71, 71, '2031-05-05', '11:00', 71, NULL, 'jperez', NULL, 'Anulada por el paciente', 'S', -1, NULL, NULL, NULL)",
        "DELETE FROM med_omi_interconsulta WHERE paciente_sinonimo = 7100", "DELETE FROM med_omi_orden WHERE paciente_sinonimo = 7100",
        "DELETE FROM med_omi_paciente WHERE sinonimo = 7100", "INSERT INTO med_omi_paciente VALUES (7100)",
        "INSERT INTO med_omi_interconsulta (paciente_sinonimo, especialidad) VALUES (7100, 'Cardiologia')",
        "INSERT INTO med_omi_orden (paciente_sinonimo, prestacion) VALUES (7100, 'Ecocardiograma')");
  }

  @Test
  public void leeYGuardaLaModalidadDeUnContrato() throws Exception {
    ModalidadAtencionDAO dao = new ModalidadAtencionDAO();
    ModalidadAtencionDTO nueva = new ModalidadAtencionDTO(7002);
    // A modality starting on 01/05 with UB 20, plus patient type 71 set to "2" in the per-type
    // table of String keys and values.
    nueva.AgregarModalidad(DatosSaludUC.fecha("01/05/2031"), 20);
    Hashtable ubPaciente = new Hashtable();
    ubPaciente.put("71", "2");
    nueva.setDuracionPacientes(ubPaciente);
    String msg = dao.agregarModalidad(nueva, "jperez");
    // The returned message ends with one sentence per saved part, here the per-type UB for type
    // 71.
    assertTrue(msg, msg.endsWith("agregada. UB del tipo de paciente 71 agregada. "));

    // Read on a date inside the modality, ubmin is a list and ubxtippac and descxtipo are tables
    // keyed by patient type.
    Hashtable leida = dao.getDatos(7002, DatosSaludUC.fecha("15/05/2031")).GetModalidadAtencion();
    assertEquals("[20]", leida.get("ubmin").toString());
    assertEquals("{71=2}", leida.get("ubxtippac").toString());
    assertEquals("{71=Nuevo}", leida.get("descxtipo").toString());
    // The capacity id arrives as a String in the first element of sinonimo_capacidad, and the
    // update and delete calls below need it.
    int capacidad = Integer.parseInt((String) ((Vector) leida.get("sinonimo_capacidad")).elementAt(0));

    ModalidadAtencionDTO cambio = new ModalidadAtencionDTO(7002);
    // This overload takes the existing capacity id, so the update changes UB to 30 and, through
    // the same reused table, type 71 to "3".
    cambio.AgregarModalidad(capacidad, DatosSaludUC.fecha("01/05/2031"), 30);
    ubPaciente.put("71", "3");
    cambio.setDuracionPacientes(ubPaciente);
    dao.actualizarModalidad(cambio, "jperez");
    leida = dao.getDatos(7002, DatosSaludUC.fecha("15/05/2031")).GetModalidadAtencion();
    assertEquals("[30] {71=3}", leida.get("ubmin") + " " + leida.get("ubxtippac"));

    // The per-type UB has to be deleted before the capacity, and once both are gone the read gives
    // an empty list and an empty table.
    assertEquals("UB del tipo de paciente 71 eliminada. ", dao.eliminarUB(cambio, "jperez"));
    assertEquals("S-Capacidad eliminada", dao.eliminarCapacidadAtencion(capacidad));
    leida = dao.getDatos(7002, DatosSaludUC.fecha("15/05/2031")).GetModalidadAtencion();
    assertEquals("[] {}", leida.get("ubmin") + " " + leida.get("ubxtippac"));
  }

  @Test
  public void unaReservaConSuValorizacion() throws Exception {
    // Reservation 7101 is read with its prestacion and patient-type descriptions, and its
    // valuation comes from the total_a_pagar, convenio, prevision and codigofonasa columns
    // inserted in setup.
    ReservaDTO dto = new ReservaDAO().getReservaPorFolio(7101);
    Reserva r = dto.getReserva();
    assertEquals("10:30 72 Electrocardiograma Control", r.getHora() + " " + r.getPrestacion() + " " + r.getDescripcionPrestacion()
        + " " + r.getDescripcionTipoPaciente());
    assertEquals("jperez Traer examenes", dto.getUsuarioCreacion() + " " + dto.getObservacion());
    assertEquals("15000 Convenio A Isapre 0101001", r.getValorizacion().getTotal() + " " + r.getValorizacion().getConvenio()
        + " " + r.getValorizacion().getPrevision() + " " + r.getValorizacion().getCodigoFonasa());

    // The annulled folio is read through getReservaAnulada, which exposes the obs_reserva text and
    // is expected to carry no valuation.
    ReservaDTO anulada = new ReservaDAO().getReservaAnulada(7102);
    assertEquals("Anulada por el paciente", anulada.getObservacionReserva());
    assertNull(anulada.getReserva().getValorizacion());
  }

  @Test
  public void datosDelPaciente() throws Exception {
    Paciente p = new Paciente(7100);
    // The date and time go in as Strings; 10:30 counts the active reservation, while the 11:00
    // reservation is annulled and counts 0.
    assertEquals(1, p.getCantidadReservasPorFechaHora("05/05/2031", "10:30"));
    assertEquals(0, p.getCantidadReservasPorFechaHora("05/05/2031", "11:00"));
    assertTrue(p.isOMI());
    assertEquals(1, p.getInterconsultasOMI().size());
    assertEquals(1, p.getOrdenesMedicasOMI().size());
    // 7199 has no med_omi_paciente row in this setup, so it is not OMI.
    assertFalse(new Paciente(7199).isOMI());
  }

  @Test
  public void datosDeUnaPersona() throws Exception {
    Persona p = new Persona(7001);
    assertEquals("Juan Soto Vera 7001-K", p.getNombres() + " " + p.getApellidoPaterno() + " " + p.getApellidoMaterno() + " " + p.getRut());
    // The RUT lookup accepts surrounding spaces, and a RUT with no person row gives null.
    assertEquals(7001, Persona.getPersona(" 7001-K ").getSinonimo());
    assertNull(Persona.getPersona("1-9"));
    assertEquals("OK", new PersonaDAO().setEmail(7001, "jsoto@hospital.example"));
    assertEquals("jsoto@hospital.example", new Persona(7001).getEmail());
    // The saved e-mail is read back both through the constructor and through the RUT lookup.
    assertEquals("jsoto@hospital.example", Persona.getPersona("7001-K").getEmail());
    // sin fila de persona no hay persona vacia
    try {
      // A missing person is expected to throw a RuntimeException on first use, and fail() throws
      // an AssertionError, which this catch does not swallow.
      new Persona(9999999).getNombres();
      fail();
    } catch (RuntimeException e) {
    }
  }

  @Test
  public void feriados() throws Exception {
    assertTrue(CalendarioFeriados.getSingletonObject().esFeriado(DatosSaludUC.fecha("17/03/2031")));
    assertFalse(CalendarioFeriados.getSingletonObject().esFeriado(DatosSaludUC.fecha("18/03/2031")));
  }

  @Test
  public void nombresDeLosCatalogos() throws Exception {
    Centro centro = new Centro(71);
    assertEquals("Centro Norte C71 Av. Uno 100 T71", centro.getNombre() + " " + centro.CodigoCentro() + " " + centro.getDireccion()
        + " " + centro.CodigoTYC());
    // The constructor that also takes a name still yields the TYC code of centre 71.
    assertEquals("T71", new Centro(71, "Centro Norte").CodigoTYC());
    assertEquals("Consultas ambulatorias S71", new Servicio(71).getNombre() + " " + new Servicio(71).getCodigo());
    Especialidad especialidad = new Especialidad(71);
    assertEquals("Cardiologia CAR 2 1", especialidad.getNombre() + " " + especialidad.getCodigo() + " "
        + especialidad.getSubespecialidades().size() + " " + especialidad.getAreasDeInteres().size());
    assertEquals("Control CON", new TipoPaciente(72).getDescripcionTipoPac() + " " + new TipoPaciente(72).getCodigoTipoPac());
    assertEquals("Ecocardiograma", new Prestacion(71).getNombre());
    assertEquals("Medicina Interna", new Departamento(71).getNombre());
    TipoContrato tipo = new TipoContrato(71);
    // Checks years, term description and the permission for several patients per UB of contract
    // type 71.
    assertEquals("Planta 2 Dos años true", tipo.getDescripcion() + " " + tipo.getAños() + " " + tipo.getDescripcionPlazo() + " "
        + tipo.getAutorizadoVariosPacientesXUB());
    Recurso recurso = new Recurso(71);
    assertEquals("Sala de ecografia R71 71 71 Ecocardiograma", recurso.getDescripcion() + " " + recurso.getCodigo() + " "
        + recurso.getCentro().getSinonimo() + " " + recurso.getTipo() + " " + ((Prestacion) recurso.getPrestaciones().elementAt(0)).getNombre());
  }
}
