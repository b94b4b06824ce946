package cl.puc.med.ATA;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
  * La clase Agenda es utilizada para almacenar la información de un ConjuntoIntervalos
  * al cual se agrega la información correspondiente a el tiempo de agendamiento extra mensaje.
  * Además, tiene una sub-estructura que manipula 2 conjuntos de objetos del tipo ConjuntoIntervalos,
  * el que almacena el tiempo agendado y el otro almacena el tiempo no agendado (siempre y cuando existan)
  * El concepto de Agenda considera que siempre va a existir información acerca del tiempo de agendamiento
  * atencion médica, por ende, no pueden existir días en los que no haya tiempo establecido para agendar
  * atención médica.
  */
public class Agenda {

   /* Es un conjunto de intervalos agrupados por rango.    */
   private ConjuntoIntervalos intervalosAgendados;
   
   /* Es un conjunto de intervalos agrupados por rango.    */
   private ConjuntoIntervalos intervalosAusencias;
   
   /**
    Sinonimo de la especialidad que atiende el médico en este centro.
    */
   private int sinonimo_especialidad;
   
   /**
    Sinonimo del centro asociado a Aagenda
    */
   private int sinonimo_centro;
   
   /**
    Sinonimo del médico
    */
   private int sinonimo_medico;
   
   /**
    Identifica un contrato que se usa frecuentemente y es en forma de cache.
    La forma del cache es de tipo (llave_cache_contrato,contratoATA)
    */
   private Hashtable h_cache_contrato = new Hashtable();
   
   /**
   Hashtable que guarda información acerca de los códigos de los días en texto y su respectivo codigo aisgnado
   */
   Hashtable hDiasSemana = new Hashtable();
   
   /** 
    * Constructor de la Agenda. 
    * @param medico_sin Sinonimo del medico contenido en la agenda.
    * @param centro Centro asociado al sinonimo
    * @param especialidad Especialidad asociada al sinonimo
    * @param fecha Fecha de la agenda
    */
   public Agenda(int medico_sin, Centro centro, Especialidad especialidad, Date fecha) {
      initDias();
      this.inicializar(medico_sin,centro, especialidad, fecha);
   }
   
   /**
    * The numbers follow Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7), so they can be compared
    * with it directly. -1 and -2 are the LAV and LAS groups handled in getInfoBloqueoPreferencial.
    * Values are Strings and are parsed where used.
    */
   private void initDias(){
      hDiasSemana.put("LUN","2");
      hDiasSemana.put("MAR","3");
      hDiasSemana.put("MIE","4");
      hDiasSemana.put("JUE","5");
      hDiasSemana.put("VIE","6");
      hDiasSemana.put("SAB","7");
      hDiasSemana.put("DOM","1");
      hDiasSemana.put("LAV","-1");
      hDiasSemana.put("LAS","-2");
   }
   
   /** 
    * Metodo inicializador de la Agenda. 
    */
   private void inicializar(int medico_sin, Centro centro, Especialidad especialidad, Date fecha) {
      
      this.sinonimo_medico=medico_sin;
      this.sinonimo_centro=centro.getSinonimo();
      this.sinonimo_especialidad=especialidad.getSinonimo();
      intervalosAgendados = new ConjuntoIntervalos();
      intervalosAusencias = new ConjuntoIntervalos();
      
      //Permite inicilizar el calendario para el día especificado
      Calendar fecha1 = Calendar.getInstance();
      // fecha1 becomes the first day of fecha's month at midnight. Both sets share this range.
      fecha1.setTime(fecha);
      fecha1.set(Calendar.DAY_OF_MONTH,1);
      fecha1.set(Calendar.HOUR_OF_DAY,0);
      fecha1.set(Calendar.MINUTE,0);
      fecha1.set(Calendar.SECOND,0);
      fecha1.set(Calendar.MILLISECOND,0);
      
      Calendar fecha2 = Calendar.getInstance();
      fecha2.setTime(fecha);
      fecha2.set(Calendar.DAY_OF_MONTH,1);
      fecha2.set(Calendar.HOUR_OF_DAY,0);
      fecha2.set(Calendar.MINUTE,0);
      fecha2.set(Calendar.SECOND,0);
      fecha2.set(Calendar.MILLISECOND,0);
      // Day 1 was set first, so adding one month and going back one day gives the last day of the
      // month at midnight. Without that reset, starting from day 31 the month step would clamp to
      // a shorter month's last day.
      fecha2.add(Calendar.MONTH,1);
      fecha2.add(Calendar.DAY_OF_MONTH,-1);
      
      intervalosAgendados.setFechaInicio(fecha1.getTime());
      intervalosAgendados.setFechaTermino(fecha2.getTime());
      intervalosAusencias.setFechaInicio(fecha1.getTime());
      intervalosAusencias.setFechaTermino(fecha2.getTime());
      
      Vector tempagenda=null;
      AgendaDAO adao=new AgendaDAO();
      // Intervals are loaded for fecha, medico, centro and especialidad, then split by tipo below.
      AgendaDTO adto=adao.getDatos(fecha,medico_sin,centro.getSinonimo(),especialidad.getSinonimo());
      
      /*if yo quiero obtener el interval agendas debo usar adto.getIntervalos() */         
      tempagenda=adto.getIntervalos();
      for(int i=0;i<tempagenda.size();i++){
         IntervaloAgenda ag1= (IntervaloAgenda) tempagenda.get(i);
         agregarIntervalo(ag1);
      }            
   }
   
   /**
   Constructor por DTO e inicializador de la DTO
   
   @param fecha Fecha de la información
   @param medico Médico
   @param agenda_dto agenda_dto de la información.
   */
   public Agenda(Date fecha, MedicoATA medico, AgendaDTO agenda_dto){
      // Loads from agenda_dto instead of querying AgendaDAO.
      inicializar(medico, fecha, agenda_dto);
   }
   
   private void inicializar(MedicoATA medico, Date fecha, AgendaDTO agenda_dto){
      initDias();
      intervalosAgendados = new ConjuntoIntervalos();
      intervalosAusencias = new ConjuntoIntervalos();
      
      sinonimo_centro=medico.getCentro().getSinonimo();
      sinonimo_especialidad=medico.getEspecialidad().getSinonimo();
      
      sinonimo_medico=medico.getSinonimo();
      
      //Permite inicilizar el calendario para el día especificado
      Calendar fecha1 = Calendar.getInstance();
      // Same month range as in the other constructor: first to last day of fecha's month, at
      // midnight.
      fecha1.setTime(fecha);
      fecha1.set(Calendar.DAY_OF_MONTH,1);
      fecha1.set(Calendar.HOUR_OF_DAY,0);
      fecha1.set(Calendar.MINUTE,0);
      fecha1.set(Calendar.SECOND,0);
      fecha1.set(Calendar.MILLISECOND,0);
      
      Calendar fecha2 = Calendar.getInstance();
      fecha2.setTime(fecha);
      fecha2.set(Calendar.DAY_OF_MONTH,1);
      fecha2.set(Calendar.HOUR_OF_DAY,0);
      fecha2.set(Calendar.MINUTE,0);
      fecha2.set(Calendar.SECOND,0);
      fecha2.set(Calendar.MILLISECOND,0);
      fecha2.add(Calendar.MONTH,1);
      fecha2.add(Calendar.DAY_OF_MONTH,-1);
      
      intervalosAgendados.setFechaInicio(fecha1.getTime());
      intervalosAgendados.setFechaTermino(fecha2.getTime());
      intervalosAusencias.setFechaInicio(fecha1.getTime());
      intervalosAusencias.setFechaTermino(fecha2.getTime());
      
      Vector tempagenda=null;
            
      tempagenda=agenda_dto.getIntervalos();
      for(int i=0;i<tempagenda.size();i++){
         IntervaloAgenda ag1= (IntervaloAgenda) tempagenda.get(i);
         agregarIntervalo(ag1);
      }      
      
      //Agendas cargadas segun la DTO
   }
   
   /** 
    * Metodo que agrega un intervalo agenda para asociarlo a una fecha y 
    * unidades de bloque en particular. 
    * @param intervalo IntervaloAgenda que se desea incluir en el conjunto
    */
   private void agregarIntervalo(IntervaloAgenda intervalo) {
      // tipo 0 goes to agendados; every other value counts as an ausencia.
      if( intervalo.getTipo() == IntervaloAgenda.AGENDADO ) { // 0 --> agendados ; 1 --> ausencias
         intervalosAgendados. agregar(intervalo);
      } else {
         intervalosAusencias. agregar(intervalo);
      }
   }
   
   /** 
    * Metodo que guarda la cantidad de UB agendadas, irá dispersándose en cada
    * unidades de bloque. 
    * @param fecha Día que se requieren las UB agendadas
    * @return numero Entero que contiene las unidades de bloques agendadas para un día en especificado.
    */
   public int getUBAgendadas(Date fecha, int minutosUB) {
      ConjuntoIntervalos agendados = intervalosAgendados.getIntervalosPorFecha(fecha);
      // Integer division truncates: 50 minutes with a 15-minute UB gives 3. A minutosUB of 0
      // throws ArithmeticException.
      return (agendados.getMinutos() / minutosUB);
   }
   
   /** 
    * Metodo que guarda la cantidad de UB de ausencias, irá dispersándose en cada
    * unidades de bloque. 
    * @param fecha Día que se requieren las UB de ausencias
    * @return numero Entero que contiene las unidades de bloques de ausencias para un día en especificado.
    */
   public int getUBAusencias(Date fecha, int minutosUB) {
      ConjuntoIntervalos ausencias = intervalosAusencias.getIntervalosPorFecha(fecha);
      // Truncates like getUBAgendadas; minutosUB must not be 0.
      return (ausencias.getMinutos() / minutosUB);
   }
   
   /** 
    * Indica si un día está en ausencia completa
    * @param fecha Día que solicita si está o no con ausencia completa.
    * @return ausencia completa 
    */
   public boolean isAusenciaCompleta(Date fecha) {
      ConjuntoIntervalos agendados = intervalosAgendados.getIntervalosPorFecha(fecha);
      ConjuntoIntervalos ausencias = intervalosAusencias.getIntervalosPorFecha(fecha);
      
      int n_tot_mn_agendados = agendados.getMinutos();
      int n_tot_mn_ausencias = ausencias.getMinutos();
      
      Vector v_agendados=agendados.getVector();
      Vector v_ausencias=ausencias.getVector();
      
      Hashtable hMarcas = new Hashtable();
      
      /* Se marca todos los espacios de tiempos agendados */
      for(int i=0; i<v_agendados.size(); i++){
         IntervaloAgenda ia = (IntervaloAgenda)v_agendados.elementAt(i);
         int min_inicio = ia.getHoraInicio().toMinutos();
         int min_termino= ia.getHoraTermino().toMinutos();
         // Both ends are inclusive, so 08:00 to 09:00 marks 61 minute keys. Ausencias remove keys
         // the same way. The day counts as fully absent when no key is left, which is also the
         // result when nothing is scheduled that day.
         for(int k=min_inicio;k<=min_termino;k++){
            hMarcas.put(String.valueOf("")+k,"-");
         }
      }
      
      /* Se desmarcan todos los espaccios de tiempos que hay ausentes */
      for(int i=0; i<v_ausencias.size(); i++){
         IntervaloAgenda ia = (IntervaloAgenda)v_ausencias.elementAt(i);
         int min_inicio = ia.getHoraInicio().toMinutos();
         int min_termino= ia.getHoraTermino().toMinutos();
         for(int k=min_inicio;k<=min_termino;k++){
            hMarcas.remove(String.valueOf("")+k);   
         }
      }

      return hMarcas.isEmpty();
   }
   
   /** 
   Indica si una agendada está o no inhabilitada para un paciente siempre y cuando se supone que la agenda tiene agendabilidad solamente para bloques preferenciales.
   
   @param fecha Día que solicita si está o no inhabilitada con ausencia completa.
   @param hInfoConvenios Hashtable con la información de los convenios de un médico en específico.
   @param paciente Paciente para el cuál se desea verificar la agendabilidad.
   @param ub Unidad de bloque en minutos.
   @return true/false La Agenda está inhabilitada o no de acuerdo al paciente y al convenio que pertenece. 
   */
   public boolean isInhabilitadoPorConvenioCompleto(Date fecha, Hashtable hInfoConvenios, Paciente paciente, int ub) {
      ConjuntoIntervalos agendados = intervalosAgendados.getIntervalosPorFecha(fecha);
      
      int n_tot_mn_agendados = agendados.getMinutos();
      
      Vector v_agendados=agendados.getVector();
      
      /* Se marca todos los espacios de tiempos agendados */
      for(int i=0; i<v_agendados.size(); i++){
         IntervaloAgenda ia = (IntervaloAgenda)v_agendados.elementAt(i);
         int min_inicio = ia.getHoraInicio().toMinutos();
         int min_termino= ia.getHoraTermino().toMinutos();
         // Tests every ub minutes from start to end, both inclusive: 09:00 to 10:00 with ub 15
         // tests 540, 555, 570, 585 and 600. ub must be positive or the loop never ends.
         for(int k=min_inicio;k<=min_termino;k+=ub){
            Hora hora_k = new Hora(k);
            boolean puede_k=puedePacienteReservarSegunConvenio(hInfoConvenios, paciente, fecha, hora_k);
            if(puede_k){
               return false;//Existe el acceso a la agenda x un paciente
            }
         }
      }
      
      // Also reached when the day has no scheduled intervals.
      return true;//No hay horario disponible para este paciente
   }
   
   /**
   Indica si el médico tiene configurado un bloque preferencial duranto el periodo establecido y para el paciente
   
   @param hInfoConvenios Hashtable que contiene arreglos con los convenios p y np permitidos para una agendabilidad.
   @param paciente Paciente que desea verificar la agendabilidad.
   @param fecha Fecha en que se desea realizar la agendabilidad.
   @param hora Hora en que se desea realizar la agendabilidad.
   @return true/false Puede ser agendado o no por el paciente según el criterio de convenios.
   */
   public boolean puedePacienteReservarSegunConvenio(Hashtable hInfoConvenios, Paciente paciente, Date fecha, Hora hora){
      
      Especialidad oEspecialidad = new Especialidad(sinonimo_especialidad);
      Centro oCentro = new Centro(sinonimo_centro);
      
      // The key looks like "12,3,7" for medico, centro and especialidad. These fields are set only
      // at construction, so within one Agenda the key never changes and the table holds at most
      // one contract.
      String llave_cache_contratos = sinonimo_medico+","+oCentro.getSinonimo()+","+oEspecialidad.getSinonimo();
      
      ContratoATA oContrato=(ContratoATA)h_cache_contrato.get(llave_cache_contratos);
      
      // The cached contract is reloaded when it does not cover fecha, so a query in another
      // contract period replaces it.
      if(oContrato==null || (oContrato!=null && !oContrato.contieneFecha(fecha))){
         MedicoATA oMedico = new MedicoATA(sinonimo_medico,oCentro,oEspecialidad);         
         oMedico.cargaContrato(fecha);
         oContrato = oMedico.getContrato();
         h_cache_contrato.put(llave_cache_contratos,oContrato);         
      }
      
      oContrato.getModalidadVigente(fecha);
      
      Hashtable DescTipoPacientes=oContrato.getTiposPacientes();
      
      Vector tipos_permitidos = new Vector();
      
      Enumeration c_tipos = DescTipoPacientes.keys();
      while(c_tipos.hasMoreElements()){
         // Keys of getTiposPacientes must be numeric Strings; parsing fails on any other key.
         int iTipo = Integer.parseInt((String)c_tipos.nextElement());
         if(oContrato.getCantidadPacienteTipo(iTipo,fecha,hora)>0){
            tipos_permitidos.addElement(""+iTipo);
         }
      }
      
      boolean b_es_bloque_preferencial = false;
      boolean b_bloque_preferencial_activo = false;
      
      for(int i=0;i<tipos_permitidos.size();i++){         
         String s_tipo_sin = (String)tipos_permitidos.elementAt(i);
         String s_tipo_i = (String)(DescTipoPacientes.get(s_tipo_sin));
         if(s_tipo_i.toLowerCase().equals("preferencial")){
            b_es_bloque_preferencial=true;
         }
      }
      
      // When no patient type allowed at this hour is named "preferencial" (in any letter case), no
      // convenio restriction applies.
      if(!b_es_bloque_preferencial){
         return true; //Es un paciente que no se reserva en un bloque preferencial
      }
      
      Hashtable hBloquePreferencial = new Hashtable();
      Hashtable hInfoBloqueo = new Hashtable();
      Hashtable hInfoBloqueoPreferencial = new Hashtable();
      Hashtable hDiasBloqueoPreferencial = new Hashtable();
      
      hInfoBloqueo = getInfoBloqueoPreferencial(fecha, hora, sinonimo_centro, sinonimo_especialidad, hInfoConvenios);
      // "activo" is always put by getInfoBloqueoPreferencial, so the unboxing always has a value.
      b_bloque_preferencial_activo = ((Boolean)hInfoBloqueo.get("activo")).booleanValue();
      
      boolean abierto_a_todo_convenio=false;
      
      String sinonimo_conf = ((String)hInfoBloqueo.get("sinonimo_conf"));
      Vector v_convenios_conf = (Vector)hInfoBloqueo.get("convenios");
      Vector v_tipos = new Vector();
      Vector v_convenios = new Vector();
      
      //datos desde convenios de los médicos
      for(int ii=0; ii<v_convenios_conf.size(); ii++){
         Hashtable convenio_ii = (Hashtable)v_convenios_conf.elementAt(ii);
         String tipo = (String)convenio_ii.get("tipo");
         String codigo = (String)convenio_ii.get("codigo");
         v_tipos.addElement(tipo);
         v_convenios.addElement(codigo);
         // A "*" tipo together with a "*" codigo opens the block to every convenio and ends the
         // check at once.
         if(tipo.equals("*") && codigo.equals("*")){
            abierto_a_todo_convenio=true;
            return true;
         }
      }
      
      Hashtable hPacienteConvenio = paciente.getConvenio();
      String pac_tipo_convenio = (String)hPacienteConvenio.get("tipo");
      String pac_cod_convenio = (String)hPacienteConvenio.get("codigo");
      // tipo and codigo must both match the same configured entry.
      for(int ii=0; ii<v_tipos.size(); ii++){
         Object conv_ii = v_convenios.elementAt(ii);
         if(v_tipos.elementAt(ii).equals(pac_tipo_convenio)
              && (pac_cod_convenio==null ? conv_ii==null : pac_cod_convenio.equals(conv_ii))){//tipo y convenio permitido el bloque preferencial
            return true;
         }
      }
      return false;
      
   }
   
   
   /**
   Obtiene información acerca de que bloque preferencial se encuentra activo según el tiempo y la fecha especificada.
   Asímismo, la configuración del respectivo código de confirmación (información repetida en bloques preferenciales en otra cuenta)
   */
   public Hashtable getInfoBloqueoPreferencial(Date fecha_target, Hora hora_target, int centro_sin_target, int especialidad_sin_target, Hashtable hInfoConvenios){
      boolean b_bloque_preferencial_activo = true;
      String sinonimo_chp="";
      Vector v_convenios_permitidos = new Vector();
      
      Hashtable hInfo = new Hashtable();//Configuración del horario del médico
      Vector vHorariosCaducables = (Vector)hInfoConvenios.get("horarios_caducables");//Configuración de los médicos
      Vector vConveniosPreferenciales = (Vector)hInfoConvenios.get("convenios_preferenciales");//Configuración del bloque de códigos de confirmación preferencial
      
      Calendar cale = Calendar.getInstance();
      cale.setTime(fecha_target);
      cale.set(Calendar.HOUR_OF_DAY,hora_target.getHora());
      cale.set(Calendar.MINUTE,hora_target.getMinutos());
      cale.set(Calendar.SECOND,0);
      cale.set(Calendar.MILLISECOND,0);
      Date dFechaReserva = cale.getTime();
      
      int dia_semana_rsv = cale.get(Calendar.DAY_OF_WEEK);//Domingo es 1 Lunes es 2 etc.
      int hra_rsv = cale.get(Calendar.HOUR_OF_DAY);
      int min_rsv = cale.get(Calendar.MINUTE);
      
      Hora hora_rsv = new Hora(hra_rsv,min_rsv);
      for(int i=0; i<vHorariosCaducables.size(); i++){
         Hashtable hHorarioCad_i = (Hashtable)vHorariosCaducables.elementAt(i);
         // dia must be a key of hDiasSemana. Any other text leaves nothing to parse and the call
         // throws.
         int dia_i = Integer.parseInt((String)hDiasSemana.get((String)hHorarioCad_i.get("dia"))); //hDiasSemana //Domingo es 1 Lunes es 2 etc.
         Hora hora_inicio_i = (Hora)hHorarioCad_i.get("hora_inicio");
         Hora hora_termino_i = (Hora)hHorarioCad_i.get("hora_termino");
         String sinonimo_chp_i = (String)hHorarioCad_i.get("sinonimo");
         int caducidad_bloqueo_preferencial = Integer.parseInt((String)hHorarioCad_i.get("plazo"));
         
         Calendar cale_i = Calendar.getInstance();
         // The expiry limit counts from the current time, not from fecha_target. With plazo "48"
         // the limit is now plus 48 hours, and the schedule matches only reservations starting
         // before it.
         cale_i.add(Calendar.HOUR,caducidad_bloqueo_preferencial);
         Date dLimiteCaducidad_i = cale_i.getTime();
         
         Vector convenios_post_i = (Vector)hHorarioCad_i.get("convenios_post");
         
         int centro_i = Integer.parseInt((String)hHorarioCad_i.get("centro_sin"));
         int especialidad_i = Integer.parseInt((String)hHorarioCad_i.get("espec_sin"));
         
         // The hour range is half-open: with inicio 08:00 and termino 12:00, a reservation at
         // 08:00 matches and one at 12:00 does not. Day -1 matches Monday to Friday and -2 matches
         // Monday to Saturday. The loop does not stop at a match, so the last matching schedule
         // sets the convenios and sinonimo returned.
         if( hora_rsv.toMinutos() >= hora_inicio_i.toMinutos() && hora_rsv.toMinutos() < hora_termino_i.toMinutos()
              && (centro_i == -1 || centro_i == centro_sin_target)
              && (especialidad_i == -1 || especialidad_i == especialidad_sin_target)
              && (dia_semana_rsv==dia_i || (dia_i == -1 && dia_semana_rsv!=Calendar.SATURDAY && dia_semana_rsv!=Calendar.SUNDAY) || (dia_i == -2 && dia_semana_rsv!=Calendar.SUNDAY)) //LAS es Lunes a Sábado y LAV es Lunes a Viernes
              && dFechaReserva.before(dLimiteCaducidad_i)
         ){//Con estas condiciones de filtro se encuentra información asociada a la agendabilidad restringida y sus convenios
            b_bloque_preferencial_activo = false;
            v_convenios_permitidos = convenios_post_i;
            sinonimo_chp = sinonimo_chp_i;
         }
      }
      
      // Reached only when no schedule matched. The most specific convenios_preferenciales entry
      // for this centro and especialidad is then chosen. If none matches, convenios is an empty
      // Vector and sinonimo_conf keeps its initial value.
      if(b_bloque_preferencial_activo){
         Vector v_conv_pref_tmp = new Vector();
         int conf_score_tmp = -1;
         
         for(int i=0; i<vConveniosPreferenciales.size(); i++){
            Hashtable hItem = (Hashtable)vConveniosPreferenciales.elementAt(i);
            String sin_conf_i = (String)hItem.get("sinonimo");
            int centro_sin_i = Integer.parseInt((String)hItem.get("centro_sin"));
            int espec_sin_i = Integer.parseInt((String)hItem.get("espec_sin"));
            
            if( (centro_sin_i == -1 || centro_sin_i == centro_sin_target)
              && (espec_sin_i == -1 || espec_sin_i == especialidad_sin_target)
            ){//Existe configuración preferencial
               // Specificity score for a matching configuration: centro and especialidad both set
               // gives 3, only especialidad gives 2, only centro gives 1, both -1 gives 0. Because
               // the comparison is strict, the first item at the highest score wins a tie.
               int conf_score_i = centro_sin_i!=-1?espec_sin_i!=-1?3:1:espec_sin_i!=-1?2:0;
               if(conf_score_i>conf_score_tmp){
                  v_conv_pref_tmp = (Vector)hItem.get("convenios_pref");
                  conf_score_tmp=conf_score_i;
                  sinonimo_chp = sin_conf_i;
               }
            }
         }
         v_convenios_permitidos=v_conv_pref_tmp;
      }
      
      hInfo.put("activo",new Boolean(b_bloque_preferencial_activo)); //El horario está siendo bloqueado o no
      hInfo.put("convenios",v_convenios_permitidos); //Vector de Hashtable
      hInfo.put("sinonimo_conf",sinonimo_chp);
      
      return hInfo;
   }
   
   /**
      Método que indica si la fecha especificada está contenida dentro del conjunto de intervalos sin agendar.
      
      @param fecha Fecha a analizar para saber si está dentro de las fechas analizadas por agenda.
      @return contiene true si la fecha está contenida dentro del conjunto en caso contrario se retornará false.
    */
    public boolean contieneFecha(Date fecha) {
       // Only the agendados range is consulted; both sets were given the same month range.
       return intervalosAgendados.contieneFecha(fecha);
    }
    
    /** 
    * Indica si un día tiene o no planificación agendada disponible
    * @param fecha Día que se puede agendar
    * @return planificación Si tiene planificación asignada.
    */
    public boolean isPlanificado(Date fecha) {
        ConjuntoIntervalos agendadoDia = intervalosAgendados.getIntervalosPorFecha(fecha);

        // A day counts as planned when it has at least one scheduled interval, regardless of its
        // ausencias.
        return agendadoDia.getCantidad() > 0;
    }

    /** 
    * Retorna todos los intervalos que han sido agendados.
    * @return intervalos agendados
    */
    public ConjuntoIntervalos getAgendados() {
       // Returns the internal set itself, so changes to it change this Agenda.
       return intervalosAgendados;
    }

    /** 
    * Retorna todos los intervalos que han sido agendados para un día. 
    * @param fecha Objeto de fecha a consultar
    * @return intervalos agendados para una fecha determinada
    */
    public ConjuntoIntervalos getAgendados(Date fecha) {
       return intervalosAgendados.getIntervalosPorFecha(fecha);
    }

    /** 
    * Retorna todos los intervalos con ausencias que han sido agendados para un día.
    * @param fecha Objeto de fecha a consultar
    * @return intervalos agendados
    */
    public ConjuntoIntervalos getAusencias(Date fecha) {
       return intervalosAusencias.getIntervalosPorFecha(fecha);
    }

    /** 
    * Retorna los objetos de día que existen en esta agenda. 
    * Estos objetos vienen sin calcular su cantidad de UB agendadas y ausencias.
    * @return Vector de Enteros que contiene los días de la semana como 
    * sinonimos, ordenados de menor a mayor
    */
    public Vector getDiasDeLaSemana() {
       IntervaloAgenda i_agenda = null;
       Vector dias_de_la_semana = new Vector();

       for( int i = 0 ; i < intervalosAgendados.getCantidad() ; i++ ) {

          i_agenda = intervalosAgendados.getIntervalo(i) ;
          Vector dias = i_agenda.getDias();

          for( int j = 0 ; j < dias.size() ; j++ ) {
             Dia d = (Dia) dias.elementAt(j);
             Integer IDia = new Integer(d.getDia());

             //Código para extender el día lunes en días de semana
             if(d.getDia()==Dia.LUNESAVIERNES){//El día lunes 147315
                Integer sinonimoLunes = new Integer(Dia.LUNES);//Sinónimo del día lunes

                //Agrega sinonimo de lunes
                if(!dias_de_la_semana.contains(sinonimoLunes)){
                   dias_de_la_semana.add(sinonimoLunes);
                }

                //Agrega los sinonimos de martes
                if(!dias_de_la_semana.contains(new Integer(Dia.MARTES))) dias_de_la_semana.add(new Integer(Dia.MARTES));

                //Agrega sinonimos miercoles
                if(!dias_de_la_semana.contains(new Integer(Dia.MIERCOLES))) dias_de_la_semana.add(new Integer(Dia.MIERCOLES));

                //Agrega sinonimos jueves
                if(!dias_de_la_semana.contains(new Integer(Dia.JUEVES))) dias_de_la_semana.add(new Integer(Dia.JUEVES));

                //Agrega sinonimos viernes
                if(!dias_de_la_semana.contains(new Integer(Dia.VIERNES))) dias_de_la_semana.add(new Integer(Dia.VIERNES));

            } else if(!dias_de_la_semana.contains(IDia)){//Es cualquier otro dia que no sea LUNES... no se hace nada especial
                dias_de_la_semana.add(IDia);
             }

          }

       }

       // Sorts the Integer codes in ascending order.
       Collections.sort(dias_de_la_semana);
       return dias_de_la_semana;
    }

    /**
    Obtiene la cantidad de pacientes que puede agendar según la modalidad vigente de un paciente según la información en una fecha y una hora en específicos
    
    @param tipoPaciente Sinonimo del tipo de paciente que se pregunta su cantidad máxima de agendamiento
    @param fecha Fecha en la agenda
    @param hora Hora de la agenda
    @return cantidad Se retorna la cantidad de pacientes del tipo determinado que puede agendar.
    */
    public int getCantidadPacienteTipo(int tipoPaciente,Date fecha,Hora hora){
       ConjuntoIntervalos ci=getAgendados(fecha);
       ConjuntoIntervalos cih=ci.getIntervalos(hora);
       int n =0;
       // Only the first interval covering hora is read; the result is 0 when none is returned.
       IntervaloAgenda ia = cih.getIntervalo(0);
       if(ia!=null){
          n = ia.getCantidadPacientesXTipo(tipoPaciente);
       }
       return n;
    }

     /** 
    * Retorna la información completa de la agenda para su consulta. 
    */
      public String toString() {
         StringBuffer s = new StringBuffer();

         s.append("Agenda:\n");
         s.append("Intervalos Agendados:\n" + intervalosAgendados + "\n");
         s.append("Intervalos Ausencias:\n" + intervalosAusencias + "\n");

         return  s.toString();
      }
   }
