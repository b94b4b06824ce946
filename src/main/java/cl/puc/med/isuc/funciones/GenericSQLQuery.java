package cl.puc.med.isuc.funciones;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Esta clase ejecuta una sentencia SQL escrita por el llamador
 * @see cl.puc.med.isuc.funciones.PLSQLFunction
 */

public class GenericSQLQuery extends AbstractFunction
{
  private String querySQL;

  /** setQuerySQL define la sentencia SQL que será ejecutada.
    * @param querySQL la sentencia.
    */
  public void setQuerySQL( String querySQL )
  { this.querySQL = querySQL;
  }

  /** Ejecuta la consulta y devuelve sus registros ya desconectados.
    * @exception SQLException Si no puede recuperar los datos desde el origen de datos.
    */
  public OracleCachedRowSet execute()
  throws SQLException
  { return this.execute( 0, 0 );
  }

  /** Ejecuta la consulta; por el momento no pagina, como PLSQLFunction.
    * @exception SQLException Si no puede recuperar los datos desde el origen de datos.
    */
  public OracleCachedRowSet execute(int start, int pagesize)
  throws SQLException
  { OracleCachedRowSet ocrs_temp = new OracleCachedRowSet();
    if ( inicializado && querySQL != null ) {
        Connection con = ds.getConnection();
        try
        { Statement stmt = con.createStatement();
          ResultSet rs = stmt.executeQuery( querySQL );
          ocrs_temp.populate( rs );
          rs.close();
          stmt.close();
        } finally {
          try { con.close(); } catch(SQLException e) {}
        }
    }
    return ocrs_temp;
  }

  /** Ejecuta una sentencia de modificación (INSERT, UPDATE, DELETE).
    * @return el número de filas afectadas.
    * @exception SQLException Si la sentencia falla.
    */
  public int executeUpdate()
  throws SQLException
  { int filas = 0;
    if ( inicializado && querySQL != null ) {
        Connection con = ds.getConnection();
        try
        { Statement stmt = con.createStatement();
          filas = stmt.executeUpdate( querySQL );
          stmt.close();
        } finally {
          try { con.close(); } catch(SQLException e) {}
        }
    }
    return filas;
  }
}
