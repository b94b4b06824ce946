/*
 * Builds HttpServletRequest, HttpSession and ServletConfig as dynamic proxies over one invocation
 * handler, so all three read the same in-memory maps. Any method not handled in invoke throws
 * UnsupportedOperationException naming it.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Peticion HTTP de prueba (y su sesion, y un ServletConfig): parametros o init-params,
 * encabezados, usuario remoto y atributos de sesion en memoria.
 */
public class PeticionPrueba implements InvocationHandler {
  /**
   * Serves both request parameters and servlet init-params. LinkedHashMap keeps insertion order
   * for getParameterNames.
   */
  public final Map<String, String> parametros = new LinkedHashMap<String, String>();
  public final Map<String, String> encabezados = new HashMap<String, String>();
  /**
   * Each getSession call returns a fresh proxy, but every proxy reads this one map. That is how a
   * value set through one UniSesion is seen by another.
   */
  public final Map<String, Object> sesion = new HashMap<String, Object>();
  public String usuario;

  public HttpServletRequest peticion() { return como(HttpServletRequest.class); }

  public ServletConfig config() { return como(ServletConfig.class); }

  private <T> T como(Class<T> c) {
    return c.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { c }, this));
  }

  /**
   * Arguments are read by position. getSession ignores its create flag. getValue and putValue
   * behave the same as getAttribute and setAttribute.
   */
  public Object invoke(Object p, Method m, Object[] a) {
    switch (m.getName()) {
      case "getParameter": case "getInitParameter": return parametros.get(a[0]);
      case "getParameterNames": return Collections.enumeration(parametros.keySet());
      case "getHeader": return encabezados.get(a[0]);
      case "getRemoteAddr": return "127.0.0.1";
      case "getRemoteUser": return usuario;
      case "getSession": return como(HttpSession.class);
      case "getAttribute": case "getValue": return sesion.get(a[0]);
      case "setAttribute": case "putValue": sesion.put((String) a[0], a[1]); return null;
      case "removeAttribute": sesion.remove(a[0]); return null;
      default: throw new UnsupportedOperationException(m.getName());
    }
  }
}
