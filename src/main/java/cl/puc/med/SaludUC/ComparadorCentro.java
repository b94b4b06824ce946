/*
 * Orders ReservaPorReubicar objects by their center's name using case-sensitive String.compareTo,
 * with the result reduced to -1, 0 or 1; any other object type fails the cast.
 */
package cl.puc.med.SaludUC;

import java.util.Comparator;

public class ComparadorCentro implements Comparator
{
    public int compare(Object obj1,Object obj2)
    {
        ReservaPorReubicar ia_1=(ReservaPorReubicar)obj1;
        ReservaPorReubicar ia_2=(ReservaPorReubicar)obj2;
                        
        int comparacion=ia_1.getCentro().getNombre().compareTo(ia_2.getCentro().getNombre());

        if (comparacion<0) {
            return -1;
        }
        if (comparacion>0) {
            return 1;
        }
        return 0;
    }

}
