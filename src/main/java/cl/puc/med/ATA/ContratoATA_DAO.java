/*
 * Looks up an Oracle connection cache through JNDI and uses it to call the stored function
 * ATAWEB_FN_GETCONTRATOVIGENTE, which returns contract rows for a physician, specialty, center and
 * date. Each call borrows a connection from the cache and passes the arguments as a comma-joined
 * value string with a matching comma-joined type string. It then copies one row into a
 * ContratoATA_DTO and closes the result set and the connection in finally. The Vector overload
 * repeats these steps for each MedicoATA.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class ContratoATA_DAO
{
	
		/**
		 * Set only by the constructor and shared by both getDatos methods, each of which borrows
		 * and closes its own connection from it.
		 */
		OracleConnectionCacheImpl pdc = null;
        Context ctx;
	public ContratoATA_DAO(){
		try{
			ctx = new InitialContext();
			// If the lookup throws NamingException, the stack trace is printed and the constructor
			// throws instead of leaving pdc null.
			pdc =(OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
        }catch(NamingException nex){
            nex.printStackTrace();
            throw new RuntimeException(nex);
        }
        
    }
	
	
    /**
     * The body is empty: the given context is not stored, and the ctx field keeps the
     * InitialContext made by the constructor.
     */
    public void setSessionContext(SessionContext ctx)
    {
    }

    /**
     * The DTO is created before any query runs, so the result is never null; on SQLException a
     * RuntimeException is thrown.
     */
    public ContratoATA_DTO getDatos(int medico_sinonimo,Centro medico_centro, Especialidad medico_especialidad,Date fecha)
    {
    	Connection    conn=null;
    	ContratoATA_DTO contratoATADTO = null;
		ResultSet      rs    = null;

		try
		{
			contratoATADTO = new ContratoATA_DTO();
			
			Calendar cal=Calendar.getInstance();
			cal.setTime(fecha);
			int c_anho = cal.get(Calendar.YEAR);
			int c_mes  = cal.get(Calendar.MONTH)+1;
			int c_dia  = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence the +1; single-digit months and days get a
			// leading zero, so month 3 and day 7 give "-03-07" in a yyyy-MM-dd string.
			String fecha_ini_fmt=c_anho+"-"+(c_mes<10?"0":"")+c_mes+"-"+(c_dia<10?"0":"")+c_dia;
			conn = pdc.getConnection();
			// The four values must stay in the same order as the four entries in tipos; a null
			// especialidad or centro throws NullPointerException here.
			String valores=medico_sinonimo+","+medico_especialidad.getSinonimo()+","+medico_centro.getSinonimo()+","+fecha_ini_fmt;
			String tipos="NUMERIC,NUMERIC,NUMERIC,DATE";
			
			rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GETCONTRATOVIGENTE", valores,tipos);			
			// These defaults reach the DTO unchanged when the function returns no rows, so a
			// missing contract shows as zeros and null dates.
			int correlativo=0;
			int tipo_contrato_sinonimo=0;
			int cantidad_pacientes=0;
			int numero_sobrecupo=0;
			String sobrecupo=null;
			Date fecha_inicio=null;
			Date fecha_termino=null;
			
			// Each row overwrites the previous values, so only the last row returned ends up in
			// the DTO.
			while (rs.next())
			{
				correlativo = rs.getInt("correlativo");
				tipo_contrato_sinonimo=rs.getInt("tipo_contrato_sinonimo");
				sobrecupo=rs.getString("sobrecupo");
				numero_sobrecupo=rs.getInt("numero_sobrecupo");	
				fecha_inicio=rs.getDate("fecha_inicio");
				fecha_termino=rs.getDate("fecha_termino");
				cantidad_pacientes=rs.getInt("cantidad_pacientes");	
			}
			rs.close();
			// Setting rs to null keeps the finally block from closing it a second time.
			rs = null;
			//set de los datos
			contratoATADTO.SeteaValores(correlativo,tipo_contrato_sinonimo,sobrecupo,numero_sobrecupo,fecha_inicio,fecha_termino,cantidad_pacientes);
						
					
		}
		catch (SQLException e)
		{
			e.printStackTrace();			
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if(rs != null) rs.close();
				rs = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Kept in its own try so that a failure while closing rs still lets the connection go
			// back to the cache; errors here are only printed.
			try
			{
				if(conn != null) conn.close();
				conn = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return contratoATADTO;
    }
	/**
	 * Uses one connection for all physicians and adds one DTO per element, in the order of
	 * vMedicos. Every element must be a MedicoATA. On SQLException a RuntimeException is
	 * thrown.
	 */
	public Vector getDatos(Date fecha, Vector vMedicos)
    {
    	Connection    conn=null;
    	ContratoATA_DTO contratoATADTO = null;
		Vector vcontratoDTO = new Vector();
		ResultSet      rs    = null;

		try
		{
			conn = pdc.getConnection();			
			// An empty vMedicos still borrows a connection and returns an empty Vector.
			for( int i=0; i<vMedicos.size(); i++ )
			{
				contratoATADTO = new ContratoATA_DTO();
				
				Calendar cal=Calendar.getInstance();
				cal.setTime(fecha);
				int c_anho = cal.get(Calendar.YEAR);
				int c_mes  = cal.get(Calendar.MONTH)+1;
				int c_dia  = cal.get(Calendar.DAY_OF_MONTH);
				String fecha_ini_fmt=c_anho+"-"+(c_mes<10?"0":"")+c_mes+"-"+(c_dia<10?"0":"")+c_dia;
				// Any element that is not a MedicoATA throws ClassCastException, which is not
				// caught, though finally still closes the connection.
				MedicoATA medico = (MedicoATA)vMedicos.elementAt(i);
				int medico_sinonimo=medico.getSinonimo();
				Especialidad medico_especialidad=medico.getEspecialidad();
				Centro medico_centro=medico.getCentro();
				String valores=medico_sinonimo+","+medico_especialidad.getSinonimo()+","+medico_centro.getSinonimo()+","+fecha_ini_fmt;
				String tipos="NUMERIC,NUMERIC,NUMERIC,DATE";
				rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_GETCONTRATOVIGENTE", valores,tipos);			
				int correlativo=0;
				int tipo_contrato_sinonimo=0;
				int cantidad_pacientes=0;
				int numero_sobrecupo=0;
				String sobrecupo=null;
				Date fecha_inicio=null;
				Date fecha_termino=null;
				
				while (rs.next())
				{
					correlativo = rs.getInt("correlativo");
					tipo_contrato_sinonimo=rs.getInt("tipo_contrato_sinonimo");
					sobrecupo=rs.getString("sobrecupo");
					numero_sobrecupo=rs.getInt("numero_sobrecupo");	
					fecha_inicio=rs.getDate("fecha_inicio");
					fecha_termino=rs.getDate("fecha_termino");
					cantidad_pacientes=rs.getInt("cantidad_pacientes");	
				}
				// The result set is closed before the next physician's call reuses the same
				// connection.
				rs.close();
				rs = null;
				//set de los datos
				
				contratoATADTO.SeteaValores(correlativo,tipo_contrato_sinonimo,sobrecupo,numero_sobrecupo,fecha_inicio,fecha_termino,cantidad_pacientes);
				// A DTO is added even when no row came back, so the result always has one entry
				// per physician.
				vcontratoDTO.addElement(contratoATADTO);				
			}        	

						
					
		}
		catch (SQLException e)
		{
			e.printStackTrace();			
			throw new RuntimeException(e);
		}
		finally
		{
			try
			{
				if(rs != null) rs.close();
				rs = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				if(conn != null) conn.close();
				conn = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return vcontratoDTO;
    }
}
