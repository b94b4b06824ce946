/*
 * Holds the patient data that PacienteDAO.getDatos gathers: carga sets all four fields at once,
 * and the getters return those same Vector objects, so changes through a getter are seen by every
 * holder.
 */
package cl.puc.med.ATA;

import java.util.Vector;

public class PacienteDTO {
	Vector vReservas;
	boolean esOMI;
    Vector vInterconsultas;
    Vector vOrdenesMedicas;
	
	public void carga(Vector vReservas,boolean esOMI,Vector vInterconsultas,Vector vOrdenesMedicas) {
		this.vReservas = vReservas;
		this.esOMI = esOMI;
		this.vInterconsultas = vInterconsultas;
		this.vOrdenesMedicas = vOrdenesMedicas;
	}

	public Vector getReservas() {
		return vReservas;
	}
	public boolean esOMI() {
		return esOMI;
	}
	public Vector getInterconsultasOMI() {
		return vInterconsultas;
	}
	public Vector getOrdenesMedicasOMI() {
		return vOrdenesMedicas;
	}
	
}
