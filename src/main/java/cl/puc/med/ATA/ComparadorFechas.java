package cl.puc.med.ATA;

import java.util.Comparator;

/**
 * Esta clase compara fechas de reservas en funcion a la fecha y hora de la reserva
 */

public class ComparadorFechas implements Comparator {
  /**
   * Date first, then hour in minutes; equal date and hour give 0, so a stable sort such as
   * Collections.sort keeps those reservations in input order.
   */
  public int compare(Object obj1, Object obj2) {
    Reserva ia_1  = (Reserva)obj1;
    Reserva ia_2  = (Reserva)obj2;


    int comparacion=ia_1.getFecha().compareTo(ia_2.getFecha());
    if(comparacion<0) {
      return -1;
    } else if(comparacion>0){
      return 1;
    }else{
      if(ia_1.getHora().toMinutos()<ia_2.getHora().toMinutos()){
        return -1;
      }else if(ia_1.getHora().toMinutos()>ia_2.getHora().toMinutos()){
        return 1;
      }else{
        return 0;
      }
    }
  }

}
