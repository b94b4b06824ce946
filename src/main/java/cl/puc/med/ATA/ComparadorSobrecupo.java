/*
 * Orders ReservaPorReubicar entries by whether they are overbookings, so entries without one come
 * first.
 */
package cl.puc.med.ATA;

import java.util.Comparator;

public class ComparadorSobrecupo implements Comparator
{
       public int compare(Object obj1, Object obj2)
       {
             ReservaPorReubicar ia_1 = (ReservaPorReubicar ) obj1;
             ReservaPorReubicar ia_2 = (ReservaPorReubicar ) obj2;
             String desSobreCupo1;
             // A sobrecupo value of 0 maps to "N" and any other value, negative included, maps to
             // "S". Because "N" < "S", non-overbooked entries sort first and all overbooked ones
             // compare equal.
             if (ia_1.getSobrecupoSinon() == 0)
               desSobreCupo1 = "N";
             else
               desSobreCupo1 = "S";
             String desSobreCupo2;
             if (ia_2.getSobrecupoSinon() == 0)
               desSobreCupo2 = "N";
             else
               desSobreCupo2 = "S";
             int comparacion = (desSobreCupo1 .compareTo( desSobreCupo2));
             if (comparacion < 0)
              return -1;
             else
               if (comparacion > 0)
                 return 1;
               else
                 return 0;
       }
}
