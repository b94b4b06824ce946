/*
 * Describes a subespecialidad whose name and code load on demand through
 * SubEspecialidadDAO.cargaDatos, which receives this object; the two list methods ignore instance
 * state and return what the DAO gives.
 */
package cl.puc.med;

import cl.puc.med.dao.SubEspecialidadDAO;

import java.util.Vector;

public class SubEspecialidad {
	private int sinonimo;
	private String nombreSubEspecialidad;
	private String codigoSubEspecialidad;
	private int especialidadSionimo;
	
	public SubEspecialidad(){
		
	}
	
	public SubEspecialidad(int sinonimo){
		this.sinonimo = sinonimo;		
	}
	public SubEspecialidad(int sinonimo, String nombreSubEspecialidad){
		this.sinonimo = sinonimo;
		this.nombreSubEspecialidad = nombreSubEspecialidad;
	}

	public int getSinonimo(){
		return sinonimo;
	}
	/**
	 * The empty Vector is replaced by the DAO's result, so a null from the DAO comes back as null.
	 */
	public Vector getSubEspecialidades(){
		Vector subespecialidades = new Vector();
		SubEspecialidadDAO subespecialidad_dao = new SubEspecialidadDAO();
		subespecialidades = subespecialidad_dao.getSubEspecialidades();
		return subespecialidades;
	}
	
	public String getNombreSubEspecialidad(){
		// A null name triggers a load on each call until the DAO sets it; a name given to the
		// constructor skips this, though getCodigoSubEspecialidad still loads because the code
		// stays null.
		if(nombreSubEspecialidad == null){
			cargaDatos();
		}
		return nombreSubEspecialidad;
	}
	public String getCodigoSubEspecialidad(){
		if(codigoSubEspecialidad == null){
			cargaDatos();
		}
		return codigoSubEspecialidad;
	}
	public void setNombreSubEspecialidad(String nombreSubEspecialidad){
		this.nombreSubEspecialidad = nombreSubEspecialidad;
	}
	public void setEspecialidadSinonimo(int especialidadSinonimo){
		this.especialidadSionimo = especialidadSinonimo;
	}
	public void setCodigoSubEspecialidad(String codigoSubEspecialidad){
		this.codigoSubEspecialidad = codigoSubEspecialidad;
	}
	public void setSinonimo(int sinonimo){
		this.sinonimo = sinonimo;
	}
	public Vector getSubEspecialidadesPorEspecialidad(int sin_espec){
		Vector subespecialidades = new Vector();
		SubEspecialidadDAO subespecialidad_dao = new SubEspecialidadDAO();
		subespecialidades = subespecialidad_dao.getSubEspecialidadesPorEspecialidad(sin_espec);
		return subespecialidades;	
	}
	/**
	 * Package-private, so other classes in cl.puc.med may also trigger the load.
	 */
	void cargaDatos(){
		SubEspecialidadDAO subespecialidad_dao = new SubEspecialidadDAO();
		subespecialidad_dao.cargaDatos(this);
	}
}
