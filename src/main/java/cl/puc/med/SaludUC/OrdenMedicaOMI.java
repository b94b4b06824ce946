/*
 * Holds one medical order as read by PacienteDAO from ATAWEB_FN_GET_OMEDICAS: order number,
 * service type and service, request and episode dates, requesting doctor and CIAP code. Values are
 * set once in the constructor and only read back through getters, with no checks, so null strings
 * or dates pass straight through.
 */
package cl.puc.med.SaludUC;

import java.util.Date;

public class OrdenMedicaOMI {

	public OrdenMedicaOMI(int n_orden, String tipo_prestacion, String prestacion, Date fecha_solicitud,
					   String medico_solicitante, Date fecha_episodio, String CIAP)
	{
		this.n_orden = n_orden;
		this.tipo_prestacion = tipo_prestacion;
		this.prestacion = prestacion;
		this.fecha_solicitud = fecha_solicitud;
		this.medico_solicitante = medico_solicitante;
		this.fecha_episodio = fecha_episodio;
		this.CIAP = CIAP;
	}
	
    /**
     * Holds 0 when the database column was NULL, since ResultSet.getInt maps NULL to 0.
     */
    int n_orden;
    String tipo_prestacion;
    String prestacion;
    Date fecha_solicitud;
    String medico_solicitante;
    Date fecha_episodio;
    String CIAP;

	public int getNumeroOrden(){ return n_orden; }

    public String getTipoPrestacion(){ return tipo_prestacion; }

	public String getPrestacion(){ return prestacion; }

	public Date getFechaSolicitud(){ return fecha_solicitud; }

	public String getMedicoSolicitante(){ return medico_solicitante; }

	public Date getFechaEpisodio(){ return fecha_episodio; }

	public String getCIAP(){ return CIAP; } // Codigo de diagnostico
}
