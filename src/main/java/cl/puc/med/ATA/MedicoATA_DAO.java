/*
 * Reads a doctor's status flags for one center and specialty from the database and packs them into
 * a MedicoATA_DTO. The constructor looks up a pooled connection source through JNDI once. Each
 * getDatos call borrows a connection, runs three PL/SQL functions with the same argument string,
 * reads the first row of each result, and closes everything in its finally block.
 */
package cl.puc.med.ATA;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class MedicoATA_DAO
{

    /**
     * Connection cache shared by every getDatos call on this instance; set only in the
     * constructor.
     */
    OracleConnectionCacheImpl pdc;
     
    Context ctx;
      
    public MedicoATA_DAO()
    {
        
        try
        {
             ctx = new InitialContext();

             // A failed lookup is printed and the constructor throws, instead of leaving pdc
             // null.
             pdc = (OracleConnectionCacheImpl) ctx.lookup ("jdbc/cached/Ataweb_CachedPoolDS");

        }
        catch(NamingException e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    public void setSessionContext(SessionContext ctx)
    {
    
    }

/**
 * retorna informaci&oacute;n general de un m&eacute;dico
 * @param medico_sinonimo
 * @param medico_centro
 * @param medico_especialidad
 * @return MedicoATA_DTO
 */
    public MedicoATA_DTO getDatos(int medico_sinonimo,Centro medico_centro,Especialidad medico_especialidad)
    {
        Connection conn    = null;
        MedicoATA_DTO medicoATADTO = null;
        ResultSet rs       = null;

        try
        {
            // Created before connecting so that an SQLException still returns a DTO. On an
            // SQLException the doctor is reported as blocked and not bookable by call center.
            medicoATADTO = new MedicoATA_DTO();
            conn =  pdc.getConnection();
            
            // Arguments are doctor, specialty and center synonyms joined by commas, e.g. 1234, 5
            // and 7 give "1234,5,7". A null centro or especialidad throws NullPointerException
            // here, which the SQLException handler does not catch.
            String valores = (new StringBuffer(String.valueOf(medico_sinonimo))).append(",").append(medico_especialidad.getSinonimo()).append(",").append(medico_centro.getSinonimo()).toString();
                         
            String tipos = "NUMERIC,NUMERIC,NUMERIC";
            rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_IS_BLOQUEADO",valores,tipos);
            
            // The result of next() is not checked; only the first row is read.
            rs.next();
            
            int iValor = rs.getInt("esta_bloqueado");

            rs.close();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_NO_RSV_VIA_CALL",valores,tipos);
            
            rs.next();
            
            int no_permite_callcenter = rs.getInt("no_reservar_callcenter");
            
            // Any positive count means blocked; zero or negative means not blocked.
            if (iValor > 0)
              medicoATADTO.setEstaBloqueado(true);
            else
              medicoATADTO.setEstaBloqueado(false);
            
            // Call-center booking is allowed only when the function returns exactly 0, so a return
            // of 1 disables it.
            medicoATADTO.setPermiteReservaPorCallCenter(no_permite_callcenter == 0); // El n&uacute;mero ser&iacute;a 1 o 0
            
            // Each result set is closed before rs is reused, leaving only the last one for the
            // finally block.
            rs.close();
            rs = Comun.ejecutaFuncionPLSQL_rs(conn,"ATAWEB_FN_CONTRATO_MAS_10_ANOS",valores,tipos);
            
            rs.next();
            
            int iValorAnhos = rs.getInt("N_MAS_10ANOS");

            // Same positive-means-true rule as the blocked flag.
            if (iValorAnhos > 0)
              medicoATADTO.setTieneMasDeDiezAnhos(true);
            else
              medicoATADTO.setTieneMasDeDiezAnhos(false);                    


        }
        catch(SQLException sqle)
        {
             // The over-ten-years flag stays false here, since it is only set after the last query
             // has succeeded.
             sqle.printStackTrace();
             medicoATADTO.setEstaBloqueado(true);
             medicoATADTO.setPermiteReservaPorCallCenter(false);
        }
        finally
        {
                // Result set and connection close in separate try blocks so a failure closing one
                // still lets the other close; errors are only printed.
                try
                {
                    if(rs!=null)rs.close();
                    rs = null;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                try
                {
                    if(conn!=null)conn.close();
                    conn = null;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
        }

        return medicoATADTO;

    }    
      
      
}
