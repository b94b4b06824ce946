package cl.puc.med.SaludUC;

import java.util.Vector;

/**
 * Holder filled by PacienteDAO. All fields stay null, or false, until carga runs.
 */
public class PacienteDTO {

    Vector vReservas;  // Listado de datos de cada reserva en forma de Hashtable
    boolean esOMI; 	// Es o no paciente OMI
    Vector vInterconsultas;	// Interconsultas asociadas al paciente
    Vector vOrdenesMedicas;	// Ordenes médicas asociadas al paciente
	
	/**
	 * The vectors are stored by reference, so getters hand out the same objects the DAO built.
	 */
	public void carga(Vector vReservas, boolean esOMI, Vector vInterconsultas, Vector vOrdenesMedicas)
	{
		this.vReservas = vReservas;
		this.esOMI = esOMI;
		this.vInterconsultas = vInterconsultas;
		this.vOrdenesMedicas = vOrdenesMedicas;
	}
	
	public Vector getReservas(){ return vReservas; }  
	public boolean esOMI(){ return esOMI; }
	public Vector getInterconsultasOMI(){ return vInterconsultas; };
	public Vector getOrdenesMedicasOMI(){ return vOrdenesMedicas; }; 
}
