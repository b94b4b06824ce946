/*
 * SUSTITUTO (stand-in): the remote person search web application (PersonaWeb) that the search
 * servlets of part 009 send the browser to (configuration *.personaweb.URL). A page asks for a
 * RUT, finds the person in the stand-in database (med_persona) and sends the browser back, as the
 * real search does, to the servlet named in the _SVLT cookie with proc=recibePaciente and the
 * person's fields. The program's address is taken from the Referer of the first request.
 * Served by sustitutos.ws.ServidorServicios at /PersonaWeb.
 */
package sustitutos.ws;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

class PersonaWebSustituta implements HttpHandler
{
  private static final String PERSONA =
      "SELECT p.sinonimo, p.rut, p.nombres, p.paterno AS apaterno, p.materno AS amaterno,"
    + " to_char(p.fecha_nacimiento, 'DD-MM-YYYY') AS fecha_nacimiento, to_char(p.fecha_nacimiento, 'DD-MM-YYYY') AS fnac,"
    + " date_part('year', age(p.fecha_nacimiento))::integer AS edad, CASE p.sin_sexo WHEN 1 THEN 'M' WHEN 2 THEN 'F' END AS sexo,"
    + " med_des_codigo('SEXO', p.sin_sexo) AS des_sexo, p.ficha, p.fono, p.calle, p.nro AS numero, p.dpto AS departamento,"
    + " p.compl_dir AS complemento, med_des_codigo('COMUNA', p.sin_comuna) AS comuna, med_des_codigo('CIUDAD', p.sin_ciudad) AS ciudad"
    + " FROM med_persona p WHERE p.rut = ?";

  private final String url;

  PersonaWebSustituta(String url) { this.url = url; }

  public void handle(HttpExchange ex) throws IOException
  { Map<String, String> p = ServidorServicios.parametros(ex.getRequestURI().getRawQuery());
    String volver = p.get("volver");
    if (volver == null) {
      String referer = ex.getRequestHeaders().getFirst("Referer");
      volver = (referer == null) ? "" : referer.replaceAll("[?#].*$", "").replaceAll("/[^/]*$", "/");
    }
    String mensaje = "";
    String rut = p.get("rut");
    if (rut != null) {
      String servlet = cookie(ex, "_SVLT");
      try {
        String campos = buscaPersona(rut.trim());
        if (campos == null) {
          mensaje = "No existe una persona con RUT " + html(rut);
        } else if (servlet == null) {
          mensaje = "No se sabe a que pagina volver (falta la cookie _SVLT)";
        } else {
          ex.getResponseHeaders().set("Location", volver + servlet + "?proc=recibePaciente" + campos);
          ex.sendResponseHeaders(302, -1);
          ex.close();
          return;
        }
      } catch (SQLException e) {
        mensaje = "Error de la base de datos: " + html(e.getMessage());
      }
    }
    String pagina = "<html><head><title>PersonaWeb</title></head><body>"
        + "<form action='PersonaWeb' method='get'><input type='hidden' name='volver' value='" + html(volver) + "'>"
        + "RUT <input type='text' name='rut'> <input type='submit' value='Buscar'></form>"
        + "<p>" + mensaje + "</p></body></html>";
    byte[] cuerpo = pagina.getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
    ex.sendResponseHeaders(200, cuerpo.length);
    OutputStream out = ex.getResponseBody();
    out.write(cuerpo);
    out.close();
  }

  /** Los datos de la persona como "&campo=valor.." (sin los nulos), o null si no existe. */
  private String buscaPersona(String rut) throws SQLException
  { Connection c = DriverManager.getConnection(url, "isuc", "isuc");
    try {
      PreparedStatement st = c.prepareStatement(PERSONA);
      st.setString(1, rut);
      ResultSet rs = st.executeQuery();
      if (!rs.next()) return null;
      ResultSetMetaData md = rs.getMetaData();
      StringBuilder campos = new StringBuilder();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        String valor = rs.getString(i);
        if (valor != null) campos.append('&').append(md.getColumnName(i)).append('=').append(URLEncoder.encode(valor, StandardCharsets.UTF_8));
      }
      return campos.toString();
    } finally {
      c.close();
    }
  }

  private static String cookie(HttpExchange ex, String nombre)
  { for (String linea : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.<String>emptyList())) {
      for (String par : linea.split(";")) {
        String[] nv = par.trim().split("=", 2);
        if (nv.length == 2 && nv[0].equals(nombre)) return nv[1];
      }
    }
    return null;
  }

  private static String html(String texto)
  { return texto.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;").replace("\"", "&quot;");
  }
}
