package cl.puc.med.SaludUC;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
  * La clase Agenda guarda una agenda (identificada por su sinonimo) de un prestador en un
  * centro y servicio, o de un recurso, como dos ConjuntoIntervalos: el tiempo agendado y las
  * ausencias. Ademas lleva las reglas de reserva de la agenda: sobrecupos, UB por tipo de
  * paciente y por prestacion y pacientes por UB en consulta y en prestacion.
  */
public class Agenda {

   /* Sinonimo de la agenda */
   private int sinonimo;

   /* Es un conjunto de intervalos agrupados por rango.    */
   private ConjuntoIntervalos intervalosAgendados;

   /* Es un conjunto de intervalos agrupados por rango.    */
   private ConjuntoIntervalos intervalosAusencias;

   /* Reglas de reserva, las carga AgendaDAO */
   boolean tiene_sobrecupo;
   int num_sobrecupo;
   Hashtable ub_x_tipo_paciente = new Hashtable();
   Hashtable ub_x_tipo_prestacion = new Hashtable();
   int pacientes_x_ub_consulta;
   int pacientes_x_ub_prestacion;

   /**
    * Constructor de la Agenda.
    * @param sinonimo Sinonimo de la agenda
    */
   public Agenda(int sinonimo) {
      this.sinonimo = sinonimo;
      intervalosAgendados = new ConjuntoIntervalos();
      intervalosAusencias = new ConjuntoIntervalos();
      new AgendaDAO().getDatos(this);
   }

   public int getSinonimo() {
      return sinonimo;
   }

   /**
    * Metodo que agrega un intervalo agenda al conjunto que corresponde a su tipo.
    * @param intervalo IntervaloAgenda que se desea incluir en el conjunto
    */
   void agregarIntervalo(IntervaloAgenda intervalo) {
      if( intervalo.getTipo() == IntervaloAgenda.AGENDADO ) { // 0 --> agendados ; 1 --> ausencias
         intervalosAgendados.agregar(intervalo);
      } else {
         intervalosAusencias.agregar(intervalo);
      }
   }

   /**
    * Indica si un día está en ausencia completa
    * @param fecha Día que solicita si está o no con ausencia completa.
    * @return ausencia completa
    */
   public boolean isAusenciaCompleta(Date fecha) {
      Vector v_agendados = intervalosAgendados.getIntervalosPorFecha(fecha).getVector();
      Vector v_ausencias = intervalosAusencias.getIntervalosPorFecha(fecha).getVector();

      Hashtable hMarcas = new Hashtable();

      /* Se marca todos los espacios de tiempos agendados */
      for(int i=0; i<v_agendados.size(); i++){
         IntervaloAgenda ia = (IntervaloAgenda)v_agendados.elementAt(i);
         for(int k=ia.getHoraInicio().toMinutos();k<=ia.getHoraTermino().toMinutos();k++){
            hMarcas.put(""+k,"-");
         }
      }

      /* Se desmarcan todos los espacios de tiempos que hay ausentes */
      for(int i=0; i<v_ausencias.size(); i++){
         IntervaloAgenda ia = (IntervaloAgenda)v_ausencias.elementAt(i);
         for(int k=ia.getHoraInicio().toMinutos();k<=ia.getHoraTermino().toMinutos();k++){
            hMarcas.remove(""+k);
         }
      }

      return hMarcas.isEmpty();
   }

   /**
    * Indica si un día tiene o no planificación agendada disponible
    * @param fecha Día que se puede agendar
    * @return planificación Si tiene planificación asignada.
    */
   public boolean isPlanificado(Date fecha) {
      return intervalosAgendados.getIntervalosPorFecha(fecha).getCantidad() > 0;
   }

   /**
    * Retorna todos los intervalos que han sido agendados para un día.
    */
   public ConjuntoIntervalos getAgendados(Date fecha) {
      return intervalosAgendados.getIntervalosPorFecha(fecha);
   }

   /**
    * Retorna todos los intervalos con ausencias para un día.
    */
   public ConjuntoIntervalos getAusencias(Date fecha) {
      return intervalosAusencias.getIntervalosPorFecha(fecha);
   }

   public void setAgendados(ConjuntoIntervalos agendados) {
      intervalosAgendados = agendados;
   }

   public void setAusencias(ConjuntoIntervalos ausencias) {
      intervalosAusencias = ausencias;
   }

   public boolean getTieneSobrecupo() {
      return tiene_sobrecupo;
   }

   public int getNumSobrecupo() {
      return num_sobrecupo;
   }

   /* UB que ocupa una reserva, por sinonimo de tipo de paciente (valores String) */
   public Hashtable getUBxTipoPaciente() {
      return ub_x_tipo_paciente;
   }

   /* UB que ocupa una reserva, por sinonimo de prestacion (valores String) */
   public Hashtable getUBxTipoPrestacion() {
      return ub_x_tipo_prestacion;
   }

   public int getPacientesXUB_consulta() {
      return pacientes_x_ub_consulta;
   }

   public int getPacientesXUB_prestacion() {
      return pacientes_x_ub_prestacion;
   }
}
