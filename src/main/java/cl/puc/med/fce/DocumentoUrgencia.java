/*
 * Emergency document kept only as a string key-value table; getDato returns null for missing keys,
 * and addDatos swaps in the caller's table.
 */
package cl.puc.med.fce;

import java.util.Hashtable;

public class DocumentoUrgencia {
    Hashtable datos;
  
    public DocumentoUrgencia (){
	datos = new Hashtable();
    }
    public void addDato( String key, String value ){
	datos.put( key, value );
    }
    public String getDato( String key ){
	return (String) datos.get( key );	
    }
    public void addDatos( Hashtable datos ){
	this.datos = datos;
    }
}
