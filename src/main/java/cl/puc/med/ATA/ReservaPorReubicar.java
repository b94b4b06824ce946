package cl.puc.med.ATA;

import java.text.DateFormat;
import java.util.Date;

/**
 * 
 * Reserva de un médico que debe ser reubicada por que el médico será reemplazado.
 * Una reserva por reubicar debe encontrar su correspondiente médico reemplazante.
 * 
 
 */
public class ReservaPorReubicar extends Reserva {

	/**
	 * medico and reemplazante are stored as given, and toString prints neither.
	 */
	private MedicoATA medico;
	private MedicoATA reemplazante;
	/**
	 * Kept exactly as passed. Zero or negative counts are not rejected.
	 */
	private int cantidad;
	
	/**
	 * Genera objeto de la clase Reserva por Reubicar.
	 * Formado por:
	 *  - constructor heredado
	 *  - médico que debe ser reemplazado
	 *  - médico que realizara el reemplazo
	 *  - cantidad de reservas por reubicar
	 * 
	 * @param fecha Fecha en que se hizo la reserva por reubicar
	 * @param hora Hora de la reserva
	 * @param paciente Paciente para el cual se asocia la reserva por reubicar
	 * @param tipo_paciente Tipo de paciente asociado a la reserva
	 * @param prestacion_sin Identificación de la prestación
	 * @param confirma_sin Identificación de la Confirmación
	 * @param folio Folio de la reserva
	 * @param especialidad Especialidad a la que se ubica la reserva
	 * @param centro Centro de atencion al cual se asocia la reserva
	 * @param medico Médico cuyas reservas deberán ser reubicadas
	 * @param reemplazante Médico reemplazante
	 * @param cant_reubic Cantidad de reservas por reubicar
	 */
	public ReservaPorReubicar(java.util.Date fecha, Hora hora, Paciente paciente,
			int tipo_paciente, int sobrecupo_sin, int prestacion_sin, int confirma_sin, 
			int folio, Especialidad especialidad, Centro centro,
			MedicoATA medico, MedicoATA reemplazante, int cant_reubic) {
		// The parent constructor must run first, and it stores all the shared reserva fields.
		super(fecha, hora, paciente, tipo_paciente, sobrecupo_sin, prestacion_sin, confirma_sin, folio, 
				especialidad, centro);
		this.medico = medico;
		this.reemplazante = reemplazante;
		this.cantidad = cant_reubic;
	}

	/**
	 * Retorna el médico original
	 * @return medico
	 */
	public MedicoATA getMedico(){
		return medico;
	}
	
	/**
	 * Retorna el médico reemplazante
	 * @return medico
	 */
	public MedicoATA getReemplazante(){
		return reemplazante;
	}
	
	/**
	 * Retorna la cantidad de reservas por reubicar
	 * @return cantidad
	 */
	public int getCantidad(){
		return cantidad;
	}

	/**
	 * Transforma en objeto ReservaPorReubicar en string.
	 * 
	 */
	public String toString() {
		// Replaces the parent's output: it uses the "RESPORREUBIC : " prefix and leaves out the
		// OBS part. It reads through the getters, so fecha, paciente, especialidad and centro must
		// be non-null here as well.
		StringBuffer sb = new StringBuffer();
		// Uses the same default-locale MEDIUM date format as Reserva.toString.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		sb.append( new StringBuffer("RESPORREUBIC : ").append(df.format(super.getFecha()))
				.append(" ").append(super.getHora())
				.append(" tipo pac:").append(super.getTipoPaciente())
				.append(" pac:").append(super.getPaciente().getSinonimo())
                .append(" confirma:").append(super.getConfirma_Sinonimo())
				.append(" folio:").append(super.getFolio())
				.append(" especialidad:").append(super.getEspecialidad().getSinonimo())
				.append(" centro:").append(super.getCentro().getSinonimo())
				.toString());
			
		return sb.toString();
	}
	
}
