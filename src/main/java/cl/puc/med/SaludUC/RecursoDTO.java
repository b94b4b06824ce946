/*
 * Carries one resource's row from the data layer. Recurso.cargaDatos reads the code, description,
 * type key, centre and service keys, and prestaciones from it. The fields are package-private, so
 * same-package code can also fill them directly instead of using carga or the setters.
 */
package cl.puc.med.SaludUC;

import java.util.Vector;

public class RecursoDTO {

	int sinonimo;
	String codigo;
	String descripcion;
	int tipo_sinonimo;
	String tipo_descripcion;
	String tipo_codigo;
	int centro_sinonimo;
	int servicio_sinonimo;
	Vector prestaciones;

	public RecursoDTO(int sinonimo){
		this.sinonimo = sinonimo;
	}

	public RecursoDTO(){
	}

	/**
	 * Short load: the type, centre and service keys stay 0 and the type strings stay null unless
	 * set elsewhere.
	 */
	public void carga(int sinonimo,
						String codigo,
						String descripcion
						){
		this.sinonimo = sinonimo;
		this.codigo = codigo;
		this.descripcion = descripcion;

	}

	/**
	 * Full load; prestaciones is not part of it and changes only through setPrestaciones or direct
	 * field access.
	 */
	public void carga(	int sinonimo,
						String codigo,
						String descripcion,
						int tipo_sinonimo,
						String tipo_descripcion,
						String tipo_codigo,
						int centro_sinonimo,
						int servicio_sinonimo
						){
		this.sinonimo = sinonimo;
		this.codigo = codigo;
		this.descripcion = descripcion;
		this.tipo_sinonimo = tipo_sinonimo;
		this.tipo_descripcion = tipo_descripcion;
		this.centro_sinonimo = centro_sinonimo;
		this.servicio_sinonimo = servicio_sinonimo;
		this.tipo_codigo = tipo_codigo;
	}

	public void setCodigo(String codigo){
		this.codigo = codigo;
	}

	public void setDescripcion(String descripcion){
		this.descripcion = descripcion;
	}

	public void setTipoSinonimo(int tipo_sinonimo){
		this.tipo_sinonimo = tipo_sinonimo;
	}

	public void setCentroSinonimo(int centro_sinonimo){
		this.centro_sinonimo = centro_sinonimo;
	}

	public void setServicioSinonimo(int servicio_sinonimo){
		this.servicio_sinonimo = servicio_sinonimo;
	}




	public int getSinonimo(){
		return this.sinonimo;
	}

	public String getCodigo(){
		return this.codigo;
	}

	public String getDescripcion(){
		return this.descripcion;
	}

	public int getTipoSinonimo(){
		return this.tipo_sinonimo;
	}

	public int getCentroSinonimo(){
		return this.centro_sinonimo;
	}

	public int getServicioSinonimo(){
		return this.servicio_sinonimo;
	}

	public Vector getPrestaciones(){
		return this.prestaciones;
	}

	public String getTipo_descripcion() {
		return this.tipo_descripcion;
	}
	/**
	 * tipo_codigo has no setter; only the full carga or direct field access changes it.
	 */
	public String getTipo_codigo() {
		return this.tipo_codigo;
	}

	public void setTipo_descripcion(String tipo_descripcion) {
		this.tipo_descripcion = tipo_descripcion;
	}

	public void setPrestaciones(Vector v){
		this.prestaciones = v;
	}




}
