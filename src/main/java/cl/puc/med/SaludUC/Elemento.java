/*
 * Base holder for a list of agendas and a reservation book. addAgenda creates the Vector on first
 * use, and tieneAgendas reports false until at least one agenda has been added.
 */
package cl.puc.med.SaludUC;

import java.util.Date;
import java.util.Vector;

public class Elemento {	
	
	Vector agendas;
	LibroDeReservas reservas;
	
	
	public Vector getCentros() {
		
		return null;
	}

	
	public void addAgenda (Agenda a) {
		
		if (agendas == null)
			agendas = new Vector();
		agendas.addElement(a);
	}
	
	public Vector getAgendas (Centro centro, Date fecha_inicio, Date fecha_termino) {
		
		return agendas;
	}
		
	public boolean tieneAgendas() {
		
		if ((agendas == null) || (agendas.size() <= 0))
			return false;
		
		return true;
	}
	
	public LibroDeReservas getReservas(Date fecha) {
		
		return null;
	}
}
