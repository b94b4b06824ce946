/*
 * Orders ReservaPorReubicar objects case-sensitively by centre name, reducing String.compareTo to
 * -1, 0 or 1. getNombre may query the database when the name is not yet loaded.
 */
package cl.puc.med.ATA;

import java.util.Comparator;

/**
 *Esta clase ordena reservas por centro
 */


public class ComparadorCentro implements Comparator {


  public int compare(Object obj1, Object obj2) {
    ReservaPorReubicar ia_1  = (ReservaPorReubicar)obj1;
    ReservaPorReubicar ia_2  = (ReservaPorReubicar)obj2;
    int comparacion=ia_1.getCentro().getNombre().compareTo(ia_2.getCentro().getNombre());
    if(comparacion<0) {
      return -1;
    } else if(comparacion>0){
      return 1;
    }else{
      return 0;
    }
  }
}
