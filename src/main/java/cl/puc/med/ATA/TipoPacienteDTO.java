package cl.puc.med.ATA;

/**
 * TipoPacienteDTO es la clase que encapsula la información
 * que se despliega y traslada de los datos de un tipo de paciente.
 * 
 * 
 */


public class TipoPacienteDTO {
	
	int sin_tipopac;
	String cod_flex;
	String des_flex;
	
	/**
	 * Overwrites all three fields. Until it is called, the getters return 0 or null.
	 */
	public void carga(int sin_tipopac, String cod_flex, String des_flex){
		this.sin_tipopac = sin_tipopac;
		this.cod_flex = cod_flex;
		this.des_flex = des_flex;
	}
	
	public int getSinTipoPac(){
		return sin_tipopac;
	}
	
	public String getCodigo(){
		return cod_flex;
	}
	
	public String getDescripcion(){
		return des_flex;
	}

	
	
	
	
	
}
