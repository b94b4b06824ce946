/*
 * Carries a service's code, description and related values between the data layer and callers such
 * as Prestacion.getNombre. Its fields are filled by a constructor or by one of two carga
 * overloads.
 */
package cl.puc.med.SaludUC;

public class PrestacionDTO {
	/**
	 * Strings start as "", so getters return an empty string rather than null for fields never
	 * set, unless a carga passes null.
	 */
	String codigo = "";
	String descripcion = "";
	int sinonimo;
	int cant_ub;
	int sinonimo_relacion_prestacion;
	int sinonmo_prestacion_interna;
	int sinonimo_prestacion_tarifa;
	String descripcion_prestacion_interna = "";
	String codigo_prestacion_interna = "";
	String descripcion_prestacion_tarifa = "";
	String codigo_prestacion_tarifa = "";
	String mas_10anos = "";
	
	/**
	 * Leaves the ints at 0 and the strings at "" until a carga runs.
	 */
	public PrestacionDTO() {
	}

	public PrestacionDTO(String cod, String des, int sin, int ub ) {
		codigo= cod;
		descripcion=des;
		sinonimo=sin;
		cant_ub= ub;
	}
	
	public String getCodigo() {
		return codigo;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public int getSinonimo() {
		return sinonimo;
	}
	
	public int getCantUb() {
		return cant_ub;
	}

	/**
	 * Sets only the three basic fields; cant_ub and the relation fields keep their earlier values.
	 */
	public void carga(int sinonimo , String codigo ,String descripcion ){
		this.sinonimo = sinonimo;
		this.codigo = codigo;
		this.descripcion = descripcion;
	}
	
	/**
	 * Fills the relation fields and cant_ub but leaves codigo, descripcion and sinonimo untouched,
	 * so both overloads can be called on one object.
	 */
	public void carga(int sin_rel_pres , 
			int sin_pres_interna, 
			String des_pres_int,
			String cod_pres_int, 
			int sin_pres_tar,
			String des_pres_tar,
			String cod_pres_tar,
			String mas_10_anos,int cant_ub){

		this.sinonimo_relacion_prestacion = sin_rel_pres;
		this.sinonmo_prestacion_interna = sin_pres_interna;
		this.descripcion_prestacion_interna = des_pres_int;
		this.codigo_prestacion_interna = cod_pres_int ;
		this.sinonimo_prestacion_tarifa = sin_pres_tar ;
		this.descripcion_prestacion_tarifa = des_pres_tar;
		this.codigo_prestacion_tarifa = cod_pres_tar ;
		this.mas_10anos = mas_10_anos;
		this.cant_ub= cant_ub;

	}

	public int getSinonimo_relacion_prestacion() {
		return sinonimo_relacion_prestacion;
	}

	public int getSinonmo_prestacion_interna() {
		return sinonmo_prestacion_interna;
	}

	public String getDescripcion_prestacion_interna() {
		return descripcion_prestacion_interna;
	}

	public String getCodigo_prestacion_interna() {
		return codigo_prestacion_interna;
	}

	public int getSinonimo_prestacion_tarifa() {
		return sinonimo_prestacion_tarifa;
	}

	public String getDescripcion_prestacion_tarifa() {
		return descripcion_prestacion_tarifa;
	}

	public String getCodigo_prestacion_tarifa() {
		return codigo_prestacion_tarifa;
	}

	public String getMas_10anos() {
		return mas_10anos;
	}

	
	

}
