/*
 * Holds one OMI medical order: its number, service type and name, request date, requesting doctor,
 * episode date and CIAP code. The constructor sets these values without checks, and the getters
 * read them back. The Date objects are stored and returned as the same references, so changing one
 * outside this class also changes the order.
 */
package cl.puc.med.omi;

import java.util.Date;

public class OrdenMedicaOMI
{
	int n_orden;
	String tipo_prestacion;
	String prestacion;
	Date fecha_solicitud;
	String medico_solicitante;
	Date fecha_episodio;
	String CIAP;

	public OrdenMedicaOMI(int n_orden
						,String tipo_prestacion
						,String prestacion
						,Date fecha_solicitud
						,String medico_solicitante
						,Date fecha_episodio
						,String CIAP)
	{
		this.n_orden = n_orden;
		this.tipo_prestacion = tipo_prestacion;
		this.prestacion = prestacion;
		this.fecha_solicitud = fecha_solicitud;
		this.medico_solicitante = medico_solicitante;
		this.fecha_episodio = fecha_episodio;
		this.CIAP = CIAP;
	}

	public int getNumeroOrden()
	{
		return n_orden;
	}


	public String getTipoPrestacion()
	{
		return tipo_prestacion;
	}


	public String getPrestacion()
	{
		return prestacion;
	}


	public Date getFechaSolicitud()
	{
		return fecha_solicitud;
	}


	public String getMedicoSolicitante()
	{
		return medico_solicitante;
	}


	public Date getFechaEpisodio()
	{
		return fecha_episodio;
	}


	public String getCIAP()
	{
		return CIAP;
	}
}
