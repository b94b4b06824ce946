/*
 * Holds a previsión's long codigo, descripcion and tipo; each constructor that takes a code first
 * sets descripcion and tipo through the two-string constructor, then stores the code.
 */
package cl.puc.med;

public class Prevision {
	long codigo;
	String descripcion;
	private String tipo;
	/**
	 * The no-argument form gives codigo 0, descripcion "" and tipo "".
	 */
	public Prevision(){
		this(0,"");
	}
	public Prevision(int codigo,String descripcion){
		this(codigo,descripcion,"");
	}
	public Prevision(int codigo,String descripcion,String tipo){
		this(descripcion,tipo);
		setCodigo(codigo);
	}
	public Prevision(long codigo,String descripcion){
		this(codigo,descripcion,"");
	}
	public Prevision(long codigo,String descripcion,String tipo){
		this(descripcion,tipo);
		setCodigo(codigo);
	}
	public Prevision(String descripcion,String tipo){
		this.descripcion = descripcion;
		this.tipo = tipo;
	}
	/**
	 * Widens the int to long, so both setters store the same value, e.g. 42 becomes 42L.
	 */
	public void setCodigo(int codigo){
		Long loCodigo = new Long(codigo);
		setCodigo(loCodigo.longValue());
	}
	public void setCodigo(long codigo){
		this.codigo = codigo;
	}
	public long getCodigo(){
		return codigo;
	}
	public void setDescripcion(String descripcion){
		this.descripcion = descripcion;
	}
	public String getDescripcion(){
		return descripcion;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
