package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Vector;

/* 
*	Esta clase pertenece al patron DTO.
*   Se encarga de contener los datos acerca del libro de reserva.
*   Todos los LibroDeReservasDTO pertenecen a un mismo medico.
*/
public class LibroDeReservasDTO implements Serializable{

    /**
     * Holds Reserva objects in the order they were added.
     */
    Vector reservas_vector;




    public LibroDeReservasDTO() {
        reservas_vector = new Vector(); // Reserva's
    }


public void addReserva(Reserva r) {
     reservas_vector.addElement(r);
}

/**
 * Returns the internal Vector itself, so changes made by the caller alter this DTO.
 */
public Vector getReservas(){
    return reservas_vector;
    
}


}
