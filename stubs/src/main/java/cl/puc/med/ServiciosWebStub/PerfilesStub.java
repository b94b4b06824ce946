/* SUSTITUTO (stand-in) for the generated client of the user profiles web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class PerfilesStub extends ClienteWS
{
  public Element obtenerReglasUsuario(String sistema, String usuario) throws Exception { return elemento("obtenerReglasUsuario", sistema, usuario); }

  public Element obtenerAccionesUsuario(String sistema, String usuario) throws Exception { return elemento("obtenerAccionesUsuario", sistema, usuario); }
}
