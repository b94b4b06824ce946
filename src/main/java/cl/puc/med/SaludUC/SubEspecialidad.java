/*
 * A Clasificacion subtype with no members of its own; each constructor passes its arguments
 * unchanged to the matching Clasificacion constructor.
 */
package cl.puc.med.SaludUC;

public class SubEspecialidad extends Clasificacion {
	public SubEspecialidad(int sinonimo) {
		super(sinonimo);
	}
	
	public SubEspecialidad(int sinonimo, String nombre) {
		super(sinonimo, nombre);
	}
	
	public SubEspecialidad(int sinonimo, String nombre, String codigo) {
		super(sinonimo, nombre, codigo);		
	}
}
