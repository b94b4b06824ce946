/*
 * Reads and writes notification records in an Oracle database by calling stored PL/SQL functions
 * through Comun.ejecutaFuncionPLSQL_rs. Every instance method that reaches the database first
 * calls Inicializacion while inicializado is false, borrows a connection from the pool that call
 * cached, runs one function and closes the result set and then the connection. Insert and update
 * methods send "~"-joined values with a matching "~"-joined type list and return the function's
 * "mensaje" column or "ERROR:" text. Read methods parse each row's "datos" CLOB as XML and collect
 * the roots under a fresh "nuevo" element, or return an "error" element. The static
 * getNotificacion and getNONotificacion helpers turn a correlative lookup into a Notificacion
 * through Gesfacade.
 */
package cl.puc.med.ges.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.ges.Notificacion;
import cl.puc.med.ges.facade.Gesfacade;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotificacionDAO {
	
	/**
	 * Pool found through JNDI; it stays null until a lookup succeeds, and every database method
	 * borrows its connection here.
	 */
	OracleConnectionCacheImpl pdc_admges;
	Context ctx;
	/**
	 * Set only after a successful lookup, so a failed lookup is retried on the next call to any
	 * database method.
	 */
	boolean inicializado = false;

	//obtiene el pool de conexiones desde JNDI.
	private void Inicializacion(){
		try {
			// A NamingException is only printed: pdc_admges stays null and inicializado stays
			// false, and the calling method then reports the missing pool in its own way.
			ctx = new InitialContext();
			pdc_admges = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/Ges_CachedPoolDS");
			inicializado = true;
		} catch (NamingException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the "correlativo" column from FN_GET_NEW_CORRELATIVO, or "" when the function gives
	 * no rows or any SQLException occurs, because errors here are only printed.
	 */
	public String getNewCorrelativoNotificacion(){
		String loEleRetorno = "";
		if (!inicializado){ 
			Inicializacion(); 
		}
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			// Turning a missing pool into an SQLException sends it through the same catch as
			// database errors, so the caller gets "" rather than a NullPointerException.
			if (pdc_admges == null) throw new SQLException("Pool de conexiones no disponible");
			loConConexion = pdc_admges.getConnection();
			String parametros = "";
			String tipo_variables = "";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_GET_NEW_CORRELATIVO",parametros,tipo_variables);	

			// Each row overwrites the value, so with several rows the last one wins.
			while (loResResulset.next()) {
				loEleRetorno =loResResulset.getString("correlativo");
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
		} finally {
	        // The result set is closed before its connection, and each close has its own try so a
	        // failing close cannot skip the other and leave the connection unreleased.
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); }
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); }
	    }
		
		return loEleRetorno;
	}
	
	/**
	 * Returns the "mensaje" text from FN_INSERTNOTIFICACION, "" if the function returns no row, or
	 * "ERROR:" followed by the exception message.
	 */
	public String insertNotificacion(int correlativo, int sinon_paciente, int sinon_prestador, int codigo_patologia, String vigente, String datos){
		String resultado = "";
		if (!inicializado){ 
			Inicializacion(); 
		}
		// The outer catch also takes runtime exceptions, such as the one raised when pdc_admges is
		// still null, so callers get an "ERROR:" string instead of an exception.
		try{
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			loConConexion = pdc_admges.getConnection();
			// For 15, 200, 7, 3, "S" and "<x/>" this builds "15~200~7~3~S~<x/>", which lines up
			// position by position with the six types below only when no value itself contains
			// "~".
			String parametros = new StringBuffer().append(correlativo).append("~").append(sinon_paciente)
			.append("~").append(sinon_prestador).append("~").append(codigo_patologia).append("~").append(vigente).append("~").append(datos).toString();
			String variables = "NUMERIC~NUMERIC~NUMERIC~NUMERIC~VARCHAR~VARCHAR";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_INSERTNOTIFICACION",parametros,variables,"~");	

			if (loResResulset.next()) {
				String loStrResultado =loResResulset.getString("mensaje");
				resultado = loStrResultado;
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
			// The failure text replaces any earlier result.
			resultado = new StringBuffer().append("ERROR:").append(ls_err.getMessage()).toString();
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}
	    }
		}catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}	
			return resultado;
	}
	
	/**
	 * Collects every notification of a patient returned by FN_GET_ALL_NOTIFICACIONESXPAC as
	 * children of a "nuevo" root; with no rows the caller gets that root empty.
	 */
	public Element obtenerNotificacionesPaciente(int per_sinonimo){
		Element loEleRetorno = null;
		if (!inicializado){ 
			Inicializacion(); 
		}
		// The root is built before the try so an empty result still returns an element instead of
		// null.
		Document docXML = Comun.getDocumentFromString("<nuevo></nuevo>");
		loEleRetorno = docXML.getDocumentElement();
		
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			if (pdc_admges == null) throw new SQLException("Pool de conexiones no disponible");
			loConConexion = pdc_admges.getConnection();
			String parametros = new StringBuffer().append(per_sinonimo).toString();
			String tipo_variables = "NUMERIC";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_GET_ALL_NOTIFICACIONESXPAC",parametros,tipo_variables);
			while (loResResulset.next()) {
				Clob datos =loResResulset.getClob("datos");	
				
				// Reads the whole CLOB into a string, which is then parsed as a separate XML
				// document.
				String datosString = getString(datos);
				Document x = Comun.getDocumentFromString(datosString);
				Element e = x.getDocumentElement();
			    // A node from another Document cannot be appended directly, so a deep import
			    // copies the row's root and all its children into docXML first.
			    Node nodonuevo = docXML.importNode(e, true);
			    loEleRetorno.appendChild((Element) nodonuevo);
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
			// The error element replaces the whole result, discarding any rows already appended.
			loEleRetorno = devolverMensajeError(ls_err.getMessage());
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	    }
		return loEleRetorno;
	}
	
	/**
	 * Same steps as obtenerNotificacionesPaciente but calls FN_GET_ULTNOTIFICACIONXPAC, and every
	 * row it returns is appended, not only the first.
	 */
	public Element obtenerUltimaNotificacionPaciente(int per_sinonimo){
		Element loEleRetorno = null;
		if (!inicializado){ 
			Inicializacion(); 
		}
		Document docXML = Comun.getDocumentFromString("<nuevo></nuevo>");
		loEleRetorno = docXML.getDocumentElement();
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			if (pdc_admges == null) throw new SQLException("Pool de conexiones no disponible");
			loConConexion = pdc_admges.getConnection();
			String parametros = new StringBuffer().append(per_sinonimo).toString();
			String tipo_variables = "NUMERIC";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_GET_ULTNOTIFICACIONXPAC",parametros,tipo_variables);
			while (loResResulset.next()) {
				Clob datos =loResResulset.getClob("datos");	
				
				String datosString = getString(datos);
				Document x = Comun.getDocumentFromString(datosString);
				Element e = x.getDocumentElement();
			    Node nodonuevo = docXML.importNode(e, true);
			    loEleRetorno.appendChild((Element) nodonuevo);
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
			loEleRetorno = devolverMensajeError(ls_err.getMessage());
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	    }
		return loEleRetorno;
	}
	
	/**
	 * Parses "<error>ERROR:" + message + "</error>" into a new document and returns its root,
	 * which is what read methods return on failure.
	 */
	private Element devolverMensajeError(String inStrMensaje){
		Document docXML = Comun.getDocumentFromString(new StringBuffer().append("<error>ERROR:").append(inStrMensaje).append("</error>").toString());
		return docXML.getDocumentElement();
	}
	
	/**
	 * Reads a CLOB into a String; on an IOException or SQLException it returns whatever was read
	 * so far, possibly "", because both are swallowed.
	 */
	public String getString(Clob clob) {
	    StringBuffer sb = new StringBuffer();
	    Reader char_stream = null;
	    try {
	        char_stream = clob.getCharacterStream();
	        // The buffer is sized to the whole CLOB, with a floor of 1 so an empty CLOB still gets
	        // a valid array and the first read simply returns -1.
	        int bsize = Math.max((int)clob.length(), 1);
	        char[] char_array = new char[bsize];
	        int n;
	        while((n = char_stream.read(char_array, 0, bsize)) != -1) {
	            // Only the first n characters are kept, since the array can still hold characters
	            // from an earlier, longer read; for example a 10-char buffer filled with 6 chars
	            // appends just those 6.
	            sb.append(new String(char_array).substring(0, n));
	        }
	    } catch (IOException e) {
	    } catch (SQLException e) {
	    } finally {
	        try { if(char_stream != null) char_stream.close();
	        } catch (IOException e) { e.printStackTrace(); }
	    }
	    return sb.toString();
	}

	/**
	 * Same shape as insertNotificacion with the same six values and types, but calls
	 * FN_INSERT_NO_NOTIFICACION.
	 */
	public String insertNONotificacion(int correlativo, int sinon_paciente, int sinon_prestador, int codigo_patologia, String vigente, String datos){
		String resultado = "";
		if (!inicializado){ 
			Inicializacion(); 
		}
		try{
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			loConConexion = pdc_admges.getConnection();
			String parametros = new StringBuffer().append(correlativo).append("~").append(sinon_paciente)
			.append("~").append(sinon_prestador).append("~").append(codigo_patologia).append("~").append(vigente).append("~").append(datos).toString();
			String variables = "NUMERIC~NUMERIC~NUMERIC~NUMERIC~VARCHAR~VARCHAR";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_INSERT_NO_NOTIFICACION",parametros,variables,"~");	

			if (loResResulset.next()) {
				String loStrResultado =loResResulset.getString("mensaje");
				resultado = loStrResultado;
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
			resultado = new StringBuffer().append("ERROR:").append(ls_err.getMessage()).toString();
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}
	    }
		}catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}	
			return resultado;
	}
	
	/**
	 * Same as getNewCorrelativoNotificacion but calls FN_GET_NEW_NO_CORRELATIVO; it also returns
	 * "" on no rows or an SQLException.
	 */
	public String getNewCorrelativoNONotificacion(){
		String loEleRetorno = "";
		if (!inicializado){ 
			Inicializacion(); 
		}
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			if (pdc_admges == null) throw new SQLException("Pool de conexiones no disponible");
			loConConexion = pdc_admges.getConnection();
			String parametros = "";
			String tipo_variables = "";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_GET_NEW_NO_CORRELATIVO",parametros,tipo_variables);	

			while (loResResulset.next()) {
				loEleRetorno =loResResulset.getString("correlativo");
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); }
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); }
	    }
		
		return loEleRetorno;
	}
	
	/**
	 * Wraps each row returned by FN_GET_NOTIFICACIONXCORREL for one correlative under a "nuevo"
	 * root; getNotificacion reads its first "notificacion" element.
	 */
	public Element obtenerNotificacionxCorrelativo(int correlativo){
		Element loEleRetorno = null;
		if (!inicializado){ 
			Inicializacion(); 
		}
		Document docXML = Comun.getDocumentFromString("<nuevo></nuevo>");
		loEleRetorno = docXML.getDocumentElement();
		
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			if (pdc_admges == null) throw new SQLException("Pool de conexiones no disponible");
			loConConexion = pdc_admges.getConnection();
			String parametros = new StringBuffer().append(correlativo).toString();
			String tipo_variables = "NUMERIC";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_GET_NOTIFICACIONXCORREL",parametros,tipo_variables);
			while (loResResulset.next()) {
				Clob datos =loResResulset.getClob("datos");	
				
				String datosString = getString(datos);
				Document x = Comun.getDocumentFromString(datosString);
				Element e = x.getDocumentElement();
			    Node nodonuevo = docXML.importNode(e, true);
			    loEleRetorno.appendChild((Element) nodonuevo);
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
			loEleRetorno = devolverMensajeError(ls_err.getMessage());
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	    }
		return loEleRetorno;
	}
	
	/**
	 * Same as obtenerNotificacionxCorrelativo but calls FN_GET_NONOTIFACIONXCORREL;
	 * getNONotificacion depends on its output.
	 */
	public Element obtenerNONotificacionxCorrelativo(int correlativo){
		Element loEleRetorno = null;
		if (!inicializado){ 
			Inicializacion(); 
		}
		Document docXML = Comun.getDocumentFromString("<nuevo></nuevo>");
		loEleRetorno = docXML.getDocumentElement();
		
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			if (pdc_admges == null) throw new SQLException("Pool de conexiones no disponible");
			loConConexion = pdc_admges.getConnection();
			String parametros = new StringBuffer().append(correlativo).toString();
			String tipo_variables = "NUMERIC";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_GET_NONOTIFACIONXCORREL",parametros,tipo_variables);
			while (loResResulset.next()) {
				Clob datos =loResResulset.getClob("datos");	
				
				String datosString = getString(datos);
				Document x = Comun.getDocumentFromString(datosString);
				Element e = x.getDocumentElement();
			    Node nodonuevo = docXML.importNode(e, true);
			    loEleRetorno.appendChild((Element) nodonuevo);
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
			loEleRetorno = devolverMensajeError(ls_err.getMessage());
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); loEleRetorno = devolverMensajeError(e.getMessage());}
	    }
		return loEleRetorno;
	}
	
	/**
	 * Builds a new DAO on each call, so the JNDI lookup runs again every time before the
	 * correlative query.
	 */
	public static Notificacion getNotificacion(int correlativo) throws Exception{
		Notificacion notificacion = new Notificacion();
		Element respuesta = null;
		
		NotificacionDAO notidao = new NotificacionDAO();
		
		respuesta = notidao.obtenerNotificacionxCorrelativo(correlativo);
		// getElementsByTagName searches descendants in document order, so this finds a
		// "notificacion" element nested anywhere below "nuevo", and only the first is used.
		NodeList nl = respuesta.getElementsByTagName("notificacion");
		Element ele = (Element) nl.item(0);
		// With no rows or an error element there is no match, and the caller gets the blank
		// Notificacion made by the default constructor.
		if (ele != null){
			String xml = Comun.getStringFromElement(ele,"");
			// The element is turned back into XML text and parsed by Gesfacade; exceptions from
			// either call propagate because the method declares throws Exception.
			notificacion = Gesfacade.getNotificacion(xml);
			
		}
		return notificacion;
	}
	
	/**
	 * Same as getNotificacion but reads through obtenerNONotificacionxCorrelativo, and it still
	 * parses the result with Gesfacade.getNotificacion.
	 */
	public static Notificacion getNONotificacion(int correlativo) throws Exception{
		Notificacion notificacion = new Notificacion();
		Element respuesta = null;
		
		NotificacionDAO notidao = new NotificacionDAO();
		
		respuesta = notidao.obtenerNONotificacionxCorrelativo(correlativo);
		NodeList nl = respuesta.getElementsByTagName("notificacion");
		Element ele = (Element) nl.item(0);
		if (ele != null){
			String xml = Comun.getStringFromElement(ele,"");
			notificacion = Gesfacade.getNotificacion(xml);
			
		}
		return notificacion;
	}
	
	/**
	 * Sends a correlative and new data to the update function and returns its "mensaje", "" if it
	 * returns no row, or "ERROR:" text, with the same error handling as the insert methods.
	 */
	public String updateNotificacionDatos(int correlativo,String datos){
		String resultado = "";
		if (!inicializado){ 
			Inicializacion(); 
		}
		try{
		Connection loConConexion = null;
		ResultSet loResResulset = null;		
		try {
			loConConexion = pdc_admges.getConnection();
			// For 15 and "<x/>" the values become "15~<x/>", matching "NUMERIC~VARCHAR" only when
			// datos contains no "~".
			String parametros = new StringBuffer().append(correlativo)
			.append("~").append(datos).toString();
			String variables = "NUMERIC~VARCHAR";
			loResResulset = Comun.ejecutaFuncionPLSQL_rs(loConConexion,"FN_UPDATE_NOTIFICACION ",parametros,variables,"~");	

			if (loResResulset.next()) {
				String loStrResultado =loResResulset.getString("mensaje");
				resultado = loStrResultado;
			}

		} catch (SQLException ls_err) {
			ls_err.printStackTrace();
			resultado = new StringBuffer().append("ERROR:").append(ls_err.getMessage()).toString();
		} finally {
	        try { if(loResResulset != null) loResResulset.close(); loResResulset = null;
	        } catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}
	        try { if(loConConexion != null) loConConexion.close(); loConConexion = null;
	        } catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}
	    }
		}catch (Exception e) { e.printStackTrace(); resultado = new StringBuffer().append("ERROR:").append(e.getMessage()).toString();}	
			return resultado;
	}
}
