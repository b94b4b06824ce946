/*
 * Orders ReservaPorReubicar entries by the doctor's full name, built as paternal surname, maternal
 * surname and given names joined by single spaces and then compared with String.compareTo.
 */
package cl.puc.med.ATA;

import java.util.Comparator;

public class ComparadorNombreMedico implements Comparator
{
       public int compare(Object obj1, Object obj2)
       {
             ReservaPorReubicar ia_1 = (ReservaPorReubicar ) obj1;
             ReservaPorReubicar ia_2 = (ReservaPorReubicar ) obj2;
             // Putting the paternal surname first makes it the deciding key. The comparison is by
             // char value, so it is case-sensitive and uppercase letters sort before lowercase
             // ones.
             int comparacion =
             (new StringBuffer())
             .append(ia_1.getMedico().getApellidoPaterno())
             .append(' ')
             .append(ia_1.getMedico().getApellidoMaterno())
             .append(' ')
             .append(ia_1.getMedico().getNombres())
             .toString()
             .compareTo(
             (new StringBuffer())
             .append(ia_2.getMedico().getApellidoPaterno())
             .append(' ')
             .append(ia_2.getMedico().getApellidoMaterno())
             .append(' ')
             .append(ia_2.getMedico().getNombres())
             .toString());
             // Reduces compareTo's signed distance to -1, 0 or 1, so callers only ever see those
             // three values.
             if (comparacion < 0)
              return -1;
             else
               if (comparacion > 0)
                 return 1;
               else
                 return 0;
       }
}
