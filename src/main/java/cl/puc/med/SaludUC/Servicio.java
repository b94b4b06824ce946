/*
 * A service known by its identifier, whose name and code load from ServicioDAO on the first
 * request for either.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;

public class Servicio  implements Serializable
{
	private int sinonimo;    
	private String nombre;    
	private String codigo;
			
	public Servicio(int sinonimo) {
	    this.sinonimo = sinonimo;
	}
	
	public int getSinonimo() {
	    return sinonimo;
	}
	
	public String getNombre() {
	    if (nombre==null) cargaDatos();
	    return nombre;
	}
	
	public String getCodigo() {
	    if (codigo==null) cargaDatos();
	    return codigo;
	}
	
	/**
	 * One query fills both fields, and the name comes from the DTO's description. While a loaded
	 * value is null, each later getter call queries again.
	 */
	void cargaDatos(){
		ServicioDAO servicio_dao = new ServicioDAO();
		ServicioDTO servicio_dto = servicio_dao.getDatos(this.sinonimo);
	    codigo = servicio_dto.getCodigo();
	    nombre = servicio_dto.getDescripcion();
	}

	
}
