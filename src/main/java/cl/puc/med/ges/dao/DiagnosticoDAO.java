/*
 * Reads, adds and removes a patient's diagnoses by calling Oracle PL/SQL functions through
 * Comun.ejecutaFuncionPLSQL_rs, using connections from a pooled data source looked up in JNDI when
 * the object is built. Each method takes its inputs from a HashMap of string values. It joins them
 * with the patient number into one comma-separated argument string, matched position by position
 * to a type list, and reads the returned ResultSet. The read method turns rows into Diagnostico
 * objects and throws on any failure, while the add and remove methods return a status text and
 * turn only SQLException into an error message. Each call opens and closes its own connection.
 */
package cl.puc.med.ges.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.Diagnostico;
import cl.puc.med.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class DiagnosticoDAO
{
    /**
     * Connection pool used by all three methods; set in the constructor, so every call draws from
     * the same cache.
     */
    OracleConnectionCacheImpl pdc;

    /**
     * JNDI context kept from construction; the methods below use only pdc after that.
     */
    Context ctx;

    /**
     * Looks up the pool under jdbc/cached/Comun_CachedPoolDS. A naming failure is rethrown
     * unchecked, so construction fails, and a bound object of another type fails the cast with
     * ClassCastException.
     */
    public DiagnosticoDAO () 
    {
        super ();
        try 
        {
            ctx = new InitialContext();
            pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/Comun_CachedPoolDS");
        }
        catch(NamingException e) 
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Returns a Vector of Diagnostico for the patient, narrowed by TIPO_ATENCION and
     * NUMERO_ATENCION from the map. An empty result gives an empty Vector, never null. Any
     * exception, including a null map or a non-String value, is wrapped in a RuntimeException
     * after the resources are closed.
     */
    public Vector obtenerDiagnosticosPaciente (int inIntSinonimoPaciente, HashMap inHsMParametrosAntecedente) 
    {
        Vector loVecDiagnosticos = new Vector();
        String loStrError = "ERROR: PacienteDAO.obtenerDiagnosticosPaciente";
        Connection loConConexion = null;
        ResultSet loResDiagnosticos = null;
        
        try 
        {
            String loStrTipoAtencion = (String) inHsMParametrosAntecedente.get("TIPO_ATENCION");
            String loStrNumeroAtencion = (String) inHsMParametrosAntecedente.get("NUMERO_ATENCION");
            
            loConConexion = pdc.getConnection();

            // Argument order must match the type list on the call: patient number as NUMERIC,
            // attention type as VARCHAR, attention number as NUMERIC. For patient 123 and
            // TIPO_ATENCION A the string begins 123,A, and each value goes through parseString
            // with the literal NULL as its fallback.
            String loStrParametros = "" + inIntSinonimoPaciente;
            loStrParametros += "," + StringUtils.parseString(loStrTipoAtencion, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrNumeroAtencion, "NULL");
            
            loResDiagnosticos = Comun.ejecutaFuncionPLSQL_rs(loConConexion, "DIAGN_FN_GET_DIAGS_XPACIENTE", loStrParametros, "NUMERIC,VARCHAR,NUMERIC");

            Diagnostico loDiagnostico;
            while (loResDiagnosticos.next())
            {
                loDiagnostico = new Diagnostico();
                
                // getInt yields 0 for a SQL NULL id. The other numeric columns are read as strings
                // and parsed with -1 as the fallback, and the description falls back to an empty
                // string.
                loDiagnostico.setId(loResDiagnosticos.getInt("sinonimo_diagnostico"));
                loDiagnostico.setSinonimoDiagnostico(StringUtils.parseInt(loResDiagnosticos.getString("sinonimo_sinonimo_diagnostico"),-1));
                loDiagnostico.setNumeroAtencion(StringUtils.parseLong(loResDiagnosticos.getString("numero_atencion"),-1));
                loDiagnostico.setDescripcion(StringUtils.parseString(loResDiagnosticos.getString("descripcion_diagnostico"),""));
                
                loVecDiagnosticos.add(loDiagnostico);
            }            
        } 
        catch(Exception exception) 
        {
            System.out.println(loStrError);
            exception.printStackTrace();
            throw new RuntimeException(loStrError, exception);
        } 
        finally 
        {
            // The result set is closed before the connection it came from. Failures here are only
            // printed, so they never replace the main exception or the returned Vector.
            try { if (loResDiagnosticos != null) loResDiagnosticos.close(); loResDiagnosticos = null; } catch(Exception  exception) {System.out.println(loStrError); exception.printStackTrace();}
            try { if (loConConexion != null) loConConexion.close(); loConConexion = null; } catch(Exception  exception) {System.out.println(loStrError); exception.printStackTrace();}
        }
        
        return loVecDiagnosticos;
    }
    
    /**
     * Adds a diagnosis for the patient and returns a status text: the resultado column when it
     * equals OK ignoring case, otherwise the mensaje column. If the function returns no row, the
     * initial error text is returned unchanged.
     */
    public String guardarDiagnosticoPaciente (long inLonSinonimoPaciente, HashMap inHsMParametrosAntecedente) 
    {
        String loStrResultado = "ERROR: Transacción no realizada";
        Connection loConConexion = null;
        ResultSet loResDiagnosticos = null;
        
        try 
        {
            String loStrTipoAtencion = (String) inHsMParametrosAntecedente.get("TIPO_ATENCION");
            String loStrNumeroAtencion = (String) inHsMParametrosAntecedente.get("NUMERO_ATENCION");
            String loStrIdDiagnostico = (String) inHsMParametrosAntecedente.get("SINONIMO_DIAGNOSTICO");
            String loStrSinonimoDiagnostico = (String) inHsMParametrosAntecedente.get("SINONIMO_SINONIMO_DIAGNOSTICO");
            String loStrUsuario = (String) inHsMParametrosAntecedente.get("USUARIO");
            String loStrIp = (String) inHsMParametrosAntecedente.get("IP");
            
            loConConexion = pdc.getConnection();

            // Seven values in this fixed order must line up with the seven entries of the type
            // list: patient, attention type, attention number, diagnosis id, its
            // SINONIMO_SINONIMO_DIAGNOSTICO value, user and IP. Each value passes through
            // parseString with the literal NULL as fallback, and every position keeps its comma.
            String loStrParametros = "" + inLonSinonimoPaciente;
            loStrParametros += "," + StringUtils.parseString(loStrTipoAtencion, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrNumeroAtencion, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrIdDiagnostico, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrSinonimoDiagnostico, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrUsuario, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrIp, "NULL");
            
            loResDiagnosticos = Comun.ejecutaFuncionPLSQL_rs(loConConexion, "DIAGN_FN_ADD_DIAGS_XPACIENTE", loStrParametros, "NUMERIC,VARCHAR,NUMERIC,NUMERIC,NUMERIC,VARCHAR,VARCHAR");

            if (loResDiagnosticos.next())
            {
                loStrResultado = loResDiagnosticos.getString("resultado");
                // A null resultado also fails this test, so the function's mensaje is returned. An
                // OK result keeps the column's own spelling, for example ok.
                if (!"OK".equalsIgnoreCase(loStrResultado))
                {
                    loStrResultado = loResDiagnosticos.getString("mensaje");
                }
            }
        } 
        catch(SQLException exception) 
        {
            // Only SQLException becomes a message here. A ClassCastException from a non-String map
            // value or a NullPointerException from a null map still propagates to the caller.
            loStrResultado = "ERROR: Problema de base de datos ";
            System.out.println("ERROR: DiagnosticoDAO.guardarDiagnosticoPaciente");
            exception.printStackTrace();
        } 
        finally 
        {
            try { if (loResDiagnosticos != null) {loResDiagnosticos.close();} loResDiagnosticos = null; } catch(Exception exception) { System.out.println("ERROR: Problema de base de datos. DiagnosticoDAO.guardarDiagnosticoPaciente "); exception.printStackTrace(); }
            try { if (loConConexion != null) {loConConexion.close();} loConConexion = null; } catch(Exception  exception) { System.out.println("ERROR: Problema de base de datos. DiagnosticoDAO.guardarDiagnosticoPaciente "); exception.printStackTrace(); }
        }
        
        return loStrResultado;
    }
    
    /**
     * Same flow as guardarDiagnosticoPaciente, with the same seven arguments and type list, but
     * calls DIAGN_FN_DEL_DIAGS_XPACIENTE. The returned text follows the same OK-or-mensaje rule.
     */
    public String eliminarDiagnosticoPaciente(long inLonSinonimoPaciente, HashMap inHsMParametrosAntecedente)
    {
        String loStrResultado = "ERROR: Transacción no realizada";
        Connection loConConexion = null;
        ResultSet loResDiagnosticos = null;
        
        try 
        {
            String loStrTipoAtencion = (String) inHsMParametrosAntecedente.get("TIPO_ATENCION");
            String loStrNumeroAtencion = (String) inHsMParametrosAntecedente.get("NUMERO_ATENCION");
            String loStrIdDiagnostico = (String) inHsMParametrosAntecedente.get("SINONIMO_DIAGNOSTICO");
            String loStrSinonimoDiagnostico = (String) inHsMParametrosAntecedente.get("SINONIMO_SINONIMO_DIAGNOSTICO");
            String loStrUsuario = (String) inHsMParametrosAntecedente.get("USUARIO");
            String loStrIp = (String) inHsMParametrosAntecedente.get("IP");
            
            loConConexion = pdc.getConnection();

            String loStrParametros = "" + inLonSinonimoPaciente;
            loStrParametros += "," + StringUtils.parseString(loStrTipoAtencion, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrNumeroAtencion, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrIdDiagnostico, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrSinonimoDiagnostico, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrUsuario, "NULL");
            loStrParametros += "," + StringUtils.parseString(loStrIp, "NULL");
            
            loResDiagnosticos = Comun.ejecutaFuncionPLSQL_rs(loConConexion, "DIAGN_FN_DEL_DIAGS_XPACIENTE", loStrParametros, "NUMERIC,VARCHAR,NUMERIC,NUMERIC,NUMERIC,VARCHAR,VARCHAR");

            if (loResDiagnosticos.next())
            {
                loStrResultado = loResDiagnosticos.getString("resultado");
                if (!"OK".equalsIgnoreCase(loStrResultado))
                {
                    loStrResultado = loResDiagnosticos.getString("mensaje");
                }
            }
        } 
        catch(SQLException exception) 
        {
            loStrResultado = "ERROR: Problema de base de datos ";
            System.out.println("ERROR: DiagnosticoDAO.eliminarDiagnosticoPaciente");
            exception.printStackTrace();
        } 
        finally 
        {
            // Cleanup mirrors the add method: result set first, then connection, with close
            // failures printed and the status text kept.
            try { if (loResDiagnosticos != null) {loResDiagnosticos.close();} loResDiagnosticos = null; } catch(Exception exception) { System.out.println("ERROR: Problema de base de datos. DiagnosticoDAO.eliminarDiagnosticoPaciente "); exception.printStackTrace(); }
            try { if (loConConexion != null) {loConConexion.close();} loConConexion = null; } catch(Exception  exception) { System.out.println("ERROR: Problema de base de datos. DiagnosticoDAO.eliminarDiagnosticoPaciente "); exception.printStackTrace(); }
        }
        
        // Callers can tell success from failure only by this text, since database errors raise no
        // exception here.
        return loStrResultado;
    }
}
