/*
 * Holds a department's sinonimo and name, both set in the constructor and read through two
 * getters; there are no setters.
 */
package cl.puc.med.SaludUC;

/**
 *  Clase DepartamentoDTO
 *
 */
public class DepartamentoDTO {

	// Atributos de DepartamentoDTO
	int sinonimo;
	String nombre;
	

	public DepartamentoDTO (int sinonimo, String nombre) {
		
		this.sinonimo=sinonimo;
		this.nombre=nombre;
		
	}
	public String getNombre(){
		return nombre;
	}
	
	public int getSinonimo(){
		return sinonimo;
	}
	
}
