/*
 * SUSTITUTO (stand-in): the remote web services of the hospital, which cannot be had here. One
 * JDK HTTP server on one local port answers /<Servicio>?invoke=<metodo>&par1=..&parN=.. by calling
 * the PostgreSQL function ws_<servicio>_<metodo>(par1, .., parN) of the stand-in database (all
 * arguments text) and returning its text, as XML or plain text. An unknown service or method
 * answers 404 and a failing function 500. The work is done by those SQL functions (stubs/db/).
 * Start: java sustitutos.ws.ServidorServicios [puerto] (stubs/start), or inicia(..) in tests.
 */
package sustitutos.ws;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorServicios
{
  private final String url;

  private ServidorServicios(String url) { this.url = url; }

  /** Levanta el servidor en el puerto dado sobre la base dada; vuelve enseguida. */
  public static HttpServer inicia(int puerto, String baseDatos) throws IOException
  { try { Class.forName("org.postgresql.Driver"); } catch (ClassNotFoundException e) { throw new IOException(e); }
    final ServidorServicios servidor = new ServidorServicios("jdbc:postgresql://localhost:5432/" + baseDatos);
    HttpServer http = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
    http.createContext("/", ex -> servidor.atiende(ex));
    http.createContext("/PersonaWeb", new PersonaWebSustituta(servidor.url));
    http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
    http.start();
    return http;
  }

  public static void main(String[] args) throws IOException
  { int puerto = (args.length > 0) ? Integer.parseInt(args[0]) : 8089;
    String base = (args.length > 1) ? args[1] : "isuc";
    inicia(puerto, base);
    System.out.println("Servicios web sustitutos: http://localhost:" + puerto + "/<Servicio>?invoke=<metodo>");
  }

  private void atiende(HttpExchange ex) throws IOException
  { int estado = 200;
    String respuesta;
    try {
      Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
      String servicio = ex.getRequestURI().getPath().replaceAll("^.*/", "");
      String metodo = p.get("invoke");
      List<String> valores = new ArrayList<String>();
      for (int i = 1; p.containsKey("par" + i); i++) valores.add(p.get("par" + i));
      respuesta = llama(("ws_" + servicio + "_" + metodo).toLowerCase(), valores);
      if (respuesta == null) {
        estado = 404;
        respuesta = "No existe el metodo " + metodo + " del servicio " + servicio;
      }
    } catch (SQLException e) {
      estado = 500;
      respuesta = e.getMessage();
    }
    byte[] cuerpo = (respuesta == null ? "" : respuesta).getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", (respuesta.startsWith("<") ? "text/xml" : "text/plain") + "; charset=UTF-8");
    ex.sendResponseHeaders(estado, cuerpo.length);
    OutputStream out = ex.getResponseBody();
    out.write(cuerpo);
    out.close();
  }

  /** Llama la funcion; null cuando no existe con ese nombre y ese numero de argumentos. */
  private String llama(String funcion, List<String> valores) throws SQLException
  { Connection c = DriverManager.getConnection(url, "isuc", "isuc");
    try {
      PreparedStatement existe = c.prepareStatement("SELECT 1 FROM pg_proc WHERE proname = ? AND pronargs = ?");
      existe.setString(1, funcion);
      existe.setInt(2, valores.size());
      if (!existe.executeQuery().next()) return null;
      StringBuilder sql = new StringBuilder("SELECT ").append(funcion).append('(');
      for (int i = 0; i < valores.size(); i++) sql.append(i == 0 ? "?::text" : ", ?::text");
      PreparedStatement st = c.prepareStatement(sql.append(")::text").toString());
      for (int i = 0; i < valores.size(); i++) st.setString(i + 1, valores.get(i));
      ResultSet rs = st.executeQuery();
      rs.next();
      String texto = rs.getString(1);
      return (texto == null) ? "" : texto;
    } finally {
      c.close();
    }
  }

  static Map<String, String> parametros(String consulta) throws IOException
  { Map<String, String> p = new HashMap<String, String>();
    if (consulta != null) {
      for (String par : consulta.split("&")) {
        int i = par.indexOf('=');
        if (i > 0) p.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
      }
    }
    return p;
  }
}
