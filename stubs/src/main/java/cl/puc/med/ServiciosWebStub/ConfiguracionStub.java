/* SUSTITUTO (stand-in) for the generated client of the configuration web service. */
package cl.puc.med.ServiciosWebStub;

public class ConfiguracionStub extends ClienteWS
{
  public String getParametro(String clave) throws Exception { return texto("getParametro", clave); }
}
