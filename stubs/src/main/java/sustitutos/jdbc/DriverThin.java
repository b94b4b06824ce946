/*
 * SUSTITUTO (stand-in) for the Oracle thin JDBC driver, for URLs jdbc:oracle:thin:@maquina:puerto:sid
 * (what PoolDeConexiones opens). It maps the URL onto the PostgreSQL stand-in database (same host
 * and port, database = sid) and hands out connections adapted by AdaptadorOracle. Registered
 * through META-INF/services/java.sql.Driver; on registering it takes Oracle's own drivers (of the
 * ojdbc6 jar, which also accept these URLs) out of DriverManager, so that this one answers.
 */
package sustitutos.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverThin implements Driver
{
  private static final Pattern URL_THIN = Pattern.compile("^jdbc:oracle:thin:@([^:/]+):(\\d+):(\\w+)$");

  static
  { try {
      for (Driver d : Collections.list(DriverManager.getDrivers())) {
        if (d.getClass().getName().startsWith("oracle.jdbc.")) DriverManager.deregisterDriver(d);
      }
      DriverManager.registerDriver(new DriverThin());
    } catch (SQLException e) { throw new ExceptionInInitializerError(e); }
  }

  public Connection connect(String url, Properties info) throws SQLException
  { Matcher m = URL_THIN.matcher(url);
    if (!m.matches()) return null;
    return AdaptadorOracle.adapta(DriverManager.getConnection(
        "jdbc:postgresql://" + m.group(1) + ":" + m.group(2) + "/" + m.group(3) + "?stringtype=unspecified", info));
  }

  public boolean acceptsURL(String url) { return URL_THIN.matcher(url).matches(); }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }

  public int getMajorVersion() { return 1; }

  public int getMinorVersion() { return 0; }

  public boolean jdbcCompliant() { return false; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  { throw new SQLFeatureNotSupportedException();
  }
}
