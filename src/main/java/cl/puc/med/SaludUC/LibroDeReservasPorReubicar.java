/*
 * Loads a list of bookings once, at construction. Each constructor creates a
 * LibroDeReservasPorReubicarDAO and keeps the Vector returned by the getDatos overload that
 * matches its own arguments: none, a user name, centre, speciality and doctor ids, or a Recurso.
 * getReservas returns that stored Vector itself, so no query runs after construction.
 */
package cl.puc.med.SaludUC;

import java.util.Vector;

public class LibroDeReservasPorReubicar {
  private Vector reservas;
  public LibroDeReservasPorReubicar(){
    LibroDeReservasPorReubicarDTO ldrdto = null;
    LibroDeReservasPorReubicarDAO ldrd = new LibroDeReservasPorReubicarDAO();
    reservas = ldrd.getDatos();
  }

  public LibroDeReservasPorReubicar(String usuario_conectado){
    LibroDeReservasPorReubicarDTO ldrdto = null;
    LibroDeReservasPorReubicarDAO ldrd = new LibroDeReservasPorReubicarDAO();
    reservas = ldrd.getDatos(usuario_conectado);
  }  
  
  /**
   * Ids are passed on in the same order: centre, speciality, doctor.
   */
  public LibroDeReservasPorReubicar(int centro_sinonimo, int especialidad_sinonimo, int medico_sinonimo){
    LibroDeReservasPorReubicarDTO ldrdto = null;
    LibroDeReservasPorReubicarDAO ldrd = new LibroDeReservasPorReubicarDAO();
    reservas = ldrd.getDatos(centro_sinonimo, especialidad_sinonimo, medico_sinonimo);
  }  

  public LibroDeReservasPorReubicar(Recurso recurso){
    LibroDeReservasPorReubicarDTO ldrdto = null;
    LibroDeReservasPorReubicarDAO ldrd = new LibroDeReservasPorReubicarDAO();
    reservas = ldrd.getDatos(recurso);
  }    
  public Vector getReservas(){
    return reservas;
  }  
}
