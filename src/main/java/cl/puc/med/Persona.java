package cl.puc.med;

import cl.puc.med.dao.PersonaDAO;
import cl.puc.med.dto.PersonaDTO;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Person data loaded lazily through PersonaDAO the first time a getter needs it. The lookup key is
 * sinonimo when nonzero, otherwise rut.
 */
public class Persona {
	protected int sinonimo;
	protected String rut;
	protected String paterno;              
	protected String materno;              
	protected String nombres;
	protected int sinSexo;
	protected String desSexo;
	protected int sinEstCivil;
	protected String desEstCivil;
	protected Date fechaNacimiento;
	protected int sinNacionalidad;
	protected String desNacionalidad;
	protected String calle;
	protected String nro;
	protected String dpto;
	protected String complementoDireccion;
	protected int sinComuna;
	protected String desComuna;
	protected int sinCiudad;
	protected String desCiudad;
	protected int sinRegion;
	protected String desRegion;
	protected String fono;
	protected String fax;
	protected String mail;
	protected int sinProfesion;
	protected String desProfesion;
		
	/**
	 * Becomes true only when the DAO returns data. While false, every getter retries the load, so
	 * a person that is not found costs one query per call.
	 */
	private boolean cargado;
	
	public Persona(int sinonimo) {
		this.sinonimo = sinonimo;
		cargado = false;	
	}	
	public Persona(String rut) {
		// setRut trims the value, so the later lookup ignores surrounding spaces.
		setRut(rut); // carga de datos se hará en demanda		
		cargado = false;
	}
	
	public int getSinonimo() {
		// Loads only when no positive id is known, so a person built from an id never queries just
		// to return it.
		if (sinonimo <= 0 && !cargado) {
			cargaDatos();
		}
		return sinonimo;
	}
	public String getRut() {
		// Loads only when built without a rut.
		if (rut == null && !cargado) {
			cargaDatos();
		}
		return rut;
	}		
	public String getApellidoPaterno() {
		if (!cargado) {
			cargaDatos();
		}
		return paterno;
	}
	public String getApellidoMaterno() {
		if (!cargado) {
			cargaDatos();
		}
		return materno;
	}
	public String getNombres() {
		if (!cargado) {
			cargaDatos();
		}
		return nombres;
	}		
	public String getDireccionCalle(){
		if(!cargado){
			cargaDatos();
		}
		return calle;
	}
	public String getDireccionNro() {
		if (!cargado) {
			cargaDatos();
		}
		return nro;
	}	
	public String getDireccionDpto() {
		if (!cargado) {
			cargaDatos();
		}
		return dpto;
	}	
	public String getDirComplemento() {
		if (!cargado) {
			cargaDatos();
		}
		return complementoDireccion;
	}
	public String getFono() {
		if (!cargado) {
			cargaDatos();
		}
		return fono;
	}	
	public String getFax() {
		if (!cargado) {
			cargaDatos();
		}
		return fax;
	}	
	public String getEmail() {
		if (!cargado){
			cargaDatos();
		}
		return mail;
	}
	

	
	public int getSexo() {
		if (!cargado) {
			cargaDatos();
		}
		return sinSexo;
	}	
	public String getDesSexo() {
		if (!cargado){
			cargaDatos();
			
		}
		return desSexo;
	}	
		
	public int getEstadoCivil() {
		if (!cargado){
			cargaDatos();
		}
		return sinEstCivil;
	}
	public String getDesEstadoCivil() {
		if (!cargado){
			cargaDatos();
		}
		return desEstCivil;
	}

	public int getNacionalidad() {
		if (!cargado){
			cargaDatos();
		}
		return sinNacionalidad;
	}	
	public String getDesNacionalidad() {
		if (!cargado){
			cargaDatos();
		}
		return desNacionalidad;
	}	
		
	public int getComuna() {
		if (!cargado){
			cargaDatos();
		}
		return sinComuna;
	}
	public String getDesComuna() {
		if (!cargado){
			cargaDatos();
		}
		return desComuna;
	}	
	public int getCiudad() {
		if (!cargado){
			cargaDatos();
		}
		return sinCiudad;
	}
	public String getDesCiudad() {
		if (!cargado){
			cargaDatos();
		}
		return desCiudad;
	}
	public int getRegion() {
		if (!cargado){
			cargaDatos();
		}
		return sinRegion;
	}
	public String getDesRegion() {
		if (!cargado){
			cargaDatos();
		}
		return desRegion;
	}
	
	public int getProfesion() {
		if (!cargado){
			cargaDatos();
		}
		return sinProfesion;
	}
	public String getDesProfesion() {
		if (!cargado){
			cargaDatos();
		}
		return desProfesion;
	}	

	public Date getFechaNacimiento() {
		if (!cargado){
			cargaDatos();
		}
		return fechaNacimiento;
	}
	public String getNombreCompleto() {
		if (!cargado){
			cargaDatos();
		}
		// String.valueOf and append both turn a null part into the text "null".
		return new StringBuffer(String.valueOf(nombres)).append(" ").append(paterno).append(" ").append(materno).toString();
	}

	/**
	 * Sinonimo takes precedence over rut. With sinonimo 0 and rut null nothing is queried and the
	 * fields keep their values.
	 */
	private void cargaDatos() {
		PersonaDAO persona_dao = new PersonaDAO();
		PersonaDTO persona_dto = null;
		if (sinonimo != 0) {
			persona_dto = persona_dao.getDatos(sinonimo);
		}
		else if (rut != null) {
			persona_dto = persona_dao.getDatos(rut);
		}
		// si no puede cargar, deja como estan los datos
		if (persona_dto != null) {
			setSinonimo(persona_dto.getSinonimo());                  
			// The returned rut is trimmed too.
			setRut(persona_dto.getRut());                    
			// Apostrophes in the three name parts are stored as the HTML entity &#39;, so getters
			// return the entity rather than the apostrophe. replaceAll is called directly, so the
			// DTO must supply non-null name parts.
			String paterno_aux = persona_dto.getApellidoPaterno();
			paterno_aux = paterno_aux.replaceAll("'","&#39;");
			setPaterno(paterno_aux);              
			String materno_aux = persona_dto.getApellidoMaterno();
			materno_aux = materno_aux.replaceAll("'","&#39;");
			setMaterno(materno_aux);              
			String nombres_aux = persona_dto.getNombres();
			nombres_aux = nombres_aux.replaceAll("'","&#39;");
			setNombres(nombres_aux);
			setSinSexo(persona_dto.getSexo());
			setDesSexo(persona_dto.getDesSexo());
			setSinEstCivil(persona_dto.getEstadoCivil());
			setDesEstCivil(persona_dto.getDesEstadoCivil());
			setFechaNacimiento(persona_dto.getFechaNacimiento());
			setSinNacionalidad(persona_dto.getNacionalidad());
			setDesNacionalidad(persona_dto.getDesNacionalidad());
			setCalle(persona_dto.getDireccionCalle());
			setNro(persona_dto.getDireccionNro());
			setDpto(persona_dto.getDireccionDpto());
			setComplementoDireccion(persona_dto.getDirComplemento());
			setSinComuna(persona_dto.getComuna());
			setDesComuna(persona_dto.getDesComuna());
			setSinCiudad(persona_dto.getCiudad());
			setDesCiudad(persona_dto.getDesCiudad());
			setSinRegion(persona_dto.getRegion());	
			setDesRegion(persona_dto.getDesRegion());
			setFono(persona_dto.getFono());
			setFax(persona_dto.getFax());
			setMail(persona_dto.getEmail());
			setSinProfesion(persona_dto.getProfesion());
			setDesProfesion(persona_dto.getDesProfesion());
			
			cargado = true;
		}
	}	
	
	public void setSinonimo(int sinonimo) {
		this.sinonimo = sinonimo;
	}
	/**
	 * Null passes through untrimmed.
	 */
	public void setRut(String rut) {
		if (rut != null) {
			rut = rut.trim();
		}
		this.rut = rut;
	}	
	public void setPaterno(String paterno) {
		this.paterno = paterno;
	}
	public void setMaterno(String materno) {
		this.materno = materno;
	}
	public void setNombres(String nombres) {
		this.nombres = nombres;
	}

	public void setSinSexo(int sinSexo) {
		this.sinSexo = sinSexo;
	}
	public void setDesSexo(String desSexo) {
		this.desSexo = desSexo;
	}

	public void setSinEstCivil(int sinEstCivil) {
		this.sinEstCivil = sinEstCivil;
	}
	public void setDesEstCivil(String desEstCivil){
		this.desEstCivil = desEstCivil;
	}
	public void setFechaNacimiento(Date fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}
	
	public void setSinNacionalidad(int sinNacionalidad) {
		this.sinNacionalidad = sinNacionalidad;
	}
	public void setDesNacionalidad(String desNacionalidad) {
		this.desNacionalidad = desNacionalidad;
	}
	
	public void setCalle(String calle) {
		this.calle = calle;
	}
	public void setNro(String nro){
		this.nro = nro;
	}
	public void setDpto(String dpto) {
		this.dpto = dpto;
	}
	public void setComplementoDireccion(String complementoDireccion) {
		this.complementoDireccion = complementoDireccion;
	}
	public void setSinComuna(int sinComuna) {
		this.sinComuna = sinComuna;
	}
	public void setDesComuna(String desComuna) {
		this.desComuna = desComuna;
	}
	public void setSinCiudad(int sinCiudad) {
		this.sinCiudad = sinCiudad;
	}
	public void setDesCiudad(String desCiudad) {
		this.desCiudad = desCiudad;
	}
	public void setSinRegion(int sinRegion) {
		this.sinRegion = sinRegion;
	}
	public void setDesRegion(String desRegion) {
		this.desRegion = desRegion;
	}
	public void setFono(String fono) {
		this.fono = fono;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	
	public void setSinProfesion(int sinProfesion) {
		this.sinProfesion = sinProfesion;
	}
	public void setDesProfesion(String desProfesion) {
		this.desProfesion = desProfesion;
	}
	
	/**
	 * Age at the current moment.
	 */
	public String getEdad(){
		return getEdad(new Date());
	}
	public String getEdad(Date fecha2) {
		GregorianCalendar cal2 = new GregorianCalendar();
		cal2.setTime(fecha2);
		return getEdad(cal2);
	}
	/**
	 * Age from fechaNacimiento to fecha2, as "n años m meses", "n meses m días", "n días" or "0
	 * días". For example, 2 years and 1 month give "2 años 1 mes", and 1 month and 0 days give "1
	 * mes 0 días". The birth date loads on demand, as in the other getters. A reference at or
	 * before birth gives "0 días", and a person without a birth date gives "".
	 */
	public String getEdad(GregorianCalendar fecha2) {
		GregorianCalendar cal0 = new GregorianCalendar();
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = fecha2;
		
		if (getFechaNacimiento() == null) {
			return "";
		}
		cal0.setTime(fechaNacimiento);
		cal1.setTime(fechaNacimiento);
		
		int diaNacimiento = cal0.get(Calendar.DATE);
		int mesNacimiento = cal0.get(Calendar.MONTH);
		
		int años = 0;
		int meses = 0;
		int dias = 0;
		int horas = 0;
		
		// Cálculo de la cantidad de años transcurridos entre las 2 fechas
		if (cal1.before(cal2)) {
			// Adds whole years to the birth date until it reaches or passes fecha2. The month/day
			// test below also rejects a year whose day was clamped. A birth on 29 February plus
			// one year lands on 28 February, and 28 < 29, so that year is not counted.
			while (cal1.before(cal2)) {
				cal1.setTime(fechaNacimiento);
				cal1.add(Calendar.YEAR, (años+1));
				años++;
			}	
			// puede que haya pasado el año en exceso, por lo que se calcula nuevamente.
			if (cal1.after(cal2) || (mesNacimiento > cal1.get(Calendar.MONTH)) || (diaNacimiento > cal1.get(Calendar.DATE))) {
				cal1.setTime(fechaNacimiento);
				años--;
			}
		}
		
		// Una vez acumulado la cantidad de años, se acumulan los meses    		
		if (cal1.before(cal2)) {
			// Same scheme for months. A birth on day 31 plus a month that has 30 days clamps to
			// day 30, which the day test rejects.
			while (cal1.before(cal2)) {
				cal1.setTime(fechaNacimiento);
				cal1.add(Calendar.YEAR, años);
				cal1.add(Calendar.MONTH, (meses+1));
				meses++;
			}	
			// puede que haya pasado el mes en exceso, se calcula nuevamente.
			if (cal1.after(cal2) || (diaNacimiento > cal1.get(Calendar.DATE))) {
				cal1.setTime(fechaNacimiento);
				meses--;
			}
		}
		
		// por último, se acumulan los días         
		cal1.setTime(fechaNacimiento);
		// Restart from the birth date plus the counted years and months, because the rollbacks
		// above reset cal1 to the bare birth date.
		cal1.add(Calendar.YEAR, años);
		cal1.add(Calendar.MONTH, meses);
		if (cal1.before(cal2)) {
			// Steps one day at a time, then steps back once if the last day passed fecha2.
			while (cal1.before(cal2)) {
				cal1.add(Calendar.DAY_OF_YEAR, 1);
				dias++;
			}	
			if (cal1.after(cal2)) {
				cal1.add(Calendar.DAY_OF_YEAR, -1);
				dias--;
			}
		}
		
		// luego, para mayor redondeo, se añaden las horas también.     		
		if (cal1.before(cal2)) {
			while (cal1.before(cal2)) {
				cal1.add(Calendar.HOUR_OF_DAY, 1);
				horas++;
			}	
			if (cal1.after(cal2)) {
				cal1.add(Calendar.HOUR_OF_DAY, -1);
				horas--;
			}
		}
		
		// Retorna una cadena con el siguiente formato:
		//   n años m meses
		//   n meses m días
		//   n días
		// Según sea la cantidad de años, meses o días
		if (años > 0)
			return new StringBuffer().append(años).append(" año").append(((años > 1)?"s ":" ")).append((meses)).append(" mes").append(((meses != 1)?"es":"")).toString();
		else if (meses > 0)
			return new StringBuffer().append(meses).append(" mes").append(((meses != 1)?"es ":" ")).append((dias)).append(" día").append(((dias != 1)?"s":"")).toString();
		else if (dias > 0)
			return new StringBuffer().append(dias).append(" día").append(((dias > 1)?"s":"")).toString();
		else        	
			return "0 días";
		
	}
	/**
	 * Parses fecha2 as dd?mm?yyyy. When it is longer than 15 characters, it also reads the hour
	 * from positions 11-12. Separators are not checked and minutes are set to 0. Returns "" when
	 * the person has no birth date, or when fecha2 has fewer than 10 characters. Non-digits in
	 * those positions throw NumberFormatException.
	 */
	public String getEdad(String fecha2) {
		if (getFechaNacimiento() != null) {
			String fechaActual = null;
			String edad = null;
			if ((fecha2 != null) && (fecha2.length() > 9)) {
				fechaActual = fecha2;
	
				int añoAct = Integer.parseInt(fechaActual.substring(6,10));
				int mesAct = Integer.parseInt(fechaActual.substring(3,5));
				int diaAct = Integer.parseInt(fechaActual.substring(0,2));
				int horaAct = 0;
				if (fecha2.length() > 15) horaAct = Integer.parseInt(fechaActual.substring(11,13));
				// GregorianCalendar numera los meses desde 0
				GregorianCalendar cal2 = new GregorianCalendar(añoAct, mesAct - 1, diaAct, horaAct, 0);
				return getEdad(cal2.getTime());
			}
		}
    	return "";
    }


}
