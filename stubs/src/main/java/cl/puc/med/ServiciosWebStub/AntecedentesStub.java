/* SUSTITUTO (stand-in) for the generated client of the patient history (antecedentes) web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class AntecedentesStub extends ClienteWS
{
  public Element getTiposAntecedentes() throws Exception { return elemento("getTiposAntecedentes"); }

  public Element getAntecedentesPaciente(Integer sinonimo) throws Exception { return elemento("getAntecedentesPaciente", sinonimo); }

  public Element getAntecedentesRelevantesPorParentesco(String parentesco) throws Exception { return elemento("getAntecedentesRelevantesPorParentesco", parentesco); }
}
