/*
 * Represents a category identified by a number, with a name, validity and creation data, and a
 * list of Formulario objects that is created on the first addFormulario call. Subcategory and
 * per-user category lookups are delegated to a CategoriaDAO built anew on each call from the
 * Configuracion passed in as an argument, not the one stored at construction.
 */
package cl.puc.med.isuc;

import cl.puc.med.isuc.dao.CategoriaDAO;

import java.util.Vector;

public class Categoria {
    private int idCategoria;
    private String nombre;
    private Vector subCategorias; // subCategorias (opcional)
    private Vector plantillas; // plantillas (opcional)
    private Vector formularios;
    private String vigencia;
    private String fechaCreacion;
    private String usuarioCreacion;
    private Configuracion config;
    
    public Categoria(int nro_categoria, Configuracion config){
        idCategoria = nro_categoria;
        this.config = config;
        nombre = "";
        plantillas = null;
        formularios = null;
    }
    
    /**
     * The vector is created lazily, so getFormularios returns null until the first form is added.
     */
    public void addFormulario(Formulario frmI)
    {
        if(formularios == null){
            formularios = new Vector<Formulario>();
        }
        formularios.add(frmI);
    }
    
    public void setNombre(String n){
        nombre = n;
    }
    
    public String getNombre(){
        return nombre;
    }
    
    public Vector getPlantillas(){
        return plantillas;
    }
    
    /**
     * Returns the live vector, or null when no form has been added yet; callers must check for
     * null.
     */
    public Vector getFormularios()
    {
        return formularios;
    }
    
    public int getID(){
        return idCategoria;
    }
    
    /**
     * Sections whose vector is null are left out; e.g. a category 5 with two forms gives
     * "Categoria 5 Formularios:2" followed by one " - ..." line per form.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("Categoria " + idCategoria);
        if(plantillas != null){
            sb.append(" Plantillas:"+plantillas.size()+"\n");
            for(int i=0;i<plantillas.size();i++){
                sb.append(" - "+plantillas.get(i).toString()+"\n");
            }
        }
        if(formularios != null){
            sb.append(" Formularios:"+formularios.size()+"\n");
            for(int i=0;i<formularios.size();i++){
                sb.append(" - "+formularios.get(i).toString()+"\n");
            }
        }
        return sb.toString();
    }
    
    /**
     * Static lookup that needs no Categoria instance; the filtering by user and action happens in
     * the DAO.
     */
    public static Vector getCategoriasUsuario(Configuracion config, String usuario, int correlativoAccion)
    {
        CategoriaDAO cdao = new CategoriaDAO(config);
        return cdao.obtieneCategoriasUsuario(usuario, correlativoAccion);
    }
    
    public Vector getSubCategoriasUsuario(Configuracion config, String usuario, int correlativoAccion)
    {
        CategoriaDAO cdao = new CategoriaDAO(config);
        return cdao.selectSubCategoriasUsuario(this, usuario, correlativoAccion);
    }

    /**
     * Same as the three-argument overload with correlativoAccion 0; how 0 is treated is decided by
     * CategoriaDAO.
     */
    public Vector getSubCategoriasUsuario(Configuracion config, String usuario)
    {
        CategoriaDAO cdao = new CategoriaDAO(config);
        return cdao.selectSubCategoriasUsuario(this, usuario, 0);
    }
    
    public Vector getSubCategorias(Configuracion config)
    {
        CategoriaDAO cdao = new CategoriaDAO(config);
        return cdao.selectSubCategorias(this);
    }

	public void setVigencia(String vigencia) {
		this.vigencia = vigencia;
	}

	public String getVigencia() {
		return vigencia;
	}

	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public String getFechaCreacion() {
		return fechaCreacion;
	}

	public void setUsuarioCreacion(String usuarioCreacion) {
		this.usuarioCreacion = usuarioCreacion;
	}

	public String getUsuarioCreacion() {
		return usuarioCreacion;
	}
}
