/*
 * Carries a specialty's key, code, description, and its subespecialidades and areas_de_interes
 * Vectors. carga sets all five at once; until it runs, the int reads 0 and the others read null.
 * getCodigo returns cod_flex and getDescripcion returns des_flex.
 */
package cl.puc.med.SaludUC;

import java.util.Vector;

/**
*  Clase EspecialidadDTO
*
*/
public class EspecialidadDTO {

	// Atributos de EspecialidadDTO
	int sin_especialidad;
	String cod_flex;
	String des_flex;
	Vector subespecialidades;
	Vector areas_de_interes;
	
	public void carga (int sin_especialidad, String cod_flex, String des_flex, Vector subespecialidades, Vector areas_de_interes) {
		
		this.sin_especialidad=sin_especialidad;
		this.cod_flex=cod_flex;
		this.des_flex=des_flex;
		this.subespecialidades=subespecialidades;
		this.areas_de_interes=areas_de_interes;
		}
	public int getSin_Especialidad(){
	  return sin_especialidad; 
	}
	
	public String getCodigo(){
		  return cod_flex;
		}
	
	public String getDescripcion(){
		  return des_flex;
		}
	
	public Vector getSubespecialidades(){
		return subespecialidades;
	}
	
	public Vector getAreasDeInteres(){
		return areas_de_interes;
	}
}
