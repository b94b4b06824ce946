/* SUSTITUTO (stand-in) for the generated client of the surgical interventions web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class IntervencionesStub extends ClienteWS
{
  public String RecuperarIntervencionPDF(Integer correlativoRegistro, String tipo) throws Exception { return texto("RecuperarIntervencionPDF", correlativoRegistro, tipo); }

  public String RecuperarIntervencionHTML(Integer correlativoRegistro) throws Exception { return texto("RecuperarIntervencionHTML", correlativoRegistro); }

  public Element ListarIntervencionesPorEstadia(String rut, String correlativoEstadia, Boolean soloMetadata) throws Exception { return elemento("ListarIntervencionesPorEstadia", rut, correlativoEstadia, soloMetadata); }
}
