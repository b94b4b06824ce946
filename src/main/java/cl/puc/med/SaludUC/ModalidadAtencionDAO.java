/*
 * Reads and writes a care modality (capacity of attention plus durations in basic units per
 * patient type and per prestación) for either a contract or a resource, by calling Oracle PL/SQL
 * functions through Comun.ejecutaFuncionPLSQL_rs. The constructor looks up a connection cache by
 * JNDI into pdc, and every database method takes its own connection from it and closes it in a
 * finally block, so no connection stays open between calls. The read methods turn result sets into
 * a ModalidadAtencionDTO. The write and delete methods go the other way: they read the DTO's
 * GetModalidadAtencion table, call one function per entry and join the returned "msg" columns into
 * one string.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class ModalidadAtencionDAO {

 
 	/**
 	 * Shared by every method: each call gets a fresh connection from this cache and closes it
 	 * before returning.
 	 */
 	OracleConnectionCacheImpl pdc;
 	/**
 	 * Kept only from the constructor's lookup; no method reads it afterwards.
 	 */
 	Context ctx;

	/**
	 * If the JNDI lookup fails, the exception is printed and the constructor throws instead of
	 * leaving pdc null.
	 */
	public ModalidadAtencionDAO() {
		try {
			ctx = new InitialContext();
			// The cast requires the bound object to be an OracleConnectionCacheImpl; any other
			// type throws ClassCastException, which the catch below does not handle.
			pdc = (OracleConnectionCacheImpl)
				ctx.lookup ("jdbc/cached/AtawebV2_CachedPoolDS");
		}
		catch (NamingException e) { e.printStackTrace(); throw new RuntimeException(e); }
	}

	
	/**
	* Entrega el DTO con la información perteneciente a la Modalidad de Atención de un Contrato, para un Mes en particular,
	* 
	* @param correlativo_contrato La clave primaria de la tabla Contrato
	* @param fecha Una fecha cualquiera del mes de interés
	*/
	public  ModalidadAtencionDTO getDatos(int correlativo_contrato, Date fecha) {
		// Only year, month and day are reset, so the time of day in fecha carries over into both
		// bounds.
		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		java.util.Date inicio_mes=cal.getTime();
		// Moving to the first day of the next month and stepping back one day gives that month's
		// last day. For example, the 17th of a 30-day month gives the 1st as inicio_mes and the
		// 30th as fin_mes.
		cal.add(Calendar.MONTH,1);
		cal.add(Calendar.DATE,-1);
		java.util.Date fin_mes=cal.getTime();
		return getDatos(inicio_mes,fin_mes, correlativo_contrato);
	}

	/**
	 * Works like the contract version of getDatos: it expands fecha to the first and last day of
	 * its month, then delegates to the period overload for a resource.
	 */
	public  ModalidadAtencionDTO getDatosRecurso(int recurso_sinonimo, Date fecha) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		java.util.Date inicio_mes=cal.getTime();
		cal.add(Calendar.MONTH,1);
		cal.add(Calendar.DATE,-1);
		java.util.Date fin_mes=cal.getTime();
		return getDatosRecurso(inicio_mes,fin_mes, recurso_sinonimo);
	}
	
	/**
	* Entrega el DTO con la información perteneciente a la Modalidad de Atención de un Contrato en un período particular
	* 
	* @param correlativo_contrato La clave primaria de la tabla Contrato
	* @param fecha_ini La fecha de inicio del período de interés
	* @param fecha_fin La fecha de término del período de interés
	* @return ModalidadAtencionDTO
	*/
	public  ModalidadAtencionDTO getDatos(java.util.Date fecha_ini, java.util.Date fecha_fin, int correlativo_contrato) {
		// Makes three function calls on one connection: capacities for the period, then durations
		// per patient type, then durations per prestación. If any SQLException occurs, it discards
		// the partly built DTO and returns null.
		Connection conn = null;
		ResultSet rs = null;
		ModalidadAtencionDTO modalidadDTO = null;
		Vector v_sinonimoModalidad;
		String tmp_vigencia = null;
		int tmp_ubasica=0;
		try {
			conn = pdc.getConnection();
			v_sinonimoModalidad=new Vector();
			modalidadDTO = new ModalidadAtencionDTO();
			modalidadDTO.setCorrelativoContrato(correlativo_contrato);
			
				Calendar cal1 = Calendar.getInstance();	
				cal1.setTime(fecha_ini);
				int c_anho1 = cal1.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to two
				// digits and the year is not, so month index 2 and day 5 give "...-03-05".
				int c_mes1 = cal1.get(Calendar.MONTH) + 1;
				int c_dia1 = cal1.get(Calendar.DAY_OF_MONTH);	
				String fecha_ini_fmt = c_anho1 + "-" +  (c_mes1 < 10 ? "0" : "" ) + c_mes1 + "-" + (c_dia1 <10 ? "0" : "")+ c_dia1;
				
				cal1.setTime(fecha_fin);
				c_anho1 = cal1.get(Calendar.YEAR);
				c_mes1 = cal1.get(Calendar.MONTH) + 1;
				c_dia1 = cal1.get(Calendar.DAY_OF_MONTH);	
				String fecha_fin_fmt = c_anho1 + "-" +  (c_mes1 < 10 ? "0" : "" ) + c_mes1 + "-" + (c_dia1 <10 ? "0" : "")+ c_dia1;
			
			// The value -1 marks that no capacity row was read, and it is tested after the loop.
			int sinonimoModalidad=-1;
			// Arguments travel as one comma-joined string, with a type list naming each position
			// in the same order, so the two strings must stay aligned in count and order.
			rs = Comun.ejecutaFuncionPLSQL_rs(
				conn, 
				"ATAWEB_FN_GET_CAPAC_ATENCION", 
				correlativo_contrato+","+
				fecha_ini_fmt+","+
				fecha_fin_fmt,
				"NUMERIC,DATE,DATE"
			);
			// Por cada fecha de vigencia se agrega una modalidad con el último registro leído de esa fecha
			Date fechaaux=null;
			// Groups consecutive rows by fecha_vigencia and keeps the last row of each group. A
			// group is emitted only when the date changes, so rows with the same date must arrive
			// together. With rows (D1,s5), (D1,s7), (D2,s9), the third row adds modalidad 7 for
			// D1, and the block after the loop adds 9 for D2.
			while(rs.next()){
				if(fechaaux==null)
					fechaaux=rs.getDate("fecha_vigencia");
				if (rs.getDate("fecha_vigencia").equals(fechaaux)){
					tmp_ubasica=rs.getInt("unidad_basica");
					sinonimoModalidad=rs.getInt("sinonimo");
				}else{
					// Emits the group that has just ended, using the values from its last row,
					// before the current row starts a new group.
					modalidadDTO.AgregarModalidad(sinonimoModalidad, fechaaux, tmp_ubasica);
					v_sinonimoModalidad.addElement(""+sinonimoModalidad);
					fechaaux=rs.getDate("fecha_vigencia");
					tmp_ubasica=rs.getInt("unidad_basica");
					sinonimoModalidad=rs.getInt("sinonimo");
				}
			}
			// Flushes the final group, which the loop never emits because no later date change
			// follows it.
			if(sinonimoModalidad!=-1){
				v_sinonimoModalidad.addElement(""+sinonimoModalidad);
				modalidadDTO.AgregarModalidad(sinonimoModalidad, fechaaux, tmp_ubasica);
			}
			// Keyed by sinonimo as a String, with numbers stored as Strings. Hashtable.put keeps
			// only the last value for a duplicate key. SQL NULL arrives as 0 from getInt and as
			// "null" through the string concatenation.
			Hashtable ubxtippac=new Hashtable();
			Hashtable ubxprestacion=new Hashtable();
			Hashtable descxtippac=new Hashtable();
			Hashtable descxprestacion=new Hashtable();
			// Each cursor is closed before rs is reassigned, because the finally block can close
			// only the last one.
			if (rs != null) rs.close();
			rs = Comun.ejecutaFuncionPLSQL_rs(
				conn, 
				"ATAWEB_FN_GET_DURACION_PACIENT",					 
				""+correlativo_contrato,
				"NUMERIC"
			);
			while(rs.next()){
				ubxtippac.put(rs.getString("tipo_paciente_sinonimo"),""+rs.getInt("ubasicas"));	
				descxtippac.put(rs.getString("tipo_paciente_sinonimo"),""+rs.getString("tipo_paciente_descripcion"));
			}
			rs.close();
			rs = Comun.ejecutaFuncionPLSQL_rs(
				conn, 
				"ATAWEB_FN_GET_DURACION_PREST",
				""+correlativo_contrato,
				"NUMERIC"
			);
			while(rs.next()){
				ubxprestacion.put(rs.getString("prestacion_sinonimo"),""+rs.getInt("ubasicas"));
				descxprestacion.put(rs.getString("prestacion_sinonimo"),""+rs.getString("prestacion_descripcion"));
			}
			// The DTO receives all four maps and the capacity sinonimos only after every query has
			// succeeded.
			modalidadDTO.setearDescTipos(descxtippac);
			modalidadDTO.setearDescPrestaciones(descxprestacion);
			modalidadDTO.setDuracionPacientes(ubxtippac);
			modalidadDTO.setDuracionPrestaciones(ubxprestacion);
			modalidadDTO.setSinonimosCapacidadAtencion(v_sinonimoModalidad);
		} catch (SQLException e) {
			e.printStackTrace();
			// Callers must check for null, which is how this method signals any database failure.
			modalidadDTO = null;
		} finally {
			// The result set and the connection are closed in separate try blocks, so an error
			// while closing one does not stop the other from being closed.
			try {
				if (rs !=null){
					rs.close();
				}
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		
		}
		return  modalidadDTO;
	}
	
	/**
	* Entrega el DTO con la información perteneciente a la Modalidad de Atención de un Recurso en un período particular
	* 
	* @param recurso_sinonimo El sinónimo del recurso
	* @param fecha_ini La fecha de inicio del período de interés
	* @param fecha_fin La fecha de término del período de interés
	* @return ModalidadAtencionDTO
	*/
	public  ModalidadAtencionDTO getDatosRecurso(java.util.Date fecha_ini, java.util.Date fecha_fin, int recurso_sinonimo) {
		// Mirrors the contract version but calls the resource functions and loads only prestación
		// durations. The DTO's patient-type maps are never set here.
		Connection conn = null;
		ResultSet rs = null;
		ModalidadAtencionDTO modalidadDTO = null;
		Vector v_sinonimoModalidad;
		String tmp_vigencia = null;
		int tmp_ubasica=0;
		try {
			conn = pdc.getConnection();
			v_sinonimoModalidad=new Vector();
			modalidadDTO = new ModalidadAtencionDTO();
			modalidadDTO.setRecursoSinonimo(recurso_sinonimo);

			Calendar cal1 = Calendar.getInstance();	
			cal1.setTime(fecha_ini);
			int c_anho1 = cal1.get(Calendar.YEAR);
			int c_mes1 = cal1.get(Calendar.MONTH) + 1;
			int c_dia1 = cal1.get(Calendar.DAY_OF_MONTH);	
			String fecha_ini_fmt = c_anho1 + "-" +  (c_mes1 < 10 ? "0" : "" ) + c_mes1 + "-" + (c_dia1 <10 ? "0" : "")+ c_dia1;
			
			cal1.setTime(fecha_fin);
			c_anho1 = cal1.get(Calendar.YEAR);
			c_mes1 = cal1.get(Calendar.MONTH) + 1;
			c_dia1 = cal1.get(Calendar.DAY_OF_MONTH);	
			String fecha_fin_fmt = c_anho1 + "-" +  (c_mes1 < 10 ? "0" : "" ) + c_mes1 + "-" + (c_dia1 <10 ? "0" : "")+ c_dia1;
			
			
			// Unlike the contract version, sinonimoModalidad is declared after this call, but the
			// grouping loop below behaves the same: the last row per date wins and the final group
			// is flushed after the loop.
			rs = Comun.ejecutaFuncionPLSQL_rs(
				conn, 
				"ATAWEB_FN_GET_CAPAC_ATEN_RECU", 
				recurso_sinonimo+","+
				fecha_ini_fmt+","+
				fecha_fin_fmt,
				"NUMERIC,DATE,DATE"
			);
			int sinonimoModalidad=-1;
			Date fechaaux=null;
			while(rs.next()){
				if(fechaaux==null)
					fechaaux=rs.getDate("fecha_vigencia");
				if (rs.getDate("fecha_vigencia").equals(fechaaux)){
					tmp_ubasica=rs.getInt("unidad_basica");
					sinonimoModalidad=rs.getInt("sinonimo");
				}else{
					modalidadDTO.AgregarModalidad(sinonimoModalidad, fechaaux, tmp_ubasica);
					v_sinonimoModalidad.addElement(""+sinonimoModalidad);
					fechaaux=rs.getDate("fecha_vigencia");
					tmp_ubasica=rs.getInt("unidad_basica");
					sinonimoModalidad=rs.getInt("sinonimo");
				}
			}
			if(sinonimoModalidad!=-1){
				v_sinonimoModalidad.addElement(""+sinonimoModalidad);
				modalidadDTO.AgregarModalidad(sinonimoModalidad, fechaaux, tmp_ubasica);
			}
			Hashtable ubxprestacion=new Hashtable();
			Hashtable descxprestacion=new Hashtable();
			// The capacity cursor is closed before the duration query reuses rs.
			if (rs != null) rs.close();
			rs = Comun.ejecutaFuncionPLSQL_rs(
				conn, 
				"ATAWEB_FN_GET_DUR_PREST_RECU",
				""+recurso_sinonimo,
				"NUMERIC"
			);
			while(rs.next()){
				ubxprestacion.put(rs.getString("prestacion_sinonimo"),""+rs.getInt("ubasicas"));
				descxprestacion.put(rs.getString("prestacion_sinonimo"),""+rs.getString("prestacion_descripcion"));
			}
			// The DTO's patient-type description and duration setters are not called, so those
			// fields keep whatever the DTO holds by default.
			modalidadDTO.setearDescPrestaciones(descxprestacion);
			modalidadDTO.setDuracionPrestaciones(ubxprestacion);
			modalidadDTO.setSinonimosCapacidadAtencion(v_sinonimoModalidad);
		} catch (SQLException e) {
			e.printStackTrace();
			// Any SQLException yields null instead of a partial DTO.
			modalidadDTO = null;
		} finally {
			try {
				if (rs !=null){
					rs.close();
				}
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null && !conn.isClosed()) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		
		}
		return  modalidadDTO;
	}	
	
	
	private void InsertarModalidadDto(Date fecha,String ts,int numsc,String vigencia,int ub,Hashtable npxtipo,Hashtable ubxtipo,ModalidadAtencionDTO modalidadDTO,int numpaxub,Hashtable descxtippac){
		
	}	
	
	
	
	/**
	* Entrega un Hashtable vacío; no consulta los tipos de paciente del elemento del Plan de Atención
	* 
	* @param fechaExacta La fecha de un mes perteneciente al período de interés (cualquiera)
	* @param elemento Instancia de la clase Elemento, perteneciente a un Plan de Atención
	* @return Hashtable 
	*/
	public Hashtable getTiposPacienteIntervalo(Date fechaExacta, Elemento elemento) {
		Hashtable ht = new Hashtable();
		Connection conn=null;
		SimpleDateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat sf2=new SimpleDateFormat("HH:mm");

		return ht;
	}
 
  

	/**
	* Publica en la Base de Datos una Modalidad de Atención a partir de un objeto <code>ModalidadAtencionDTO</code>
	*
	* @param modalidad_dto Un objeto de Tipo <code>ModalidadAtencionDTO</code>
	* @return <code>String</code> Un mensaje que indica si la publicación de la modalidad fue exitosa o no
	*/
	public String agregarModalidad(ModalidadAtencionDTO modalidad_dto,String usuario) {
		// The capacity is inserted only when "fechavigencia" has at least one element, and only
		// element 0 of "fechavigencia" and "ubmin" is sent. The table must also hold "ubxtippac"
		// and "ubxprestacion", or a NullPointerException follows. A non-numeric "ubmin" throws
		// NumberFormatException, which is not caught.
		Connection conn = null; 
		String msg="";
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			int correlativo_contrato = modalidad_dto.getCorrelativoContrato();
			Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
			if(((Vector)h_modalidad.get("fechavigencia")).size() > 0) {
				Date fechavigencia = (Date)((Vector)h_modalidad.get("fechavigencia")).elementAt(0);
				int ubasica = Integer.parseInt((String)((Vector)h_modalidad.get("ubmin")).elementAt(0));
				// yyyy-MM-dd matches the DATE type declared in the argument list below.
				SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
				String fecha_vigencia=sdf1.format(fechavigencia);
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_AGRE_CAPAC_ATENCION",
					correlativo_contrato+","+
					fecha_vigencia+","+
					ubasica+","+
					usuario,
					"NUMERIC,DATE,NUMERIC,VARCHAR"
				);
				// msg is assigned only from this call, and later calls append to it.
				if(rs.next())
					msg = rs.getString("msg");
			}
			Hashtable h_ub_x_tipo_pac = (Hashtable)h_modalidad.get("ubxtippac");
			Hashtable h_ub_x_prestacion = (Hashtable)h_modalidad.get("ubxprestacion");
			// Hashtable key order is unspecified, so the insert calls for different patient types
			// may run in any order. Their messages are appended with no separator.
			Enumeration e = h_ub_x_tipo_pac.keys();
			while(e.hasMoreElements()) {
				String tipo_paciente_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_tipo_pac.get(tipo_paciente_sinonimo);
				// Each loop closes the previous result set before reusing rs, so at most one
				// cursor is open at a time.
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_AGRE_DURACION_PACI",
					correlativo_contrato+","+
					tipo_paciente_sinonimo+","+
					ubasicas,
					"NUMERIC,NUMERIC,NUMERIC"
				);
				if(rs.next())
					msg += rs.getString("msg");
			}       
			e = h_ub_x_prestacion.keys();
			while(e.hasMoreElements()) {
				String prestacion_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_prestacion.get(prestacion_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_AGREGAR_DURAC_PREST",
					correlativo_contrato+","+
					prestacion_sinonimo+","+
					ubasicas,
					"NUMERIC,NUMERIC,NUMERIC"
				);
				if(rs.next())
					 msg += rs.getString("msg");
			}       

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// Unlike the read methods, a database error here reaches the caller as a
			// RuntimeException, after the finally block has closed the cursor and the connection.
			throw new RuntimeException(sqle);
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * Resource counterpart of agregarModalidad. It sends element 0 of the capacity data keyed by
	 * recurso_sinonimo, then one call per prestación. It has no patient-type step.
	 */
	public String agregarModalidadRecurso(ModalidadAtencionDTO modalidad_dto,String usuario) {
		Connection conn = null; 
		String msg="";
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			int recurso_sinonimo = modalidad_dto.getRecursoSinonimo();
			Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
			if(((Vector)h_modalidad.get("fechavigencia")).size() > 0) {
				Date fechavigencia = (Date)((Vector)h_modalidad.get("fechavigencia")).elementAt(0);
				int ubasica = Integer.parseInt((String)((Vector)h_modalidad.get("ubmin")).elementAt(0));
				// Here the date is formatted day-first and declared as VARCHAR, so the function
				// receives text such as "05-03-..." rather than a DATE.
				SimpleDateFormat sdf1=new SimpleDateFormat("dd-MM-yyyy");
				String fecha_vigencia=sdf1.format(fechavigencia);
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_AGRE_CAPAC_ATEN_RECU",
					recurso_sinonimo+","+
					fecha_vigencia+","+
					ubasica+","+
					usuario,
					"NUMERIC,VARCHAR,NUMERIC,VARCHAR"
				);
				if(rs.next())
					msg = rs.getString("msg");
			}
			// The "ubxprestacion" key must be present, or keys() throws NullPointerException.
			Hashtable h_ub_x_prestacion = (Hashtable)h_modalidad.get("ubxprestacion");
			Enumeration e = h_ub_x_prestacion.keys();
			while(e.hasMoreElements()) {
				String prestacion_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_prestacion.get(prestacion_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_AGRE_DURAC_PRES_RECU",
					recurso_sinonimo+","+
					prestacion_sinonimo+","+
					ubasicas,
					"NUMERIC,NUMERIC,NUMERIC"
				);
				if(rs.next())
					 msg += rs.getString("msg");
			}       
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			// As in agregarModalidad, an SQLException is wrapped and rethrown once cleanup has
			// run.
			throw new RuntimeException(sqle);
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
  

	/**
	 * Updates the capacity row identified by element 0 of "sinonimo_capacidad" rather than by
	 * contract. It then updates each patient-type and prestación duration keyed by contract. An
	 * SQLException is only printed, and the messages gathered so far are returned.
	 */
	public String actualizarModalidad(ModalidadAtencionDTO modalidad_dto,String usuario) {
		Connection conn = null; 
		String msg="";
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			int correlativo_contrato = modalidad_dto.getCorrelativoContrato();
			Vector v_ms = modalidad_dto.getSinonimosCapacidadAtencion();
			Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
			if(((Vector)h_modalidad.get("fechavigencia")).size() > 0) {
				// Parsed before the other values, so a non-numeric "sinonimo_capacidad" throws
				// NumberFormatException before any call is made.
				int sinonimo_capacidad = Integer.parseInt((String)((Vector)h_modalidad.get("sinonimo_capacidad")).elementAt(0));
				Date fechavigencia = (Date)((Vector)h_modalidad.get("fechavigencia")).elementAt(0);
				int ubasica = Integer.parseInt((String)((Vector)h_modalidad.get("ubmin")).elementAt(0));
				SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
				String fecha_vigencia=sdf1.format(fechavigencia);
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ACTUALIZAR_CAP_ATEN",
					sinonimo_capacidad+","+
					fecha_vigencia+","+
					ubasica+","+
					usuario,
					"NUMERIC,DATE,NUMERIC,VARCHAR"
				);
				if(rs.next())
					msg = rs.getString("msg");
			}
			// Both maps must be present in the table, or keys() throws NullPointerException.
			Hashtable h_ub_x_tipo_pac = (Hashtable)h_modalidad.get("ubxtippac");
			Hashtable h_ub_x_prestacion = (Hashtable)h_modalidad.get("ubxprestacion");
			Enumeration e = h_ub_x_tipo_pac.keys();
			while(e.hasMoreElements()) {
				String tipo_paciente_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_tipo_pac.get(tipo_paciente_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ACTUALIZAR_DURAC_PAC",
					correlativo_contrato+","+
					tipo_paciente_sinonimo+","+
					ubasicas,
					"NUMERIC,NUMERIC,NUMERIC"
				);
				if(rs.next())
					msg += rs.getString("msg");
			}
			e = h_ub_x_prestacion.keys();
			while(e.hasMoreElements()) {
				String prestacion_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_prestacion.get(prestacion_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ACTUA_DURAC_PREST",
					correlativo_contrato+","+
					prestacion_sinonimo+","+
					ubasicas,
					"NUMERIC,NUMERIC,NUMERIC"
				);
				if(rs.next())
					msg += rs.getString("msg");
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}


	/**
	 * Uses the same capacity update function as the contract version, because that function is
	 * keyed by the capacity sinonimo. Only the duration updates differ, being keyed by
	 * recurso_sinonimo and limited to prestaciones.
	 */
	public String actualizarModalidadRecurso(ModalidadAtencionDTO modalidad_dto,String usuario) {
		Connection conn = null; 
		String msg="";
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			int recurso_sinonimo = modalidad_dto.getRecursoSinonimo();
			Vector v_ms = modalidad_dto.getSinonimosCapacidadAtencion();
			Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
			if(((Vector)h_modalidad.get("fechavigencia")).size() > 0) {
				int sinonimo_capacidad = Integer.parseInt((String)((Vector)h_modalidad.get("sinonimo_capacidad")).elementAt(0));
				Date fechavigencia = (Date)((Vector)h_modalidad.get("fechavigencia")).elementAt(0);
				int ubasica = Integer.parseInt((String)((Vector)h_modalidad.get("ubmin")).elementAt(0));
				SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
				String fecha_vigencia=sdf1.format(fechavigencia);
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ACTUALIZAR_CAP_ATEN",
					sinonimo_capacidad+","+
					fecha_vigencia+","+
					ubasica+","+
					usuario,
					"NUMERIC,DATE,NUMERIC,VARCHAR"
				);
				if(rs.next())
					msg = rs.getString("msg");
			}
			Hashtable h_ub_x_prestacion = (Hashtable)h_modalidad.get("ubxprestacion");
			Enumeration e = h_ub_x_prestacion.keys();
			while(e.hasMoreElements()) {
				String prestacion_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_prestacion.get(prestacion_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ACTU_DURA_PRES_RECU",
					recurso_sinonimo+","+
					prestacion_sinonimo+","+
					ubasicas,
					"NUMERIC,NUMERIC,NUMERIC"
				);
				if(rs.next())
					msg += rs.getString("msg");
			}
		} catch (SQLException sqle) {
			// Errors are printed and not rethrown, so a partial message string comes back the same
			// way a complete one does.
			sqle.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

  
  
  
  /**
   * Deletes every patient-type and prestación duration listed in the DTO for its contract. Only
   * the map keys are sent; the unit values and usuario take no part in the calls.
   */
  public String eliminarUB(ModalidadAtencionDTO modalidad_dto,String usuario) {
 		Connection conn = null; 
		String msg="";
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			int correlativo_contrato = modalidad_dto.getCorrelativoContrato();
			Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
			Hashtable h_ub_x_tipo_pac = (Hashtable)h_modalidad.get("ubxtippac");
			Hashtable h_ub_x_prestacion = (Hashtable)h_modalidad.get("ubxprestacion");
			Enumeration e = h_ub_x_tipo_pac.keys();
			while(e.hasMoreElements()) {
				String tipo_paciente_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_tipo_pac.get(tipo_paciente_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ELIMINA_DURAC_PAC",
					correlativo_contrato+","+
					tipo_paciente_sinonimo,
					"NUMERIC,NUMERIC"
				);
				// Messages are concatenated with no separator, so two messages "A" and "B" come
				// back as "AB".
				if(rs.next())
					msg += rs.getString("msg");
			}
			e = h_ub_x_prestacion.keys();
			while(e.hasMoreElements()) {
				String prestacion_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_prestacion.get(prestacion_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ELIMINA_DURAC_PREST",
					correlativo_contrato+","+prestacion_sinonimo,
					"NUMERIC,NUMERIC"
				);
				if(rs.next())
					msg += rs.getString("msg");
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
  }
  
	/**
	 * Deletes each prestación duration listed in the DTO for its resource, sending only the map
	 * keys.
	 */
	public String eliminarDuracionRecurso(ModalidadAtencionDTO modalidad_dto,String usuario) {
		Connection conn = null; 
		String msg="";
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			int sinonimo_recurso = modalidad_dto.getRecursoSinonimo();
			Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
			Hashtable h_ub_x_prestacion = (Hashtable)h_modalidad.get("ubxprestacion");
			Enumeration e = h_ub_x_prestacion.keys();
			while(e.hasMoreElements()) {
				String prestacion_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_prestacion.get(prestacion_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ELIMIN_DUR_PRES_RECU",
					sinonimo_recurso+","+
					prestacion_sinonimo,
					"NUMERIC,NUMERIC"
				);
				// Each message gets a leading space, so "A" then "B" gives " A B".
				if(rs.next())
					msg += " "+rs.getString("msg");
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
  
  
	/**
	 * Makes the same sequence of calls as eliminarUB: patient-type deletions, then prestación
	 * deletions, both keyed by contract.
	 */
	public String eliminarDuracion(ModalidadAtencionDTO modalidad_dto,String usuario) {
		Connection conn = null; 
		String msg="";
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			int correlativo_contrato = modalidad_dto.getCorrelativoContrato();
			Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
			Hashtable h_ub_x_tipo_pac = (Hashtable)h_modalidad.get("ubxtippac");
			Hashtable h_ub_x_prestacion = (Hashtable)h_modalidad.get("ubxprestacion");
			Enumeration e = h_ub_x_tipo_pac.keys();
			while(e.hasMoreElements()) {
				String tipo_paciente_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_tipo_pac.get(tipo_paciente_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ELIMINA_DURAC_PAC",
					correlativo_contrato+","+
					tipo_paciente_sinonimo,
					"NUMERIC,NUMERIC"
				);
				if(rs.next())
					msg += rs.getString("msg");
			}
			e = h_ub_x_prestacion.keys();
			while(e.hasMoreElements()) {
				String prestacion_sinonimo = (String) e.nextElement();
				String ubasicas = (String)h_ub_x_prestacion.get(prestacion_sinonimo);
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(
					conn, 
					"ATAWEB_FN_ELIMINA_DURAC_PREST",
					correlativo_contrato+","+
					prestacion_sinonimo,
					"NUMERIC,NUMERIC"
				);
				if(rs.next())
					msg += rs.getString("msg");
			}
			
		} catch (SQLException sqle) {
			// An SQLException stops the remaining deletions, is printed, and the messages gathered
			// up to that point are returned.
			sqle.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
  }
  
  /**
   * Reads element 0 of "tienesobrecupo" and "numsobrecupo", which throws if either key is missing
   * or the count is not an integer, and returns null in every case.
   */
  public Vector setearSobrecupos(ModalidadAtencionDTO modalidad_dto) {
	Hashtable h_modalidad = modalidad_dto.GetModalidadAtencion();
	String tienesobrecupo = (String)((Vector)h_modalidad.get("tienesobrecupo")).elementAt(0);
	int numsobrecupo = Integer.parseInt((String)((Vector)h_modalidad.get("numsobrecupo")).elementAt(0));
	return null;
  }
  
	/**
	 * Returns null if the function yields no row or an SQLException occurs. Otherwise it returns
	 * the "valido" column and the message joined by a hyphen, so V and M give "V-M".
	 */
	public String eliminarCapacidadAtencion(int sinonimo_capacidad){
		Connection conn = null; 
		String msg=null;
		ResultSet rs=null;
		try {
			conn = pdc.getConnection();
			rs = Comun.ejecutaFuncionPLSQL_rs(
				conn, 
				"ATAWEB_FN_ELIMINAR_CAP_ATEN",
				""+sinonimo_capacidad,
				"NUMERIC"
			);
			// Only the first row is read; any further rows are ignored.
			if(rs.next())
				msg = rs.getString("valido")+"-"+rs.getString("msg");
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if (rs != null) rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (conn != null) conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
}
