/*
 * Mutable bean of ten String fields describing the care episode attached to a Notificacion. It
 * holds a tipo and numero plus code/description pairs for centro, especialidad, subespecialidad
 * and area de interes. All fields start null and the setters store values without checks.
 * Notificacion's XML serializers read only tipo and numero.
 */
package cl.puc.med.ges;

public class DetalleAtencionNotificacion {
	
	
	/**
	 * tipo and numero become the children of the atencion element in Notificacion's XML, escaped
	 * there. A null value is written as the text "null".
	 */
	private String tipo;
	private String numero;
	
	/**
	 * The four code/description pairs are carried on the bean only. Notificacion's XML output does
	 * not include them.
	 */
	private String centroCodigo;
	private String centroDescripcion;
	private String especialidadCodigo;
	private String especialidadDescripcion;
	private String subespecialidadCodigo;
	private String subespecialidadDescripcion;
	private String areainteresCodigo;
	private String areainteresDescripcion;
	
	
	public void setTipo(String tipo){
		this.tipo = tipo;
	}
	
	public String getTipo(){
		return tipo;
	}
	
	public void setNumero(String numero){
		this.numero = numero;
	}
	
	public String getNumero(){
		return numero;
	}
	
	public void setCentroCodigo(String centroCodigo){
		this.centroCodigo = centroCodigo;
	}
	
	public String getCentroCodigo(){
		return centroCodigo;
	}
	
	public void setCentroDescripcion(String centroDescripcion){
		this.centroDescripcion = centroDescripcion;
	}
	
	public String getCentroDescripcion(){
		return centroDescripcion;
	}
	
	public void setEspecialidadCodigo(String especialidadCodigo){
		this.especialidadCodigo = especialidadCodigo;
	}
	
	public String getEspecialidadCodigo(){
		return especialidadCodigo;
	}
	
	public void setEspecialidadDescripcion(String especialidadDescripcion){
		this.especialidadDescripcion = especialidadDescripcion;
	}
	
	public String getEspecialidadDescripcion(){
		return especialidadDescripcion;
	}
	
	public void setSubespecialidadCodigo(String subespecialidadCodigo){
		this.subespecialidadCodigo = subespecialidadCodigo;
	}
	
	public String getSubespecialidadCodigo(){
		return subespecialidadCodigo;
	}
	
	public void setSubespecialidadDescripcion(String subespecialidadDescripcion){
		this.subespecialidadDescripcion = subespecialidadDescripcion;
	}
	
	public String getSubespecialidadDescripcion(){
		return subespecialidadDescripcion;
	}
	
	
	public void setAreainteresCodigo(String areainteresCodigo){
		this.areainteresCodigo = areainteresCodigo;
	}
	
	public String getAreainteresCodigo(){
		return areainteresCodigo;
	}
	
	
	public void setAreainteresDescripcion(String areainteresDescripcion){
		this.areainteresDescripcion = areainteresDescripcion;
	}
	
	public String getAreainteresDescripcion(){
		return areainteresDescripcion;
	}
	
	

}
