package cl.puc.med.SaludUC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LibroDeReservas {
    private Vector reservas;
    private Date fecha_asociada;
    private Contrato contrato;
    private Centro centro;
    private Servicio servicio;
    private Prestador prestador;
    private Recurso recurso;

    /**
     * Only a Recurso initializes the book. For any other Elemento every field stays null,
     * including reservas.
     */
    public LibroDeReservas(Elemento elemento,Date fecha) {
        if(elemento instanceof Recurso){
            recurso=(Recurso)elemento;
            centro=recurso.getCentro();
            servicio=recurso.getServicio();
            inicializar(fecha);
	}
    }

    public LibroDeReservas(Elemento elemento,LibroDeReservasDTO ldrdto,Date fecha) {
    }

    public LibroDeReservas(Contrato contrato, Centro centro, Servicio servicio, Date fecha) {
        this.contrato = contrato;
        this.centro = centro;
        this.servicio = servicio;
        this.prestador = contrato.getPrestador();
        inicializar(fecha);
    }

    public Vector getReservas() {
        return reservas;
    }

    public Vector getReservasDia(Date fecha) {
        Vector v = new Vector();
        Calendar cal = Calendar.getInstance();
        cal.setTime(fecha);
        // Only the calendar day is compared, in the default time zone, so the time of day of both
        // dates is ignored.
        int qDia = cal.get(Calendar.DAY_OF_MONTH);
        int qMes = cal.get(Calendar.MONTH);
        int qAnho = cal.get(Calendar.YEAR);

        for (int i = 0; i < reservas.size(); i++) {
            Reserva r = (Reserva)reservas.elementAt(i);
            Date f = r.getFecha();

            cal.setTime(f);
            int rDia = cal.get(Calendar.DAY_OF_MONTH);
            int rMes = cal.get(Calendar.MONTH);
            int rAnho = cal.get(Calendar.YEAR);

            if (qDia == rDia && qMes == rMes && qAnho == rAnho) {
                v.addElement(r);
            }
        }

        return v;
    }

    /**
     * Indica si este libro de reservas contiene las reservas correspondientes a la fecha proporcionada.
     * @param   fecha  Fecha a verificar.
     * @return  <code>true</code> si la fecha proporcionada pertenece al mismo mes que la fecha asociada al libro de reservas.
     */
    public boolean contieneFecha(Date fecha) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(fecha);
        int qMes = cal.get(Calendar.MONTH);
        int qAnho = cal.get(Calendar.YEAR);

        cal.setTime(fecha_asociada);
        int aMes = cal.get(Calendar.MONTH);
        int aAnho = cal.get(Calendar.YEAR);

        // Only month and year are compared. The day of fecha_asociada does not matter.
        return (qMes == aMes) && (qAnho == aAnho);
    }

    public int getCantidadTipoPaciente(Date fecha){
	     int totalUB=0;
	return totalUB;
    }

    public int getUBReservadas(Date fecha){
	int totalUB=0;
	// Obtengo todas las reservas del dia
	Vector reservasDelDia=getReservasDia(fecha);
	Hashtable ubdelcontrato_x_tp=new Hashtable();
	return totalUB;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();

        s.append("Libro de Reservas:\n");
        Enumeration res = reservas.elements();
        while (res.hasMoreElements()) {
            Reserva r = (Reserva)res.nextElement();
            s.append(r + "\n");
        }

        return s.toString();
    }

    private void inicializar(Date fecha) {
        fecha_asociada = fecha;

        // Consulta la capa de persistencia para obtener la información asociada al libro de reservas
        LibroDeReservasDTO ldrdto=null;
        LibroDeReservasDAO ldrd = new LibroDeReservasDAO();

        // The contract case queries by the sinonimos of prestador, centro and servicio. The
        // resource case passes the Recurso itself.
        if(contrato!=null){
		ldrdto = ldrd.getDatos(fecha, contrato.getPrestador().getSinonimo(),
                       centro.getSinonimo(), servicio.getSinonimo());
	} else {
		ldrdto=ldrd.getDatos(fecha,recurso);
	}
        reservas = ldrdto.getReservas();
    }

    public boolean contieneCentro(Centro centro) {
        return centro.getSinonimo() == this.centro.getSinonimo();
    }

    public boolean contieneServicio(Servicio servicio) {
        return servicio.getSinonimo() == this.servicio.getSinonimo();
    }

    /**
     * Obtiene los intervalos disponibles de una fecha particular. Cada intervalo disponible
     * se obtiene de acuerdo con los intervalos agendados por el prestador para ese dia
     * y el ub de la prestación.
     * @param   fecha   Fecha en la que se desea obtener los intervalos disponibles.
     * @return  Un objeto <code>ConjuntoIntervalos</code> que contiene todos los intervalos del día. 
     *          Si para esa fecha se encuentra todo el dia ausente, retorna un conjunto vacio.
     */
    public ConjuntoIntervalos getIntervalosDisponibles(Date fecha)
    throws Exception{
      
      ConjuntoIntervalos ci_retorno=new ConjuntoIntervalos();
      ci_retorno.setFechaInicio(fecha);
      ci_retorno.setFechaTermino(fecha);
      Prestador prestador=null;
      Agenda ag=null;
      ModalidadAtencion madao=null;
      
      try{
	  if(contrato!=null){
		  prestador=contrato.getPrestador();
                  ag=prestador.getAgenda(centro,servicio,fecha);
                  madao=prestador.getModalidadAtencion(fecha);
                  if(madao==null){
                    // Thrown inside the try, so the catch below prints it and passes it on to the
                    // caller.
                    throw new Exception("Prestador no posee modalidad de Atencion para "+fecha);
                  }
	  } else {
                  ag=recurso.getAgenda(fecha);
                  madao=recurso.getModalidadAtencion(fecha);
                  if(madao==null){
                    throw new Exception("Recurso no posee modalidad de Atencion para "+fecha);
                  }
	  }
        
      // Si para esa fecha no hay agenda o el prestador tiene una ausencia completa, retornamos un objeto vacio
      if(ag==null || ag.isAusenciaCompleta(fecha)){
        // Start and end dates are already set, so callers get an empty set for this date rather
        // than null.
        return ci_retorno;
      }

      // Obtengo el conjunto de intervalos agendado segun su fecha
      ConjuntoIntervalos agendado=ag.getAgendados(fecha);

      // Obtenemos todas las reservas del dia
      Vector reservado=getReservasDia(fecha);

      // COnsultamos al objeto Agenda para buscar las ausencias
      ConjuntoIntervalos ausencias=ag.getAusencias(fecha);

      // Obtengo el UB para esa prestacion
      int ub=madao.getUb();

      // COnsultamos al objeto Agenda para obtener la UB segun el tipo de paciente
      Hashtable ubxtipopac=null;
      ubxtipopac=ag.getUBxTipoPaciente();

      // COnsultamos al objeto Agenda para obtener la UB segun el tipo de prestacion
      Hashtable ubxtipopres=ag.getUBxTipoPrestacion();
      int numpacxubConsulta=ag.getPacientesXUB_consulta();
      int numpacxubPrestacion=ag.getPacientesXUB_prestacion();
      
      Calendar fHoraAgendaIni=Calendar.getInstance();
      Calendar fHoraActual=Calendar.getInstance();

      // Por cada intervalo agendado
      for(int ia_idx=0;ia_idx<agendado.getCantidad();ia_idx++){
        IntervaloAgenda ia=agendado.getIntervalo(ia_idx);
        
        Hora hora_inicio_agenda=ia.getHoraInicio();
        Hora hora_termino_agenda=ia.getHoraTermino();
        int hora1=hora_inicio_agenda.getHora();
        int minutos1=hora_inicio_agenda.getMinutos();
        int hora2=hora_termino_agenda.getHora();
        int minutos2=hora_termino_agenda.getMinutos();
        int tmphorainicio=hora1*60+minutos1;
        
        // Define vector para controlar los disponibles para cada intervalo
        Vector disponible=new Vector();
        // Integer division drops any leftover minutes, so an agenda from 08:00 to 10:10 with ub 15
        // gives 130/15 = 8 slots and the last 10 minutes get no slot. An ub of 0 throws
        // ArithmeticException, which the catch at the end of the method prints and passes on.
        int totalvector=((hora2*60+minutos2)-(hora1*60+minutos1))/ub;
        if(totalvector<0){
          totalvector=0;
        }
        
        disponible.setSize(totalvector);
        // Inicializa
        for(int k=0;k<disponible.size();k++){
          disponible.setElementAt("0",k);
        }
        
        // Por cada reserva
        for(int k=0;k<reservado.size();k++){
          Reserva reser=(Reserva)reservado.elementAt(k);
          // Dado que la reserva se tomo para la fecha, simulamos hacer la reserva
          Hora hora_resv=reser.getHora();
          int hora=hora_resv.getHora();
          int min=hora_resv.getMinutos();
          hora=hora*60+min;
          // Slot index of the reservation inside this agenda interval. For example, a start at
          // 08:00 (480), a reservation at 09:10 (550) and ub 15 give (550-480)/15 = 4.
          int ind=(hora-tmphorainicio)/ub;
          String sUBxTP="1";
          if(ubxtipopac!=null || ubxtipopres!=null){
            // The value is how many consecutive slots one reservation takes, stored as a String:
            // by patient type in "PAC" intervals, by prestacion in the others. A missing entry
            // counts as one slot.
            sUBxTP=ia.getTipoAtencion().equals("PAC")?(String)ubxtipopac.get(""+reser.getTipoPaciente()):(String)ubxtipopres.get(""+reser.getPrestacion());
          }
          int num=0;
          if(sUBxTP!=null){
            num=Integer.parseInt(sUBxTP);
          } else {
            num=1;
          }
          if(ind>=0 && ind<disponible.size()){
            // A reservation whose slots run past the end of the interval is a configuration error.
            // The exception names the professional, or the resource, so the agenda data can be
            // corrected.
            for(int i=ind;i<ind+num;i++){
              try{
              if(i>=disponible.size()){
                String nombre=recurso.getDescripcion();
                if(prestador!=null){
                  int medico_sinonimo=prestador.getSinonimo();
                  Persona p=new Persona(medico_sinonimo);
                  nombre=p.getNombres()+" "+p.getApellidoPaterno()+" "+p.getApellidoMaterno();
                }
                SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
                throw new Exception("Los datos del profesional "+nombre+" están mal configurados. El tiempo ocupado por las reservas del dia "+sdf.format(fecha)+" no concuerda con el tiempo planificado en la modalidad de atención para el tipo de paciente. Corrija este problema para poder acceder a las operaciones.");
              }
              }catch(Throwable t){
                throw t;
              }
              int suma=Integer.parseInt(""+disponible.elementAt(i))+1;
              disponible.setElementAt(""+suma,i);
            }
          }
        }

        // Por cada ausencia
        for(int i=0;i<ausencias.getCantidad();i++){
          IntervaloAgenda ausencia=ausencias.getIntervalo(i);
          Hora horaI=ausencia.getHoraInicio();
          Hora horaT=ausencia.getHoraTermino();
          int h_ausencia_1=horaI.getHora()*60+horaI.getMinutos();
          int h_ausencia_2=horaT.getHora()*60+horaT.getMinutos();
          // Por cada valor del vector disponible
          for(int k=0;k<disponible.size();k++){
            // Para verificar los calculos de horas
            int h_disponible_1=tmphorainicio+k*ub;
            int h_disponible_2=tmphorainicio+(k+1)*ub;
            // Half-open overlap test. An absence from 10:00 to 10:30 marks the 10:00 and 10:15
            // slots of a 15-minute grid, but an absence ending at 10:00 does not mark the 10:00
            // slot.
            if(h_ausencia_1<h_disponible_2 && h_ausencia_2>h_disponible_1){
              // Absences run after reservations, so -1 overwrites any count and the slot is always
              // treated as unavailable.
              disponible.setElementAt("-1",k);
            }
          }
        }
        
        // Lista los intervalos
        for(int k=0;k<disponible.size();k++){
          
          // Compara
          int contador=Integer.parseInt((String)disponible.elementAt(k));
          // "PAC" intervals use the consultation capacity and any other type uses the prestacion
          // capacity.
          int maxPacXUB=ia.getTipoAtencion().equals("PAC")?numpacxubConsulta:numpacxubPrestacion;
     
          //Si es uno de estos -1 ausente 
          //        ubxtp disponible (del vector)
          // maxp...  0         true
          // maxp..>  0         false
                    
          // Si hubo al menos una disponibilidad
          if(contador!=-1 && contador<maxPacXUB){
            float x=(float)(tmphorainicio+k*ub)/60F;
            int tmph=(int)Math.floor(x);
            // Converting back through a float needs rounding. For example, 555 minutes gives 9.25,
            // which becomes 9 h and round(15.0) = 15 min.
            int tmpm=Math.round((x-tmph)*60);
            Hora hora_inicio=new Hora(tmph,tmpm);

            float x2=(float)(tmphorainicio+k*ub+ub)/60F;
            int tmph2=(int)Math.floor(x2);
            int tmpm2=Math.round((x2-tmph2)*60);
            Hora hora_termino=new Hora(tmph2,tmpm2);
            
            // One IntervaloDisponible is added per free place. With a limit of 3 and one
            // reservation, the same slot appears twice.
            for(int j=1;j<=(maxPacXUB-contador);j++){
              // Agrega el intervalo disponible
              IntervaloDisponible idisp=new IntervaloDisponible(fecha,hora_inicio,hora_termino,ub);
              ci_retorno.agregar(idisp);
              
            }
          }
        }
      }
      // Retornamos el conjunto de intervalos
      } catch (Exception e){
        // Every Exception, including the missing modalidad ones thrown above, ends here. It is
        // printed and passed on to the caller.
        e.printStackTrace();
        throw e;
      }
      return ci_retorno;
    }

    /**
     * Obtiene los estados de los intervalos disponibles de una fecha particular. Cada intervalo disponible
     * se obtiene de acuerdo con los intervalos agendados por el prestador para ese dia
     * y el ub de la prestación.
     * @param   fecha   Fecha en la que se desea obtener los intervalos disponibles.
     * @return  Un Vector que contiene intervalos del día. El primer elemento del vector es una 
     *          Hashtable de Strings, donde la Key es el intervalo (en representacion
     *          de "totalMinutos" ) y el Valor asociado a los
     *          strings es el numero de reservas asociados a ese dia.
     *          El segundo elemento del vector es un HashTable con la misma Key, Valor=tipo de atencion. Dice si un
     *          intervalo es de prestacion o de consulta. El tercero, un hashtable con la misma Key,
     *          Valor=Vector con los sinonimos de los prestadores asociados al intervalo. 
     *          El cuarto, un Hashtable con la misma Key, Valor=String con el sinonimo del intervalo.
     *          Si los intervalos no tienen valor, tiene un cero....
     **/
    public Vector getEstadoIntervalosDelDia(Date fecha) {
      ConjuntoIntervalos ci_retorno=new ConjuntoIntervalos();
      ci_retorno.setFechaInicio(fecha);
      ci_retorno.setFechaTermino(fecha);
      Vector estados=new Vector();
      Hashtable hEstados=new Hashtable();
      Hashtable hTipos=new Hashtable();
      Hashtable hSinonimoIntervalo=new Hashtable();
      Hashtable hPrestadorAsociado=new Hashtable();
      Vector vEstados=new Vector();
      boolean es_recurso=false;
      
      try{
	  Agenda agenda=null;
          ModalidadAtencion madao=null;
	  if(prestador!=null){ // si tengo el prestador, consulto su contrato
		// The contract is reloaded whenever the stored one does not cover the requested date, so
		// later calls work with the contract for that date.
		if(contrato==null||!contrato.contieneFecha(fecha)){
			contrato=new Contrato(prestador,fecha);
		}
                agenda=prestador.getAgenda(centro,servicio,fecha);
                madao=prestador.getModalidadAtencion(fecha);
	  } else {
                // prestador is set only by the Contrato constructor, so a book built from a
                // Recurso always takes this branch.
                es_recurso=true;
                agenda=recurso.getAgenda(fecha);
                madao=recurso.getModalidadAtencion(fecha);
        }

      // Si para esa fecha el prestador tiene una ausencia completa, retornamos un objeto vacio
      if(agenda.isAusenciaCompleta(fecha)){
        // An empty Vector, not four empty tables, signals a full-day absence. esDisponibleHora
        // checks for it.
        return vEstados;
      }

      // Obtengo el conjunto de intervalos agendado segun su fecha
      ConjuntoIntervalos agendado=agenda.getAgendados(fecha);

      // Obtenemos todas las reservas del dia
      Vector reservado=getReservasDia(fecha);

      // COnsultamos al objeto Agenda para buscar las ausencias
      ConjuntoIntervalos ausencias=agenda.getAusencias(fecha);

      // Obtengo el UB para esa prestacion
      int ub=madao.getUb();

      // COnsultamos al objeto Agenda para obtener la UB segun el tipo de paciente
      Hashtable ubxtipopac=null;
      ubxtipopac=agenda.getUBxTipoPaciente();
      
      // COnsultamos al objeto Agenda para obtener la UB segun el tipo de prestacion
      // aqui solo hay una prestacion
      Hashtable ubxtipopres=null;
      ubxtipopres=agenda.getUBxTipoPrestacion();
      int numpacxubConsulta=agenda.getPacientesXUB_consulta();
      int numpacxubPrestacion=agenda.getPacientesXUB_prestacion();
      
      Calendar fHoraAgendaIni=Calendar.getInstance();
      Calendar fHoraActual=Calendar.getInstance();

      // Por cada intervalo agendado
      for(int ia_idx=0;ia_idx<agendado.getCantidad();ia_idx++){
        IntervaloAgenda ia=agendado.getIntervalo(ia_idx);
        
        Hora hora_inicio_agenda=ia.getHoraInicio();
        Hora hora_termino_agenda=ia.getHoraTermino();
        // Caso particular del tipo 23:59 lo dejo a las 00:00
        if(hora_termino_agenda.toMinutos()==1439)
        		hora_termino_agenda=new Hora(1440);

        int hora1=hora_inicio_agenda.getHora();
        
        int minutos1=hora_inicio_agenda.getMinutos();
        int hora2=hora_termino_agenda.getHora();
        int minutos2=hora_termino_agenda.getMinutos();
        int tmphorainicio=hora1*60+minutos1;

        // Variable para ver si es prestacion o consulta
        String tipo_intervalo_actual=ia.getTipoAtencion();
	// Sinonimo del intervalo actual
        int sinonimo_intervalo_actual=ia.getSinonimo();
	// Lista de los prestadores asociados al intervalo actual
	Vector v_prestadores_asociados_actual= new Vector();
	if(es_recurso){
		Hashtable hTmp=ia.getPrestadorAsociadoAPrestacion();
		Enumeration eTmp=hTmp.elements();
		while(eTmp.hasMoreElements()){
			int i_tmp=((Prestador)eTmp.nextElement()).getSinonimo();
			v_prestadores_asociados_actual.addElement(""+i_tmp);
		}
	} else {
	// El que tiene el objeto es el prestador, solo agrego a su sinonimo
		v_prestadores_asociados_actual.addElement(""+prestador.getSinonimo());
	}

        // Define vector para controlar los disponibles para cada intervalo
        int totalvector=((hora2*60+minutos2)-(hora1*60+minutos1))/ub;
        if(totalvector<0){
          totalvector=0;
        }
        // estados is reused for every agenda interval. It is resized and reset to "0" each time,
        // and its values are copied into the hashtables at the end of each pass.
        estados.setSize(totalvector);

        // Inicializa
        for(int k=0;k<estados.size();k++){
          estados.setElementAt("0",k);
        }

        // Por cada reserva
        for(int k=0;k<reservado.size();k++){
          Reserva reser=(Reserva)reservado.elementAt(k);
          // Dado que la reserva se tomo para la fecha, simulamos hacer la reserva
          Hora hora_resv=reser.getHora();
          int hora=hora_resv.getHora();
          int min=hora_resv.getMinutos();
          hora=hora*60+min;
          int ind=(hora-tmphorainicio)/ub;
          // No null check is made on the tables here. The ub per type is looked up for every
          // reservation, and in the sobrecupo branch it is not used.
          String sUBxTP=tipo_intervalo_actual.equals("PAC")?(String)ubxtipopac.get(""+reser.getTipoPaciente()):(String)ubxtipopres.get(""+reser.getPrestacion());
          int num=0;
          if(ind>=0){
        	      // Only regular reservations spread over num slots. A sobrecupo touches just its
        	      // start slot.
        	      if(reser.getSobrecupoSinon()==0){
                    if(sUBxTP!=null){
                      num=Integer.parseInt(sUBxTP);
                    } else {
                      num=1;
                    }
        	        if(ind>=0 && ind<estados.size()){
        	            for(int i=ind;i<ind+num;i++){
        	            	// Slots beyond the end of the interval are dropped here without error,
        	            	// unlike in getIntervalosDisponibles.
        	            	if(i<estados.size()) {
        	                    int sumaactual=Integer.parseInt(""+estados.elementAt(i));
        	                    sumaactual=sumaactual+1;
        	                    estados.setElementAt(""+sumaactual,i);
        	            	}
        	            }
        	        }	               
           	     }
        	     else {
                     // Sobrecupo: se marca sumando 1000 al estado
          	     	 	 if(ind<estados.size()) {	
                        int sumaactual=Integer.parseInt(""+estados.elementAt(ind));    
              	            // The 1000 is added once per slot however many sobrecupos it holds.
              	            // For example, two regular reservations plus any number of sobrecupos
              	            // read "1002", whatever the order in which they are processed.
              	            if(sumaactual<1000)
                        {
                            sumaactual+=1000;
              		         estados.setElementAt(""+sumaactual,ind);
                          }
        	             }
                 	    }
          }
		} // fin for de reservado
        // Por cada ausencia
        for(int i=0;i<ausencias.getCantidad();i++){
          IntervaloAgenda ausencia=ausencias.getIntervalo(i);
          Hora horaI=ausencia.getHoraInicio();
          Hora horaT=ausencia.getHoraTermino();
          int h_ausencia_1=horaI.getHora()*60+horaI.getMinutos();
          int h_ausencia_2=horaT.getHora()*60+horaT.getMinutos();
          // Por cada valor del vector disponible
          for(int k=0;k<estados.size();k++){
            // Para verificar los calculos de horas
            int h_disponible_1=tmphorainicio+k*ub;
            int h_disponible_2=tmphorainicio+(k+1)*ub;
            if(h_ausencia_1<h_disponible_2 && h_ausencia_2>h_disponible_1){
              // -1 also replaces sobrecupo marks, so an absent slot never reports reservations.
              estados.setElementAt("-1",k);
            }
          }
        }
        // Lista los intervalos y numero de reservas
        for(int i=0;i<estados.size();i++){
          int hora=tmphorainicio+i*ub;
          // The key is minutes since midnight as a String. For example, 08:15 becomes "495".
          // Intervals that produce the same minute overwrite earlier entries.
          hEstados.put(""+hora,estados.elementAt(i));
          hTipos.put(""+hora,tipo_intervalo_actual); //para ver si es pres o consulta
		hSinonimoIntervalo.put(""+hora,""+sinonimo_intervalo_actual);
		hPrestadorAsociado.put(""+hora,v_prestadores_asociados_actual);
        }     
      }
      } catch(Throwable e){
        throw e;
      }
      // Order that callers rely on: counts, attention types, associated prestadores, interval
      // sinonimo.
      vEstados.addElement(hEstados);
      vEstados.addElement(hTipos);
      vEstados.addElement(hPrestadorAsociado);
      vEstados.addElement(hSinonimoIntervalo);
      return vEstados;          
    }

    /**
     * Para una fecha, obtiene la cantidad de reservas realizadas de un tipo de paciente.
     * @param     fecha                Fecha de las reservas que se quieren obtener.
     * @param     tipo_paciente         El tipo del paciente asociado.
     * @return    Un entero correspondiente a la cantidad de reservas que posee ese dia.
     */
    public int getCantidadReservasTipoPaciente(Date fecha,int tipo_paciente){
      Vector reservasDia = getReservasDia(fecha);
      int cont = 0;
      for(int a=0;a<reservasDia.size();a++){
        Reserva res = (Reserva) reservasDia.elementAt(a);
          // Sobrecupo reservations are left out of the count.
          if(res.getSobrecupoSinon()==0 && tipo_paciente==res.getTipoPaciente()){
          cont++;
        }
      }
      return cont;
    }

    /**
     * Para un intervalo de una fecha, obtiene la cantidad de reservas realizadas de un tipo de paciente.
     * @param     fecha                Fecha de las reservas que se quieren obtener.
     * @param     tipo_paciente        El tipo del paciente asociado.
     * @param     intervalo_agenda     El intervalo dentro del cual se desea obtener la cantidad de reservas.
     * @return    Un entero correspondiente a la cantidad de reservas que posee ese dia, en el intervalo indicado.
     */
    public int getCantidadReservasTipoPaciente(Date fecha,int tipo_paciente,IntervaloAgenda intervalo_agenda){
      Vector reservasDia = getReservasDia(fecha);
      int cont = 0;
      for(int a=0;a<reservasDia.size();a++){
        Reserva res = (Reserva) reservasDia.elementAt(a);
        int min_reserva=res.getHora().toMinutos();
        int min_inicio_intervalo=intervalo_agenda.getHoraInicio().toMinutos();
        int min_termino_intervalo=intervalo_agenda.getHoraTermino().toMinutos();
        // The interval end is exclusive, so a reservation starting exactly at the end time belongs
        // to the next interval.
        if(res.getSobrecupoSinon()==0 && tipo_paciente==res.getTipoPaciente() && ((min_inicio_intervalo<=min_reserva) && (min_reserva<min_termino_intervalo))){
          cont++;
        }
      }
      return cont;
    }

  /**
     * Obtiene la cantidad de reservas efectuadas en una hora del día.
     * @param    fecha      Fecha de las reservas que se quieren obtener.
     * @param    hora       Hora en la que desea obtenerse la cantidad de reservas realizadas.
     * @return   La cantidad de reservas efectuadas para esa hora.
     */
  public int getCantidadReservasHora(Date fecha,Hora hora){
      Vector reservasDia = getReservasDia(fecha);
      int cont = 0;
      for(int a=0;a<reservasDia.size();a++){
        Reserva res = (Reserva) reservasDia.elementAt(a);
          if(res.getSobrecupoSinon()==0 &&hora.equals(res.getHora())){
          cont++;
        }
      }
      return cont;
    }

    /**
     * Obtiene si es que una hora es disponible.
     * @param    fecha      Fecha de las reservas que se quieren obtener.
     * @param    hora       Hora en la que desea obtenerse su disponibilidad.
     * @param    limite_n_x_UB      Es el numero de pacientes que tiene el UB de esa prestacion.
     * @return   true si es posible agendar una nueva reserva.
     */
  public boolean esDisponibleHora(Date fecha,Hora hora,int limite_n_x_UB){
      Vector vEstados=getEstadoIntervalosDelDia(fecha);
      // Dia con ausencia completa: no hay intervalos
      if(vEstados.isEmpty()) return false;
      Hashtable intervalos=(Hashtable)vEstados.elementAt(0);
      // Only slot start times have keys. A time between slot starts gets null and is reported as
      // not available.
      String estado=(String)intervalos.get(""+hora.toMinutos());
      if(estado==null) return false;
      // A slot holding a sobrecupo reads 1000 or more, so it is full for any limit up to 1000.
      int n_reservas=Integer.parseInt(estado);
      return (n_reservas!=-1 && n_reservas<limite_n_x_UB);
    }


}
