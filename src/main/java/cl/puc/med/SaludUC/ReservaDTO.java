/*
 * Wraps a Reserva with its creation user and reservation observation. The observation getter and
 * setter go straight to the wrapped Reserva, while the creation user and observacion_reserva are
 * stored only here.
 */
package cl.puc.med.SaludUC;

public class ReservaDTO {
	
	Reserva reserva;
	String usuario_creacion;
	String observacion_reserva; //obs_reserva
	
	public ReservaDTO(Reserva rsv)
	{
		reserva = rsv;
	}
	
	public Reserva getReserva() {
		return reserva;
	}
	
	public String getObservacion()
	{
		return reserva.getObservacion();
	}
	
	public void setObservacion(String observacion)
	{
		reserva.setObservacion(observacion);
	}
	
	public void setUsuarioCreacion(String usuario)
	{
		usuario_creacion = usuario;
	}
	
	public String getUsuarioCreacion()
	{
		return usuario_creacion;
	}
	
	public void setObservacionReserva(String obs)
	{
		observacion_reserva = obs;
	}
	
	public String getObservacionReserva()
	{
		return observacion_reserva;
	}
}
