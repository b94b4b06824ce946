/*
 * Holds a convenio as a plain mutable bean: an integer code, a description, a type string and two
 * independent flags, CSF and IMED.
 */
package cl.puc.med;

public class Convenio {
	int 		codigo;
	String		descripcion;
	boolean		CSF;
	boolean		IMED;
	String		tipo;


	public Convenio() {
	}


	/**
	 * Takes the IMED flag before the CSF flag, the reverse of field order, so callers must pass
	 * them in this order.
	 */
	public Convenio(int codigo, String descripcion, boolean esIMED, boolean esCSF, String tipo) {
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.CSF = esCSF;
		this.IMED = esIMED;
		this.tipo = tipo;
	}


	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}


	public int getCodigo() {
		return codigo;
	}


	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}


	public String getDescripcion() {
		return descripcion;
	}


	public void setCSF(boolean CSF) {
		this.CSF = CSF;
	}


	public boolean isCSF() {
		return CSF;
	}


	public void setIMED(boolean IMED) {
		this.IMED = IMED;
	}


	public boolean isIMED() {
		return IMED;
	}


	public void setTipo(String tipo) {
		this.tipo = tipo;
	}


	public String getTipo() {
		return tipo;
	}
}
