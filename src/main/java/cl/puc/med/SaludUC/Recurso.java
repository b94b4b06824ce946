/*
 * Represents one schedulable resource identified by its sinonimo. It loads its descriptive data
 * lazily through RecursoDAO and answers day-by-day availability questions. getAgenda queries
 * AgendaDAO for the agendas covering a date and merges them, and isPlanificado and
 * isAusenciaCompleta build on its result. cargarReservas keeps a reservas book whose free
 * intervals decide full booking and overbooking. getSiguientesDiasDisponibles walks forward one
 * day at a time and combines those checks. Most checks go back to the DAOs on every call, and
 * getAgendas, buscaAgendas and getAgenda all overwrite the shared vAgendas field.
 */
package cl.puc.med.SaludUC;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.MessagingException;

public class Recurso extends Elemento {

	/**
	 * Key passed to RecursoDAO, AgendaDAO and ModalidadAtencionDAO; it is fixed at construction
	 * and has no setter.
	 */
	private int sinonimo;
	private String codigo;
	private String descripcion;
	private int tipo;
	private Centro centro;
	private Servicio servicio;
	private Vector prestaciones;

	/**
	 * Last agenda list fetched; getAgenda parses each element as a String holding an agenda id.
	 */
	private Vector vAgendas;
	/**
	 * Filled only by getModalidadAtencion, so this field, fechasModalidades and ubModalidades stay
	 * null, and their getters return null, until that method has run.
	 */
	private Vector sinonimosModalidades;
	private Vector fechasModalidades;
	private Vector ubModalidades;
	private ModalidadAtencion modalidad_atencion;
	private boolean modalidad_cargada = false;

	public Recurso( int sinonimo ) {
		this.sinonimo = sinonimo;
	}

	public int getSinonimo() {
		return this.sinonimo;
	}

	/**
	 * Replaces every descriptive field at once from the DTO, including values set earlier through
	 * setters, and wraps the centre and service keys in new Centro and Servicio objects.
	 */
	private void cargaDatos() {
		RecursoDAO recurso_dao;
		RecursoDTO recurso_dto;

		recurso_dao = new RecursoDAO();
		recurso_dto = recurso_dao.getDatos( this.sinonimo );

		this.codigo = recurso_dto.getCodigo();
		this.descripcion = recurso_dto.getDescripcion();
		this.tipo = recurso_dto.getTipoSinonimo();
		this.centro = new Centro( recurso_dto.getCentroSinonimo() );
		this.servicio = new Servicio( recurso_dto.getServicioSinonimo() );
		this.prestaciones = recurso_dto.getPrestaciones();
	}

	public String getCodigo() {
		// codigo doubles as the loaded flag for every lazy getter: a non-null value passed to
		// setCodigo first suppresses the load, so the other fields keep whatever they hold.
		if ( this.codigo == null ) this.cargaDatos();
		return this.codigo;
	}

	public void setCodigo( String codigo ) {
		this.codigo = codigo;
	}

	public String getDescripcion() {
		if ( this.codigo == null ) this.cargaDatos();
		return this.descripcion;
	}

	/**
	 * If this runs before any lazy getter has loaded data and codigo is still null, the next
	 * getter runs cargaDatos and overwrites this value.
	 */
	public void setDescripcion( String descripcion ) {
		this.descripcion = descripcion;
	}

	public int getTipo() {
		if ( this.codigo == null ) this.cargaDatos();
		return this.tipo;
	}

	public void setTipo( int tipo ) {
		this.tipo = tipo;
	}

	public Centro getCentro() {
		if ( this.codigo == null ) this.cargaDatos();
		return this.centro;
	}

	public Vector getFechasModalidades(){
		return this.fechasModalidades;
	}

	public void setCentro( Centro centro ) {
		this.centro = centro;
	}

	public Servicio getServicio() {
		if ( this.codigo == null ) this.cargaDatos();
		return this.servicio;
	}

	public void setServicio( Servicio servicio ) {
		this.servicio = servicio;
	}

	public Vector getPrestaciones() {
		if ( this.codigo == null ) cargaDatos();
		return this.prestaciones;
	}

	private void cargaAgendas( Date fecha ) {
	}

	private void cargaReservas( Date fecha ) {
	}

	public Vector getSinonimosModalidades(){
		return sinonimosModalidades;
	}

	public Vector getUbModalidades(){
		return ubModalidades;
	}


	/**
	 * Reads this resource's dated capacity history and returns the modality in force on fecha,
	 * also storing the three parallel vectors for the getters above. The vectors are indexed
	 * alike: entry a's date starts a period that ends at entry a+1's date, and the last entry has
	 * no end.
	 */
	public ModalidadAtencion getModalidadAtencion(Date fecha){

		ModalidadAtencionDAO modalidad_dao = new ModalidadAtencionDAO();
		ModalidadAtencionDTO modalidad_dto = modalidad_dao.getDatosRecurso(sinonimo,fecha);

		ModalidadAtencion modalidad = new ModalidadAtencion();

		Hashtable HashModAtenciones = modalidad_dto.GetModalidadAtencion();
		Vector sinonimos_capacidad = (Vector) HashModAtenciones.get("sinonimo_capacidad");
		Vector fechas = (Vector) HashModAtenciones.get("fechavigencia");
		Vector ubmin = (Vector) HashModAtenciones.get("ubmin");

		this.sinonimosModalidades = sinonimos_capacidad;
		this.fechasModalidades = fechas;
		this.ubModalidades = ubmin;

		Hashtable ub_x_prestacion = (Hashtable) HashModAtenciones.get("ubxprestacion");
		Hashtable descxprestacion = (Hashtable) HashModAtenciones.get("descxprestacion");

		modalidad.setDuracionPrestaciones(ub_x_prestacion);
		modalidad.setDescripcionPrestaciones(descxprestacion);

		// Example: with start dates d0 and d1 and fecha on or after d0 but before d1, index 0
		// takes the bounded branch and sets start d0 and end d1; index 1 fails because fecha is
		// before d1. If several entries match, the last wins; null dates are skipped, and with no
		// match the modality holds only the two prestacion tables.
		for(int a=0;a<fechas.size();a++){
			Date f1 = (Date) fechas.elementAt(a);
			Date f2 = null;
			if(a+1<fechas.size()) f2 = (Date) fechas.elementAt(a+1);

			if(f1!=null && !fecha.before(f1) && f2==null ){
				// Capacity key and ub arrive as Strings, so a non-numeric value throws
				// NumberFormatException out of this method.
				modalidad.setSinonimo(Integer.parseInt((String)sinonimos_capacidad.elementAt(a)));
				modalidad.setFechaInicio(f1);
				modalidad.setUb(Integer.parseInt((String)ubmin.elementAt(a)));
			} else if (f1!=null && f2!=null && (!fecha.before(f1) && fecha.before(f2)) ){
				modalidad.setSinonimo(Integer.parseInt((String)sinonimos_capacidad.elementAt(a)));
				modalidad.setFechaInicio(f1);
				modalidad.setFechaTermino(f2);
				modalidad.setUb(Integer.parseInt((String)ubmin.elementAt(a)));
			}
		}

		modalidad_atencion = modalidad;
		modalidad_cargada = true;


		return modalidad;

	}

	/**
	 * Queries whichever resource key is passed, not necessarily this.sinonimo; the result also
	 * replaces vAgendas.
	 */
	public Vector getAgendas( int recursoSinonimo, Date fechaDesde ,    Date FechaHasta ) {
		AgendaDAO agenda_dao = new AgendaDAO();
		this.vAgendas = agenda_dao.getAgendasRecurso( recursoSinonimo, fechaDesde, FechaHasta );
		return this.vAgendas;
	}



	/**
	 * Same contract as getAgendas, but uses buscaAgendasRecurso.
	 */
	public Vector buscaAgendas( int recursoSinonimo, Date fechaDesde ,    Date FechaHasta ) {
		AgendaDAO agenda_dao = new AgendaDAO();
		this.vAgendas = agenda_dao.buscaAgendasRecurso( recursoSinonimo, fechaDesde, FechaHasta );
		return this.vAgendas;
	}
	/**
	 * Determina si el recurso esta disponible para
	 * el día 'fecha', retorna:
	 * S  = está disponible para planificado y no reservado
	 * SC = está disponible para un sobrecupo
	 * N  = no_disponible
	 */
	public String isDisponibleDia(Date fecha)throws Exception{
		// Revisa el calendario de feriados, si es feriado, no está disponible
		CalendarioFeriados calendario = CalendarioFeriados.getSingletonObject();
		// Each check below calls getAgenda again, so one call issues several agenda queries.
		if( calendario.esFeriado( fecha ) == true ) return "N";

		// Verifica que el día no esté Planificado para el recurso, si no lo está, no está disponible
		if( !isPlanificado( fecha ) ) return "N";
		// Verifica si el día completo está con ausencia
		if( isAusenciaCompleta( fecha ) ) return "N";
		// Encuentra la agenda vigente para este día y el intervalo de reservas de dicha agenda.
		// Si el intervalo está vacío, solo puede estar disponible para sobrecupo

		cargarReservas( fecha );
		// isPlanificado has just required getAgenda to return an agenda for this date, which the
		// getAgenda call below relies on.
		ConjuntoIntervalos ci = this.reservas.getIntervalosDisponibles( fecha );
		if( ci.getCantidad() == 0 ) {
			Agenda agenda = getAgenda( fecha );
			// With no free intervals and no overbooking quota, the day is closed. With a quota, SC
			// is returned only when something is already booked that day; otherwise the method
			// falls through to S.
			if( !agenda.getTieneSobrecupo() || agenda.getNumSobrecupo() <= 0 ) {
				return "N";
			}
			if( agenda.getAgendados( fecha ).getCantidad() > 0 ) {
				return "SC";
			}
		}

		return "S";
	}


	/**
	 *
	 * determina si una fecha en particular está planificada
	 * y está incluida en el conjunto de intervalos que
	 * rigen a la agenda
	 */
	public boolean isPlanificado( Date fecha ) {
		// A null agenda means no agenda covers the date, which counts as not planned.
		Agenda agenda = this.getAgenda( fecha );
		if( agenda != null ){
			return agenda.isPlanificado( fecha );
		} else	return false;
	}

	/**
	 * Obtiene la agenda del recurso para la fecha; si hay varias,
	 * las combina en una sola uniendo sus agendados y ausencias
	 */
	public Agenda getAgenda( Date fecha ) {
		Agenda agenda_r;
		this.vAgendas = this.getAgendas( this.sinonimo, fecha, fecha);

		// A single agenda is returned as is. With several, the first is the base and the booked
		// and absence intervals of the others are added to its sets, so the merged agenda keeps
		// the first one's id and settings. An empty list gives null.
		if( this.vAgendas.size() == 1 ){
			agenda_r = new Agenda( Integer.parseInt( (String)this.vAgendas.elementAt( 0 ) ) );

			return agenda_r;
		} else	if( this.vAgendas.size() > 1 ){
				Agenda agenda_combinada = new Agenda( Integer.parseInt( (String)this.vAgendas.elementAt( 0 ) ) );
				ConjuntoIntervalos ag_combinados = agenda_combinada.getAgendados( fecha );
				ConjuntoIntervalos au_combinados = agenda_combinada.getAusencias( fecha );

				for( int i = 1; i < this.vAgendas.size(); i++ ) {
					Agenda agenda_i = new Agenda( Integer.parseInt( (String)this.vAgendas.elementAt( i ) ) );
					ConjuntoIntervalos ag = agenda_i.getAgendados( fecha );
					ConjuntoIntervalos au = agenda_i.getAusencias( fecha );
					for(int j=0;j<ag.getCantidad();j++){
						IntervaloAgenda ag_j = ag.getIntervalo(j);
						ag_combinados.agregar(ag_j);
					}
					for(int k=0;k<au.getCantidad();k++){
						IntervaloAgenda au_k = au.getIntervalo(k);
						au_combinados.agregar(au_k);
					}
				}
				agenda_combinada.setAgendados( ag_combinados );
				agenda_combinada.setAusencias( au_combinados );

				return agenda_combinada;
		}

		return null;
	}

	/**
	 *
	 * determina si una fecha en particular esta con ausencia completa
	 */
	public boolean isAusenciaCompleta( Date fecha ) {
		Agenda agenda = this.getAgenda( fecha );
		if( agenda != null ) return agenda.isAusenciaCompleta( fecha );
		else	return false;
	}

	private void cargarReservas( Date fecha ) {
		// The book is rebuilt only when none exists or the current one does not contain fecha, so
		// repeated checks for covered dates reuse it.
		if( this.reservas == null || !this.reservas.contieneFecha( fecha ) ) {
			this.reservas = new LibroDeReservas( this, fecha );
		}
	}

	/**
	 * Collects up to n dates after fecha that are planned, not fully absent, and either available
	 * or fully booked; fecha itself is never tested. It returns an empty vector when no agenda
	 * covers fecha.
	 */
	public Vector getSiguientesDiasDisponibles( Date fecha, int n )throws Exception, MessagingException{
		Agenda agenda = this.getAgenda( fecha );

		Calendar cal = Calendar.getInstance();
		cal.setTime( fecha );

		Vector sgtesDiasDisponibles = new Vector();

		// Converts Calendar.DAY_OF_WEEK, where Sunday is 1, to a Monday-first numbering 1..7:
		// Calendar's 1 becomes 7 and 2 becomes 1.
		Hashtable Cal2nDia = new Hashtable();
		Cal2nDia.put("2","1");
		Cal2nDia.put("3","2");
		Cal2nDia.put("4","3");
		Cal2nDia.put("5","4");
		Cal2nDia.put("6","5");
		Cal2nDia.put("7","6");
		Cal2nDia.put("1","7");

		// Maps each day code in dias_de_la_semana to the same 1..7 numbering, following the labels
		// beside each entry.
		Hashtable Dia2nDia = new Hashtable();
		Dia2nDia.put("13835","1"); // lunes
		Dia2nDia.put("13836","2"); // martes
		Dia2nDia.put("13837","3"); // miercoles
		Dia2nDia.put("13838","4"); // jueves
		Dia2nDia.put("13839","5"); // viernes
		Dia2nDia.put("13840","6"); // sábado
		Dia2nDia.put("13841","7"); // domingo

		int dia_semana_fecha = cal.get( Calendar.DAY_OF_WEEK ); // siempre domingo=1, lunes=2, etc.

		// Only fecha's own agenda is checked here; later days are judged through the availability
		// calls in the loop.
		if( agenda == null) return new Vector();

		Vector dias_de_la_semana = new Vector();
		dias_de_la_semana.addElement(new Integer(13835));
		dias_de_la_semana.addElement(new Integer(13836));
		dias_de_la_semana.addElement(new Integer(13837));
		dias_de_la_semana.addElement(new Integer(13838));
		dias_de_la_semana.addElement(new Integer(13839));
		dias_de_la_semana.addElement(new Integer(13840));
		dias_de_la_semana.addElement(new Integer(13841));

		for(int i=0;i<dias_de_la_semana.size();i++){
		Integer valor = (Integer) dias_de_la_semana.elementAt(i);
			new Dia(valor.intValue());
		}

		int dia_semana_actual = Integer.parseInt((String)Cal2nDia.get(""+dia_semana_fecha));
		int dia_semana_actual_orig = dia_semana_actual;
		int dia_semana_siguiente = -1;
		int encontrados = 0;
		int pasos = 0;
		boolean parar = false;

		Date fecha_actual = fecha;
		try{
			while( encontrados< n && !parar ){
				int contador_loop = 0;
				boolean considerar_actual = false;
				// All seven day codes are listed, so the scan finds dia_semana_actual and takes
				// the following entry, wrapping from last to first; the next day is therefore the
				// next calendar day. Example: a Friday gives Calendar 6, mapped to 5, so the next
				// day is 6 and the distance is 1.
				for(int i=0;i<dias_de_la_semana.size();i++){
					if( Integer.parseInt((String)Dia2nDia.get( "" + (Integer) dias_de_la_semana.elementAt(i) )) == dia_semana_actual ){
						if(considerar_actual){
							dia_semana_siguiente = dia_semana_actual;
							considerar_actual = false;
						} else {	
							if( i < dias_de_la_semana.size()-1 ){
								dia_semana_siguiente = Integer.parseInt((String)Dia2nDia.get( ""+ ((Integer)dias_de_la_semana.elementAt(i+1)).intValue() ));
							} else{
								dia_semana_siguiente = Integer.parseInt((String)Dia2nDia.get( ""+ ((Integer)dias_de_la_semana.elementAt(0)).intValue() ));
							}
						}
						break;
					} else	if( i == dias_de_la_semana.size()-1 && dia_semana_siguiente == -1 ){
								considerar_actual = true;
								dia_semana_actual = ((dia_semana_actual - 1 + 1) % 7) +1;
								if(contador_loop < 8){
									i = -1;
									contador_loop++;
								}
							}

				}

				// Restores the day the scan started from, since the branch above may have moved
				// it, so the distance is measured from the real current day.
				dia_semana_actual = dia_semana_actual_orig;

				Calendar cal_actual = Calendar.getInstance();
				cal_actual.setTime( fecha_actual );

				int distanciaASiguienteDiaSemana = distanciaASiguienteDiaSemana(dia_semana_actual,dia_semana_siguiente);

				cal_actual.add(Calendar.DATE, distanciaASiguienteDiaSemana);
				fecha_actual = cal_actual.getTime();

				dia_semana_actual = dia_semana_siguiente;
				dia_semana_actual_orig = dia_semana_actual;
				dia_semana_siguiente = -1;

				String isDisponible = this.isDisponibleDia(fecha_actual);

				// A fully booked day is accepted even when isDisponibleDia says N, so the result
				// lists days that have an agenda rather than only free ones.
				if(this.isPlanificado(fecha_actual)
					&& 	(   ( !isDisponible.equals("N")
						 	|| (isReservadoCompleto(fecha_actual))
						 )
						&& !this.isAusenciaCompleta(fecha_actual)
						)
				){
					sgtesDiasDisponibles.addElement(fecha_actual);
					encontrados++;
				}

				pasos = pasos+1;
				// pasos reaches 17 after the seventeenth day is checked, which caps the walk at 17
				// days past fecha even when fewer than n dates were found.
				if (pasos>16) parar = true;
			}

		} catch (NumberFormatException e){
			// A failed parse ends the search, and the dates found so far are still returned.
			e.printStackTrace();
		}

		return sgtesDiasDisponibles;
	}

	/**
	 * Determina la distancia (en cantidad de días) que hay entre el 1er y el 2o día de la semana entregados
	 */
	int distanciaASiguienteDiaSemana(int dia1,int dia2){
		// Equal days give 7, not 0, so for inputs 1..7 the result is always 1..7. Example: dia1=5
		// and dia2=1 give 1-5+7=3.
		int distancia = 0;
		if(dia1<dia2){
			distancia = dia2 - dia1;
		}else{
			distancia = dia2 - dia1 + 7;
		}
		return distancia;
	}

	/**
	 *
	 * determina si una fecha en particular está reservada completamente
	 */
	public boolean isReservadoCompleto( Date fecha )throws Exception{
		cargarReservas( fecha );
		ConjuntoIntervalos ci = this.reservas.getIntervalosDisponibles( fecha );

		// An unplanned day never counts as fully booked, whatever the book holds.
		if( this.isPlanificado( fecha ) ) return ci.getCantidad() == 0;
		else	return false;
	}

	/**
	 * The returned book covered fecha at the time of the call; a later call for a date outside it
	 * replaces the shared instance.
	 */
	public LibroDeReservas getReservas( Date fecha ){
		cargarReservas( fecha );

		return this.reservas;
	}
}
