/*
 * Serializable holder of a single Vector; AgregarTuplas swaps in the caller's Vector itself rather
 * than adding its elements.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Vector;

public class CalendarioDTO implements Serializable{
	
    Vector tuplas = new Vector();
    public CalendarioDTO ()
    {}
    
    public void AgregarTuplas(Vector fechas) 
    {
        this.tuplas = fechas;
    }
    
    public Vector getTuplas() 
    {
        return this.tuplas;
    }
    
	
}
