package cl.puc.med.ATA;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Cada modalidad es un tramo de tiempo de un contrato m&eacute;dico.
 */
public class ModalidadAtencion implements Serializable {

    private ContratoATA contrato;
    private String Vigencia;
    private Date FechaInicio;
    private Date FechaTermino;
    private int numpacxub;
    private int UB;

    /**
     * The contract is required. getUBxTipoPaciente and toString both read from it.
     */
    public ModalidadAtencion(ContratoATA contrato) {
        this.contrato = contrato;
    }

    /**
     * asigna las UBs totales a la modalidad de atenci&oacute;n
     * @param ubm
     */
    public void setUb(int ubm) {
        // Stored as given. getUb clamps it to at least 1, but toString prints the raw value. For
        // example, setUb(0) makes getUb return 1 while toString shows "UB = 0".
        UB = ubm;
    }

    /**
     * devuelve el total de UBs de la modalidad
     * @return int
     */
    public int getUb() {
        // si no es positivo retorna 1

        return (UB > 0 ? UB : 1);

    }

    public void setNumPacxUb(int npxub) {
        numpacxub = npxub;
    }

    public int getNumPacxUb() {
        return numpacxub;

    }

    /**
     * tabla de pares
     * tipo de paciente - cantidad de UBs de este
     * @return Hashtable
     */
    public Hashtable getUBxTipoPaciente()
    {
        return contrato.getUBxTipoPaciente();
    }

    /**
     * asigna la vigencia de la modalidad de atenci&oacute;n
     * @param v
     */
    public void setVigencia(String v) {
        Vigencia = v;
    }

    /**
     * devuelve la vigencia de la modalidad de atenci&oacute;n
     * @return String
     */
    public String getVigencia() {
        return Vigencia;
    }

    /**
     * asigna la fecha de inicio de la modalidad de atenci&oacute;n
     * @param f_v
     */
    public void setFechaInicio(Date f_v) {
        FechaInicio = f_v;
    }

    /**
     * devuelve la fecha de on&iacute;cio de la modalidad de atenci&oacute;n
     * @return Date
     */
    public Date getFechaInicio() {
        return FechaInicio;
    }

    /**
     * asigna la fecha de t&eacute;rmino de la modalidad de atenci&oacute;n
     * @param f_t
     */
    public void setFechaTermino(Date f_t) {
        FechaTermino = f_t;
    }

    /**
     *devuelve la fecha de t&eacute;rmino de la modalidad de atenci&oacute;n
     * @return Date
     */
    public Date getFechaTermino() {
        return FechaTermino;
    }

    /**
     * indica si una fecha est&aacute; contenida dentro del periodo
     * de la modalidad
     * @param fecha
     * @return boolean
     */
    public boolean estaFechaEnModalidad(Date fecha) {
        // A modality without a start date is never in force.
        if (FechaInicio==null) return false;
        boolean inicio_menor_igual_que_fecha = (FechaInicio.compareTo(fecha) <= 0);
        // The period is half-open: start <= fecha < end. A null end date means it is open-ended.
        // The comparison uses full timestamps, so the time of day counts.
        boolean final_mayor_que_fecha = (FechaTermino!=null?(FechaTermino.compareTo(fecha) > 0):true);

        if (inicio_menor_igual_que_fecha && final_mayor_que_fecha) {

            return true;
        }

        return false;
    }

    public String toString() {

        Hashtable UBxTipoPaciente = contrato.getUBxTipoPaciente(); // es para el c&aacute;lculo de UBs de reservas.

        boolean tieneSobrecupo = contrato.getTieneSobrecupo();
        int NumSobrecupo = contrato.getNumSobrecupo();

        StringBuffer sb = new StringBuffer();

        sb.append("Modalidad:\n");
        DateFormat.getDateInstance(DateFormat.MEDIUM);

        sb.append((new StringBuffer("\tFecha Inicio:").append(FechaInicio)).append("\n").toString());
        sb.append((new StringBuffer("\tFecha Termino:").append(FechaTermino)).append("\n").toString());
        sb.append((new StringBuffer("\tVigencia:").append(Vigencia)).append("\n").toString());
        sb.append((new StringBuffer("\tUB = ").append(UB).append(" pac_x_ub=").append(numpacxub)).append("\n").toString());
        sb.append((new StringBuffer("\ttiene sobrecupo=").append(tieneSobrecupo).append(" num_sobrecupo=").append(NumSobrecupo)).append("\n").toString());


        // toString requires the contract to have a non-null agenda.
        Agenda agenda = contrato.getAgenda();
        ConjuntoIntervalos agendados = agenda.getAgendados();
        
        for (int i = 0; i < agendados.getCantidad(); i++) {
            IntervaloAgenda ag = agendados.getIntervalo(i);
            
            Hashtable CantidadPacientes = ag.getCantidadPacientesXTipo();
            
            if (CantidadPacientes != null) {
                Enumeration enumeration = CantidadPacientes.keys();
                sb.append("\tCantidad x Tipo Paciente:\n");
                String llave;

                while (enumeration.hasMoreElements()) {
                    llave = (String) enumeration.nextElement();
                    sb.append((new StringBuffer("\t\ttipo_paciente:").append(llave).append(" num=")).append(CantidadPacientes.get(llave)).append("\n").toString());
                }
            }

        }


        // The contract may return no table, in which case this section is left out.
        if (UBxTipoPaciente != null) {
            Enumeration enumeration = UBxTipoPaciente.keys();
            sb.append("\tnumero de UB x Tipo Paciente:\n");
            String llave;

            while (enumeration.hasMoreElements()) {
                llave = (String) enumeration.nextElement();
                sb.append((new StringBuffer("\t\ttipo_paciente:").append(llave).append(" num=")).append(UBxTipoPaciente.get(llave)).append("\n").toString());
            }

        }

        return sb.toString();

    }

    /**
     * obtiene las UBs para un tipo de paciente en reglas de UBs por tipo paciente
     * para c&aacute;lculo de n&uacute;mero de UBs para reservas
     * @param tipo
     * @return int
     */
    public int getUBxTipoPaciente(int tipo)
    {
        Hashtable UBxTipoPaciente = getUBxTipoPaciente();
        
        // Keys are the decimal text of tipo, so tipo 3 is looked up as "3". Values must be
        // Strings. A missing type makes parseInt(null) throw NumberFormatException.
        return Integer.parseInt((String) UBxTipoPaciente.get((new StringBuffer("").append(tipo)).toString()));
    }
}
