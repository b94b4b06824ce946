/* SUSTITUTO (stand-in) for the generated client of the epicrisis web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class EpicrisisStub extends ClienteWS
{
  public String RecuperarEpicrisisPDF(Integer correlativoRegistro, String tipo) throws Exception { return texto("RecuperarEpicrisisPDF", correlativoRegistro, tipo); }

  public String RecuperarEpicrisisHTML(Integer correlativoRegistro) throws Exception { return texto("RecuperarEpicrisisHTML", correlativoRegistro); }

  public Element ListarEpicrisisPorEstadia(String rut, String correlativoEstadia, Boolean soloMetadata) throws Exception { return elemento("ListarEpicrisisPorEstadia", rut, correlativoEstadia, soloMetadata); }
}
