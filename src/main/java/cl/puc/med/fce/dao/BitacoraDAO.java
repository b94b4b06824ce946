package cl.puc.med.fce.dao;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class BitacoraDAO {
  public BitacoraDAO() {
    super();
  }
  
  public static void registrarEvento(String comando, HttpServletRequest req) {
    String msg="NOK";//Por defecto el evento NO se registra
    Connection conn=null;
    ResultSet rs=null;
    
    //Solo si el resultado de la accion fue exitoso, hay que registrar lo que ocurrió
    String result=(String)req.getAttribute("result");
    if (result!=null && result.equalsIgnoreCase("OK")) {
      try {
        //En el método, tengo dos consultas, una para recuperar el id de la nueva
        //sentencia y otra para recuperar los nombres de los parámetros asociados al
        //comando actual. El método entonces puede explotar los campos recuperados
        //desde el REQUEST y poblar la tabla con valores.

        //registrar un nuevo evento y asociarlo con la siguiente sentencia
        //la función me debe devolver el nuevo id
        
        //get de un InitialContext de JNDI
        Context ctx = new InitialContext();
        //get del DataSource
        OracleConnectionCacheImpl pdc = (OracleConnectionCacheImpl) ctx.lookup("jdbc/cached/FCE_CachedPoolDS");
        //get de una Connection
        conn= pdc.getConnection();

        rs = Comun.ejecutaFuncionPLSQL_rs(conn, "BITACORA_FN_REGISTRA_EVENTO", comando, "VARCHAR");
        rs.next();
        int sinonimo_registro=rs.getInt("sinonimo");
        if (sinonimo_registro>0) {
          //Ahora ejecuto la función que me devuelva los parámetros asociados a ese evento
          String nombre_campo, valor_campo;
          int sinonimo_campo;
          rs.close();
          rs = Comun.ejecutaFuncionPLSQL_rs(conn, "BITACORA_FN_GET_CAMPOS_EVENTO", comando, "VARCHAR");
          while (rs.next()) {
            sinonimo_campo=rs.getInt("sinonimo");
            nombre_campo=rs.getString("nombre");
            rs.getString("tipo");
            //Ir recuperando por cada valor el valor capturado del request
            valor_campo=(String)req.getAttribute(nombre_campo);
            if (valor_campo==null)
              valor_campo=req.getParameter(nombre_campo);
            if (valor_campo==null || valor_campo.toUpperCase().equals("NULL"))
              valor_campo="NULL";
            ResultSet rsDet = Comun.ejecutaFuncionPLSQL_rs(
              conn, "BITACORA_FN_REGISTRA_DETEVENTO",
              new StringBuffer(sinonimo_registro+"").append(",").append(sinonimo_campo).append(",").append(valor_campo).toString(),
              "NUMERIC,NUMERIC,VARCHAR");
            if (rsDet!=null)
              rsDet.close();
          }
          msg="OK";
        }
        else if (sinonimo_registro==0)
          msg="OK";//No hay que registrar nada
        else if (sinonimo_registro==-1)
          msg="NOK";
      } catch (SQLException err) {
        System.err.println(err.getMessage());
      } catch (NamingException err) {
        System.err.println(err.getMessage());
      } finally {
        if (msg.equalsIgnoreCase("NOK")) {
          System.err.println("FCE: No se pudo registrar en bitacora el siguiente registro. Verificar err.");
          System.err.print(comando+"=>");
          String nombreAtributo;
          Enumeration eNombres=req.getAttributeNames();
          while (eNombres.hasMoreElements()) {
            nombreAtributo=(String)eNombres.nextElement();
            System.err.println("FCE:"+nombreAtributo+"="+req.getAttribute(nombreAtributo));
          }
        }
        try { if (rs!=null)
               rs.close();
          rs=null;
        } catch(Exception e){
          e.printStackTrace();
        }
        try { if (conn!=null)
                conn.close();
          conn=null;
        } catch(Exception e){
          e.printStackTrace();
        }
      }
    }
  }
}
