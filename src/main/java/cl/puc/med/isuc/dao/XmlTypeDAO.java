/*
 * Reads and writes XML columns through a DataSource that the constructor looks up once under the
 * JNDI name jdbc/INFORMESCoreDS. Each method opens a new connection, hands the SQL work to Comun,
 * and closes the connection in finally. The open connection is kept in the conn field between
 * those two steps. Failures are printed to stderr and mapped to "NOK", false, or an empty string.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class XmlTypeDAO
{
	Context ctx;
	DataSource ds;
	
	Connection conn;
	
	/**
	 * If the lookup fails, the exception is only printed and ds stays null; each method's
	 * getConnection call then throws inside its own try, so the method returns its failure value.
	 */
	public XmlTypeDAO()
	{
		try
		{
			ctx = new InitialContext();
			ds = (DataSource) ctx.lookup ("jdbc/INFORMESCoreDS");
		}
		catch (Exception exc)
		{
			exc.printStackTrace(System.err);
		}
	}
	
	/**
	 * Returns "NOK" without touching the database when the XML text is null or empty; otherwise it
	 * returns Comun's message, or "NOK" on any exception.
	 */
	public String IsucActualizarXMLType 
					(String tabla, String campoXML, String CampoId, String valStringAXML, String valId)
	{
		String msg = "NOK";
		
		if (valStringAXML == null || valStringAXML.length() == 0)
		{			
			return msg;
		}
		
		try
		{
			conn = ds.getConnection();
			
			msg = Comun.ActualizarXMLType(conn, tabla, campoXML, CampoId, valStringAXML, valId);
		}
		catch (Exception exc)
		{
			exc.printStackTrace(System.err);
			msg = "NOK";
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception exc)
			{
				exc.printStackTrace(System.err);
			}		
		}
		
		return msg;
	}

	/**
	 * Returns true only when Comun's message equals "OK" ignoring case; the where text and int
	 * parameters go to Comun unchanged.
	 */
	public boolean IsucActualizarXMLType 
					(String tabla, String campoXML, String where, int[] parametros, String valStringAXML)
	{
		boolean flag = true;
		
		try
		{
			conn = ds.getConnection();

			String msg = Comun.ActualizarXMLType(conn, tabla, campoXML, where, parametros, valStringAXML);
			
			if(msg.equalsIgnoreCase("OK"))
				flag = true;			
			else
				flag = false;	
		}
		catch (Exception exc)
		{
			exc.printStackTrace(System.err);
			flag = false;		
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception exc)
			{
				exc.printStackTrace(System.err);
			}		
		}
		
		return flag;
	}
	
	/**
	 * Returns Comun's XML text, or an empty string when getting the connection or the read throws.
	 */
	public String IsucObtenerXMLTYPE (String campoXml, String tabla, String where)
	{
		String xmlstr = "";
		
		try
		{
			conn = ds.getConnection();
					
			xmlstr = Comun.obtenerXMLTYPE(conn, campoXml, tabla, where);
		}
		catch (Exception exc)
		{
			exc.printStackTrace(System.err);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception exc)
			{
				exc.printStackTrace(System.err);
			}		
		}
		
		return xmlstr;
	}
	
	/**
	 * Identifies the row by passing campoId and valId to Comun instead of a where text; any
	 * exception likewise leaves an empty string.
	 */
	public String IsucObtenerXMLTYPE
			(String campoXml, String campoId, String tabla, String valId)
	{
		String xmlstr = "";
		
		try
		{
			conn = ds.getConnection();
					
			xmlstr = Comun.obtenerXMLTYPE(conn, campoXml, campoId, tabla, valId);
		}
		catch (Exception exc)
		{
			exc.printStackTrace(System.err);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception exc)
			{
				exc.printStackTrace(System.err);
			}		
		}
		
		return xmlstr;
	}
}
