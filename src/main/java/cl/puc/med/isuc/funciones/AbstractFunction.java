package cl.puc.med.isuc.funciones;

import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Esta clase contiene metodos para el manejo de funciones PLSQL
 * @see cl.puc.med.plsql.funciones
 */

public abstract class AbstractFunction
{

  /** Indicador de si la consulta debe ser cacheada.
    */
  protected boolean cacheable;

  /** Indicador de si la consulta ha sido inicializada.
    */
  protected boolean inicializado = false;

  /** Objeto DataSource que es utilizado para conectarse a la base de datos.
    */
  protected DataSource ds;

  /** Objeto OracleCachedRowSet que contiene los registros cargados en cache.
    */
  protected OracleCachedRowSet cache;

  /** Nombre de la consulta, que es único.
    */
  public String nombre;

  /** Constructor AbstractFunction */
  public AbstractFunction()
  { this.cacheable = false;

    ds       = null;
  }

  /** Fija el indicador de si se debe o no cachear los resultados.
    */
  public void setCacheable( boolean cacheable )
  { this.cacheable = cacheable;
  }

  /** Método abstracto que por el momento no implementa nada.
    * @exception SQLException Si no puede recuperar los datos desde el origen de datos.
    */
    public abstract OracleCachedRowSet execute()
    throws SQLException ;

  /** Método abstracto que por el momento no implementa nada.
    * @exception SQLException Si no puede recuperar los datos desde el origen de datos.
    */
    public abstract OracleCachedRowSet execute(int start, int pagesize) throws SQLException ;

  /** Método init. Inicializa las clases derivadas
   */
    public void init(String nombre, String nombreDataSource)
    {
        // The name is kept even when the lookup below fails.
        this.nombre = nombre;
      // With a null data source name, ds stays null and the object stays uninitialized.
      if (nombreDataSource != null){

         try {
              Context c = new InitialContext();
              ds = (DataSource) c.lookup(nombreDataSource);
              // inicializado becomes true only after a successful JNDI lookup. Without it,
              // PLSQLFunction runs nothing.
              inicializado = true;
            } catch (NamingException e){
                     // A lookup failure is printed, not thrown.
                     ds = null;
                     System.err.println("NamingException en AbstractFunction: "+e.getMessage());
            }
        }
    }


}
