/* SUSTITUTO (stand-in) for the generated client of the diagnoses web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class DiagnosticosStub extends ClienteWS
{
  public Element getDiagnosticosPorDescripcion(String criterio, String conjunto) throws Exception { return elemento("getDiagnosticosPorDescripcion", criterio, conjunto); }

  public Element getDiagnosticosSinonimosPorDescripcion(String criterio, String conjunto) throws Exception { return elemento("getDiagnosticosSinonimosPorDescripcion", criterio, conjunto); }
}
