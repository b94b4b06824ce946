package cl.puc.med.SaludUC;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import cl.puc.med.EntornoPrueba;

/**
 * Ayudas de las pruebas de 007 sobre los datos de ejemplo de stubs/db/07_saluduc.sql (prestador
 * 7001, paciente 7100, centro 71, servicio 71, recurso 71).
 */
public class DatosSaludUC {

  static final String V2 = "jdbc/cached/AtawebV2_CachedPoolDS";

  /** Inserta una reserva del prestador 7001 (o del recurso 71 si recurso) en el centro 71, servicio 71. */
  static void reserva(int folio, String fecha, String hora, int tipoPaciente, int prestacion, int sobrecupo, boolean recurso) throws Exception {
    EntornoPrueba.sql(V2, "INSERT INTO reserva (folio, paciente_sinonimo, prestador_sinonimo, recurso_sinonimo, centro_sinonimo,"
        + " servicio_sinonimo, especialidad_sinonimo, fecha, hora, tipo_paciente, sobrecupo_sinonimo, prestacion_sinonimo)"
        + " VALUES (" + folio + ", 7100, " + (recurso ? "NULL, 71" : "7001, NULL") + ", 71, 71, 71, '" + fecha + "', '" + hora
        + "', " + tipoPaciente + ", " + sobrecupo + ", " + (prestacion == 0 ? "NULL" : "" + prestacion) + ")");
  }

  static Date fecha(String ddMMyyyy) throws Exception {
    return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy);
  }

  /** Una peticion como la que envia una pagina: parametros y la cookie PORTAL_USER. */
  static HttpServletRequest peticion(final Map<String, String> parametros, final String usuario) {
    return (HttpServletRequest) Proxy.newProxyInstance(DatosSaludUC.class.getClassLoader(),
        new Class<?>[] { HttpServletRequest.class }, (proxy, metodo, args) -> {
          if (metodo.getName().equals("getParameter")) return parametros.get(args[0]);
          if (metodo.getName().equals("getCookies")) return new Cookie[] { new Cookie("PORTAL_USER", usuario) };
          throw new UnsupportedOperationException(metodo.getName());
        });
  }
}
