/*
 * SUSTITUTO (stand-in): adapts PostgreSQL JDBC connections of the stand-in database so that the
 * program's Oracle JDBC calls run unchanged. Nothing here is the program's own logic:
 * - "{ call ? := F(..) }" becomes "{? = call F(..)}", and a quoted upper-case name ("F") becomes
 *   f, as Oracle reads it as the unquoted name and PostgreSQL holds unquoted names lower-case;
 * - an out parameter of type OracleTypes.CURSOR becomes Types.REF_CURSOR and, under autocommit,
 *   the call and the fetch of its cursor share one transaction (PostgreSQL keeps a refcursor only
 *   inside one); the ResultSet of that cursor belongs to its call, so closing it closes a call
 *   marked closeOnCompletion, as Oracle's does;
 * - every ResultSet handed out implements oracle.jdbc.OracleResultSet and reports its column
 *   names upper-case, as Oracle does for unquoted names;
 * - getClob on a text column gives a Clob of its text, and so does getObject (a row set copied
 *   with OracleCachedRowSet.populate then answers getClob as well as getString), as Oracle hands
 *   out CLOB columns; an xml value is read as its text.
 */
package sustitutos.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialClob;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleTypes;

public final class AdaptadorOracle implements InvocationHandler
{
  private static final Pattern LLAMADA_ORACLE = Pattern.compile("^\\s*\\{\\s*call\\s*\\?\\s*:=\\s*", Pattern.CASE_INSENSITIVE);
  private static final Pattern NOMBRE_CITADO = Pattern.compile("\"([A-Z][A-Z0-9_]*)\"");

  static
  { try { Class.forName("org.postgresql.Driver"); }
    catch (ClassNotFoundException e) { throw new ExceptionInInitializerError(e); }
  }

  private final Object real;
  private final AdaptadorOracle conexion;
  // Solo en la conexion: hay un cursor abierto bajo una transaccion que abrio el adaptador.
  private boolean cursorPendiente = false;
  // Solo en las llamadas: los parametros de salida de tipo cursor.
  private final Set<Integer> cursores = new HashSet<Integer>();
  // Solo en los ResultSet de un cursor: la llamada que lo entrego.
  private Statement llamada;

  private AdaptadorOracle(Object real, AdaptadorOracle conexion)
  { this.real = real;
    this.conexion = (conexion == null) ? this : conexion;
  }

  /** Abre una conexion a la base sustituta y la entrega adaptada. */
  public static Connection abre(String url, String usuario, String clave) throws SQLException
  { return adapta(DriverManager.getConnection(url, usuario, clave));
  }

  /** Entrega adaptada una conexion ya abierta. */
  public static Connection adapta(Connection real) throws SQLException
  { return (Connection) envuelve(real, null);
  }

  private static Object envuelve(Object valor, AdaptadorOracle conexion) throws SQLException
  { Class<?>[] interfaces;
    if (valor instanceof ResultSet) interfaces = new Class<?>[] { OracleResultSet.class };
    else if (valor instanceof CallableStatement) interfaces = new Class<?>[] { CallableStatement.class };
    else if (valor instanceof PreparedStatement) interfaces = new Class<?>[] { PreparedStatement.class };
    else if (valor instanceof Statement) interfaces = new Class<?>[] { Statement.class };
    else if (valor instanceof ResultSetMetaData) interfaces = new Class<?>[] { ResultSetMetaData.class };
    else if (valor instanceof Connection && conexion == null) interfaces = new Class<?>[] { Connection.class };
    else if (valor instanceof SQLXML) return ((SQLXML) valor).getString();
    else return valor;
    return Proxy.newProxyInstance(AdaptadorOracle.class.getClassLoader(), interfaces, new AdaptadorOracle(valor, conexion));
  }

  /** Cierra la transaccion que el adaptador abrio para leer un cursor. */
  private void terminaCursor() throws SQLException
  { if (cursorPendiente) {
      cursorPendiente = false;
      Connection c = (Connection) real;
      try { c.commit(); } finally { c.setAutoCommit(true); }
    }
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  { String nombre = m.getName();
    if (nombre.equals("unwrap") || nombre.equals("isWrapperFor")) {
      return m.invoke(real, args);
    }
    if (real instanceof Connection && nombre.equals("prepareCall")) {
      args[0] = LLAMADA_ORACLE.matcher((String) args[0]).replaceFirst("{? = call ");
      args[0] = NOMBRE_CITADO.matcher((String) args[0]).replaceAll(r -> r.group(1).toLowerCase());
    }
    if (real instanceof CallableStatement && nombre.equals("registerOutParameter")
        && args[1] instanceof Integer && ((Integer) args[1]).intValue() == OracleTypes.CURSOR) {
      args[1] = Integer.valueOf(Types.REF_CURSOR);
      cursores.add((Integer) args[0]);
    }
    if (real instanceof CallableStatement && nombre.startsWith("execute") && !cursores.isEmpty()) {
      Connection c = ((Statement) real).getConnection();
      if (c.getAutoCommit()) {
        c.setAutoCommit(false);
        conexion.cursorPendiente = true;
      }
    }
    if (nombre.equals("close") && !(real instanceof ResultSet)) {
      conexion.terminaCursor();
    }
    if (real instanceof ResultSet && nombre.equals("getClob")) {
      String texto = ((ResultSet) real).getString(args[0] instanceof Integer ? ((Integer) args[0]).intValue()
                                                                              : ((ResultSet) real).findColumn((String) args[0]));
      return (texto == null) ? null : new SerialClob(texto.toCharArray());
    }
    if (real instanceof ResultSet && nombre.equals("getObject") && args[0] instanceof Integer
        && "text".equals(((ResultSet) real).getMetaData().getColumnTypeName(((Integer) args[0]).intValue()))) {
      String texto = ((ResultSet) real).getString(((Integer) args[0]).intValue());
      return (texto == null) ? null : new SerialClob(texto.toCharArray());
    }
    if (!m.getDeclaringClass().isInstance(real)) {
      throw new SQLFeatureNotSupportedException(nombre + " no esta en la base sustituta");
    }
    Object resultado;
    try {
      resultado = m.invoke(real, args);
    } catch (InvocationTargetException e) {
      if (real instanceof CallableStatement && nombre.startsWith("execute") && conexion.cursorPendiente) {
        conexion.cursorPendiente = false;
        Connection c = ((Statement) real).getConnection();
        c.rollback();
        c.setAutoCommit(true);
      }
      throw e.getCause();
    }
    if (real instanceof CallableStatement && nombre.equals("getObject") && args[0] instanceof Integer
        && cursores.contains(args[0])) {
      // El cursor ya se leyo entero: la transaccion se puede cerrar.
      resultado = envuelve(resultado, conexion);
      if (resultado != null) ((AdaptadorOracle) Proxy.getInvocationHandler(resultado)).llamada = (Statement) proxy;
      conexion.terminaCursor();
      return resultado;
    }
    if (nombre.equals("close") && llamada != null && llamada.isCloseOnCompletion()) {
      llamada.close();
    }
    if (real instanceof ResultSetMetaData && (nombre.equals("getColumnName") || nombre.equals("getColumnLabel"))) {
      return ((String) resultado).toUpperCase();
    }
    return envuelve(resultado, conexion);
  }
}
