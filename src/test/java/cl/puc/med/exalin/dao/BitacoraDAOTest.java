/*
 * Tests BitacoraDAO on the EXALIN data source: logging one access event, blocking by RUT or by OA
 * after repeated accesses, and counting OA accesses per day and per proc. Setup deletes every
 * PRUEBA-prefixed row from the event, request and block tables, so counts start from zero on each
 * run. Each test uses its own proc name, so their counts do not mix. Requests are built with
 * PeticionPrueba, whose parameters, session and headers the tests fill.
 */
package cl.puc.med.exalin.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.DesarrollosXMLJavaOracle.PeticionPrueba;
import cl.puc.med.EntornoPrueba;

public class BitacoraDAOTest {

  private static final String EXALIN = "jdbc/cached/EXALIN_CachedPoolDS";

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.sql(EXALIN,
        "DELETE FROM exalin_evento WHERE proc LIKE 'PRUEBA%'",
        "DELETE FROM exalin_solicitud WHERE proc LIKE 'PRUEBA%'",
        "DELETE FROM exalin_bloqueo WHERE proc LIKE 'PRUEBA%'");
  }

  /**
   * The RUT goes under whichever parameter name is given, and the OA id goes into the session
   * under oa_sinonimo.
   */
  private static HttpServletRequest peticion(String proc, String parametro, String rut, String oa) {
    PeticionPrueba p = new PeticionPrueba();
    p.parametros.put("proc", proc);
    p.parametros.put(parametro, rut);
    p.sesion.put("oa_sinonimo", oa);
    return p.peticion();
  }

  /**
   * Returns the first column of the first row, or null when there is none, and closes the
   * connection in finally even when the query throws.
   */
  private static String lee(String sql) throws Exception {
    Connection c = ((DataSource) new InitialContext().lookup(EXALIN)).getConnection();
    try {
      ResultSet rs = c.createStatement().executeQuery(sql);
      return rs.next() ? rs.getString(1) : null;
    } finally {
      c.close();
    }
  }

  /** El agente, con sus comas, queda entero junto al RUT y el folio del OA. */
  @Test
  public void registraAcceso() throws Exception {
    PeticionPrueba p = new PeticionPrueba();
    p.parametros.put("proc", "PRUEBA_EV");
    p.parametros.put("paciente_rut", "11111111-1");
    p.parametros.put("oa_folio", "55");
    p.encabezados.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko)");
    BitacoraDAO.registrarEvento("ver", p.peticion());
    // The oa_folio parameter 55 is expected in oa_sinonimo, and the address is expected to be
    // 127.0.0.1.
    assertEquals("11111111-1|55|127.0.0.1|Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko)",
        lee("SELECT rut || '|' || oa_sinonimo || '|' || ip || '|' || agente FROM exalin_evento WHERE proc = 'PRUEBA_EV'"));
  }

  /** Pasado el limite se bloquea ese RUT (venga como rut o paciente_rut), no a los demas. */
  @Test
  public void bloqueaPorRut() throws Exception {
    // All calls share the same three limit arguments. RUT 2-7 passes twice, 3-5 once, and the
    // third access by 2-7 is the first one refused.
    assertFalse(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_RUT", "paciente_rut", "2-7", "101"), 2, 60, 300));
    assertFalse(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_RUT", "paciente_rut", "2-7", "102"), 2, 60, 300));
    assertFalse(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_RUT", "paciente_rut", "3-5", "103"), 2, 60, 300));
    assertTrue(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_RUT", "paciente_rut", "2-7", "104"), 2, 60, 300));
    assertEquals("RUT 2-7", lee("SELECT tipo || ' ' || clave FROM exalin_bloqueo WHERE proc = 'PRUEBA_RUT'"));
    // Once blocked, 2-7 is refused even when sent under rut instead of paciente_rut, while 3-5
    // still passes.
    assertTrue(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_RUT", "rut", "2-7", "105"), 2, 60, 300));
    assertFalse(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_RUT", "rut", "3-5", "106"), 2, 60, 300));
  }

  @Test
  public void bloqueaPorOA() throws Exception {
    // The same OA 201 with three different RUTs is refused on the third access, and a different
    // OA, 202, still passes.
    assertFalse(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_OA", "rut", "4-3", "201"), 2, 60, 300));
    assertFalse(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_OA", "rut", "5-1", "201"), 2, 60, 300));
    assertTrue(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_OA", "rut", "6-K", "201"), 2, 60, 300));
    assertEquals("OA 201", lee("SELECT tipo || ' ' || clave FROM exalin_bloqueo WHERE proc = 'PRUEBA_OA'"));
    assertFalse(BitacoraDAO.accesoBloqueado("ver", peticion("PRUEBA_OA", "rut", "7-8", "202"), 2, 60, 300));
  }

  /** Accesos a OA por dia y por origen, en el rango pedido. */
  @Test
  public void cuentaOAPorDia() throws Exception {
    // Range check: PRUEBA_MAIL has two events on 01/03 and one on 03/03. PRUEBA_WEB has one event
    // with an OA and one with NULL on 02/03, and one on 04/03 outside the range.
    EntornoPrueba.sql(EXALIN, "INSERT INTO exalin_evento (fecha, proc, rut, oa_sinonimo) VALUES "
        + "('2020-03-01 10:00', 'PRUEBA_MAIL', '1-9', 1), ('2020-03-01 11:00', 'PRUEBA_MAIL', '2-7', 2), "
        + "('2020-03-03 09:00', 'PRUEBA_MAIL', '1-9', 1), ('2020-03-02 12:00', 'PRUEBA_WEB', '1-9', 3), "
        + "('2020-03-02 13:00', 'PRUEBA_WEB', '1-9', NULL), ('2020-03-04 10:00', 'PRUEBA_WEB', '1-9', 3)");
    // Expected result, keyed by proc: the 03/03 events are included, while the NULL-OA row and the
    // 04/03 row are not counted. Each value is a list of dd-MM-yyyy day strings paired by position
    // with a list of count strings.
    Hashtable h = new BitacoraDAO().getOA_x_Dia(java.sql.Date.valueOf("2020-03-01"), java.sql.Date.valueOf("2020-03-03"));
    assertEquals(2, h.size());
    assertEquals(Arrays.asList(Arrays.asList("01-03-2020", "03-03-2020"), Arrays.asList("2", "1")), h.get("PRUEBA_MAIL"));
    assertEquals(Arrays.asList(Arrays.asList("02-03-2020"), Arrays.asList("1")), h.get("PRUEBA_WEB"));
  }
}
