/*
 * Orders ReservaPorReubicar objects alphabetically by the doctor's full name: paternal surname,
 * maternal surname and given names joined by single spaces, then compared case-sensitively.
 */
package cl.puc.med.SaludUC;

import java.util.Comparator;

public class ComparadorNombreMedico implements Comparator{

    public int compare(Object obj1,Object obj2){

                               ReservaPorReubicar ia_1=(ReservaPorReubicar)obj1;
                               ReservaPorReubicar ia_2=(ReservaPorReubicar)obj2;

                               //Comparo Apellido Paterno, Materno y Nombres del Medico
                                int comparacion=
                                (ia_1.getMedico().getApellidoPaterno() + " " + 
                                 ia_1.getMedico().getApellidoMaterno()+ " " + 
                                 ia_1.getMedico().getNombres()).
                                compareTo(ia_2.getMedico().getApellidoPaterno() + " " + 
                                          ia_2.getMedico().getApellidoMaterno()+ " " + 
                                          ia_2.getMedico().getNombres());

                               if (comparacion<0)
                                   return -1;
                               if (comparacion>0)
                                   return 1;
                               return 0;
                       }
}
