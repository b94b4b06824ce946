/*
 * Reads and saves reports through PL/SQL functions called with PLSQLFunction on
 * "jdbc/INFORMESCoreDS", and uses XmlTypeDAO for the report's XHTML column. cargarInforme fills a
 * report's header fields, its XHTML and its list of Registro objects. guardarInforme either
 * updates an existing report or takes a new number from a sequence function. For a new report it
 * inserts a placeholder row, writes the XHTML, and then links the first registro. Both
 * addActualizacion overloads add a "|"-joined complement text. Most failures are logged to stderr
 * and reported to the caller as false.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Informe;
import cl.puc.med.isuc.Plantilla;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;

public class InformeDAO {
	
	/**
	 * Supplies the USUARIO parameter used for inserts and is passed to every Plantilla and
	 * Registro this class builds.
	 */
	private Configuracion config;
	
	public InformeDAO(Configuracion config)
	{
		this.config=config;
	}
		
	/**
	 * Does nothing for a number of zero or below. An SQLException is only logged, so the report
	 * may be left partly filled, for example with header fields but no registros.
	 */
	public void cargarInforme(Informe informe)
	{
		int correlativoInforme = informe.getCorrelativo();
		if (correlativoInforme>0){
			
			try {
				PLSQLFunction plsqlCarga = new PLSQLFunction();
				plsqlCarga.init("ISUC","jdbc/INFORMESCoreDS");
				plsqlCarga.setFunction("ISUC_FN_INFORMXHTML");
				plsqlCarga.setTipos("NUMERIC");
				plsqlCarga.setParametros(1,Integer.toString(correlativoInforme));
				OracleCachedRowSet rs = plsqlCarga.execute();
				
				if (rs.next()){
					String obs = rs.getString("observacion");
					String estado = rs.getString("estado");
					int correlativoPlantilla = rs.getInt("correlativo_plantilla");
					String confidencial = rs.getString("confidencial");
					XmlTypeDAO xmlTypeDAO = new XmlTypeDAO();					
					// The XHTML is read in a separate query, from column informe_xhtml of table
					// isucinfo, keyed by correlativo_informe.
					String stringXML = xmlTypeDAO.IsucObtenerXMLTYPE("informe_xhtml","correlativo_informe","isucinfo",Integer.toString(correlativoInforme)) ;
					informe.setObservacion(obs);
					informe.setEstado(estado);
					informe.setStringXHTML(stringXML);
					// Only "1", in any case, marks the report confidential; every other value,
					// including "0", clears the flag.
					if (confidencial.equalsIgnoreCase("1")){
						informe.setConfidencial(true);
					} else {
						informe.setConfidencial(false);
					}
					informe.setPlantilla(new Plantilla(correlativoPlantilla, config));
					
				}
				if (rs!=null){
					rs.close();
					rs=null;
				}
				
				// The registro list is set on the report even when the function returns no rows,
				// in which case it is empty.
				Vector registros = new Vector();
				PLSQLFunction plsqlRegistros = new PLSQLFunction();
				plsqlRegistros.init("ISUC","jdbc/INFORMESCoreDS");
				plsqlRegistros.setFunction("ISUC_FN_DATOS_INFORME");
				plsqlRegistros.setTipos("NUMERIC");
				plsqlRegistros.setParametros(1,Integer.toString(informe.getCorrelativo()));				
				rs = plsqlRegistros.execute();
				
				while (rs.next()){
					// Column 1 of each row holds a registro number; each one is turned into its
					// own Registro built with the shared config.
					int correlativoRegistro = rs.getInt(1);
					Registro registro= new Registro(correlativoRegistro, config);
					registros.add(registro);
				}
				informe.setRegistros(registros);
				rs.close();
				
			} catch (SQLException e) {
				System.err.println("SQLException al insertar datos XML en InformeDAO: " + e.getMessage());
			}
			
		}
	}
	
	/**
	 * Returns true on success. Returns false when a function reports a message other than OK, when
	 * the XHTML update fails, on an IllegalArgumentException in the update path, or on an
	 * SQLException.
	 */
	public boolean guardarInforme(Informe informe,boolean overwrite)
	{
		
		try {
			Document XHTMLInforme= informe.getDocXHTML();
			int correlativoInforme = informe.getCorrelativo();
			boolean nuevo = false;
			
			// The update path needs both a positive number and overwrite. Otherwise a new report
			// is created: for example, number 57 with overwrite false gets a fresh number from
			// isuc_fn_secuinfo and is saved as a separate report.
			if (correlativoInforme>0 && overwrite){
				
				// se actualizan datos del informe
				PLSQLFunction plsql = new PLSQLFunction();				
				plsql.init("ISUC","jdbc/INFORMESCoreDS");
				plsql.setFunction("ISUC_FN_UPDATE_ISUCINFO");
				plsql.setTipos("NUMERIC,VARCHAR,VARCHAR");
				plsql.setParametros(1,""+correlativoInforme);
				plsql.setParametros(2,informe.getEstado());
				if (informe.getConfidencial())
					plsql.setParametros(3, "1");
				else 
					plsql.setParametros(3, "0");				
				OracleCachedRowSet rs = plsql.execute();
				// If the update function returns no row, the XHTML is not written and the method
				// still returns true.
				if (rs.next()) {
					String msg = rs.getString("MENSAJE");
					if (!msg.equalsIgnoreCase("OK")){
						rs.close();
						return false;
					}
					
					// ahora actualizo el XMLTYPE
					try {
						String stringXml = Util.getStringFromDocumentNoPI(XHTMLInforme);
						// Removes only the first "<META ...>" tag. For example "<head><META
						// x='y'><title>" becomes "<head><title>". Checking fin>inicio leaves the
						// text unchanged when no closing ">" follows.
						int inicio = stringXml.indexOf("<META ");
						if (inicio>-1){
							int fin = stringXml.indexOf(">",inicio);
							if (inicio>-1 && fin>inicio){
								String p1 = stringXml.substring(0,inicio);
								String p2 = stringXml.substring(fin+1);
								stringXml = p1+p2;
							}
						}
						XmlTypeDAO xmlTypeDAO = new XmlTypeDAO();					
						msg = xmlTypeDAO.IsucActualizarXMLType("ISUCINFO", "INFORME_XHTML", "CORRELATIVO_INFORME",stringXml, Integer.toString(correlativoInforme));					
						if (!msg.equalsIgnoreCase("OK")) {
							return false;
						}
						
					} catch (IllegalArgumentException e) {
						System.err.print(new Date() + " ");
						e.printStackTrace(System.err);
						return false;
					} finally {
						// The finally block closes the row set on every exit from this block,
						// including the early returns.
						rs.close();
					}
				}
				
			} else {				
				PLSQLFunction plsql = new PLSQLFunction();
				plsql.init("ISUC","jdbc/INFORMESCoreDS");
				plsql.setFunction("isuc_fn_secuinfo");
				// The sequence function takes no parameters. Column 1 of its first row is the new
				// number, which is stored on the report at once, so the report keeps that number
				// even if a later step fails.
				plsql.setTipos("");
				plsql.setParametros("");
				
				OracleCachedRowSet rs = plsql.execute();
				
				if (rs.next()){
					correlativoInforme=rs.getInt(1);
					informe.setCorrelativo(correlativoInforme);
					int idPlantilla = informe.getPlantilla().getCorrelativo();
					
					PLSQLFunction plsqlInsert = new PLSQLFunction();
					plsqlInsert.init("ISUC","jdbc/INFORMESCoreDS");
					plsqlInsert.setFunction("ISUC_FN_INSERT_ISUCINFO");
					plsqlInsert.setTipos("NUMERIC,NUMERIC,LONGVARCHAR,VARCHAR,VARCHAR,VARCHAR");
					plsqlInsert.setParametros(1,Integer.toString(correlativoInforme));
					plsqlInsert.setParametros(2,Integer.toString(idPlantilla));
					// The row is inserted with placeholder XML and estado "N"; the real XHTML
					// replaces the placeholder after the insert reports OK.
					plsqlInsert.setParametros(3,"<ini>iniciando XMLTYPE </ini>");
					plsqlInsert.setParametros(4,"N");
					plsqlInsert.setParametros(5,config.getParameter("USUARIO"));
					plsqlInsert.setParametros(6,informe.getObservacion());
					OracleCachedRowSet rs1 = plsqlInsert.execute();
					if (rs1.next()){
						String msg = rs1.getString("MENSAJE");
						rs1.getString("error");
						if (msg.equalsIgnoreCase("OK")){
							nuevo = true;
							String strXml = Util.getStringFromDocumentNoPI(XHTMLInforme);
							int inicio = strXml.indexOf("<META ");
							if (inicio>-1){
								int fin = strXml.indexOf(">",inicio);
								if (inicio>-1 && fin>inicio){
									String p1 = strXml.substring(0,inicio);
									String p2 = strXml.substring(fin+1);
									strXml = p1+p2;
								}
							}
							int[] parametros = {correlativoInforme, idPlantilla};
							XmlTypeDAO xmlTypeDAO = new XmlTypeDAO();							
							// This overload takes a WHERE clause and an int array for its
							// placeholders (report number, template number) and returns a boolean
							// instead of a message.
							if (!xmlTypeDAO.IsucActualizarXMLType("ISUCINFO", "informe_xhtml", "where correlativo_informe=? and correlativo_plantilla=?",parametros ,strXml)){
								if (rs1 !=null){
									rs1.close();
									rs1=null;
								}
								if (rs!=null) {
									rs.close();
									rs=null;
								}				
								return false;
							}
												
						} else {
							rs1.close();
							rs.close();
							return false;
						}
						
					}
					rs1.close();
					
				}
				if (rs!=null) {
					rs.close();
					rs=null;
				}				
			}			
			
			// nuevo is true only when the insert reported OK and the XHTML was written, so only
			// new reports are linked to a registro.
			if (nuevo) {
				
				Vector registros = informe.getRegistros();
				
				PLSQLFunction plsqlDatos = new PLSQLFunction();
				plsqlDatos.init("ISUC","jdbc/INFORMESCoreDS");				
				plsqlDatos.setFunction("isuc_fn_insert_datos_info");
				plsqlDatos.setTipos("NUMERIC,NUMERIC");

				// Only the first registro is linked, so the report needs at least one;
				// Vector.get(0) throws on an empty vector.
				Registro r = (Registro)registros.get(0);
				plsqlDatos.setParametros(1,Integer.toString(informe.getCorrelativo()));
				plsqlDatos.setParametros(2,Integer.toString(r.getCorrelativo()));
				OracleCachedRowSet ocrs = plsqlDatos.execute();
				if (ocrs.next()){
					ocrs.getString("mensaje");
				}
				ocrs.close();
			}
			
		} catch (SQLException e) {
			System.err.println("SQLException al insertar datos XML en guardarInforme: " + e.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sends "texto|drf|dr" as one value; for example "Nota", "A" and "B" become "Nota|A|B". The
	 * second argument is fixed at "0" and the user comes from config. Returns false at the first
	 * row whose column 1 is NOK, after logging column 2, and otherwise returns true.
	 */
	public boolean addActualizacion(Informe informe, String texto, String drf, String dr)
	{
	
		try {
			texto = texto + "|" + drf + "|" + dr;
			
			PLSQLFunction plsqlComplemento = new PLSQLFunction();
			plsqlComplemento.init("ISUC","jdbc/INFORMESCoreDS");
			plsqlComplemento.setFunction("ISUC_FN_INSERT_COMPLEMENTO");
			plsqlComplemento.setTipos("NUMERIC,NUMERIC,VARCHAR,VARCHAR");
			plsqlComplemento.setParametros(1, informe.getCorrelativo() + "");
			plsqlComplemento.setParametros(2, "0");
			plsqlComplemento.setParametros(3, config.getParameter("USUARIO"));
			plsqlComplemento.setParametros(4, texto);
			OracleCachedRowSet row = plsqlComplemento.execute();			
			while (row.next()){
				// A NOK row is logged and the method returns false, as it does on an
				// SQLException.
				if (row.getString(1).equalsIgnoreCase("NOK")) {
					System.err.println("Error al insertar complemento XML: " + row.getString(2));
					row.close();
					return false;
				} 
			}
			row.close();
			
		} catch (SQLException e) {
			System.err.println("SQLException al insertar complemento XML: " + e.getMessage());
			return false;
		} 		
		return true;
	}
		
	/**
	 * Same as the four-argument overload, but also passes fecha, unchanged, as a fifth VARCHAR
	 * parameter.
	 */
	public boolean addActualizacion(Informe informe, String texto, String drf, String dr, String fecha)
	{
	
		try {
			texto = texto + "|" + drf + "|" + dr;
			
			PLSQLFunction plsqlComplemento = new PLSQLFunction();
			plsqlComplemento.init("ISUC","jdbc/INFORMESCoreDS");
			plsqlComplemento.setFunction("ISUC_FN_INSERT_COMPLEMENTO");
			plsqlComplemento.setTipos("NUMERIC,NUMERIC,VARCHAR,VARCHAR,VARCHAR");
			plsqlComplemento.setParametros(1, informe.getCorrelativo() + "");
			plsqlComplemento.setParametros(2, "0");
			plsqlComplemento.setParametros(3, config.getParameter("USUARIO"));
			plsqlComplemento.setParametros(4, texto);
			plsqlComplemento.setParametros(5, fecha);
			OracleCachedRowSet row = plsqlComplemento.execute();			
			while (row.next()){
				// A NOK row is handled the same way as an SQLException: it is logged and the
				// method returns false.
				if (row.getString(1).equalsIgnoreCase("NOK")) {
					System.err.println("Error al insertar complemento XML: " + row.getString(2));
					row.close();
					return false;
				} 
			}
			row.close();
			
		} catch (SQLException e) {
			System.err.println("SQLException al insertar complemento XML: " + e.getMessage());
			return false;
		} 		
		return true;
	}
	
}
