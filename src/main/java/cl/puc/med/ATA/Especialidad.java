package cl.puc.med.ATA;

import java.io.Serializable;

/**
 * A specialty identified by sinonimo. Name and code are loaded from the database on first access.
 */
public class Especialidad implements Serializable {

    private int sinonimo;
    private String NombreEspecialidad;
    private String CodigoEspecialidad;

    public Especialidad(int sinonimo) {
	this.sinonimo = sinonimo;

    }

    public Especialidad(int sinonimo,String NombreEspecialidad) {
	this.sinonimo = sinonimo;
	this.NombreEspecialidad =  NombreEspecialidad;
    }
    
	public int getSinonimo(){
		return sinonimo;
	}

    public String getNombreEspecialidad() {
	// A null name triggers a load. If the stored value is itself null, every call queries again.
	if( NombreEspecialidad == null )
	    cargaDatos();
	return NombreEspecialidad;
    }
    public String getCodigoEspecialidad() {
	if( CodigoEspecialidad == null )
	    cargaDatos();
	return CodigoEspecialidad;
    }

    /**
     * Carga los datos que faltan identificando la especialidad con su identificador
     * 
     * pre: this.sinonimo > 0
     * 
     * pos: los atributos de la especialidad han sido cargados de la base de datos
     */
    void cargaDatos() {
		// Loads code and name together, so calling either getter fills both.
		EspecialidadDAO especialidad_dao = new EspecialidadDAO();
		EspecialidadDTO especialidad_dto = especialidad_dao.getDatos(sinonimo);
	    CodigoEspecialidad = especialidad_dto.getCodigo();
	    NombreEspecialidad = especialidad_dto.getDescripcion();
    }
}
