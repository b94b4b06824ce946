package cl.puc.med.SaludUC;

/**
 * The one-argument constructor looks the name up through DepartamentoDAO every time it is called.
 * The two-argument constructor skips that lookup.
 */
public class Departamento {

	
	// Sinonimo
	private int sinonimo;	
	// Nombre del departamento
	private String nombre;

	// **************************************************************************
	
	/**
	 *  Constructor
	 */
	public Departamento(int sinonimo) {		
	
		
		// Guarda el sinonimo		
		this.sinonimo = sinonimo;
		
		// Obtiene los datos
		cargaDatos();
	}

	/**
	 *  Constructor
	 */
	public Departamento(int sinonimo, String nombre) {		
	
		
		// Guarda el sinonimo		
		this.sinonimo = sinonimo;
		
		// Guarda el nombre
		this.nombre = nombre;
	}

	/**
	 *  Obtiene el sinonimo
	 */
	public int getSinonimo() {
		
		return sinonimo;
	}
	
	/**
	 *  Obtiene el nombre
	 */
	public String getNombre() {
		
		return nombre;
	}

	/**
	 *  Obtiene los datos del departamento
	 */
	void cargaDatos() {
		
		// Instancia un DAO
		DepartamentoDAO depto_dao = new DepartamentoDAO();
		// Only nombre is taken from the DTO. sinonimo keeps the value that was passed to the
		// constructor.
		DepartamentoDTO depto_dto = depto_dao.getDatos(sinonimo);
		
		// Guarda los datos
		nombre = depto_dto.getNombre();		
	}
	
}
