/* SUSTITUTO (stand-in) for the generated client of the anamnesis web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class AnamnesisStub extends ClienteWS
{
  public Element ListarAnamnesis(String rut, Boolean soloMetadata) throws Exception { return elemento("ListarAnamnesis", rut, soloMetadata); }

  public Element ListarAnamnesisPrestador(Integer sinonimoPrestador, String rut, Boolean soloMetadata) throws Exception { return elemento("ListarAnamnesisPrestador", sinonimoPrestador, rut, soloMetadata); }

  public Element ListarAnamnesisEspecialidad(Integer sinonimoEspecialidad, String rut, Boolean soloMetadata) throws Exception { return elemento("ListarAnamnesisEspecialidad", sinonimoEspecialidad, rut, soloMetadata); }

  public Element ListarInformesCategoriaPrestadorEnEdicion(Integer categoria, Integer sinonimoPrestador, String rut) throws Exception { return elemento("ListarInformesCategoriaPrestadorEnEdicion", categoria, sinonimoPrestador, rut); }

  public String TieneNotaPrivada(Integer correlativoRegistro) throws Exception { return texto("TieneNotaPrivada", correlativoRegistro); }

  public String RecurperarNotaPrivada(Integer correlativoRegistro) throws Exception { return texto("RecurperarNotaPrivada", correlativoRegistro); }

  public String RecuperarAnamnesisHTML(Integer correlativoRegistro) throws Exception { return texto("RecuperarAnamnesisHTML", correlativoRegistro); }

  public String RecuperarAnamnesisPDF(Integer correlativoRegistro, String tipo) throws Exception { return texto("RecuperarAnamnesisPDF", correlativoRegistro, tipo); }
}
