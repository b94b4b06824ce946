/*
 * Holds one neurology report with its numbers, date, status, optional report type and key-value
 * table, sortable newest first.
 */
package cl.puc.med.fce;

import java.util.Date;
import java.util.Hashtable;

public class DocumentoNeurologia implements Comparable{
    String correlativoRegistro;
    String correlativoInforme;
    Date fechaDocumento;
    String estado;
    String tipoInforme;
    Hashtable datos;
    public DocumentoNeurologia( String r, String i, Date f, String e ){
	correlativoRegistro = r; 
	correlativoInforme = i;
	estado = e;
	fechaDocumento = f;
	datos = new Hashtable();
    }
    /**
     * When this date is earlier than otro's, otro's compareTo gives a positive value, so this
     * sorts after. A null otro or a null date on otro returns -1.
     */
    public int compareTo(Object o){
    	DocumentoNeurologia otro = (DocumentoNeurologia) o;
	if( otro != null && otro.fechaDocumento != null ){
	    return otro.fechaDocumento.compareTo( fechaDocumento );
	}
	return -1;
    }
    public Date getFecha(){
	return fechaDocumento;
    }
    public String getCorrelativo(){
	return correlativoRegistro;
    }
    public String getCorrelativoInforme(){
	return correlativoInforme;
    }
    public void addDato( String key, String value ){
	datos.put( key, value );
    }
    public String getDato( String key ){
	return (String) datos.get( key );	
    }
    /**
     * Replaces the table by reference, so earlier addDato entries are lost.
     */
    public void addDatos( Hashtable datos ){
	this.datos = datos;
    }
    /**
     * Null until setTipoInforme is called, since no constructor sets it.
     */
    public String getTipoInforme(){
    	return tipoInforme;
    }
    public void setTipoInforme(String tipo){
    	tipoInforme = tipo;
    }
}
