package cl.puc.med.SaludUC;

import java.util.Comparator;

/**
 * Sorts Reserva by date. Only equal dates fall through to the time of day, compared in minutes.
 */
public class ComparadorFechas implements Comparator
{
	public int compare(Object obj1,Object obj2)
	{
	    Reserva ia_1=(Reserva)obj1;
	    Reserva ia_2=(Reserva)obj2;
	    
            //primero comparamos por fecha
            int comparacion=ia_1.getFecha().compareTo(ia_2.getFecha());

            //si la fecha del primero es menor, entonces retornamos -1, que indica que uno es menor que otro
            if (comparacion<0)
            {
                return -1;
            }
            else
            {
                //si la fecha del primero es mayor, entonces retornamos 1, que indica que uno es mayor que otro
                if (comparacion>0)
                {
                    return 1;
                }
            }

            //si son iguales en fecha, entonces comparamos por hora
	    if (ia_1.getHora().toMinutos()<ia_2.getHora().toMinutos())
                return -1;
	    if (ia_1.getHora().toMinutos()>ia_2.getHora().toMinutos())
                return 1;

	    // The same date and the same minute count compare as equal.
	    return 0;
	}
}
