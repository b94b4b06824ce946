/*
 * Orders ReservaPorReubicar entries by the patient's full name, built as paternal surname,
 * maternal surname and given names joined by single spaces and then compared with
 * String.compareTo.
 */
package cl.puc.med.ATA;

import java.util.Comparator;

public class ComparadorNombrePaciente implements Comparator
{
       public int compare(Object obj1, Object obj2)
       {
             ReservaPorReubicar ia_1 = (ReservaPorReubicar ) obj1;
             ReservaPorReubicar ia_2 = (ReservaPorReubicar ) obj2;
             // The paternal surname leads, so it decides first; given names only break ties on
             // both surnames. The comparison is by char value, so it is case-sensitive.
             int comparacion =
             (new StringBuffer())
             .append(ia_1.getPaciente().getApellidoPaterno())
             .append(' ')
             .append(ia_1.getPaciente().getApellidoMaterno())
             .append(' ')
             .append(ia_1.getPaciente().getNombres())
             .toString()
             .compareTo(
             (new StringBuffer())
             .append(ia_2.getPaciente().getApellidoPaterno())
             .append(' ')
             .append(ia_2.getPaciente().getApellidoMaterno())
             .append(' ')
             .append(ia_2.getPaciente().getNombres())
             .toString());
             // Reduces compareTo's signed distance to -1, 0 or 1.
             if (comparacion < 0)
              return -1;
             else
               if (comparacion > 0)
                 return 1;
               else
                 return 0;
       }
}
