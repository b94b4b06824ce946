/*
 * SUSTITUTO (stand-in) for the Oracle Portal provider user: the request's remote user, logged on
 * when the container authenticated one.
 */
package oracle.portal.provider.v1.http;

public class ServletProviderUser
{
  private final String nombre;

  public ServletProviderUser(String nombre) { this.nombre = nombre; }

  public boolean isLoggedOn() { return nombre != null; }

  public String getName() { return nombre; }
}
