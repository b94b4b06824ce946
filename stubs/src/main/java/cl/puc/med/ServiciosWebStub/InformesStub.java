/* SUSTITUTO (stand-in) for the generated client of the clinical reports (informes) web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class InformesStub extends ClienteWS
{
  public Element ListarInformesMultiplesFormsSubcats(String formularios, String subcategorias, String rut, Boolean soloMetadata) throws Exception { return elemento("ListarInformesMultiplesFormsSubcats", formularios, subcategorias, rut, soloMetadata); }

  public Element ListarInformesPrestador(String prestador, String formularios, String estados, Boolean soloMetadata) throws Exception { return elemento("ListarInformesPrestador", prestador, formularios, estados, soloMetadata); }
}
