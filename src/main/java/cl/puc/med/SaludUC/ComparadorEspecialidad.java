/*
 * Orders ReservaPorReubicar objects by specialty name with case-sensitive String.compareTo,
 * reduced to -1, 0 or 1; equal names give 0, so a stable sort keeps their existing order.
 */
package cl.puc.med.SaludUC;

import java.util.Comparator;

public class ComparadorEspecialidad implements Comparator
{
    public int compare(Object obj1,Object obj2)
        {

                ReservaPorReubicar ia_1=(ReservaPorReubicar)obj1;
                ReservaPorReubicar ia_2=(ReservaPorReubicar)obj2;
                        
                //simplemente comparo el nombre de las especialidades
                int comparacion=ia_1.getEspecialidad().getNombre().compareTo(ia_2.getEspecialidad().getNombre());

                if (comparacion<0)
                    return -1;
                if (comparacion>0)
                    return 1;
                return 0;
        }

}
