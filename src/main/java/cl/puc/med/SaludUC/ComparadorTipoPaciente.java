/*
 * Orders ReservaPorReubicar objects by their patient-type description using case-sensitive
 * String.compareTo, reduced to -1, 0 or 1; equal descriptions give 0.
 */
package cl.puc.med.SaludUC;

import java.util.Comparator;

public class ComparadorTipoPaciente implements Comparator{

    public int compare(Object obj1,Object obj2){

        ReservaPorReubicar ia_1=(ReservaPorReubicar)obj1;
        ReservaPorReubicar ia_2=(ReservaPorReubicar)obj2;

        //Comparo Descripcion del Tipo Paciente
         int comparacion=
         (ia_1.getDescripcionTipoPaciente().compareTo(ia_2.getDescripcionTipoPaciente()));

        if (comparacion<0)
            return -1;
        if (comparacion>0)
            return 1;
        return 0;
     }
}
