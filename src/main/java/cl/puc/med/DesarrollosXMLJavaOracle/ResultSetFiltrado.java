package cl.puc.med.DesarrollosXMLJavaOracle;

import cl.puc.med.ServiciosWebStub.PerfilesStub;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Clase que encapsula un objeto de la clase 'java.sql.ResultSet' alterando el comportamiento de los métodos 'next', 'getDate', 'getString', etc. Esta clase filtra el resultado de la consulta SQL ejecutada aplicando reglas de negocio que acceden a descriptores de usuario (ej. nombre),
* de aplicación (ej. fecha actual) o columnas de la propia consulta. En consecuencia, este filtrado esconde al usuario o aplicación llamadora aquellas filas que están filtradas por las reglas de negocio.
* @methods:
* - public ResultSetFiltrado(ResultSet rs, String sistema, String usuario, String funcion, Hashtable operadores_app) throws Exception
* - public boolean next() throws Exception, SQLException
* - public String getString(String campo) throws SQLException
* - public java.util.Date getDate(String campo) throws SQLException
* - public Time getTime(String campo) throws SQLException
* - public int getInt(String campo) throws SQLException
*/
public class ResultSetFiltrado {
	ResultSet rs;
	String usuario;
	String funcion;
	String sistema;
	/* Operandos definidos en la aplicación */
	Hashtable operandos_app;
	/* Estructura que contiene las reglas de filtrado de base de datos */
	Vector reglas;

	/**
	 * Rules are fetched from the profiles web service once, here. Any failure there aborts
	 * construction, and later changes to the user's rules are not seen by this instance.
	 */
	public ResultSetFiltrado(ResultSet rs, String sistema, String usuario, String funcion, Hashtable operadores_app) throws Exception {
		this.rs = rs;
		this.usuario = usuario;
		this.funcion = funcion;
		this.operandos_app = operadores_app;
		this.sistema = sistema;
		reglas = new Vector();
		cargarReglas();
	}

	private void cargarReglas() throws Exception {
		PerfilesStub ws_perfiles = new PerfilesStub();
		ConfiguracionWebServices conf = ConfiguracionWebServices.getSingletonObject();
		String perfiles_endpoint = conf.getConfiguracion("ws_perfiles_endpoint");
		ws_perfiles.setEndpoint(perfiles_endpoint);

		/* Obtenemos desde el servicio web las reglas de negocio asociadas a este usuario */
		Element eReglas = ws_perfiles.obtenerReglasUsuario(this.sistema, this.usuario);
		if (eReglas.hasChildNodes()) {
			NodeList nl = eReglas.getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				// Every child of the returned element is cast to Element, so the response must
				// hold only element children. Missing attributes read as empty strings, per DOM.
				Element e = (Element)nl.item(i);
				String funcion = e.getAttribute("funcion_plsql");
				String operador = e.getAttribute("operador");
				String operando1 = e.getAttribute("operando1");
				String operando2 = e.getAttribute("operando2");
				String tipo_operandos = e.getAttribute("tipo_operandos");
				// Only rules whose funcion_plsql equals the function given to the constructor are
				// kept, in response order. With no match the list stays empty and no row is ever
				// hidden.
				if (funcion.equals(this.funcion)) {
					/* Sólo hay que observar la regla si está señalada para la función de página que atendemos */
					ReglaFiltradoRS regla = new ReglaFiltradoRS(operando1, operando2, operador, tipo_operandos);
					reglas.addElement(regla);
				}
			}
		}
	}

	/** Permite navegar por todas las filas del ResultSet filtrado. El comportamiento de este método es similar al del Statement asociado, excepto que filtra las filas que, de acuerdo a las
 reglas existentes, son excluídas.
     * Empieza con el cursor delante de la primera fila, de tal forma que ahora es necesario invocar a next() para posicionarse en la primera fila, como sucede con el ResultSet original.
     * next() ubica el cursor automáticamente en la primera fila del ResultSet que pasa el filtro.
	 */
	public boolean next() throws Exception, SQLException {
        // Rows for which any rule holds are skipped, so the first call lands on the first visible
        // row. An exhausted wrapped set returns false, which covers an empty set and one where
        // every row is filtered.
        if (rs.next() && !seFiltraFila()) {
        	return true;
        }
        while (rs.next()) { //busca mas filas
            if(!seFiltraFila()) {
                return true; //se encontro otra fila segura
            }

        }
        return false;
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'String' en el lenguaje de programación Java.
	*/
	public String getString(String campo) throws SQLException {
		// Reads the current row of the wrapped set, so it is valid only after next() returned
		// true.
		return rs.getString(campo);
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'java.sql.Date' en el lenguaje de programación Java.
	*/
	public Date getDate(String campo) throws SQLException {
		return rs.getDate(campo);
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'java.sql.Time' en el lenguaje de programación Java.
	*/
	public Time getTime(String campo) throws SQLException {
		return rs.getTime(campo);
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'int' en el lenguaje de programación Java.
	*/
	public int getInt(String campo) throws SQLException {
		return rs.getInt(campo);
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'String' en el lenguaje de programación Java.
	*/
	public String getString(int i) throws SQLException {
		return rs.getString(i);
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'java.sql.Date' en el lenguaje de programación Java.
	*/
	public Date getDate(int i) throws SQLException {
		return rs.getDate(i);
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'java.sql.Time' en el lenguaje de programación Java.
	*/
	public Time getTime(int i) throws SQLException {
		return rs.getTime(i);
	}

	/** Retorna el valor de un campo cualquiera de la fila actual como un 'int' en el lenguaje de programación Java.
	*/
	public int getInt(int i) throws SQLException {
		return rs.getInt(i);
	}

	private boolean seFiltraFila() throws Exception {
		/* Debemos aplicar las reglas de negocio sobre esta fila y determinar si es o no visible */
		/* Reglas: cuando TRUE, se filtra la fila */
		for (int i = 0; i < reglas.size(); i++) {
			ReglaFiltradoRS rf = (ReglaFiltradoRS)reglas.elementAt(i);
			// Rules are ORed: the first one that holds hides the row, and the rest are not
			// evaluated.
			if (evaluarRegla(rf)) {
				return true;
			}
		}
		/* La fila será filtrada sólo si una o más reglas evalúan verdadero (TRUE) */
		return false;
	}

	/**
	 * Both operands share tipo_operandos (STR, INT or DATE), and the operator must belong to that
	 * type. IGUAL and NO IGUAL read the String operands. ==, !=, <, <=, > and >= read the int
	 * ones. ANTES DE, DESPUES DE and MISMO QUE read the Date ones. Operands of the other types
	 * stay null or -1.
	 */
	private boolean evaluarRegla(ReglaFiltradoRS rf) throws Exception {
		/* Si los operandos no se definen como 'si * no', eso equivale a que se refieren a columnas de la vista */
		String sOP1 = null;
		String sOP2 = null;
		int iOP1 = -1;
		int iOP2 = -1;
		java.util.Date dOP1 = null;
		java.util.Date dOP2 = null;
		String def_operando1 = rf.getOperando1();
		String def_operando2 = rf.getOperando2();
		// A leading "$" names an entry of operandos_app and a double quote starts a literal. A
		// leading "#" marks a special value, and anything else is a column of the current row.
		if (def_operando1.startsWith("$")) {

			/* Operando $ ==> Aplicacion */
			if (rf.getTipoOperandos().equals("STR")) {
				sOP1 = (String)operandos_app.get(def_operando1.substring(1));
			}
			else if (rf.getTipoOperandos().equals("INT")) {
				// For INT the application value must be a String holding a number; for DATE it
				// must already be a java.util.Date.
				iOP1 = Integer.parseInt((String)operandos_app.get(def_operando1.substring(1)));
			}
			else if (rf.getTipoOperandos().equals("DATE")) {
				dOP1 = (java.util.Date)operandos_app.get(def_operando1.substring(1));
			}
			else {
				throw (new Exception("Tipo de operandos '" + rf.getTipoOperandos() + "' no reconocido."));
			}
		}
		else if (def_operando1.startsWith("\"")) {				

			/* Operando String (este caso viene representado entre las comillas) ==> eventualmente, convertir a Date si corresponde */
			Calendar cal = Calendar.getInstance();
			if (rf.getTipoOperandos().equals("STR")) {
				// The first and last characters are removed as the enclosing quotes, so a quoted
				// ABC yields ABC.
				sOP1 = def_operando1.substring(1, def_operando1.length()-1);
			}
			else if (rf.getTipoOperandos().equals("INT")) {
				iOP1 = Integer.parseInt(def_operando1.substring(1, def_operando1.length()-1));
			}
			else if (rf.getTipoOperandos().equals("DATE")) {
				/* Convertimos el String dd-MM-yyyy en objeto Date() */
				String v = def_operando1.substring(1, def_operando1.length() - 1);
				String[] arr = v.split("-");
				// Literal dates are dd-MM-yyyy, and the month is reduced by one because Calendar
				// months start at zero. The fields are cleared first, so the date falls at midnight.
				cal.clear();
				cal.set(Integer.parseInt(arr[2]), Integer.parseInt(arr[1])-1, Integer.parseInt(arr[0]));
				dOP1 = cal.getTime();
			}
			else {
				throw (new Exception("Tipo de operandos '" + rf.getTipoOperandos() + "' no reconocido."));
			}
		}
		else if (def_operando1.startsWith("#")) {
			/* Operando especial (#) */
			if (def_operando1.substring(1).equals("USUARIO")) {
				// Only #USUARIO is recognized. It always fills the String operand, so it pairs
				// only with STR rules.
				sOP1 = usuario;
			}
			else {
				throw (new Exception("Operando especial '" + def_operando1 + "' no reconocido"));
			}
		}
		else {
			/* Operando databsase (columna del RS) ==> dependiendo del tipo de operando, vamos a capturar la información en una variable operando int, String o Date() */
			if (rf.getTipoOperandos().equals("STR")) {
				/* Operandos de tipo String */
				sOP1 = rs.getString(def_operando1);
			}
			else if (rf.getTipoOperandos().equals("INT")) {
				/* Operandos de tipo Number */
				iOP1 = rs.getInt(def_operando1);
			}
			else if (rf.getTipoOperandos().equals("DATE")) {
				dOP1 = rs.getDate(def_operando1);
			}
			else {
				throw (new Exception("Tipo de operandos '" + rf.getTipoOperandos() + "' no reconocido."));
			}
		}

		/* Operandos REVISAR-DUPLICACION */
		if (def_operando2.startsWith("$")) {
			/* Operando $ ==> Aplicacion */
			if (rf.getTipoOperandos().equals("STR")) {
				sOP2 = (String)operandos_app.get(def_operando2.substring(1));
			}
			else if (rf.getTipoOperandos().equals("INT")) {
				iOP2 = Integer.parseInt((String)operandos_app.get(def_operando2.substring(1)));
			}
			else if (rf.getTipoOperandos().equals("DATE")) {
				dOP2 = (java.util.Date)operandos_app.get(def_operando2.substring(1));
			}
			else {
				throw (new Exception("Tipo de operandos '" + rf.getTipoOperandos() + "' no reconocido."));
			}
		}
		else if (def_operando2.startsWith("\"")) {				
			/* Operando String (este caso viene representado entre las comillas) ==> eventualmente, convertir a Date si corresponde */
			Calendar cal = Calendar.getInstance();
			if (rf.getTipoOperandos().equals("STR")) {
				sOP2 = def_operando2.substring(1, def_operando2.length()-1);
			}
			else if (rf.getTipoOperandos().equals("INT")) {
				iOP2 = Integer.parseInt(def_operando2.substring(1, def_operando2.length()-1));
			}
			else if (rf.getTipoOperandos().equals("DATE")) {
				/* Convertimos el String dd-MM-yyyy en objeto Date() */
				String v = def_operando2.substring(1, def_operando2.length() - 1);
				String[] arr = v.split("-");
				cal.clear();
				cal.set(Integer.parseInt(arr[2]), Integer.parseInt(arr[1])-1, Integer.parseInt(arr[0]));
				dOP2 = cal.getTime();
			}
			else {
				throw (new Exception("Tipo de operandos '" + rf.getTipoOperandos() + "' no reconocido."));
			}
		}
		else if (def_operando2.startsWith("#")) {
			/* Operando especial (#) */
			if (def_operando2.substring(1).equals("USUARIO")) {
				sOP2 = usuario;
			}
			else {
				throw (new Exception("Operando especial '" + def_operando2 + "' no reconocido"));
			}
		}
		else {
			/* Operando databsase (columna del RS) ==> dependiendo del tipo de operando, vamos a capturar la información en una variable operando int, String o Date() */
			if (rf.getTipoOperandos().equals("STR")) {
				/* Operandos de tipo String */
				sOP2 = rs.getString(def_operando2);
			}
			else if (rf.getTipoOperandos().equals("INT")) {
				/* Operandos de tipo Number */
				iOP2 = rs.getInt(def_operando2);
			}
			else if (rf.getTipoOperandos().equals("DATE")) {
				dOP2 = rs.getDate(def_operando2);
			}
			else {
				throw (new Exception("Tipo de operandos '" + rf.getTipoOperandos() + "' no reconocido."));
			}
		}

		/* Ahora debemos evaluar según el operador la regla */
		if (rf.getOperador().equals("IGUAL")) {
			// sOP1 must not be null here. A null sOP2 makes IGUAL false and NO IGUAL true.
			return sOP1.equals(sOP2);
		}
		else if (rf.getOperador().equals("NO IGUAL")) {
			return !(sOP1.equals(sOP2));
		}
		else if (rf.getOperador().equals("==")) {
			return (iOP1 == iOP2);
		}
		else if (rf.getOperador().equals("!=")) {
			return (iOP1 != iOP2);
		}
		else if (rf.getOperador().equals(">=")) {
			return (iOP1 >= iOP2);
		}
		else if (rf.getOperador().equals("<=")) {
			return (iOP1 <= iOP2);
		}
		else if (rf.getOperador().equals(">")) {
			return (iOP1 > iOP2);
		}
		else if (rf.getOperador().equals("<")) {
			return (iOP1 < iOP2);
		}
		else if (rf.getOperador().equals("ANTES DE")) {
			// ANTES DE and DESPUES DE are strict, and MISMO QUE requires equal milliseconds.
			return (dOP1.before(dOP2));
		}
		else if (rf.getOperador().equals("DESPUES DE")) {
			return (dOP1.after(dOP2));
		}
		else if (rf.getOperador().equals("MISMO QUE")) {
			return (dOP1.compareTo(dOP2) == 0);
		}
		else {
			throw (new Exception("Operador '" + rf.getOperador() + "' no reconocido"));
		}
	}

	/** Cierra el ResultSet
	*/
	public void close() throws SQLException {
		// Closes the wrapped ResultSet itself.
		rs.close();
	}

}
