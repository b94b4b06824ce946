/* SUSTITUTO (stand-in) for the generated client of the specialities web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class EspecialidadesStub extends ClienteWS
{
  public Element getOrganosPorEspecialidad(Integer sinonimoEspecialidad) throws Exception { return elemento("getOrganosPorEspecialidad", sinonimoEspecialidad); }
}
