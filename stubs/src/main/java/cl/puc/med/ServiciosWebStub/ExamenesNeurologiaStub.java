/* SUSTITUTO (stand-in) for the generated client of the neurology exams web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class ExamenesNeurologiaStub extends ClienteWS
{
  public String RecuperarExamenNeurologiaHTML(Integer correlativoRegistro) throws Exception { return texto("RecuperarExamenNeurologiaHTML", correlativoRegistro); }

  public String RecuperarExamenNeurologiaPDF(Integer correlativoRegistro, String tipo) throws Exception { return texto("RecuperarExamenNeurologiaPDF", correlativoRegistro, tipo); }

  public Element ListarExamenesNeurologia(String rut, Boolean soloMetadata) throws Exception { return elemento("ListarExamenesNeurologia", rut, soloMetadata); }
}
