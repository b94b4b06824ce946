package cl.puc.med.SaludUC;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Handles reservations pending relocation. It does the same pool lookup as ReservaDAO, and a
 * NamingException is printed and rethrown as an unchecked exception.
 */
public class ReservaPorReubicarDAO {

	OracleConnectionCacheImpl pdc;
    Context ctx;
    
    public ReservaPorReubicarDAO()
    {
    	try {
    				
	    	ctx = new InitialContext();
	    	pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/AtawebV2_CachedPoolDS");
	    	
	      	} catch(NamingException e)  {
	      		e.printStackTrace();
	      		throw new IllegalStateException("Pool de conexiones no disponible", e);
	      	}
    }

    /**
     * Runs ATAWEB_FN_ELIM_REUBIC_X_FOLIO for the folio. The result set is advanced once and closed
     * without reading any value. SQLExceptions are printed and rethrown to the caller unchecked.
     */
    public void EliminaReservaReubicarPorFolio(int folio)
    {
    	Connection  conn = null;
        ModalidadAtencionDTO modalidadDTO = null;
        try {
              conn = pdc.getConnection();
              String foli = new StringBuffer("").append(folio).toString();
              ResultSet rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_ELIM_REUBIC_X_FOLIO", foli , "NUMERIC");
                            
              rs.next();
              rs.close();
              
        } catch (SQLException ex) {
               ex.printStackTrace();
               throw new RuntimeException("Error al eliminar reserva por reubicar, folio " + folio, ex);
        } finally {
               try {
                     if(conn != null && !conn.isClosed()) {
                            conn.close();
                     }
              } catch (SQLException ex) {
                     ex.printStackTrace();
              }
         }
    }  
    
    
}
