/*
 * Logs request events and throttles access for the EXALIN web application, and reports daily
 * counts grouped by origin. All work goes through PL/SQL functions on a pooled data source that is
 * looked up by JNDI on each call. accesoBloqueado counts requests per rut and command, then per
 * learning object; once a count passes the limit, it records a block in the database and in one of
 * two static tables shared by every caller of the class. Later calls consult those tables before
 * touching the database, and expired entries are dropped when looked up. Every public method
 * prints and swallows its exceptions.
 */
package cl.puc.med.exalin.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.exalin.Bloqueo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class BitacoraDAO {
	
	// -------------------------------------
	// hashtables con bloqueos de acceso
	// -------------------------------------
	
	private static Hashtable hBloqueos = new Hashtable();
	/**
	 * Holds Bloqueo values keyed as oa_sinonimo|proc; the rut table above uses rut|proc.
	 */
	private static Hashtable hBloqueosOA = new Hashtable();

	/**
	 * Gathers the event fields from the request, with fallbacks, and writes them through one
	 * PL/SQL call. Nothing is returned, and failures reach only the error log.
	 */
	public static void registrarEvento(String comando, HttpServletRequest req){
		Context ctx=null;
		Connection conn=null;
		ResultSet rs=null;
		try {			
			ctx = new InitialContext();
			OracleConnectionCacheImpl pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/EXALIN_CachedPoolDS");
            conn = pdc.getConnection();
            
            // ---------------------------------------------
            // obtiene parámetros necesarios para la bitácora
            // (los parámetros puedem venir de diferentes formas)
            String proc=req.getParameter("proc");
            String ip=Comun.getIP_Cliente(req);
            String agente = req.getHeader("User-Agent");
            String rut=req.getParameter("rut");
            String oa_sinonimo=req.getParameter("oa_sinonimo");
            oa_sinonimo=(oa_sinonimo==null) ?  req.getParameter("oa_folio"):oa_sinonimo;
            oa_sinonimo=(oa_sinonimo==null) ?  req.getParameter("oa_folio"):oa_sinonimo;
            // rut falls back to the paciente_rut parameter when the rut parameter is absent.
            rut=(rut==null) ? req.getParameter("paciente_rut"):rut;
            
            // Absent values become the text NULL. rut also becomes NULL when empty, and
            // oa_sinonimo when it already reads null in any letter case.
            proc=(proc!=null)?proc:"NULL";
            rut=(rut!=null)?rut:"NULL";
            rut=(rut.equals(""))?"NULL":rut;
            ip=(ip!=null)?ip:"NULL";
            agente=(agente!=null)?agente:"NULL";
            oa_sinonimo=(oa_sinonimo!=null && !oa_sinonimo.equalsIgnoreCase("null"))?oa_sinonimo:"NULL";
                        
            // separados por salto de linea: el agente trae comas, y un encabezado no lleva saltos
            String valores=proc+"\n"+rut+"\n"+oa_sinonimo+"\n"+ip+"\n"+agente;
            // Five types paired in order with the five values; oa_sinonimo is the only numeric
            // one.
            String tipos="VARCHAR\nVARCHAR\nNUMERIC\nVARCHAR\nVARCHAR";
            // Passing the newline as separator keeps the values and types split at the same
            // points, even though the agent text contains commas.
            rs=Comun.ejecutaFuncionPLSQL_rs(conn, "EXALIN_FN_REGISTRA_EVENTO", valores, tipos, "\n");
		} catch (Exception e){
			System.err.println("EXALIN: BitacoraDAO.registrarEvento, e="+e.getMessage());
			e.printStackTrace();
		} finally {
			try { if(rs!=null) rs.close();} catch (Exception e) { e.printStackTrace(); } rs=null;				
			try { if(conn!=null) conn.close();} catch (Exception e) { e.printStackTrace(); } conn=null;
		}		
	}
	
	/**
	 * Returns true when the caller should be refused: a value contains a comma, a live block is
	 * cached, or a request count is above limite, first for the rut and, failing that, for the
	 * learning object. timeout is sent with each count, and bloqueo_duracion sets how long a new
	 * block lasts; the cache reads it as seconds. An exception leaves the result as it stood at
	 * that point.
	 */
	public static boolean accesoBloqueado(String comando, HttpServletRequest req, int limite, int timeout, int bloqueo_duracion){
		Connection conn = null;
		ResultSet rs = null;
		boolean bloqueado=false;
		try{
			HttpSession sesion=req.getSession();
		
			// --------------------------------------------------
			// bloqueos por número de request x usuario y comando
			// --------------------------------------------------
			String proc=req.getParameter("proc");
			String rut=req.getParameter("rut");
			String oa_sinonimo=(String)sesion.getAttribute("oa_sinonimo");
			// rut comes from the rut parameter, else the session attribute, else the paciente_rut
			// parameter, else "-1"; oa_sinonimo comes only from the session, else "-1".
			if(rut==null){
				rut=(String)sesion.getAttribute("rut");
				rut=(rut==null) ? req.getParameter("paciente_rut"):rut;
				if(rut==null){
					rut="-1";
				}
			}
			if(oa_sinonimo==null){
				oa_sinonimo="-1";
			}
			// A missing or empty proc also becomes "-1", so proc is never empty in keys or
			// database values.
			if (proc==null || proc.length()==0) proc="-1";
			
			// -------------------------------------------------------
			// los valores se envían a la BD separados por coma;
			// si alguno contiene una coma el acceso se considera bloqueado
			if(proc.indexOf(',')>=0 || rut.indexOf(',')>=0 || oa_sinonimo.indexOf(',')>=0){
				return true;
			}
			
			// -------------------------------------------------------
			// chequea si hay bloqueos vigentes (por x usr y x objeto aprendizaje)
			// (si hay bloqueos no consulta la BD)
			if(buscarBloqueoEnCache(proc, rut)){
				return true;
			} else if(buscarBloqueoOAEnCache(proc,oa_sinonimo)){
				return true;
			} else {
				// A new JNDI lookup is made on each call that reaches the database.
				Context ctx = new InitialContext();
				OracleConnectionCacheImpl pdc = 
								(OracleConnectionCacheImpl) 
									ctx.lookup("jdbc/cached/EXALIN_CachedPoolDS");
		        conn = pdc.getConnection();
		        String ip=Comun.getIP_Cliente(req);
                        
		        // -------------------------------------------------------
		        // obtiene parámetros necesarios para la bitácora
		        // (dependiendo de desde donde se esté accediendo, 
		        // los parámetros puedem venir de diferentes formas)
						       	        
		        proc=(proc!=null)?proc:"NULL";
		        rut=(rut!=null)?rut:"NULL";
		        String valores=proc+","+rut+","+timeout;
		        String tipos="VARCHAR,VARCHAR,NUMERIC";
		        // Adds this request to the count for proc and rut and reads back the current count
		        // as n_requests.
		        rs=Comun.ejecutaFuncionPLSQL_rs(conn, "EXALIN_FN_ADD_NREQS_RUT", valores, tipos);         		        
				                
		        rs.next();
		        int n=rs.getInt("n_requests");		                
				// The limit itself is allowed: with limite 10, a count of 10 passes and 11 blocks.
				if(n>limite){
						// -------------------------------------------------------
						// se guarda los bloqueos en la BD y en cache
						// -------------------------------------------------------
						synchronized(conn){
							// The counting result set is closed before the same connection runs
							// the blocking function.
							rs.close();
							valores=proc+","+rut+","+ip+","+bloqueo_duracion;
							tipos="VARCHAR,VARCHAR,VARCHAR,NUMERIC";				                
						    // Stores the block in the database with the client IP and duration;
						    // the cache entry made next lets later calls skip the database until
						    // it expires.
						    rs=Comun.ejecutaFuncionPLSQL_rs(conn, "EXALIN_FN_BLOQ_RUT", valores, tipos);
							bloqueado=true;					                
							// -------------------------------------------------------
							// registra en cache el bloqueo acttual
							// -------------------------------------------------------
							registrarBloqueoEnCache(proc, rut, bloqueo_duracion);				                
						}//sincronized				                	
				}//accceso bloqueado por rut					
				// -------------------------------------------------------	                
				// si no hay bloqueo por rut, 
				// verifica si hay bloqueo por objeto de aprendizaje
				// -------------------------------------------------------
				if(!bloqueado){
					valores=proc+","+oa_sinonimo+","+timeout;
					tipos="VARCHAR,NUMERIC,NUMERIC";
					rs.close();
				    // The same counting as for rut, keyed by proc and oa_sinonimo; "-1" is sent
				    // when the session holds no oa_sinonimo.
				    rs=Comun.ejecutaFuncionPLSQL_rs(conn, "EXALIN_FN_ADD_NREQS_OA", valores, tipos);	                	
					rs.next();
					n = rs.getInt("n_requests");	                	  
			        if(n>limite){
							// -------------------------------------------------------
							// se guarda los bloqueos en la BD y en cache
							// -------------------------------------------------------	                	
							synchronized(conn){	                		
								rs.close();
								valores=proc+","+oa_sinonimo+","+ip+","+bloqueo_duracion;
								tipos="VARCHAR,NUMERIC,VARCHAR,NUMERIC";
							    // Stores the learning-object block in the database with the IP and
							    // duration, mirrored in the second cache table.
							    rs=Comun.ejecutaFuncionPLSQL_rs(conn, "EXALIN_FN_BLOQ_OA", valores, tipos);
								bloqueado=true;
								// -------------------------------------------------------
								// registra en cache el bloqueo acttual
								// -------------------------------------------------------
								registrarBloqueoOAEnCache(proc, oa_sinonimo, bloqueo_duracion);		                			                			
							}//sincronized
			        }
		        }
			}
		} catch (Exception e) {
			// Exceptions are reduced to one log line; bloqueado keeps the value it had reached
			// before the failure.
			System.err.println("EXALIN: BitacoraDAO accesoBloqueado "+e.getMessage());	
		} finally {
			try { if(rs!=null) rs.close();} catch (Exception e) { e.printStackTrace(); } rs=null;
			try { if (conn != null) conn.close();} catch (Exception e) { e.printStackTrace(); }conn=null;			
		}
		return bloqueado;
	}

	/**
	 * Stores a block that expires bloqueo_duracion seconds from now, so 300 means five minutes
	 * later. Its key is rut|proc: rut 123 and proc p give "123|p". Once the table holds more than
	 * 100 entries nothing new is cached, though the block still stands in the database. Entries
	 * leave the table only when a lookup finds them expired.
	 */
	private static void registrarBloqueoEnCache(String proc, String rut, int bloqueo_duracion) {
		if(hBloqueos.size()>100) return;
		// --------------------------------------------------
		// registra el bloqueo en la hashtable 'cache'
		// --------------------------------------------------
		Date fecha=new Date();		
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(fecha);
		calendar.add(Calendar.SECOND, bloqueo_duracion);			
		Date expiracion = calendar.getTime();
		Bloqueo bloqueo=new Bloqueo(proc,rut,expiracion);
		// The put replaces any earlier block under the same key, and with it that block's
		// expiration.
		synchronized(hBloqueos){
			hBloqueos.put(rut+"|"+proc, bloqueo);
		}		
    }
	
	/**
	 * Works as the rut variant does, but keyed oa_sinonimo|proc in the second table, with the same
	 * cap of more than 100 entries.
	 */
	private static void registrarBloqueoOAEnCache(String proc, String oa_sinonimo, int bloqueo_duracion) {
		if(hBloqueosOA.size()>100) return;
		// --------------------------------------------------
		// registra el bloqueo en la hashtable 'cache'
		// --------------------------------------------------
		Date fecha=new Date();		
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(fecha);
		calendar.add(Calendar.SECOND, bloqueo_duracion);			
		Date expiracion = calendar.getTime();
		Bloqueo bloqueo=new Bloqueo(proc,oa_sinonimo,expiracion);
		synchronized(hBloqueosOA){
			hBloqueosOA.put(oa_sinonimo+"|"+proc, bloqueo);
		}		
    }


	/**
	 * A block counts while the current time is not after its expiration, so it still blocks at the
	 * exact instant of expiry. An expired entry is removed and reported as absent.
	 */
	private static boolean buscarBloqueoEnCache(String proc, String rut) {
		// --------------------------------------------------
		// busca un bloqueo vigente en la hashtable 'cache'
		// (los expirados se eliminan)
		// --------------------------------------------------
		Bloqueo bloq=(Bloqueo)hBloqueos.get(rut+"|"+proc);
		if(bloq!=null){
			Date fecha_actual=new Date();
			Date expiracion_bloqueo=bloq.getExpiracion();
			if(fecha_actual.after(expiracion_bloqueo)){
				hBloqueos.remove(rut+"|"+proc);
				return false;
			} else {
				return true;
			}			
		} else {
			return false;
		}
	}	
	
	/**
	 * Applies the same rule as buscarBloqueoEnCache to the learning-object table.
	 */
	private static boolean buscarBloqueoOAEnCache(String proc, String oa_sinonimo) {
		// --------------------------------------------------
		// busca un bloqueo vigente en la hashtable 'cache'
		// (los expirados se eliminan)
		// --------------------------------------------------
		Bloqueo bloq=(Bloqueo)hBloqueosOA.get(oa_sinonimo+"|"+proc);
		if(bloq!=null){
			Date fecha_actual=new Date();
			Date expiracion_bloqueo=bloq.getExpiracion();
			if(fecha_actual.after(expiracion_bloqueo)){
				hBloqueosOA.remove(oa_sinonimo+"|"+proc);
				return false;
			} else {
				return true;
			}			
		} else {
			return false;
		}
	}	
	
	/**
	 * Returns, for each UTM_ORIGEN, a Vector of two Vectors: the fecha strings and the matching
	 * counts as strings, paired by position.
	 */
	public Hashtable getOA_x_Dia(Date fecha_inicio, Date fecha_final) {
		Context ctx=null;
		Connection conn=null;
		ResultSet rs=null;
		
		Hashtable hResultados=new Hashtable();
		
		try{
			ctx = new InitialContext();
			OracleConnectionCacheImpl pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/EXALIN_CachedPoolDS");
            conn = pdc.getConnection();			
            Calendar cal=Calendar.getInstance();
            cal.setTime(fecha_inicio);
            int i_dia=cal.get(Calendar.DAY_OF_MONTH);
            // Calendar months start at 0, hence the +1.
            int i_mes=cal.get(Calendar.MONTH)+1;
            int i_anho=cal.get(Calendar.YEAR);
            // Builds dd-mm-yyyy with zero padding: day 5 with month index 2 gives "05-03-"
            // followed by the year.
            String p_inicio=((i_dia<10)?"0":"")+i_dia+"-"+((i_mes<10)?"0":"")+i_mes+"-"+i_anho;
            
            cal.setTime(fecha_final);
            int f_dia=cal.get(Calendar.DAY_OF_MONTH);
            int f_mes=cal.get(Calendar.MONTH)+1;
            int f_anho=cal.get(Calendar.YEAR);
            String p_final=((f_dia<10)?"0":"")+f_dia+"-"+((f_mes<10)?"0":"")+f_mes+"-"+f_anho;
            
            String valores=p_inicio+","+p_final;
            String tipos="VARCHAR,VARCHAR";
            rs = Comun.ejecutaFuncionPLSQL_rs(conn, "EXALIN_FN_GET_N_OA_FECHAS", valores, tipos);
            String sUTM_actual="";
            Vector vResultado=null;
            Vector vFechas=null;
            Vector vCantidad=null; 
            while(rs.next()){
            	String sUTM=rs.getString("UTM_ORIGEN");
            	// Rows must arrive grouped by UTM_ORIGEN, compared ignoring case; a change of
            	// origin stores the finished group under its name. An origin that reappears after
            	// another one replaces its earlier group in the table.
            	if(!sUTM.equalsIgnoreCase(sUTM_actual)){
            		// vFechas is null only before the first row, so nothing is stored at that
            		// point.
            		if(vFechas!=null){
            			vResultado=new Vector();
            			vResultado.addElement(vFechas);
            			vResultado.addElement(vCantidad);
		            	hResultados.put(sUTM_actual, vResultado);
            		}            			
            		vFechas=new Vector();
            		vCantidad=new Vector();
            		sUTM_actual=sUTM;
            	}            		
            	int n=rs.getInt("n");
            	String fecha=rs.getString("fecha");
            	vFechas.addElement(fecha);
            	// Counts are kept as text, so 7 becomes "7".
            	vCantidad.addElement(n+"");
            }
            // No change of origin follows the last group, so it is stored here. With no rows
            // nothing is added and the table stays empty.
            if(vFechas!=null){
        		vResultado=new Vector();
        		vResultado.addElement(vFechas);
        		vResultado.addElement(vCantidad);
            	hResultados.put(sUTM_actual, vResultado);
            }            			
            
		} catch (Exception e){
			System.err.println("EXALIN: BitacoraDAO.registrarEvento, e="+e.getMessage());
			e.printStackTrace();
		} finally {
			try { if(rs!=null) rs.close();} catch (Exception e) { e.printStackTrace(); } rs=null;				
			try { if(conn!=null) conn.close();} catch (Exception e) { e.printStackTrace(); } conn=null;
		}
		// Holds the groups completed before any error.
		return hResultados;
	}
}
