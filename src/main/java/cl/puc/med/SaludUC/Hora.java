package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 *  Hora
 *
 *  Representa una hora del día con sus minutos
 */
public class Hora implements Serializable {
	
	/**
	 * There is no range check. Hours above 23 and minutes above 59 are kept as given.
	 */
	private int hora;
	private int minutos;
	
	// **************************************************************************

	/**
	 *  Constructor
	 */
	public Hora (int hora, int minutos) {
		
		this.hora = hora;
		this.minutos = minutos;
	}

	/**
	 *  Constructor a partir de un String del tipo 23:50
	 */
	public Hora (String hora) {
	
		if (hora != null) {
			
			String[] arr = hora.split(":");
			
			// Null input, or anything that does not split into exactly two parts, leaves the time
			// at 00:00.
			if (arr.length == 2) {
				
				try {
					// If either part does not parse, the time stays 00:00. The error is only
					// printed to stderr.
					int h = Integer.parseInt(arr[0]);
					int m = Integer.parseInt(arr[1]);
					this.hora = h;
					this.minutos = m;
				
				} catch (NumberFormatException nfe) {
					
					System.err.println("No es una hora válida:" + hora);
				}
			}
		}
	}

	/**
	 *  Constructor a partir de una fecha
	 */
	public Hora (Date fecha) {
		
		set(fecha);
	}

	/**
	 *  Constructor a partir de cantidad de minutos
	 */
	public Hora (int enMinutos) {
		
		// This splits a total number of minutes, for example 605 gives 10:05. It does not wrap at
		// 24 hours, so 1500 gives 25:00.
		this.hora = enMinutos/60;
		this.minutos = enMinutos - (this.hora*60);
	}

	 /**
	 *  Asigna la hora
	 */
	public void setHora(int h) {
		
		hora = h;
	}

	 /**
	 *  Asigna la fecha
	 */
	public void set(Date fecha) {
		
		// This uses the default time zone. HOUR_OF_DAY gives 0 to 23.
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(fecha);
		
		hora = cal.get(Calendar.HOUR_OF_DAY);
		
		minutos = cal.get(Calendar.MINUTE);
	}
	
	 /**
	 *  Asigna los minutos
	 */
	public void setMinutos(int m) {
		
		minutos = m;
	}
	
	/**
	 *  Obtiene la hora
	 */
	public int getHora() {
		
		return hora;
	}
	
	/**
	 *  Obtiene los minutos
	 */
	public int getMinutos() {
		
		return minutos;
	}
	
	/**
	 *  Obtiene una hora a partir de una fecha
	 */
	public Hora parseHora (Date fecha) {
		
		return null;
	}

	/**
	 *  Obtiene la hora en formato HH:MM
	 */
	public String toString() {
		
		// Each part is padded to two digits, so hour 9 and minute 5 print as 09:05.
		return ( ((hora<10)?"0":"") + hora + ":" + ((minutos<10)?"0":"") + minutos );
	}
	
	 /**
	 *  Compara la Hora con otra
	 */
	public boolean equals (Hora hora) {
		
		int min = hora.getMinutos();
		int hor = hora.getHora();
		
		return ((getHora() == hor) && (getMinutos() == min));
	}

	public int toMinutos() {
		
		// This is the inverse of Hora(int), so 10:05 gives 605.
		return ((hora * 60) + minutos);
	}
}
