/*
 * Orders ReservaPorReubicar objects by specialty name with String.compareTo, which compares UTF-16
 * code units, so capitals sort before lowercase. Results are reduced to -1, 0 or 1, and both
 * arguments must be ReservaPorReubicar.
 */
package cl.puc.med.ATA;

import java.util.Comparator;

/**
 * Esta clase ordena en orden alfabetico las reservas por especialidad
 */


public class ComparadorEspecialidad implements Comparator {


  public int compare(Object obj1, Object obj2) {
    ReservaPorReubicar ia_1  = (ReservaPorReubicar)obj1;
    ReservaPorReubicar ia_2  = (ReservaPorReubicar)obj2;

    int comparacion=ia_1.getEspecialidad().getNombreEspecialidad().compareTo(ia_2.getEspecialidad().getNombreEspecialidad());
    if(comparacion<0) {
      return -1;
    } else if(comparacion>0){
      return 1;
    }else{
      return 0;
    }
  }
}
