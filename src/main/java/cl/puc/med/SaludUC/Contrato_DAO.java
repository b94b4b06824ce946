/*
 * Reads and writes provider contracts in an Oracle database by calling stored PL/SQL functions
 * through Comun.ejecutaFuncionPLSQL_rs, with connections drawn from a pool found through JNDI when
 * the object is built. Each public method takes its own connection from pdc and closes its result
 * sets and that connection in a finally block, so no database state is kept between calls. Writes
 * send the contract row first and, only when that function answers valido = S, make one child call
 * per specialty and then per subspecialty and area of interest of that specialty. Reads rebuild
 * Contrato_DTO objects from a contract row plus nested specialty queries, using the two
 * package-level helpers at the end, which run on the caller's connection. Most failures are
 * printed and turned into empty, null, false or partial results instead of being thrown.
 */
package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class Contrato_DAO {
	/**
	 * Pool that every public method draws a fresh connection from; it is set once in the
	 * constructor.
	 */
	OracleConnectionCacheImpl pdc;
	/**
	 * Naming context used for the pool lookup in the constructor.
	 */
	Context ctx;
	public Contrato_DAO()
	{
		try
		{
			ctx = new InitialContext();
			// If the lookup throws NamingException, the stack trace is printed and the constructor
			// throws instead of leaving pdc null.
			pdc = (OracleConnectionCacheImpl)ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
		}catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
    /**
     * Inserts a new contract and its children for user usr and returns the ContratoMSGgrabacion
     * messages in call order: one ATACONV entry for the contract, then one ATACOES entry per
     * specialty whose insert returned a row. Returns an empty Vector when the insert function
     * gives no row, and the messages gathered so far when a SQLException stops the work; any other
     * exception leaves the method once the finally block has closed everything.
     */
    public Vector guardar(Contrato_DTO contrato_dto, String usr) {	    
    	Connection conn = null;	    
    	Vector vecMsgContrato = new Vector();
    	ContratoMSGgrabacion msg = null;
    	ResultSet rs = null;
    	ResultSet rsEsp = null;
    	ResultSet rsSubEsp = null;
    	ResultSet rsArea = null;
    	boolean estado = false;	    
    	try {
    		// One connection serves the contract insert and all child inserts below; it is closed
    		// only in finally.
    		conn = pdc.getConnection();
    		Date fecha = contrato_dto.getFechaInicio();
    		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    		// Both dates are sent as day-month-year text with dashes; a null start or end date
    		// makes format throw, and that exception is not a SQLException, so it escapes this
    		// method.
    		String fecha_inicio = sdf.format(fecha);

    		Date fechat = contrato_dto.getFechaTermino();   	
    		SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
    		String fecha_termino = sdf2.format(fechat);	   
    		
        	int disponible;
        	// Availability travels as a number, true as 1 and false as 0, matching the NUMERIC in
        	// the eighth slot of tipos.
        	if (contrato_dto.getDisponible()) 
        		disponible = 1;
        	else
        		disponible = 0;
        	
        	// Sent as the text SI or NO; the readers below turn only the exact text SI back into
        	// true.
        	String tiene_mas_10_anhos = (contrato_dto.tiene_mas_de_diez_anhos)? "SI" : "NO";
        				
        	// The nine values are joined with commas in the same order as the nine entries of
        	// tipos. An empty cobroComo is sent as the text NULL, so a cobroComo of "" with
        	// disponible true and the flag false ends the string with NULL,usr,1,NO.
        	String parametros =contrato_dto.getPersonaSinonimo()+ "," + contrato_dto.getSinonimoTipoContrato() + "," + contrato_dto.getDeptoSinonimo() + "," + 
                					fecha_inicio + "," + fecha_termino + "," + ((contrato_dto.getcobroComo().equals("")) ? "NULL" : contrato_dto.getcobroComo()) + "," + 
                					usr + "," + disponible+","+tiene_mas_10_anhos;
    		String tipos       = "NUMERIC,NUMERIC,NUMERIC,VARCHAR,VARCHAR,VARCHAR,VARCHAR,NUMERIC,VARCHAR";
    		
    		//Ejecutamos la funcion para realizar la insercion del prestador (contrato)
    		rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ataweb_fn_ins_prestador", parametros, tipos, ",");
    		// Only the first row the function returns is read.
    		if(rs.next()){
    			if(rs.getString("valido").equalsIgnoreCase("S")){
    				// The secuencia column is the key the database gave the new contract; every
    				// child insert below uses it as the contract key.
    				String secuenciaContrato = rs.getString("secuencia");
    				msg = new ContratoMSGgrabacion(true, rs.getString("msg"), secuenciaContrato, "ATACONV");
    				vecMsgContrato.addElement(msg);
    				//Recuperamos la lista de las especialidades para insertar en el contrato
    				Vector vecEsp = new Vector();
            		vecEsp = contrato_dto.getSinonimosEspecialidades();
    				// Specialties are handled one at a time; a rejected specialty adds a failure
    				// message and skips its subspecialties and areas, but the loop goes on with
    				// the next one.
    				for( int a=0; a<vecEsp.size(); a++ ){
    					//Insertamos las especialidades
    	    			parametros = secuenciaContrato+ "," + vecEsp.elementAt(a)+","+usr;
    		    		tipos       = "NUMERIC,NUMERIC,VARCHAR";
    		    		// The previous specialty result is closed before the variable is reused,
    		    		// so only the latest stays open until finally.
    		    		if (rsEsp != null) rsEsp.close();
    		    		rsEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_INS_CONTESP", parametros, tipos, ",");
    		    		// A specialty whose insert returns no row adds no message and none of its
    		    		// children.
    		    		if(rsEsp.next()){
    		    			if(rsEsp.getString("valido").equalsIgnoreCase("S"))
    		    			{
    		    				msg = new ContratoMSGgrabacion(true, rsEsp.getString("msg"), secuenciaContrato, "ATACOES");
        	    				vecMsgContrato.addElement(msg);
        	    				//Insertamos las subespecialidades
        	    				tipos = "NUMERIC,NUMERIC,NUMERIC,VARCHAR";
        						Hashtable hSubEsp = contrato_dto.getSinonimosSubespecialidades();
        						// Subspecialties are looked up with the same specialty element
        						// used in the insert, so the Hashtable keys must equal those
        						// Vector elements; a missing key gives null and skips this block.
        						Vector subEsp = (Vector)hSubEsp.get(vecEsp.elementAt(a));
        						if(subEsp != null){
        							for( int es=0; es<subEsp.size(); es++ ){        								
        								String subesp = (String)subEsp.elementAt(es);
        								if(subesp.length()>0)
        								{
        									// Empty entries are skipped and spaces are removed
        									// before sending, so " 12" is sent as "12".
        									subesp=subesp.replaceAll(" ", "");
        									if (rsSubEsp != null) rsSubEsp.close();
        									parametros = secuenciaContrato +","+ vecEsp.elementAt(a) +","+ subesp +","+usr; 
        									// Only the handle is kept, so the result can be closed
        									// before the next call or in finally; no message is
        									// added for subspecialties or areas.
        									rsSubEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_INS_CONTSUBESP", parametros, tipos, ",");
        								}
        							}
        						}
        							
        	    				Hashtable hAreas = contrato_dto.getSinonimosAreasDeInteres();
        	    				// Areas of interest are keyed by the same specialty element as the
        	    				// subspecialties.
        	    				Vector vecAreas = (Vector)hAreas.get(vecEsp.elementAt(a));
        	    				if(vecAreas != null){
        		    				tipos       = "NUMERIC,NUMERIC,NUMERIC,VARCHAR";
        	    					for( int ar=0; ar<vecAreas.size(); ar++ ){
        	    						String areaSinonimo = (String)vecAreas.elementAt(ar);        	    						
        	    						if(areaSinonimo.length()>0)
        	    						{
        	    							areaSinonimo=areaSinonimo.replaceAll(" ", "");
        	    							parametros = secuenciaContrato +","+ vecEsp.elementAt(a) +","+ areaSinonimo +","+ usr;
        	    							if (rsArea != null) rsArea.close();
        	    							// Same pattern as the subspecialty insert: blanks
        	    							// skipped, spaces stripped, previous result closed
        	    							// first.
        	    							rsArea = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_INS_CONTAREAINTERES", parametros, tipos, ",");
        	    						}
        	    					}
        	    				}
        	    				
    		    			}else{
    		    				// A rejected specialty is reported with an empty sequence string.
    		    				msg = new ContratoMSGgrabacion(false, rsEsp.getString("msg"), "", "ATACOES");
    		    				vecMsgContrato.addElement(msg);    		    				
    		    			}
    		    		}
    				}
    			}
    			else{
    				// A rejected contract yields a single failure message with the function's msg,
    				// and no child insert is attempted.
    				msg = new ContratoMSGgrabacion(false, rs.getString("msg"), "", "ATACONV");
    				vecMsgContrato.addElement(msg);
    			}
    		}
    	} catch (SQLException e) {
    		e.printStackTrace();
    	} finally {
    			    		
    		// Each resource is closed in its own try, so a failure closing one still lets the
    		// others, ending with the connection, be closed.
    		try {
	    		if (rs != null)
					rs.close();
					rs = null;		
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
	    		if (rsEsp != null)
					rsEsp.close();
	    		rsEsp = null;		
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	try {		
				if (rsSubEsp != null)
					rsSubEsp.close();
				rsSubEsp = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	try {		
				if (rsArea != null)
					rsArea.close();
				rsArea = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {		
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return vecMsgContrato;
    } //guardar
 
    
    /**
     * Returns one Contrato_DTO per contract row the function gives for the provider, in row order,
     * each holding its specialties and, per specialty, its subspecialties and areas. An exception
     * in the outer read ends the loop and returns the DTOs built so far; an exception while
     * reading specialties keeps the contract with whatever lists were filled.
     */
    public Vector getDatos(Prestador prestador){
    	Connection conn = null;
    	Vector v = new Vector();
    	Contrato_DTO dto = null;
    	ResultSet rs = null;
    	ResultSet rsEsp = null;
    	try {
    		conn = pdc.getConnection();
    		// The provider key is sent as text and paired with a single NUMERIC type.
    		rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_CONTRATOS", prestador.getSinonimo()+"" , "NUMERIC", ",");
    		while(rs.next()){
    			// Dates come back as day/month/year text with slashes, unlike the dashes guardar
    			// sends.
    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");    	    	
    			Date fi = null;	
    			Date ft = null;
    			try {
    	    		// If the start date fails to parse, fi stays null and the end date is not
    	    		// tried; a null end column leaves ft null, and SeteaValores receives it as is.
    	    		fi = sdf.parse(rs.getString("fecha_inicio_contrato"));
    	    		if(rs.getString("fecha_termino_contrato") != null)
    	    			ft = sdf.parse(rs.getString("fecha_termino_contrato"));
    			} catch (Exception e) {
    				e.printStackTrace();
    			} 
    			
    			boolean estado;
    			// Only "1", case ignored, means available; any other text gives false, while a
    			// null column throws and ends the outer loop through the catch below.
    			if(rs.getString("estado_disponible").equalsIgnoreCase("1"))
    				estado = true;
    			else
    				estado = false;    	    			

    	    	//Obtenemos Especialidades
    	    	Vector vEspacialidadesSino = new Vector();    	    	
    	    	Hashtable hSubSepSino = new Hashtable();    	    	
    	    	Hashtable hAreasInt = new Hashtable();
    	    	try {
    	    		// The previous contract's specialty result is closed before the next query
    	    		// reuses the variable.
    	    		if (rsEsp != null) rsEsp.close();
    	    		// rs stays on the current contract row while these nested calls run on the
    	    		// same connection, so rs must not be advanced inside this block.
    	    		rsEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_ESPEC_CONT", rs.getInt("correlativo_contrato")+"" , "NUMERIC", ",");
    	    		while(rsEsp.next()){
    	    			// The specialty is kept as text for the list and the Hashtable keys, while
    	    			// the helpers receive it as an int.
    	    			vEspacialidadesSino.addElement(rsEsp.getString("especialidad_sinonimo"));
    	    			//Obtenemos las Subespecialidades      	    			
    	    			Vector VecSubEspecialidadesSino = SubEspecialidadesCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
    	    			// When both helper calls succeed, every entry of vEspacialidadesSino has a
    	    			// list, possibly empty, in each Hashtable under the same text key.
    	    			hSubSepSino.put(rsEsp.getString("especialidad_sinonimo"),VecSubEspecialidadesSino);    	    			
    	    			//Obtenemos las Areas de Interes      	    			
    	    			Vector VecAreasSino = AreasCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
    	    			hAreasInt.put(rsEsp.getString("especialidad_sinonimo"),VecAreasSino);   	    			
    	    		}
    	    	} catch (Exception e) {
    				e.printStackTrace();
    			}  	    		    	
				// A new DTO is made per row, so the Vector holds separate objects.
				dto = new Contrato_DTO(); 
				dto.SeteaValores(
						prestador.getSinonimo(), rs.getInt("correlativo_contrato"),	rs.getInt("tipo_contrato_sinonimo"),					
						fi, ft,
						vEspacialidadesSino, hSubSepSino,hAreasInt,
						estado,
						rs.getInt("departamento_sinonimo"),
						rs.getString("cobro_como")
						);
				// True only for the exact text SI; null or any other value, lowercase si included,
				// gives false.
				dto.setTieneMasDeDiezAnhos(rs.getString("mas_de_diez_anhos") != null && rs.getString("mas_de_diez_anhos").equals("SI"));
    			v.addElement(dto);
    		}
    		
    	} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
	    		if (rs != null)
					rs.close();
					rs = null;	    		
			} catch (Exception e) {
				e.printStackTrace();
			}    	    	    		    	
	    	try {
	    		if (rsEsp != null)
					rsEsp.close();
					rsEsp = null;	    		
			} catch (Exception e) {
				e.printStackTrace();
			}	    	
    		try {		
				if (conn != null)
					conn.close();	
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return v;

    } //getDatos
    
    
    
    //Busca datos de un Contrato(s) de un Profesional (fecha valida) 
    
    public Contrato_DTO getDatos(Prestador prestador, Date fecha){ 
    	// Each row replaces dto, so when several contracts match the date the one read last is
    	// returned, and null is returned when no row comes back or the query fails before the
    	// first row.
    	Contrato_DTO dto = null;
    	Connection conn = null;
    	ResultSet rs = null;
    	ResultSet rsEsp = null;
    	try {  		
    		Date fechaAux = fecha;
    		SimpleDateFormat Sfec= new SimpleDateFormat ("dd-MM-yyyy");
    		// The query date is sent as dashed day-month-year text paired with VARCHAR, after the
    		// provider key.
    		String fecha_consulta = Sfec.format(fecha);    		
    		conn = pdc.getConnection();    		 
    		rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_CONTRATO_FEC", prestador.getSinonimo() +"," + fecha_consulta , "NUMERIC,VARCHAR", ",");
    		
    		// Each row is built the same way as in the list version of getDatos, but the DTO is
    		// not collected.
    		while(rs.next()){
    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");    	    	
    			Date fi = null;	
    			Date ft = null;
    			try {
    	    		fi = sdf.parse(rs.getString("fecha_inicio_contrato"));
    	    		if(rs.getString("fecha_termino_contrato") != null)
    	    			ft = sdf.parse(rs.getString("fecha_termino_contrato"));
    			} catch (Exception e) {
    				e.printStackTrace();
    			} 
    			
    			boolean estado;
    			if(rs.getString("estado_disponible").equalsIgnoreCase("1"))
    				estado = true;
    			else
    				estado = false;    	    			

    	    	//Obtenemos Especialidades
    	    	Vector vEspacialidadesSino = new Vector();    	    	
    	    	Hashtable hSubSepSino = new Hashtable();    	    	
    	    	Hashtable hAreasInt = new Hashtable();
    	    	try {
    	    		// Closing here matters when more than one contract row matches the date.
    	    		if (rsEsp != null) rsEsp.close();
    	    		rsEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_ESPEC_CONT", rs.getInt("correlativo_contrato")+"" , "NUMERIC", ",");
    	    		while(rsEsp.next()){
    	    			vEspacialidadesSino.addElement(rsEsp.getString("especialidad_sinonimo"));
    	    			//Obtenemos las Subespecialidades      	    			
    	    			Vector VecSubEspecialidadesSino = SubEspecialidadesCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
    	    			hSubSepSino.put(rsEsp.getString("especialidad_sinonimo"),VecSubEspecialidadesSino);    	    			
    	    			//Obtenemos las Areas de Interes      	    			
    	    			Vector VecAreasSino = AreasCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
    	    			hAreasInt.put(rsEsp.getString("especialidad_sinonimo"),VecAreasSino);   	    			
    	    		}
    	    	} catch (Exception e) {
    				e.printStackTrace();
    			}  	    		    	 
				dto = new Contrato_DTO(); 
				dto.SeteaValores(
						prestador.getSinonimo(), rs.getInt("correlativo_contrato"),	rs.getInt("tipo_contrato_sinonimo"),					
						fi, ft,
						vEspacialidadesSino, hSubSepSino,hAreasInt,
						estado,
						rs.getInt("departamento_sinonimo"),
						rs.getString("cobro_como")	 					
						);
				// Same SI rule as in the other readers; the flag ends up on whichever DTO is
				// returned.
				dto.setTieneMasDeDiezAnhos(rs.getString("mas_de_diez_anhos") != null && rs.getString("mas_de_diez_anhos").equals("SI"));		
    		}
    		
    	} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
	    		if (rs != null)
					rs.close();
					rs = null;	    		
			} catch (Exception e) {
				e.printStackTrace();
			} 
	    	
	    	try {
	    		if (rsEsp != null)
					rsEsp.close();
					rsEsp = null;	    		
			} catch (Exception e) {
				e.printStackTrace();
			} 
			try {		
				if (conn != null)
					conn.close();	
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return dto;
    } //getDatos
         
    		
    /*
     * Busca datos del Contrato de un Profesional por su correlativo
     * */
    
    public Contrato_DTO getDatos(int correlativo){
    	Connection conn = null;
    	// The DTO is created up front, so the caller gets an empty Contrato_DTO rather than null
    	// when no contract has this correlativo or the query fails.
    	Contrato_DTO dto = new Contrato_DTO();
    	ResultSet rs = null;
    	ResultSet rsEsp = null;
    	try {    		
    		conn = pdc.getConnection();
    		rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_CONTRATO", correlativo+"" , "NUMERIC", ",");
    		// Only the first row is used.
    		if(rs.next())
    		{
	    		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    		
	    		Date fi = null;	
	    		Date ft = null;
	    		try {
	    			fi = sdf.parse(rs.getString("fecha_inicio_contrato"));
	    			if(rs.getString("fecha_termino_contrato") != null)
	    				ft = sdf.parse(rs.getString("fecha_termino_contrato"));
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} 
	    		
	    		Vector vEspacialidadesSino = new Vector();    	    	
	    		Hashtable hSubSepSino = new Hashtable();    	    	
	    		Hashtable hAreasInt = new Hashtable();
	    		
	    		boolean estado;
    			if(rs.getString("estado_disponible").equalsIgnoreCase("1"))
    				estado = true;
    			else
    				estado = false; 
    	    	
    			try {
    	    		// rsEsp is opened only once in this method, so nothing has to be closed before
    	    		// the call; finally closes it.
    	    		rsEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_ESPEC_CONT", rs.getInt("correlativo_contrato")+"" , "NUMERIC", ",");    	    		 
    	    		while(rsEsp.next()){
    	    			vEspacialidadesSino.addElement(rsEsp.getString("especialidad_sinonimo"));
    	    			    	    			
    	    			Vector VecSubEspecialidadesSino = SubEspecialidadesCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
    	    			hSubSepSino.put(rsEsp.getString("especialidad_sinonimo"),VecSubEspecialidadesSino);    	    			
    	    			    	    			
    	    			Vector VecAreasSino = AreasCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
    	    			hAreasInt.put(rsEsp.getString("especialidad_sinonimo"),VecAreasSino);   	    			 	    	    		
    	    		}
    	    	} catch (Exception e) {
    	    		e.printStackTrace();
    	    	}

    			// This SeteaValores call takes the provider key from the row itself and also
    			// passes the creation and modification dates and users as text, which the other
    			// readers do not.
    			dto.SeteaValores(
					rs.getInt("prestador_sinonimo"), rs.getInt("correlativo_contrato"),	rs.getInt("tipo_contrato_sinonimo"),					
					fi, ft,
					vEspacialidadesSino, hSubSepSino, hAreasInt,
					estado,
					rs.getInt("departamento_sinonimo"),
					rs.getString("cobro_como"),
					rs.getString("fechacrea"),
					rs.getString("usuariocrea"),
					rs.getString("fechamod"),
					rs.getString("usuariomod")
  		 		);
    			
    			// Same SI rule as in the other readers.
    			dto.setTieneMasDeDiezAnhos(rs.getString("mas_de_diez_anhos") != null && rs.getString("mas_de_diez_anhos").equals("SI"));
    		}
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {

				try {
		    		if (rs != null)
						rs.close();
						rs = null;		
				} catch (Exception e) {
					e.printStackTrace();
				} 
		    	
		    	try {
		    		if (rsEsp != null)
						rsEsp.close();	
		    			rsEsp = null;	    		
				} catch (Exception e) {
					e.printStackTrace();
				} 
				try {		
					if (conn != null)
						conn.close();
						conn = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}	
    	return dto;
    } //getDatos
        
	    
    /*
     *  Recuperar datos de un conjunto de contratos de un profesional dada una fecha
     * */
    
    public Vector getDatos(Date fecha, Vector vMedicos){
    	
    	// Runs the date query for each Prestador in vMedicos and collects every matching contract
    	// of all of them into one Vector, provider by provider in list order. An empty vMedicos
    	// opens no connection and returns an empty Vector; an element that is not a Prestador
    	// throws and ends the loop.
    	Connection conn = null;
    	Vector v = new Vector();    	
    	ResultSet rs = null;
    	ResultSet rsEsp = null;    	
    	try {  
    		
    		for(int med=0; med<vMedicos.size(); med++){

    			Prestador prestador = (Prestador)vMedicos.elementAt(med);
    			Contrato_DTO dto = null;
    		    		
    			Date fechaAux = fecha;
    			SimpleDateFormat Sfec= new SimpleDateFormat ("dd-MM-yyyy");
				// The formatted date is the same for every provider.
				String fecha_consulta = Sfec.format(fecha);    		
				
				//Una sola conexion para todos los medicos
				if (conn == null)
					conn = pdc.getConnection();    		 
				// The previous provider's result is closed before rs is reused on the shared
				// connection.
				if (rs != null) rs.close();
				rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_CONTRATO_FEC", prestador.getSinonimo() +"," + fecha_consulta , "NUMERIC,VARCHAR", ",");
				// Several rows for one provider each add their own DTO, unlike the single-provider
				// date version.
				while(rs.next()){
	    			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");    	    	
	    			Date fi = null;	
	    			Date ft = null;
	    			try {
	    	    		fi = sdf.parse(rs.getString("fecha_inicio_contrato"));
	    	    		if(rs.getString("fecha_termino_contrato") != null)
	    	    			ft = sdf.parse(rs.getString("fecha_termino_contrato"));
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			} 
	    			
	    			boolean estado;
	    			if(rs.getString("estado_disponible").equalsIgnoreCase("1"))
	    				estado = true;
	    			else
	    				estado = false;    	    			

	    	    	//Obtenemos Especialidades
	    	    	Vector vEspacialidadesSino = new Vector();    	    	
	    	    	Hashtable hSubSepSino = new Hashtable();    	    	
	    	    	Hashtable hAreasInt = new Hashtable();
	    	    	try {
	    	    		if (rsEsp != null) rsEsp.close();
	    	    		// rsEsp is also reused across providers, so it is closed before each new
	    	    		// specialty query.
	    	    		rsEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_ESPEC_CONT", rs.getInt("correlativo_contrato")+"" , "NUMERIC", ",");
	    	    		while(rsEsp.next()){
	    	    			vEspacialidadesSino.addElement(rsEsp.getString("especialidad_sinonimo"));
	    	    			//Obtenemos las Subespecialidades      	    			
	    	    			Vector VecSubEspecialidadesSino = SubEspecialidadesCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
	    	    			hSubSepSino.put(rsEsp.getString("especialidad_sinonimo"),VecSubEspecialidadesSino);    	    			
	    	    			//Obtenemos las Areas de Interes      	    			
	    	    			Vector VecAreasSino = AreasCont(conn, rs.getInt("correlativo_contrato"), rsEsp.getInt("especialidad_sinonimo"));
	    	    			hAreasInt.put(rsEsp.getString("especialidad_sinonimo"),VecAreasSino);   	    			
	    	    		}
	    	    	} catch (Exception e) {
	    				e.printStackTrace();
	    			}
					dto = new Contrato_DTO(); 
					dto.SeteaValores(
							prestador.getSinonimo(), rs.getInt("correlativo_contrato"),	rs.getInt("tipo_contrato_sinonimo"),					
							fi, ft,
							vEspacialidadesSino, hSubSepSino, hAreasInt,
							estado,
							rs.getInt("departamento_sinonimo"),
							rs.getString("cobro_como")	 							
						);
					dto.setTieneMasDeDiezAnhos(rs.getString("mas_de_diez_anhos") != null && rs.getString("mas_de_diez_anhos").equals("SI"));	
	    			// Added after the SI flag is set, so the DTO in the Vector is complete.
	    			v.addElement(dto);	
	    		}	
    		
    		}
    	} catch (Exception e) {
			// An exception for one provider ends the whole loop; contracts gathered for earlier
			// providers are still returned.
			e.printStackTrace();
		} finally {
			try {
	    		if (rs != null)
					rs.close();
					rs = null;	    		
			} catch (Exception e) {
				e.printStackTrace();
			} 
	    	
	    	try {
	    		if (rsEsp != null)
					rsEsp.close();
					rsEsp = null;	    		
			} catch (Exception e) {
				e.printStackTrace();
			} 
			try {		
				if (conn != null)
					conn.close();	
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return v;
	} //getDatos
     
    
    /*
     * Recuperamos los prestadores de acuerdo a una especialidad y tipo de prestador
     * */
    
    public Vector getDatos(Especialidad especialidad, TipoContrato tipo, String vigentes){
    	
    	// Collects Contrato objects built from each row's correlativo_contrato, not Contrato_DTO
    	// instances.
    	Vector contratoDTOs = new Vector();
    	Connection conn = null;
        ResultSet rs = null;
        try {
        	conn = pdc.getConnection();    
            // A missing filter is sent as the text NULL, so with only a tipo given the values read
            // NULL, then the tipo key, then vigentes.
            String sinonimo_especialidad = "NULL", sinonimo_tipoPrestador = "NULL";
            
            if(especialidad!= null)
               sinonimo_especialidad = "" + especialidad.getSinonimo();
            
            if(tipo != null)
               sinonimo_tipoPrestador = "" + tipo.getSinonimo();
              
            // The current time is taken once, so every row is checked against the same instant.
            Calendar fActual = Calendar.getInstance();
            Date fecha_actual = fActual.getTime();
            
            String valores = sinonimo_especialidad + "," + sinonimo_tipoPrestador + "," + vigentes;
            String tipos = "NUMERIC,NUMERIC,VARCHAR";
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_GETPREST_BUSQGRAL", valores, tipos);

            while (rs.next()){	  
            	
             rs.getInt("persona_sinonimo");        		    	       		
    		 // Only correlativo_contrato is kept from each row.
    		 int correlativo_contrato = rs.getInt("correlativo_contrato");    		 
    		 rs.getString("descripcion_especialidad");  
    		 rs.getString("tipo_prestador");
    		 rs.getString("nombre_prestador");    		 
    		 rs.getDate("fecha_inicio_contrato");    		 
    		 rs.getDate("fecha_termino_contrato");
    		 
             //Agrega a la lista de prestadores
             Contrato contrato = new Contrato(correlativo_contrato);
             
             // vigentes "1" keeps contracts that isVigente reports as current, "0" keeps the
             // others; a null vigentes throws NullPointerException here, which the SQLException
             // catch does not handle.
             if(vigentes.equals("1") && contrato.isVigente(fecha_actual))
                  contratoDTOs.add(contrato);
             if(vigentes.equals("0") && (! contrato.isVigente(fecha_actual)))
                  contratoDTOs.add(contrato);                   
             // An empty vigentes keeps every row, and any other value, such as "2", keeps none,
             // giving an empty result.
             if(vigentes.equals(""))
                  contratoDTOs.add(contrato);                                
         }
        
      } catch (SQLException e) {
    	  e.printStackTrace();
      } finally {
    	  try {
              if (rs != null)
                  rs.close();
                  rs = null;    		
		} catch (Exception e) {
			e.printStackTrace();
		}            
          try {
			if (conn != null)     
				 conn.close();
				 conn = null;
		} catch (Exception e) {
			e.printStackTrace();
		}   
      }	    
    return contratoDTOs;
}	
       
    /*
     * Actualiza datos de un contrato de un profesional
     * */
    
    public Vector actualizar(Contrato_DTO contrato_dto, String usr) {
    	    	
    	// Updates the row of contract correlativo and then sends the same child inserts as
    	// guardar, returning messages laid out the same way.
    	Connection conn = null;
    	Vector vecMsgContrato = new Vector();
    	ContratoMSGgrabacion msg = null;
    	ResultSet rs = null;
    	ResultSet rsEsp = null;
    	ResultSet rsSubEsp = null;
    	ResultSet rsArea = null;
    	boolean estado = false;	    
    	try {
    		conn = pdc.getConnection();
    		Date fecha = contrato_dto.getFechaInicio();
    		// Dates are sent with slashes here, while guardar sends them with dashes.
    		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    		String fecha_inicio = sdf.format(fecha);

    		Date fechat = contrato_dto.getFechaTermino();   	
    		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
    		String fecha_termino = sdf2.format(fechat);	   
    		
        	int disponible;
        	if (contrato_dto.getDisponible()) 
        		disponible = 1;
        	else
        		disponible = 0;
        	
        	String tiene_mas_10_anhos = (contrato_dto.tiene_mas_de_diez_anhos)? "SI" : "NO";

        	// The first value is the contract correlativo in place of the person key; the other
        	// eight values and all nine types match guardar.
        	String parametros =contrato_dto.getcorrelativo() + ","+contrato_dto.getSinonimoTipoContrato() + "," + contrato_dto.getDeptoSinonimo() + "," + 
                fecha_inicio + "," + fecha_termino + "," + ((contrato_dto.getcobroComo().equals("")) ? "NULL" : contrato_dto.getcobroComo()) + "," + 
                usr + "," + disponible+","+tiene_mas_10_anhos;
        	
    		String tipos       = "NUMERIC,NUMERIC,NUMERIC,VARCHAR,VARCHAR,VARCHAR,VARCHAR,NUMERIC,VARCHAR";
    		
    		//Ejecutamos la funcion para realizar la actualizacion del prestador (contrato)
    		rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ataweb_fn_upd_prestador", parametros, tipos, ",");
    		if(rs.next()){
    			if(rs.getString("valido").equalsIgnoreCase("S")){
    				// The update returns no sequence, so the DTO's correlativo is the key for
    				// messages and child rows.
    				String secuenciaContrato = contrato_dto.getcorrelativo()+"";
    				msg = new ContratoMSGgrabacion(true, rs.getString("msg"), secuenciaContrato, "ATACONV");
    				vecMsgContrato.addElement(msg);
    				//Recuperamos la lista de las especialidades para insertar en el contrato
    				Vector vecEsp = new Vector();
            		vecEsp = contrato_dto.getSinonimosEspecialidades();
    				for( int a=0; a<vecEsp.size(); a++ ){
    					//Insertamos las especialidades
    	    			parametros = secuenciaContrato+ "," + vecEsp.elementAt(a)+","+usr;
    		    		tipos       = "NUMERIC,NUMERIC,VARCHAR";
    		    		if (rsEsp != null) rsEsp.close();
    		    		// Child rows go through the same insert functions as in guardar.
    		    		rsEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_INS_CONTESP", parametros, tipos, ",");
    		    		if(rsEsp.next()){
    		    			if(rsEsp.getString("valido").equalsIgnoreCase("S"))
    		    			{
    		    				msg = new ContratoMSGgrabacion(true, rsEsp.getString("msg"), secuenciaContrato, "ATACOES");
        	    				vecMsgContrato.addElement(msg);
    		    				//Insertamos las subespecialidades
        	    				tipos = "NUMERIC,NUMERIC,NUMERIC,VARCHAR";
        						Hashtable hSubEsp = contrato_dto.getSinonimosSubespecialidades();
        						Vector subEsp = (Vector)hSubEsp.get(vecEsp.elementAt(a));
        						// A specialty with no entry in the subspecialty Hashtable skips
        						// this block, as in guardar.
        						if(subEsp != null)
        						{
	        						for( int es=0; es<subEsp.size(); es++ ){		
	        							
	        								String subesp = (String)subEsp.elementAt(es);
	        								if(subesp.length()>0)
	        								{
	        									subesp=subesp.replaceAll(" ", "");
	        									if (rsSubEsp != null) rsSubEsp.close();
	        									parametros = secuenciaContrato +","+ vecEsp.elementAt(a) +","+ subesp +","+usr;         									
	        									rsSubEsp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_INS_CONTSUBESP", parametros, tipos, ",");
	        								}
	        						}
	        					}
        							
        	    				Hashtable hAreas = contrato_dto.getSinonimosAreasDeInteres();
        	    				Vector vecAreas = (Vector)hAreas.get(vecEsp.elementAt(a));
        	    				if(vecAreas != null){
        		    				tipos       = "NUMERIC,NUMERIC,NUMERIC,VARCHAR";
        	    					for( int ar=0; ar<vecAreas.size(); ar++ ){
        	    						String areaSinonimo = (String)vecAreas.elementAt(ar);        	    						
        	    						if(areaSinonimo.length()>0)
        	    						{
        	    							areaSinonimo=areaSinonimo.replaceAll(" ", "");
        	    							parametros = secuenciaContrato +","+ vecEsp.elementAt(a) +","+ areaSinonimo +","+ usr;        	    							
        	    							if (rsArea != null) rsArea.close();
        	    							// Same blank-skip and space-strip rules as in guardar.
        	    							rsArea = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_INS_CONTAREAINTERES", parametros, tipos, ",");
        	    						}
        	    					}
        	    				}
    		    			}else{
    		    				msg = new ContratoMSGgrabacion(false, rsEsp.getString("msg"), "", "ATACOES");
    		    				vecMsgContrato.addElement(msg);    		    				
    		    			}
    		    		}
    				}
    			}
    			else{
    				// A rejected update yields a single failure message, and no child insert is
    				// attempted.
    				msg = new ContratoMSGgrabacion(false, rs.getString("msg"), "", "ATACONV");
    				vecMsgContrato.addElement(msg);
    			}
    		}
    	} catch (SQLException e) {
    		e.printStackTrace();
    	} finally {    		
    		try {
	    		if (rs != null)
					rs.close();
					rs = null;		
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
	    		if (rsEsp != null)
					rsEsp.close();
	    		rsEsp = null;		
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    	try {		
				if (rsSubEsp != null)
					rsSubEsp.close();
				rsSubEsp = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	try {		
				if (rsArea != null)
					rsArea.close();
				rsArea = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {		
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return vecMsgContrato;    	
    } //actualizar
    
    /*
     *  Finalizar los datos de un Contrato
     * */
    public boolean terminar(int correlativo, String usr){
    	// Returns true only when the function's first row has valido equal to S, case ignored; no
    	// row, another value or any exception gives false.
    	Connection conn = null;
    	boolean estado = false;    	
		// correlativo and usr are joined with a comma and paired with NUMERIC,VARCHAR.
		String valores = correlativo+","+usr;
		String tipos = "NUMERIC,VARCHAR";
		ResultSet rs = null;
		
		try {
			conn = pdc.getConnection();				
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_TERMINAR_CONT", valores, tipos);
			if(rs.next()){
				if(rs.getString("valido").equalsIgnoreCase("S"))
					estado = true;
				else
					estado = false;	
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
    		try {
	    		if (rs != null)
					rs.close();
					rs = null;		
			} catch (Exception e) {
				e.printStackTrace();
			}     		
	    	try {		
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return estado;
    }//terminar
    
    
    public boolean eliminar(int correlativo)
    {	    	
    	// Same result rule as terminar: true only for a first row with valido S, case ignored,
    	// otherwise false.
    	boolean estado = false;    	
		Connection conn = null;
		ResultSet rs = null;
    	try {
    		conn = pdc.getConnection();
			// Only the contract key is sent; no user is passed to this function.
			rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_ELIMIRAR_CONTRATO", correlativo+"" , "NUMERIC");
			if(rs.next()){
				if(rs.getString("valido").equalsIgnoreCase("S"))
					estado = true;
				else
					estado = false;	
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
	    		if (rs != null)
					rs.close();
					rs = null;		
			} catch (Exception e) {
				e.printStackTrace();
			}     		
	    	try {		
				if (conn != null)
					conn.close();
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return estado;
    }//eliminar
    
    /*
     * Queries auxiliares a la clase Contrato_DAO
     * */
    
    //Recupera las Subespecialidades de un Contrato()
    
    Vector SubEspecialidadesCont(Connection conn, int correlativoCont, int CorrelativoEsp)  throws SQLException{
    	// Uses the caller's connection and leaves it open; only its own result set is closed. A
    	// SQLException is not caught here, so it reaches the caller's catch, which keeps the
    	// contract with the lists filled so far.
    	ResultSet rsSubesp = null;
        Vector v = new Vector();
        try {                            
        	rsSubesp = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_SUBESP_CONT",correlativoCont+","+CorrelativoEsp , "NUMERIC,NUMERIC", ",");            
            while(rsSubesp.next()){
            	// Values are read as text by column name; the Vector is empty when the contract
            	// has none for that specialty.
            	v.addElement(rsSubesp.getString("subespec_sinonimo"));
            }
        } 
        finally {
        	try {
	    		if (rsSubesp != null)
					rsSubesp.close();
					rsSubesp = null;		
			} catch (Exception e) {
				e.printStackTrace();
			}	    	
        }
        return v;
    }//SubEspecialidadesCont
    
    //Recupera las Areas de Interes de Contrato() y Especialidad() 
    
    Vector AreasCont(Connection conn, int correlativoCont, int CorrelativoEsp) throws SQLException{
    	// Same contract as SubEspecialidadesCont: the caller's connection stays open and a
    	// SQLException reaches the caller.
    	ResultSet rs = null;
        Vector v = new Vector();
        try {                             
        	rs = Comun.ejecutaFuncionPLSQL_rs(conn, "ATAWEB_FN_OBTENER_AREAS_CONT",correlativoCont+","+CorrelativoEsp , "NUMERIC,NUMERIC", ",");
            while(rs.next()){
            	// Each area is added as text, in the order the function returns the rows.
            	v.addElement(rs.getString("areaint_sinonimo"));
            }
        } 
        finally {
        	try {
	    		if (rs != null)
					rs.close();
					rs = null;		
			} catch (Exception e) {
				e.printStackTrace();
			}	    	
        }
        return v;
    }//AreasCont
    
}
