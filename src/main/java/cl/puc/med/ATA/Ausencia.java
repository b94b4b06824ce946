/*
 * Subclass of IntervaloAgenda whose constructors and setters ignore their arguments; isCompleta
 * answers true and both getters return null.
 */
package cl.puc.med.ATA;

import java.util.Date;

public class Ausencia extends IntervaloAgenda{

	public Ausencia(){
		
		
	}

	public Ausencia(Date fecha_inicio, Date fecha_termino){
		
	}
	boolean isCompleta(){
		return true;
		
	}
	void setInicio(Date inicio){
		
		
	}
	void setTermino(Date termino){
		
		
	}
	Date getInicio(){
		return null;
		
	}
	Date getTermino(){
		
		return null;
		
	}
	
}
