package cl.puc.med.ATA;

/**
 * ReservaDTO es una reserva valor que se usa
 * para encapsular la información de una reserva.
 * 
 *
 */
public class ReservaDTO {

	
	/**
	 * Holds the Reserva by reference. usuario_creacion and observacion are kept apart from the
	 * Reserva's own observaciones and stay null until set.
	 */
	Reserva reserva;
	String usuario_creacion;
	String observacion;
	
	public ReservaDTO(Reserva rsv) {
		this.reserva = rsv;
	}

	public Reserva getReserva() {
		return reserva;
	}


	public void setUsuarioCreacion(String usuario){
		this.usuario_creacion = usuario;
	}
	
	public String getUsuarioCreacion(){
		return this.usuario_creacion;
	}
	
	
	public void setObservacion(String obs){
		this.observacion = obs;
	}
	
	public String getObservacion(){
		return this.observacion;
	}
	
}
