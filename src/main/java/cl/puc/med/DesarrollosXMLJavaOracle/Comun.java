package cl.puc.med.DesarrollosXMLJavaOracle;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.jdbc.OracleTypes;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import cl.puc.med.ServiciosWebStub.PerfilesStub;

/**
 * Ayudas comunes: llamadas a funciones PL/SQL que devuelven un cursor, XML, columnas XMLType,
 * correo y perfiles de usuario.
 */
public class Comun {

	/**
	 * Ejecuta la funcion PL/SQL "funcion" en la conexion del llamador y devuelve su cursor, que el
	 * llamador lee y cierra. "valores" y "tipos" son listas separadas por coma, un tipo por
	 * argumento (VARCHAR, NUMERIC, DATE yyyy-MM-dd, TIME, ...); el valor "NULL", vacio o ausente
	 * va como NULL de SQL.
	 */
	public static ResultSet ejecutaFuncionPLSQL_rs(Connection conn, String funcion, String valores, String tipos) throws SQLException {
		return ejecutaFuncionPLSQL_rs(conn, funcion, valores, tipos, ",");
	}

	/** Igual que la anterior, pero "separador" separa los valores y los tipos. */
	public static ResultSet ejecutaFuncionPLSQL_rs(Connection conn, String funcion, String valores, String tipos, String separador) throws SQLException {
		String[] listaTipos = (tipos == null || tipos.length() == 0) ? new String[0] : tipos.split(Pattern.quote(separador));
		String[] listaValores = (valores == null) ? new String[0] : valores.split(Pattern.quote(separador), -1);

		StringBuffer llamada = new StringBuffer("{ call ? := ").append(funcion).append("(");
		for (int i = 0; i < listaTipos.length; i++) {
			llamada.append(i == 0 ? "?" : ",?");
		}
		llamada.append(") }");

		CallableStatement cs = conn.prepareCall(llamada.toString());
		try {
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			for (int i = 0; i < listaTipos.length; i++) {
				String valor = (i < listaValores.length) ? listaValores[i] : "NULL";
				asignaParametro(cs, i + 2, listaTipos[i].trim().toUpperCase(), valor);
			}
			cs.execute();
			ResultSet rs = (ResultSet) cs.getObject(1);
			cs.closeOnCompletion();
			return rs;
		} catch (SQLException e) {
			cs.close();
			throw e;
		} catch (RuntimeException e) {
			cs.close();
			throw e;
		}
	}

	/**
	 * Igual que la de cuatro argumentos, pero las filas pasan por las reglas de filtrado que el
	 * servicio de perfiles tiene para ese usuario, sistema y funcion.
	 */
	public static ResultSetFiltrado ejecutaFuncionPLSQL_rs(Connection conn, String funcion, String valores, String tipos,
			Hashtable operandos, String sistema, String usuario) throws Exception {
		return new ResultSetFiltrado(ejecutaFuncionPLSQL_rs(conn, funcion, valores, tipos), sistema, usuario, funcion, operandos);
	}

	private static void asignaParametro(CallableStatement cs, int j, String tipo, String valor) throws SQLException {
		if (valor == null || valor.equals("") || valor.equals("NULL")) {
			cs.setNull(j, tipoSQL(tipo));
		} else if (tipo.equals("NUMERIC")) {
			cs.setBigDecimal(j, new BigDecimal(valor.trim()));
		} else if (tipo.equals("INTEGER")) {
			cs.setInt(j, Integer.parseInt(valor.trim()));
		} else if (tipo.equals("DATE")) {
			cs.setDate(j, Date.valueOf(valor.trim()));
		} else if (tipo.equals("TIME")) {
			cs.setTime(j, Time.valueOf(valor.trim()));
		} else if (tipo.equals("TIMESTAMP")) {
			cs.setTimestamp(j, Timestamp.valueOf(valor.trim()));
		} else {
			cs.setString(j, valor);
		}
	}

	private static int tipoSQL(String tipo) {
		try {
			return Types.class.getField(tipo).getInt(null);
		} catch (Exception e) {
			return Types.VARCHAR;
		}
	}

	/**
	 * Texto del primer nodo que la expresion XPath encuentra desde n ("//x" o un hijo "x"), o null
	 * si no encuentra ninguno.
	 */
	public static String registroXML(Node n, String xpath) {
		try {
			Node nodo = XPathAPI.selectSingleNode(n, xpath);
			return (nodo == null) ? null : nodo.getTextContent();
		} catch (Exception e) {
			return null;
		}
	}

	/** Documento DOM del texto XML; null si el texto no es XML valido. */
	public static Document getDocumentFromString(String xml) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (Exception e) {
			System.err.println("Comun.getDocumentFromString: " + e.getMessage());
			return null;
		}
	}

	/** Texto XML del elemento y sus hijos; una sangria no vacia pide salida indentada. */
	public static String getStringFromElement(Element e, String sangria) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, (sangria == null || sangria.length() == 0) ? "no" : "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(sw));
			return sw.toString();
		} catch (Exception ex) {
			System.err.println("Comun.getStringFromElement: " + ex.getMessage());
			return null;
		}
	}

	/** Texto de la columna XMLType campoXml de la tabla, con la condicion "where" dada. */
	public static String obtenerXMLTYPE(Connection conn, String campoXml, String tabla, String where) throws SQLException {
		return leeXML(conn.prepareStatement("SELECT t." + campoXml + " FROM " + tabla + " t " + where));
	}

	/** Texto de la columna XMLType campoXml de la fila de la tabla cuyo campoId es valId. */
	public static String obtenerXMLTYPE(Connection conn, String campoXml, String campoId, String tabla, String valId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT " + campoXml + " FROM " + tabla + " WHERE " + campoId + " = ?");
		ps.setString(1, valId);
		return leeXML(ps);
	}

	private static String leeXML(PreparedStatement ps) throws SQLException {
		try {
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	/** Guarda el texto xml en la columna XMLType de la fila cuyo campoId es valId; "OK" si la actualiza. */
	public static String ActualizarXMLType(Connection conn, String tabla, String campoXML, String campoId, String xml, String valId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("UPDATE " + tabla + " SET " + campoXML + " = XMLType(?) WHERE " + campoId + " = ?");
		ps.setString(1, xml);
		ps.setString(2, valId);
		return actualiza(ps);
	}

	/** Guarda el texto xml en la columna XMLType de las filas que cumplen "where", con sus parametros enteros. */
	public static String ActualizarXMLType(Connection conn, String tabla, String campoXML, String where, int[] params, String xml) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("UPDATE " + tabla + " SET " + campoXML + " = XMLType(?) " + where);
		ps.setString(1, xml);
		for (int i = 0; i < params.length; i++) {
			ps.setInt(i + 2, params[i]);
		}
		return actualiza(ps);
	}

	private static String actualiza(PreparedStatement ps) throws SQLException {
		try {
			return (ps.executeUpdate() > 0) ? "OK" : "NOK: ninguna fila actualizada";
		} finally {
			ps.close();
		}
	}

	/**
	 * Envia un correo HTML por el servidor SMTP dado. "asunto" es el asunto; los llamadores dan
	 * "textoPlano" vacio. "cc" y "nombreDe" pueden ser vacios.
	 */
	public static void enviaCorreoHTML(String de, String para, String cc, String nombreDe, String asunto, String textoPlano,
			String cuerpoHtml, String smtpHost, String smtpUsuario) throws UnsupportedEncodingException, MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", smtpHost);
		if (smtpUsuario != null) props.put("mail.smtp.user", smtpUsuario);
		MimeMessage mensaje = new MimeMessage(Session.getInstance(props));
		mensaje.setFrom(new InternetAddress(de, nombreDe));
		mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(para));
		if (cc != null && cc.length() > 0) mensaje.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		mensaje.setSubject(asunto, "UTF-8");
		mensaje.setContent(cuerpoHtml, "text/html; charset=UTF-8");
		Transport.send(mensaje);
	}

	/** Direccion IP del cliente; detras de un proxy, la primera de X-Forwarded-For. */
	public static String getIP_Cliente(HttpServletRequest req) {
		String reenviada = req.getHeader("X-Forwarded-For");
		if (reenviada != null && reenviada.length() > 0) {
			return reenviada.split(",")[0].trim();
		}
		return req.getRemoteAddr();
	}

	/**
	 * true si el servicio de perfiles da al usuario la accion en el sistema. Si se dan operandos,
	 * cada condicion de la accion sobre un operando "$nombre" presente en ellos debe listar su valor
	 * (operando2 es una lista separada por coma).
	 */
	public static boolean estaAccionAutorizada(String accion, String sistema, String usuario, Hashtable operandos) {
		try {
			PerfilesStub perfiles = new PerfilesStub();
			perfiles.setEndpoint(ConfiguracionWebServices.getSingletonObject().getConfiguracion("ws_perfiles_endpoint"));
			NodeList acciones = perfiles.obtenerAccionesUsuario(sistema, usuario).getElementsByTagName("ACCION");
			for (int i = 0; i < acciones.getLength(); i++) {
				Element a = (Element) acciones.item(i);
				if (a.getAttribute("codigo").equalsIgnoreCase(accion) && cumpleCondiciones(a, operandos)) {
					return true;
				}
			}
		} catch (Exception e) {
			System.err.println("Comun.estaAccionAutorizada: " + e.getMessage());
		}
		return false;
	}

	private static boolean cumpleCondiciones(Element accion, Hashtable operandos) {
		if (operandos == null) return true;
		NodeList condiciones = accion.getElementsByTagName("CONDICION");
		for (int i = 0; i < condiciones.getLength(); i++) {
			Element c = (Element) condiciones.item(i);
			String nombre = c.getAttribute("operando1");
			if (nombre.startsWith("$") && operandos.containsKey(nombre.substring(1))
					&& !Arrays.asList(c.getAttribute("operando2").split(",")).contains(String.valueOf(operandos.get(nombre.substring(1))))) {
				return false;
			}
		}
		return true;
	}
}
