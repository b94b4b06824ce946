/*
 * Holds one hospital document as string identifiers, an optional biopsy status and a key-value
 * table. The constructors each fill a different subset of the identifiers and leave the rest null.
 */
package cl.puc.med.fce;

import java.util.Hashtable;

public class DocumentoHospitalizacion {
    private String correlativoEstadia;
    private String correlativoInforme;
    private String correlativoRegistro;
    private String estadoBiopsia;
    private Hashtable datos;
    /**
     * Sets only the stay number; the record and report numbers and the status stay null.
     */
    public DocumentoHospitalizacion(String e) {
	this.correlativoEstadia = e;
	datos = new Hashtable();
    }

    /**
     * Sets the record and report numbers; the stay number and the status stay null until
     * setEstadoBiopsia.
     */
    public DocumentoHospitalizacion(String correlativoRegistro, String correlativoInforme) {
	this.correlativoInforme = correlativoInforme;
	this.correlativoRegistro = correlativoRegistro;
	datos = new Hashtable();
    }

    public DocumentoHospitalizacion(String correlativoRegistro, String correlativoInforme, String estadoBiopsia) {
	this.correlativoInforme = correlativoInforme;
	this.correlativoRegistro = correlativoRegistro;
	this.estadoBiopsia = estadoBiopsia;
	datos = new Hashtable();
    }

    public String getCorrelativoEstadia(){
	return correlativoEstadia;
    }
    public String getCorrelativoInforme(){
	return correlativoInforme;
    }
    public String getCorrelativoRegistro(){
	return correlativoRegistro;
    }

    /**
     * A null key or value throws NullPointerException, as Hashtable allows neither.
     */
    public void addDato(String key, String value) {
	datos.put(key, value);
    }
    public String getDato(String key){
	return (String) datos.get(key);
    }
    /**
     * Replaces the whole table by reference, discarding entries added before.
     */
    public void addDatos(Hashtable datos){
	this.datos = datos;
    }
	public void setEstadoBiopsia(String estadoBiopsia) {
		this.estadoBiopsia = estadoBiopsia;
	}
	public String getEstadoBiopsia() {
		return estadoBiopsia;
	}
}
