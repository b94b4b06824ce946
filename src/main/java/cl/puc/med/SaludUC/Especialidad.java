package cl.puc.med.SaludUC;

import java.util.Vector;

public class Especialidad extends Clasificacion {	

	
	// Subespecialidades
	private Vector subespecialidades;

	// Areas de interes
	private Vector areas_de_interes;

	// Indica si los datos ya fueron cargados
	boolean datos_cargados = false;
	
	// **************************************************************************

	/**
	 *  Constructor
	 */
	public Especialidad(int sinonimo) {
	
		super(sinonimo);
		
		// Obtiene los datos
		cargaDatos();
	}

	/**
	 *  Constructor especial
	 */
	public Especialidad(int sinonimo, String nombre) {
	
		// cargaDatos runs after super, so the nombre and codigo passed in here are overwritten by
		// the values read through EspecialidadDTO.
		super(sinonimo, nombre);
		
		// Obtiene los datos
		cargaDatos();
	}

	/**
	 *  Constructor especial
	 */
	public Especialidad(int sinonimo, String nombre, String codigo) {
	
		super(sinonimo, nombre, codigo);
		
		// Obtiene los datos
		cargaDatos();
	}

	/**
	 *  Obtiene un vector con las subespecialidades
	 */
	public Vector getSubespecialidades() {
		
		if (!datos_cargados)
			cargaDatos();
		
		return subespecialidades;
	}

	/**
	 *  Obtiene un vector con las areas_de_interes
	 */
	public Vector getAreasDeInteres() {
		
		if (!datos_cargados)
			cargaDatos();
		
		return areas_de_interes;
	}

	/**
	 *  Obtiene los datos
	 */
	void cargaDatos() {
		
		// Instancia un DAO
		EspecialidadDAO especialidad_dao = new EspecialidadDAO();
		// Each call creates a new EspecialidadDAO and replaces all four fields. Vectors handed out
		// earlier are then no longer the ones this object holds.
		EspecialidadDTO especialidad_dto = especialidad_dao.getDatos(sinonimo);
		
		codigo    = especialidad_dto.getCodigo();
		// The DTO's descripcion is stored as nombre.
		nombre    = especialidad_dto.getDescripcion();
		
		// Obtiene las areas de interes
		areas_de_interes = especialidad_dto.getAreasDeInteres();
		
		// Obtiene las subespecialidades
		subespecialidades = especialidad_dto.getSubespecialidades();
	}
}
