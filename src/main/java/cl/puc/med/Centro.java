/*
 * Models a center whose details are loaded lazily. The boolean cargado records whether
 * CentroDAO.getDatos has filled this object, and the name, code, CodigoTYC, address and FCE
 * getters call cargaDatos first while it is false. The four-argument constructor marks the object
 * as loaded, so those getters then return only what was passed in. Subcentros and authorized
 * actions accumulate in Vectors that callers receive directly, and the parent link is set
 * separately.
 */
package cl.puc.med;

import cl.puc.med.dao.CentroDAO;

import java.util.Vector;

/**
 * Representacion lógica de un centro e información asociada a el.
 */
public class Centro {

    private int sinonimo; //Codigo del centro

    private String nombreCentro;              //Nombre completo del centro
    private String codigoCentro;              //Codigo de centro
    private String codigoTYC;
    private String direccion;                 //Dirección del Centro
    private boolean FCE_habilitado;
    /**
     * False by default from the no-argument constructor and explicitly from the sinonimo-only
     * ones; it becomes true after cargaDatos or through the four-argument constructor.
     */
    private boolean cargado;

    private Vector subcentros = new Vector();
    private Vector autorizaciones = new Vector();

    private Centro parent;
    
    private int montoFijo;
    private int nDiasGarantías;
    
    public Centro(){
    }

    public Centro(int sinonimo){
        this.sinonimo = sinonimo;
        this.cargado = false;
    }
    public Centro(int sinonimo, String nombreCentro){
        this.sinonimo = sinonimo;
        this.nombreCentro = nombreCentro;
        this.cargado = false;
    }
    public Centro(int sinonimo, String nombreCentro, String codigoCentro, String direccion){
        this.sinonimo = sinonimo;
        this.nombreCentro = nombreCentro;
        this.codigoCentro = codigoCentro;
        this.direccion = direccion;
        // Because cargado is set true here, CodigoTYC() returns this null without querying the
        // DAO.
        this.codigoTYC = null;
        this.cargado = true;
    }

    /**
     * Uses no state of this instance and returns whatever Vector the DAO builds.
     */
    public Vector getCentros(){
        Vector centros = new Vector();
        CentroDAO centro_dao = new CentroDAO();
        centros = centro_dao.getCentros();
        return centros;
    }

    public int getSinonimo(){
        return sinonimo;
    }

    public String getNombre(){
        if ( !this.cargado ) this.cargaDatos();
        return nombreCentro;
    }

    public String getCodigoCentro(){
        if ( !this.cargado ) this.cargaDatos();
        return codigoCentro;
    }
    public String CodigoCentro(){
        if ( !this.cargado ) this.cargaDatos();
        return codigoCentro;
    }
    public String CodigoTYC(){
        if ( !this.cargado ) this.cargaDatos();
        return codigoTYC;
    }
    public String getDireccion(){
        if ( !this.cargado ) this.cargaDatos();
        return direccion;
    }

    public boolean isFCE_Habilitado(){
        if ( !this.cargado ) this.cargaDatos();
        return FCE_habilitado;
    }
    void cargaDatos(){
        CentroDAO centro_dao = new CentroDAO();
        centro_dao.getDatos(this);
        // Set after the DAO call whatever fields it filled, so a completed load is not repeated
        // even if some field is still null.
        this.cargado = true;
    }




    public void setSinonimo(int sinonimo) {
        this.sinonimo = sinonimo;
    }

    public void setNombreCentro(String nombreCentro) {
        this.nombreCentro = nombreCentro;
    }

    public void setCodigoCentro(String codigoCentro) {
        this.codigoCentro = codigoCentro;
    }

    public void setCodigoTYC(String codigoTYC) {
        this.codigoTYC = codigoTYC;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setFCE_habilitado(boolean habilitado) {
        this.FCE_habilitado=habilitado;
    }
    /**
     * Does not call setParent on the subcentro; the parent link is kept separately through
     * setParent.
     */
    public void agregarSubCentro(Centro subcentro){
        subcentros.add(subcentro);
    }
    public void agregarAccionAutorizada(String accion){
        autorizaciones.add(accion);
    }

    /**
     * Returns the internal Vector, so changes the caller makes to it alter this center's list.
     */
    public Vector getSubcentros(){
        return subcentros;
    }

    public Vector getAutorizaciones(){
        return autorizaciones;
    }

    public void setParent(Centro parent) {
        this.parent = parent;
    }

    public Centro getParent() {
        return parent;
    }

    public void setMontoFijo(int montoFijo) {
        this.montoFijo = montoFijo;
    }

    public int getMontoFijo() {
        return montoFijo;
    }

    public void setNDiasGarantías(int nDiasGarantías) {
        this.nDiasGarantías = nDiasGarantías;
    }

    public int getNDiasGarantías() {
        return nDiasGarantías;
    }

    /**
     * Unlike CodigoTYC(), this never triggers cargaDatos, so it returns null until the value is
     * loaded or set.
     */
    public String getCodigoTYC() {
        return codigoTYC;
    }
}
