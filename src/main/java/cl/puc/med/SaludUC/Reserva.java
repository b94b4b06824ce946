/*
 * Holds one booking: date, hour, patient, patient type, overbooking, prestacion and confirmation
 * keys, folio, specialty, centre and, optionally, service. Some details are added after
 * construction. As a Serializable class, it can be written with Java serialization only if the
 * class of every non-null field is serializable too.
 */
package cl.puc.med.SaludUC;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class Reserva implements Serializable {
    private Paciente paciente;
    private Date fecha;
    private int tipo_paciente;
    private String descripcion_tipo_paciente;
    /**
     * Keys supplied by the caller; none of them is checked here.
     */
    private int sobrecupo_sin;
    private int prestacion_sin;
    private String prestacion_desc;
    private int confirma_sinonimo;
    private int folio;
    private Especialidad especialidad;
    private Centro centro;
    private Servicio servicio;
    private String atendido_por;
    private Hora hora;
    /**
     * Null until setValorizacion runs, like the two descriptions, observacion and atendido_por,
     * which are also set only after construction.
     */
    private ValorizacionReserva valorizacion;
    private String observacion;

    public Reserva( Date fecha, Hora hora, Paciente paciente, int tipo_paciente, int sobrecupo_sin, int prestacion_sin, int confirma_sin, int folio, Especialidad especialidad, Centro centro, Servicio servicio ) {

        this.fecha      	= fecha;
        this.hora 				= hora;
        this.paciente			= paciente;
        this.tipo_paciente = tipo_paciente;
        this.sobrecupo_sin = sobrecupo_sin;
        this.prestacion_sin = prestacion_sin;  // sinonimo de la prestacion
        this.confirma_sinonimo = confirma_sin;
        this.folio = folio;
        this.especialidad = especialidad;
        this.centro = centro;
        this.servicio = servicio;
    }

    /**
     * Same as the first constructor but without a service, so getServicio returns null for
     * bookings built here.
     */
    public Reserva( Date fecha, Hora hora, Paciente paciente, int tipo_paciente, int sobrecupo_sin, int prestacion_sin, int confirma_sin, int folio, Especialidad especialidad, Centro centro ) {

        this.fecha      	= fecha;
        this.hora				= hora;
        this.paciente		= paciente;
        this.tipo_paciente = tipo_paciente;
        this.sobrecupo_sin = sobrecupo_sin;
        this.prestacion_sin = prestacion_sin;  // sinonimo de la prestacion
        this.confirma_sinonimo = confirma_sin;
        this.folio = folio;
        this.especialidad = especialidad;
        this.centro = centro;
    }

    public void setDescripcionPrestacion(String despres){
        this.prestacion_desc = despres;
    }

    public void setDescripcionTipoPaciente(String dtp) {
        this.descripcion_tipo_paciente = dtp;
    }

    public String getDescripcionPrestacion(){
        return this.prestacion_desc;
    }

     public String getDescripcionTipoPaciente() {
        return this.descripcion_tipo_paciente;
    }

    public Date getFecha(){
        return this.fecha;
    }

    public Hora getHora(){
        return this.hora;
    }

    public Paciente getPaciente(){
        return this.paciente;
    }

    public int getTipoPaciente(){
        return this.tipo_paciente;
    }

    /**
     * Returns the prestacion key, not its text; the text comes from getDescripcionPrestacion.
     */
    public int getPrestacion(){
        return this.prestacion_sin;
    }

    public int getConfirma_Sinonimo(){
        return this.confirma_sinonimo;
    }

    public int getFolio(){
        return this.folio;
    }


    public Especialidad getEspecialidad(){
        return this.especialidad;
    }

    public Centro getCentro(){
        return this.centro;
    }

    public Servicio getServicio(){
        return this.servicio;
    }

    public int getSobrecupoSinon(){
        return this.sobrecupo_sin;
    }
    public String getObservacion() {
      return this.observacion;
    }

    public void setObservacion(String observacion) {
      this.observacion = observacion;
    }

    public void setValorizacion(ValorizacionReserva valorizacion) {
        this.valorizacion = valorizacion;
    }

    public ValorizacionReserva getValorizacion() {
        return this.valorizacion;
    }

    /**
     * Formats the date in the default locale's medium style and appends the hour's own string
     * form. fecha, paciente, especialidad and centro must be non-null here, since each is
     * formatted or dereferenced; servicio, prestacion and valorizacion are not printed.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        sb.append("RESV " + df.format(fecha) + " " + hora + " tipo pac:"+ tipo_paciente+ " pac:"+paciente.getSinonimo() +
                    " confirma:"+confirma_sinonimo + " folio:"+folio + " especialidad:"+especialidad.getSinonimo()+
                    " centro:"+centro.getSinonimo());
        // obs: follows the centro key with no separator, and a null observacion prints as null.
        sb.append("obs:"+this.observacion);
        return sb.toString();
    }

    public void setAtendidoPor(String s_atendido_por){
        this.atendido_por = s_atendido_por;
    }

    public String getAtendidoPor(){
        return atendido_por;
    }

}
