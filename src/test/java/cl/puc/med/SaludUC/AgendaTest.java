/*
 * Exercises the scheduling model over seeded reservations: a provider's free slots and per-slot
 * state tables, day availability answers ("S", "N", "SC"), a resource's slots, absences that
 * remove slots, and the list of reservations to relocate. The class setup binds JNDI and inserts
 * six reservations once. Each test then reads through Contrato, LibroDeReservas or Recurso objects
 * built on the spot, so results reflect the database at that moment. Some tests insert agenda
 * rows, intervals or reservations that stay in place afterwards, while the overbooking test
 * restores its flag in a finally block.
 */
package cl.puc.med.SaludUC;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/**
 * Disponibilidad de prestadores y recursos, cupos del dia, ausencias y reservas por reubicar (007).
 * Reservas del prestador 7001: lunes 03/03/2031 un control a las 08:00 y la prestacion 72 a las
 * 09:00; martes 04/03 lleno (dos controles) y un sobrecupo a las 08:00. Del recurso 71: lunes 03/03
 * a las 14:00.
 */
public class AgendaTest {

  /**
   * Shared by every test and by libres, so all reads use the same centre and service id 71 as the
   * seeded reservations.
   */
  static final Centro CENTRO = new Centro(71);
  static final Servicio SERVICIO = new Servicio(71);
  /**
   * Set once in datos before any test runs, and used both as query dates and as expected values in
   * assertions.
   */
  static Date lunes, martes;

  @BeforeClass
  public static void datos() throws Exception {
    // Runs first, ahead of every EntornoPrueba.sql call and every DatosSaludUC insert that goes
    // through the V2 data source name.
    EntornoPrueba.enlazaJNDI();
    lunes = DatosSaludUC.fecha("03/03/2031");
    martes = DatosSaludUC.fecha("04/03/2031");
    // Arguments are folio, date, time, patient type, prestacion (0 is stored as NULL), sobrecupo
    // and the resource flag; 7003 is booked on resource 71 instead of provider 7001, and 7006 is
    // the martes 08:00 overbooking with sobrecupo 1.
    DatosSaludUC.reserva(7001, "2031-03-03", "08:00", 72, 0, 0, false);
    DatosSaludUC.reserva(7002, "2031-03-03", "09:00", 71, 72, 0, false);
    DatosSaludUC.reserva(7003, "2031-03-03", "14:00", 71, 71, 0, true);
    DatosSaludUC.reserva(7004, "2031-03-04", "08:00", 72, 0, 0, false);
    DatosSaludUC.reserva(7005, "2031-03-04", "08:30", 72, 0, 0, false);
    DatosSaludUC.reserva(7006, "2031-03-04", "08:00", 71, 0, 1, false);
  }

  /**
   * Joins the start time of each interval with single spaces and no leading space, so an empty set
   * gives "" and a repeated start time shows once per interval.
   */
  static String horas(ConjuntoIntervalos ci) {
    StringBuffer s = new StringBuffer();
    for (int i = 0; i < ci.getCantidad(); i++) s.append(i == 0 ? "" : " ").append(ci.getIntervalo(i).getHoraInicio());
    return s.toString();
  }

  /**
   * Builds a contract for provider 7001 valid on fecha and a reservation book for the shared
   * centre and service on that date, then asks it for free intervals on that same date.
   */
  static ConjuntoIntervalos libres(Date fecha) throws Exception {
    Contrato c = new Contrato(new Prestador(7001), fecha);
    return new LibroDeReservas(c, CENTRO, SERVICIO, fecha).getIntervalosDisponibles(fecha);
  }

  @Test
  public void cuposDelDiaDeUnPrestador() throws Exception {
    // un control ocupa 2 UB de 15 minutos; la prestacion 72 ocupa 3 en el intervalo de prestacion
    assertEquals("08:30 08:45 09:45", horas(libres(lunes)));

    LibroDeReservas libro = new LibroDeReservas(new Contrato(new Prestador(7001), lunes), CENTRO, SERVICIO, lunes);
    Vector estados = libro.getEstadoIntervalosDelDia(lunes);
    Hashtable cuenta = (Hashtable) estados.elementAt(0);
    // Keys are minutes from midnight in 15-minute steps, so 480 is 08:00 and 585 is 09:45. The
    // control at 08:00 fills 480 and 495, 510 and 525 are empty (the free 08:30 and 08:45), the
    // prestacion at 09:00 fills 540, 555 and 570, and 585 stays empty.
    assertEquals("1 1 0 0 1 1 1 0", cuenta.get("480") + " " + cuenta.get("495") + " " + cuenta.get("510") + " " + cuenta.get("525")
        + " " + cuenta.get("540") + " " + cuenta.get("555") + " " + cuenta.get("570") + " " + cuenta.get("585"));
    // The other tables of the same Vector, read at 540, hold the interval kind "PRE", a list with
    // 7001, and the folio 7002 of the 09:00 reservation.
    assertEquals("PRE", ((Hashtable) estados.elementAt(1)).get("540"));
    assertEquals("[7001]", ((Hashtable) estados.elementAt(2)).get("540").toString());
    assertEquals("7002", ((Hashtable) estados.elementAt(3)).get("540"));
    assertTrue(libro.esDisponibleHora(lunes, new Hora(8, 30), 1));
    assertFalse(libro.esDisponibleHora(lunes, new Hora(8, 0), 1));
    // Only reservation 7001 on lunes has patient type 72, because 7002 is type 71; only 7002
    // starts at 09:00.
    assertEquals(1, libro.getCantidadReservasTipoPaciente(lunes, 72));
    assertEquals(1, libro.getCantidadReservasHora(lunes, new Hora(9, 0)));
  }

  @Test
  public void disponibilidadDeUnPrestador() throws Exception {
    Contrato c = new Contrato(new Prestador(7001), lunes);
    assertEquals("S", c.isDisponibleDia(CENTRO, SERVICIO, lunes));
    // Expects "N" both for a day with no agenda and for a day with an agenda that the holiday
    // calendar marks, as the next comment shows.
    assertEquals("N", c.isDisponibleDia(CENTRO, SERVICIO, DatosSaludUC.fecha("05/03/2031")));   // sin agenda el miercoles
    assertEquals("N", c.isDisponibleDia(CENTRO, SERVICIO, DatosSaludUC.fecha("17/03/2031")));   // feriado
    // Searching from 01/03 for two days returns lunes and martes, compared through the list's
    // toString of the Date objects.
    assertEquals("[" + lunes + ", " + martes + "]",
        c.getSiguientesDiasDisponibles(CENTRO, SERVICIO, DatosSaludUC.fecha("01/03/2031"), 2).toString());
    // una agenda mas nueva, de los viernes de abril, se suma a la anual de los lunes
    EntornoPrueba.sql(DatosSaludUC.V2, "INSERT INTO agenda VALUES (7003, 7001, NULL, 71, 71, '2031-04-01', '2031-04-30', 'S', 2, 1, 1)",
        "INSERT INTO agenda_intervalo VALUES (7005, 7003, 13839, '08:00', '09:00', '2031-04-01', '2031-04-30', 'PAC', NULL)");
    // 07/04 is a Monday covered by the yearly agenda and 04/04 is a Friday covered only by the
    // April agenda just inserted, so both must answer "S"; the inserted rows are not removed.
    assertEquals("S S", c.isDisponibleDia(CENTRO, SERVICIO, DatosSaludUC.fecha("07/04/2031")) + " "
        + c.isDisponibleDia(CENTRO, SERVICIO, DatosSaludUC.fecha("04/04/2031")));
  }

  @Test
  public void sobrecupoCuandoElDiaEstaLleno() throws Exception {
    Contrato c = new Contrato(new Prestador(7001), martes);
    // martes already holds two controls, so the day answers "SC" instead of "S" while the agenda
    // keeps tiene_sobrecupo set to 'S'.
    assertEquals("SC", c.isDisponibleDia(CENTRO, SERVICIO, martes));
    assertTrue(c.isReservadoCompleto(CENTRO, SERVICIO, martes));
    LibroDeReservas libro = new LibroDeReservas(c, CENTRO, SERVICIO, martes);
    // Checked as a literal string at 480, the slot that holds both a control and the 7006
    // overbooking.
    assertEquals("1001", ((Hashtable) libro.getEstadoIntervalosDelDia(martes).elementAt(0)).get("480"));
    try {
      // With the flag set to 'N' the same full day answers "N", and the finally block puts 'S'
      // back so the agenda row is left as the setup expects.
      EntornoPrueba.sql(DatosSaludUC.V2, "UPDATE agenda SET tiene_sobrecupo = 'N' WHERE sinonimo = 7001");
      assertEquals("N", new Contrato(new Prestador(7001), martes).isDisponibleDia(CENTRO, SERVICIO, martes));
    } finally {
      EntornoPrueba.sql(DatosSaludUC.V2, "UPDATE agenda SET tiene_sobrecupo = 'S' WHERE sinonimo = 7001");
    }
  }

  @Test
  public void disponibilidadYCuposDeUnRecurso() throws Exception {
    Recurso recurso = new Recurso(71);
    // Resource 71 only has a Monday agenda, so the seeded Monday answers "S" and the Tuesday
    // answers "N".
    assertEquals("S", recurso.isDisponibleDia(lunes));
    assertEquals("N", recurso.isDisponibleDia(martes));
    // lunes 03 y 10; el 17 es feriado y la busqueda se detiene a los 17 dias
    assertEquals(2, recurso.getSiguientesDiasDisponibles(DatosSaludUC.fecha("01/03/2031"), 3).size());
    // Only one agenda of type 71 covers the single-day range lunes to lunes.
    assertEquals(1, recurso.getAgendas(71, lunes, lunes).size());

    // el 03/03 empieza un periodo de modalidad (UB 20) que termina el 24/03
    assertEquals(20, recurso.getModalidadAtencion(lunes).getUb());
    // 2 pacientes por UB: 14:00 tiene una reserva, 14:20 y 14:40 estan libres
    assertEquals("14:00 14:20 14:20 14:40 14:40", horas(recurso.getReservas(lunes).getIntervalosDisponibles(lunes)));
    Vector estados = recurso.getReservas(lunes).getEstadoIntervalosDelDia(lunes);
    // 840 is 14:00 in minutes, where reservation 7003 is counted once and its table of the third
    // kind holds a list with 7001.
    assertEquals("1", ((Hashtable) estados.elementAt(0)).get("840"));
    assertEquals("[7001]", ((Hashtable) estados.elementAt(2)).get("840").toString());

    // un intervalo de pacientes (PAC) en la agenda del recurso, solo el miercoles 05/02 (UB 30)
    Date miercoles = DatosSaludUC.fecha("05/02/2031");
    EntornoPrueba.sql(DatosSaludUC.V2, "INSERT INTO agenda_intervalo VALUES (7006, 7002, 13837, '14:00', '16:00', '2031-02-05', '2031-02-05', 'PAC', NULL)");
    DatosSaludUC.reserva(7010, "2031-02-05", "14:00", 71, 0, 0, true);
    // The new PAC interval applies only on that Wednesday with 30-minute steps; 14:00 is taken by
    // reservation 7010, which leaves 14:30, 15:00 and 15:30 with one place each.
    assertEquals("14:30 15:00 15:30", horas(recurso.getReservas(miercoles).getIntervalosDisponibles(miercoles)));
    // A freshly built Recurso also reports the Wednesday as available once the PAC interval
    // exists.
    assertEquals("S", new Recurso(71).isDisponibleDia(miercoles));
  }

  @Test
  public void ausenciasQueCortanCupos() throws Exception {
    Date dia = DatosSaludUC.fecha("10/03/2031");
    AusenciaDAO dao = new AusenciaDAO();
    AusenciaDTO ausencia = new AusenciaDTO();
    ausencia.setPrestadorSinonimo(7001);
    Vector centros = new Vector();
    centros.addElement(CENTRO);
    ausencia.setCentros(centros);
    ausencia.setFechaInicio(dia);
    ausencia.setFechaTermino(dia);
    ausencia.setHoraInicio(new Hora(8, 0));
    ausencia.setHoraTermino(new Hora(8, 30));
    ausencia.setMotivoSinonimo(71);
    // The return value counts reservations moved by the absence, and 10/03 has no reservations, so
    // it is 0.
    assertEquals(0, dao.crearAusencia(ausencia, "jperez"));
    // Without the absence the day has eight free 15-minute slots from 08:00 to 09:45; the absence
    // from 08:00 to 08:30 removes 08:00 and 08:15.
    assertEquals("08:30 08:45 09:00 09:15 09:30 09:45", horas(libres(dia)));
    assertFalse(new LibroDeReservas(new Contrato(new Prestador(7001), dia), CENTRO, SERVICIO, dia).esDisponibleHora(dia, new Hora(8, 0), 1));

    Vector ausencias = dao.obtenerAusencias(7001, dia, dia, null, false);
    assertEquals(1, ausencias.size());
    AusenciaDTO leida = (AusenciaDTO) ausencias.elementAt(0);
    assertEquals("08:30 71 71", leida.getHoraTermino() + " " + leida.getMotivoSinonimo() + " " + ((Centro) leida.getCentros().elementAt(0)).getSinonimo());
    leida.setHoraTermino(new Hora(9, 0));
    // Extending the end to 09:00 also removes 08:30 and 08:45, which leaves four slots; deleting
    // the absence restores all eight.
    dao.actualizarAusencia(leida, "jperez");
    assertEquals("09:00 09:15 09:30 09:45", horas(libres(dia)));

    leida = (AusenciaDTO) dao.obtenerAusencias(7001, dia, dia, null, false).elementAt(0);
    assertEquals(0, dao.eliminarAusencia(leida.getSinonimoCreacion()));
    assertEquals(8, libres(dia).getCantidad());
    // Motive descriptions are keyed by the motive id as a String.
    assertEquals("Congreso", dao.getMotivosAusencia().get("71"));
    assertEquals("Congreso", dao.getDescripcionMotivoAusencia(71));

    // una ausencia en dos centros cuenta las reservas movidas de ambos: 3 del 71 y 1 del 72
    Date otro = DatosSaludUC.fecha("31/03/2031");
    // Four reservations at the same hour on 31/03, all of them first in centre 71.
    for (int folio = 7011; folio <= 7014; folio++) DatosSaludUC.reserva(folio, "2031-03-31", "08:00", 72, 0, 0, false);
    // ON CONFLICT DO NOTHING lets the centre insert succeed when the row already exists, and folio
    // 7014 is then moved to centre 72, which leaves three reservations in 71 and one in 72.
    EntornoPrueba.sql(DatosSaludUC.V2, "INSERT INTO med_centro VALUES (72, 'Centro Sur', 'C72', 'T72', 'Av. Dos 200', 'N') ON CONFLICT DO NOTHING",
        "UPDATE reserva SET centro_sinonimo = 72 WHERE folio = 7014");
    // The centre is appended to the same Vector passed earlier to setCentros, and the absence is
    // reused with only its dates changed.
    centros.addElement(new Centro(72));
    ausencia.setFechaInicio(otro);
    ausencia.setFechaTermino(otro);
    assertEquals(4, dao.crearAusencia(ausencia, "jperez"));
    // Deleting the two-centre absence reports the same four reservations.
    assertEquals(4, dao.eliminarAusencia(((AusenciaDTO) dao.obtenerAusencias(7001, otro, otro, null, false).elementAt(0)).getSinonimoCreacion()));
  }

  @Test
  public void reservasPorReubicar() throws Exception {
    Date dia = DatosSaludUC.fecha("24/03/2031");
    // Two provider reservations at 08:15 and 08:30 and one resource reservation at 14:00, used to
    // show which of them the absence and the block catch.
    DatosSaludUC.reserva(7007, "2031-03-24", "08:15", 71, 0, 0, false);
    DatosSaludUC.reserva(7008, "2031-03-24", "08:30", 71, 0, 0, false);
    DatosSaludUC.reserva(7009, "2031-03-24", "14:00", 71, 71, 0, true);
    AusenciaDAO dao = new AusenciaDAO();
    AusenciaDTO ausencia = new AusenciaDTO();
    ausencia.setPrestadorSinonimo(7001);
    ausencia.setFechaInicio(dia);
    ausencia.setFechaTermino(dia);
    ausencia.setHoraInicio(new Hora(8, 0));
    ausencia.setHoraTermino(new Hora(8, 30));
    Hashtable reemplazos = new Hashtable();
    // Replacement providers are keyed by Integer; key 0 maps to provider 7010, which is later read
    // back as the reemplazante of the moved reservation.
    reemplazos.put(new Integer(0), new Integer(7010));
    ausencia.setReemplazantesSinonimos(reemplazos);
    // Only 7007 at 08:15 is moved, because 7008 starts exactly at the 08:30 end and stays in
    // place.
    assertEquals(1, dao.crearAusencia(ausencia, "jperez"));
    AusenciaDTO bloqueo = new AusenciaDTO();
    bloqueo.setRecursoSinonimo(71);
    bloqueo.setEsBloqueo(true);
    bloqueo.setFechaInicio(dia);
    bloqueo.setFechaTermino(dia);
    bloqueo.setHoraInicio(new Hora(14, 0));
    bloqueo.setHoraTermino(new Hora(15, 0));
    // A block on resource 71 from 14:00 to 15:00 moves reservation 7009 at 14:00.
    assertEquals(1, dao.crearAusencia(bloqueo, "jperez"));
    assertEquals(1, dao.obtenerBloqueosRecurso(71).size());

    // Filtered by centre, service and provider, the list holds only 7007. It carries replacement
    // 7010 and "Nuevo" as the description of patient type 71.
    Vector porMedico = new LibroDeReservasPorReubicar(71, 71, 7001).getReservas();
    assertEquals(1, porMedico.size());
    ReservaPorReubicar r = (ReservaPorReubicar) porMedico.elementAt(0);
    assertEquals("7007 7010 Nuevo", r.getFolio() + " " + r.getReemplazante().getSinonimo() + " " + r.getDescripcionTipoPaciente());
    assertEquals(7009, ((ReservaPorReubicar) new LibroDeReservasPorReubicar(new Recurso(71)).getReservas().elementAt(0)).getFolio());
    // With no filter the list holds both moved reservations, 7007 and 7009.
    assertEquals(2, new LibroDeReservasPorReubicar().getReservas().size());

    // el servicio de perfiles esconde al usuario "sinrecursos" las filas de recursos
    EntornoPrueba.serviciosWeb();
    // Clears every profile rule of system SACV2 on the common data source, then adds one rule for
    // user "sinrecursos" on ES_RECURSO, so this user's list keeps only the provider row.
    EntornoPrueba.sql("jdbc/cached/Comun_CachedPoolDS", "DELETE FROM ws_perfil_regla WHERE sistema = 'SACV2'",
        "INSERT INTO ws_perfil_regla (sistema, usuario, funcion_plsql, operador, operando1, operando2, tipo_operandos)"
            + " VALUES ('SACV2', 'sinrecursos', 'ATAWEB_FN_AUSENCIA', 'IGUAL', 'ES_RECURSO', '\"SI\"', 'STR')");
    Vector filtradas = new LibroDeReservasPorReubicar("sinrecursos").getReservas();
    assertEquals(1, filtradas.size());
    assertFalse(((ReservaPorReubicar) filtradas.elementAt(0)).esRecurso());

    // mover una reserva a la lista y sacarla
    Vector folios = new Vector();
    // Folios are passed as Strings inside the Vector; moving 7008 adds a second row for provider
    // 7001, and deleting it by folio leaves one row again.
    folios.addElement("7008");
    new ReservaDAO().moverReservaAReservaPorReubicar(folios);
    assertEquals(2, new LibroDeReservasPorReubicar(71, 71, 7001).getReservas().size());
    new ReservaPorReubicarDAO().EliminaReservaReubicarPorFolio(7008);
    assertEquals(1, new LibroDeReservasPorReubicar(71, 71, 7001).getReservas().size());
  }
}
