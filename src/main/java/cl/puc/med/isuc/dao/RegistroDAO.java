/*
 * Saves and loads form data records in an Oracle database, mostly by calling stored functions
 * through PLSQLFunction on the "jdbc/INFORMESCoreDS" data source. The record's XML document
 * carries its own key in the root "sinonimo" attribute. guardarRegistro uses that key to choose
 * between updating an existing row and creating a new one: it takes a key from a sequence
 * function, inserts a placeholder row, then writes the XML. The loading methods fill the Registro
 * passed in, while the query methods build new Registro or Informe objects. Database failures are
 * written to standard error and come back as status strings, empty Vectors or unchanged objects
 * rather than exceptions. The configured USUARIO parameter is passed as the acting user on writes.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Formulario;
import cl.puc.med.isuc.Informe;
import cl.puc.med.isuc.Plantilla;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.SubCategoria;
import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.pool.OracleConnectionCacheImpl;
import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RegistroDAO {

  private Configuracion config;  
  /**
   * Connection cache set once at construction; only cargarRegistro draws connections from it,
   * while the PLSQLFunction calls name their own data source.
   */
  OracleConnectionCacheImpl pdc;
  /**
   * Naming context kept after construction so obtenerConexion can look up further data sources by
   * name.
   */
  Context ctx;
  boolean inicializado = false;  

	/**
	 * The lookup runs before config is stored, so an instance that constructs successfully always
	 * holds pdc and ctx.
	 */
	public RegistroDAO(Configuracion config) {
    inicializacion();
    this.config = config;
	}

  private void inicializacion() {
    try{
      ctx = new InitialContext();
      // The bound object must be an OracleConnectionCacheImpl; a different type throws
      // ClassCastException, which the NamingException handler below does not catch.
      pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/INFORMES_CachedPoolDS");      
      // Set only after the lookup and cast succeed. If the lookup fails, the constructor throws.
      inicializado = true;    
    } catch (NamingException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }    
  }
	
	/**
	 * Returns "SOK" when no status row decided the outcome, "OK" or "NOK" on the insert path,
	 * "NOK" plus the database message when the placeholder insert is refused, or whatever
	 * XmlTypeDAO returns on the update path. The registro's XML and correlativo are changed in
	 * place.
	 */
	public String guardarRegistro(Registro registro) {
		String error = "SOK";
    String correlativoDatos = null;
		try {
      Document XMLDatosLlenados = registro.getXML();
      Element docele = XMLDatosLlenados.getDocumentElement();
      // DOM getAttribute returns an empty string, not null, for an absent attribute, so the length
      // test is what detects a record without a key.
      correlativoDatos = docele.getAttribute("sinonimo");
      // Si el atributo no está en el elemento raiz se debe agregar
      if ((correlativoDatos == null || correlativoDatos.length() == 0) 				
          && registro.getCorrelativo() != 0) {
          // Example: a registro with correlativo 57 and no attribute gets sinonimo="57" and takes
          // the update path instead of creating a new row.
          correlativoDatos = (new StringBuffer("")).append(registro.getCorrelativo()).toString();	 				
          docele.setAttribute("sinonimo", correlativoDatos);
      }

      // A non-empty key means the row exists: the state is updated first and the XML is written
      // only for status rows not marked NOK.
      if (correlativoDatos != null && correlativoDatos.length() > 0) {      	
        String estado = registro.getEstado();
        PLSQLFunction plsql = new PLSQLFunction();
        plsql.init("ISUC ISUC_FN_UPDATE_ISUCDATOFORM", "jdbc/INFORMESCoreDS");
        plsql.setFunction("ISUC_FN_UPDATE_ISUCDATOFORM");
        // Only state "A" passes the configured user as a third argument, so the type list and
        // parameter count must change together; estado must be non-null.
        if (estado.equalsIgnoreCase("A"))
          plsql.setTipos("VARCHAR,NUMERIC,VARCHAR");
        else
          plsql.setTipos("VARCHAR,NUMERIC");
        plsql.setParametros(1, estado);
        plsql.setParametros(2, correlativoDatos);
        if (estado.equalsIgnoreCase("A")) {
              plsql.setParametros(3, config.getParameter("USUARIO"));
        }
        OracleCachedRowSet ocrs = plsql.execute();
        // With several non-NOK rows the XML is written once per row and error keeps the last
        // result.
        while (ocrs.next()) {
          if (ocrs.getString(1).equalsIgnoreCase("NOK")) {
            System.err.println("SQLException al update Registro en RegistroDAO: "+ocrs.getString(2));
          } else {	            		        	    
            XmlTypeDAO XmlTypeDAO = new XmlTypeDAO();        	    
            String stringXML = Util.getStringFromDocumentNoPI(XMLDatosLlenados);        	    
            error = XmlTypeDAO.IsucActualizarXMLType("ISUCDATOFORM", "DATOS_FORMULARIO_XML", "CORRELATIVO_DATOS_FORMULARIO", stringXML, correlativoDatos);
          }
        }
        ocrs.close();        
        // The key comes from the XML attribute, so a non-numeric sinonimo throws
        // NumberFormatException here, outside the SQLException handler.
        registro.setCorrelativo(Integer.parseInt(correlativoDatos));
      } else {    
        // No key: a new one is taken from the sequence function, called with no types or
        // parameters.
        PLSQLFunction plsql = new PLSQLFunction();
        plsql.init("ISUC", "jdbc/INFORMESCoreDS");
        plsql.setFunction("isuc_fn_secudafo");
        plsql.setTipos("");
        plsql.setParametros("");
        OracleCachedRowSet rs = plsql.execute();   
        // If the sequence returns no row nothing is inserted and error stays "SOK".
        if (rs.next()) {
          int _correlativoDatos = rs.getInt(1);
          // The attribute is set before the document is serialized below, so the stored XML
          // carries its own new key.
          XMLDatosLlenados.getDocumentElement().setAttribute("sinonimo", (new StringBuffer("")).append(_correlativoDatos).toString());
          registro.setCorrelativo(_correlativoDatos);
          //Insertando registro vacio
          PLSQLFunction plsql2 = new PLSQLFunction();
          plsql2.init("ISUC", "jdbc/INFORMESCoreDS");
          plsql2.setFunction("ISUC_FN_INSERT_DATOFORM");
          // Seven arguments in order: new key, form correlativo, constant 1, placeholder document,
          // configured user, state and subcategory correlativo; the placeholder is replaced by the
          // real XML in the next step.
          plsql2.setTipos("NUMERIC,NUMERIC,NUMERIC,LONGVARCHAR,VARCHAR,VARCHAR,NUMERIC");
          plsql2.setParametros(1, _correlativoDatos+"");
          plsql2.setParametros(2, registro.getFormulario().getCorrelativoFormulario()+"");
          plsql2.setParametros(3, "1");
          plsql2.setParametros(4, "<iniciando>iniciando campo XMLTYPE</iniciando>");
          plsql2.setParametros(5, config.getParameter("USUARIO"));
          plsql2.setParametros(6, registro.getEstado());
          plsql2.setParametros(7, registro.getFormulario().getSubCategoria().getCorrelativo()+"");
          OracleCachedRowSet rsupdate = plsql2.execute();
          while (rsupdate.next()) {
            if (rsupdate.getString(1).equalsIgnoreCase("NOK")) {
              System.err.println("SQLException al insertar registro XML en RegistroDAO: "+rsupdate.getString(2));
              // Message is appended with no separator, e.g. "NOK" and "duplicate" give
              // "NOKduplicate".
              error = rsupdate.getString(1) + rsupdate.getString(2);
            } else {          
              //Actualizo el registro xml vacio
              String stringXML = Util.getStringFromDocumentNoPI(XMLDatosLlenados);        	    
              XmlTypeDAO XmlTypeDAO = new XmlTypeDAO();
              // This overload binds the key array into the where clause and returns a boolean,
              // unlike the string-returning overload on the update path.
              int[] parametros = {_correlativoDatos}; 
              if (XmlTypeDAO.IsucActualizarXMLType("ISUCDATOFORM", "datos_formulario_xml", "where correlativo_datos_formulario=?", parametros, stringXML)) {
                error = "OK";
              } else {
                error = "NOK";
                // When the XML write fails the placeholder row is deleted so it does not remain
                // holding the placeholder document; the int key is concatenated directly into the
                // SQL.
                GenericSQLQuery q = new GenericSQLQuery();
                q.init("T_ROLLBACK", "jdbc/INFORMESCoreDS");
                q.setQuerySQL("DELETE FROM ISUCDATOFORM WHERE correlativo_datos_formulario="+_correlativoDatos);
                q.executeUpdate();
              }            
            }
          }
          rsupdate.close();
        }
        if (rs != null) {
          rs.close();
          rs = null;
        }
      }            
		} catch (SQLException e) {
			// A SQLException leaves error at its last value, so a failure before any status row
			// still returns "SOK".
			System.err.println("SQLException al guardar registro XML(2) en RegistroDAO: " + e.getMessage());
		}
    // The header is written only when the result is exactly "OK" (a saved insert, or an update whose
    // XML write answered "OK"), and only for forms with XMLDB enabled. A header failure is logged and does not change
    // the returned value.
    if (error.equals("OK") && registro.getFormulario().getXMLDBEnabled()) {
      // Guardar la cabecera en DB
      try {
        Document cabecera = registro.getCabecera();
        // A registro with no header document skips this step without logging.
        if (cabecera != null) {
          PLSQLFunction plsql = new PLSQLFunction();
          plsql.init("ISUC", "jdbc/INFORMESCoreDS");
          plsql.setFunction("ISUC_FN_GUARDA_CABECERA");
          plsql.setTipos("NUMERIC,NUMERIC,VARCHAR");
          plsql.setParametros(1, ""+registro.getFormulario().getCorrelativoFormulario());
          // Both branches above set the correlativo, so the header is keyed to the same row as the
          // XML.
          plsql.setParametros(2, ""+registro.getCorrelativo());
          // Single quotes are doubled before passing, e.g. a'b becomes a''b.
          String valor = Util.getStringFromDocumentNoPI(cabecera).replaceAll("\'", "\'\'");
          plsql.setParametros(3, valor);
          OracleCachedRowSet ocrs = plsql.execute();
          if (ocrs.next()) {
            if (ocrs.getString(1).equalsIgnoreCase("NOK")) {
              System.err.println("Error al insertar/actualizar Cabecera en RegistroDAO: "+ocrs.getString(2));            
            }            
          }
          ocrs.close();
        }
      } catch (SQLException e) {
        System.err.println("SQLException al insertar/actualizar Cabecera en RegistroDAO: " + e.getMessage());
      } 
    }
		return error;
	}
		
	/**
	 * Fills registro from the row keyed by its correlativo; with no row, registro is left
	 * unchanged. Uses a pooled connection directly instead of PLSQLFunction and closes both
	 * resources in finally.
	 */
	public void cargarRegistro(Registro registro) {
		// obtener documento con los datos
		Document XML = null;
    Connection conn = null;
    OracleResultSet rs = null;
		try {
      conn = pdc.getConnection();
      rs = (OracleResultSet)Comun.ejecutaFuncionPLSQL_rs(conn, "ISUC_FN_DATOFORM_XML", registro.getCorrelativo()+"", "NUMERIC");
	    if (rs.next()) {
        int id = rs.getInt("correlativo_datos_formulario");
        // The XML is not taken from this result set but fetched separately using the id from the
        // correlativo_datos_formulario column.
        String s2 = Comun.obtenerXMLTYPE(conn, "DATOS_FORMULARIO_XML", "CORRELATIVO_DATOS_FORMULARIO", "ISUC_DATOS_FORMULARIO", id+"");
  	   	XML = Util.getDocumentFromString(s2);
        registro.setXML(XML);
      	// Columns by position: 2 state, 3 form, 4 creating user, 5 creation date, 7 approval date,
      	// 8 approving user, 9 subcategory; column 6 is not read.
      	String estado = rs.getString(2);
	    	registro.setEstado(estado);
        int correlativoFormulario = rs.getInt(3);
        String usuario = rs.getString(4);
	    	registro.setUsuario(usuario);
        String fechaCreacion = rs.getString(5);
	    	registro.setFechaCreacion(fechaCreacion);
        String fechaAprobacion = rs.getString(7);
	    	registro.setFechaAprobacion(fechaAprobacion);
        String usuarioAprobacion = rs.getString(8);
	    	registro.setUsuarioAprobacion(usuarioAprobacion);
        int correlativoSubCategoria = rs.getInt(9);
        // The Formulario is rebuilt from the stored form and subcategory keys, replacing whatever
        // registro held.
        registro.setFormulario(new Formulario(correlativoFormulario, new SubCategoria(correlativoSubCategoria, config), config));        
	    }
		} catch (SQLException e) {
			System.err.println("SQLException al cargar datos XML: " + e.getMessage());
			e.printStackTrace(System.err);
		} finally {
      // Each close has its own try, so a failure closing the result set still lets the connection
      // close.
      try {
        if (rs != null) rs.close();
        rs = null;
      } catch (Exception e2) {
        e2.printStackTrace();
      }
      try {
        if (conn != null) conn.close();
        conn = null;
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
		
		return;
	}
	
	/**
	 * Reads the header for the registro's correlativo and form and stores it as a parsed Document;
	 * registro must already have a Formulario, and a missing row leaves the current header
	 * untouched.
	 */
	public void cargarCabecera(Registro registro) {
		// obtener documento con los datos
		Document XML = null;
		try {
			PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_CARGA_CABECERA");
      plsql.setTipos("INTEGER,INTEGER");
      plsql.setParametros(1, Integer.toString(registro.getCorrelativo()));
      plsql.setParametros(2, Integer.toString(registro.getFormulario().getCorrelativoFormulario()));
      OracleCachedRowSet rs = plsql.execute();
      if (rs.next()) {
      	String xml = rs.getString(1);
	    	XML = Util.getDocumentFromString(xml);
	    	registro.setCabecera(XML);
	    }
      rs.close();
		} catch (SQLException e) {
			System.err.println("SQLException al cargar cabecera XML: " + e.getMessage());
		}
		return;
	}
	
	/**
	 * Same call and arguments as cargarCabecera, but stores the raw string without DOM parsing.
	 */
	public void cargarCabeceraString(Registro registro) {
		// obtener documento con los datos
		Document XML = null;
		try {
			PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_CARGA_CABECERA");
      plsql.setTipos("INTEGER,INTEGER");
      plsql.setParametros(1, Integer.toString(registro.getCorrelativo()));
      plsql.setParametros(2, Integer.toString(registro.getFormulario().getCorrelativoFormulario()));
      OracleCachedRowSet rs = plsql.execute();
      if (rs.next()) {
      	String xml = rs.getString(1);
	    	registro.setCabeceraString(xml);
	    }
      rs.close();
		} catch (SQLException e) {
			System.err.println("SQLException al cargar cabecera XML: " + e.getMessage());
		}
		return;
	}
	
  /**
   * Builds one Informe per row, pairing column 1 with a Plantilla from column 2; on a SQLException
   * mid-loop the informes already added are returned.
   */
  public Vector selectInformes(Registro registro) {
		Vector informes = new Vector();
    try {
			PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_CORRELATIVO_INFORME");
      plsql.setTipos("NUMERIC");
      plsql.setParametros(1, Integer.toString(registro.getCorrelativo()));
      OracleCachedRowSet rs = plsql.execute();
			while (rs.next()) {
      	int correlativoInforme = rs.getInt(1);
		    int correlativoPlantilla = rs.getInt(2);
        Informe i = new Informe(correlativoInforme, config);
        i.setPlantilla(new Plantilla(correlativoPlantilla, config));
        informes.add(i);
      }
      if (rs != null) {
        rs.close();
        rs = null;
      }      
		} catch (SQLException e) {
			System.err.println("SQLException en RegistroDAO selectInformes "+e.getMessage());
		}
		return informes;
  }
  
  /**
   * Each row becomes a new Registro read by column name, with its Formulario rebuilt as in
   * cargarRegistro; rows gathered before a SQLException are still returned.
   */
  public Vector selectRegistrosRelacionados(Registro registro) {
		Vector registrosRel = new Vector();
    try {
			PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_OBTIENE_REGISTROS_REL");
      plsql.setTipos("NUMERIC");
      plsql.setParametros(1, Integer.toString(registro.getCorrelativo()));
      OracleCachedRowSet rs = plsql.execute();
			while (rs.next()) {
        int correlativoFormulario = rs.getInt("CORRELATIVO_ESTR_FORMULARIO");
        String estado = rs.getString("ESTADO");
        int correlativoRegistro = rs.getInt("CORRELATIVO_DATOS_FORMULARIO");
        String usuario = rs.getString("USUARIO_CREACION");
        String fechaCreacion = rs.getString("FECHA_CREACION");
        String fechaAprobacion = rs.getString("FECHA_APROBACION");
        String usuarioAprobacion = rs.getString("USUARIO_APROBACION");
        int correlativoSubCategoria = rs.getInt("CORRELATIVO_SUBCATEGORIA");
        // The form key goes to the constructor and again through setFormulario, which also
        // attaches the subcategory.
        Registro r = new Registro(correlativoFormulario, config);
	    	r.setEstado(estado);
	    	r.setCorrelativo(correlativoRegistro);
	    	r.setUsuario(usuario);
	    	r.setFechaCreacion(fechaCreacion);
	    	r.setFechaAprobacion(fechaAprobacion);
	    	r.setUsuarioAprobacion(usuarioAprobacion);
        r.setFormulario(new Formulario(correlativoFormulario, new SubCategoria(correlativoSubCategoria, config), config));        
        registrosRel.add(r);
      }
      if (rs != null) {
        rs.close();
        rs = null;
      }      
		} catch (SQLException e) {
			System.err.println("SQLException en RegistroDAO selectRegistrosRelacionados "+e.getMessage());
		}
		return registrosRel;
  }

  /**
   * Same row mapping as the one-argument overload, with the relation type as a second VARCHAR
   * argument to the same function.
   */
  public Vector selectRegistrosRelacionados(Registro registro, String tipo_relacion) {
		Vector registrosRel = new Vector();
    try {
			PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_OBTIENE_REGISTROS_REL");
      plsql.setTipos("NUMERIC,VARCHAR");
      plsql.setParametros(1, Integer.toString(registro.getCorrelativo()));
      plsql.setParametros(2, tipo_relacion);
      OracleCachedRowSet rs = plsql.execute();
			while (rs.next()) {
        int correlativoFormulario = rs.getInt("CORRELATIVO_ESTR_FORMULARIO");
        String estado = rs.getString("ESTADO");
        int correlativoRegistro = rs.getInt("CORRELATIVO_DATOS_FORMULARIO");
        String usuario = rs.getString("USUARIO_CREACION");
        String fechaCreacion = rs.getString("FECHA_CREACION");
        String fechaAprobacion = rs.getString("FECHA_APROBACION");
        String usuarioAprobacion = rs.getString("USUARIO_APROBACION");
        int correlativoSubCategoria = rs.getInt("CORRELATIVO_SUBCATEGORIA");
        Registro r = new Registro(correlativoFormulario, config);
	    	r.setEstado(estado);
	    	r.setCorrelativo(correlativoRegistro);
	    	r.setUsuario(usuario);
	    	r.setFechaCreacion(fechaCreacion);
	    	r.setFechaAprobacion(fechaAprobacion);
	    	r.setUsuarioAprobacion(usuarioAprobacion);
        r.setFormulario(new Formulario(correlativoFormulario, new SubCategoria(correlativoSubCategoria, config), config));        
        registrosRel.add(r);
      }
      if (rs != null) {
        rs.close();
        rs = null;
      }      
		} catch (SQLException e) {
			System.err.println("SQLException en RegistroDAO selectRegistrosRelacionados "+e.getMessage());
		}
		return registrosRel;
  }
	
	/**
	 * Returns "SOK" in every case: NOK rows and SQLExceptions are only written to standard error.
	 */
	public String guardarRelacionRegistro(int correlativoPadre, int correlativoHijo) {
		String error = "SOK";
		try {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC ISUC_FN_INSERT_REL_ACT", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_INSERT_REL_ACT");
      plsql.setTipos("NUMERIC,NUMERIC");
      plsql.setParametros(1, Integer.toString(correlativoPadre));
      plsql.setParametros(2, Integer.toString(correlativoHijo));
      OracleCachedRowSet ocrs = plsql.execute();
      while (ocrs.next()) {
        if (ocrs.getString(1).equalsIgnoreCase("NOK")) {
          System.err.println("SQLException al insertar relación entre registros en RegistroDAO: "+ocrs.getString(2));
        }
      }
      ocrs.close();
		} catch (SQLException e) {
			System.err.println("SQLException al insertar relación(2) entre registros en RegistroDAO: " + e.getMessage());
		} 
		return error;
	}
	
  /**
   * The last row's existe value decides: no rows or a SQLException keep "N" and give false; any
   * other value, in any letter case, gives true.
   */
  public boolean esDependiente(Registro registro, String tipoRelacion) {
    String existe = "N";
    try {
			PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_ES_DEPENDIENTE");
      plsql.setTipos("NUMERIC,VARCHAR");
      plsql.setParametros(1, Integer.toString(registro.getCorrelativo()));
      plsql.setParametros(2, tipoRelacion);
      OracleCachedRowSet rs = plsql.execute();
			while (rs.next()) {
        existe = rs.getString("existe");
      }
      if (rs != null) {
        rs.close();
        rs = null;
      }      
		} catch (SQLException e) {
			System.err.println("SQLException en RegistroDAO esDependiente "+e.getMessage());
		}    
		if (existe.equalsIgnoreCase("N")) return false;
    else return true;
  }

  /**
   * Looks up the named data source through the context kept from construction; any failure,
   * including a wrong bound type, prints the trace and returns null.
   */
  private Connection obtenerConexion(String inStrDatasource) {
    try {
      OracleConnectionCacheImpl poolConexiones = (OracleConnectionCacheImpl)ctx.lookup(inStrDatasource);
      return poolConexiones.getConnection();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }     
  }
  
  /**
   * Concatenates the resultado column of every row, e.g. rows "<a/>" and "<b/>" give "<a/><b/>";
   * zero rows give "SIN_DATOS".
   */
  public String obtieneDatosSegunConfiguarionPLSQL(String inStrFuncionPLSQL, String inStrDataSource, String inStrParametros, String inStrTipos) {
    int loIntFilaDatos = 0;
    String loStrRespuesta = "ERROR:";
    Connection conn = null;
    OracleResultSet rs = null;      
    String loStrBloqueDelReporte = "";
    
    try {
      conn = obtenerConexion(inStrDataSource);
      rs = (OracleResultSet)Comun.ejecutaFuncionPLSQL_rs(conn, inStrFuncionPLSQL, inStrParametros, inStrTipos);
      while (rs.next()) {
        loStrBloqueDelReporte += rs.getString("resultado");
        loIntFilaDatos++;
      }
      loStrRespuesta = loStrBloqueDelReporte;
      if (loIntFilaDatos == 0) loStrRespuesta = "SIN_DATOS";
    } catch (SQLException e) {
      System.err.println("SQLException en RegistroDAO obtieneDatosSegunConfiguarionPLSQL "+e.getMessage());
      // loStrRespuesta still holds "ERROR:" here because it is replaced only after the loop ends,
      // so the result is "ERROR:" followed by the message.
      loStrRespuesta += e.getMessage();
    } finally {
      // Both closes run independently and null their references even when closing fails.
      try {
        if (rs != null) rs.close();
        rs = null;
      } catch (Exception e2) {
        rs = null;
      }      
      try {
        if (conn != null) conn.close();
        conn = null;
      } catch (Exception e2) {
        conn = null;
      }
    }
    return loStrRespuesta;
  }  
}
