/*
 * Loads one form's XML structure and general flags from the database into a FormularioDTO.
 * cargaDatos gets a connection from a pool found through JNDI and calls a PL/SQL function with the
 * form number. It streams the XML CLOB into a buffer and reads the description and flag columns
 * from the first row. When the form is a report, cargarConfiguracionFormulario fills the DTO's
 * origin configuration from a second function on another data source. SQL and read failures become
 * IllegalStateException, after the result set and connection are closed in finally.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.isuc.dto.FormularioDTO;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.util.StringUtils;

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
import oracle.jdbc.rowset.OracleCachedRowSet;

class FormularioDAOLoad {
	/**
	 * Carga en el DTO la estructura XML y los datos generales del formulario.
	 * @param correlativo
	 * @param dto
	 */
	static void cargaDatos(String correlativo, FormularioDTO dto) {
		// These defaults are what the DTO receives when the function returns no row: empty XML,
		// name "N/A" and every flag false.
		Clob clob = null;
		StringBuffer stringXML = new StringBuffer();
		String descripcion = "N/A";
		boolean xmldb = false;
		boolean esReporte = false;
		boolean permiteAprobacionRapida = false;
		Connection conn = null;
		ResultSet rs = null;
		OracleConnectionCacheImpl pdc = null;
		try {
			Context ctx = new InitialContext();    
			// A NamingException here is only printed, and execution goes on to the next try block.
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/INFORMES_CachedPoolDS");  
		} catch (NamingException e) {			
			e.printStackTrace();
		}
		try {	
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "isuc_fn_isucestrform", "" + correlativo, "NUMERIC");
			// Only the first row is read; any further rows are ignored.
			if (rs.next()) {
				descripcion = rs.getString("DESCRIPCION");
				clob = rs.getClob("COLUMNXML");
				Reader reader = clob.getCharacterStream();
				// If reading fails partway, the load is aborted and the DTO is not filled.
				try  {
					int c = 0;
					// Reader.read returns one character per call and -1 at the end of the stream,
					// so the whole CLOB is copied into the buffer.
					while ((c = reader.read()) != -1) {
						stringXML.append((char) c);
					}
				} catch (IOException e) {
					System.err.println("IOException atrapada en FormularioDAO.cargaDatos:" + e.getMessage());
					throw new IllegalStateException("No se pudo leer la estructura XML del formulario " + correlativo, e);
				}
				String sPermiteAprobacionRapida = rs.getString("PERMITE_APROBACION_RAPIDA");
				// Any casing of "S" enables quick approval, so "s" also counts.
				permiteAprobacionRapida = sPermiteAprobacionRapida.equalsIgnoreCase("S");
				String _xmldb = rs.getString("XMLDB");
				// Only the text "1" turns XMLDB on; null or any other value leaves it false.
				if (_xmldb != null && _xmldb.equalsIgnoreCase("1")) {
					xmldb = true;
				}
				String _esReporte = rs.getString("ES_REPORTE");
				_esReporte=StringUtils.parseString(_esReporte, "NULL");
				// Unlike the quick-approval flag, this comparison is case-sensitive, so only an
				// uppercase "S" marks the form as a report.
				esReporte = _esReporte.equals("S");
				if (esReporte) {
					// The report configuration is written into the DTO before the general fields,
					// which are only set after the finally block.
					cargarConfiguracionFormulario(correlativo, dto);
				}
			}				
		} catch (SQLException e) {
			System.err.println("SQLException en FormularioDAO.cargaDatos:" + e.getMessage());
			throw new IllegalStateException("No se pudo cargar el formulario " + correlativo, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The DTO is filled after the finally block, and only when the query succeeded.
		dto.setStringXML(stringXML.toString());
		dto.setNombre(descripcion);
		dto.setXMLDBEnabled(xmldb);
		dto.setEsReporte(esReporte);
		dto.setPermiteAprobacionRapida(permiteAprobacionRapida);
	}
	
	/**
	 * Each returned row overwrites the origin type, so the last row's value is kept, and puts one
	 * parameter name/value pair into the configuration map. An SQLException is only logged, so the
	 * caller keeps whatever configuration was filled before it.
	 */
	private static void cargarConfiguracionFormulario(String correlativo, FormularioDTO dto) {			
		try {
			PLSQLFunction plsql = new PLSQLFunction();
			plsql.init("ISUC","jdbc/INFORMESCoreDS");
			plsql.setFunction("isuc_fn_isucconfestrform");
			plsql.setTipos("NUMERIC");
			plsql.setParametros(1, correlativo);
			OracleCachedRowSet rs = plsql.execute();			
			while (rs.next()) {
				dto.getConfiguracionOrigen().setTipoOrigen(rs.getString("TIPO_ORIGEN"));
				dto.getConfiguracionOrigen().getParametros().put(rs.getString("NOMBRE_PARAMETRO"), rs.getString("VALOR_PARAMETRO"));
			}
			if (rs!=null){
				rs.close();
                rs=null;
			}			
		} catch (SQLException e) {
			System.err.println("SQLException en FormularioDAO.cargarConfiguracionFormulario:" + e.getMessage());
         }
	}
	
}
