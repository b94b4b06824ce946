package cl.puc.med.ATA;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Clase que contiene la información de esquemas de horarios
 */
public class IntervaloAgenda implements Serializable {

    /**
     * Constante para indicar que el intervalo es una ausencia
     */
    public static final int AUSENCIA = 1;
    /**
     * Constante para indicar que el intervalo está agendado
     * con paciente
     */
    public static final int AGENDADO = 0;
    /**
     * Constante para representar un valor inválido
     */
    public static final int OTRO = -1;
    
    /**
     * Hora en la cual inicia el intervalo
     */
    private Hora hora_inicio;
    /**
     * Hora en la cual termina el intervalo
     */
    private Hora hora_fin;
    /**
     * Fecha en la cual inicia la vigencia del intervalo
     */
    private Date fecha_inicio;
    /**
     * Fecha de término de vigencia del intervalo
     */
    private Date fecha_termino;
    /**
     * Vector de Días en los cuales existe la atención
     */
    private Vector dias;
    /**
     * Comentario sobre el cupo
     */
    private String observacion;
    /**
     * Tipo de intervalo
     */
    private int tipo;

    /**
     * Tabla con la capacidad que hay de pacientes por tipo de paciente
     * para el intervalo actual
     */
    private Hashtable CantidadPacientes;

    /**
     *
     * @param hora_inicio
     * @param hora_fin
     * @param vigencia_inicio
     * @param vigencia_termino
     * @param tipo
     * 
     * 
     * <p><b>pre:</b> hora_inicio ! null && hora_fin != null && vigencia_inicio != null 
     * && vigencia_termino != null&& tipo > 0</p>
     * <p><b>pos:</b> hora_inicio = hora_inicio &&
     * hora_fin = hora_fin &&
     * fecha_inicio = vigencia_inicio &&
     * fecha_termino = vigencia_termino &&
     * tipo=tipo</p>
     * <p><b>heredar:</b> NO</p>
     */
    public IntervaloAgenda(Hora hora_inicio, Hora hora_fin,
	    Date vigencia_inicio, Date vigencia_termino, int tipo) {
	// Hora objects are stored by reference. Later setHora or setMinutos calls on them move this
	// interval.
	this.hora_inicio = hora_inicio;
	this.hora_fin = hora_fin;
	// vigencia_inicio must not be null. It is truncated to midnight in the default time zone, so
	// contieneFecha compares whole days.
	Calendar f = Calendar.getInstance();
	f.setTime(vigencia_inicio);
	f.set(Calendar.HOUR_OF_DAY, 0);
	f.set(Calendar.MINUTE, 0);
	f.set(Calendar.SECOND, 0);
	f.set(Calendar.MILLISECOND, 0);
	vigencia_inicio = f.getTime();
	fecha_inicio = vigencia_inicio;

	// A null vigencia_termino is stored as null. contieneFecha then treats the interval as
	// open-ended, and toString throws NullPointerException for it.
	if (vigencia_termino != null) {
	    Calendar f1 = Calendar.getInstance();
	    f1.setTime(vigencia_termino);
	    f1.set(Calendar.HOUR_OF_DAY, 0);
	    f1.set(Calendar.MINUTE, 0);
	    f1.set(Calendar.SECOND, 0);
	    f1.set(Calendar.MILLISECOND, 0);
	    vigencia_termino = f1.getTime();
	}
	fecha_termino = vigencia_termino;
	this.tipo = tipo;
	// dias starts empty. An AGENDADO interval with no days never matches in contieneFecha.
	this.dias = new Vector();
	observacion = null;
    }

    public IntervaloAgenda(Hora hora_inicio, Hora hora_fin,
	    Date vigencia_inicio, Date vigencia_termino, int tipo,
	    String obs) {
	this.hora_inicio = hora_inicio;
	this.hora_fin = hora_fin;
	Calendar f = Calendar.getInstance();
	f.setTime(vigencia_inicio);
	f.set(Calendar.HOUR_OF_DAY, 0);
	f.set(Calendar.MINUTE, 0);
	f.set(Calendar.SECOND, 0);
	f.set(Calendar.MILLISECOND, 0);
	vigencia_inicio = f.getTime();
	fecha_inicio = vigencia_inicio;
	if (vigencia_termino != null) {
	    Calendar f1 = Calendar.getInstance();
	    f1.setTime(vigencia_termino);
	    f1.set(Calendar.HOUR_OF_DAY, 0);
	    f1.set(Calendar.MINUTE, 0);
	    f1.set(Calendar.SECOND, 0);
	    f1.set(Calendar.MILLISECOND, 0);
	    vigencia_termino = f1.getTime();
	}
	fecha_termino = vigencia_termino;
	this.tipo = tipo;
	this.dias = new Vector();
	observacion = obs;
    }

    /**
     * Leaves every field null or 0, including dias, so addDia and the hour-based methods throw
     * NullPointerException on such an object.
     */
    public IntervaloAgenda() {
    }

    public void addDia(Dia d) {
	dias.addElement(d);
    }
    /**
     *
     * @return hora_Inicio
     * <p><b>pre:</b> hora_inicio != null</p>
     * <p><b>pos:</b> getHoraInicio= hora_inicio</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Hora getHoraInicio() {
	return hora_inicio;
    }

    public int getTipo() {
	return this.tipo;
    }
    /**
     *
     * @return hora_fin
     * 
     * <p><b>pre:</b> hora_fin != null</p>
     * <p><b>pos:</b> getHoraTermino= hora_fin</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Hora getHoraTermino() {
	return hora_fin;
    }

    /**
     *
     * @return fecha_inicio
     * 
     * <p><b>pre:</b> fecha_inicio != null</p>
     * <p><b>pos:</b> getInicioVigencia= fecha_inicio</p>
     * <p><b>heredar:</b> NO</p>

     */
    public Date getInicioVigencia() {
	return fecha_inicio;
    }

    /**
     *
     * @return fecha_termino
     * 
     * <p><b>pre:</b> fecha_termino != null</p>
     * <p><b>pos:</b> getFinVigencia= fecha_termino</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Date getFinVigencia() {
	return fecha_termino;
    }

    /**
     *
     * @return dias (Días en la cual existe atención)
     * 
     * <p><b>pre:</b> dias != null</p>
     * <p><b>pos:</b> getDias= dias</p>
     * <p><b>heredar:</b> NO</p>
     */
    public Vector getDias() {
	return dias;
    }

    /**
     * Retorna una cadena con la descripción del intervalo de agenda
     * 
     * <p><b>pre:</b> s != nulo,tipo >= 0</p>
     * <p><b>pos:</b> La cadena s almacena la descripción del 
     * intervalo de la agenda</p>
     * <p><b>heredar:</b> Sí</p>
     */
    public String toString() {
	// A tipo other than AGENDADO or AUSENCIA gets no prefix. Days are listed only for AGENDADO.
	StringBuffer s = new StringBuffer();
	if (tipo == AGENDADO) {
	    s.append("\tInt AGE ");
	} else if (tipo == AUSENCIA) {
	    s.append("\tInt AUS ");
	}
	// Dates print in the default locale's medium style.
	DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
	s.append(df.format(fecha_inicio));
	s.append("->");
	s.append(df.format(fecha_termino));
	s.append(" ");
	s.append(hora_inicio);
	s.append(" ");
	s.append(hora_fin);
	s.append(" ");
	if (tipo == AGENDADO) {
	    for (int k = 0; k < dias.size(); k++) {
		s.append(dias.get(k));
	    }
	}
	return s.toString();
    }

    /**
     * Determina si contiene fecha un día. 
     *
     * @param fecha 
     *
     * <p><b>pre:</b> true</p>
     * <p><b>pos:</b> El objeto Date representa un día y la fecha es un 
     * dato válido.</p>
     * <p><b>heredar:</b> OBVIO</p>
     */
    public boolean contieneFecha(Date fecha) {
	// fecha is truncated to midnight, so both bounds are inclusive whole days: any time on the
	// last day is contained.
	Calendar cal = Calendar.getInstance();
	cal.setTime(fecha);
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);
	fecha = cal.getTime();

	if (fecha_inicio.compareTo(fecha) <= 0 &&
		(fecha_termino == null || fecha_termino.compareTo(fecha) >= 0)) {
	    int dia = Dia.getDiaFecha(fecha);

	    // AUSENCIA and any other non-AGENDADO type cover every day within the vigencia, whatever
	    // dias holds.
	    if (this.getTipo() != AGENDADO) {
		return true;
	    }

	    for (int k = 0; k < getDias().size(); k++) {
		if (((Dia) getDias().elementAt(k)).getDia() == dia) {
		    return true;
		}
		// A Monday-to-Friday date also matches an entry of LUNESAVIERNES. This range test depends
		// on the weekday constants being consecutive.
		if( ( dia >= Dia.LUNES ) && ( dia <= Dia.VIERNES ) ){
		if (((Dia) getDias().elementAt(k)).getDia() == Dia.LUNESAVIERNES) {
		    return true;
		}
		}
	    }
	}
	return false;
    }

    /**
     * Retorna en minutos la duración del intervalo de hora dado
     *
     * pre: la hora_inicio y hora_fin del intervalo esta correctamente inicializada
     *
     * pos: se ha obtenido en minutos la duración del intervalo
     */
    public int getMinutosIntervalo() {
        // For example, 08:30 to 10:15 gives 615 - 510 = 105. An end before the start gives a
        // negative value, and there is no wrap past midnight.
        int inicioIntervalo =( getHoraInicio().getHora() ) * 60 + getHoraInicio().getMinutos();
        int terminoIntervalo =  (getHoraTermino().getHora()) * 60 + getHoraTermino().getMinutos();
        return (terminoIntervalo-inicioIntervalo);
    }

    /**
     * Obtiene en minutos la intersección entre la disponibilidad del
     * objeto this y el recibido por parametro
     * 
     * pre:this, segundoIntervalo son IntervaloAgenda != null
     * 
     * pos:se ha obtenido la intersección entre los intevalos
     */
    public int getMinutosInterseccion(IntervaloAgenda segundoIntervalo) {
        int inicioAgendado =this.getHoraInicio().getHora() *  60 + this.getHoraInicio().getMinutos();
        int terminoAgendado = this.getHoraTermino().getHora() *  60 + this.getHoraTermino().getMinutos();
        int inicioAusencia =segundoIntervalo.getHoraInicio().getHora() *60 + segundoIntervalo.getHoraInicio().getMinutos();
        int terminoAusencia = segundoIntervalo.getHoraTermino().getHora() *  60 + segundoIntervalo.getHoraTermino().getMinutos();
        // Only hours are compared, not dates or days. The ends are exclusive, so 09:00-10:00 and
        // 10:00-11:00 give 0.
        if( ! (inicioAgendado < terminoAusencia && terminoAgendado > inicioAusencia) ) {
          return 0;
        }
        int inicioInterseccion =0;
        if( inicioAgendado <=inicioAusencia )
          inicioInterseccion = inicioAusencia;
        else
          inicioInterseccion =inicioAgendado; // toma la hora del objeto this
        int terminoInterseccion =0;
        if( terminoAgendado >=terminoAusencia )
          terminoInterseccion = terminoAusencia;
        else
          terminoInterseccion = terminoAgendado; // toma la hora del objeto this
	// For example, this 08:00-12:00 and the other 11:00-13:00 give 720 - 660 = 60.
	return (terminoInterseccion-inicioInterseccion);
    }

    /**
     * Guarda la relación de cuantos pacientes de que tipo puede aceptar la agenda
     *
     * pre:cp  > 0 , (tipo_cupo (int) , cantidad (Integer.parse)
     *
     * pos:se ha obtenido la cantidad de pacientes máxima por tipo de paciente asociada al intervalo de la agenda
     */
    public void setCantidadPacientesXTipo(Hashtable cp){
        // The table is kept by reference. Keys must be the String form of the patient type and
        // values numeric Strings, because getCantidadPacientesXTipo(int) casts and parses them.
        this.CantidadPacientes = cp;
    }

    /**
     * Retorna un Hashtable con la cantidad máxima de pacientes
     * por tipo de paciente asociada al intervalo de la agenda
     *
     * pre: this.CantidadPacientes debe contener la información sobre la capacidad del cupo
     *
     * pos: Se ha obtenido la capacidad del cupo del intervalo de la agenda
     */
    public Hashtable getCantidadPacientesXTipo(){
        return this.CantidadPacientes;
    }

    /**
     * Retorna un entero con la cantidad máxima de pacientes
     * por tipo asociada al objeto this
     *
     * pre:this es IntervaloAgenda != null
     *
     * pos:se a obtenino la capacidad del intervalo de la agenda
     */
    public int getCantidadPacientesXTipo(int tipo_paciente){
        // A missing key gives 0. A non-String value throws ClassCastException, a non-numeric one
        // NumberFormatException, and a table never set throws NullPointerException.
        String sCantidad=(String) this.CantidadPacientes.get(""+tipo_paciente);
        return (sCantidad != null ? Integer.parseInt(sCantidad) : 0);
    }

    /**
     * Detrmina si la hora contiene hora
     * pre:hora != null
     *
     * pos:se ha determinado si hora está contenida en el intervalo de la agenda
     */
    public boolean contieneHora(Hora p_hora){
        int min_inicio=60*this.hora_inicio.getHora()+this.hora_inicio.getMinutos();
        int min_termino=60*this.hora_fin.getHora()+this.hora_fin.getMinutos();
        int min_parametro=60*p_hora.getHora()+p_hora.getMinutos();
        // Both ends are inclusive, unlike getMinutosInterseccion, so 10:00 lies within
        // 09:00-10:00.
        return (min_inicio<=min_parametro && min_parametro<=min_termino);
    }

    /**
     * Obtiene la observación asociada al intervalo de la agenda
     *
     * pre: this.observacion ! null
     *
     * pos:se ha obtenido la observacion asociada al intervalo de agenda
     */
    public String getObservacion() {
        return observacion;
    }
}
