package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Clase para guardar los días de la semana
 */
public class Dia implements Serializable {

    /**
     * Day identifiers compared by getDiaFecha, toString and IntervaloAgenda. contieneFecha relies
     * on LUNES through VIERNES being consecutive values.
     */
    public final static int LUNES = 13835;

    public final static int MARTES = 13836;

    public final static int MIERCOLES = 13837;

    public final static int JUEVES = 13838;

    public final static int VIERNES = 13839;

    public final static int SABADO = 13840;

    public final static int DOMINGO = 13841;
    
    /**
     * getDiaFecha never returns this value. It only marks a Dia that covers Monday to Friday, and
     * it prints as "LAV".
     */
    public final static int LUNESAVIERNES=147315;



    private int dia;

    /**
     *
     * @param sinonimo
     * 
     * <p><b>pre:</b> true</p>
     * <p><b>pos:</b> getDia()=dia</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Dia(int sinonimo) {
	dia = sinonimo;
    }
    public int getDia(){
	return dia;
    }

    /**
     *
     * @param fecha
     * 
     * <p><b>pre:</b> fecha es una fecha válida</p>
     * <p><b>pos:</b> el que dia {lun, mar, mie, jue, vie, sab, dom} corresponde a 
     * fecha</p>
     * <p><b>heredar:</b> NO</p>
     */
    public static int getDiaFecha(Date fecha){
	// The weekday comes from the default time zone. DAY_OF_WEEK is always one of the seven
	// constants, so the final 0 is not reached for a non-null fecha.
	Calendar c1=Calendar.getInstance();
	c1.setTime(fecha);
	int n = c1.get(Calendar.DAY_OF_WEEK);
	if (n==Calendar.MONDAY)
	    return LUNES;
	if (n==Calendar.TUESDAY)
	    return MARTES;
	if (n==Calendar.WEDNESDAY)
	    return MIERCOLES;	    
	if (n==Calendar.THURSDAY)
	    return JUEVES;	    
	if (n==Calendar.FRIDAY)
	    return VIERNES;
	if (n==Calendar.SATURDAY)
	    return SABADO;
	if (n==Calendar.SUNDAY)
	    return DOMINGO;
	return 0;
    }

    public String toString(){
	if (dia==LUNES)
	    return "LUN";
	if (dia==MARTES)
	    return "MAR";
	if (dia==MIERCOLES)
	    return "MIE";	    
	if (dia==JUEVES)
	    return "JUE";	    
	if (dia==VIERNES)
	    return "VIE";
	if (dia==SABADO)
	    return "SAB";
	if (dia==DOMINGO)
	    return "DOM";
        if (dia==LUNESAVIERNES)
	    return "LAV";
        return "N/A";
    }		
    /**
     * This overloads equals rather than overriding Object.equals, so Vector.contains and hash
     * tables do not use it.
     */
    public boolean equals(Dia d){
	if (dia==d.getDia())
	    return true;
	return false;
    }
}
