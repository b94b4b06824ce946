/*
 * Holds a lock record that pairs a proc value and a rut with an expiration date, exposed through
 * plain getters and setters; no field is checked.
 */
package cl.puc.med.exalin;

import java.util.Date;

public class Bloqueo {
	String proc;
	String rut;
    Date expiracion;
    
    public Bloqueo(String proc, String rut, Date expiracion){
    	this.proc=proc;
    	this.rut=rut;
    	this.expiracion=expiracion;
    }

	public void setProc(String proc) {
		this.proc = proc;
	}

	public String getProc() {
		return proc;
	}

	public void setRut(String rut) {
		this.rut = rut;
	}

	public String getRut() {
		return rut;
	}

	public void setExpiracion(Date expiracion) {
		this.expiracion = expiracion;
	}

	public Date getExpiracion() {
		return expiracion;
	}


}
