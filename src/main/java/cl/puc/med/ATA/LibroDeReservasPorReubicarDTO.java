/*
 * Holds Reserva objects appended by addReserva in call order. getReservas returns that same
 * Vector, so changes a caller makes to it show in the DTO.
 */
package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Vector;

/* 
*   Esta clase pertenece al patron DTO.
*/
public class LibroDeReservasPorReubicarDTO implements Serializable{

    Vector reservasReubicar_vector;




    public LibroDeReservasPorReubicarDTO() {
        reservasReubicar_vector = new Vector();
    }


public void addReserva(Reserva r) {
     reservasReubicar_vector.addElement(r);
}

public Vector getReservas(){
    return reservasReubicar_vector;
    
}


}
