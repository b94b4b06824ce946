/*
 * Serializable holder that keeps added Reserva objects in insertion order and returns its own
 * Vector.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Vector;

public class LibroDeReservasDTO implements Serializable{
  Vector reservas_vector = new Vector();
  public void addReserva(Reserva r){
    reservas_vector.addElement(r);
  }
  
  public Vector getReservas(){
    return reservas_vector;
  }  
}
