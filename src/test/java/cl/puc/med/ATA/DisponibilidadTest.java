/*
 * Checks ATA agenda availability, intervals, reservation counts, contracts, modalities, holidays,
 * relocations and patient agreements against a substitute database. prepara runs once and adds
 * doctors 502 to 504 with their contracts, modalities, agendas and reservations. It also adds a
 * holiday, an agreement, a fee, a patient agreement and a rule for user opera1. Most of these
 * inserts use ON CONFLICT DO NOTHING, so rerunning the class does not fail on existing rows. The
 * helpers d, f, h, convenios and disponible build the dates, tables and agreement settings the
 * tests pass to MedicoATA, LibroDeReservas and the DAOs. All tests share the centre C and the
 * specialty E.
 */
package cl.puc.med.ATA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/**
 * Disponibilidad de agenda (005) sobre la base sustituta. Medico 501 y paciente 9001: datos de ejemplo
 * de stubs/db/05_ata.sql. Medico 502: bloqueado, lunes a viernes 10-11, UB de 15 minutos sin sobrecupo.
 */
public class DisponibilidadTest {

  /**
   * Sinonimos 1 and 10 match the centre and specialty columns of every doctor row inserted in
   * prepara.
   */
  static final Centro C = new Centro(1);
  static final Especialidad E = new Especialidad(10);

  @BeforeClass
  public static void prepara() throws Exception {
    // Runs before the SQL, so the web-service setup is in place when the rows are inserted.
    EntornoPrueba.serviciosWeb();
    // The delete comes first because the ws_perfil_regla insert has no ON CONFLICT clause; without
    // it, every run would add another rule for opera1. Doctor 502 gets a 10:00 to 11:00 agenda
    // with 15-minute units, so 60 / 15 = 4 slots, and its four reservations at 10:00, 10:15, 10:30
    // and 10:45 fill that day. Doctor 504 has a 09:00 to 09:30 agenda, which gives two 15-minute
    // slots under its later modality.
    EntornoPrueba.sql("jdbc/cached/Ataweb_CachedPoolDS",
        "DELETE FROM ws_perfil_regla WHERE usuario = 'opera1'",
        "INSERT INTO atamedi VALUES (502, 1, 10, 'S', 'N'), (503, 1, 10, 'N', 'S'), (504, 1, 10, 'N', 'S') ON CONFLICT DO NOTHING",
        "INSERT INTO atacont VALUES (2, 502, 1, 10, 1, 'N', 0, 0, '2030-01-01'), (3, 504, 1, 10, 1, 'N', 0, 0, '2036-01-01')"
        + " ON CONFLICT DO NOTHING",
        "INSERT INTO atamoda VALUES (3, 2, '2030-01-01', 15, 1, 'N', 0), (4, 3, '2036-01-01', 30, 1, 'N', 0),"
        + " (5, 3, '2036-06-01', 15, 1, 'S', 3) ON CONFLICT DO NOTHING",
        "INSERT INTO atacont_ub VALUES (2, 1, 1), (3, 1, 1) ON CONFLICT DO NOTHING",
        "INSERT INTO ataagen VALUES (4, 2, 147315, '10:00', '11:00', '2036-01-01', '2036-12-31'),"
        + " (5, 3, 13835, '09:00', '09:30', '2036-01-01', '2036-12-31') ON CONFLICT DO NOTHING",
        "INSERT INTO ataagen_tipa VALUES (4, 1, 1), (5, 1, 1) ON CONFLICT DO NOTHING",
        "INSERT INTO ataferi VALUES ('2037-01-01', 'Ano nuevo') ON CONFLICT DO NOTHING",
        "INSERT INTO ataconv VALUES ('EMP', 'PUC', 'Convenio PUC', 'S', '2000-01-01') ON CONFLICT DO NOTHING",
        "INSERT INTO ataaran VALUES (100, 'BAN', 25000) ON CONFLICT DO NOTHING",
        "INSERT INTO atarese VALUES (8, 502, 1, 10, 9011, '2036-03-04', '10:00', 1, 0, 100, 0, null, null, 'FON', 'A'),"
        + " (9, 502, 1, 10, 9012, '2036-03-04', '10:15', 1, 0, 100, 0, null, null, 'FON', 'A'),"
        + " (10, 502, 1, 10, 9013, '2036-03-04', '10:30', 1, 0, 100, 0, null, null, 'FON', 'A'),"
        + " (11, 502, 1, 10, 9014, '2036-03-04', '10:45', 1, 0, 100, 0, null, null, 'FON', 'A'),"
        + " (13, 504, 1, 10, 9001, '2036-06-23', '09:00', 1, 0, 100, 0, null, null, 'BAN', 'ISAP'),"
        + " (14, 504, 1, 10, 9001, '2036-06-30', '09:00', 1, 0, 100, 0, null, null, 'BAN', 'ISAP'),"
        + " (15, 504, 1, 10, 9002, '2036-06-30', '09:15', 1, 0, 100, 0, null, null, 'BAN', 'ISAP') ON CONFLICT DO NOTHING",
        "INSERT INTO ws_paciente_convenio VALUES (9004, 'FON', 'A', 'Fonasa A', 'EMP', 'PUC', 'Convenio PUC', 'FON', 'A', 'Fonasa A')"
        + " ON CONFLICT DO NOTHING",
        "INSERT INTO ws_perfil_regla (sistema, usuario, funcion_plsql, operador, operando1, operando2, tipo_operandos)"
        + " VALUES ('SACV1', 'opera1', 'ATAWEB_FN_AUSENCIA_POR_MEDICO', '==', 'SOBRECUPO_SINONIMO', '\"1\"', 'INT')");
  }

  /**
   * Parses at local midnight. A new SimpleDateFormat is made on every call.
   */
  static Date d(String fecha) throws Exception {
    return new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
  }

  static String f(Date fecha) {
    return new SimpleDateFormat("yyyy-MM-dd").format(fecha);
  }

  /**
   * Takes alternating keys and values: h("a", 1, "b", 2) maps a to 1 and b to 2. An odd count
   * throws ArrayIndexOutOfBoundsException.
   */
  static Hashtable h(Object... pares) {
    Hashtable t = new Hashtable();
    for (int i = 0; i < pares.length; i += 2) t.put(pares[i], pares[i + 1]);
    return t;
  }

  /**
   * Configuracion de convenios como la arma una pagina: el miercoles de 8 a 9 se abre a todo
   * convenio dentro del plazo (en horas desde ahora); fuera de el, el bloque preferencial es solo
   * para el convenio EMP/PUC.
   */
  static Hashtable convenios(String plazo) {
    // The Wednesday 8:00 to 9:00 block opens to any agreement type and code through the "*"
    // entries, within the plazo, which is passed as text.
    Hashtable caducable = h("dia", "MIE", "hora_inicio", new Hora(8, 0), "hora_termino", new Hora(9, 0), "sinonimo", "1",
        "plazo", plazo, "centro_sin", "1", "espec_sin", "-1", "convenios_post", new Vector(List.of(h("tipo", "*", "codigo", "*"))));
    // Only an EMP/PUC agreement qualifies for the preferential block.
    Hashtable preferencial = h("sinonimo", "2", "centro_sin", "-1", "espec_sin", "-1",
        "convenios_pref", new Vector(List.of(h("tipo", "EMP", "codigo", "PUC"))));
    return h("horarios_caducables", new Vector(List.of(caducable)), "convenios_preferenciales", new Vector(List.of(preferencial)));
  }

  /**
   * A new MedicoATA is built on every call. The result is one of the codes the tests expect: "S",
   * "N" or "SC".
   */
  static String disponible(int medico, String fecha, int paciente, String plazo) throws Exception {
    return new MedicoATA(medico, C, E).isDisponibleDia(d(fecha), convenios(plazo), new Paciente(paciente));
  }

  @Test
  public void disponibilidadDelDia() throws Exception {
    assertEquals("S", disponible(501, "2036-03-07", 9001, "0"));
    assertEquals("N", disponible(501, "2036-03-04", 9001, "0")); // sin agenda
    assertEquals("N", disponible(501, "2036-03-14", 9001, "0")); // feriado
  }

  /** Desde un martes, dia sin agenda: salta el miercoles preferencial, la ausencia y el feriado. */
  @Test
  public void siguientesDiasDisponibles() throws Exception {
    MedicoATA m = new MedicoATA(501, C, E);
    m.cargaContrato(d("2036-03-04"));
    // Asks for three days starting from a Tuesday, which the result does not contain because 501
    // has no agenda on Tuesdays.
    Vector dias = m.getSiguientesDiasDisponibles(d("2036-03-04"), 3, convenios("0"), new Paciente(9001));
    assertEquals("[2036-03-07, 2036-03-17, 2036-03-21]", dias.stream().map(x -> f((Date) x)).toList().toString());
  }

  /** El viernes 7: 9:20 reservado y a las 9:00 solo un sobrecupo, que no ocupa la UB. */
  @Test
  public void intervalosDisponibles() throws Exception {
    ConjuntoIntervalos ci = new MedicoATA(501, C, E).getIntervalosDisponibles(d("2036-03-07"));
    // The Friday agenda runs 9:00 to 10:00 with the 20-minute unit shown in
    // agendaContratoYModalidad, which gives three intervals. The reserved 9:20 interval leaves
    // two.
    assertEquals(2, ci.getCantidad());
    assertEquals("09:00-09:20", ci.getIntervalo(0).getHoraInicio() + "-" + ci.getIntervalo(0).getHoraTermino());
    assertEquals("09:40-10:00", ci.getIntervalo(1).getHoraInicio() + "-" + ci.getIntervalo(1).getHoraTermino());
  }

  @Test
  public void estadoDeLosIntervalosYHoraLibre() throws Exception {
    LibroDeReservas libro = new LibroDeReservas(501, C, E, d("2036-03-07"));
    // The keys match the interval starts counted in minutes from midnight: 9 * 60 = 540, then 560
    // and 580 for 9:20 and 9:40. The Thursday keys 480, 500 and 520 are 8:00, 8:20 and 8:40.
    assertEquals(h("540", "1000N", "560", "1N", "580", "0N"), libro.getEstadoIntervalosDelDia(d("2036-03-07")));
    assertTrue(libro.esDisponibleHora(d("2036-03-07"), new Hora(9, 40), 1));
    assertFalse(libro.esDisponibleHora(d("2036-03-07"), new Hora(9, 20), 1));
    assertFalse(libro.esDisponibleHora(d("2036-03-07"), new Hora(9, 10), 1)); // no empieza un intervalo
    assertEquals(h("480", "0P", "500", "0P", "520", "0P"), libro.getEstadoIntervalosDelDia(d("2036-03-05")));
  }

  @Test
  public void cuentasDeReservas() throws Exception {
    MedicoATA m = new MedicoATA(501, C, E);
    m.cargaContrato(d("2036-03-03"));
    LibroDeReservas libro = m.getReservas();
    Date lunes = d("2036-03-03");
    assertEquals(4, libro.getReservasDia(lunes).size());
    assertEquals(4, libro.getUBReservadas(lunes)); // dos de tipo 1 (1 UB) y una de tipo 2 (2 UB); el sobrecupo no
    assertEquals(2, libro.getCantidadReservasTipoPaciente(lunes, 1));
    // Limiting the count to the 8:00 to 9:00 interval leaves one of the two type-1 reservations of
    // that Monday.
    assertEquals(1, libro.getCantidadReservasTipoPaciente(lunes, 1, new IntervaloAgenda(new Hora(8, 0), new Hora(9, 0), lunes, lunes, 0)));
    assertEquals(1, libro.getCantidadReservasHora(lunes, new Hora(8, 0)));
  }

  @Test
  public void agendaContratoYModalidad() throws Exception {
    MedicoATA m = new MedicoATA(501, C, E);
    m.cargaContrato(d("2036-03-03"));
    ContratoATA contrato = m.getContrato();
    Agenda agenda = contrato.getAgenda();
    // The Monday runs from 8:00 to 10:00 with 20-minute units, 120 / 20 = 6. The absence from 9:00
    // to 10:00 covers three of them, the same three marked -1N in the ausencias test.
    assertEquals(6, agenda.getUBAgendadas(d("2036-03-03"), 20));
    assertEquals(3, agenda.getUBAusencias(d("2036-03-03"), 20));
    assertFalse(agenda.isPlanificado(d("2036-03-04")));
    assertEquals("[13835, 13837, 13839]", agenda.getDiasDeLaSemana().toString());
    assertEquals(1, contrato.getCantidadPacienteTipo(2, d("2036-03-03"), new Hora(8, 30)));
    ModalidadAtencion ma = contrato.getModalidadVigente(d("2036-03-05"));
    // The modality valid on the Thursday ends on a later Tuesday. From that date a modality with
    // 30-minute units, 2 patients per unit and no overbooking applies, as checked just below.
    assertEquals("20 1 2036-03-17", ma.getUb() + " " + ma.getNumPacxUb() + " " + f(ma.getFechaTermino()));
    assertTrue(contrato.getTieneSobrecupo());
    assertEquals(2, contrato.getNumSobrecupo());
    assertEquals("2", contrato.getUBxTipoPaciente().get("2"));
    assertEquals("Preferencial", contrato.getTiposPacientes().get("3"));
    ma = contrato.getModalidadVigente(d("2036-03-24"));
    assertEquals("30 2", ma.getUb() + " " + ma.getNumPacxUb());
    assertFalse(contrato.getTieneSobrecupo());
  }

  @Test
  public void feriados() throws Exception {
    // The calendar is a shared singleton. The new-year holiday comes from the ataferi row inserted
    // in prepara.
    CalendarioFeriados calendario = CalendarioFeriados.getSingletonObject();
    assertTrue(calendario.esFeriado(d("2036-03-14")));
    assertFalse(calendario.esFeriado(d("2036-03-13")));
    assertTrue(calendario.esFeriado(d("2037-01-01")));
  }

  /** Las reglas del usuario opera1 le ocultan los sobrecupos. */
  @Test
  public void reservasPorReubicar() throws Exception {
    // User "otro" has no rule, so it sees three reservations, while opera1 sees two.
    Vector v = new LibroDeReservasPorReubicar(1, 10, 501, "otro").getReservas();
    assertEquals(3, v.size());
    ReservaPorReubicar r = (ReservaPorReubicar) v.get(0);
    assertEquals("4 09:20 null Nuevo", r.getFolio() + " " + r.getHora() + " " + r.getReemplazante() + " " + r.getDescripcionTipoPaciente());
    r = (ReservaPorReubicar) v.get(1);
    assertEquals("6 503 Centro San Joaquin", r.getFolio() + " " + r.getReemplazante().getSinonimo() + " " + r.getCentro().getNombre());
    assertEquals(2, new LibroDeReservasPorReubicar(1, 10, 501, "opera1").getReservas().size());
    v = new LibroDeReservasPorReubicar("opera1").getReservas();
    assertEquals(2, v.size());
    r = (ReservaPorReubicar) v.get(0);
    assertEquals("501 503 2 Consulta medica", r.getMedico().getSinonimo() + " " + r.getReemplazante().getSinonimo() + " "
        + r.getCantidad() + " " + r.getDescripcionPrestacion());
    assertEquals(1, ((ReservaPorReubicar) v.get(1)).getCantidad());
  }

  @Test
  public void reservaPorFolio() throws Exception {
    ReservaDTO dto = new ReservaDAO().getReservaPorFolio(5);
    Reserva r = dto.getReserva();
    assertEquals("2036-03-07 09:20 Nuevo Consulta medica", f(r.getFecha()) + " " + r.getHora() + " " + r.getDescripcionTipoPaciente()
        + " " + r.getDescripcionPrestacion());
    ValorizacionReserva v = r.getValorizacion();
    assertEquals("25000 0101001 BAN ISAP", v.getTotal() + " " + v.getCodigoFonasa() + " " + v.getConvenio() + " " + v.getPrevision());
    assertEquals("opera1 Control anual", dto.getUsuarioCreacion() + " " + dto.getObservacion());
    // Folio 8 is a FON reservation inserted in prepara; only BAN has a fee row (25000), so no
    // valuation is built.
    assertNull(new ReservaDAO().getReservaPorFolio(8).getReserva().getValorizacion()); // FON sin arancel
  }

  @Test
  public void convenioYPrevisionDelPaciente() throws Exception {
    Paciente p = new Paciente(9001);
    assertEquals(h("tipo", "ISA", "codigo", "BAN", "descripcion", "Banmedica", "vigente", "S", "origen", "NUC"), p.getConvenio());
    assertEquals(h("tipo", "ISA", "codigo", "ISAP", "descripcion", "Isapre", "vigente", "N", "origen", "NUC"), p.getPrevision());
    assertFalse(p.esPreferencial());
    // 9004 takes its EMP/PUC prevision from the ws_paciente_convenio row inserted in prepara.
    p = new Paciente(9004);
    assertEquals(h("tipo", "EMP", "codigo", "PUC", "descripcion", "Convenio PUC", "vigente", "S", "origen", "GC"), p.getPrevision());
    assertTrue(p.esPreferencial());
    // sin datos de persona no hay paciente vacio
    try {
      // fail throws AssertionError, which is not a RuntimeException, so the catch does not hide a
      // missing exception.
      new Paciente(9999).getConvenio();
      fail();
    } catch (RuntimeException e) {
    }
  }

  /**
   * Carga masiva en el orden que el codigo pide: contratos, agendas y libros de cada medico;
   * cargaContrato con ellos; luego las modalidades, que leen el contrato ya puesto.
   */
  @Test
  public void cargaMasiva() throws Exception {
    Date fecha = d("2036-03-05");
    Vector medicos = new Vector(List.of(new MedicoATA(501, C, E), new MedicoATA(502, C, E)));
    Vector contratos = new ContratoATA_DAO().getDatos(fecha, medicos);
    Vector agendas = new AgendaDAO().getDatos(fecha, medicos);
    Vector libros = new LibroDeReservasDAO().getDatos(fecha, medicos);
    for (int i = 0; i < medicos.size(); i++)
      ((MedicoATA) medicos.get(i)).cargaContrato(fecha, (LibroDeReservasDTO) libros.get(i), (ContratoATA_DTO) contratos.get(i),
          (AgendaDTO) agendas.get(i));
    // The modalities come back in the same order as medicos: index 0 is 501 with 20-minute units,
    // and index 1 is 502 with the 15-minute units inserted in prepara.
    Vector modalidades = new ModalidadAtencionDAO().getDatos(d("2036-03-01"), d("2036-03-31"), medicos);
    MedicoATA m501 = (MedicoATA) medicos.get(0), m502 = (MedicoATA) medicos.get(1);
    assertEquals(20, m501.getContrato().getModalidadVigente(fecha, (ModalidadAtencionDTO) modalidades.get(0)).getUb());
    assertEquals(15, m502.getContrato().getModalidadVigente(fecha, (ModalidadAtencionDTO) modalidades.get(1)).getUb());
    assertEquals(2, m501.getReservas().getIntervalosDisponibles(d("2036-03-07")).getCantidad());
    // Doctor 502's four reservations fill its only hour on the Tuesday, so no interval is left.
    assertEquals(0, m502.getReservas().getIntervalosDisponibles(d("2036-03-04")).getCantidad());
    assertEquals(5, m502.getContrato().getAgenda().getDiasDeLaSemana().size()); // lunes a viernes
  }

  /** Dia lleno: con sobrecupo en el contrato "SC", sin el "N". */
  @Test
  public void sobrecupo() throws Exception {
    MedicoATA m = new MedicoATA(501, C, E);
    // 501's Monday is fully booked, and its contract on that date allows overbooking, so the
    // answer is "SC".
    assertEquals("SC", m.isDisponibleDia(d("2036-03-03"), convenios("0"), new Paciente(9001)));
    assertTrue(m.isReservadoCompleto(d("2036-03-03")));
    // Doctor 502 is also full on its Tuesday, but its contract has no overbooking, so the answer
    // is "N".
    assertEquals("N", disponible(502, "2036-03-04", 9001, "0"));

    // 504: UB de 30 sin sobrecupo desde el inicio del contrato, UB de 15 con sobrecupo desde junio
    m = new MedicoATA(504, C, E);
    // On that day both 15-minute slots (9:00 and 9:15) are booked, and the later modality allows
    // overbooking.
    assertEquals("SC", m.isDisponibleDia(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2036-06-30 10:00"), convenios("0"), new Paciente(9001)));
    ConjuntoIntervalos ci = m.getReservas().getIntervalosDisponibles(d("2036-06-23"));
    assertEquals("1 09:15-09:30", ci.getCantidad() + " " + ci.getIntervalo(0).getHoraInicio() + "-" + ci.getIntervalo(0).getHoraTermino());
  }

  /** Bloque preferencial del miercoles: cerrado a BAN, abierto a EMP/PUC y, dentro del plazo, a todos. */
  @Test
  public void conveniosPreferencialesYPlazo() throws Exception {
    // Patient 9001's agreement is BAN, so with plazo "0" the preferential Wednesday stays closed.
    assertEquals("N", disponible(501, "2036-03-05", 9001, "0"));
    assertEquals("S", disponible(501, "2036-03-05", 9004, "0"));
    // A plazo of 1000000 hours, about 114 years, reaches past the test dates, so the wildcard
    // agreement opens the block.
    assertEquals("S", disponible(501, "2036-03-05", 9001, "1000000"));
  }

  @Test
  public void ausencias() throws Exception {
    MedicoATA m = new MedicoATA(501, C, E);
    // A full-day absence gives "N" even though the agenda is planned for that Monday.
    assertEquals("N", m.isDisponibleDia(d("2036-03-10"), convenios("0"), new Paciente(9001)));
    assertTrue(m.isAusenciaCompleta(d("2036-03-10")));
    LibroDeReservas libro = new LibroDeReservas(501, C, E, d("2036-03-03"));
    assertEquals(h("480", "1001N", "500", "1N", "520", "1N", "540", "-1N", "560", "-1N", "580", "-1N"),
        libro.getEstadoIntervalosDelDia(d("2036-03-03")));
    // un cupo dentro de la ausencia parcial no se puede reservar
    assertFalse(libro.esDisponibleHora(d("2036-03-03"), new Hora(9, 0), 1));
  }
}
