/*
 * SUSTITUTO (stand-in) for the Oracle Portal provider session of the portal's provider kit, which
 * no served jar holds. The provider session is kept in the request's HttpSession; on each attach
 * its "oracle.portal.provider.user" attribute is the request's remote user (ServletProviderUser),
 * unless the application has put a String there (user emulation).
 */
package oracle.portal.provider.v1.http;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServletProviderSession
{
  private static final String CLAVE = ServletProviderSession.class.getName();

  private static final String USUARIO = "oracle.portal.provider.user";

  private final Hashtable<String, Object> atributos = new Hashtable<String, Object>();

  /** La sesion de proveedor de la peticion; con crear, la crea si falta. El timeout no se usa aqui. */
  public static ServletProviderSession getAttachedSession(HttpServletRequest req, boolean crear, int timeout)
  { HttpSession hs = req.getSession(crear);
    if (hs == null) return null;
    ServletProviderSession sps = (ServletProviderSession) hs.getAttribute(CLAVE);
    if (sps == null && crear) {
      sps = new ServletProviderSession();
      hs.setAttribute(CLAVE, sps);
    }
    if (sps != null && !(sps.getAttribute(USUARIO) instanceof String)) {
      sps.setAttribute(USUARIO, new ServletProviderUser(req.getRemoteUser()));
    }
    return sps;
  }

  public Object getAttribute(String nombre) { return atributos.get(nombre); }

  public void setAttribute(String nombre, Object valor)
  { if (valor == null) atributos.remove(nombre);
    else atributos.put(nombre, valor);
  }
}
