/*
 * Serializable holder that keeps added Reserva objects in insertion order and returns that same
 * Vector.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Vector;

public class LibroDeReservasPorReubicarDTO implements Serializable
{
	Vector reservasReubicar_vector = new Vector();
  public void addReserva(Reserva r){
    reservasReubicar_vector.addElement(r);
  }
  
  public Vector getReservas(){ 
    return reservasReubicar_vector;
  }
}
