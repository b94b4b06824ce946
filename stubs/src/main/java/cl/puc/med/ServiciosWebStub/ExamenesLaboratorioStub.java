/* SUSTITUTO (stand-in) for the generated client of the laboratory exams web service. */
package cl.puc.med.ServiciosWebStub;

import org.w3c.dom.Element;

public class ExamenesLaboratorioStub extends ClienteWS
{
  public String RecuperarInformeHTML(Integer sinonimoOA, Integer correlativoExamen, String tipoExamen) throws Exception { return texto("RecuperarInformeHTML", sinonimoOA, correlativoExamen, tipoExamen); }

  public Element ListarExamenes(String rut, String pago, String firma, String procedencia) throws Exception { return elemento("ListarExamenes", rut, pago, firma, procedencia); }
}
