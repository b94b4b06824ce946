/*
 * Carries a validation outcome: a status flag, a message and a value, all set in the constructor
 * and read through getters.
 */
package cl.puc.med.SaludUC;

public class MsgValidacion {

	public MsgValidacion(boolean e, String m, String v)
	{
		this.estado = e;
		this.mensaje = m;
		this.valor = v;
	}
	
	boolean estado; // true: Ok, false: Error
	String mensaje;
	String valor;
	
	public boolean getEstado(){ return estado; }
	public String getMensaje(){ return mensaje; }
	public String getValor(){ return valor; }
	
}
