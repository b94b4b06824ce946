/* SUSTITUTO (stand-in) for the generated client of the terminology web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class TerminologiaStub extends ClienteWS
{
  public Element getTerminologies() throws Exception { return elemento("getTerminologies"); }

  public Element getTerminologiesPerType(String tipo) throws Exception { return elemento("getTerminologiesPerType", tipo); }

  public Element query(String lov, Boolean valor, String par1, String par2, String par3, String par4, String par5) throws Exception { return elemento("query", lov, valor, par1, par2, par3, par4, par5); }
}
