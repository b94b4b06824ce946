/*
 * Collects IntervaloAgenda objects in insertion order; getIntervalos returns the internal Vector
 * itself.
 */
package cl.puc.med.ATA;

import java.io.Serializable;
import java.util.Vector;

public class AgendaDTO implements Serializable {


  private Vector intervalos = new Vector();

  public AgendaDTO() {
  }

  public void addIntervalo(IntervaloAgenda intervalo) {


    intervalos.addElement(intervalo);
  }

  public Vector getIntervalos() {
    return intervalos;
  }
}
