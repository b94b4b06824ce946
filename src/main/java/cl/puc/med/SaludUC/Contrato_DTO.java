/*
 * Carries one contract's data between layers: integer keys for the person, contract type and
 * department, a billing string, start and end dates, an availability flag, and collections of
 * specialty, subspecialty and area-of-interest keys. Callers fill it with one of the two
 * SeteaValores overloads or field by field with the setters, then read it back through the
 * getters. The shorter overload does not set the audit strings or the more-than-ten-years flag, so
 * these keep their defaults unless something else sets them.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Contrato_DTO
 *
 */
public class Contrato_DTO implements Serializable {

	// Atributos de Contrato_DTO
	int correlativo;
	int persona_sinonimo;
	int sinonimo_tipo_contrato; 
	int departamento_sinonimo; 
	String cobro_como;
	Date fecha_termino; 
	Date fecha_inicio;
	/**
	 * The four audit fields start as empty strings rather than null. Only the longer SeteaValores
	 * overload assigns them, and they have getters but no setters.
	 */
	String fechaCrea="";
	String fechaMod="";
	String usuarioCrea="";
	String usuarioMod="";
	Vector v_sinonimos_especialidades;
	Hashtable sinonimos_subespecialidades;
	Hashtable sinonimos_areas_de_interes;
	boolean estado_disponible;
	/**
	 * Defaults to false. No SeteaValores overload touches it, so it changes only through
	 * setTieneMasDeDiezAnhos.
	 */
	boolean tiene_mas_de_diez_anhos;
	


	/**
	 * Assigns the eleven contract values and leaves the audit fields and the ten-years flag as
	 * they were, so calling it on a reused object keeps the earlier audit data.
	 */
	public void SeteaValores(int persona_sinonimo, int correlativo, int sinonimo_tipo_contrato, Date fecha_inicio,
		   Date fecha_termino,Vector v_sinonimos_especialidades,Hashtable sinonimos_subespecialidades,Hashtable sinonimos_areas_de_interes, boolean estado_disponible,int departamento_sinonimo,String cobro_como) 
	   {
		
		this.persona_sinonimo=persona_sinonimo;
		this.correlativo=correlativo;
		this.sinonimo_tipo_contrato=sinonimo_tipo_contrato;
		this.fecha_inicio=fecha_inicio;
		this.fecha_termino= fecha_termino;
		// The Vector and the Hashtables are stored as the caller's own instances, so later changes
		// made through either reference are seen by both.
		this.v_sinonimos_especialidades=v_sinonimos_especialidades;
		this.sinonimos_subespecialidades=sinonimos_subespecialidades;	
		this.sinonimos_areas_de_interes=sinonimos_areas_de_interes;	
		this.estado_disponible=estado_disponible;
		this.departamento_sinonimo=departamento_sinonimo;
		this.cobro_como=cobro_como;
	}


	/**
	 * Does the same as the shorter overload and also sets the creation and modification date and
	 * user strings, which are stored as given, including null.
	 */
	public void SeteaValores(int persona_sinonimo, int correlativo, int sinonimo_tipo_contrato, Date fecha_inicio,
		   Date fecha_termino,Vector v_sinonimos_especialidades,Hashtable sinonimos_subespecialidades,
		   Hashtable sinonimos_areas_de_interes, boolean estado_disponible,int departamento_sinonimo,String cobro_como
		   ,String fechaCrea,String usuarioCrea,String FechaMod,String usuarioMod) 
	   {
		
		this.persona_sinonimo=persona_sinonimo;
		this.correlativo=correlativo;
		this.sinonimo_tipo_contrato=sinonimo_tipo_contrato;
		this.fecha_inicio=fecha_inicio;
		this.fecha_termino= fecha_termino;
		this.v_sinonimos_especialidades=v_sinonimos_especialidades;
		this.sinonimos_subespecialidades=sinonimos_subespecialidades;	
		this.sinonimos_areas_de_interes=sinonimos_areas_de_interes;	
		this.estado_disponible=estado_disponible;
		this.departamento_sinonimo=departamento_sinonimo;
		this.cobro_como=cobro_como;
		this.fechaCrea=fechaCrea;
		// The parameter FechaMod, with a capital F, feeds the fechaMod field.
		this.fechaMod=FechaMod;
		this.usuarioCrea=usuarioCrea;
		this.usuarioMod=usuarioMod;
	}


	   public String getcobroComo(){
		return cobro_como; 
	}


	   public int getDeptoSinonimo(){
		return (departamento_sinonimo);
	}

	public int getcorrelativo(){
		return correlativo; 
	}
	
	public int getSinonimoTipoContrato(){
		return  sinonimo_tipo_contrato; 
	}
	
	public int getPersonaSinonimo(){
		return (persona_sinonimo);
	}
	
	public Date getFechaInicio(){
		return fecha_inicio; 
	}
	
	public Date getFechaTermino(){
		return fecha_termino; 
	}
	
	/**
	 * Despite the parameter name, this writes departamento_sinonimo; the correlativo field is not
	 * changed.
	 */
	public void setDeptoSinonimo(int correlativo){
		departamento_sinonimo= correlativo;
		
	}

	public void setCobroComo(String cobro_como){
		this.cobro_como= cobro_como;
		
	}
	
	public void setCorrelativo(int correlativo){
		this.correlativo= correlativo;
		
	}
	
	public void setFechaInicio(Date fecha_inicio){
		this.fecha_inicio= fecha_inicio;  
				
	}

    public void setFechaTermino(Date fecha_termino){
	    this.fecha_termino= fecha_termino;  
		
    }
    
    public void setSinonimoTipoContrato(int sinonimo_tipo_contrato){
		this.sinonimo_tipo_contrato= sinonimo_tipo_contrato;  
		
	}


	public void setPersonaSinonimo(int persona_sinonimo){
		this.persona_sinonimo= persona_sinonimo;  
		
	}

	
	public void setDisponible(boolean disponible){
		this.estado_disponible= disponible;  
		
	}
	public boolean getDisponible(){
		return (this.estado_disponible);  
		
	}

    public void setSinonimoEspecialidades(Vector v_sinonimos_especialidades){
		this.v_sinonimos_especialidades= v_sinonimos_especialidades;  
		
	}
	   /**
	    * Returns the stored Vector itself, so edits made by the caller alter this object's
	    * contents.
	    */
	   public Vector getSinonimosEspecialidades(){
		return v_sinonimos_especialidades; 
	}

	public void setSinonimosSubespecialidades(Hashtable sinonimos_subespecialidades){
		this.sinonimos_subespecialidades= sinonimos_subespecialidades;  
		
	}
	   public Hashtable getSinonimosSubespecialidades(){
		return sinonimos_subespecialidades; 
	}
	
	public void setSinonimosAreasDeInteres(Hashtable sinonimos_areas_de_interes){
		this.sinonimos_areas_de_interes= sinonimos_areas_de_interes;  
		
	}

	   public Hashtable getSinonimosAreasDeInteres(){
		return sinonimos_areas_de_interes; 
	}

   

   public String getFechaCreacion() {
	return fechaCrea;
}


public String getUsuarioCreacion() {
	return usuarioCrea;
}



public String getFechaModificacion() {
	return fechaMod;
}

public String getUsuarioModificacion() {
	return usuarioMod;
}


public void setTieneMasDeDiezAnhos(boolean valor) {
	this.tiene_mas_de_diez_anhos=valor;
}


/**
*  Indica si tiene mas de diez años
*/
public boolean tieneMasDeDiezAnhos() {
	return this.tiene_mas_de_diez_anhos;
}

    

}
