package cl.puc.med.omi;

import java.util.Date;

/**
 * Clase para llevar una lista de las interconsultles provenientes de OMI
 */
public class InterConsultaOMI {

    /**
     * Número de orden de interconsulta
     */
    int n_orden;
    /**
     * Especialidad solicitada en la interconsulta
     */
    String especialidad;
    /**
     * Nombre de médico asociado a la interconsulta
     */
    String nombre_medico;
    /**
     * Fecha en la cual fue realizada la solicitud de la interconsulta
     */
    Date fecha_solicitud;
    /**
     * Nombre del médico que generó la solicitud de la interconsulta
     */
    String medico_solicitante;
    /**
     * Fecha del episodio asociado a la interconsulta
     */
    Date fecha_episodio;
    /**
     * Código clasificación internacional de problemas e intervenciones en 
     * atencion primaria (CIAP) para la disciplina de médicina familiar
     */
    String CIAP;

    /**
     *
     * @param n_orden
     * @param especialidad
     * @param nombre_medico
     * @param fecha_solicitud
     * @param medico_solicitante
     * @param fecha_episodio
     * @param CIAP
     * 
     * <p><b>pre:</b> n_orden es distinto a null y >0 </p>
     * <p><b>pos:</b> n_orden= n_orden,
     * especialidad= especialidad,
     * nombre_medico= nombre_medico,
     * fecha_solicitud= fecha_solicitud,
     * medico_solicitante= medico_solicitante,
     * fecha_episodio= fecha_episodio,
     * CIAP= CIAP y se carga la interconsulta</p>
     * <p><b>heredar:</b> NO</p>
     */
    public InterConsultaOMI(int n_orden, String especialidad,
	    String nombre_medico, Date fecha_solicitud,
	    String medico_solicitante, Date fecha_episodio, String CIAP) {
	// n_orden is an int, so the non-null precondition always holds, and > 0 is not checked. The
	// other arguments are stored as given, nulls included. Date arguments are kept by reference,
	// so later changes by the caller show through the getters.
	this.n_orden = n_orden;
	this.especialidad = especialidad;
	this.nombre_medico = nombre_medico;
	this.fecha_solicitud = fecha_solicitud;
	this.medico_solicitante = medico_solicitante;
	this.fecha_episodio = fecha_episodio;
	this.CIAP = CIAP;
    }

    /**
     * Retorna número orden de la interconsulta
     * @return int
     * 
     * <p><b>pre:</b> n_orden es distinto a null y >0 </p>
     * <p><b>pos:</b> getNumeroOrden=n_orden</p>
     * <p><b>heredar:</b> NO</p>
     */
    public int getNumeroOrden() {
	return n_orden;
    }

    /**
     *  Retorna especialidad de la interconsulta
     * @return especialidad
     * 
     * <p><b>pre:</b> especialidad no es nulo</p>
     * <p><b>pos:</b> getEspecialidad=especialidad</p>
     * <p><b>heredar:</b> NO</p>
     */
    public String getEspecialidad() {
	return especialidad;
    }

    /**
     * Retorna nombre médico de la interconsulta
     * @return nombre_medico
     * 
     * <p><b>pre:</b> nombre_medico no es nulo</p>
     * <p><b>pos:</b> getNombreMedico=nombre_medico</p>
     * <p><b>heredar:</b> NO</p>
     */
    public String getNombreMedico() {
	return nombre_medico;
    }

    /**
     * Retorna fecha solicitud de la interconsulta
     * @return fecha_solicitud
     * 
     * <p><b>pre:</b> fecha_solicitud no es nulo</p>
     * <p><b>pos:</b> getFechaSolicitud=fecha_solicitud</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Date getFechaSolicitud() {
	// Returns the stored Date object itself. Changing it changes this interconsulta.
	return fecha_solicitud;
    }

    /**
     *  Retorna medico solicitante de la interconsulta
     * @return medico_solicitante
     * 
     * <p><b>pre:</b> medico_solicitante no es nulo</p>
     * <p><b>pos:</b> getMedicoSolicitante=medico_solicitante</p>
     * <p><b>heredar:</b> NO</p>
     */
    public String getMedicoSolicitante() {
	return medico_solicitante;
    }

    /**
     * Retorna fecha episodio de la interconsulta
     * @return fecha_episodio
     * 
     * <p><b>pre:</b> fecha_episodio no es nulo</p> 
     * <p><b>pos:</b> getFechaEpisodio=fecha_episodio</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Date getFechaEpisodio() {
	// Same as getFechaSolicitud: the stored Date object is returned, not a copy.
	return fecha_episodio;
    }

    /**
     * Retorna ciap 
     * @return CIAP
     * 
     * <p><b>pre:</b> CIAP no es nulo</p> 
     * <p><b>pos:</b> getCIAP=CIAP</p>
     * <p><b>heredar:</b> NO</p>
     */
    public String getCIAP() {
	return CIAP;
    }
}
