/*
 * Calls the substitute web-service server through InvocadorWS, describing each call as a Hashtable
 * with "name", "method" and par1..parN. An XML answer is expected as a DOM Element and a plain
 * answer as a String. A method that does not exist must raise an exception whose message carries
 * the HTTP 404.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import cl.puc.med.EntornoPrueba;

public class InvocadorWSTest {

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    // Adds one rule for PRUEBAWS. It also registers a CONFIGURACION endpoint built from the
    // PERFILES one by replacing its path, so both services reach the same server. ON CONFLICT
    // keeps an existing endpoint.
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "DELETE FROM ws_perfil_regla WHERE usuario = 'PRUEBAWS'",
        "INSERT INTO ws_perfil_regla (sistema, usuario, funcion_plsql, operador, operando1, operando2, tipo_operandos) "
        + "VALUES ('SACV1', 'PRUEBAWS', 'FN_X', 'IGUAL', 'COLUMNA', '\"A\"', 'STR')",
        "INSERT INTO ws_parametro VALUES ('WS_ENDPOINTS,CONFIGURACION', "
        + "(SELECT replace(valor, '/Perfiles', '/Configuracion') FROM ws_parametro WHERE clave = 'WS_ENDPOINTS,PERFILES')) "
        + "ON CONFLICT DO NOTHING");
  }

  private static Hashtable llamada(String servicio, String metodo, String... pars) {
    Hashtable h = new Hashtable();
    h.put("name", servicio);
    h.put("method", metodo);
    // Parameters are numbered from par1 in the order given. The services' argument order depends
    // on these keys.
    for (int i = 0; i < pars.length; i++) h.put("par" + (i + 1), pars[i]);
    return h;
  }

  @Test
  public void respuestaXMLEsElemento() throws Exception {
    // The lowercase user must find the rule stored under 'PRUEBAWS'. Its first child carries the
    // columns as attributes, and the quotes of operando2 are kept.
    Element reglas = (Element) InvocadorWS.invocaWS(llamada("Perfiles", "obtenerReglasUsuario", "SACV1", "pruebaws"));
    Element regla = (Element) reglas.getFirstChild();
    assertEquals("regla", regla.getNodeName());
    assertEquals("FN_X", regla.getAttribute("funcion_plsql"));
    assertEquals("\"A\"", regla.getAttribute("operando2"));
  }

  @Test
  public void respuestaPlanaEsTexto() throws Exception {
    Object r = InvocadorWS.invocaWS(llamada("Configuracion", "getParametro", "WS_ENDPOINTS,PERFILES"));
    assertTrue(r instanceof String);
    // The String answer must equal what getEndpoint reads for the same key, which ties the two
    // lookups together.
    assertEquals(InvocadorWS.getEndpoint("PERFILES"), r);
    assertTrue(((String) r).endsWith("/Perfiles"));
  }

  @Test
  public void metodoInexistenteEsExcepcion() {
    try {
      InvocadorWS.invocaWS(llamada("Perfiles", "noExiste", "a"));
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage().contains("404"));
    }
  }
}
