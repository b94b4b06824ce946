/*
 * Orders IntervaloAgenda objects by start time: the hour decides first, and minutes are compared
 * only when hours tie. For example 9:45 sorts before 10:05 because 9 < 10, and 10:05 sorts before
 * 10:30 on minutes. Arguments of any other type make the casts throw ClassCastException.
 */
package cl.puc.med.ATA;

import java.util.Comparator;

public class ComparadorHorasInicio implements Comparator
{
       public int compare(Object obj1, Object obj2)
       {
             IntervaloAgenda ia_1 = (IntervaloAgenda ) obj1;
             IntervaloAgenda ia_2 = (IntervaloAgenda ) obj2;
             if (ia_1.getHoraInicio().getHora() < ia_2.getHoraInicio().getHora())
              return -1;
             else
               if (ia_1.getHoraInicio().getHora() > ia_2.getHoraInicio().getHora())
                 return 1;
               else
                 if (ia_1.getHoraInicio().getMinutos() < ia_2.getHoraInicio().getMinutos())
                   return -1;
                 else
                   if (ia_1.getHoraInicio().getMinutos() > ia_2.getHoraInicio().getMinutos())
                     return 1;
                   else
                     return 0;
       }
}
