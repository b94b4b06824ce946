/* SUSTITUTO (stand-in) for the generated client of the patients web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class PacientesStub extends ClienteWS
{
  public Element obtenerConvenioPaciente(Integer sinonimo) throws Exception { return elemento("obtenerConvenioPaciente", sinonimo); }
}
