package cl.puc.med.ATA;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * Una reserva es la clase más importante de la transaccion
 * reservar. 
 * 
 * 
 * 
 */
public class Reserva implements Serializable {

	/**
	 * The two descriptions, valorizacion and observaciones are not set by the constructor. They
	 * stay null until their setters are called.
	 */
	private Paciente paciente;		
	private java.util.Date fecha;
	private int tipo_paciente;
    private String descripcion_tipo_paciente;	
    private int sobrecupo_sin;
    private int prestacion_sin;
	private String prestacion_desc;
	private int confirma_sinonimo;
	private int folio;	
	private Especialidad especialidad;
	private Centro centro;
	private Hora hora;	
	private ValorizacionReserva valorizacion;
    private String observaciones;
    /**
     * Constructor de Reserva
     * 
     * @param fecha Fecha en que se hace la reserva
     * @param hora Hora de inicio de la reserva
     * @param paciente Paciente para el cual se hizo la reserva
     * @param tipo_paciente Tipo de paciente
     * @param prestacion_sin Prestacion que se asociara a la reserva
     * @param confirma_sin Confirmacion de la reserva
     * @param folio Folio de la reserva
     * @param especialidad Especialidad a la que se ubica la reserva
     * @param centro Centro de atencion al cual se asocia la reserva
     */
	public Reserva(java.util.Date fecha, Hora hora, Paciente paciente, 
			int tipo_paciente, int sobrecupo_sin, int prestacion_sin,  
			int confirma_sin, int folio, 
			Especialidad especialidad, Centro centro) {
		
		// Stores every reference as given, with no null checks. toString later dereferences fecha,
		// paciente, especialidad and centro.
		this.fecha = fecha;
		this.hora = hora;
		this.paciente = paciente;
		this.tipo_paciente = tipo_paciente;
	    this.sobrecupo_sin = sobrecupo_sin;
	    this.prestacion_sin = prestacion_sin;
		this.confirma_sinonimo = confirma_sin;
		this.folio = folio;
		this.especialidad = especialidad;
		this.centro = centro;
		
	} 

	public void setDescripcionPrestacion(String despres) {
		this.prestacion_desc = despres;
	}

	public void setDescripcionTipoPaciente(String dtp) {
		this.descripcion_tipo_paciente = dtp;
	}

	public String getDescripcionPrestacion() {
		return this.prestacion_desc;
	}

	public String getDescripcionTipoPaciente() {
		return this.descripcion_tipo_paciente;
	}

	/**
	 * getFecha
	 * retorna la fecha de la reserva
	 * @return java.util.Date
	 */
	public java.util.Date getFecha() {
		return this.fecha;
	}
	
    /***
     * getHora
     * retorna la hora de la reserva
     * @return
     */
    public Hora getHora() {
   		return this.hora;
   	}
	
	
	/**
	 * getPaciente
	 * és el paciente asociado a la reserva
	 * @return Paciente
	 */
	public Paciente getPaciente() {
        return this.paciente;
    }
	
	/**
	 * getTipoPaciente
	 * Retorna el sinónimo del tipo de paciente asociado
	 * a la reserva
	 * 
	 * @return int
	 */	
	public int getTipoPaciente() {
		return this.tipo_paciente;
	}
	
	/**
	 * getPrestacion
	 * Retorna el sinónimo de la prestación asociada a la reserva
	 * 
	 * @return int
	 */
    public int getPrestacion() {
    	return this.prestacion_sin;
    }
    
	/**
	 * getConfirma
	 * Retorna la confirmación de la reserva
	 * como un sinónimo perteneciente a una lista 
	 * definida en el sistema
	 * @return
	 */
	public int getConfirma_Sinonimo() {
		return this.confirma_sinonimo;
	}

	/**
	 * getFolio
	 * Retorna el folio de la reserva
	 * @return
	 */
	public int getFolio() {
		return this.folio;
	}

	/**
	 * getEspecialidad
	 * Retorna espcecialidad a la que se asocia la reserva
	 * @return
	 */
	public Especialidad getEspecialidad() {
		return this.especialidad;
	}

	
	/**
	 * getCentro
	 * retorna el centro de atencion al cual se asocia la reserva
	 * @return
	 */
	public Centro getCentro(){
		return this.centro;
	}

	/**
	 * getSobrecupoSinon
	 * retorna el sobre cupo de la reserva
	 * @return
	 */
	public int getSobrecupoSinon(){ 
		return this.sobrecupo_sin;
	}

	/**
	 * setValorizacion
	 * Setea la valorizacion de la reserva
	 * @param vr
	 */
	public void setValorizacion(ValorizacionReserva vr){
        this.valorizacion = vr;
	}
	
	/**
	 * getValorizacion
	 * Retorna la valorizacion asociada a la reserva
	 * @return
	 */
	public ValorizacionReserva getValorizacion(){
		return this.valorizacion;
	}
	
    /**
     * setObservaciones
     * Setea las observaciones válidas para la reserva
     */
    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }
    
    /**
     * getObservaciones
     * Retorna las observaciones válidas para la reserva
     * @return
     */
    public String getObservaciones() {
        return this.observaciones;
    }
	
	
	/**
	 * Requires fecha, paciente, especialidad and centro to be non-null, or it throws
	 * NullPointerException. A null hora or observaciones is printed as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Uses the MEDIUM style of the JVM's default locale, so the date text differs between
		// machines with different locales.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
		sb.append( new StringBuffer("RESV ").append(df.format(this.fecha))
				.append(" ").append(this.hora)
				.append(" tipo pac:").append(this.tipo_paciente)
				.append(" pac:").append(this.paciente.getSinonimo())
                .append(" confirma:").append(this.confirma_sinonimo)
				.append(" folio:").append(this.folio)
				.append(" especialidad:").append(this.especialidad.getSinonimo())
				.append(" centro:").append(this.centro.getSinonimo())
				.toString());
        
        // There is no space before "OBS:", so it follows the centro code directly. For example,
        // centro 12 with observaciones "texto" ends as "centro:12OBS:texto".
        sb.append(new StringBuffer("OBS:").append(observaciones).toString());			
		
		return sb.toString();
	}
	
	
}
