package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Vector;

/**
 * Patient that loads its reservations and OMI data from PacienteDAO the first time one of the OMI
 * getters needs them.
 */
public class Paciente extends Persona implements Serializable{

	public Paciente(int sinonimo)
	{
		super(sinonimo);
	}
	
	boolean datos_cargados = false;
	
	PacienteDTO paciente_dto;
	
	// Cargar todos los atributos del paciente desde la BD
	void cargaDatos(String fecha, String hora)
	{
		PacienteDAO paciente_dao = new PacienteDAO();
		paciente_dto = paciente_dao.getDatos(this.sinonimo, fecha, hora);
		// When the DAO hit an SQLException the DTO has null vectors; the flag stays false so the
		// getters below retry the load on their next call.
		datos_cargados = paciente_dto != null && paciente_dto.getReservas() != null;
	}
	
	public int getCantidadReservasPorFechaHora(String fecha, String hora)
	{
		PacienteDAO paciente_dao = new PacienteDAO();
		// This queries again on every call and leaves paciente_dto and datos_cargados unchanged.
		// If the load failed, the reservations vector is null and size() throws.
		PacienteDTO paciente_dto = paciente_dao.getDatos(this.sinonimo, fecha, hora);
		Vector vReservas = paciente_dto.getReservas();
		return vReservas.size();
	}
	
	public boolean isOMI()
	{
		// The first load has no date or hour filter. The DAO turns the nulls into the SQL literal
		// NULL.
		if (!datos_cargados) cargaDatos(null, null);
		return paciente_dto.esOMI();
	}

	// Interconsultas realizadas al paciente
	public Vector getInterconsultasOMI()
	{
		if (!datos_cargados) cargaDatos(null, null);
		return paciente_dto.getInterconsultasOMI();
	}	

	// Ordenes médicas asociadas al paciente
	public Vector getOrdenesMedicasOMI()
	{
		if (!datos_cargados) cargaDatos(null, null);
		return paciente_dto.getOrdenesMedicasOMI();
	}

}
