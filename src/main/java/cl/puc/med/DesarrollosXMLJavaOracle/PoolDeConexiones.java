package cl.puc.med.DesarrollosXMLJavaOracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/** Pool de conexiones Oracle thin (jdbc:oracle:thin:@maquina:puerto:sid): abre iniCon conexiones al crearse y a lo
 * mas maxCon en total. Una conexion que el llamador cierra deja su lugar libre. Si no quedan lugares, espera a que
 * alguno se libere (esperarSiOcupado) o falla con SQLException.
 */
public class PoolDeConexiones {
	private String url;
	private String usuario;
	private String clave;
	private int maxCon;
	private boolean esperarSiOcupado;
	private Vector libres = new Vector();
	private Vector ocupadas = new Vector();

	public PoolDeConexiones(String maquina, String sid, int puerto, String usuario, String clave, int iniCon, int maxCon, boolean esperarSiOcupado)
		throws SQLException {
		this.url = "jdbc:oracle:thin:@" + maquina + ":" + puerto + ":" + sid;
		this.usuario = usuario;
		this.clave = clave;
		this.maxCon = maxCon;
		this.esperarSiOcupado = esperarSiOcupado;
		for (int i = 0; i < iniCon; i++) {
			libres.addElement(DriverManager.getConnection(url, usuario, clave));
		}
	}

	public synchronized Connection getConnection() throws SQLException, InterruptedException {
		// Las conexiones ya cerradas por quien las pidio dejan su lugar
		for (int i = ocupadas.size() - 1; i >= 0; i--) {
			if (((Connection)ocupadas.elementAt(i)).isClosed()) {
				ocupadas.removeElementAt(i);
			}
		}
		Connection conn;
		if (!libres.isEmpty()) {
			conn = (Connection)libres.remove(0);
		}
		else if (ocupadas.size() < maxCon) {
			conn = DriverManager.getConnection(url, usuario, clave);
		}
		else if (esperarSiOcupado) {
			wait(500);
			return(getConnection());
		}
		else {
			throw new SQLException("Se alcanzo el limite de conexiones (" + maxCon + ")");
		}
		ocupadas.addElement(conn);
		return(conn);
	}

	/** Cierra todas las conexiones, libres y ocupadas, y deja el pool vacio.
	 */
	public synchronized void closeAllConnections() {
		Vector todas = new Vector(libres);
		todas.addAll(ocupadas);
		libres.clear();
		ocupadas.clear();
		for (int i = 0; i < todas.size(); i++) {
			try {
				((Connection)todas.elementAt(i)).close();
			}
			catch (SQLException e) {
				// una conexion envenenada puede fallar al cerrarse
			}
		}
		notifyAll();
	}
}
