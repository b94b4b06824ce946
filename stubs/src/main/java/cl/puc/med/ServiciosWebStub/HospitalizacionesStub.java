/* SUSTITUTO (stand-in) for the generated client of the hospital stays web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class HospitalizacionesStub extends ClienteWS
{
  public String RecuperarTrasladoPDF(Integer correlativoRegistro, String tipo) throws Exception { return texto("RecuperarTrasladoPDF", correlativoRegistro, tipo); }

  public String RecuperarTrasladoHTML(Integer correlativoRegistro) throws Exception { return texto("RecuperarTrasladoHTML", correlativoRegistro); }

  public Element ListarEstadias(String rut, String tipoEstadia) throws Exception { return elemento("ListarEstadias", rut, tipoEstadia); }
}
