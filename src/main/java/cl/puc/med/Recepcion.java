/*
 * Holds one Recepcion record as a mutable bean with no constructor, so ints start at 0 and strings
 * at null until set; no getter loads data.
 */
package cl.puc.med;

import java.util.ArrayList;

public class Recepcion {
	private int sinonimo;
	private String codigo;
	/**
	 * Refers to a centro by that centro's sinonimo; nothing here checks that such a centro exists.
	 */
	private int sinonimo_centro;
	private String nombre;
	private String ubicacion;
	private String fono;
	private String Anexo;
	private String estado;
	private ArrayList pc;

	public void setSinonimo(int sinonimo) {
		this.sinonimo = sinonimo;
	}
	public int getSinonimo() {
		return this.sinonimo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getCodigo() {
		return this.codigo;
	}
	public void setSinonimo_centro(int sinonimo_centro) {
		this.sinonimo_centro = sinonimo_centro;
	}
	public int getSinonimo_centro() {
		return this.sinonimo_centro;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNombre() {
		return this.nombre;
	}
	public void setUbicacion(String ubicacion) {
		this.ubicacion = ubicacion;
	}
	public String getUbicacion() {
		return this.ubicacion;
	}
	public void setFono(String fono) {
		this.fono = fono;
	}
	public String getFono() {
		return this.fono;
	}
	public void setAnexo(String Anexo) {
		this.Anexo = Anexo;
	}
	public String getAnexo() {
		return this.Anexo;
	}
	/**
	 * estado is kept as free text; the setter accepts any value, null included.
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public String getEstado() {
		return this.estado;
	}
	
}
