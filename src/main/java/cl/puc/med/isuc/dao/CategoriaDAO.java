/*
 * Database access for report categories and subcategories. Each method builds a PLSQLFunction on
 * the ISUC / jdbc/INFORMESCoreDS source, names the stored function, declares a comma-separated
 * type list, fills 1-based string parameters, executes it and maps rows into Categoria or
 * SubCategoria objects built with the shared Configuracion. Create, modify and delete all go
 * through ISUC_FN_PROC_CATEG_MANT, chosen by an action code in parameter 1. Duplicate-name checks
 * instead run literal SQL through GenericSQLQuery. An SQLException is printed to stderr and turned
 * into an empty or partial Vector, 0, false or "S", so no method throws.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.Categoria;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.SubCategoria;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 *
 *
 * <p>Títle:CategoriaDAO.java</p>
 * <p>Description:Interfaz con la base de datos para los
 *    detalles de las categorías<p>
 *
 */
public class CategoriaDAO
{
  /**
   * Passed to every Categoria and SubCategoria built here, and the source of the USUARIO parameter
   * sent on create and modify.
   */
  private Configuracion config;
  public CategoriaDAO(Configuracion config)
  {
    super();
    this.config = config;
  }

/*Devuelve un Vector de Categorias para el usuario x dada
 */
  public Vector obtieneCategoriasUsuario(String usuario, int correlativoAccion)
  {
    Vector categorias = new Vector();
    try
    {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_CATEGORIAS");
      plsql.setTipos("VARCHAR,VARCHAR,NUMERIC");
      // Parameter order must match the type list: the fixed "5" as VARCHAR, then the user, then
      // the action number.
      plsql.setParametros(1, "5");
      plsql.setParametros(2, usuario);
      plsql.setParametros(3, (new StringBuffer("")).append(correlativoAccion).toString());
      OracleCachedRowSet rs = plsql.execute();
      Categoria c;
      Categoria lastCategoria = null;
      while (rs.next())
      {
        // Only column 1 (id) and column 3 (description) are read; column 2 is ignored.
        int correlativoCategoria = rs.getInt(1);
        String descripcion = rs.getString(3);

        c = new Categoria(correlativoCategoria, config);
        c.setNombre(descripcion);
        categorias.add(c);
      }
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
    catch (SQLException e)
    {
      System.err.println(e.getMessage());
    }
    return categorias;
  }

/*Devuelve un Vector de Sub Categorias de una Categoria dada
 */
  public Vector selectSubCategorias(Categoria categoria)
  {
    Vector subcategorias = new Vector();
    try
    {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_SUBCATEGORIAS");

      plsql.setTipos("NUMERIC,VARCHAR");
      plsql.setParametros(1, (new StringBuffer("")).append(categoria.
                                               getID()).toString());
      // Only two types are declared here, so no action argument is sent; "-1" fills the position
      // where selectSubCategoriasUsuario passes a user name.
      plsql.setParametros(2, "-1");
      OracleCachedRowSet rs = plsql.execute();
      SubCategoria c;
      while (rs.next())
      {
        int correlativoSubCategoria = rs.getInt(1);
        String descripcion = rs.getString(2);

        c = new SubCategoria(correlativoSubCategoria, config);
        c.setDescripcion(descripcion);
        subcategorias.add(c);
      }
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
    catch (SQLException e)
    {
      System.err.println(e.getMessage());
    }
    return subcategorias;
  }

  /*Devuelve un Vector de Sub Categorias de una Categoria dada
   */
    public Vector selectSubCategoriasUsuario(Categoria categoria, String usuario, int correlativoAccion)
    {
      Vector subcategorias = new Vector();
      try
      {
        PLSQLFunction plsql = new PLSQLFunction();
        plsql.init("ISUC", "jdbc/INFORMESCoreDS");
        plsql.setFunction("ISUC_FN_SUBCATEGORIAS");

        plsql.setTipos("NUMERIC,VARCHAR,NUMERIC");
        plsql.setParametros(1, (new StringBuffer("")).append(categoria.
                                                 getID()).toString());
        plsql.setParametros(2, usuario);
        // A correlativoAccion of 0 means parameter 3 is never set; any other value is sent as its
        // decimal string.
        if(correlativoAccion!=0)
          plsql.setParametros(3,(new StringBuffer("")).append(correlativoAccion).toString());
        OracleCachedRowSet rs = plsql.execute();
        SubCategoria c;
        while (rs.next())
        {
          int correlativoSubCategoria = rs.getInt(1);
          String descripcion = rs.getString(2);

          c = new SubCategoria(correlativoSubCategoria, config);
          c.setDescripcion(descripcion);
          subcategorias.add(c);
        }
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
      }
      catch (SQLException e)
      {
        System.err.println(e.getMessage());
      }
      return subcategorias;
    }

  /*Devuelve un Vector de Categorias para mantenedor categoria
 */
  public Vector obtieneCategoriasMantenedor()
  {
    Vector categorias = new Vector();
    try
    {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_CATEGORIAS_MANT");
      // The function is called with no type list and no parameters.
      OracleCachedRowSet rs = plsql.execute();
      Categoria c;
      Categoria lastCategoria = null;
      while (rs.next())
      {
        // Column order here is id, vigencia, descripcion, usuario creación, fecha creación, which
        // differs from the subcategory maintenance query below.
        int correlativoCategoria = rs.getInt(1);
        String vigencia = rs.getString(2);
        String descripcion = rs.getString(3);
        String usuarioCreacion = rs.getString(4);
        String fechaCreacion = rs.getString(5);

        c = new Categoria(correlativoCategoria, config);
        c.setNombre(descripcion);
        c.setVigencia(vigencia);
        c.setUsuarioCreacion(usuarioCreacion);
        c.setFechaCreacion(fechaCreacion);

        categorias.add(c);
      }
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
    catch (SQLException e)
    {
      System.err.println(e.getMessage());
    }
    return categorias;
  }


  /*Devuelve un Vector de Categorias para mantenedor categoria
   */
  public Vector obtieneCategoriasXDescripcionMantenedor(String desc)
  {
    Vector categorias = new Vector();
    try
    {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_CATEGXDESC_MANT");
      plsql.setTipos("VARCHAR");

      // Appending a null desc to a StringBuffer writes the text "null", which is then sent as the
      // search value.
      plsql.setParametros(1, (new StringBuffer("")).append(desc).toString());

      OracleCachedRowSet rs = plsql.execute();
      Categoria c;
      Categoria lastCategoria = null;
      while (rs.next())
      {
        int correlativoCategoria = rs.getInt(1);
        String vigencia = rs.getString(2);
        String descripcion = rs.getString(3);
        String usuarioCreacion = rs.getString(4);
        String fechaCreacion = rs.getString(5);

        c = new Categoria(correlativoCategoria, config);
        c.setNombre(descripcion);
        c.setVigencia(vigencia);
        c.setUsuarioCreacion(usuarioCreacion);
        c.setFechaCreacion(fechaCreacion);

        categorias.add(c);
      }
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
    catch (SQLException e)
    {
      System.err.println(e.getMessage());
    }
    return categorias;
  }


    /*Devuelve un Vector de Sub Categorias para mantenedor categoria
 */
  public Vector obtieneSubCategoriasMantenedor(Categoria categoria)
  {
    Vector subcategorias = new Vector();
    try
    {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_SUBCATEGORIAS_MANT");
      plsql.setTipos("NUMERIC");
      plsql.setParametros(1, (new StringBuffer("")).append(categoria.
                                               getID()).toString());
      OracleCachedRowSet rs = plsql.execute();
      SubCategoria c;
      while (rs.next())
      {
        // Columns come back as id, descripción, vigencia, dueño, fecha.
        int correlativoSubCategoria = rs.getInt(1);
        String descripcion = rs.getString(2);
        String vigencia = rs.getString(3);
        String dueno = rs.getString(4);
        String fecha = rs.getString(5);

        c = new SubCategoria(correlativoSubCategoria, config);
        c.setDescripcion(descripcion);
        c.setVigencia(vigencia);
        c.setDueno(dueno);
        c.setFechaCreacion(fecha);

        subcategorias.add(c);
      }
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
    catch (SQLException e)
    {
      System.err.println(e.getMessage());
    }
    return subcategorias;
  }

  public int grabaCategoria(Categoria categoria)
  {
      String msg = null;
      int correlativo = 0;
      try
      {
          PLSQLFunction plsql = new PLSQLFunction();
          plsql.init("ISUC","jdbc/INFORMESCoreDS");
          plsql.setFunction("ISUC_FN_PROC_CATEG_MANT");
          plsql.setTipos("VARCHAR,VARCHAR,VARCHAR,VARCHAR,NUMERIC");
          // "creaCateg" selects creation, and parameter 5 is "0" because the category has no id
          // yet.
          plsql.setParametros(1, "creaCateg");
          plsql.setParametros(2, (new StringBuffer("")).append(categoria.getNombre()).toString());
          plsql.setParametros(3, (new StringBuffer("")).append(categoria.getVigencia()).toString());
          plsql.setParametros(4, (new StringBuffer("")).append(config.getParameter("USUARIO")).toString());
          plsql.setParametros(5, "0");
          OracleCachedRowSet rs = plsql.execute();
          // Only the first row is read; column 2 carries the new correlativo.
          if (rs.next()) {
              msg = rs.getString(1);
              correlativo = rs.getInt(2);
          }
          if (rs != null) {
              rs.close();
              rs = null;
          }
      }
      catch (SQLException e)
      {
          System.err.println(e.getMessage());
      }
      // Returns 0 when no row came back or an SQLException occurred.
      return correlativo;
  }

  public boolean modificaCategoria(Categoria categoria)
  {
    String msg = null;
    try
      {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC","jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_PROC_CATEG_MANT");
      plsql.setTipos("VARCHAR,VARCHAR,VARCHAR,VARCHAR,NUMERIC");
      // Same function and parameter layout as creation, but with the existing id in position 5.
      plsql.setParametros(1, "modiCateg");
      plsql.setParametros(2, (new StringBuffer("")).append(categoria.getNombre()).toString());
      plsql.setParametros(3, (new StringBuffer("")).append(categoria.getVigencia()).toString());
      plsql.setParametros(4, (new StringBuffer("")).append(config.getParameter("USUARIO")).toString());
      plsql.setParametros(5, (new StringBuffer("")).append(categoria.getID()).toString());
      OracleCachedRowSet rs = plsql.execute();
      if(rs.next()){
        msg = rs.getString(1);
      }
      if (rs != null)
      {
        rs.close();
        rs = null;
      }
    }
    catch (SQLException e)
    {
     System.err.println(e.getMessage());
    }
    // Success requires an exact, case-sensitive "OK" in column 1; a missing row, another message
    // or an error gives false.
    if(msg != null && msg.compareTo("OK")==0){
      return true;
    }else{
      return false;
    }

  }

    public boolean eliminaCategoria(Categoria categoria)
    {
      String msg = null;
      try
        {
        PLSQLFunction plsql = new PLSQLFunction();
        plsql.init("ISUC","jdbc/INFORMESCoreDS");
        plsql.setFunction("ISUC_FN_PROC_CATEG_MANT");
        plsql.setTipos("VARCHAR,VARCHAR,VARCHAR,VARCHAR,NUMERIC");
        plsql.setParametros(1, "eliminaCateg");
        // Delete needs only the id, so positions 2 to 4 are sent as empty strings to keep the
        // five-argument layout.
        plsql.setParametros(2, "");
        plsql.setParametros(3, "");
        plsql.setParametros(4, "");
        plsql.setParametros(5, (new StringBuffer("")).append(categoria.getID()).toString());
        OracleCachedRowSet rs = plsql.execute();
        if(rs.next()){
          msg = rs.getString(1);
        }
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
      }
      catch (SQLException e)
      {
       System.err.println(e.getMessage());
      }
      if(msg != null && msg.compareTo("OK")==0){
        return true;
      }else{
        return false;
      }
    }

    //Escapa las comillas simples para usar el texto dentro de un literal SQL
    private static String escapaLiteral(String texto){
        // Doubling quotes keeps the value inside its literal, e.g. O'Higgins becomes O''Higgins;
        // null passes through and is later appended as "null".
        return texto == null ? null : texto.replace("'", "''");
    }

    //Valida categoria repetida
    public String validaCategoriaRepetidaGrabar(String desCategoria){
        GenericSQLQuery sql;
        String val="N";
        try
              {
                  sql = new GenericSQLQuery();
                  sql.init("ISUC","jdbc/INFORMESCoreDS");
                  sql.setQuerySQL((new StringBuffer("SELECT 'S' ")).append("from isuccate ")
                                  .append("where upper(rtrim(ltrim(DESCRIPCION))) = upper(rtrim(ltrim('").append(escapaLiteral(desCategoria)).append("')))")
                                  .toString()
                                 );
                  OracleCachedRowSet rs = sql.execute();
                  if (rs.next()) {
                      val = rs.getString(1);
                    }
                  }
                  catch (SQLException e)
                  {
                      System.err.println(e.getMessage());
                      // A failed query reports "S", so a database error counts as a duplicate.
                      val = "S";
                  }
                  return val;
    }

    /**
     * Same check, but NOT IN excludes the category being edited, so saving it under its own
     * current name is not reported as a duplicate.
     */
    public String validaCategoriaRepetidaModificar(int correlativo,String desCategoria){
          GenericSQLQuery sql;
          String val="N";
          try
          {
              sql = new GenericSQLQuery();
              sql.init("ISUC","jdbc/INFORMESCoreDS");
              sql.setQuerySQL((new StringBuffer("SELECT 'S' ")).append("from isuccate ")
                              .append("where CORRELATIVO_CATEGORIA not in (").append(correlativo)
                              .append(") and upper(rtrim(ltrim(DESCRIPCION))) = upper(rtrim(ltrim('")
                              .append(escapaLiteral(desCategoria)).append("')))")
                              .toString()
                              );
                              OracleCachedRowSet rs = sql.execute();
                              if (rs.next()) {
                                  val = rs.getString(1);
                              }
          }
          catch (SQLException e)
          {
              System.err.println(e.getMessage());
              val = "S";
          }
          return val;
    }

}
