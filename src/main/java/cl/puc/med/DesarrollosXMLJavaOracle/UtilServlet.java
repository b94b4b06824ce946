package cl.puc.med.DesarrollosXMLJavaOracle;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;

import java.util.Base64;

public class UtilServlet {

	/** Esta funcion inicializa el pool de conexiones principal utilizando como parametros de entrada los definidos en un objeto ServletConfig
	 * @param config parametros que definen el pooldeconexiones
	 */
	public static PoolDeConexiones inicializaPooldeConexiones(ServletConfig config) throws ClassNotFoundException, SQLException, IOException {
		Base64.Decoder dec = null;
		try {
			//Inicializamos los parametros de conexion, haciendo uso de los parametros definidos en web.xml
			String db_maquina = config.getInitParameter("maquina");
			int  db_puerto = Integer.parseInt(config.getInitParameter("puerto"));
			String db_SID = config.getInitParameter("sid");
			String db_up = config.getInitParameter("up");
			int db_iniCon = Integer.parseInt(config.getInitParameter("iniCon"));
			int db_maxCon = Integer.parseInt(config.getInitParameter("maxCon"));
			//Parseamos el valor del UserPassword para obtener los valores de usuario y clave
			dec = Base64.getMimeDecoder();
			dec = Base64.getMimeDecoder();
			// up is Base64 of usuario:clave, decoded with the platform default charset.
			String decoded = new String(dec.decode(db_up));
			// The split is at the first colon, so a:b:c gives user a and password b:c. Without a
			// colon, substring throws StringIndexOutOfBoundsException.
			String db_usuario = decoded.substring(0, decoded.indexOf(":"));
			String db_password = decoded.substring(decoded.indexOf(":") + 1);
			//Initializamos una nueva conexión de Base de Datos
			db_maquina = db_maquina.trim();
			db_SID = db_SID.trim();
			PoolDeConexiones pdc = new PoolDeConexiones(db_maquina, db_SID, db_puerto, db_usuario, db_password, db_iniCon, db_maxCon, true);
			return(pdc);
		}
		finally {
			dec = null;
		}
	}

	/** Esta funcion inicializa el pool de conexiones principal utilizando como parametros de entrada los definidos individualmente por cada parametro
	 */
	public static PoolDeConexiones inicializaPooldeConexiones(String db_maquina, int  db_puerto, String db_SID, String db_up, int db_iniCon, int db_maxCon) 
		throws ClassNotFoundException, SQLException, IOException 
	{
		Base64.Decoder dec = null;
		try {
			//Parseamos el valor del UserPassword para obtener los valores de usuario y clave
			dec = Base64.getMimeDecoder();
			dec = Base64.getMimeDecoder();
			// Same decoding and first-colon split as the ServletConfig variant.
			String decoded = new String(dec.decode(db_up));
			String db_usuario = decoded.substring(0, decoded.indexOf(":"));
			String db_password = decoded.substring(decoded.indexOf(":") + 1);
			//Initializamos una nueva conexión de Base de Datos
			db_maquina = db_maquina.trim();
			db_SID = db_SID.trim();
			PoolDeConexiones pdc = new PoolDeConexiones(db_maquina, db_SID, db_puerto, db_usuario, db_password, db_iniCon, db_maxCon, true);
			return(pdc);
		}
		finally {
			dec = null;
		}
	}
}
