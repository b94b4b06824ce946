/* SUSTITUTO (stand-in) for the generated client of the gastroenterology exams web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class Examenes_GastroStub extends ClienteWS
{
  public Element ListarInformes(String rut) throws Exception { return elemento("ListarInformes", rut); }

  public String RecuperarInformePDF(String idDataSlide, String idProc, String tipo, String tipoPrint) throws Exception { return texto("RecuperarInformePDF", idDataSlide, idProc, tipo, tipoPrint); }
}
