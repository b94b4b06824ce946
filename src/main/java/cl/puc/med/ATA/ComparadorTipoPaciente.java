/*
 * Orders ReservaPorReubicar entries alphabetically by their patient-type description, using
 * case-sensitive String.compareTo reduced to -1, 0 or 1.
 */
package cl.puc.med.ATA;

import java.util.Comparator;

public class ComparadorTipoPaciente implements Comparator
{
       public int compare(Object obj1, Object obj2)
       {
             ReservaPorReubicar ia_1 = (ReservaPorReubicar ) obj1;
             ReservaPorReubicar ia_2 = (ReservaPorReubicar ) obj2;
             int comparacion = (ia_1.getDescripcionTipoPaciente().compareTo(ia_2.getDescripcionTipoPaciente()));
             if (comparacion < 0)
              return -1;
             else
               if (comparacion > 0)
                 return 1;
               else
                 return 0;
       }
}
