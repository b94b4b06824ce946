/*
 * Describes a contract type: its years, two descriptions, a term code, and an S/N flag for
 * allowing several patients per UB. The full constructors take the values directly, while the
 * identifier-only constructor loads them at once through TipoContratoDAO.
 */
package cl.puc.med.SaludUC;

public class TipoContrato {
	private int sinonimo;              
	private int años;                  
	private String descripcion;        
	private String descripcionPlazo;   
	/**
	 * Starts empty and stays so unless the five-argument constructor sets it; the identifier-only
	 * constructor does not copy it from the loaded object.
	 */
	private String codigoplazo = "";        
	private String autorizado_varios_pacientes_x_ub = "";
	
	public TipoContrato(int sinonimo, int años, String descripcion, String descripcionPlazo) {              
		this.sinonimo = sinonimo;				
		this.años = años;                  
		this.descripcion = descripcion;        
		this.descripcionPlazo = descripcionPlazo;   
	}
	
	public TipoContrato(int sinonimo) {              
		this.sinonimo = sinonimo;				
		inicializar(sinonimo);
	}
	
	public TipoContrato(int sinonimo, int años, String descripcion, String descripcionPlazo, String codplazo) {              
		this.sinonimo = sinonimo;				
		this.años = años;                  
		this.descripcion = descripcion;        
		this.descripcionPlazo = descripcionPlazo;   		
		this.codigoplazo = codplazo;
	}
	
	public void setAutorizadoVariosPacientesXUB( String autorizado_varios_pacientes_x_ub ) {
		this.autorizado_varios_pacientes_x_ub = autorizado_varios_pacientes_x_ub;
	}

	public int getSinonimo() {
	    return sinonimo;
	}
	
	public int getAños() {
	    return años;
	}
	
	public String getDescripcion() {
	    return descripcion;
	}
	
	public String getDescripcionPlazo() {
	    return descripcionPlazo;
	}
	
	public String getCodigoPlazo() {
	    return codigoplazo;
	}
	
	/**
	 * True only for exactly "S"; null, "N", lowercase "s" or any other text give false.
	 */
	public boolean getAutorizadoVariosPacientesXUB() {
        return ((autorizado_varios_pacientes_x_ub != null) &&
        		(autorizado_varios_pacientes_x_ub.equals("S"))); 
    }
	
	private void inicializar(int sinonimo){		
		TipoContratoDAO tcDAO = new TipoContratoDAO();
		TipoContrato tContrato = tcDAO.getTipoContrato(sinonimo);
		this.años = tContrato.getAños();                
		this.descripcion = tContrato.getDescripcion();       
		this.descripcionPlazo = tContrato.getDescripcionPlazo();   
		// The loaded object's boolean is turned back into "S" or "N", so the string field always
		// holds one of those two forms after loading.
		this.autorizado_varios_pacientes_x_ub = tContrato.getAutorizadoVariosPacientesXUB() ? "S" : "N";
	}	
}
