/*
 * Carries one service row (identifier, code, description) from ServicioDAO. The no-argument
 * constructor leaves all fields unset until carga sets all three together.
 */
package cl.puc.med.SaludUC;

public class ServicioDTO {
		int sinonimo;         /* long */
	    String codigo;          /*varchar */
	    String descripcion;
		 
	    public ServicioDTO(){
	    }
	    
	    public void carga(int sinonimo, String codigo, String descripcion)
	    {
	    	this.sinonimo=sinonimo;
	    	this.codigo=codigo;
	    	this.descripcion=descripcion;
	    }
	    
	    public int getSinonimo() {
	        return sinonimo;
	    }
	
	    public String getCodigo() {
	        return codigo;
	    }
	
	    public String getDescripcion() {
	        return descripcion;
	    }
        
        
}
