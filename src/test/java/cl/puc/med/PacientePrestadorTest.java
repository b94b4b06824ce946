/*
 * Checks the patient and provider classes against the Comun cached pool. Setup creates patient
 * 900011 with two bookings on 10 May 2024 with provider 900021, OMI data, a subspecialty and an
 * interest area. Provider 900021 and her centers, specialties and agenda come from the sample
 * data. Tests read everything through Paciente, Prestador, the catalog classes and PacienteDAO.
 */
package cl.puc.med;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.dao.PacienteDAO;
import cl.puc.med.omi.InterConsultaOMI;
import cl.puc.med.omi.OrdenMedicaOMI;

public class PacientePrestadorTest {

  @BeforeClass
  public static void prepara() throws Exception {
    // Deletes run before inserts so the class can rerun. Catalog rows shared with the sample data
    // use ON CONFLICT DO NOTHING. Person 900011 is created so Prestador(900011) can also be
    // described.
    EntornoPrueba.sql("jdbc/cached/Comun_CachedPoolDS",
        // 900021, sus centros, especialidades y agenda: datos de ejemplo (04_med.sql)
        "DELETE FROM med_persona WHERE sinonimo = 900011",
        "INSERT INTO med_persona (sinonimo, paterno, materno, nombres, sin_sexo) VALUES (900011, 'Diaz', 'Vera', 'Pedro', 1)",
        // reservas en la tabla donde reserva 005
        "DELETE FROM ataweb.atarese WHERE paciente_sinonimo = 900011",
        "INSERT INTO ataweb.atacent VALUES (9001, 'CSJ', 'Centro San Joaquin') ON CONFLICT DO NOTHING",
        "INSERT INTO ataweb.ataespe VALUES (9101, 'CAR', 'Cardiologia') ON CONFLICT DO NOTHING",
        "INSERT INTO ataweb.atatipa VALUES (9001, 'N', 'Nuevo') ON CONFLICT DO NOTHING",
        "INSERT INTO ataweb.atapres VALUES (9001, '0101001', 'Consulta medica') ON CONFLICT DO NOTHING",
        "INSERT INTO ataweb.atarese (folio, medico_sinonimo, centro_sinonimo, especialidad_sinonimo, paciente_sinonimo, fecha, hora, "
        + "tipo_paciente_sinonimo, prestacion_sinonimo) VALUES (900011, 900021, 9001, 9101, 900011, '2024-05-10', '10:30', 9001, 9001), "
        + "(900012, 900021, 9001, 9101, 900011, '2024-05-10', '11:00', 9001, 9001)",
        "DELETE FROM med_omi_paciente WHERE sinonimo = 900011",
        "DELETE FROM med_omi_interconsulta WHERE paciente_sinonimo = 900011",
        "DELETE FROM med_omi_orden WHERE paciente_sinonimo = 900011",
        "INSERT INTO med_omi_paciente VALUES (900011)",
        "INSERT INTO med_omi_interconsulta (paciente_sinonimo, especialidad, nombre_medico, medico_solicitante, ciap, fecha_solicitud) "
        + "VALUES (900011, 'Cardiologia', 'Dra. Rojas', 'Dr. Diaz', 'K86', '2024-04-02')",
        "INSERT INTO med_omi_orden (paciente_sinonimo, tipo_prestacion, prestacion, ciap) VALUES (900011, 'LAB', 'Hemograma', 'K86')",
        "DELETE FROM med_area_interes WHERE sinonimo = 9301",
        "DELETE FROM med_subespecialidad WHERE sinonimo = 9201",
        "INSERT INTO med_subespecialidad VALUES (9201, 'Arritmias', 'ARR', 9101)",
        "INSERT INTO med_area_interes VALUES (9301, 9101, 'HTA', 'Hipertension')");
  }

  @Test
  public void reservasPorFechaYHora() {
    Paciente p = new Paciente(900011);
    // Dates go in as dd/MM/yyyy and times as HH:mm. Only the 10:30 booking matches the first call,
    // and nothing matches on 11 May.
    assertEquals(1, p.getCantidadReservasPorFechaHora("10/05/2024", "10:30"));
    assertEquals(0, p.getCantidadReservasPorFechaHora("11/05/2024", "10:30"));
    // The 11:00 booking belongs to provider 900021, whose full name comes from the sample data as
    // first names, then both surnames.
    Hashtable reserva = (Hashtable) new PacienteDAO().getReservas(p, "10/05/2024", "11:00").get(0);
    assertEquals("Ana Rojas Soto", reserva.get("medico_nombre"));
  }

  @Test
  public void datosOMI() {
    Paciente p = new Paciente(900011);
    // isOMI is true only because setup inserted the med_omi_paciente row.
    assertTrue(p.isOMI());
    InterConsultaOMI ic = (InterConsultaOMI) p.getInterconsultasOMI().get(0);
    assertEquals("Cardiologia", ic.getEspecialidad());
    // fecha_solicitud is expected as a date whose toString gives the ISO form.
    assertEquals("2024-04-02", ic.getFechaSolicitud().toString());
    assertEquals("Hemograma", ((OrdenMedicaOMI) p.getOrdenesMedicasOMI().get(0)).getPrestacion());
    // 900021 has no OMI row, so isOMI is false and the order list is empty rather than null.
    Paciente q = new Paciente(900021);
    assertFalse(q.isOMI());
    assertTrue(q.getOrdenesMedicasOMI().isEmpty());
  }

  @Test
  public void especialidadesCentrosYAgendaDelPrestador() {
    Prestador p = new Prestador(900021);
    // These counts come from the sample data: three specialties over two centers.
    assertEquals(3, p.getEspecialidades().size());
    assertEquals(2, p.getCentros().size());
    // The agenda covers 15/06/2024 but not the same day a year later.
    assertTrue(p.tieneAgendaVigente("15/06/2024"));
    assertFalse(p.tieneAgendaVigente("15/06/2025"));
    Vector centros = p.getCentrosEspecialidad();
    assertEquals(2, centros.size());
    // Each entry pairs a Centro under "centro" with a Vector under "especialidades". CSJ is
    // expected second, so the order matters.
    Hashtable sanJoaquin = (Hashtable) centros.get(1);
    assertEquals("CSJ", ((Centro) sanJoaquin.get("centro")).getCodigoCentro());
    assertEquals(2, ((Vector) sanJoaquin.get("especialidades")).size());
  }

  @Test
  public void tituloYNombreDelPrestador() {
    // The title follows the person's sex. Setup gave 900011 sin_sexo 1, which yields "Dr.". The
    // format is title, first names, then both surnames.
    assertEquals("Dra. Ana Rojas Soto", new Prestador(900021).getDescripcion());
    assertEquals("Dr. Pedro Diaz Vera", new Prestador(900011).getDescripcion());
  }

  @Test
  public void catalogos() {
    Centro c = new Centro(9001);
    assertEquals("CSJ", c.getCodigoCentro());
    // The TYC code and the FCE flag of center 9001 come from the sample data.
    assertEquals("TYC1", c.CodigoTYC());
    assertTrue(c.isFCE_Habilitado());
    assertTrue(new Centro().getCentros().size() >= 2);
    Especialidad e = new Especialidad(9101);
    assertEquals("Cardiologia", e.getNombreEspecialidad());
    assertEquals("CSJ", e.getCodigoCentro());
    assertEquals(2, e.getEspecialidadesPorCentro(9001).size());
    // Shared catalogs may hold more rows than this class inserts, so only lower bounds are
    // checked.
    assertTrue(e.getEspecialidades().size() >= 3);
    SubEspecialidad s = new SubEspecialidad(9201);
    assertEquals("ARR", s.getCodigoSubEspecialidad());
    // Subspecialty 9201 is found through specialty 9101, to which setup linked it.
    assertEquals("Arritmias", ((SubEspecialidad) s.getSubEspecialidadesPorEspecialidad(9101).get(0)).getNombreSubEspecialidad());
    assertTrue(s.getSubEspecialidades().size() >= 1);
    AreaInteres a = new AreaInteres(9301);
    assertEquals("Hipertension", a.getDes_Flex());
    assertEquals("HTA", ((AreaInteres) a.getAreasInteresPorEspecialidad(9101).get(0)).getCod_Flex());
  }
}
