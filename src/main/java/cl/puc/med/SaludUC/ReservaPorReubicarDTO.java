/*
 * Holds a ReservaPorReubicar by reference and returns it unchanged.
 */
package cl.puc.med.SaludUC;

public class ReservaPorReubicarDTO {

	ReservaPorReubicar reserva;	
	
	public ReservaPorReubicarDTO(ReservaPorReubicar rsv) {
		reserva = rsv;
	}
	
	public ReservaPorReubicar getReserva() {
		return reserva;
	}
	
	
}
