/*
 * Carries one patient type row, set in a single carga call. The code and description come back
 * through getCodigo and getDescripcion, from the cod_flex and des_flex fields.
 */
package cl.puc.med.SaludUC;

public class TipoPacienteDTO {
    int sin_tipopac;         /* long */
    String cod_flex;         /*varchar */
    String des_flex;
	 
    public TipoPacienteDTO(){
    }	
	
    public void carga(int sin_tipopac, String cod_flex, String des_flex)
    {
    	this.sin_tipopac=sin_tipopac;
    	this.cod_flex=cod_flex;
    	this.des_flex=des_flex;
    }
    
    public int getSinTipoPac() {
        return sin_tipopac;
    }
    
    public String getCodigo() {
        return cod_flex;
    }
	
    public String getDescripcion() {
        return des_flex;
    }
}
