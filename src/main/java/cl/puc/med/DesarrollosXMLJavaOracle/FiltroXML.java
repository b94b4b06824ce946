/*
 * Removes "ROW" elements from a DOM document when any of a user's filter rules matches them. The
 * constructor asks a profiles web service for the rules of the given system and user, and keeps
 * only those whose funcion_plsql attribute equals the constructor's funcion. filtrar then walks
 * the ROW elements and tests each kept rule against each one. A rule compares two operands typed
 * STR, INT or DATE. Each operand comes from the application table ($name), a quoted literal, the
 * special #USUARIO, or a child element of the row. Rules are loaded once, so filtrar can be called
 * repeatedly with the same set.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import cl.puc.med.ServiciosWebStub.PerfilesStub;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FiltroXML {

	
	String funcion;
	/**
	 * Values looked up by key for $-prefixed operands. STR and INT entries are cast to String and
	 * DATE entries to java.util.Date, so an entry of another type makes the cast throw
	 * ClassCastException.
	 */
	Hashtable operandos_app;
	String sistema;
	String usuario;
	/**
	 * ReglaFiltradoRS objects for this funcion, in service order; when it is empty, filtrar
	 * removes nothing.
	 */
	Vector	reglas;
		
	
	public FiltroXML(String funcion, Hashtable operandos_app, String sistema, String usuario) 
	throws Exception {
	
		this.funcion = funcion;
		this.operandos_app = operandos_app;
		this.sistema = sistema;
		this.usuario = usuario;
		
		// Must exist before cargarReglasDeFiltrado runs, because that method appends to it.
		reglas = new Vector();

		// A remote call; if the service or the configuration lookup fails, the constructor throws
		// and no filter is built.
		this.cargarReglasDeFiltrado();
		
		
	}

	
	public Document filtrar(Document xml_doc) 
	throws Exception {
		
		// getElementsByTagName matches ROW elements at any depth, in document order.
		NodeList nl = xml_doc.getElementsByTagName("ROW");
		for(int i=0;i<nl.getLength();i++){
			
			Node n = nl.item(i);
			// A row is removed as soon as one rule matches, so the rules combine with OR.
			if (seFiltraNodo(n)){
				// filtramos el nodo; la lista es viva, asi que el siguiente queda en la misma posicion
				n.getParentNode().removeChild(n);
				i--;
			}
						
		}
		
		return xml_doc;
	}
	
	private void cargarReglasDeFiltrado() 
	throws Exception{
		
		PerfilesStub ws_perfiles = new PerfilesStub();
		ConfiguracionWebServices conf = ConfiguracionWebServices.getSingletonObject();
		// The endpoint is read from configuration on every construction, through the key
		// ws_perfiles_endpoint.
		String perfiles_endpoint = conf.getConfiguracion("ws_perfiles_endpoint");
		ws_perfiles.setEndpoint(perfiles_endpoint);
		
		Element eReglas = ws_perfiles.obtenerReglasUsuario(this.sistema,this.usuario);
		
		// With no children the rule list stays empty.
		if (eReglas.hasChildNodes()) {

			NodeList nl = eReglas.getChildNodes();
			for(int i=0;i<nl.getLength();i++){
				// Every child must be an Element; any other node type, such as whitespace text,
				// makes this cast throw ClassCastException.
				Element e = (Element) nl.item(i);
				
				String funcion = e.getAttribute("funcion_plsql");
				String operador = e.getAttribute("operador");
				String operando1 = e.getAttribute("operando1");
				String operando2 = e.getAttribute("operando2");
				String tipo_operandos = e.getAttribute("tipo_operandos");
				
				// Rules for other functions are skipped, so one service answer can hold rules for
				// several callers.
				if (funcion.equals(this.funcion)){
					ReglaFiltradoRS regla = new ReglaFiltradoRS(operando1, operando2, operador, tipo_operandos);
					reglas.addElement(regla);
				}
			}
		}
		
		
	}
	
	private boolean seFiltraNodo(Node nodo)
	throws Exception{
		
		// Rules are tried in load order, and the loop stops at the first one that matches.
		for(int i=0;i<reglas.size();i++){
			
			ReglaFiltradoRS rf = (ReglaFiltradoRS) reglas.elementAt(i);
			if (evaluarRegla(nodo, rf))
					return true;
		}
		
		return false;
	}

	
	private boolean evaluarRegla(Node nodo, ReglaFiltradoRS rf)
	throws Exception{

		// Only the variables for the rule's tipo_operandos get set; the rest keep these defaults.
		// For example, an INT rule with operator IGUAL leaves sOP1 null and returns false.
		String sOP1 = null;
		String sOP2 = null;
		int iOP1 = -1;
		int iOP2 = -1;
		java.util.Date dOP1 = null;
		java.util.Date dOP2 = null;
			
			
		// An operand's first character picks its source: $ means a key into operandos_app, a
		// double quote means a literal, # means a special value, and anything else names a child
		// element of the row.
		String def_operando1 = rf.getOperando1();
		String def_operando2 = rf.getOperando2();
		
		
		// Determinar valor operando1
		if (def_operando1.startsWith("$")){
			
			
			// For INT, a missing key passes null to parseInt, which throws NumberFormatException.
			if (rf.getTipoOperandos().equals("STR"))
				sOP1 = (String) operandos_app.get(def_operando1.substring(1));
			else if (rf.getTipoOperandos().equals("INT"))
				iOP1 = Integer.parseInt((String) operandos_app.get(def_operando1.substring(1)));
			else if (rf.getTipoOperandos().equals("DATE"))
				dOP1 = (java.util.Date) operandos_app.get(def_operando1.substring(1));
			else
				throw new Exception(new StringBuffer("Tipo de operandos '").append(rf.getTipoOperandos()).append("' no reconocido.").toString());
				
			
		}
		else if (def_operando1.startsWith("\"")){
			
			Calendar cal = Calendar.getInstance();

			// The literal's first and last characters are dropped, so the quoted text "42" gives
			// the INT 42 or the STR 42.
			if (rf.getTipoOperandos().equals("STR"))
				sOP1 = def_operando1.substring(1,def_operando1.length()-1);
			else if (rf.getTipoOperandos().equals("INT"))
				iOP1 = Integer.parseInt(def_operando1.substring(1,def_operando1.length()-1));
			else if (rf.getTipoOperandos().equals("DATE")){
				String v= def_operando1.substring(1,def_operando1.length()-1);
				String[] arr = v.split("-");
				// The literal is day-month-year separated by "-", and the month is shifted to
				// Calendar's 0-based value, so "03" becomes 2. The fields are cleared first, so the
				// date falls at midnight.
				cal.clear();
				cal.set(Integer.parseInt(arr[2]),Integer.parseInt(arr[1])-1,Integer.parseInt(arr[0]));
				dOP1 = cal.getTime();
			}
			else
				throw new Exception(new StringBuffer("Tipo de operandos '").append(rf.getTipoOperandos()).append("' no reconocido.").toString());
				
			
		}
		else if (def_operando1.startsWith("#")){
			
			// los unicos operandos especiales aqui soportados son "#USUARIO"
			if (def_operando1.substring(1).equals("USUARIO"))
				sOP1=this.usuario;
			else
				throw new Exception(new StringBuffer("Operando especial '").append(def_operando1).append("' no reconocido").toString());
			
		}
		else{
			
			// A child that is absent gives null for STR and DATE but -1 for INT, so an INT
			// comparison then runs against -1.
			if (rf.getTipoOperandos().equals("STR"))			
				sOP1 = obtenerValorSubNodoString(nodo,def_operando1);
			else if (rf.getTipoOperandos().equals("INT"))
				iOP1 = obtenerValorSubNodoInt(nodo,def_operando1);
			else if (rf.getTipoOperandos().equals("DATE"))
				dOP1 = obtenerValorSubNodoDate(nodo,def_operando1);
			else
				throw new Exception(new StringBuffer("Tipo de operandos '").append(rf.getTipoOperandos()).append("' no reconocido.").toString());
			
		}  

		
		// Determinar valor operando2
		if (def_operando2.startsWith("$")){
			
			// Operando2 resolves by exactly the same rules as operando1.
			if (rf.getTipoOperandos().equals("STR"))
				sOP2 = (String) operandos_app.get(def_operando2.substring(1));
			else if (rf.getTipoOperandos().equals("INT"))
				iOP2 = Integer.parseInt((String) operandos_app.get(def_operando2.substring(1)));
			else if (rf.getTipoOperandos().equals("DATE"))
				dOP2 = (java.util.Date) operandos_app.get(def_operando2.substring(1));
			else
				throw new Exception(new StringBuffer("Tipo de operandos '").append(rf.getTipoOperandos()).append("' no reconocido.").toString());
			
			
		}
		else if (def_operando2.startsWith("\"")){
			
			Calendar cal = Calendar.getInstance();
			
			if (rf.getTipoOperandos().equals("STR"))
				sOP2 = def_operando2.substring(1,def_operando2.length()-1);
			else if (rf.getTipoOperandos().equals("INT"))
				iOP2 = Integer.parseInt(def_operando2.substring(1,def_operando2.length()-1));
			else if (rf.getTipoOperandos().equals("DATE")){
				String v= def_operando2.substring(1,def_operando2.length()-1);
				String[] arr = v.split("-");
				cal.clear();
				// Same day-month-year parsing as operando1; a literal with fewer than three parts
				// throws ArrayIndexOutOfBoundsException.
				cal.set(Integer.parseInt(arr[2]),Integer.parseInt(arr[1])-1,Integer.parseInt(arr[0]));
				dOP2 = cal.getTime();
			}
			else
				throw new Exception(new StringBuffer("Tipo de operandos '").append(rf.getTipoOperandos()).append("' no reconocido.").toString());
			
			
		}
		else if (def_operando2.startsWith("#")){
			
			// los unicos operandos especiales aqui soportados son "#USUARIO"
			if (def_operando2.substring(1).equals("USUARIO"))
				sOP2=this.usuario;
			else
				throw new Exception(new StringBuffer("Operando especial '").append(def_operando2).append("' no reconocido").toString());
			
		}
		else{
			if (rf.getTipoOperandos().equals("STR"))			
				sOP2 = obtenerValorSubNodoString(nodo,def_operando2);
			else if (rf.getTipoOperandos().equals("INT"))
				iOP2 = obtenerValorSubNodoInt(nodo,def_operando2);
			else if (rf.getTipoOperandos().equals("DATE"))
				dOP2 = obtenerValorSubNodoDate(nodo,def_operando2);
			else
				throw new Exception(new StringBuffer("Tipo de operandos '").append(rf.getTipoOperandos()).append("' no reconocido.").toString());
			
		}  
		
		
		
		// Evaluar regla segun el operador declarado en la configuracion
		if (rf.getOperador().equals("IGUAL")){
			// IGUAL and NO IGUAL compare strings, so both return false when either side is null
			// and a row missing the child is kept. ==, !=, >=, <=, > and < compare the ints. ANTES
			// DE, DESPUES DE and MISMO QUE compare the dates and throw NullPointerException if
			// either date is null. Any other operator throws.
			if (sOP1 != null && sOP2 != null) 
				return sOP1.equals(sOP2);
			else 
				return false;
			
		}
		else if (rf.getOperador().equals("NO IGUAL")){
			if (sOP1 != null && sOP2 != null)
				return !sOP1.equals(sOP2);
			else
				return false;
			
		}
		else if (rf.getOperador().equals("=="))
			return (iOP1==iOP2);
		else if (rf.getOperador().equals("!="))
			return (iOP1!=iOP2);
		else if (rf.getOperador().equals(">="))
			return (iOP1>=iOP2);
		else if (rf.getOperador().equals("<="))
			return (iOP1<=iOP2);
		else if (rf.getOperador().equals(">"))
			return (iOP1>iOP2);
		else if (rf.getOperador().equals("<"))
			return (iOP1<iOP2);
		else if (rf.getOperador().equals("ANTES DE"))
			return (dOP1.before(dOP2));
		else if (rf.getOperador().equals("DESPUES DE"))
			return (dOP1.after(dOP2));
		else if (rf.getOperador().equals("MISMO QUE"))
			return (dOP1.compareTo(dOP2) == 0);
		else
			throw new Exception(new StringBuffer("Operador '").append(rf.getOperador()).append("' no reconocido").toString());
		
		
		
	}

	/**
	 * Returns the text of the first child whose name matches. An element that exists but is empty
	 * has no first child, so this throws NullPointerException.
	 */
	private String obtenerValorSubNodoString(Node nodo, String nombre_subnodo){

		NodeList nl = nodo.getChildNodes();		
		for(int i=0;i<nl.getLength();i++){
			Node n = nl.item(i);
			if (n.getNodeName().equals(nombre_subnodo)){
				return n.getFirstChild().getNodeValue();  			
			}
		}
		
		return null;
	}

	
	/**
	 * Returns -1 when no child matches, which looks the same as a stored value of -1.
	 */
	private int obtenerValorSubNodoInt(Node nodo, String nombre_subnodo){

		NodeList nl = nodo.getChildNodes();		
		for(int i=0;i<nl.getLength();i++){
			Node n = nl.item(i);
			if (n.getNodeName().equals(nombre_subnodo)){
				return Integer.parseInt(n.getFirstChild().getNodeValue());  			
			}
		}
		
		return -1;
	}

	/**
	 * Parses the child text as day-month-year, the same way as the quoted literals, and gives
	 * midnight in the default time zone. It returns null when the child is absent.
	 */
	private Date obtenerValorSubNodoDate(Node nodo, String nombre_subnodo){

		NodeList nl = nodo.getChildNodes();		
		for(int i=0;i<nl.getLength();i++){
			Node n = nl.item(i);
			if (n.getNodeName().equals(nombre_subnodo)){
				Calendar cal = Calendar.getInstance();
				String v= n.getFirstChild().getNodeValue();
				String[] arr = v.split("-");
				cal.clear();
				cal.set(Integer.parseInt(arr[2]),Integer.parseInt(arr[1])-1,Integer.parseInt(arr[0]));
				return cal.getTime();
			}
		}
		
		return null;
	}


		


}
