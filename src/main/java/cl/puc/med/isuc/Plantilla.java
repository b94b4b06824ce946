/*
 * Represents a template identified by a number whose XHTML document and name are loaded through
 * PlantillaDAO on the first call to getNombre, getXHTML or margenMembrete while the cargado flag
 * is false. setXHTML supplies a document directly and marks it loaded, so no DAO read follows.
 * Whether the document has a margenMembrete section is recomputed each time a document is set or
 * loaded; guardar hands the object to PlantillaDAO to save.
 */
package cl.puc.med.isuc;

import cl.puc.med.isuc.dao.PlantillaDAO;

import java.util.Vector;

import org.w3c.dom.Document;

public class Plantilla {
    /**
     * Becomes true after setXHTML or cargar; each lazy getter checks it before reading docXHTML,
     * nombre or margenMembrete.
     */
    private boolean cargado;
    private int correlativo;
    private Document docXHTML;
    private String nombre;
    private Vector formularios; // nunca se llena
    private Configuracion config;
    private boolean margenMembrete;
    private String fechaCreacion;
    private Formulario formularioDuenio;

    public Plantilla(int nro_plantilla, Configuracion config, Formulario duenio){
    	this(nro_plantilla, config);
        formularioDuenio = duenio;
    }
    public Plantilla(int nro_plantilla, Configuracion config){
        correlativo = nro_plantilla;
        this.config = config;
        nombre = "";
        cargado = false;
        formularios = null;
    }
    
    public String getNombre(){
        // If not yet loaded, this replaces any name set through setNombre with the one read by
        // cargar, since setNombre does not set cargado.
        if(!cargado) cargar();
        return nombre;
    }
    
    public int getCorrelativo(){
        return correlativo;
    }

    /**
     * Changing the number does not clear cargado, so an already loaded document is kept.
     */
    public void setCorrelativo(int correlativo){
        this.correlativo = correlativo;
    }

    public void guardar(){
        PlantillaDAO pdao = new PlantillaDAO(config);
        pdao.guardarPlantilla(this);
    }
    
    public void setNombre(String n){
        nombre = n;
    }
    
    public void setXHTML(Document doc){
        docXHTML = doc;
        // True when the document has an element at /html/body/margenMembrete.
        margenMembrete = Util.existeElemento(docXHTML, "/html/body/margenMembrete");
        cargado = true;
    }
    
    public Document getXHTML(){
        if(!cargado) cargar();
        return docXHTML;
    }
    
    private void cargar(){
        PlantillaDAO pdao = new PlantillaDAO(config);
        docXHTML = pdao.getXHTML(this);
        // Called on the same DAO right after getXHTML, so these two calls must keep this order.
        nombre = pdao.getLastReadName();
        // Keeps the text after the first colon; e.g. "code:Name" gives "Name" and "a:b:c" gives
        // "b:c". A name with no colon becomes "Informe".
        if(nombre.indexOf(":") > -1){
            nombre = nombre.substring(nombre.indexOf(":")+1);
        }else{
            nombre = "Informe";
        }
        margenMembrete = Util.existeElemento(docXHTML, "/html/body/margenMembrete");
        cargado = true;
    }
    
    /** indica si la plantilla tiene la seccion margenMembrete
     */
    public boolean margenMembrete(){
        if(!cargado) cargar();
        return margenMembrete;
    }
    
    /**
     * Reads nombre directly without loading, so before a load the name part is "" unless setNombre
     * was called.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("Plantilla "+correlativo+":"+nombre);
        if(formularios != null){
            sb.append(" Formularios:"+formularios.size());            
        }
        if(cargado){
        }
        return sb.toString();
    }

	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public String getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFormularioDuenio(Formulario formularioDuenio) {
		this.formularioDuenio = formularioDuenio;
	}

	public Formulario getFormularioDuenio() {
		return formularioDuenio;
	}

}
