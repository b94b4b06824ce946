/* SUSTITUTO (stand-in) for the generated client of the transfers web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class TrasladosStub extends ClienteWS
{
  public Element ListarTrasladosPorEstadias(String rut, String correlativoEstadia, Boolean soloMetadata) throws Exception { return elemento("ListarTrasladosPorEstadias", rut, correlativoEstadia, soloMetadata); }
}
