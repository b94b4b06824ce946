/*
 * Checks UniSesion on top of PeticionPrueba. The user comes from getRemoteUser, or else from a
 * String stored in the session under "oracle.portal.provider.user". Values set through one
 * UniSesion are read by another on the same session. Seguridad.AutenticacionValida writes nothing
 * for a known user and a re-login link otherwise.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.portal.provider.v1.http.ServletProviderSession;

import org.junit.Test;

/** Usuario del portal y valores guardados en su sesion. */
public class SesionTest {

  @Test
  public void usuarioYValoresDeSesion() {
    PeticionPrueba p = new PeticionPrueba();
    p.usuario = "medico1";
    UniSesion us = new UniSesion(p.peticion());
    assertTrue(us.Autenticar(3));
    assertEquals("medico1", us.obtenerUsuario());
    us.setearValor("paciente", "12345678-9");
    // otra pagina de la misma sesion lee el valor
    assertEquals("12345678-9", new UniSesion(p.peticion()).obtenerValor("paciente"));
  }

  /** Un usuario emulado (String en la sesion del portal) pasa sin estar conectado. */
  @Test
  public void usuarioEmulado() {
    PeticionPrueba p = new PeticionPrueba();
    UniSesion us = new UniSesion(p.peticion());
    // With no remote user and nothing in the session, Autenticar must fail.
    assertFalse(us.Autenticar(2));
    us.setearValor("oracle.portal.provider.user", "emulado");
    assertTrue(us.Autenticar(0));
    assertEquals("emulado", us.obtenerUsuario());
  }

  @Test
  public void sesionValida() {
    PeticionPrueba p = new PeticionPrueba();
    p.usuario = "medico1";
    StringWriter sw = new StringWriter();
    // The portal session is attached to the proxy request with create true and 30. A valid session
    // must write nothing.
    assertTrue(Seguridad.AutenticacionValida(ServletProviderSession.getAttachedSession(p.peticion(), true, 30), "/login", new PrintWriter(sw, true)));
    assertEquals("", sw.toString());

    // Clearing the user makes the same request fail. The writer is shared, so the link is checked
    // with contains.
    p.usuario = null;
    assertFalse(Seguridad.AutenticacionValida(ServletProviderSession.getAttachedSession(p.peticion(), true, 30), "/login", new PrintWriter(sw, true)));
    assertTrue(sw.toString().contains("<a href=\"/login\">Reingrese al sistema"));
  }
}
