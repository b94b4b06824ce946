package cl.puc.med.SaludUC;

import java.io.Serializable;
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
     * Tipo de intervalo
     */
    private int tipo;

    /**
     * Sinonimo del intervalo en la agenda
     */
    private int sinonimo;

    /**
     * Tipo de atencion: "PAC" consulta, otro valor prestacion
     */
    private String tipo_atencion;

    /**
     * Prestadores asociados a la prestacion del intervalo (agendas de recursos)
     */
    private Hashtable prestadores_asociados = new Hashtable();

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
	// open-ended.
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
    }

    /**
     * Intervalo agendado de una agenda: su sinonimo, tipo de atencion y los prestadores
     * asociados a su prestacion.
     */
    public IntervaloAgenda(int sinonimo, Hora hora_inicio, Hora hora_fin,
	    Date vigencia_inicio, Date vigencia_termino, int tipo,
	    String tipo_atencion, Hashtable prestadores_asociados) {
	this(hora_inicio, hora_fin, vigencia_inicio, vigencia_termino, tipo);
	this.sinonimo = sinonimo;
	this.tipo_atencion = tipo_atencion;
	this.prestadores_asociados = prestadores_asociados;
    }

    public int getSinonimo() {
	return sinonimo;
    }

    public String getTipoAtencion() {
	return tipo_atencion;
    }

    public Hashtable getPrestadorAsociadoAPrestacion() {
	return prestadores_asociados;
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
}
