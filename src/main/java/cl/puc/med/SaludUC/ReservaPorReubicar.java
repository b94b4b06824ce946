/*
 * Extends Reserva with the provider or resource a reservation is to be moved from, its
 * replacement, and a count. Each constructor fills one pair of fields. The Prestador constructor
 * sets medico and reemplazante and leaves es_recurso false, and the Recurso constructor sets
 * recurso and reemplazante_recurso and sets it true. Callers check esRecurso() to know which
 * getters hold values; the other pair stays null.
 */
package cl.puc.med.SaludUC;

import java.text.DateFormat;
import java.util.Date;

public class ReservaPorReubicar extends Reserva {
	
	private Prestador medico;    
	private Recurso recurso;    
	private Prestador reemplazante; 
	private Recurso reemplazante_recurso;
	private int cantidad;
	private boolean es_recurso;
			
	public ReservaPorReubicar(Date fecha, 
						 Hora hora, 
						 Paciente paciente,
						 int tipo_paciente, 
						 int sobrecupo_sin, 
						 int prestacion_sin, 
						 int confirma_sin, 
						 int folio,
						 Especialidad especialidad,
						 Centro centro,
						 Servicio servicio,
						 Prestador medico,
						 Prestador reemplazante,
						 int cantidad)
	{
		super(fecha, hora, paciente, tipo_paciente, sobrecupo_sin, prestacion_sin, confirma_sin, folio, especialidad, centro, servicio);
		this.medico = medico;
		this.reemplazante =  reemplazante;
		this.cantidad = cantidad;
		es_recurso = false;
	}
	
	public ReservaPorReubicar(Date fecha, 
			 Hora hora, 
			 Paciente paciente,
			 int tipo_paciente, 
			 int sobrecupo_sin, 
			 int prestacion_sin, 
			 int confirma_sin, 
			 int folio,
			 Especialidad especialidad,
			 Centro centro,
			 Servicio servicio,
			 Recurso recurso,
			 Recurso reemplazante,
			 int cantidad)
	{
		super(fecha, hora, paciente, tipo_paciente, sobrecupo_sin, prestacion_sin, confirma_sin, folio, especialidad, centro, servicio);
		this.recurso = recurso;
		this.reemplazante_recurso =  reemplazante;
		this.cantidad = cantidad;
		es_recurso = true;
	}
	
	public Prestador getMedico() {
		return medico;
	}
	
	public Recurso getRecurso() {
		return recurso;
	}
    
	public Prestador getReemplazante() {
		return reemplazante;
	}
	
	public Recurso getReemplazanteRecurso() {
		return reemplazante_recurso;
	}
	
	public int getCantidad() {
		return cantidad;
	}
	
	public boolean esRecurso() {
		return es_recurso;
	}
	
    /**
     * Builds a one-line summary from inherited fields only, with the date in the default locale's
     * MEDIUM format. The provider, resource and count are left out, and a null paciente,
     * especialidad or centro throws NullPointerException.
     */
    public String toString()
    {
    	StringBuffer sb = new StringBuffer();
    	DateFormat df;
		df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		sb.append(new StringBuffer("RESPORREUBIC : ").append(df.format(super.getFecha())).append(" ").
		 append(super.getHora()).append(
		" tipo pac:").append(super.getTipoPaciente()).append(
		" pac:").append(super.getPaciente().getSinonimo()).append(
		" confirma:").append(super.getConfirma_Sinonimo()).append(
		" folio:").append(super.getFolio()).append(
		" especialidad:").append(super.getEspecialidad().getSinonimo()).append(
		" centro:").append(super.getCentro().getSinonimo()).toString());

		 return sb.toString();
    
    }
    
}
