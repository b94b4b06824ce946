package cl.puc.med.ATA;

import java.util.Vector;

/**
 * Contiene las reservas que deben ser reubicadas.
 */
public class LibroDeReservasPorReubicar {
  
  private Vector reservas;

    /**
     * The query runs in the constructor, and getReservas only hands back its stored result.
     */
    public LibroDeReservasPorReubicar(String usuario_conectado) { 	
		        
        LibroDeReservasPorReubicarDTO ldrdto = null;
		        
        LibroDeReservasPorReubicarDAO ldrd = new LibroDeReservasPorReubicarDAO();
        
        reservas = ldrd.getDatos(usuario_conectado);
		
    }
     
    public LibroDeReservasPorReubicar(int centro_sinonimo, int especialidad_sinonimo, int medico_sinonimo,String usuario_conectado) { 	
		        
        LibroDeReservasPorReubicarDTO ldrdto = null;
		        
        LibroDeReservasPorReubicarDAO ldrd = new LibroDeReservasPorReubicarDAO();
        
        
        
        reservas = ldrd.getDatos(centro_sinonimo,especialidad_sinonimo,medico_sinonimo,usuario_conectado);
		
    }
     
     public Vector getReservas()
    {
    	// Vector of ReservaPorReubicar as returned by the DAO. A failed query is thrown from the
    	// constructor.
    	return reservas;
    }
}
