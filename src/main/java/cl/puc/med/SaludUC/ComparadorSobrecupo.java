/*
 * Orders ReservaPorReubicar objects by overbooking, so a sort puts reservations whose sobrecupo
 * synonym is zero before all the others.
 */
package cl.puc.med.SaludUC;

import java.util.Comparator;

public class ComparadorSobrecupo implements Comparator{

    public int compare(Object obj1,Object obj2){

                               ReservaPorReubicar ia_1=(ReservaPorReubicar)obj1;
                               ReservaPorReubicar ia_2=(ReservaPorReubicar)obj2;

                               //Comparo si cada reserva es sobrecupo (S) o no (N)
                                String desSobreCupo1;
                                String desSobreCupo2;

                                // Any nonzero synonym, negatives included, counts as overbooked;
                                // mapping to N and S and comparing those letters puts N first,
                                // because N precedes S.
                                if (ia_1.getSobrecupoSinon()==0)
                                    desSobreCupo1 = "N";
                                else
                                    desSobreCupo1 = "S";

                                if (ia_2.getSobrecupoSinon()==0)
                                    desSobreCupo2 = "N";
                                else
                                    desSobreCupo2 = "S";
                                
                                // Two reservations in the same group compare as 0 whatever their
                                // synonyms; for example, 3 and 7 both become S.
                                int comparacion=desSobreCupo1.compareTo(desSobreCupo2);

                               if (comparacion<0)
                                   return -1;
                               if (comparacion>0)
                                   return 1;
                               return 0;
                       }
}
