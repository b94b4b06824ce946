package cl.puc.med;

import cl.puc.med.dao.PacienteDAO;

import java.util.Vector;

/**
 * Representacion lógica de un paciente e información asociada a él.
 */
public class Paciente extends Persona{
    /**
     * Once true, OMI data is never reloaded for this instance.
     */
    private boolean pacienteOMICargado = false;

    protected boolean esOMI; //es OMI
    protected Vector interconsultasOMI;
    protected Vector ordenesMedicasOMI;
    private String ficha;
    
    private Convenio convenio; //convenio del paciente
    private Prevision prevision; //prevision del paciente
    
    /**
     * Construye un nuevo paciente a partir de su sinonimo.
     */
    public Paciente(int sinonimo){
        super(sinonimo);
    }

    /**
     * The flag is set after the DAO call, so later getters reuse whatever values that call left.
     */
    private void cargaDatosOMI(){
        PacienteDAO paciente_dao = new PacienteDAO();
        paciente_dao.getDatos(this);
        this.pacienteOMICargado = true;        
    }
    
    /**
     * Returns the number of reservations the DAO returns for this fecha and hora. The result is 0
     * when there are none, and the initial -1 is always replaced.
     */
    public int getCantidadReservasPorFechaHora(String fecha, String hora)
    {
        int cantidadReservas=-1;
        PacienteDAO paciente_dao = new PacienteDAO();        
        Vector vReservas=paciente_dao.getReservas(this, fecha, hora);
        cantidadReservas=vReservas.size();
        return cantidadReservas;
    }    
    

    /**
     * Indica si el paciente es OMI.
     * @return <code>true</code> si el paciente es OMI; <code>false</code> si no lo es.
     */
    public boolean isOMI(){
        if ( !this.pacienteOMICargado ) this.cargaDatosOMI();
        return this.esOMI;
    }

    /**
     * Obtiene las interconsultas de un paciente OMI.
     */
    public Vector getInterconsultasOMI(){
        if ( !this.pacienteOMICargado ) this.cargaDatosOMI();
        return this.interconsultasOMI;
    }
    /**
     * Obtiene las órdenes médicas de un paciente OMI.
     */
    public Vector getOrdenesMedicasOMI(){
        if ( !this.pacienteOMICargado ) this.cargaDatosOMI();
        return this.ordenesMedicasOMI;
    }

    /**
     * Not lazily loaded, and null until set.
     */
    public String getFicha() {
        return ficha;
    }

    public void setFicha(String ficha) {
        this.ficha = ficha;
    }

    /**
     * Does not mark the OMI data as loaded, so the first isOMI call still runs the DAO load.
     */
    public void setEsOMI(boolean esOMI) {
        this.esOMI = esOMI;
    }

    public void setInterconsultasOMI(Vector interconsultasOMI) {
        this.interconsultasOMI = interconsultasOMI;
    }

    public void setOrdenesMedicasOMI(Vector ordenesMedicasOMI) {
        this.ordenesMedicasOMI = ordenesMedicasOMI;
    }
    
    /**
     * Convenio and prevision are only set by callers; nothing here loads them.
     */
    public void setConvenio(Convenio convenio)
    {
        this.convenio = convenio;
    }
    
    public Convenio getConvenio()
    {
        return this.convenio;
    }
    
    public void setPrevision(Prevision prevision)
    {
        this.prevision = prevision;
    }
    
    public Prevision getPrevision()
    {
        return this.prevision;
    }
    
}
