/*
 * Extends Elemento, so it inherits the agenda Vector and the reservation book. It adds private
 * fields for a name, a Centro, a titular Prestador, a Vector of integrantes and a Servicio, each
 * with a get and a set method.
 */
package cl.puc.med.SaludUC;

import java.util.Vector;

public class Equipo extends Elemento {
	private String nombre;
	private Centro centro;
	private Prestador titular;
	private Vector integrantes;
	private Servicio servicio;
	
	public String getNombre () {
		
		return null;
	}
	
	public void setNombre (String n) {
		
	}
	
	public Centro getCentro () {
		
		return null;
	}
	
	public void setCentro (Centro c) {
		
	}
	
	public Servicio getServicio () {
		
		return null;
	}
	
	public void setServicio (Servicio s) {
		
	}
	
	public Vector getIntegrantes () {
		
		return null;
	}
	
	public void setIntegrantes (Vector v) {
		
	}
	
	public Prestador getTitular () {
		
		return null;
	}
	
	public void setTitular (Prestador p) {
		
	}
}
