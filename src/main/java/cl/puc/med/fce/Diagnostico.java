/*
 * Holds a diagnosis code, set and description, plus creator, synonym number and synonym flag;
 * instances sort by description.
 */
package cl.puc.med.fce;

public class Diagnostico implements Comparable{
    public String codigo;
    public String conjunto;
    public String descripcion;
    private String usuarioCreacion;
    private int sinonimo;
    private boolean es_sinonimo;
    public Diagnostico(){
    }
    public Diagnostico(String codigo, String conjunto, String descripcion){
	this.codigo = codigo;
	this.conjunto = conjunto;
	this.descripcion = descripcion;
	
    }
    public String getCodigo(){ return this.codigo; }
    public String getDescripcion(){ return this.descripcion; }
    public String getConjunto(){ return this.conjunto; }

    /**
     * Orders by descripcion alone, in case-sensitive String order, so two diagnoses with different
     * codes but equal text compare as 0. A null description, as left by the no-argument
     * constructor, throws NullPointerException.
     */
    public int compareTo(Object o)
    {
	Diagnostico obj = (Diagnostico)o;
	return(getDescripcion().compareTo(obj.getDescripcion()));
    }

    public String getUsuarioCreacion() {
	return usuarioCreacion;
    }

    public void setUsuarioCreacion(String usuarioCreacion) {
	this.usuarioCreacion = usuarioCreacion;
    }

    public int getSinonimo() {
	return sinonimo;
    }

    public void setSinonimo(int sinonimo) {
	this.sinonimo = sinonimo;
    }    

    public void setEs_sinonimo(boolean es_sinonimo) {
	this.es_sinonimo = es_sinonimo;
    }
    public boolean getEs_sinonimo(){
	return es_sinonimo;
    }
}
