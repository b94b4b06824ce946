/*
 * Wraps an integer day code and converts between it, three-letter codes, Spanish day names and
 * java.util.Date values. toString and getNombre recognize only the seven weekday constants and the
 * Monday-to-Friday constant; any other code yields "N/A".
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Dia implements Serializable {
	
	public static final int LUNES = 13835;
	public static final int MARTES = 13836;
	public static final int MIERCOLES = 13837;
	public static final int JUEVES = 13838;
	public static final int VIERNES = 13839;
	public static final int SABADO = 13840;
	public static final int DOMINGO = 13841;
	public static final int LUNESAVIERNES = 147315;
	
	//Sinonimo del dia
	private int dia;
	
	// **************************************************************************
	
	/**
	 *  Constructor
	 */
	public Dia (int sinonimo) {
		
		dia = sinonimo;
	}
	
	/**
	 *  Constructor
	 */
	public Dia (String codigo) {
	
		// An unrecognized code leaves dia at its default of 0, and a null codigo throws
		// NullPointerException. No string maps to LUNESAVIERNES.
		if (codigo.equalsIgnoreCase("LUN"))
			dia = LUNES;

		else if (codigo.equalsIgnoreCase("MAR"))
			dia = MARTES;

		else if (codigo.equalsIgnoreCase("MIE"))
			dia = MIERCOLES;

		else if (codigo.equalsIgnoreCase("JUE"))
			dia = JUEVES;

		else if (codigo.equalsIgnoreCase("VIE"))
			dia = VIERNES;

		else if (codigo.equalsIgnoreCase("SAB"))
			dia = SABADO;

		else if (codigo.equalsIgnoreCase("DOM"))
			dia = DOMINGO;
	}
	
	public int getDia() {
		
		return dia;
	}
	
	public static int getDiaFecha(Date fecha){
		// Uses the default time zone and locale, so the weekday is the one the date falls on in
		// the JVM's zone.
		Calendar calendario = Calendar.getInstance();
		calendario.setTime(fecha);
		
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, a Date on a Wednesday
		// gives 4, which returns MIERCOLES.
		int diaSemana = calendario.get(Calendar.DAY_OF_WEEK);
		if(diaSemana == 2)
			return LUNES;
		if(diaSemana == 3)
			return MARTES;
		if(diaSemana == 4)
			return MIERCOLES;
		if(diaSemana == 5)
			return JUEVES;
		if(diaSemana == 6)
			return VIERNES;
		if(diaSemana == 7)
			return SABADO;
		if(diaSemana == 1)
			return  DOMINGO;
		
		// Reached only if DAY_OF_WEEK falls outside 1 to 7.
		return 0;
	}
	/**
	 *  Obtiene el código que representa al día
	 */
	public String toString() {
		
		// Reverses the String constructor for the seven days and adds "LAV" for LUNESAVIERNES. A
		// Dia built from an unknown code prints "N/A".
		if (dia == LUNES)
			return "LUN";
		
		else if (dia == MARTES)
			return "MAR";
		
		else if (dia == MIERCOLES)
			return "MIE";
		
		else if (dia == JUEVES)
			return "JUE";
		
		else if (dia == VIERNES)
			return "VIE";
		
		else if (dia == SABADO)
			return "SAB";
		
		else if (dia == DOMINGO)
			return "DOM";
		
		else if (dia == LUNESAVIERNES)
			return "LAV";
		
		return "N/A";		
	}
	
public String getNombre() {
		
		if (dia == LUNES)
			return "Lunes";
		
		else if (dia == MARTES)
			return "Martes";
		
		else if (dia == MIERCOLES)
			return "Miércoles";
		
		else if (dia == JUEVES)
			return "Jueves";
		
		else if (dia == VIERNES)
			return "Viernes";
		
		else if (dia == SABADO)
			return "Sábado";
		
		else if (dia == DOMINGO)
			return "Domingo";
		
		else if (dia == LUNESAVIERNES)
			return "Lunes a Viernes";
		
		return "N/A";				
	}
	
	/**
	 *  Compara con otro día
	 */
	public boolean equals (Dia d) {
		
		// Compares only the day codes; a null d throws NullPointerException.
		if (dia == d.getDia())
			return true;
		
		return false;
	}
}
