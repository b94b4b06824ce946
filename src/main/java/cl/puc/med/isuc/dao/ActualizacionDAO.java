/*
 * Reads the updates attached to a report by calling the stored function
 * ISUC_FN_COMPLEMENTO_INFORME through PLSQLFunction, with the report's correlativo as its only
 * NUMERIC argument. Each returned row becomes an Actualizacion built from its text and date
 * columns, kept in row order. SQL errors are printed and yield whatever was collected up to that
 * point, so the caller always gets a Vector, possibly empty.
 */
package cl.puc.med.isuc.dao;

import cl.puc.med.isuc.Actualizacion;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Informe;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 *
 *
 * <p>Títle:ActualizacionDAO.java</p>
 * <p>Description:Interfaz con la base de datos para las actualizaciones<p>
 *
 */
public class ActualizacionDAO
{
  private Configuracion config;

  public ActualizacionDAO(Configuracion config)
  {
    super();
    this.config = config;
  }

  /*Devuelve un Vector de Actualizaciones de un Informe dado
   */
  public Vector selectActualizaciones(Informe informe)
  {
    Vector actualizaciones = new Vector();
    PLSQLFunction plsql = new PLSQLFunction();
    plsql.init("ISUC", "jdbc/INFORMESCoreDS");
    plsql.setFunction("ISUC_FN_COMPLEMENTO_INFORME");
    plsql.setTipos("NUMERIC");
    // The int correlativo is passed as its decimal string and bound as NUMERIC per the type list
    // above.
    plsql.setParametros(1, Integer.toString(informe.getCorrelativo()));
    OracleCachedRowSet ocrs = null;
    try
    {
      int ncomplementos = 0;
      ocrs = plsql.execute();
      while (ocrs.next())
      {
        ncomplementos++;
        // Column 1 is the update text and column 2 its date, both read as strings.
        String texto = ocrs.getString(1);
        String fecha = ocrs.getString(2);
        Actualizacion a = new Actualizacion(texto,fecha);
        actualizaciones.add(a);
      }
    }
    catch (SQLException e)
    {
      // A failure mid-loop keeps the updates already added; the rowset is still closed in finally.
      e.printStackTrace();
    }
    finally
    {
      try
      {
        // Close errors are swallowed so they cannot replace the returned result.
        if (ocrs != null)
        {
          ocrs.close();
        }
      }
      catch (SQLException e1)
      {
      }
    }
    return actualizaciones;
  }

}
