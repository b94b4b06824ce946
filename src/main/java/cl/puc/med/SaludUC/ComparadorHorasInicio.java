/*
 * Orders agenda intervals by start time, comparing the hour first and the minutes only when the
 * hours tie; for example, 9:45 sorts before 10:05 because 9 is less than 10, and equal starts give
 * 0.
 */
package cl.puc.med.SaludUC;

import java.util.Comparator;

public class ComparadorHorasInicio implements Comparator
{
    public int compare(Object obj1,Object obj2)
    {

	IntervaloAgenda ia_1=(IntervaloAgenda)obj1;
	IntervaloAgenda ia_2=(IntervaloAgenda)obj2;
                        
        if (ia_1.getHoraInicio().getHora()<ia_2.getHoraInicio().getHora())
            return -1;
        if (ia_1.getHoraInicio().getHora()>ia_2.getHoraInicio().getHora())
            return 1;
       if (ia_1.getHoraInicio().getMinutos()<ia_2.getHoraInicio().getMinutos())
            return -1;
        if (ia_1.getHoraInicio().getMinutos()>ia_2.getHoraInicio().getMinutos())
            return 1;

        return 0;
    }
}
