package cl.puc.med.fce.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.fce.Atencion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

/**
 * Informes ISUC con que se atendio cada atencion (cita) del paciente.
 */
public class AtencionDAO {
  public AtencionDAO() {
    super();
  }

  /**
   * Correlativo del informe con que se atendio la atencion, o -1 si no tiene.
   */
  public int getInformeAtencion(int correlativoAtencion) throws Exception {
    Connection conn=conexion();
    try {
      ResultSet rs=Comun.ejecutaFuncionPLSQL_rs(conn, "ATENCION_FN_GET_INFORME", correlativoAtencion+"", "NUMERIC");
      rs.next();
      return rs.getInt("correlativo_informe");
    } finally {
      conn.close();
    }
  }

  /**
   * Correlativos (String) de todos los informes de la atencion.
   */
  public Vector getInformesAtencion(int correlativoAtencion) throws Exception {
    Vector informes=new Vector();
    Connection conn=conexion();
    try {
      ResultSet rs=Comun.ejecutaFuncionPLSQL_rs(conn, "ATENCION_FN_GET_INFORMES", correlativoAtencion+"", "NUMERIC");
      while (rs.next())
        informes.addElement(rs.getString("correlativo_informe"));
      return informes;
    } finally {
      conn.close();
    }
  }

  /**
   * Registra que la atencion se atendio con el informe dado.
   */
  public void marcaAtendida(Atencion atencion, int correlativoInforme) {
    Connection conn=null;
    try {
      conn=conexion();
      Comun.ejecutaFuncionPLSQL_rs(conn, "ATENCION_FN_MARCA_ATENDIDA",
        new StringBuffer(atencion.getCorrelativo()+"").append(",").append(correlativoInforme).toString(), "NUMERIC,NUMERIC");
    } catch (Exception err) {
      System.err.println("FCE: No se pudo marcar atendida la atencion "+atencion.getCorrelativo()+": "+err.getMessage());
    } finally {
      try { if (conn!=null) conn.close(); } catch(Exception e){ e.printStackTrace(); }
    }
  }

  private static Connection conexion() throws Exception {
    Context ctx = new InitialContext();
    OracleConnectionCacheImpl pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/FCE_CachedPoolDS");
    return pdc.getConnection();
  }
}
