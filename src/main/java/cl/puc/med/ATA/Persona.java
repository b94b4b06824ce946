/*
 * Holds one person's identity, contact and address data, with each coded attribute stored as a
 * numeric code (sin_) plus its description (des_). Apart from getSinonimo, every getter checks
 * nombres and, while it is null, calls cargaDatos. cargaDatos fetches one PersonaDTO from
 * PersonaDAO.getDatos and overwrites all fields from it, so a loaded object is a snapshot that
 * does not track later database changes. Subclasses in the package see the same protected fields
 * and the same loading rule.
 */
package cl.puc.med.ATA;

import java.util.Date;

import cl.puc.med.dto.PersonaDTO;

/**
 * Person record that loads its data lazily. Only the sinonimo is set at construction, and the
 * first getter call fills the rest.
 */
public class Persona {
	/**
	 * Key passed to the DATOS_PERSONA function; this class never changes it after construction.
	 */
	protected int sinonimo;
	protected String rut;
	protected String paterno; 
	protected String materno;
	protected String nombres;
	/**
	 * Code and description come from the same row, so after a load they always belong to the same
	 * record.
	 */
	protected int sin_sexo;
	protected String des_sexo;
	protected int sin_estcivil;
	protected String des_estcivil;
	/**
	 * Set by PersonaDAO from dd/mm/aaaa text at midnight local time; null when the column is null.
	 */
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
	
	/**
	 * Leaves sinonimo at 0, which is the id cargaDatos will look up.
	 */
	public Persona() {
	}
	
	/**
	 * No database access happens here, so building many instances is cheap until a getter is
	 * called.
	 */
	public Persona(int sinonimo) {
		this.sinonimo = sinonimo;
	}

	/**
	 * Only getter that does not trigger a load.
	 */
	public int getSinonimo() {
		return sinonimo;
	}
	
	public String getRut() {
		// nombres is the marker for "already loaded". If the loaded record has a null nombres,
		// every getter call queries the database again.
		if(nombres == null) cargaDatos();
		return rut;
	}
	
	public String getFicha() {
		if(nombres == null) cargaDatos();		
		return ficha;
	}
	
	public String getApellidoPaterno() {
		if(nombres == null) cargaDatos();		
		return paterno;
	}
	
	public String getApellidoMaterno() {
		if(nombres == null) cargaDatos();		
		return materno;
	}
	
	public String getNombres() {
		if(nombres == null) cargaDatos();		
		return nombres;
	}
	
	public String getDireccionCalle() {
		if(nombres == null) cargaDatos();		
		return calle;
	}

	public String getDireccionNro() {
		if(nombres == null) cargaDatos();		
		return nro;
	}

	public String getDireccionDpto() {
		if(nombres == null) cargaDatos();		
		return dpto;
	}

	public String getDirComplemento() {
		if(nombres == null) cargaDatos();		
		return compl_dir;
	}

	public String getFono() {
		if(nombres == null) cargaDatos();		
		return fono;
	}

	
	public String getFax() {
		if(nombres == null) cargaDatos();		
		return fax;
	}

	public String getEmail() {
		if(nombres == null) cargaDatos();		
		return mail;
	}

	/**
	 * PersonaDAO reads the code columns with getInt, so an SQL NULL code shows up here as 0, not
	 * as a missing value.
	 */
	public int getSexo() {
		if(nombres == null) cargaDatos();
		return sin_sexo;
	}

	public String getDesSexo() {
		if(nombres == null) cargaDatos();	
		return des_sexo;
	}

	public int getEstadoCivil() {
		if(nombres == null) cargaDatos();
		return sin_estcivil;
	}

	public String getDesEstadoCivil() {
		if(nombres == null) cargaDatos();
		return des_estcivil;
	}

	public int getNacionalidad() {
		if(nombres == null) cargaDatos();
		return sin_nacionalidad;
	}

	public String getDesNacionalidad() {
		if(nombres == null) cargaDatos();
		return des_nacionalidad;
	}

	public int getComuna() {
		if(nombres == null) cargaDatos();
		return sin_comuna;
	}

	public String getDesComuna() {
		if(nombres == null) cargaDatos();
		return des_comuna;
	}

	public int getCiudad() {
		if(nombres == null) cargaDatos();
		return sin_ciudad;
	}

	public String getDesCiudad() {
		if(nombres == null) cargaDatos();
		return des_ciudad;
	}

	public int getRegion() {
		if(nombres == null) cargaDatos();
		return sin_region;
	}

	public String getDesRegion() {
		if(nombres == null) cargaDatos();
		return des_region;
	}

	public int getProfesion() {
		if(nombres == null) cargaDatos();
		return sin_prof;
	}

	public String getDesProfesion() {
		if(nombres == null) cargaDatos();
		return des_prof;
	}

	public Date getFechaNacimiento() {
		if(nombres == null) cargaDatos();
		return fecha_nacimiento;
	}


	/**
	 * Copies every field from a fresh PersonaDTO. Each call creates a new PersonaDAO, so it
	 * repeats the JNDI lookup.
	 */
	void cargaDatos() {
		PersonaDAO persona_dao = new PersonaDAO();
		// getDatos throws RuntimeException on an SQL error or when no row exists. Because the copy
		// starts only after it returns, a failed load leaves every field as it was, nombres stays
		// null, and the next getter tries again.
		PersonaDTO persona_dto = persona_dao.getDatos(sinonimo);
		
		rut = persona_dto.getRut();
		ficha = persona_dto.getFicha();
		paterno = persona_dto.getApellidoPaterno();
		materno = persona_dto.getApellidoMaterno();
		// This assignment is what ends lazy loading. If the row has a null nombres, the other
		// fields are still set but are reloaded on each later getter call.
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
