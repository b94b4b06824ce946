package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class BitacoraDAO
{
  /**
   * Event type codes, passed as the first parameter of the log function.
   */
  public static final int EVENTO_VIEW = 1;//Registro de Visualizacion de Documento
  public static final int EVENTO_NEW = 2;//Registro de Creacion de Documento
  public static final int EVENTO_EDIT = 3;//Registro de Edicion de Documento
  public static final int EVENTO_APP = 4;//Registro de Aprobacion de Documento
  public static final int EVENTO_APPC = 5;//Registro de Aprobacion Condicional de Documento
  public static final int EVENTO_ACTU = 6; //Agrega Actualizacion a Documento

  public static final int EVENTO_NEW_CAT = 7;//Registro de Creacion de Categoria
  public static final int EVENTO_EDIT_CAT = 8;//Registro de Modificacion de Categoria
  public static final int EVENTO_DEL_CAT = 9;//Registro de Eliminacion de Categoria
  public static final int EVENTO_NEW_SUBCAT = 10;//Registro de Creacion de Subcategoria
  public static final int EVENTO_EDIT_SUBCAT = 11;//Registro de Modificacion de Subcategoria
  public static final int EVENTO_DEL_SUBCAT = 12;//Registro de Eliminacion de Subcategoria

  /*Agrega el registro a la bitacora*/
  public static void registrarEvento(int tipoEvento, int correlativoRegistro,
                                     int correlativoInforme, String IP, String login,
                                     String rutPaciente, String sistema)
  {
    // Starts as "NOK", so a SQL error, an empty result or an explicit NOK all lead to the printout
    // below.
    String msg = "NOK";
    OracleCachedRowSet rs = null;
    try
    {
      PLSQLFunction plsql = new PLSQLFunction();
      plsql.init("ISUC", "jdbc/INFORMESCoreDS");
      plsql.setFunction("ISUC_FN_INSERTA_REG_BITACORA");
      // The order of types must match parameter positions 1 to 7. Numbers are passed as decimal
      // strings.
      plsql.setTipos("NUMERIC,NUMERIC,NUMERIC,VARCHAR,VARCHAR,VARCHAR,VARCHAR");
      plsql.setParametros(1, (new StringBuffer("")).append(tipoEvento).toString());
      plsql.setParametros(2, (new StringBuffer("")).append(correlativoRegistro).toString());
      plsql.setParametros(3, (new StringBuffer("")).append(correlativoInforme).toString());
      plsql.setParametros(4, IP);
      plsql.setParametros(5, login);
      plsql.setParametros(6, rutPaciente);
      plsql.setParametros(7, sistema);
      rs = plsql.execute();
      if (rs.next())
      {
        msg = rs.getString(1);
      }
    }
    catch (SQLException err)
    {
      System.err.println(err.getMessage());
    }
    finally
    {
      if(rs!=null)
      {
        try
        {
          rs.close();
          rs = null;
        }
        catch (SQLException e)
          {
          }
      }
    }

    // This method never throws on failure. Instead the record is written to standard output as one
    // line, e.g. 1,10,20,'ip','login','rut','sistema'.
    if(msg.equalsIgnoreCase("NOK")){
      System.out.println("No se pudo registrar en bitacora el siguiente registro. Verificar err.");
      // print without a newline, so this and the next call form a single line.
      System.out.print(
                     (new StringBuffer(String.valueOf(tipoEvento))).append(",")
                     .append(correlativoRegistro).append(",")
                     .append(correlativoInforme).append(",")
                     .append("'").append(IP).append("',")
                     .toString()
          );

          System.out.println(
                     (new StringBuffer("'")).append(login).append("',")
                     .append("'")
                     .append(rutPaciente).append("','")
                     .append(sistema).append("'")
                     .toString()
          );
    }

  }


}
