package cl.puc.med.ATA;

/**
 * El rut de una persona que se desea paciente del sistema
 * debe ser ingresado en forma correcta.
 */
public class RUT {
	private String valor;
	
	
	public RUT(String rut) {
	}

	String getValor() {
		return "";
	}

}
