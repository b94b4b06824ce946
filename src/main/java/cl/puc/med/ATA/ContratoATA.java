/*
 * Represents a doctor's contract for a centre and specialty. It is built either through
 * ContratoATA_DAO or from DTOs that were already fetched, and it holds the contract correlative,
 * validity dates and an Agenda. getModalidadVigente picks the care modality valid on a date from
 * that contract's modality rows, caches it, and copies the overbooking and patient-type settings
 * into this object. The settings getters load the modality for fecha_inicio the first time they
 * are called. An inicializar must run before the agenda is used, since the no-arg constructor
 * leaves it null.
 */
package cl.puc.med.ATA;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class ContratoATA {

    /**
     * Replaced on every inicializar; contieneFecha, getCantidadPacienteTipo and toString read it
     * directly.
     */
    private Agenda agenda;

    Centro centro;
    Especialidad especialidad;

    int sinonimoMedicoATA;

    /**
     * Contract key sent to ModalidadAtencionDAO. getModalidadVigente(Date) treats 0 as contract
     * not loaded and reinitialises first.
     */
    private int correlativo;

    private Date fecha_inicio;
    private Date fecha_termino;

    // Modalidad de Atencion vigente
    private ModalidadAtencion modalidad_atencion;

    // Datos cargados desde la Modalidad de Atencion
    private boolean tieneSobrecupo;
    /**
     * Filled in by getModalidadVigente from the matching modality row, as is tieneSobrecupo.
     */
    private int NumSobrecupo;
    /**
     * Whole tables taken from the modality data as received, not values from a single row.
     */
    private Hashtable UBxTipoPaciente;
    private Hashtable tiposPacientes;

    /**
     * Tells the settings getters whether the modality settings were fetched; set by both
     * getModalidadVigente overloads and cleared only by the DAO-based inicializar.
     */
    private boolean modalidadCargada;

    public ContratoATA() {
    }

    public ContratoATA(int sinonimo_medico, Centro centro, Especialidad especialidad, Date fecha) {
        inicializar(sinonimo_medico, centro, especialidad, fecha );
    }

    /**
     * Loads contract data from the database for the given date and rebuilds the agenda. It clears
     * the cached modality and modalidadCargada so the modality is reloaded on next access.
     */
    public void inicializar(int sinonimoMedicoATA, Centro centro, Especialidad especialidad, Date fecha ) {
        this.sinonimoMedicoATA = sinonimoMedicoATA;
        this.centro = centro;
        this.especialidad = especialidad;

        // Fetches the contract row for this doctor, centre and specialty that applies on fecha.
        ContratoATA_DAO c_dao = new ContratoATA_DAO();
        ContratoATA_DTO c_dto = c_dao.getDatos( sinonimoMedicoATA, centro, especialidad, fecha );

        this.correlativo = c_dto.getcorrelativo();

        modalidadCargada = false;
        modalidad_atencion = null;
        this.fecha_inicio = c_dto.getfecha_inicio();
        this.fecha_termino = c_dto.getfecha_termino();
        // The agenda is built for the requested date, not for the contract start date.
        cargaAgenda(fecha);
    } 

    public ContratoATA(MedicoATA medico, Date fecha, ContratoATA_DTO c_dto, AgendaDTO agenda_dto){
        inicializar( medico, fecha, c_dto, agenda_dto);
    }

    /**
     * Builds the contract from data already fetched, with no DAO call here. Unlike the other
     * inicializar, it leaves modalidad_atencion and modalidadCargada as they were.
     */
    public void inicializar(MedicoATA medico, Date fecha, ContratoATA_DTO c_dto, AgendaDTO agenda_dto){
        this.sinonimoMedicoATA = medico.getSinonimo();
        this.centro = medico.getCentro();
        this.especialidad = medico.getEspecialidad();

        this.correlativo = c_dto.getcorrelativo();
        this.fecha_inicio = c_dto.getfecha_inicio();
        this.fecha_termino = c_dto.getfecha_termino();

        cargaAgenda(fecha, medico, agenda_dto);
    }

    public Agenda getAgenda() {
        return agenda;
    }

    private void cargaAgenda(Date fecha) {
        agenda = new Agenda(sinonimoMedicoATA, centro, especialidad, fecha);
    }

    private void cargaAgenda(Date fecha, MedicoATA medico, AgendaDTO agenda_dto) {
        agenda = new Agenda(fecha, medico, agenda_dto);
    }


    public boolean contieneFecha(Date fecha) {
        return agenda.contieneFecha(fecha);
    }


    /**
     * Returns the cached modality when it still covers fecha. Otherwise it fetches this contract's
     * modality rows for fecha's calendar month and walks their start dates in order. Row i applies
     * when fecha is on or after its start and either it is the last row or fecha is before row
     * i+1's start. Example: starts on the 1st and 15th with fecha the 20th: row 0 fails because
     * the 20th is not before the 15th, and row 1 is last and starts on or before the 20th, so row
     * 1 wins with no end date.
     */
    public ModalidadAtencion getModalidadVigente(Date fecha) {

        // A correlative of 0 triggers the DAO-based reload, which also rebuilds the agenda and
        // clears the cached modality.
        if( correlativo == 0){
            this.inicializar(sinonimoMedicoATA,centro,especialidad,fecha);
        }

        ModalidadAtencion m_a = new ModalidadAtencion(this);

        if (modalidad_atencion != null && modalidad_atencion.estaFechaEnModalidad(fecha)) {

            return modalidad_atencion;
        }else{
            // Example: fecha of 14 March gives inicio_mes 1 March and fin_mes 31 March. The time
            // of day is carried over from fecha because set(year, month, day) leaves the time
            // fields alone.
            Calendar cal = Calendar.getInstance(); //cargo el mes
            cal.setTime(fecha);
            cal.set(cal.get(cal.YEAR), cal.get(cal.MONTH),1);//primer dia del mes
            Date inicio_mes = cal.getTime();
            cal.add(cal.MONTH,1); //Agrego un mes a la fecha
            cal.add(cal.DATE,-1); //Devuelvo un dia para dejar el ultimo dia del mes de la fecha de entrada
            Date fin_mes = cal.getTime(); //Devuelvo la fecha de fin de mes

            ModalidadAtencionDAO ma_dao = new ModalidadAtencionDAO();
            ModalidadAtencionDTO ma_dto = ma_dao.getDatos(inicio_mes, fin_mes, correlativo);
            Hashtable HashModAtenciones = ma_dto.GetModalidadAtencion(); //Se transforma la ModalidadAtencionDTO a una
                                                                    //tabla de Hash con vectores de resultados
            Vector fechas = (Vector) HashModAtenciones.get("fechavigencia");
            Vector tienesobrecupo = (Vector) HashModAtenciones.get("tienesobrecupo");
            Vector numsobrecupo = (Vector) HashModAtenciones.get("numsobrecupo");
            Vector ubmin = (Vector) HashModAtenciones.get("ubmin");
            Vector vigencia = (Vector) HashModAtenciones.get("vigencia");
            Vector npac_x_ub = (Vector) HashModAtenciones.get("numpaxub");
            Hashtable ubxtipopac = (Hashtable) HashModAtenciones.get("ubxtippac");
            Hashtable descpacxtipo = (Hashtable) HashModAtenciones.get("descxtipo");

            boolean tSobrecupo;
            for (int indice = 0; indice < fechas.size(); indice++) { //usa los vectores
                Date f1 = (Date) fechas.elementAt(indice);
                Date f2 = null;
                if( (indice + 1) < fechas.size()){ //Coge la proxima fecha
                    f2 = (Date) fechas.elementAt(indice + 1);
                }

                // fecha.before(f1) == false means fecha is on or after f1.
                if (f1 != null && ((fecha.before(f1) == false) && f2 == null)) { //si es la ultima fecha de inicio es para esta modalidad
                    m_a.setFechaInicio(f1);//carga los datos en Modalidad de Atencion
                    if (tienesobrecupo != null && tienesobrecupo.elementAt(indice) != null && tienesobrecupo.elementAt(indice).equals("S"))
                        tSobrecupo = true;
                    else
                        tSobrecupo = false;
                    this.setTieneSobrecupo(tSobrecupo);
                    // The numeric fields arrive as Strings; a non-numeric value makes parseInt
                    // throw NumberFormatException and aborts the lookup before anything is cached.
                    this.setNumSobrecupo(Integer.parseInt((String)numsobrecupo.elementAt(indice)));
                    m_a.setUb(Integer.parseInt((String) ubmin.elementAt(indice)));
                    m_a.setVigencia((String) vigencia.elementAt(indice));
                    this.setUBxTipoPaciente( ubxtipopac);
                    m_a.setNumPacxUb(Integer.parseInt((String) npac_x_ub.elementAt(indice)));
                    this.setTiposPacientes( descpacxtipo);
                }else{
                    // Si no se es la ultima fecha, se debe verificar que la fecha esta entre las fechas f1 y f2
                    if( f1 != null && f2 != null && ((fecha.before(f1) == false) && fecha.before(f2))){
                        m_a.setFechaInicio(f1);// guarda la Fecha de Inicio de Vigencia en Modalidad de Atencion
                        m_a.setFechaTermino(f2);
                    if (tienesobrecupo != null && tienesobrecupo.elementAt(indice) != null && tienesobrecupo.elementAt(indice).equals("S"))
                        tSobrecupo = true;
                    else
                        tSobrecupo = false;
                    this.setTieneSobrecupo(tSobrecupo);
                    this.setNumSobrecupo(Integer.parseInt((String)numsobrecupo.elementAt(indice)));
                    m_a.setUb(Integer.parseInt((String) ubmin.elementAt(indice)));
                    m_a.setVigencia((String) vigencia.elementAt(indice));
                    this.setUBxTipoPaciente( ubxtipopac);
                    m_a.setNumPacxUb(Integer.parseInt((String) npac_x_ub.elementAt(indice)));
                    this.setTiposPacientes( descpacxtipo);
                    }
                }
            }
            // The result is cached even when no row matched. In that case m_a keeps what its
            // constructor set, and the overbooking and patient-type fields keep their earlier
            // values. If several rows match, the last one wins because each match overwrites.
            modalidad_atencion = m_a;
            modalidadCargada = true;
            return m_a;
        }
    }

    /**
     * Uses the same row selection as the overload above but reads a supplied DTO, with no
     * correlative check and no DAO call. It expects every start date and every tienesobrecupo
     * entry to be non-null, since neither is checked here.
     */
    public ModalidadAtencion getModalidadVigente(Date fecha, ModalidadAtencionDTO ma_dto) {

        if ( modalidad_atencion != null && modalidad_atencion.estaFechaEnModalidad(fecha)) {
            return modalidad_atencion;
        }else{
            ModalidadAtencion m_a = new ModalidadAtencion(this);


            Calendar cal = Calendar.getInstance(); //cargo el mes
            cal.setTime(fecha);
            cal.set(cal.get(cal.YEAR), cal.get(cal.MONTH),1);//primer dia del mes
            Date inicio_mes = cal.getTime();
            cal.add(cal.MONTH,1); //Agrego un mes a la fecha
            cal.add(cal.DATE,-1); //Devuelvo un dia para dejar el ultimo dia del mes de la fecha de entrada
            Date fin_mes = cal.getTime(); //Devuelvo la fecha de fin de mes


            Hashtable HashModAtenciones = ma_dto.GetModalidadAtencion(); //Se transforma la ModalidadAtencionDTO a una
                                                                         //tabla de Hash con vectores de resultados
            Vector fechas = (Vector) HashModAtenciones.get("fechavigencia");
            Vector tienesobrecupo = (Vector) HashModAtenciones.get("tienesobrecupo");
            Vector numsobrecupo = (Vector) HashModAtenciones.get("numsobrecupo");
            Vector ubmin = (Vector) HashModAtenciones.get("ubmin");
            Vector vigencia = (Vector) HashModAtenciones.get("vigencia");
            Vector npac_x_ub = (Vector) HashModAtenciones.get("numpaxub");
            Hashtable ubxtipopac = (Hashtable) HashModAtenciones.get("ubxtippac");
            Hashtable descpacxtipo = (Hashtable) HashModAtenciones.get("descxtipo");

            boolean tSobrecupo;
            for (int indice = 0; indice < fechas.size(); indice++) { //usa los vectores
                Date f1 = (Date) fechas.elementAt(indice);
                Date f2 = null;
                if( (indice + 1) < fechas.size()){ //Coge la proxima fecha
                    f2 = (Date) fechas.elementAt(indice + 1);
                }

                // Only the last row, with no following start date, can take this branch.
                if (f2 == null && (fecha.before(f1) == false)) { //si es la ultima fecha de inicio es para esta modalidad
                    m_a.setFechaInicio(f1);//carga los datos en Modalidad de Atencion
                    if (tienesobrecupo.elementAt(indice).equals("S"))
                        tSobrecupo = true;
                    else
                        tSobrecupo = false;
                    this.setTieneSobrecupo(tSobrecupo);
                    this.setNumSobrecupo(Integer.parseInt((String)numsobrecupo.elementAt(indice)));
                    m_a.setUb(Integer.parseInt((String) ubmin.elementAt(indice)));
                    m_a.setVigencia((String) vigencia.elementAt(indice));
                    this.setUBxTipoPaciente( ubxtipopac);
                    m_a.setNumPacxUb(Integer.parseInt((String) npac_x_ub.elementAt(indice)));
                    this.setTiposPacientes( descpacxtipo);
                }else{
                    // Si no se es la ultima fecha, se debe verificar que la fecha esta entre las fechas f1 y f2
                    if (((fecha.before(f1) == false) && fecha.before(f2))){
                        m_a.setFechaInicio(f1);// guarda la Fecha de Inicio de Vigencia en Modalidad de Atencion
                        m_a.setFechaTermino(f2);
                    if (tienesobrecupo.elementAt(indice).equals("S"))
                        tSobrecupo = true;
                    else
                        tSobrecupo = false;
                    this.setTieneSobrecupo(tSobrecupo);
                    this.setNumSobrecupo(Integer.parseInt((String)numsobrecupo.elementAt(indice)));
                    m_a.setUb(Integer.parseInt((String) ubmin.elementAt(indice)));
                    m_a.setVigencia((String) vigencia.elementAt(indice));
                    this.setUBxTipoPaciente( ubxtipopac);
                    m_a.setNumPacxUb(Integer.parseInt((String) npac_x_ub.elementAt(indice)));
                    this.setTiposPacientes( descpacxtipo);
                    }
                }
            }
            modalidad_atencion = m_a;
            modalidadCargada = true;
            return m_a;

        }

    }

    public int getCorrelativoContrato() {

        return correlativo;
    }

    public void setCorrelativoContrato(int correlativoContrato) {

        correlativo = correlativoContrato;
    }

    public int getSinonimoMedicoATA() { return sinonimoMedicoATA; }
    public Centro getCentro() { return centro; }
    public Especialidad getEspecialidad() { return especialidad; }

    public void setTieneSobrecupo(boolean sc){
        this.tieneSobrecupo = sc;
    }

    /**
     * On first use this loads the modality valid at the contract start fecha_inicio, not at any
     * caller date. With no start date it returns the current field without loading, and it leaves
     * modalidadCargada false.
     */
    public boolean getTieneSobrecupo(){
        if (!modalidadCargada){
            if ( fecha_inicio == null )
                return tieneSobrecupo;
            modalidad_atencion = this.getModalidadVigente(fecha_inicio);
            modalidadCargada = true;
        }
        return tieneSobrecupo;
    }

    public void setNumSobrecupo(int nsc){
        this.NumSobrecupo = nsc;
    }

    /**
     * Follows the same lazy rule as getTieneSobrecupo: the first call loads the modality for
     * fecha_inicio, and with no start date the stored value is returned as it is.
     */
    public int getNumSobrecupo(){
        if (!modalidadCargada){
            if ( fecha_inicio == null )
                return NumSobrecupo;
            modalidad_atencion = this.getModalidadVigente(fecha_inicio);
            modalidadCargada = true;
        }
        return NumSobrecupo;
    }

    public void setTiposPacientes(Hashtable tp){
        tiposPacientes = tp;
    }

    /**
     * Never returns null: a missing table is replaced by an empty Hashtable, which is also stored.
     * With no start date the empty table is not stored.
     */
    public Hashtable getTiposPacientes(){
        Hashtable h_vacio = new Hashtable();

        if (!modalidadCargada){
            if ( fecha_inicio == null )
                return h_vacio;
            modalidad_atencion = this.getModalidadVigente(fecha_inicio);
            modalidadCargada = true;
        }
        tiposPacientes = (tiposPacientes != null)?tiposPacientes:h_vacio;
        return tiposPacientes;
    }

    public void setUBxTipoPaciente(Hashtable uXtp){
        UBxTipoPaciente = uXtp;
    }

    /**
     * Unlike getTiposPacientes, this can return null when no table was ever set.
     */
    public Hashtable getUBxTipoPaciente(){
        if (!modalidadCargada){
            if ( fecha_inicio == null )
                return UBxTipoPaciente;
            modalidad_atencion = this.getModalidadVigente(fecha_inicio);
            modalidadCargada = true;
        }
        return UBxTipoPaciente;
    }

     /**
      * Delegates the count of patients of the given type at that date and hour to the agenda.
      */
     public int getCantidadPacienteTipo(int tipoPaciente, Date fecha, Hora hora){
        int cant = 0;
        cant = agenda.getCantidadPacienteTipo(tipoPaciente, fecha, hora);
        return cant;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append("Contrato:\n");
        s.append(agenda);
        return s.toString();
    }

}
