/*
 * Exercises the filter rules stored in ws_perfil_regla for user FILTRADO under system SACV1. Setup
 * writes the rules and a profile that grants actions. One test passes an XML rowset through
 * FiltroXML, and the other filters JDBC result sets through ResultSetFiltrado, both from a
 * function's cursor and from a plain query. Rules are picked by function name. Quoted operands act
 * as literals, "#USUARIO" takes the current user, and "$name" takes the value under key "name" in
 * the Hashtable passed to the filter. A row that matches a rule is dropped.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import cl.puc.med.EntornoPrueba;

/** Filtrado de filas por las reglas del usuario en el servicio de perfiles. */
public class FiltradoTest {

  /**
   * Supplies the "$dia" operand of the FECHAS rules under the key "dia", without the dollar sign.
   * GregorianCalendar months start at zero, so month 4 is May and this is day 12.
   */
  private static final Hashtable DIA = new Hashtable();
  static { DIA.put("dia", new GregorianCalendar(2024, 4, 12).getTime()); }

  /**
   * Column order of every rule insert: system, user, function, operator, the column compared, the
   * compared value, and the type that decides how the two are compared.
   */
  private static final String REGLA = "INSERT INTO ws_perfil_regla (sistema, usuario, funcion_plsql, operador, operando1, operando2, tipo_operandos) VALUES ";

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // FILTRADO's old rules and profile link are deleted first so reruns start clean. The
    // OTRA_FUNCION rule must not touch LISTA_EXAMENES rows, so VIGENTE rows survive. Actions 911
    // to 913 reach FILTRADO through profile 911. ON CONFLICT DO NOTHING keeps those shared rows
    // repeatable.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "DELETE FROM ws_perfil_regla WHERE usuario = 'FILTRADO'",
        REGLA + "('SACV1', 'FILTRADO', 'LISTA_EXAMENES', 'IGUAL', 'estado', '\"ANULADO\"', 'STR')",
        REGLA + "('SACV1', 'FILTRADO', 'LISTA_EXAMENES', 'NO IGUAL', 'medico', '#USUARIO', 'STR')",
        REGLA + "('SACV1', 'FILTRADO', 'OTRA_FUNCION', 'IGUAL', 'estado', '\"VIGENTE\"', 'STR')",
        REGLA + "('SACV1', 'FILTRADO', 'ISUC_FN_ACCIONES_USUARIO', '>', 'CORRELATIVO_ACCION', '$tope', 'INT')",
        REGLA + "('SACV1', 'FILTRADO', 'FECHAS', 'ANTES DE', 'fecha', '\"10-05-2024\"', 'DATE')",
        REGLA + "('SACV1', 'FILTRADO', 'FECHAS', 'MISMO QUE', 'fecha', '\"11-05-2024\"', 'DATE')",
        REGLA + "('SACV1', 'FILTRADO', 'FECHAS', 'MISMO QUE', 'fecha', '$dia', 'DATE')",
        "DELETE FROM isuc_conf_usu WHERE usuario_login = 'FILTRADO'",
        "INSERT INTO isuc_accion VALUES (911, 'Ver'), (912, 'Editar'), (913, 'Borrar') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_perfil VALUES (911, 'Perfil filtrado') ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_arma_perfil VALUES (911, 911), (911, 912), (911, 913) ON CONFLICT DO NOTHING",
        "INSERT INTO isuc_conf_usu (usuario_login, correlativo_subcategoria, correlativo_perfil) VALUES ('FILTRADO', 5, 911)");
  }

  /** Quedan las filas VIGENTE del propio medico: ANULADO y las de otro medico se quitan. */
  @Test
  public void filtraFilasXML() throws Exception {
    // Row 2 matches the ANULADO rule and row 3 belongs to another doctor, so only rows 1 and 4
    // should remain, in their original order.
    Document doc = Comun.getDocumentFromString("<ROWSET>"
        + "<ROW><id>1</id><estado>VIGENTE</estado><medico>filtrado</medico></ROW>"
        + "<ROW><id>2</id><estado>ANULADO</estado><medico>filtrado</medico></ROW>"
        + "<ROW><id>3</id><estado>VIGENTE</estado><medico>otro</medico></ROW>"
        + "<ROW><id>4</id><estado>VIGENTE</estado><medico>filtrado</medico></ROW></ROWSET>");
    // The user is given in lowercase while the rules are stored under 'FILTRADO', and the test
    // expects them to apply. "#USUARIO" is compared with the medico column value "filtrado". No
    // operand table is needed here, so null is passed.
    NodeList filas = new FiltroXML("LISTA_EXAMENES", null, "SACV1", "filtrado").filtrar(doc).getElementsByTagName("ROW");
    assertEquals(2, filas.getLength());
    assertEquals("1", Comun.registroXML(filas.item(0), "id"));
    assertEquals("4", Comun.registroXML(filas.item(1), "id"));
    // las fechas se comparan como dias: antes del 10, el 11 y el 12 (de la aplicacion) se quitan
    doc = Comun.getDocumentFromString("<ROWSET><ROW><fecha>09-05-2024</fecha></ROW><ROW><fecha>10-05-2024</fecha></ROW>"
        + "<ROW><fecha>11-05-2024</fecha></ROW><ROW><fecha>12-05-2024</fecha></ROW></ROWSET>");
    // Only the "$dia" rule needs DIA. The two other date rules carry quoted literals in dd-MM-yyyy
    // form, the same form as the row values.
    filas = new FiltroXML("FECHAS", DIA, "SACV1", "filtrado").filtrar(doc).getElementsByTagName("ROW");
    assertEquals(1, filas.getLength());
    assertEquals("10-05-2024", Comun.registroXML(filas.item(0), "fecha"));
  }

  /** La regla CORRELATIVO_ACCION > $tope esconde la accion 913 del cursor de la funcion. */
  @Test
  public void filtraCursorDeFuncion() throws Exception {
    // JNDI must be bound before the InitialContext lookup. This test opens its own connection
    // instead of going through EntornoPrueba.sql.
    EntornoPrueba.enlazaJNDI();
    Connection conn = ((DataSource) new InitialContext().lookup("jdbc/INFORMESCoreDS")).getConnection();
    try {
      Hashtable operandos = new Hashtable();
      // "$tope" resolves to the String "912". The rule type is INT, so it is compared as a number:
      // action 913 > 912 is hidden, and 911 and 912 remain.
      operandos.put("tope", "912");
      ResultSetFiltrado rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ISUC_FN_ACCIONES_USUARIO", "filtrado", "VARCHAR",
          operandos, "SACV1", "filtrado");
      assertTrue(rs.next());
      assertEquals("Ver", rs.getString("DESCRIPCION"));
      assertTrue(rs.next());
      // Column 2, read by position, holds the action correlative, the same column the rule names
      // as CORRELATIVO_ACCION.
      assertEquals(912, rs.getInt(2));
      assertFalse(rs.next());
      rs.close();
      // generate_series(0, 3) yields 9, 10, 11 and 12 May as a date column. The FECHAS rules,
      // applied to a live ResultSet, must leave only 10 May, which reads back in ISO form.
      rs = new ResultSetFiltrado(conn.createStatement().executeQuery("SELECT date '2024-05-09' + n AS fecha FROM generate_series(0, 3) n"),
          "SACV1", "filtrado", "FECHAS", DIA);
      assertTrue(rs.next());
      assertEquals("2024-05-10", rs.getString("fecha"));
      assertFalse(rs.next());
    } finally {
      // Closed in finally so a failed assertion does not leave the connection open.
      conn.close();
    }
  }
}
