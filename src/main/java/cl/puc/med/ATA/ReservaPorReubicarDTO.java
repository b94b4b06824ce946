package cl.puc.med.ATA;

/**
 * ReservaPorReubicarDTO encapsula la información de una Reserva
 * por Reubicar.
 * 
 * 
 */
public class ReservaPorReubicarDTO {

	/**
	 * Holds the reserva by reference, so later changes to it are visible through getReserva.
	 */
	ReservaPorReubicar reserva;
	
	public ReservaPorReubicarDTO(ReservaPorReubicar reserva) {
		this.reserva = reserva;
	}

	public ReservaPorReubicar getReserva() {
		return reserva;
	}
	
	
}
