/*
 * Checks two paths of ManejoExcepciones. First, an exception is reported to the page writer and
 * mailed to each monitor through an in-process GreenMail SMTP server. Second, a connection pool
 * built by UtilServlet from servlet init-params supplied through PeticionPrueba is recovered after
 * its connection dies.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public class ManejoExcepcionesTest {

  /** La pagina recibe el mensaje escapado y la traza; cada monitor recibe un correo. */
  @Test
  public void reportaEnPaginaYPorCorreo() throws Exception {
    // Port 25 on localhost must be free to bind. The server starts before the report so both mails
    // arrive, and it stops in finally.
    GreenMail smtp = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
    smtp.start();
    try {
      StringWriter sw = new StringWriter();
      // The message holds angle brackets to check HTML escaping. The comma-separated monitor list
      // gives two recipients. "ISUC" is expected in the subject and in the From display name.
      ManejoExcepciones.ManejarExcepcion(new IllegalStateException("rut <vacio>"), new PrintWriter(sw, true),
          "isuc@hospital.example", "monitor1@hospital.example,monitor2@hospital.example", "ISUC", "localhost", "isuc");
      String pagina = sw.toString();
      assertTrue(pagina.startsWith("Error!\n"));
      assertTrue(pagina.contains("rut &lt;vacio&gt;"));
      assertTrue(pagina.contains("at cl.puc.med.DesarrollosXMLJavaOracle.ManejoExcepcionesTest"));
      assertTrue(pagina.contains("alert('No ha sido posible completar esta operación."));

      // Waits at most 5000 ms for both mails, since sending may finish after the call returns.
      assertTrue(smtp.waitForIncomingEmail(5000, 2));
      MimeMessage[] correos = smtp.getReceivedMessages();
      assertEquals(2, correos.length);
      assertEquals("ISUC: Exception Report", correos[0].getSubject().trim());
      assertEquals("Monitor ISUC <isuc@hospital.example>", correos[0].getHeader("From", null));
      String cuerpo = GreenMailUtil.getBody(correos[1]);
      // The mail body is HTML: the report sits inside <pre> with the message escaped the same way
      // as on the page.
      assertTrue(cuerpo.startsWith("<pre>") && cuerpo.contains("rut &lt;vacio&gt;"));
    } finally {
      smtp.stop();
    }
  }

  /** Pool armado con los init-params de un servlet; tras envenenarse entrega una conexion nueva. */
  @Test
  public void poolDesdeInitParamsYEnvenenado() throws Exception {
    PeticionPrueba p = new PeticionPrueba();
    // The host keeps a trailing space, which pool setup must tolerate.
    p.parametros.put("maquina", "localhost ");
    p.parametros.put("puerto", "5432");
    p.parametros.put("sid", System.getProperty("isuc.bd", "isuc"));
    // "up" carries user:password in Base64. The check below expects the session user to be isuc.
    p.parametros.put("up", Base64.getEncoder().encodeToString("isuc:isuc".getBytes()));
    // One connection is opened at start and at most two are allowed, so replacing the dead one
    // stays within the limit.
    p.parametros.put("iniCon", "1");
    p.parametros.put("maxCon", "2");
    PoolDeConexiones pdc = UtilServlet.inicializaPooldeConexiones(p.config());

    Connection envenenada = pdc.getConnection();
    ResultSet rs = envenenada.createStatement().executeQuery("SELECT current_database(), current_user");
    rs.next();
    assertEquals(System.getProperty("isuc.bd", "isuc") + "/isuc", rs.getString(1) + "/" + rs.getString(2));
    try {
      // pg_terminate_backend ends the server process behind this very connection, so the statement
      // fails. That failure is the expected effect and is swallowed.
      envenenada.createStatement().execute("SELECT pg_terminate_backend(pg_backend_pid())");
    } catch (SQLException e) {
      // la conexion queda muerta
    }
    // Expects a different, usable connection back, with the dead one marked closed.
    Connection fresca = ManejoExcepciones.ManejarPoolEnvenenado(pdc);
    assertNotSame(envenenada, fresca);
    assertTrue(envenenada.isClosed());
    assertFalse(fresca.isClosed());
    assertTrue(fresca.createStatement().executeQuery("SELECT 1").next());
    pdc.closeAllConnections();
  }
}
