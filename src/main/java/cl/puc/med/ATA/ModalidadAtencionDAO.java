/*
 * Reads the care-modality schedule for a contract from the database and packs it into
 * ModalidadAtencionDTO objects, for one contract or for each doctor in a list. Both getDatos
 * variants borrow a connection from the pool looked up in the constructor. Each calls the stored
 * function ATAWEB_FN_GET_MODATEN with the contract number and two dates, and folds its rows into
 * one DTO entry per validity date through InsertarModalidadDto. Each then calls
 * ATAWEB_FN_GET_UBAS_CON to fill the per-patient-type tables.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class ModalidadAtencionDAO
{
	/**
	 * Connection source shared by every call on this instance. It is set once in the constructor,
	 * and each getDatos borrows a connection from it and releases that connection in its finally
	 * block.
	 */
	OracleConnectionCacheImpl pdc;
    Context ctx;

    public ModalidadAtencionDAO() {
        try {
			ctx = new InitialContext();
			// If the lookup fails the error is printed and the constructor throws, instead of
			// leaving pdc null.
			pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Ataweb_CachedPoolDS");
        }
		catch(NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
        }                	
    }

	public void setSessionContext(SessionContext ctx)
	{
	}
	
	/**
	 * Returns null if getConnection or any later call throws SQLException.
	 */
	public ModalidadAtencionDTO getDatos(Date fecha_ini, Date fecha_fin, int correlativo_contrato)
	{
    	// Declared outside the try so the finally block can close whatever was opened, including
    	// when a query fails partway through.
    	Connection conn = null;
    	ModalidadAtencionDTO modalidadDTO = null;
    	ResultSet rs = null;
		
		try
		{
			 String tmp_tsobrecupo = null;
			 String tmp_vigencia = null;
			 int tmp_nsobrecupo = 0;
			 int tmp_ubasica = 0;	
			 int tmp_numpaxub=0;		 
			
			conn = pdc.getConnection();
			modalidadDTO=new ModalidadAtencionDTO();
			
			// Each date becomes yyyy-MM-dd text for the stored-function arguments. Calendar.MONTH
			// is zero-based, so March comes back as 2 and the +1 makes it 3. Values below 10 get a
			// leading zero, so day 5 of March is written -03-05.
			Calendar cal = Calendar.getInstance();
			cal.setTime(fecha_ini);
			int c_anho = cal.get(Calendar.YEAR);
			int c_mes = cal.get(Calendar.MONTH);
			c_mes += 1;
			int c_dia = cal.get(Calendar.DAY_OF_MONTH);
			String fecha_ini_fmt = new StringBuffer(""+c_anho).append("-").append(c_mes<10?"0":"").append(c_mes).append("-").append(c_dia<10?"0":"").append(c_dia).toString();
			
			cal.setTime(fecha_fin);
			c_anho = cal.get(Calendar.YEAR);
			c_mes = cal.get(Calendar.MONTH);
			c_mes += 1;
			c_dia = cal.get(Calendar.DAY_OF_MONTH);
			String fecha_fin_fmt = new StringBuffer(""+c_anho).append("-").append(c_mes<10?"0":"").append(c_mes).append("-").append(c_dia<10?"0":"").append(c_dia).toString();
			
			// The comma-joined values (contract, start date, end date) and the type list
			// NUMERIC,DATE,DATE must stay in the same order, so adding or reordering an argument
			// means changing both strings together.
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_MODATEN", new StringBuffer(""+correlativo_contrato).append(",").append(fecha_ini_fmt).append(",").append(fecha_fin_fmt).toString(), "NUMERIC,DATE,DATE");
			
			Hashtable ubxtippac=new Hashtable();
			Hashtable descxtippac=new Hashtable();
			Date fechaaux=null;
			// se agrega una modalidad por cada fecha de vigencia, con los datos de su última fila
			while(rs.next()){
				// Seeds the current group with the first row's date, so the first row falls into
				// the else branch instead of flushing an empty group.
				if(fechaaux==null) fechaaux=rs.getDate("fechavigencia");
				// Runs are found by adjacency only. Rows arriving with dates A, A, B give two
				// entries (A, then B after the loop), while A, B, A would give three.
				if(!rs.getDate("fechavigencia").equals(fechaaux)){
					InsertarModalidadDto(fechaaux,tmp_tsobrecupo,tmp_nsobrecupo,tmp_vigencia,tmp_ubasica,modalidadDTO,tmp_numpaxub);
					
					fechaaux=rs.getDate("fechavigencia");
					tmp_tsobrecupo = rs.getString("tienesobrecupo");
					tmp_nsobrecupo = rs.getInt("numsobrecupo");
					tmp_vigencia = rs.getString("vigencia");
					tmp_ubasica = rs.getInt("unidadbasica");
					tmp_numpaxub = rs.getInt("CANTPACIENTEPORUB");
				}
				else{
					tmp_tsobrecupo = rs.getString("tienesobrecupo");
					tmp_nsobrecupo = rs.getInt("numsobrecupo");
					tmp_vigencia = rs.getString("vigencia");
					tmp_ubasica = rs.getInt("unidadbasica");
					tmp_numpaxub = rs.getInt("CANTPACIENTEPORUB");
				}
				
			}
        	// Flushes the last group; with no rows no entry is added.
        	if(fechaaux!=null) InsertarModalidadDto(fechaaux,tmp_tsobrecupo,tmp_nsobrecupo,tmp_vigencia,tmp_ubasica,modalidadDTO,tmp_numpaxub);
			rs.close();			
			
			ubxtippac.clear();		
			descxtippac.clear();	
			
			// The per-patient-type units depend only on the contract, so this query gets just the
			// contract number and not the dates.
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_UBAS_CON", new StringBuffer("").append(correlativo_contrato).toString(), "NUMERIC");
			
			while(rs.next()){
				// Both tables are keyed by tipopaciente, and a repeated type keeps the values of
				// its last row. The count is stored as text, and a null description becomes the
				// text "null" through StringBuffer.append.
				ubxtippac.put(rs.getString("tipopaciente"), new StringBuffer("").append(rs.getInt("ubporpaciente")).toString());
				descxtippac.put(rs.getString("tipopaciente"), new StringBuffer("").append(rs.getString("DESC_TIPOPACIENTE")).toString());				
			}
			modalidadDTO.setearUBxTipo(ubxtippac);
			modalidadDTO.setearDescTipos(descxtippac);
			
			rs.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			// An empty schedule still comes back as a non-null DTO with empty vectors, so null
			// here signals a database error only and callers must test for it.
			modalidadDTO = null;
		}
		finally
		{
			// Runs on both paths. Closing a ResultSet already closed above is a no-op under JDBC,
			// and each close has its own try, so a failure closing rs still releases conn.
			try {if (rs!=null) rs.close(); rs = null;}catch(Exception e) { e.printStackTrace(); }
			try{if (conn!=null) conn.close();conn = null;}catch(Exception e){e.printStackTrace();}
		}		
		return modalidadDTO;		
	}
	
	/**
	 * Builds one DTO per doctor, in vMedicos order, over a single connection; every element must
	 * be a MedicoATA. On SQLException a RuntimeException is thrown.
	 */
	public Vector getDatos(Date fecha_ini, Date fecha_fin, Vector vMedicos)
	{
		Connection conn = null;
    	ModalidadAtencionDTO modalidadDTO = null;
		// Filled in vMedicos order. An empty vMedicos still borrows a connection and returns an
		// empty Vector.
		Vector vModalidadDTO = new Vector();
    	ResultSet rs = null;
		
		try
		{
			conn = pdc.getConnection();
			
			for (int i=0; i<vMedicos.size(); i++)
			{
				// Reset for each doctor, so values from one doctor's rows cannot carry into the
				// next doctor's first group.
				String tmp_tsobrecupo = null;
				String tmp_vigencia = null;
				int tmp_nsobrecupo = 0;
				int tmp_ubasica = 0;
				int tmp_numpaxub=0;
				modalidadDTO = new ModalidadAtencionDTO();
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(fecha_ini);
				int c_anho = cal.get(Calendar.YEAR);
				int c_mes = cal.get(Calendar.MONTH);
				c_mes += 1;
				int c_dia = cal.get(Calendar.DAY_OF_MONTH);
				String fecha_ini_fmt = new StringBuffer(""+c_anho).append("-").append(c_mes<10?"0":"").append(c_mes).append("-").append(c_dia<10?"0":"").append(c_dia).toString();
			
				cal.setTime(fecha_fin);
				c_anho = cal.get(Calendar.YEAR);
				c_mes = cal.get(Calendar.MONTH);
				c_mes += 1;
				c_dia = cal.get(Calendar.DAY_OF_MONTH);
				String fecha_fin_fmt = new StringBuffer(""+c_anho).append("-").append(c_mes<10?"0":"").append(c_mes).append("-").append(c_dia<10?"0":"").append(c_dia).toString();

				MedicoATA medico = (MedicoATA) vMedicos.elementAt(i);
				int correlativo_contrato = medico.getContrato().getCorrelativoContrato();
			
				rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_MODATEN", new StringBuffer(""+correlativo_contrato).append(",").append(fecha_ini_fmt).append(",").append(fecha_fin_fmt).toString(), "NUMERIC,DATE,DATE");
				
				Hashtable ubxtippac=new Hashtable();
				Hashtable descxtippac=new Hashtable();
				Date fechaaux=null;
				while(rs.next()){
					if(fechaaux==null) fechaaux=rs.getDate("fechavigencia");
					if(!rs.getDate("fechavigencia").equals(fechaaux)){
						InsertarModalidadDto(fechaaux,tmp_tsobrecupo,tmp_nsobrecupo,tmp_vigencia,tmp_ubasica,modalidadDTO,tmp_numpaxub);
					
						fechaaux=rs.getDate("fechavigencia");
						tmp_tsobrecupo = rs.getString("tienesobrecupo");
						tmp_nsobrecupo = rs.getInt("numsobrecupo");
						tmp_vigencia = rs.getString("vigencia");
						tmp_ubasica = rs.getInt("unidadbasica");
						tmp_numpaxub = rs.getInt("CANTPACIENTEPORUB");
					}
					else{
						tmp_tsobrecupo = rs.getString("tienesobrecupo");
						tmp_nsobrecupo = rs.getInt("numsobrecupo");
						tmp_vigencia = rs.getString("vigencia");
						tmp_ubasica = rs.getInt("unidadbasica");
						tmp_numpaxub = rs.getInt("CANTPACIENTEPORUB");
					}
				
				}				
				if(fechaaux!=null) InsertarModalidadDto(fechaaux,tmp_tsobrecupo,tmp_nsobrecupo,tmp_vigencia,tmp_ubasica,modalidadDTO,tmp_numpaxub);
				rs.close();
			
				ubxtippac.clear();		
				descxtippac.clear();		
			
				rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GET_UBAS_CON", new StringBuffer("").append(correlativo_contrato).toString(), "NUMERIC");
			
				while(rs.next()){
					ubxtippac.put(rs.getString("tipopaciente"), new StringBuffer("").append(rs.getInt("ubporpaciente")).toString());
					descxtippac.put(rs.getString("tipopaciente"), new StringBuffer("").append(rs.getString("DESC_TIPOPACIENTE")).toString());				
				}
				modalidadDTO.setearUBxTipo(ubxtippac);
				modalidadDTO.setearDescTipos(descxtippac);
				rs.close();
				
				// Added only after both queries succeed for this doctor. If a later doctor fails,
				// the exception replaces the return value and the earlier DTOs are lost too.
				vModalidadDTO.addElement(modalidadDTO);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			// Unlike the single-contract variant, failures propagate as an unchecked exception
			// wrapping the SQLException, and no partial Vector is returned.
			throw new RuntimeException(e);
		}
		finally
		{
			try {if (rs!=null) rs.close(); rs = null;}catch(Exception e) { e.printStackTrace(); }
			try{if (conn!=null) conn.close();conn = null;}catch(Exception e){e.printStackTrace();}
		}
		return vModalidadDTO;
	}	

	/**
	 * Adds one entry to the DTO's parallel vectors. Both getDatos variants call it at each change
	 * of date and once more after the loop.
	 */
	private void InsertarModalidadDto(Date fecha,String ts,int numsc,String vigencia, int ub, ModalidadAtencionDTO modalidadDTO,int numpaxub){
		modalidadDTO.AgregarModalidad(fecha,ts,numsc,vigencia,ub,numpaxub);	
	}
}
