/*
 * A patient type known by its identifier, whose code and description load from TipoPacienteDAO on
 * first request.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;

public class TipoPaciente implements Serializable
{	
	private int sinonimo; 
	private String codigoTipoPac;
	private String descripcionTipoPac;
        
	public TipoPaciente(int sinonimo) {
	    this.sinonimo = sinonimo;
	}
	    
	    
    
	public int getSinonimo() {
	    return sinonimo;
	}
	    
	public String getCodigoTipoPac() {
	    if (codigoTipoPac==null) cargaDatos();
	    return codigoTipoPac;
	}
	    
	public String getDescripcionTipoPac() {
	    if (descripcionTipoPac==null) cargaDatos();
	    return descripcionTipoPac;
	}
	    
	/**
	 * One query fills both fields, so the first call to either getter also loads the other. A null
	 * from the DTO leaves its field null and causes another query on the next call.
	 */
	void cargaDatos(){
		TipoPacienteDAO tipoPaciente_dao = new TipoPacienteDAO();
	    TipoPacienteDTO tipoPaciente_dto = tipoPaciente_dao.getDatos(this.sinonimo);
	    codigoTipoPac = tipoPaciente_dto.getCodigo();
    	descripcionTipoPac = tipoPaciente_dto.getDescripcion();
	}	
    
}
