/* SUSTITUTO (stand-in) for the generated client of the biopsies web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class BiopsiasStub extends ClienteWS
{
  public String RecuperarBiopsiaHTML(Integer correlativoRegistro) throws Exception { return texto("RecuperarBiopsiaHTML", correlativoRegistro); }

  public String RecuperarBiopsiaPDF(Integer correlativoRegistro, String tipo) throws Exception { return texto("RecuperarBiopsiaPDF", correlativoRegistro, tipo); }

  public Element ListarBiopsias(String rut, Boolean soloMetadata, Boolean traeApa) throws Exception { return elemento("ListarBiopsias", rut, soloMetadata, traeApa); }

  public String ObtenerEstadoPago(Integer numeroBiopsia) throws Exception { return texto("ObtenerEstadoPago", numeroBiopsia); }

  public Element ObtenerBiopsiasEstadia(String correlativoEstadia, Boolean soloMetadata) throws Exception { return elemento("ObtenerBiopsiasEstadia", correlativoEstadia, soloMetadata); }
}
