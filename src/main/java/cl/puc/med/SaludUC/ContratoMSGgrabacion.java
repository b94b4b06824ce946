/*
 * Carries the outcome of a contract save: a boolean state, a message, the contract's correlative
 * as text and a table name, all set through the constructor and exposed only by getters.
 */
package cl.puc.med.SaludUC;

public class ContratoMSGgrabacion 
{
	boolean estado;
	String mensaje;
	String correlativoContrato; 
	String tabla;
	
	public ContratoMSGgrabacion(boolean estado, String mensaje, String correlativoContrato, String tabla)
	{
		this.estado = estado;
		this.mensaje = mensaje;
		this.correlativoContrato = correlativoContrato;
		this.tabla = tabla;
	}
	
	public boolean getEstado()
	{
		return this.estado;
	}	

	public String getMensaje()
	{
		return this.mensaje;
	}

	public String getCorrelativo()
	{
		return this.correlativoContrato;
	}

	public String getTabla()
	{
		return this.tabla;
	}	
}
