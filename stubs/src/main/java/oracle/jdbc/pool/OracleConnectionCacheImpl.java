/*
 * SUSTITUTO (stand-in, not the vendor's class): the Oracle connection cache that the program binds
 * in JNDI and that no served jar holds. It is a plain DataSource over the PostgreSQL stand-in
 * database; its connections are adapted by sustitutos.jdbc.AdaptadorOracle so that the program's
 * Oracle JDBC calls run unchanged. jetty-env.xml calls setURL, setUser and setPassword.
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import sustitutos.jdbc.AdaptadorOracle;

public class OracleConnectionCacheImpl implements DataSource
{
  private String url;
  private String usuario;
  private String clave;

  public void setURL(String url) { this.url = url; }

  public void setUser(String usuario) { this.usuario = usuario; }

  public void setPassword(String clave) { this.clave = clave; }

  public Connection getConnection() throws SQLException
  { return AdaptadorOracle.abre(url, usuario, clave);
  }

  public Connection getConnection(String usuario, String clave) throws SQLException
  { return AdaptadorOracle.abre(url, usuario, clave);
  }

  public PrintWriter getLogWriter() { return null; }

  public void setLogWriter(PrintWriter out) { }

  public void setLoginTimeout(int segundos) { }

  public int getLoginTimeout() { return 0; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  { throw new SQLFeatureNotSupportedException();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  { throw new SQLException("unwrap no soportado");
  }

  public boolean isWrapperFor(Class<?> iface) { return false; }
}
