/*
 * Holds one interconsultation record: order number, specialty, physician name, request date,
 * requesting physician, episode date and CIAP string. The constructor sets all seven values once
 * and getters read them. There are no setters, though the fields are package-private.
 */
package cl.puc.med.SaludUC;

import java.util.Date;

/**
 *  Interconsulta OMI
 */
public class InterconsultaOMI {
	
	int n_orden; 
	String especialidad; 
	String nombre_medico;
	Date fecha_solicitud; 
	String medico_solicitante; 
	Date fecha_episodio;
	String CIAP;
	
	// **************************************************************************
	
	/**
	 *  Constructor
	 */
	public InterconsultaOMI(int n_orden, String especialidad, String nombre_medico, Date fecha_solicitud,
							String medico_solicitante, Date fecha_episodio, String CIAP) {
		
		// Copia los parámetros recibidos
		this.n_orden             = n_orden;
		this.especialidad        = especialidad;
		this.nombre_medico       = nombre_medico;
		// The Dates are kept as the caller's own instances, so changing one afterwards also
		// changes what the getters return.
		this.fecha_solicitud     = fecha_solicitud;
		this.medico_solicitante  = medico_solicitante;
		this.fecha_episodio      = fecha_episodio;
		this.CIAP                = CIAP;		
		
	}

	public int getNumeroOrden() {
		
		return n_orden;
	}

	public String getEspecialidad() {
		
		return especialidad;
	}

	public String getNombreMedico() {
		
		return nombre_medico;
	}

	public Date getFechaSolicitud() {
		
		return fecha_solicitud;
	}

	public String getMedicoSolicitante() {
		
		return medico_solicitante;
	}

	public Date getFechaEpisodio() {
		
		return fecha_episodio;
	}

	public String getCIAP() {
		
		return CIAP;
	}

}
