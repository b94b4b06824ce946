/*
 * Holds a service's sinonimo, an empty resource Vector for the caller to fill, and a name loaded
 * on demand.
 */
package cl.puc.med.SaludUC;

import java.util.Vector;

public class Prestacion {
	private String nombre; 
	private int sinonimo;
	private Vector recursos;

	public Prestacion(int sin) {
		sinonimo = sin;
		recursos = new Vector();
	}
	
	public int getSinonimo() {
		return sinonimo;
	}
	
	public void setNombre(String n) {
		nombre = n;
	}
	
	public String getNombre() {
		// The first call with no name reads it through PrestacionDAO and caches it; a null
		// description makes the next call read again.
		if( nombre == null ) { 
			PrestacionDAO prestacion_dao = new PrestacionDAO();
			PrestacionDTO prestacion_dto = prestacion_dao.getDatos(sinonimo);
			nombre = prestacion_dto.getDescripcion();
		}
		return nombre;
	}
	
	public Vector getRecursos() { 
		return recursos;
	}
}
