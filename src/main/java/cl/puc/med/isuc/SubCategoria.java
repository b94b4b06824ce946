/*
 * Subcategory value object identified by its correlativo, holding a description, its parent
 * category, validity, owner and creation date. Its forms are not stored; each request queries
 * SubCategoriaDAO.
 */
package cl.puc.med.isuc;

import cl.puc.med.isuc.dao.SubCategoriaDAO;

import java.util.Vector;

public class SubCategoria
{
  private Configuracion config;
  private int correlativo;
  private String descripcion;
  private Categoria categoria;
  private String vigencia;
  private String dueno;
  private String fechaCreacion;
  
  public SubCategoria( int correlativo, Configuracion cf )
  {
    this.correlativo = correlativo;
    this.config = cf;
    // Stays null until setCategoria; the constructor does not load the parent category.
    this.categoria = null;
  }
  
  public void setDescripcion( String descripcion )
  { this.descripcion = descripcion; }
  
  public String getDescripcion()
  { return descripcion; }
  
  public int getCorrelativo()
  { return correlativo; }

  /**
   * Uses the configuration passed here, not the one stored at construction, and queries again on
   * every call with no caching.
   */
  public Vector getFormularios( Configuracion config )
  {
    SubCategoriaDAO dao = new SubCategoriaDAO(config);
    return dao.selectFormulariosSubcategoria( this );
  }

  public void setCategoria( Categoria categoria )
  { this.categoria = categoria; }

  public Categoria getCategoria()
  { return this.categoria; }

  public void setVigencia( String vigencia )
  { this.vigencia = vigencia; }

  public String getVigencia()
  { return this.vigencia; }
  
  public void setDueno( String dueno )
  { this.dueno = dueno; }
  
  public String getDueno()
  { return this.dueno; }

  public void setFechaCreacion( String fechaCreacion )
  { this.fechaCreacion = fechaCreacion; }

  public String getFechaCreacion()
  { return this.fechaCreacion; }
}
