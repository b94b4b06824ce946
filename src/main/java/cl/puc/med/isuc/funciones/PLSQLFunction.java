package cl.puc.med.isuc.funciones;

import java.io.Writer;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.jdbc.rowset.OracleCachedRowSet;
import oracle.sql.CLOB;

/**
 * Esta clase contiene metodos para el manejo de funciones PLSQL
 */

public class PLSQLFunction extends AbstractFunction
{
  private String nombreFuncion;

  private String parametros = "";

  private String tipos = "";

  private Hashtable tiposSQL;

  private Hashtable tablaParametros = new Hashtable();

    /**
     * setFunction define el nombre de la función que será ejecutada.
     * @param nombreFuncion nombre de la función.
     */
  public void setFunction(String nombreFuncion)
  { this.nombreFuncion = nombreFuncion;
  }
  /** Lista los tipos de datos de los parametros.
    * @param tipos la lista de tipos de parametros.
    */
  public void setTipos( String tipos )
  { if (tipos != null) { this.tipos = tipos; }
  }

  /** setParametros setea el parametro número "index" con el valor "parametros".
     * @param parametros el valor del parametro.
     */
  public void setParametros( int index, String parametros )
  {
    // Keys are the decimal text of the 1-based argument index. A null value is ignored, so an
    // earlier value for that index stays.
    if (parametros != null) { tablaParametros.put(Integer.toString(index), parametros); }
  }

  public void setParametros( String parametros ) {

  }

  /** Implementa el método abstracto con una llamada con valores por defecto.
    * @exception SQLException Si no puede recuperar los datos desde el origen de datos.
    */
  public OracleCachedRowSet execute()
  throws SQLException
  {
    /** Creo una nueva estructura de datos cacheada. */
    OracleCachedRowSet ocrs_temp = new OracleCachedRowSet();

    /* Si la consulta está cargada entonces realizo el query.*/
    if ( nombreFuncion != null )
    { this.executePLSQL( ocrs_temp,0,0 );
    }

    // With no function name, or when init did not succeed, the returned row set is empty.
    return ocrs_temp;
  }

  /** Implementa el método abstracto con una llamada con valores por defecto.
    * @exception SQLException Si no puede recuperar los datos desde el origen de datos.
    */
  public OracleCachedRowSet execute(int start, int pagesize)
  throws SQLException
  {
    /* Creo una nueva estructura de datos cacheada. */
    OracleCachedRowSet ocrs_temp = new OracleCachedRowSet();

    /* Si la consulta está cargada entonces realizo el query.*/
    if ( nombreFuncion != null )
    { this.executePLSQL( ocrs_temp, start, pagesize );
    }

    return ocrs_temp;
  }

  /**
     * executePLSQL ejecuta la consulta.
     * @param destino el objeto en el cual se almacenará el resultado.
     */
  private void executePLSQL( OracleCachedRowSet destino, int start, int pagesize )
  throws SQLException
  { if ( inicializado ) {
        /** Construimos la declaración de la función */
        String declaracion_parametros = "";

        // tipos is a comma-separated list of type names, one per argument in call order. Its token
        // count sets the number of placeholders. StringTokenizer skips empty tokens, so
        // "VARCHAR,,INTEGER" counts as 2.
        StringTokenizer st_tipos = new StringTokenizer(tipos,",");
        int n_parametros = st_tipos.countTokens();
        if ( n_parametros > 1 ) {
            for ( int i = 1; i< n_parametros; i++ ) {
                declaracion_parametros += "?,";
            }
        }
        if ( n_parametros > 0 ) {
            declaracion_parametros += "?";
        }

        // With tipos "VARCHAR,INTEGER" and function X this builds { call ? := X(?,?) }. An empty
        // tipos gives X().
        String query = "{ call ? := " + nombreFuncion + "(" + declaracion_parametros + ") }";

        Connection con = null;
        try
        {   con = ds.getConnection();
            CallableStatement call_stmt = null;
            ResultSet rs = null;
            call_stmt = con.prepareCall( query );
            // The function must return a cursor. It is read back below as a ResultSet through
            // getObject(1).
            call_stmt.registerOutParameter (1, oracle.jdbc.OracleTypes.CURSOR );

            StringTokenizer st_parametros = new StringTokenizer(parametros,",");
            String valor_parametro;
            String tipo_parametro;
            int i = 1;
            // El parametro 1 es el retorno, por lo que el parametro n de la funcion va en la posicion n+1.
            for ( int j = 2; j <= i+n_parametros; j++ ) {
                valor_parametro = (String)tablaParametros.get(Integer.toString(j - i));
                tipo_parametro  = st_tipos.nextToken();
                // A missing value, an empty value or the literal text NULL binds SQL NULL. The SQL
                // type comes from tiposSQL, and a type name absent there fails with a
                // NullPointerException when unboxed.
                if ( valor_parametro == null )
                { valor_parametro = "NULL"; }
                else
                if ( valor_parametro.equals("") )
                { valor_parametro = "NULL"; }
                if ( valor_parametro.equals("NULL") ) {
                   cargaTiposSQL();
                   call_stmt.setNull(j,((Integer)tiposSQL.get(tipo_parametro)).intValue());
                }
                else
                if ( (tipo_parametro.equals("VARCHAR")) || (tipo_parametro.equals("LONGVARCHAR")) ) {
                    call_stmt.setString(j, valor_parametro);
                }
                else
                if ( tipo_parametro.equals("FLOAT") ) {
                    call_stmt.setFloat(j,Float.parseFloat(valor_parametro));
                }
                else
                if ( tipo_parametro.equals("DATE") ) {
                    // Date, Time and Timestamp valueOf take the JDBC escape formats (yyyy-mm-dd,
                    // hh:mm:ss, yyyy-mm-dd hh:mm:ss[.f]). Bad text throws IllegalArgumentException
                    // rather than SQLException. The numeric parsers throw NumberFormatException.
                    call_stmt.setDate(j,Date.valueOf(valor_parametro));
                }
                else
                if ( tipo_parametro.equals("BIT") ) {
                     // Only "true" in any letter case gives true. Any other text binds false.
                     call_stmt.setBoolean(j,Boolean.valueOf(valor_parametro).booleanValue());
                }
                else
                if ( tipo_parametro.equals("TINYINT") ) {
                    call_stmt.setByte(j,Byte.valueOf(valor_parametro).byteValue());
                }
                else
                if ( tipo_parametro.equals("SMALLINT") ) {
                    call_stmt.setShort(j,Short.valueOf(valor_parametro).shortValue());
                }
                else
                if ( tipo_parametro.equals("INTEGER") ) {
                    call_stmt.setInt(j,Integer.valueOf(valor_parametro).intValue());
                }
                else
                if ( tipo_parametro.equals("BIGINT") ) {
                    call_stmt.setLong(j,Long.valueOf(valor_parametro).longValue());
                }
                else
                if ( tipo_parametro.equals("DOUBLE") ) {
                    call_stmt.setDouble(j,Double.valueOf(valor_parametro).doubleValue());
                }
                else
                if ( tipo_parametro.equals("NUMERIC") ) {
                    call_stmt.setBigDecimal(j,new BigDecimal(valor_parametro));
                }
                else
                if ( tipo_parametro.equals("TIME") ) {
                    call_stmt.setTime(j,Time.valueOf(valor_parametro));
                }
                else
                if ( tipo_parametro.equals("TIMESTAMP") ) {
                    call_stmt.setTimestamp(j,Timestamp.valueOf(valor_parametro));
                 }
            }
            // Executing the statement.
            call_stmt.execute();
            rs = (ResultSet)call_stmt.getObject (1);
            // Rows are copied into the cached row set so they stay readable after the connection
            // is closed below.
            destino.populate( rs );
            if ( rs != null )
            { rs.close();
              rs = null;
            }
            if ( call_stmt != null )
            { call_stmt.close();
              call_stmt = null;
            }
         } catch(SQLException e) {
           throw e;
         } finally {
           // The connection is closed on success and on failure. An error while closing is
           // ignored.
           try {
             if ( con != null )
             { con.close();
               con = null;
             }
           } catch(SQLException e) {}
         }

    }
  }

  private void cargaTiposSQL() {
      tiposSQL = new Hashtable();
      // Each value is passed to setNull as the SQL type for that type name. The table is rebuilt
      // on every NULL binding.
      tiposSQL.put("BIT",new Integer(-7));
      tiposSQL.put("TINYINT",new Integer(-6));
      tiposSQL.put("SMALLINT",new Integer(5));
      tiposSQL.put("INTEGER",new Integer(4));
      tiposSQL.put("BIGINT",new Integer(-5));
      tiposSQL.put("DOUBLE",new Integer(8));
      tiposSQL.put("NUMERIC",new Integer(2));
      tiposSQL.put("TIME",new Integer(92));
      tiposSQL.put("TIMESTAMP",new Integer(93));
      tiposSQL.put("VARCHAR",new Integer(12));
      tiposSQL.put("LONGVARCHAR",new Integer(-1));
      tiposSQL.put("FLOAT",new Integer(6));
      tiposSQL.put("DATE",new Integer(91));
  }

   /**
   * Obtain a CLOB for the specified string.
   *
   * @param <code>xmlData</code> the xml data
   * @param <code>conn</code> used to make the CLOB instance
   * @return the input data in CLOB type.
   * @exception <code>SQLException</code> if there is a problem
   */
  public oracle.sql.CLOB getCLOB(String xmlData, Connection conn) throws SQLException {
    CLOB tempClob = null;
    try {
      // Create a temporary CLOB
      tempClob = CLOB.createTemporary(conn, true, 1);
      // Open the temporary CLOB in readwrite mode to enable writing
      tempClob.open(1);
      // Get the output stream to write
      Writer tempClobWriter = tempClob.getCharacterOutputStream();
      // Write the data into the temporary CLOB
      tempClobWriter.write(xmlData);
      // Flush and close the stream
      tempClobWriter.flush();
      // The writer is flushed and closed before the CLOB itself is closed, so the written data
      // reaches it first.
      tempClobWriter.close();
      // Close the temporary CLOB
      tempClob.close();
    }
    catch(SQLException sqlexp) {
      // Free the temporary CLOB
      if (tempClob != null) { tempClob.freeTemporary(); }
      throw sqlexp;
    }
    catch(Exception exp) {
      // Free the temporary CLOB
      if (tempClob != null) { tempClob.freeTemporary(); }
      throw new SQLException(exp.toString());
    }
    // return the CLOB now
    return tempClob;
  }


}
