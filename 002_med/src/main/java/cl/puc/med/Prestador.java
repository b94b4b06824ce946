/*
 * Models a provider as a Persona whose especialidades and centros lists load lazily: the first
 * getEspecialidades or getCentros call runs cargaDatos, which hands this object to PrestadorDAO
 * and marks it loaded. Agenda and center-with-specialty queries use a new PrestadorDAO on each
 * call.
 */
package cl.puc.med;

import cl.puc.med.dao.PersonaDAO;
import cl.puc.med.dao.PrestadorDAO;

import java.util.Vector;

public class Prestador extends Persona {
	private Vector			especialidades	= new Vector();
	private Vector			centros			= new Vector();
	private boolean			prestadorCargado;
	

	public Prestador(int sinonimo) {
		super(sinonimo);
	}


	public String getDescripcion() {
		String descripcion = "";
		String sexo = getDesSexo();
		if (sexo != null) {
			// Only "Masculino", in any case, gives "Dr. "; any other non-null value gives "Dra. ",
			// so "Femenino" becomes "Dra. ".
			descripcion += sexo.equalsIgnoreCase("Masculino") ? "Dr. " : "Dra. ";
		} else {
			descripcion += "Dr. ";
		}

		descripcion += getNombres() + " " + getApellidoPaterno() + " " + getApellidoMaterno();
		return descripcion;
	}


	private void cargaDatos() {
		PersonaDAO persona_dao = new PersonaDAO();
		persona_dao.getDatos(this.sinonimo);

		PrestadorDAO prestador_dao = new PrestadorDAO();
		prestador_dao.cargaDatos(this);

		// Set only after both DAO calls return, so an exception leaves it false and the next
		// getter retries the load.
		prestadorCargado = true;
	}


	public void addEspecialidad(Especialidad e) {
		especialidades.add(e);
	}


	public void addCentro(Centro c) {
		centros.add(c);
	}


	public Vector getEspecialidades() {
		// Only the first call loads; later calls return the same Vector, including items added
		// through addEspecialidad or addCentro.
		if (!prestadorCargado) {
			cargaDatos();
		}

		return especialidades;
	}


	public Vector getCentros() {
		if (!prestadorCargado) {
			cargaDatos();
		}

		return centros;
	}


	public boolean tieneAgendaVigente(String fecha) {
		PrestadorDAO prestador_dao = new PrestadorDAO();
		return prestador_dao.tieneAgendaVigente(this, fecha);
	}
	
	/**
	 * Retorna los centros con sus respectivas especialidades de un prestador
	 * @return Vector de centros
	 */
	public Vector getCentrosEspecialidad(){
		// Queries every time and does not use or fill the cached centros list.
		PrestadorDAO prestador_dao = new PrestadorDAO();
		Vector vCentros = prestador_dao.getCentrosEspecialidad(this);
		return vCentros;
	}
	


}
