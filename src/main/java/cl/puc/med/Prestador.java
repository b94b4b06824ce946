/*
 * Extends Persona with a prestador's especialidades and centros, which load together on first
 * request, and adds a titled full name plus DAO queries that run on every call. Persona's own
 * fields still load through Persona's private cargaDatos, which the private cargaDatos here does
 * not override.
 */
package cl.puc.med;

import cl.puc.med.dao.PersonaDAO;
import cl.puc.med.dao.PrestadorDAO;

import java.util.Vector;

public class Prestador extends Persona {
	private Vector especialidades = new Vector();
	private Vector centros = new Vector();
	private boolean prestadorCargado;
	private int correlativo_contrato;
	
	public Prestador(int sinonimo) {
		super(sinonimo);
	}
	/**
	 * Prefixes "Dra. " for any non-null sex description other than "Masculino" in any case, and
	 * "Dr. " otherwise, null included; desSexo "MASCULINO" with Juan, Pérez, Soto gives "Dr. Juan
	 * Pérez Soto".
	 */
	public String getDescripcion() {
		String descripcion = "";
		String sexo = getDesSexo();
		if (sexo != null) {
			descripcion = new StringBuffer(descripcion).append((sexo.equalsIgnoreCase("Masculino") ? "Dr. " : "Dra. ")).toString();
		}
		else {
			// por defecto, se genérica masculina
			descripcion = new StringBuffer(descripcion).append("Dr. ").toString();
		}
		return new StringBuffer(descripcion).append(getNombres()).append(" ").append(getApellidoPaterno()).append(" ").append(getApellidoMaterno()).toString();
	}

	private void cargaDatos() {
		PersonaDAO persona_dao = new PersonaDAO();
		persona_dao.getDatos(sinonimo);

		PrestadorDAO prestador_dao = new PrestadorDAO();
		prestador_dao.cargaDatos(this);
		
		// The flag becomes true whatever the DAO did, so later getters never retry the load.
		prestadorCargado = true;
	}
	public void addEspecialidad(Especialidad e) {
		especialidades.add(e);
	}
	public void addCentro(Centro c){
		centros.add(c);
	}
	public Vector getEspecialidades() {
		if (!prestadorCargado) {
			cargaDatos();
		}
		return especialidades;
		
	}
	public Vector getCentros(){
		if(!prestadorCargado){
			cargaDatos();
		}
		return centros;
	}
	public boolean tieneAgendaVigente(String fecha){
		PrestadorDAO prestador_dao = new PrestadorDAO();
		return prestador_dao.tieneAgendaVigente(this, fecha);
	}	
	public Vector getCentrosEspecialidad(){
		PrestadorDAO prestador_dao = new PrestadorDAO();
		Vector vCentros = prestador_dao.getCentrosEspecialidad(this);
		return vCentros;	
	}
	public void setCorrelativo_contrato(int correlativo_contrato) {
		this.correlativo_contrato = correlativo_contrato;
	}
	public int getCorrelativo_contrato() {
		return correlativo_contrato;
	}
}
