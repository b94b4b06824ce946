package cl.puc.med.isuc.servlet;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

import cl.puc.med.EntornoPrueba;

/**
 * La aplicacion (su WEB-INF/web.xml) en un Jetty embebido en un puerto libre, con las fuentes
 * JNDI de WEB-INF/jetty-env.xml y el servidor de servicios sustituto; y un navegador (con sus
 * cookies, sin seguir redirecciones) que la consulta por HTTP.
 */
public class JettyPrueba {

  private static String base;

  /** Enlaza las fuentes JNDI, levanta el servidor de servicios y Jetty, una vez. */
  public static synchronized String base() throws Exception {
    if (base == null) {
      EntornoPrueba.serviciosWeb();
      EntornoPrueba.enlazaJNDI();
      // como en mvn jetty:run (pom.xml): los formularios sin charset se leen en ISO-8859-1, el de las paginas
      System.setProperty("org.eclipse.jetty.util.UrlEncoding.charset", "ISO-8859-1");
      Server server = new Server(0);
      // las paginas JSP: el inicializador de Jasper (apache-jsp) se halla con la configuracion de anotaciones
      Configuration.ClassList.setServerDefault(server).addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
      WebAppContext app = new WebAppContext("src/main/webapp", "/");
      app.setParentLoaderPriority(true);
      app.setThrowUnavailableOnStartupException(true);
      server.setHandler(app);
      server.start();
      base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }
    return base;
  }

  final HttpClient cliente = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL)).build();

  /** GET de la ruta (relativa a la aplicacion, o una URL completa), con cabeceras nombre, valor.. */
  public HttpResponse<String> get(String ruta, String... cabeceras) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(ruta.startsWith("http") ? ruta : base() + ruta));
    for (int i = 0; i < cabeceras.length; i += 2) b.header(cabeceras[i], cabeceras[i + 1]);
    return cliente.send(b.build(), HttpResponse.BodyHandlers.ofString());
  }

  /** POST de un formulario (parametros ya codificados: a=1&b=2). */
  public HttpResponse<String> post(String ruta, String parametros) throws Exception {
    return cliente.send(HttpRequest.newBuilder(URI.create(base() + ruta)).header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(parametros)).build(), HttpResponse.BodyHandlers.ofString());
  }
}
