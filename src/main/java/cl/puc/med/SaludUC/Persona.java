/*
 * Holds a person's identity, contact and demographic data, with each coded attribute stored as a
 * numeric sin_ key plus its des_ description. Every getter except getSinonimo loads all fields
 * lazily through cargaDatos, using a null nombres as the not-yet-loaded marker. cargaDatos copies
 * the fields from the PersonaDTO that PersonaDAO returns for the sinonimo. getPersona looks a
 * person up by RUT and then forces a full load. The setters write fields directly, and a non-null
 * value given to setNombres stops any later lazy load.
 */
package cl.puc.med.SaludUC;

import java.util.Date;

public class Persona {

	public Persona()
	{
		
	}
	
	public Persona(int sinonimo) {
		this.sinonimo = sinonimo;
	}
	
	/**
	 * 0 means no database identity: cargaDatos then loads nothing, so the getters return defaults
	 * and try again on every call.
	 */
	protected int sinonimo = 0;
	protected String rut;
	protected String paterno;
	protected String materno;
	protected String nombres;
	protected int sin_sexo;
	protected String des_sexo;
	protected int sin_estcivil;
	protected String des_estcivil;
	protected Date fecha_nacimiento;
	protected int sin_nacionalidad;
	protected String des_nacionalidad;
	protected String calle;
	protected String nro;
	protected String dpto;
	protected String compl_dir;
	protected int sin_comuna;
	protected String des_comuna;
	protected int sin_ciudad;
	protected String des_ciudad;
	protected int sin_region;
	protected String des_region;
	protected String fono;
	protected String fax;
	protected String mail;
	protected int sin_prof;
	protected String des_prof;
	protected String ficha;
	
	public int getSinonimo()
	{
		return sinonimo;
	}
	
	public String getRut()
	{
		// The first call to any getter loads every field at once; if the loaded nombres is still
		// null, each later call queries the database again.
		if (nombres == null) cargaDatos();
		return rut;
	}

	public String getFicha()	
	{
		if (nombres == null) cargaDatos();
		return ficha;
	}

	public String getApellidoPaterno()	
	{
		if (nombres == null) cargaDatos();
		return paterno;
	}

	public String getApellidoMaterno()	
	{
		if (nombres == null) cargaDatos();
		return materno;
	}
	
	public String getNombres()
	{
		if (nombres == null) cargaDatos();
		return nombres;
	}
	
	public String getDireccionCalle()
	{
		if (nombres == null) cargaDatos();
		return calle;
	}
	
	public String getDireccionNro()
	{
		if (nombres == null) cargaDatos();
		return nro;
	}
	
	public String getDireccionDpto()
	{
		if (nombres == null) cargaDatos();
		return dpto;
	}
	
	public String getDirComplemento()
	{
		if (nombres == null) cargaDatos();
		return compl_dir;
	}
	
	public String getFono()
	{
		if (nombres == null) cargaDatos();
		return fono;
	}
	
	public String getFax()
	{
		if (nombres == null) cargaDatos();
		return fax;
	}
	
	public String getEmail()
	{
		if (nombres == null) cargaDatos();
		return mail;
	}
	
	public int getSexo()	
	{
		if (nombres == null) cargaDatos();
		return sin_sexo;
	}
	
	public String getDesSexo()
	{
		if (nombres == null) cargaDatos();
		return des_sexo;
	}
	
	public int getEstadoCivil()
	{
		if (nombres == null) cargaDatos();
		return sin_estcivil;
	}
	
	public String getDesEstadoCivil()
	{
		if (nombres == null) cargaDatos();
		return des_estcivil;
	}
	
	public int getNacionalidad()
	{
		if (nombres == null) cargaDatos();
		return sin_nacionalidad;
	}
	
	public String getDesNacionalidad()
	{
		if (nombres == null) cargaDatos();
		return des_nacionalidad;
	}

	public int getComuna()
	{
		if (nombres == null) cargaDatos();
		return sin_comuna;
	}
	
	public String getDesComuna()
	{
		if (nombres == null) cargaDatos();
		return des_comuna;
	}

	public int getCiudad()
	{
		if (nombres == null) cargaDatos();
		return sin_ciudad;
	}
	
	public String getDesCiudad()
	{
		if (nombres == null) cargaDatos();
		return des_ciudad;
	}

	public int getRegion()
	{
		if (nombres == null) cargaDatos();
		return sin_region;
	}
	
	public String getDesRegion()
	{
		if (nombres == null) cargaDatos();
		return des_region;
	}

	public int getProfesion()
	{
		if (nombres == null) cargaDatos();
		return sin_prof;
	}
	
	public String getDesProfesion()
	{
		if (nombres == null) cargaDatos();
		return des_prof;
	}
	
	public Date getFechaNacimiento()
	{
		if (nombres == null) cargaDatos();
		return fecha_nacimiento;
	}
	
	// Cargar todos los atributos de la persona desde la BD
	void cargaDatos() {
		// Without a sinonimo there is nothing to look up, so a Persona built with the no-arg
		// constructor keeps all fields at their defaults.
		if (sinonimo != 0)
		{
			PersonaDAO persona_dao = new PersonaDAO();
			// Every field is overwritten from the DTO, including any values set earlier through
			// the setters.
			PersonaDTO persona_dto = persona_dao.getDatos(this.sinonimo);
			
			rut = persona_dto.getRut();
			ficha = persona_dto.getFicha();
			paterno = persona_dto.getApellidoPaterno();
			materno = persona_dto.getApellidoMaterno();
			nombres = persona_dto.getNombres();
			sin_sexo = persona_dto.getSexo();			
			des_sexo = persona_dto.getDesSexo();
			sin_estcivil = persona_dto.getEstadoCivil();
			des_estcivil = persona_dto.getDesEstadoCivil();
			fecha_nacimiento = persona_dto.getFechaNacimiento();
			sin_nacionalidad = persona_dto.getNacionalidad();
			des_nacionalidad = persona_dto.getDesNacionalidad();
			calle = persona_dto.getDireccionCalle();
			nro = persona_dto.getDireccionNro();
			dpto = persona_dto.getDireccionDpto();
			compl_dir = persona_dto.getDirComplemento();
			sin_comuna = persona_dto.getComuna();
			des_comuna = persona_dto.getDesComuna();
			sin_ciudad = persona_dto.getCiudad();
			des_ciudad = persona_dto.getDesCiudad();
			sin_region = persona_dto.getRegion();
			des_region = persona_dto.getDesRegion();
			fono = persona_dto.getFono();
			fax = persona_dto.getFax();
			mail = persona_dto.getEmail();
			sin_prof = persona_dto.getProfesion();
			des_prof = persona_dto.getDesProfesion();
		}
		
	}

	// Buscar si ya existe una persona a partir del Rut
	public static Persona getPersona(String rut)
	{
		PersonaDAO dao = new PersonaDAO();
		// trim drops only leading and trailing whitespace and replaceAll drops every dot, so "
		// 1.234-5 " becomes "1234-5" before the lookup.
		rut = rut.trim().replaceAll("\\.", ""); // Sacar puntos y espacios
		// A null result is passed straight back to the caller without any load being tried.
		Persona p = dao.existePersonaPorRut(rut);
		// Trae los nombres puestos, que los getters toman por datos cargados: se cargan aqui los demas
		if (p != null) p.cargaDatos();
		
		return p;
	}
	
	
	/**
	 * A non-null value here makes the getters treat the object as loaded, so they no longer call
	 * cargaDatos.
	 */
	public void setNombres(String nombres) {
		this.nombres = nombres;
	}
	

	public void setAPaterno(String apaterno) {
		this.paterno = apaterno;
	}
	

	public void setAMaterno(String amaterno) {
		this.materno = amaterno;
	}

	/**
	 * The value is stored as given, without the trimming and dot removal that getPersona applies.
	 */
	public void setRut(String rut) {
		this.rut = rut;
	}

}
