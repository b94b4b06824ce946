package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.MessagingException;

/**
 * A doctor within one centre and specialty. The contract and the reservation book are loaded
 * later, on demand, for a given date.
 */
public class MedicoATA extends Persona 
{

  private ContratoATA contrato;
  private LibroDeReservas reservas;
  private int   sinonimoMedicoATA;

  private Centro        centro;
  private Especialidad   especialidad;

  /**
   *  Puede reservar por CallCenter
   */
  private boolean reserva_por_callcenter;

  /**
   *  Tiene m&oacute;s de 10 a&ntilde;os en esta especialidad en el centro dado.
   */
  private boolean tiene_mas_de_10_anhos;

  /**
   * Reads the database once. The call-center and ten-year flags stay fixed for the life of the
   * object, while isBloqueado queries again on every call.
   */
  public MedicoATA(int sinonimo,Centro centro,Especialidad especialidad) 
  {
    super(sinonimo);

    sinonimoMedicoATA = sinonimo;
    this.centro       = centro;
    this.especialidad = especialidad;

        MedicoATA_DAO medico_dao = new MedicoATA_DAO();
        MedicoATA_DTO medico_dto = medico_dao.getDatos(sinonimoMedicoATA,centro,especialidad);
    
        reserva_por_callcenter = medico_dto.permiteReservaPorCallcenter();
    
        tiene_mas_de_10_anhos  = medico_dto.tieneMasDeDiezAnhos();
    
  }

/**
 * crea copia de este objeto
 * @return MedicoATA
 */
  public Object clone()
  {
    // The copy goes through the constructor, so it re-reads both flags from the database and
    // starts with no contract and no reservation book. A value set through
    // setPuedeReservarPorCallCenter is not carried over.
    return new MedicoATA(sinonimoMedicoATA,centro,especialidad);
  }

  public Centro getCentro() 
  {
    return centro;
  }

  public Especialidad getEspecialidad() 
  {
    return especialidad;
  }

  public int getSinonimo() 
  {
    return sinonimoMedicoATA;
  }

/**
 * Inicia la carga del contrato vigente a la fecha indicada
 * @param fecha
 */
  public void cargaContrato(Date fecha) 
  {

        // The contract is replaced on every call, even when the existing reservation book is kept
        // below.
        contrato = new ContratoATA(sinonimoMedicoATA,centro,especialidad,fecha);
        ContratoATA_DAO contrato_dao = new ContratoATA_DAO();
        ContratoATA_DTO contrato_dto = contrato_dao.getDatos(sinonimoMedicoATA,centro,especialidad,fecha); 
        
        contrato.setCorrelativoContrato(contrato_dto.getcorrelativo());
        
        // si el libro de reservas no existe o no contiene la fecha,
        // se vuelve a crear
        
        if (reservas == null || (!reservas.contieneFecha(fecha)) ) 
        { 
          // The book is rebuilt only when it is absent or does not cover the date. A kept book is
          // not relinked to the new contract.
          reservas = new LibroDeReservas(sinonimoMedicoATA,centro,especialidad,fecha);
          reservas.setContrato(contrato); 
        }
  }

/**
 * M&eacute;todo alternativo para cargar los datos del contrato
 * vigente a una fecha desde los DTO indicados
 * @param fecha
 * @param ldrdto
 * @param contrato_dto
 * @param agenda_dto
 */
  public void cargaContrato(Date fecha,LibroDeReservasDTO ldrdto,ContratoATA_DTO contrato_dto, AgendaDTO agenda_dto) 
  {    
     // Builds everything from the given DTOs without querying here. Unlike the other overload,
     // this one always replaces the reservation book.
     contrato = new ContratoATA(this,fecha,contrato_dto,agenda_dto);
     contrato.setCorrelativoContrato(contrato_dto.getcorrelativo());
     reservas = new LibroDeReservas(this,ldrdto,fecha);
     reservas.setContrato(contrato); 
  }

/**
 * devuelve el contrato (puede ser vigente a la fecha o no)
 * @return ContratoATA
 */  
  public ContratoATA getContrato() 
  {
    return contrato;
  }

/**
 * indica si la agenda del contrato est&aacute; planificada a la fecha indicada
 * @param fecha
 * @return boolean
 */
  public boolean isPlanificado(Date fecha) 
  {
        // Requires a loaded contract. A contract without an agenda counts as not planned.
        Agenda agenda = contrato.getAgenda();
        if (agenda != null)
            return agenda.isPlanificado(fecha);
        else return false;
  }

/**
 * indica si un médico est&aacute; bloqueado
 * @return boolean
 */
  public boolean isBloqueado()
  {
        // Not cached, so each call costs one round of database queries.
        MedicoATA_DAO  medico_dao = new MedicoATA_DAO();
        MedicoATA_DTO  medico_dto = medico_dao.getDatos(sinonimoMedicoATA,centro,especialidad); 
        return medico_dto.getEstaBloqueado();
  }

/**
 * indica si la agenda est&aacute; planificada a la fecha indicada
 * y posteriormente marcada como ausente completamente
 * @param fecha
 * @return boolean
 */
  public boolean isAusenciaCompleta(Date fecha) 
  {
        Agenda agenda = contrato.getAgenda();
        if (agenda != null)
          return agenda.isAusenciaCompleta(fecha);
        else return false;
  }
  
/**
 * indica si la agenda est&aacute; planificada a la fecha indicada y el paciente inhabilitado
 * por convenio en toda la agenda
 * @param fecha
 * @param hInfoConvenios
 * @param paciente
 * @return boolean
 */
  public boolean isInhabilitadoPorConvenioCompleto(Date fecha, Hashtable hInfoConvenios,Paciente paciente) 
  {
        Agenda agenda = contrato.getAgenda();
        ModalidadAtencion modalidad_atencion = contrato.getModalidadVigente(fecha);
        // The value -1 marks "no modality in force". getUb never returns less than 1, so this
        // check fails only when there is no modality or no patient.
        int ub = (modalidad_atencion!=null?modalidad_atencion.getUb():-1);
        if (agenda != null && paciente != null && ub > 0)
          return agenda.isInhabilitadoPorConvenioCompleto(fecha,hInfoConvenios,paciente,ub);
        else return false;
  }

 	/**
  	 * indica si est&aacute; planificado y SIN horas disponibles
 	 * @param fecha
 	 * @return boolean
  	 */
  public boolean isReservadoCompleto(Date fecha) throws Exception
  {
    // Requires reservas to be loaded. The intervals are fetched even when the date turns out not
    // to be planned.
    ConjuntoIntervalos ci =  reservas.getIntervalosDisponibles(fecha);
    if (isPlanificado(fecha)) return (ci.getCantidad()==0);
    else  return false;    
  }
  
 	/**
 	 * entre las horas es&oacute;ticas, indica los disponibles
 	 * @param fecha
 	 * @return ConjuntoIntervalos
   * @throws Exception
  	 */
  public ConjuntoIntervalos getIntervalosDisponibles(Date fecha) throws Exception
  {
     // si el libro de reservas no existe o no contiene la fecha, se vuelve a crear

     if (reservas == null || (!reservas.contieneFecha(fecha)) ) 
       reservas = new LibroDeReservas(sinonimoMedicoATA,centro,especialidad,fecha);
    
    // A book rebuilt here is not linked to a contract.
    return reservas.getIntervalosDisponibles(fecha);
  }

/**
 * Libro de Reservas
 * @return LibroDeReservas
 */
  public LibroDeReservas getReservas() 
  {
    return reservas;
  }
  
  public String toString() 
  {
      StringBuffer s = new StringBuffer();
      s.append("\nMedico:\n");
      s.append(new StringBuffer("\tSinonimo: ").append(sinonimoMedicoATA).append("\n").toString());
      s.append(contrato);
      s.append(reservas);    
      return s.toString();
  }

/**
 * devuelve S si el m&eacute;dico tiene horas no ocupadas en la fecha
 * indicada, N si no las tiene y SC si hay sobrecupo
 * @param fecha
 * @param hConfConvenios
 * @param paciente
 * @return String
 * @throws Exception
 */
  public String isDisponibleDia(Date fecha, Hashtable hConfConvenios,Paciente paciente) throws Exception
  {
    
    // The checks run in this order and the first "N" wins. The holiday check needs no contract, so
    // it comes before any loading.
    CalendarioFeriados calendario = CalendarioFeriados.getSingletonObject();
    
    // si la fecha es feriado no est&aacute; disponible
        
    if ( calendario.esFeriado(fecha) ) return "N";
    
    // Verificando carga de Contrato
        
    if (contrato == null || ( !contrato.contieneFecha(fecha) ) )
    {
      // Everything below reads the contract and agenda, so they must be loaded first. Either
      // cargaContrato overload also sets reservas.
      cargaContrato(fecha);
    }
    
    // si no hay ninguna modalidad vigente en la fecha, retorno NO disponible
    
    if (!isPlanificado(fecha)) return "N";

    // Si hay ausencia completa no se necsita verificar horas disponibles
    
    if (isAusenciaCompleta(fecha)) return "N";
    
    // Verificando horas por convenios
    
    if (isInhabilitadoPorConvenioCompleto(fecha,hConfConvenios,paciente)) return "N";

    ConjuntoIntervalos ci =  reservas.getIntervalosDisponibles(fecha);
    
    if (ci.getCantidad() == 0) 
    {
        // verificando sobrecupo           
        
        contrato.getModalidadVigente(fecha);
        
        // "SC" requires overbooking to be enabled, a positive overbooking count and at least one
        // scheduled interval on that date. Otherwise the method falls through to "S".
        if  ( !contrato.getTieneSobrecupo() || contrato.getNumSobrecupo() <= 0 ) return "N";
        
        Agenda agenda = contrato.getAgenda();
        
        if ( agenda.getAgendados(fecha).getCantidad() > 0) return "SC";
    }
    
      return "S";
  }

/**
 * Devuelve un Vector con los pr&oacute;ximos n d&iacute;as 
 * disponibles del m&eacute;dico a partir
 * de la fecha inicial
 * @param fecha
 * @param n
 * @param hConfConvenios
 * @param paciente
 * @return Vector su tipo es Date
 * @throws Exception
 * @throws MessagingException
 */
  public Vector getSiguientesDiasDisponibles(Date fecha, int n, Hashtable hConfConvenios,Paciente paciente) throws Exception, MessagingException 
  {
    
    // The contract and its agenda must already be loaded, for example through isDisponibleDia or
    // cargaContrato.
    Agenda agenda =  contrato.getAgenda();
    Calendar cal = Calendar.getInstance();
    cal.setTime(fecha);
    
    Vector sgtesDiasDisponibles = new Vector(); // deber&iacute;a quedar de tipo Fecha.

    Hashtable Cal2nDia = new Hashtable(); // d&iacute;as seg&uacute;n Calendar.getInstance()
    // Maps Calendar.DAY_OF_WEEK (1 = Sunday .. 7 = Saturday) to 1 = Monday .. 7 = Sunday. For
    // example, MONDAY (2) becomes "1" and SUNDAY (1) becomes "7".
    Cal2nDia.put("2","1");
    Cal2nDia.put("3","2");
    Cal2nDia.put("4","3");
    Cal2nDia.put("5","4");
    Cal2nDia.put("6","5");
    Cal2nDia.put("7","6");
    Cal2nDia.put("1","7");


    Hashtable Dia2nDia = new Hashtable(); // d&iacute;as seg&uacute;n tabla dia de Oracle (debe ser la misma relaci&oacute;n)
    // Maps the agenda's day codes onto the same 1..7 numbering. A code missing from this table
    // makes get return null, and parseInt then throws the NumberFormatException handled below.
    Dia2nDia.put("13835","1");
    Dia2nDia.put("13836","2");
    Dia2nDia.put("13837","3");
    Dia2nDia.put("13838","4");
    Dia2nDia.put("13839","5");
    Dia2nDia.put("13840","6");
    Dia2nDia.put("13841","7");

    int dia_semana_fecha = cal.get(Calendar.DAY_OF_WEEK);

    int dia_semana_actual = -1;
    int dia_semana_siguiente = -1;

    Vector dias_de_la_semana = agenda.getDiasDeLaSemana();

    Dia dia = null;
    Integer valor;
    for (int i=0; i < dias_de_la_semana.size(); i++) 
    {      
        valor = (Integer) dias_de_la_semana.elementAt(i);
        dia = new Dia(valor);
    }
            
    // Day of the starting date in the 1..7 numbering.
    dia_semana_actual= Integer.parseInt( (String) Cal2nDia.get((new StringBuffer("").append(dia_semana_fecha)).toString()) );

    int encontrados=0;
    
    int pasos=0;
    
    boolean parar = false;
    
    Date fecha_actual = fecha;

    try
    {
      while (encontrados < n  && !parar)
      {

        // The first agenda day after the current day becomes the target, wrapping from the last
        // to the first, also when the current day is not an agenda day.
        if (dias_de_la_semana.size() > 0)
          dia_semana_siguiente = Integer.parseInt( (String) Dia2nDia.get((new StringBuffer("").append(((Integer)dias_de_la_semana.elementAt(0)).intValue())).toString() ));
        for (int i=0; i < dias_de_la_semana.size(); i++)              
          if (Integer.parseInt( (String) Dia2nDia.get((new StringBuffer("").append((Integer)dias_de_la_semana.elementAt(i))).toString()) ) <= dia_semana_actual)
            if (i < dias_de_la_semana.size()-1)
               dia_semana_siguiente = Integer.parseInt( (String) Dia2nDia.get((new StringBuffer("").append(((Integer)dias_de_la_semana.elementAt(i+1)).intValue())).toString() ));
            else
               dia_semana_siguiente = Integer.parseInt( (String) Dia2nDia.get((new StringBuffer("").append(((Integer)dias_de_la_semana.elementAt(0)).intValue())).toString() ));
        
        Calendar cal_actual = Calendar.getInstance();
        cal_actual.setTime(fecha_actual);
        // Moves ahead 1..7 days. For example, from Friday (5) to Monday (1) is 1 - 5 + 7 = 3 days.
        cal_actual.add (Calendar.DATE, distanciaASiguienteDiaSemana(dia_semana_actual,dia_semana_siguiente));
        fecha_actual = cal_actual.getTime();
    
        dia_semana_actual = dia_semana_siguiente; // va incrementando la semana
        
        // verifica si la fecha es v&aacute;lida para el m&eacute;dico
        // (es decir, si est&aacute; en un periodo de atenci&oacute;n y no hay ausencia completa)
        
        String isDisponible = isDisponibleDia(fecha_actual,hConfConvenios,paciente);
            
        // A date is skipped only on a complete absence, or when it is "N" for a reason other than
        // being fully booked. Fully booked planned days, "S" days and "SC" days are all kept.
        if ( (isDisponible.equals("N") && !isReservadoCompleto(fecha_actual)) || isAusenciaCompleta(fecha_actual)) 
        {
            // No hace nada
        }
        else
        {
            sgtesDiasDisponibles.addElement(fecha_actual);
            encontrados++;
        }
        
        // Stops after 17 steps, so fewer than n dates may be returned.
        if (++pasos > 16) parar=true;
      
      }
    } 
    catch (NumberFormatException e)
    {

          try
          {
              // Reached when a day code is unmapped. A notice mail is sent and the dates found so
              // far are returned. Other exceptions propagate.
              int sinonimo_medico = contrato.getSinonimoMedicoATA();
              
              Persona persona = new Persona(sinonimo_medico);
              String nombre_medico = persona.getNombres() + " " + persona.getApellidoPaterno() + " " + persona.getApellidoMaterno();  
              
        		  String mail_usuario = "soporte1@hospital.example";
              Comun.enviaCorreoHTML("sac@hospital.example", mail_usuario,"soporte2@hospital.example","SAC","Error de Inconsistencia","",
                            "Error de inconsistencia en horarios para el siguiente Doctor<br>" +
                            "Nombre: " + nombre_medico + "<br>" +
                            "Sinonimo: " + sinonimo_medico,
                            "smtp.hospital.example" ,"USR");

          }
          catch (UnsupportedEncodingException uee)
          {
            // Only encoding errors are swallowed here. A MessagingException from sending still
            // reaches the caller.
            uee.printStackTrace();
          }

    }
       
    return sgtesDiasDisponibles;   
  }

  /**
   * For inputs in 1..7 the result is 1..7 and never 0. Equal days give 7, a full week. For
   * example, 3 to 5 gives 2, and 5 to 3 gives 5.
   */
  int distanciaASiguienteDiaSemana(int dia1,int dia2) 
  {
    if ( dia1 < dia2)
      return dia2-dia1;
    else 
      return dia2 - dia1 + 7;
  }

  public boolean puedeReservarPorCallCenter()
  {
    return reserva_por_callcenter;
  }

  /**
   * Changes only this instance. Nothing is written to the database.
   */
  public void setPuedeReservarPorCallCenter(boolean valor)
  {
    reserva_por_callcenter = valor;
  }

  public boolean tieneMasDeDiezAnhos()
  {
    return tiene_mas_de_10_anhos;
  }
  
  
}
