/*
 * Holds one person's data as loaded by PersonaDAO.getDatos, set all at once through carga and read
 * through getters. Until carga runs, the strings and the Date are null and the ints are 0.
 */
package cl.puc.med.SaludUC;

import java.util.Date;

public class PersonaDTO {
	String rut;
	String paterno;
	String materno;
	String nombres;
	/**
	 * Each sin_ int sits beside a des_ string taken from the same row, and the getters expose them
	 * in pairs such as getSexo and getDesSexo.
	 */
	int sin_sexo;
	String des_sexo;
	int sin_estcivil;
	String des_estcivil;
	Date fecha_nacimiento;
	int sin_nacionalidad;
	String des_nacionalidad;
	String calle;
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
	 * Overwrites every field from the arguments, in the same order as the declarations. Callers
	 * must keep this long positional order, because swapping two arguments of the same type still
	 * compiles.
	 */
	public void carga (String rut, String paterno, String materno, String nombres, int sin_sexo, 
						String des_sexo, int sin_estcivil, String des_estcivil, Date fecha_nacimiento,
						int sin_nacionalidad, String des_nacionalidad, String calle, String nro, 
						String dpto, String compl_dir, int sin_comuna, String des_comuna, int sin_ciudad,
						String des_ciudad, int sin_region, String des_region, String fono, 
						String fax, String mail, int sin_prof, String des_prof, String ficha) {
		this.rut = rut;
		this.paterno = paterno;
		this.materno = materno;
		this.nombres = nombres;
		this.sin_sexo = sin_sexo; 
		this.des_sexo = des_sexo;
		this.sin_estcivil = sin_estcivil;
		this.des_estcivil = des_estcivil;
		// The Date is kept by reference, so a caller that changes the object returned by
		// getFechaNacimiento changes this DTO too.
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
		this.sin_prof = sin_prof;
		this.des_prof = des_prof;
		this.ficha = ficha;
		
	}
	public String getRut(){
		return rut;
	}
	/**
	 * Getter names differ from the field names: getApellidoPaterno returns paterno and
	 * getDirComplemento returns compl_dir.
	 */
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
	public String getFicha(){
		return ficha;
	}
	/**
	 * Returns null when the source birth date was null.
	 */
	public Date getFechaNacimiento() {
		return fecha_nacimiento;
	}
}
