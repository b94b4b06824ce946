package cl.puc.med;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlConfiguration;

import sustitutos.ws.ServidorServicios;

/**
 * Enlaza en JNDI las fuentes de datos del programa aplicando el mismo WEB-INF/jetty-env.xml que
 * usa Jetty, y ejecuta SQL de preparacion de las pruebas.
 */
public class EntornoPrueba {

  private static boolean enlazado = false;

  private static boolean servicios = false;

  public static synchronized void enlazaJNDI() throws Exception {
    if (!enlazado) {
      new XmlConfiguration(Resource.newResource(new File("src/main/webapp/WEB-INF/jetty-env.xml")))
          .configure(new WebAppContext());
      enlazado = true;
    }
  }

  /** Levanta en este proceso el servidor sustituto de servicios web, en el puerto de la prueba. */
  public static synchronized void serviciosWeb() throws Exception {
    if (!servicios) {
      ServidorServicios.inicia(Integer.getInteger("isuc.ws.puerto", 8089), System.getProperty("isuc.bd", "isuc"));
      servicios = true;
    }
  }

  /** Ejecuta sentencias SQL sobre la fuente de datos dada. */
  public static void sql(String fuente, String... sentencias) throws Exception {
    enlazaJNDI();
    Connection c = ((DataSource) new InitialContext().lookup(fuente)).getConnection();
    try {
      Statement s = c.createStatement();
      for (String sentencia : sentencias) s.execute(sentencia);
      s.close();
    } finally {
      c.close();
    }
  }
}
