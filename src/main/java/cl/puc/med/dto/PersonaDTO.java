/*
 * Holds a person's data for display: names, sex, civil status, birth date, nationality, address,
 * contact, profession and ficha. It has no constructor of its own, so every field stays 0 or null
 * until one of the two carga overloads fills it; the overload taking a sinonimo sets it and then
 * delegates to the other. Coded attributes come in pairs of a sin_ number and a des_ text, and
 * each getter returns its field unchanged.
 */
package cl.puc.med.dto;

import java.util.Date;

/**
 * Persona valor utilizado para
 * encapsular la informacion que se 
 * despliega de un paciente.
 * 
 * 
 */
public class PersonaDTO {

	/**
	 * Only the carga overload with a sinonimo sets this; the other overload leaves it as it was,
	 * which is 0 on a new object.
	 */
	int sinonimo;
	String rut;
	String paterno;
	String materno;
	String nombres;
	int sin_sexo;
	String des_sexo;
	int sin_estcivil;
	String des_estcivil;
	/**
	 * carga stores the given Date reference, so later changes to that object show through
	 * getFechaNacimiento.
	 */
	Date fecha_nacimiento;
	int sin_nacionalidad;
	String des_nacionalidad;
	String calle;
	/**
	 * The street number is text, so values that are not plain integers can be stored.
	 */
	String nro;
	String dpto;
	String compl_dir;
	int sin_comuna;
	String des_comuna;
	int sin_ciudad;
	String des_ciudad;
	int sin_region;
	String des_region;
	String fono;
	String fax;
	String mail;
	int sin_prof;
	String des_prof;
	String ficha;


	/**
	 * Arguments are assigned by position to fields of the same name; many adjacent parameters are
	 * Strings, so a swapped pair still compiles and lands in the wrong field.
	 */
	public void carga(String rut, String paterno, String materno, String nombres, 
			int sin_sexo, String des_sexo, int sin_estcivil, String des_estcivil
			, Date fecha_nacimiento, int sin_nacionalidad, String des_nacionalidad,
			String calle, String nro, String dpto, String compl_dir,
			int sin_comuna, String des_comuna, int sin_ciudad, String des_ciudad,
			int sin_region, String des_region, String fono, String fax, String mail,
			int sin_prof, String des_prof, String ficha) {
		
		this.rut = rut;
		this.paterno = paterno;
		this.materno = materno;
		this.nombres = nombres;
		this.sin_sexo = sin_sexo;
		this.des_sexo = des_sexo;
		this.sin_estcivil = sin_estcivil;
		this.des_estcivil = des_estcivil;
		this.fecha_nacimiento = fecha_nacimiento;
		this.sin_nacionalidad = sin_nacionalidad;
		this.des_nacionalidad = des_nacionalidad;
		this.calle = calle;
		this.nro = nro;
		this.dpto = dpto;
		this.compl_dir = compl_dir;
		this.sin_comuna = sin_comuna;
		this.des_comuna = des_comuna;
		this.sin_ciudad = sin_ciudad;
		this.des_ciudad = des_ciudad;
		this.sin_region = sin_region;
		this.des_region = des_region;
		this.fono = fono;
		this.fax = fax;
		this.mail = mail;
		this.sin_prof =sin_prof;
		this.des_prof = des_prof;
		this.ficha = ficha;
	}
	
	
	
	/** Igual que la anterior, con el sinonimo de la persona. */
	public void carga(int sinonimo, String rut, String paterno, String materno, String nombres,
			int sin_sexo, String des_sexo, int sin_estcivil, String des_estcivil
			, Date fecha_nacimiento, int sin_nacionalidad, String des_nacionalidad,
			String calle, String nro, String dpto, String compl_dir,
			int sin_comuna, String des_comuna, int sin_ciudad, String des_ciudad,
			int sin_region, String des_region, String fono, String fax, String mail,
			int sin_prof, String des_prof, String ficha) {
		// The sinonimo is set before delegating; the order does not matter because the delegate
		// never touches it.
		this.sinonimo = sinonimo;
		carga(rut, paterno, materno, nombres, sin_sexo, des_sexo, sin_estcivil, des_estcivil, fecha_nacimiento,
				sin_nacionalidad, des_nacionalidad, calle, nro, dpto, compl_dir, sin_comuna, des_comuna, sin_ciudad,
				des_ciudad, sin_region, des_region, fono, fax, mail, sin_prof, des_prof, ficha);
	}

	public int getSinonimo(){
		return sinonimo;
	}

	public String getRut(){
		return rut;
	}
	
	public String getApellidoPaterno(){
		return paterno;
	}
	
	public String getApellidoMaterno(){
		return materno;
	}
	
	public String getNombres(){
		return nombres;
	}
	
	public String getDireccionCalle(){
		return calle;
	}
	
	public String getDireccionNro(){
		return nro;
	}
	
	public String getDireccionDpto(){
		return dpto;
	}
	
	public String getDirComplemento(){
		return compl_dir;
	}
	
	public String getFono(){
		return fono;
	}
	
	public String getFax(){
		return fax;
	}
	
	public String getEmail(){
		return mail;
	}
	
	/**
	 * Returns the numeric code; the matching text comes from getDesSexo, and the other sin_/des_
	 * getter pairs work the same way.
	 */
	public int getSexo(){
		return sin_sexo;
	}
	
	public String getDesSexo(){
		return des_sexo;
	}
	
	public int getEstadoCivil(){
		return sin_estcivil;
	}
	
	public String getDesEstadoCivil(){
		return des_estcivil;
	}
	
	public int getNacionalidad(){
		return sin_nacionalidad;
	}
	
	public String getDesNacionalidad(){
		return des_nacionalidad;
	}
	
	public int getComuna(){
		return sin_comuna;
	}
	
	public String getDesComuna(){
		return des_comuna;
	}
	
	public int getCiudad(){
		return sin_ciudad;
	}
	
	public String getDesCiudad(){
		return des_ciudad;
	}
	
	public int getRegion(){
		return sin_region;
	}
	
	public String getDesRegion(){
		return des_region;
	}

	public int getProfesion(){
		return sin_prof;
	}
	
	public String getDesProfesion(){
		return des_prof;
	}
	
	/**
	 * ficha is kept as text and returned exactly as passed to carga.
	 */
	public String getFicha(){
		return ficha;
	}
	
	public Date getFechaNacimiento(){
		return fecha_nacimiento;
	}
	
}
