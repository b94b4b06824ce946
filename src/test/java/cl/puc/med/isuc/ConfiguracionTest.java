package cl.puc.med.isuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cl.puc.med.EntornoPrueba;

public class ConfiguracionTest {

  /** Un parametro del servicio de configuracion llega a Configuracion.getParameter y queda en cache. */
  @Test
  public void parametroDelServicio() throws Exception {
    EntornoPrueba.serviciosWeb();
    EntornoPrueba.sql("jdbc/INFORMESCoreDS",
        "DELETE FROM ws_parametro WHERE clave = 'ISUC,prueba,clave'",
        "INSERT INTO ws_parametro VALUES ('ISUC,prueba,clave', 'valor uno')");
    Configuracion config = new Configuracion();
    assertEquals("valor uno", config.getParameter("prueba.clave"));
    EntornoPrueba.sql("jdbc/INFORMESCoreDS", "UPDATE ws_parametro SET valor = 'otro' WHERE clave = 'ISUC,prueba,clave'");
    assertEquals("valor uno", config.getParameter("prueba.clave"));
    assertNull(config.getParameter("prueba.inexistente"));
  }

  /** Los servlets crean la configuracion con la ruta de la aplicacion: debe dar lo mismo que la otra. */
  @Test
  public void configuracionDeServlet() {
    Configuracion config = new Configuracion("/ruta/de/la/aplicacion");
    assertEquals("http://www.med.puc.cl/2005/informes", config.getParameter("NS"));
    assertEquals("cl.puc.med.isuc.campos.CampoTexto", config.getParameter("campo.text"));
  }
}
