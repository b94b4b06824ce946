/* SUSTITUTO (stand-in) for the generated client of the emergency visits web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class UrgenciasStub extends ClienteWS
{
  public Element ListarAtencionesRut(String rut) throws Exception { return elemento("ListarAtencionesRut", rut); }

  public Element ListarPrestacionesEstadia(String correlativoEstadia) throws Exception { return elemento("ListarPrestacionesEstadia", correlativoEstadia); }
}
