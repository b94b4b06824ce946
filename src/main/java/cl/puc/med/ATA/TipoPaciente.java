package cl.puc.med.ATA;

import java.io.Serializable;

/**
 * Tipo de paciente es una clase que encapsula
 * el tipo de área al que pertenece una reserva.
 * Por ejemplo:  urgencia, primera vez en el año,
 * control, etc.
 * 
 * 
 */
public class TipoPaciente implements Serializable {

	private int sinonimo;
	private String codigoTipoPac;
	private String descripcionTipoPac;
	
	/**
	 * Construye un TipoPaciente a partir de un sinonimo.
	 * 
	 * @param sinonimo Valor del tipo de paciente
	 */
	public TipoPaciente(int sinonimo){
		this.sinonimo = sinonimo;
	}
	
	/**
	 * getSignonimo
	 * Devuelve el sinonimo asociado al tipo de paciente.
	 * @return
	 */
	public int getSinonimo(){
		return sinonimo;
	}

	/**
	 * getCodigoTipoPac
	 * Devuelve código del tipo de paciente
	 * @return
	 */
	public String getCodigoTipoPac(){
		// Loads lazily on first use. If the loaded value is itself null, every call repeats the
		// lookup.
		if(codigoTipoPac == null)
			cargaDatos();
		return codigoTipoPac;
	}
	
	
	
	/**
	 * getDescripcionTipoPac
	 * Devuelve la descripción asociada al tipo de paciente.
	 * @return cadena de caracteres
	 */
	public String getDescripcionTipoPac(){
		if(descripcionTipoPac == null)
			cargaDatos();
		return descripcionTipoPac;
	}
	
	
	/**
	 * Fills both code and description in one call, so the first call to either getter loads both.
	 * Each call creates a new TipoPacienteDAO.
	 */
	void cargaDatos(){
		
		TipoPacienteDAO tipoPaciente_dao = new TipoPacienteDAO();
		TipoPacienteDTO tipoPaciente_dto = tipoPaciente_dao.getDatos(sinonimo);
		
		this.codigoTipoPac = tipoPaciente_dto.getCodigo();
		this.descripcionTipoPac = tipoPaciente_dto.getDescripcion();
	}
	
	
}
