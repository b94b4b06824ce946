/*
 * Reads and updates form-related data in an Oracle database, and turns the rows into domain
 * objects such as Plantilla, Registro, SubCategoria and Informe. Data arrives by two routes. Some
 * methods build a fresh PLSQLFunction or GenericSQLQuery on each call and iterate the
 * OracleCachedRowSet it returns. The others borrow a connection from the pool looked up over JNDI
 * at construction, call Comun.ejecutaFuncionPLSQL_rs, and close the result set and then the
 * connection in a finally block. Cached form data comes from FormularioDAOCache. The read methods
 * log SQLException to standard error and return whatever they collected before the failure.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.isuc.Categoria;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.Informe;
import cl.puc.med.isuc.ParametrosConsulta;
import cl.puc.med.isuc.Plantilla;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.SubCategoria;
import cl.puc.med.isuc.Usuario;
import cl.puc.med.isuc.dto.FormularioDTO;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Tiene las funciones de acceso a datos relacionado con un formulario
 */
public class FormularioDAO {
  /**
   * Configuration handed to every domain object built here; consultaFormularios also reads its
   * USUARIO parameter to limit results to that user's subcategories.
   */
  private Configuracion config;
  /**
   * Obtained from FormularioDAOCache.getSingletonObject() in the constructor; getData and
   * clearCache go through it.
   */
  private FormularioDAOCache cache;

  /**
   * Connection pool found by inicializacion; getSubCategorias, buscaWS2 and buscarInformesMultiple
   * each borrow one connection per call and close it in their finally blocks.
   */
  OracleConnectionCacheImpl pdc;
  Context ctx;
  /**
   * Becomes true only after the JNDI lookup succeeds; a failed lookup throws instead, so a
   * constructed instance always has it set.
   */
  boolean inicializado = false;

  /**
   * Se inicializa el DAO con datos de configuración
   * @param config
   */
  public FormularioDAO(Configuracion config) {
    // Runs before config is assigned; if the lookup fails the RuntimeException escapes the
    // constructor and no DAO is created.
    inicializacion();
    this.config = config;
    this.cache = FormularioDAOCache.getSingletonObject();
  }

  public void clearCache() {
    // Delegates to the cache object, so later getData calls see only what the cache holds after
    // clearing.
    cache.clear();
  }


  /**
   * Performs the JNDI lookup of the cached pool data source; the cast throws ClassCastException if
   * the bound object is of another type.
   */
  private void inicializacion() {
    try {
        ctx = new InitialContext();
        pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/INFORMES_CachedPoolDS");

        inicializado = true;
    } catch (NamingException e) {
      e.printStackTrace();
      // The NamingException is wrapped unchecked so callers of the constructor need not declare
      // it.
      throw new RuntimeException(e);
    }
  }

  /**
   * Duplica las comillas simples de un valor que se inserta como literal SQL.
   * Un valor nulo se devuelve tal cual.
   */
  private static String escapaComillas(String valor) {
    // Used for every quoted literal built into the SQL text here; for example ab'c becomes ab''c,
    // so the quote stays part of the value inside '...'.
    if (valor == null)
      return null;
    return valor.replace("'", "''");
  }

  /**
   * Devuelve el valor como literal numérico SQL.
   * Un valor nulo se devuelve como null.
   */
  private static String literalNumerico(String valor) {
    // Parsing through Long means the result holds only an optional minus sign and digits, e.g. "
    // 007 " becomes "7"; text such as "12a" throws NumberFormatException, which
    // consultaFormularios catches.
    if (valor == null)
      return "null";
    return Long.toString(Long.parseLong(valor.trim()));
  }

  /**
   * Se obtiene un vector de plantillas relacionadas a un determinado
   * formulario. Si no posee relación entonces se obtiene un vector vacio
   * de plantillas
   * @param formulario
   * @return
   */
  public Vector selectPlantillas(Formulario formulario) {
    // Starts empty, so a form with no templates, or a query that fails before the first row,
    // yields an empty vector.
    Vector plantillas = new Vector();
    OracleCachedRowSet ors = null;

    try{
      // A new helper per call, initialised with the same two identifiers and data source name used
      // throughout this class.
      PLSQLFunction gsql = new PLSQLFunction();
      gsql.init("ISUC", "jdbc/INFORMESCoreDS");
      gsql.setFunction("ISUC_FN_PLANTILLAS_FORM");
      gsql.setTipos("INTEGER");
      // The form id is the single INTEGER argument, passed as text, e.g. 15 becomes "15".
      gsql.setParametros(1,Integer.toString(formulario.getCorrelativoFormulario()));

      ors = gsql.execute();
      // Columns are read by position: 1 is the template id, 2 its name, 3 its creation date as
      // text.
      while (ors.next()){
        int correlativoPlantilla = ors.getInt(1);
        String nombre = ors.getString(2);
        String fecha   = ors.getString(3);

        // Each template keeps a reference to the form it was read for and to the shared
        // configuration.
        Plantilla p = new Plantilla(correlativoPlantilla,config,formulario);
        p.setNombre(nombre);
        p.setFechaCreacion(fecha);
        plantillas.add(p);
      }
    }
    catch(SQLException ex){
      System.err.println("SQLException en FormularioDAO selectPlantillas "+ex.getMessage());
    } finally {
      // Runs on both the normal and the failing path, so the row set is closed even after an
      // SQLException.
      if (ors != null) {
        try {
          ors.close();
          ors = null;
        } catch (SQLException e) {
          e.printStackTrace(System.err);
        }
      }
    }
    return plantillas;
  }

  /**
   * Obtiene desde el cache los datos del formulario indicado
   * @param f  Formulario del cual se desean los datos
   * @return  Datos del formulario
   */
  public FormularioDTO getData(Formulario f) {
    // The cache is keyed by the form id as a string, e.g. form 15 is looked up under "15".
    FormularioDTO dto = cache.getFormulario(""+f.getCorrelativoFormulario());
    return dto;
  }

  /**
   * Se pide una lista de parejas nombre vista datos en formato XML
   * de un formulario relacionado, especificando el nombre de la relacion
   * de ambos formularios
   * @param f  Formulario que se encuentra relacionado
   * @param tipoRelacionForm  Nombre de la relación
   * @return  Vector de Formularios que se deben mostrar en la GUI
   */
  public Vector selectFormulariosRelacionados(Formulario f,
                                              String tipoRelacionForm) {
    // One FormularioDTO per returned row; order follows the row set.
    Vector formularios = new Vector();
    OracleCachedRowSet ors = null;
    Clob clob = null;
    // Reused across rows and replaced after each one, so one form's XML does not run into the next
    // form's text.
    StringBuffer stringXML = new StringBuffer();
    String descripcion = "N/A";
    int correlativoFormulario = 0;
    boolean xmldb = false;

    try {
      PLSQLFunction gsql = new PLSQLFunction();
      gsql.init("ISUC", "jdbc/INFORMESCoreDS");
      gsql.setFunction("isuc_fn_obtiene_forms_rel");
      // Two arguments: the form id as NUMERIC and the relation name as VARCHAR, in that order.
      gsql.setTipos("NUMERIC,VARCHAR");
      gsql.setParametros(1,Integer.toString(f.getCorrelativoFormulario()));
      gsql.setParametros(2,tipoRelacionForm);

      ors = gsql.execute();
      while (ors.next()){
        // obtiene el clob con el XML del formulario
        FormularioDTO dto = new FormularioDTO();
        descripcion = ors.getString("DESCRIPCION");
        clob = ors.getClob("COLUMNXML");

        int i = 0;
        correlativoFormulario = ors.getInt("CORRELATIVO_ESTR_FORMULARIO");
        // The CLOB is copied one character at a time into stringXML until read returns -1.
        Reader reader = clob.getCharacterStream();
        try {
          while ((i = reader.read()) != -1) {
            stringXML.append((char) i);
          }
        }
        catch (IOException ioe) {
          System.err.println(
              "IOException atrapada en FormularioDAO.selectFormularioRelacionado:" +
              ioe.getMessage());
          // On a read error the partial text is dropped, so the DTO carries an empty string
          // instead of truncated XML; the row is still added.
          stringXML = new StringBuffer();
            }
        finally {
          // The reader is closed whether or not the copy finished.
          try {
            reader.close();
          } catch (IOException e) {
            e.printStackTrace(System.err);
          }
        }

        // Reset for every row so a true value from an earlier row does not carry over; only "1" in
        // XMLDB sets it, while null or any other value leaves it false.
        xmldb = false;
        String _xmldb = ors.getString("XMLDB");
        if (_xmldb != null) {
          if (_xmldb.equalsIgnoreCase("1")) {
            xmldb = true;
          }
        }

        dto.setStringXML(stringXML.toString());
        dto.setNombre(descripcion);
        dto.setXMLDBEnabled(xmldb);
        dto.setCorrelativoFormulario(correlativoFormulario);

        formularios.add(dto);
        // Fresh buffer for the next row, matching the reset done after a read error.
        stringXML = new StringBuffer();
      }
    }
    catch (SQLException ex) {
      System.err.println(
          "SQLException en FormularioDAO.selectFormularioRelacionado:" +
          ex.getMessage());
    } finally {
      if (ors != null) {
        try {
          ors.close();
          ors = null;
        } catch (SQLException e) {
          e.printStackTrace(System.err);
        }
      }
    }
    return formularios;
  }

  /**
   * Obtiene un vector de registros formateados asociados al formulario.
   * Si el formulario no tiene registros asociados, entonces se obtiene un
   * vector con 0 objetos. El registro posee información mínima.
   * @param formulario Formulario del cual se desea obtener su lista de registros
   * @return   Vector de Registros
   */
  public Vector selectRegistros(Formulario formulario) {
    // Records come from a PL/SQL function taking the form id as its only INTEGER argument.
    Vector registros = new Vector();
    try{
      PLSQLFunction gsql = new PLSQLFunction();
      gsql.init("ISUC", "jdbc/INFORMESCoreDS");
      gsql.setFunction("ISUC_FN_CORRELATIVO_DATOS_FORM");
      gsql.setTipos("INTEGER");
      gsql.setParametros(1,Integer.toString(formulario.getCorrelativoFormulario()));

      OracleCachedRowSet ors = gsql.execute();
      // Columns by position: 1 record id, 2 creating user, 3 creation date, 4 approval date, 5
      // approving user, 6 state.
      while (ors.next()) {
        int correlativoRegistro = ors.getInt(1);
        Registro r = null;
        r = new Registro(correlativoRegistro,config);

        String usuario = ors.getString(2);
        r.setUsuario(usuario);

        String fechaCreacion = ors.getString(3);
        r.setFechaCreacion(fechaCreacion);

        String fechaAprobacion = ors.getString(4);
        r.setFechaAprobacion(fechaAprobacion);

        String usuarioAprobacion = ors.getString(5);
        r.setUsuarioAprobacion(usuarioAprobacion);

        String estado = ors.getString(6);
        r.setEstado(estado);

        registros.add(r);
      }

      // Reached only when every row was read; the catch below then returns the records gathered so
      // far.
      ors.close();
    }
    catch (SQLException ex) {
      System.err.println(
          "SQLException en FormularioDAO selectRegistros " + ex.getMessage());

    }
    return registros;
  }

  /**
   * Devuelve las subcategorias relacionadas a un determinado formulario
   * Si no posee asociaciones se obtiene un vector con 0 objetos
   * @param correlativoFormulario
   * @return
   */
  public Vector getSubCategorias(int correlativoFormulario) {
    // Each SubCategoria gets its id from column 1 and its description from column 2.
    Vector subs = new Vector();
    Connection c = null;
    ResultSet ors = null;
    try{
      c=pdc.getConnection();
      // The form id is passed as text with the matching type list "NUMERIC".
      ors = Comun.ejecutaFuncionPLSQL_rs(c,"ISUC_FN_SUBCATEGORIAS_FORM", ""+correlativoFormulario, "NUMERIC");

      while (ors.next()){
        int correlativoSubCategoria = ors.getInt(1);
        String descripcion = ors.getString(2);

        SubCategoria s = new SubCategoria(correlativoSubCategoria, config);
        s.setDescripcion(descripcion);
        subs.add(s);
      }
    }
    catch(SQLException ex){
      System.err.println("SQLException en FormularioDAO selectRegistros "+ex.getMessage());
    }
    finally
    {
      // The result set is closed before the connection, each inside its own try, so a failure
      // closing one still lets the other close.
      try
      {
          if(ors!=null)ors.close();
          ors=null;
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
      try
      {
          if(c!=null){c.close();}
          c=null;
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
    }
    return subs;
  }


  /**
   * Obtiene un vector de registros formateados para cumplir con el criterio
   * de los parámetros pasados
   * @param correlativoFormulario Formulario del cual se desea obtener su lista de registros
   * @return   Vector de Registros
   */
  public Object[] consultaFormularios(int correlativoFormulario , ParametrosConsulta prmc,
      String _correlativoCategoria,String _correlativoSubCategoria) {
    // The SQL is assembled as text in three parts: a fixed select list, a WHERE part chosen by
    // which ids are non-zero, then clauses common to all cases plus the optional filters from
    // prmc.
    Vector registros = new Vector();
    try{
      StringBuffer sb = new StringBuffer();
      // Columns 1 to 7 are read by position below; dates come back as formatted strings.
      sb.append("SELECT r.CORRELATIVO_DATOS_FORMULARIO, r.USUARIO_CREACION , to_char(r.FECHA_CREACION,'dd-mm-yyyy')");
      sb.append(", to_char(r.FECHA_APROBACION,'dd-mm-yyyy hh:mi'), r.USUARIO_APROBACION, r.ESTADO, f.descripcion"); // 1..7

      sb.append(", r.datos_formulario_xml.extract('//data/paciente/nombre_completo/text()').GETSTRINGVAL() nombrecompleto");  // 8
      sb.append(", r.datos_formulario_xml.extract('//data/paciente/rut/text()').GETSTRINGVAL() rut"); //9
      sb.append(", r.correlativo_subcategoria subcategoria"); // 10

      // Column 11 is -1 when the record has no report row, because of nvl together with the outer
      // join added later.
      sb.append(", nvl(i.correlativo_informe,-1) informe"); // 11

      sb.append(" FROM ISUCDATOFORM r, ISUCESTRFORM f, ISUC_DATOS_INFORME i ");

      // A non-zero form id filters by that form and by the given subcategory; the per-form header
      // table, named by suffixing the id (form 12 gives XMLDB_HEADER_F12, alias x), is joined only
      // when prmc has non-blank extra parameters.
      if (correlativoFormulario != 0) {
        // busqueda por formulario
        if (prmc.getOtrosParametros() != null &&
            prmc.getOtrosParametros().trim().length() > 0) {
                sb.append(", XMLDB_HEADER_F" + correlativoFormulario + " x ");
                sb.append(
                            "WHERE x.correlativo_datos_formulario=r.correlativo_datos_formulario AND "
                        );
        } else {
            sb.append("WHERE ");
        }
        sb.append("r.CORRELATIVO_ESTR_FORMULARIO =" + correlativoFormulario);
        sb.append(" AND r.CORRELATIVO_SUBCATEGORIA = " + literalNumerico(_correlativoSubCategoria));
      }
      else {
        // With form id 0, a subcategory other than "0" filters on it alone; the comparison is on
        // text, so "00" does not count as zero.
        if (!_correlativoSubCategoria.equalsIgnoreCase("0")){
          sb.append("WHERE r.CORRELATIVO_SUBCATEGORIA = " + literalNumerico(_correlativoSubCategoria));
        }
        else {
          // With both ids "0" but a category given, the subcategory and classification tables are
          // joined so records are limited to forms of subcategories in that category.
          if (!_correlativoCategoria.equalsIgnoreCase("0")){
            sb.append(" ,ISUCSUBCATE s, ISUCCLFO c ");
            sb.append("WHERE s.correlativo_categoria="+literalNumerico(_correlativoCategoria));
            sb.append(" and s.CORRELATIVO_SUBCATEGORIA = c.correlativo_subcategoria and c.correlativo_estr_formulario=f.correlativo_estr_formulario");
            sb.append(" and r.CORRELATIVO_SUBCATEGORIA = s.correlativo_subcategoria");
          }
          else {
            // No filter at all still opens a WHERE, so every clause appended next can start with
            // AND in every branch.
            sb.append("WHERE 1=1");
          }
        }

      }
      // Every branch ends inside an open WHERE, so these common joins are appended as AND
      // conditions.
      sb.append(" AND r.CORRELATIVO_ESTR_FORMULARIO = f.CORRELATIVO_ESTR_FORMULARIO");
      // Excludes forms that appear as the second form of a relation with code 'ACT'.
      sb.append("         and f.CORRELATIVO_ESTR_FORMULARIO not in (Select CORRELATIVO_ESTR_FORMULARIO_2");
      sb.append("                                                   from   isucrelform");
      sb.append("                                                   where  CODIGO_TIPO_RELACION_FORM = 'ACT')");
      // The (+) makes this an Oracle outer join, so records with no report row still appear.
      sb.append(" and r.correlativo_datos_formulario=i.correlativo_datos_formulario(+)");
      // Keeps only subcategories where the configured user has a profile with an action id from 1
      // to 4 inclusive.
      sb.append("  AND r.correlativo_subcategoria IN (select distinct c.correlativo_subcategoria");
      sb.append(" FROM ISUC_CONF_USU c, ISUC_ARMA_PERFIL p");
      sb.append(" WHERE c.usuario_login='" + escapaComillas(config.getParameter("USUARIO")) + "'");
      sb.append(" AND p.correlativo_perfil=c.correlativo_perfil");
      sb.append(" AND p.correlativo_accion>=1 and p.correlativo_accion<=4)");



      // se agregan las clausulas
      if ( prmc.getEstados() != null )
        sb.append(" AND r.ESTADO IN "+prmc.getEstados());
      // The states text is appended right after IN, so it must already be a parenthesised list
      // such as ('A','R'); the creation-date text is appended with no space, so it must begin with
      // its operator, e.g. ">= sysdate-7".
      if (prmc.getFechaCreacion() != null)
        sb.append(" AND r.FECHA_CREACION"+prmc.getFechaCreacion());
      if (prmc.getUsuario() != null)
        sb.append(" AND r.USUARIO_CREACION='"+escapaComillas(prmc.getUsuario())+"'");
      // Appended verbatim, so this text must begin with its own AND.
      if (prmc.getOtrosParametros() != null)
        sb.append( prmc.getOtrosParametros() );

      // Newest records first, by descending record id.
      sb.append(" order by r.correlativo_datos_formulario desc");

      // Built once and used for every row to read the access actions for that row's subcategory.
      Usuario usuario = new Usuario(config);

      GenericSQLQuery gsql = new GenericSQLQuery();
      gsql.init("ISUC", "jdbc/INFORMESCoreDS");
      gsql.setQuerySQL(sb.toString());

      OracleCachedRowSet ors = gsql.execute();
      while (ors.next()) {
        int correlativoRegistro = ors.getInt(1);
        Registro r = null;
        r = new Registro(correlativoRegistro,config);

        String usuarioCreacion = ors.getString(2);
        r.setUsuario(usuarioCreacion);

        String fechaCreacion = ors.getString(3);
        r.setFechaCreacion(fechaCreacion);

        String estado = ors.getString(6);
        r.setEstado(estado);

        String nombreFormulario = ors.getString(7);
        r.setData("FORMULARIO",nombreFormulario);

        // Null name and identifier become "" so setData always stores a string and the RUT check
        // below compares against text.
        String nombreCompleto = ors.getString(8);
        if (nombreCompleto==null)
          nombreCompleto = "";
        r.setData("NOMBRE",nombreCompleto);

        String rut = ors.getString(9);
        if (rut== null)
          rut ="";
        r.setData("RUT",rut);

        int corrSubc = ors.getInt(10);
        // One lookup per row, for the row's subcategory from column 10.
        String access = usuario.getObtieneAccionesSubCategoria(corrSubc);
        r.setData("ACCESS",access);

        int corrInforme = ors.getInt(11);
        // Stored as text, so "-1" marks a record with no report.
        r.setData("INFORME",""+corrInforme);

        // The RUT filter runs here in Java after the query, ignoring case; with no RUT in prmc
        // every row is kept, and a row without an identifier ("") passes only if the requested RUT
        // is "".
        if (prmc.getRUT()==null || (prmc.getRUT()!=null && prmc.getRUT().equalsIgnoreCase(rut)) )
          registros.add(r);
      }

      ors.close();
    }
    catch (SQLException ex) {
      System.err.println(
          "SQLException en FormularioDAO selectRegistros " + ex.getMessage());

    }
    catch (NumberFormatException ex) {
      // Raised by literalNumerico before any query runs, so the method then returns an empty
      // array.
      System.err.println(
          "NumberFormatException en FormularioDAO consultaFormularios " + ex.getMessage());
    }
    // Converted to an array only at the end, so a failure while reading rows still returns the
    // records added before it.
    return registros.toArray();
  }

/**
 * Definida para WebService.
 * @param correlativoFormulario
 * @param rut
 * @return
 */
  public Vector buscaWS(int correlativoFormulario, String rut) {
    // One Informe per matching row, each holding one Registro that links to its form, subcategory
    // and category.
    Vector informes = new Vector();
    try {
      StringBuffer sb = new StringBuffer();

      // The requested identifier is echoed back as the rut column; with a null argument the
      // literal becomes the text null and the check below rejects every row.
      sb.append(" SELECT '" + escapaComillas(rut) + "' rut,");

      sb.append(
          " r.CORRELATIVO_DATOS_FORMULARIO registro, r.USUARIO_CREACION usuario_creacion, to_char(r.FECHA_CREACION,'dd-mm-yyyy hh24:mi') fecha_creacion,");

      sb.append(" r.USUARIO_APROBACION usuario_aprobacion, to_char(r.FECHA_APROBACION,'dd-mm-yyyy hh:mi') fecha_aprobacion, ");

      sb.append(" r.correlativo_subcategoria subcategoria, t.correlativo_categoria categoria, s.descripcion descripcion_subcategoria, t.descripcion descripcion_categoria,");

      sb.append(" i.correlativo_informe informe, i.confidencial confidencial");

      // The per-form header table name and the XML namespace in extractValue are both built from
      // the form id, so the id selects which header table is searched.
      sb.append(
          " FROM ISUCDATOFORM r, ISUCESTRFORM f, ISUC_DATOS_INFORME di, ISUCCATE t, ISUCINFO i,ISUCSUBCATE s, XMLDB_HEADER_F" +
          correlativoFormulario + " x");

      sb.append(" WHERE");
      sb.append("    r.correlativo_estr_formulario=" + correlativoFormulario +
                " and");
      // Only records in state 'A' are returned, and the inner joins keep only records linked to a
      // report.
      sb.append("    r.estado='A' and");

      sb.append("    s.correlativo_categoria=t.correlativo_categoria and");
      sb.append("    s.CORRELATIVO_SUBCATEGORIA=r.correlativo_subcategoria AND");

      sb.append("    r.CORRELATIVO_ESTR_FORMULARIO = f.CORRELATIVO_ESTR_FORMULARIO AND");
      sb.append("    r.correlativo_datos_formulario = di.correlativo_datos_formulario AND");
      sb.append("    i.correlativo_informe = di.correlativo_informe");

      sb.append(
          " AND x.correlativo_datos_formulario = r.correlativo_datos_formulario");
      sb.append(
          " and extractValue(x.header,'/isuc:data/paciente/rut/text()','xmlns:isuc=\"http://www.med.puc.cl/2005/informes/schemaF" +
          correlativoFormulario + ".xsd\"')='" + escapaComillas(rut) + "'");


      new Usuario(config);

      GenericSQLQuery gsql = new GenericSQLQuery();
      gsql.init("ISUC", "jdbc/INFORMESCoreDS");
      gsql.setQuerySQL(sb.toString());
      OracleCachedRowSet ors = gsql.execute();
      while (ors.next()) {
        String rrut = ors.getString("rut");

        // The echoed value is compared with the argument ignoring case; a non-null argument always
        // matches its own echo.
        if (rrut != null && rrut.equalsIgnoreCase(rut)) {
          int correlativoRegistro = ors.getInt("registro");
          String usuarioCreacion = ors.getString("usuario_creacion");
          String fechaCreacion = ors.getString("fecha_creacion");
          String usuarioAprobacion = ors.getString("usuario_aprobacion");
          String fechaAprobacion = ors.getString("fecha_aprobacion");
          int correlativoSubcategoria = ors.getInt("subcategoria");
          int correlativoCategoria = ors.getInt("categoria");
          String descripcionSubcategoria = ors.getString("descripcion_subcategoria");
          String descripcionCategoria = ors.getString("descripcion_categoria");
          int correlativoInforme = ors.getInt("informe");
          String confidencial = ors.getString("confidencial");

          // Builds the chain Categoria, SubCategoria, Formulario, Registro, Informe from the
          // columns of a single row.
          Categoria c = new Categoria(correlativoCategoria, config);
          c.setNombre(descripcionCategoria);
          SubCategoria s = new SubCategoria(correlativoSubcategoria, config);
          s.setDescripcion(descripcionSubcategoria);

          s.setCategoria(c);

          Formulario f = new Formulario(correlativoFormulario, s, config);

          Registro r = new Registro(correlativoRegistro,config);
          // Both record and report get state "A", matching the record filter in the query.
          r.setEstado("A");
          r.setFechaCreacion(fechaCreacion);
          r.setUsuario(usuarioCreacion);
          r.setFechaAprobacion(fechaAprobacion);
          r.setUsuarioAprobacion(usuarioAprobacion);
          r.setFormulario(f);

          Informe i = new Informe(correlativoInforme, config);
          i.setEstado("A");
          // Only "1", in any case, marks the report confidential; any other value leaves it
          // non-confidential.
          i.setConfidencial(confidencial.equalsIgnoreCase("1")?true:false);
          i.addRegistro(r);

          informes.add(i);
        }
      }
      ors.close();
    }
    catch (SQLException ex) {
      System.err.println(
          "SQLException en FormularioDAO selectRegistros " + ex.getMessage());

    }
    return informes;
  }

  /**
   * Same object graph as buscaWS, but the search runs inside a PL/SQL function and states come
   * from the row instead of being fixed.
   */
  public Vector buscaWS2(int correlativoFormulario,int correlativo_subcategoria, String rut) {
      Vector informes = new Vector();
      Connection c=null;
      ResultSet ors=null;

      try
      {
        c= pdc.getConnection();
        // The three arguments are joined with commas to match the comma-separated type list, e.g.
        // form 12 and subcategory 3 give "12,3," followed by the rut.
        ors = Comun.ejecutaFuncionPLSQL_rs(c,"ISUC_FN_BUSCAR_INFORMES",
                                           ""+correlativoFormulario+","+correlativo_subcategoria+","+rut, "NUMERIC,NUMERIC,VARCHAR");



        while (ors.next()) {
          String rrut = ors.getString("rut");

          // Rows whose returned identifier differs from the requested one, ignoring case, or is
          // null are skipped.
          if (rrut != null && rrut.equalsIgnoreCase(rut)) {
            int correlativoRegistro = ors.getInt("registro");
            String usuarioCreacion = ors.getString("usuario_creacion");
            String fechaCreacion = ors.getString("fecha_creacion");
            String usuarioAprobacion = ors.getString("usuario_aprobacion");
            String fechaAprobacion = ors.getString("fecha_aprobacion");
            String descripcionFormulario = ors.getString("descripcion_formulario");
            int correlativoSubcategoria = ors.getInt("subcategoria");
            int correlativoCategoria = ors.getInt("categoria");
            String descripcionSubcategoria = ors.getString("descripcion_subcategoria");
            String descripcionCategoria = ors.getString("descripcion_categoria");
            int correlativoInforme = ors.getInt("informe");
            String confidencial = ors.getString("confidencial");
            // Record state and report state are separate columns and are set on their own objects.
            String estadoR = ors.getString("estador");
            String estadoI = ors.getString("estadoi");

            Categoria c1 = new Categoria(correlativoCategoria, config);
            c1.setNombre(descripcionCategoria);
            SubCategoria s = new SubCategoria(correlativoSubcategoria, config);
            s.setDescripcion(descripcionSubcategoria);

            s.setCategoria(c1);

            Formulario f = new Formulario(correlativoFormulario, s, config);
            // Unlike buscaWS, the form's name is filled from the row as well.
            f.setNombre(descripcionFormulario);

            Registro r = new Registro(correlativoRegistro, config);
            r.setEstado(estadoR);
            r.setFechaCreacion(fechaCreacion);
            r.setUsuario(usuarioCreacion);
            r.setFechaAprobacion(fechaAprobacion);
            r.setUsuarioAprobacion(usuarioAprobacion);
            r.setFormulario(f);

            Informe i = new Informe(correlativoInforme, config);
            i.setEstado(estadoI);
            i.setConfidencial(confidencial.equalsIgnoreCase("1") ?
                              true : false);
            i.addRegistro(r);

            informes.add(i);
          }
        }
      }
      catch (SQLException ex)
      {
        System.err.println(    "SQLException en FormularioDAO selectRegistros " + ex.getMessage());
      }
      finally
      {
          // Same closing order as getSubCategorias: result set first, then connection, each in its
          // own try.
          try
          {
              if(ors!=null)ors.close();
              ors=null;
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
          try
          {
              if(c!=null){c.close();}
              c=null;
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
      }
      return informes;
  }

  /**
   * Takes lists of form ids and subcategory ids as single strings, so one call can cover several
   * forms; each row brings its own form id.
   */
  public Vector buscarInformesMultiple(String correlativosFormularios, 
                                       String correlativosSubcategorias, 
                                       String rut) {
      Vector informes = new Vector();
      Connection c=null;
      ResultSet ors=null;

      try
      {
        c= pdc.getConnection();
        // The three arguments and the type list are joined with ";", and that separator is passed
        // as the last argument.
        ors = Comun.ejecutaFuncionPLSQL_rs(c,"ISUC_FN_BUSCAR_INFORMES_MULTI",
                                           correlativosFormularios + ";" +
                                           correlativosSubcategorias + ";" +
                                           rut,
                                           "VARCHAR;VARCHAR;VARCHAR", ";");



        while (ors.next()) {
          String rrut = ors.getString("rut");
          // Centre, specialty and doctor fields are read for every row before the filter; getInt
          // returns 0 for NULL in the numeric ones.
          String centro_cod = ors.getString("centro_codigo");
          String centro_desc = ors.getString("centro_desc");
          int espec_sin = ors.getInt("especialidad_sin");
          String espec_cod = ors.getString("especialidad_cod");
          String espec_nom = ors.getString("especialidad_nom");
          int med_sin = ors.getInt("medico_sin");
          String med_nom = ors.getString("medico_nombre");
          
          // Only a null identifier skips the row; there is no comparison with the requested rut
          // here.
          if (rrut != null) {
            int correlativoRegistro = ors.getInt("registro");
            String usuarioCreacion = ors.getString("usuario_creacion");
            String fechaCreacion = ors.getString("fecha_creacion");
            String usuarioAprobacion = ors.getString("usuario_aprobacion");
            String fechaAprobacion = ors.getString("fecha_aprobacion");
            int correlativoFormulario = ors.getInt("correlativo_formulario");
            String descripcionFormulario = ors.getString("descripcion_formulario");
            int correlativoSubcategoria = ors.getInt("subcategoria");
            int correlativoCategoria = ors.getInt("categoria");
            String descripcionSubcategoria = ors.getString("descripcion_subcategoria");
            String descripcionCategoria = ors.getString("descripcion_categoria");
            int correlativoInforme = ors.getInt("informe");
            int correlativoPlantilla = ors.getInt("plantilla");
            String confidencial = ors.getString("confidencial");
            String estadoR = ors.getString("estador");
            String estadoI = ors.getString("estadoi");

            Categoria c1 = new Categoria(correlativoCategoria, config);
            c1.setNombre(descripcionCategoria);
            SubCategoria s = new SubCategoria(correlativoSubcategoria, config);
            s.setDescripcion(descripcionSubcategoria);

            s.setCategoria(c1);

            Formulario f = new Formulario(correlativoFormulario, s, config);
            f.setNombre(descripcionFormulario);

            Registro r = new Registro(correlativoRegistro, config);
            r.setEstado(estadoR);
            r.setFechaCreacion(fechaCreacion);
            r.setUsuario(usuarioCreacion);
            r.setFechaAprobacion(fechaAprobacion);
            r.setUsuarioAprobacion(usuarioAprobacion);
            r.setFormulario(f);
            
            // Text fields are set only when non-null, leaving the Registro's own values otherwise,
            // while both numeric fields are always set, possibly to 0.
            if (centro_cod != null)
                r.setCentroCodigo(centro_cod);
            if (centro_desc != null)
                r.setCentroDescripcion(centro_desc);
            r.setEspecialidadSinonimo(espec_sin);
            if (espec_cod != null)
                r.setEspecialidadCodigo(espec_cod);
            if (espec_nom != null)
                r.setEspecialidadNombre(espec_nom);
            r.setMedicoSinonimo(med_sin);            
            if (med_nom != null)
                r.setMedicoNombre(med_nom);
            
            Informe i = new Informe(correlativoInforme, config);
            i.setEstado(estadoI);
            i.setConfidencial(confidencial.equalsIgnoreCase("1") ?
                              true : false);
            i.addRegistro(r);
            // The template id is recorded on the report; it is 0 when the column is NULL.
            i.setCorrelativoPlantilla(correlativoPlantilla);

            informes.add(i);
          }
        }
      }
      catch (SQLException ex)
      {
        System.err.println(    "SQLException en FormularioDAO selectRegistros " + ex.getMessage());
      }
      finally
      {
          try
          {
              if(ors!=null)ors.close();
              ors=null;
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
          try
          {
              if(c!=null){c.close();}
              c=null;
          }
          catch(Exception e)
          {
              e.printStackTrace();
          }
      }
      return informes;
  }
  
  /**
   * Marca un formulario como reporte.
   * @param formulario
   * @throws Exception si no se pudo realizar la operación
   */
  public void haceReporteFormulario(Formulario formulario) throws Exception {
    // Rejects a null form before any SQL is built.
    if (formulario == null)
      throw new Exception("El formulario no ha sido cargado satisfactoriamente");
    try {
      StringBuffer update = new StringBuffer();
      // Sets ES_REPORTE to 'S' on the row whose id matches the form's id.
      update.append(
          "UPDATE ISUCESTRFORM F SET ES_REPORTE= 'S' WHERE F.CORRELATIVO_ESTR_FORMULARIO=" +
          formulario.getCorrelativoFormulario());
      GenericSQLQuery gsql = new GenericSQLQuery();
      gsql.init("ISUC", "jdbc/INFORMESCoreDS");
      gsql.setQuerySQL(update.toString());
      gsql.executeUpdate();
    }
    catch (Exception ex) {
      // Any failure is thrown again as a plain Exception carrying only the message, so the
      // original type and stack trace are not kept.
      throw new Exception(ex.getMessage());

    }
  }
}
