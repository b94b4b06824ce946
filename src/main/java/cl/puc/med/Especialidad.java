/*
 * Represents a specialty whose name, specialty code and center code are loaded lazily. Each of
 * those getters calls cargaDatos when its own field is null, and cargaDatos passes this object to
 * EspecialidadDAO to fill. The SinCarga getters read the fields without loading. The two list
 * methods forward to the DAO without using instance state.
 */
package cl.puc.med;

import cl.puc.med.dao.EspecialidadDAO;

import java.util.Vector;

public class Especialidad {
    private int sinonimo;
    private String   nombreEspecialidad;
    private String   codigoEspecialidad;
    private String   codigoCentro;

    public Especialidad(){
    }

    public Especialidad(int sinonimo){
        this.sinonimo = sinonimo;
    }
    /**
     * Passing a name here means getNombreEspecialidad will not load, but the two code getters
     * still will.
     */
    public Especialidad(int sinonimo, String nombreEspecialidad){
        this.sinonimo = sinonimo;
        this.nombreEspecialidad = nombreEspecialidad;
    }

    public int getSinonimo(){
        return sinonimo;
    }

    public Vector getEspecialidades(){
        Vector especialidades = new Vector();
        EspecialidadDAO especialidad_dao = new EspecialidadDAO();
        especialidades = especialidad_dao.getEspecialidades();
        return especialidades;
    }
    public Vector getEspecialidadesPorCentro(int sin_centro){
        Vector especialidades = new Vector();
        EspecialidadDAO especialidad_dao = new EspecialidadDAO();
        especialidades = especialidad_dao.getEspecialidadesPorCentro(sin_centro);
        return especialidades;
    }

    public String getNombreEspecialidad(){
        if ( nombreEspecialidad == null ) this.cargaDatos();
        return nombreEspecialidad;
    }
    public String getCodigoCentro(){
        // No loaded flag exists, so every read repeats the DAO call while this field stays null.
        if ( codigoCentro == null ) this.cargaDatos();
        return codigoCentro;

    }
    public String getCodigoEspecialidad(){
        if ( codigoEspecialidad == null ) this.cargaDatos();
        return codigoEspecialidad;
    }

    public void setNombreEspecialidad(String nombreEspecialidad) {
        this.nombreEspecialidad = nombreEspecialidad;
    }

    public void setCodigoEspecialidad(String codigoEspecialidad) {
        this.codigoEspecialidad = codigoEspecialidad;
    }

    public void setCodigoCentro(String codigoCentro) {
        this.codigoCentro = codigoCentro;
    }

    void cargaDatos(){
        EspecialidadDAO especialidad_dao = new EspecialidadDAO();
        especialidad_dao.cargaDatos(this);
    }

    public void setSinonimo(int sinonimo) {
        this.sinonimo = sinonimo;
    }
    
    /**
     * Returns null instead of loading when the code has not been set or loaded.
     */
    public String getCodigoEspecialidadSinCarga(){
        return codigoEspecialidad;
    }

    public String getNombreEspecialidadSinCarga() {   
        return nombreEspecialidad;
    }
}
