/*
 * Builds a page button for the patient-stay module and assembles patient and hospital-stay data
 * from Oracle stored functions. getEstadiaPorNumero runs the stay, admission-unit, discharge-unit
 * and person functions in sequence, then packs the results into a Hashtable. It also builds a
 * URL-encoded query string, stored under "parametros". getDocumentoPacienteEstadia decodes such a
 * string back into a data/paciente/estadia XML document. actualizaRegistro chains the two to
 * refresh those sections of a record document, keeping a discharge date entered in the form. The
 * static helpers format names, addresses and age for that XML.
 */
package cl.puc.med.isuc.modulos;

import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.campos.CampoISUC;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PacienteEstadia
 * Objeto que despliega informacion del paciente y Estadia actual.
 */
public class PacienteEstadia extends Modulo{
	/**
	 * Set only in procesa from the element's attributes; botonx becomes the CSS left offset of the
	 * button's container.
	 */
	private String botonx;
	private String botony;
	private String textoBoton;


	public PacienteEstadia(){
		super("paciente-estadia");
	}

	/* (non-Javadoc)
	 * @see cl.puc.med.isuc.modulos.Modulo#procesa(org.w3c.dom.Element)
	 */
	public void procesa(Element e) {
		// Superclass parsing runs first, then the button attributes are read from the same
		// element. Under the DOM contract a missing attribute reads as an empty string, so these
		// fields are non-null once procesa has run.
		super.procesa(e);
		textoBoton = e.getAttribute("textoBoton");
		botonx = e.getAttribute("botonx");
		botony = e.getAttribute("botony");
	}
	
	/* (non-Javadoc)
	 * @see cl.puc.med.isuc.modulos.Modulo#getHTML()
	 */
	public StringBuffer getHTML() {
		// Reads the URL and style from config under keys prefixed by nombre and passes them, with
		// tipo, as string arguments to the page's abreModulo. Before procesa runs, the button
		// fields are null and are rendered as the text "null".
		String servidor = config.getParameter(nombre+".URL");
		String estilo = config.getParameter(nombre+".estilo");
		StringBuffer sb = new StringBuffer();
		sb.append("<div id='div_boton"+nombre+"'");
		sb.append(" style='position:absolute; left:"+botonx+";'>");
		sb.append("<input type='button' value=' "+textoBoton+" ' onClick='abreModulo(\""+servidor+"\",\""+estilo+"\",\""+tipo+"\");return false;'/><br/>\n");
		sb.append("</div>");
		return sb;
	}
	
	public void dataBind(Document data) {
	}
	
	public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
		if(subCampos.size() > 0){
			for(Enumeration e = subCampos.elements(); e.hasMoreElements();){
				CampoISUC n = (CampoISUC) e.nextElement();
				String nom = n.getName();
				// Only fields whose names start with "paciente." or "estadia." write XML; all
				// others are skipped.
				if(!nom.startsWith("paciente.") && !nom.startsWith("estadia.")) continue;
				n.generaXMLDatosLlenados(raiz, request);
				// Puts back the name read before the call, replacing whatever name the field holds
				// after generating its XML.
				n.setName(nom);
			}
		}
	}

	/**
	 * A non-static inner class, so every instance needs an enclosing PacienteEstadia;
	 * buscaRecienNacidos supplies it as an instance method.
	 */
	public class RecienNacido{
		int correlativo_estadia;
		public String fecha_nacimiento;
		public String hora_nacimiento;
		public String peso; 
		public String talla;
		public String sexo;
		public int apgar_1_min;
		public int apgar_5_min;
		
	}

	/**
	 * Turns each row of ISUC_FN_DATOS_NACIDO for the stay into one RecienNacido, in row order. On
	 * SQLException the error is logged and the rows read so far are returned. Callers therefore
	 * get a Vector, possibly empty, and never null. SQL NULL Apgar values read as 0 through
	 * getInt.
	 */
	public Vector buscaRecienNacidos(int par_estadia){

		String fecha_nacimiento="";
		String hora_nacimiento="";
		String peso="";
		String talla="";
		int apgar_1min=0;
		int apgar_5min=0;
		String sexo_nacido="";
		
		PLSQLFunction plsql = new PLSQLFunction();
		plsql.init("ISUC", "jdbc/INFORMESCoreDS");
		plsql.setFunction("ISUC_FN_DATOS_NACIDO");
		plsql.setTipos("NUMERIC");
		plsql.setParametros(1, par_estadia+"");
		OracleCachedRowSet ocrs = null;
		Vector recienNacidos = new Vector();
		try {
			ocrs = plsql.execute();
			while (ocrs.next()) {
			fecha_nacimiento = ocrs.getString("fecha_nac");
			hora_nacimiento = ocrs.getString("hora_nac");
			peso = ocrs.getString("peso");
			talla = ocrs.getString("talla");
			apgar_1min = ocrs.getInt("apgar_1min");
			apgar_5min = ocrs.getInt("apgar_5min");
			sexo_nacido = ocrs.getString("sexo");
			RecienNacido cadaNacido = new RecienNacido();
			cadaNacido.correlativo_estadia=par_estadia;
			cadaNacido.fecha_nacimiento=fecha_nacimiento;
			cadaNacido.hora_nacimiento=hora_nacimiento;
			cadaNacido.peso=peso;
			cadaNacido.talla=talla;
			cadaNacido.apgar_1_min=apgar_1min;
			cadaNacido.apgar_5_min=apgar_5min;
			cadaNacido.sexo=sexo_nacido;
			recienNacidos.add(cadaNacido);
			}
		ocrs.close();
		} catch (SQLException e) {
		System.err.println("SQLException al recuperar datos del recien nacido : " + e.getMessage());
		e.printStackTrace(System.err);
		}
		return recienNacidos;
		
	}
	
	
	/**
	 * Returns null when the stay has no row, its first column is null, the person function finds
	 * no row, or an SQLException occurs. A table comes back only when the person row is found.
	 */
	public static Hashtable getEstadiaPorNumero(String nesta) {
		Hashtable resultado = null;
		boolean existeEstadia = false;
		String correlativo = nesta;
		
		PLSQLFunction plsql = new PLSQLFunction();
		plsql.init("ISUC", "jdbc/INFORMESCoreDS");
		plsql.setFunction("ISUC_FN_DATOS_NROEST");
		plsql.setTipos("INTEGER");
		plsql.setParametros(1, correlativo);
		OracleCachedRowSet ocrs = null;
		OracleCachedRowSet ocrsPaciente = null;
		// Query string later decoded by getDocumentoPacienteEstadia; values appended below are
		// URL-encoded, so an "&" or "=" inside the data cannot split a pair.
		String rutaParametros="proc=modulo&modulo=paciente-estadia";
		try {
			ocrs = plsql.execute();
			Vector recienNacidos = new Vector();
			if (ocrs.next()) {
				existeEstadia = true;
				// Read by position and passed as the parameter of ISUC_FN_DATOS_PERSONA.
				String persona_sinonimo = ocrs.getString(1);
				int correlativo_estadia = ocrs.getInt("correlativo_estadia");
				String fecha_ingreso = ocrs.getString("fecha_hospitalizacion");
				String fecha_egreso = ocrs.getString("fecha_egreso");
								
				String unidad_ingreso = "";
				String unidad_egreso = "";
				rutaParametros+="&correlativo_estadia="+correlativo_estadia;
				try{
					// A null date is left out entirely, so the decoder later finds no key for it.
					if (fecha_ingreso!=null)rutaParametros+="&fecha_ingreso="+URLEncoder.encode(fecha_ingreso, "UTF-8");
					if (fecha_egreso!=null)rutaParametros+="&fecha_egreso="+URLEncoder.encode(fecha_egreso, "UTF-8");
				}catch(UnsupportedEncodingException e){
					System.err.println(e.getMessage());
					if (fecha_ingreso!=null)rutaParametros+="&fecha_ingreso="+fecha_ingreso;
					if (fecha_egreso!=null)rutaParametros+="&fecha_egreso="+fecha_egreso;
				}

				PLSQLFunction plsql2 = new PLSQLFunction();
				plsql2.init("ISUC", "jdbc/INFORMESCoreDS");
				plsql2.setFunction("ISUC_FN_UNIDAD_INGRESO");
				plsql2.setTipos("NUMERIC");
				plsql2.setParametros(1, Integer.toString(correlativo_estadia));
				OracleCachedRowSet ocrsUIngreso = plsql2.execute();
				// With no row the unit stays "", which still appends an empty "unidad_ingreso="
				// pair that the decoder later drops. A NULL column value yields null, and the pair
				// is skipped.
				if (ocrsUIngreso.next()) {				
					unidad_ingreso=ocrsUIngreso.getString(1);
				}
				ocrsUIngreso.close();

				PLSQLFunction plsql3 = new PLSQLFunction();
				plsql3.init("ISUC", "jdbc/INFORMESCoreDS");
				plsql3.setFunction("ISUC_FN_UNIDAD_EGRESO");
				plsql3.setTipos("NUMERIC");
				plsql3.setParametros(1, Integer.toString(correlativo_estadia));
				OracleCachedRowSet ocrsUEgreso = plsql3.execute();
				if (ocrsUEgreso.next()) {				
					unidad_egreso=ocrsUEgreso.getString(1);
				}
				ocrsUEgreso.close();
				        	
				try{
					if (unidad_ingreso!=null)rutaParametros+="&unidad_ingreso="+URLEncoder.encode(unidad_ingreso, "UTF-8");
					if (unidad_egreso!=null)rutaParametros+="&unidad_egreso="+URLEncoder.encode(unidad_egreso, "UTF-8");
				}catch(UnsupportedEncodingException e){
					System.err.println(e.getMessage());
					rutaParametros+="&unidad_ingreso="+unidad_ingreso;
					rutaParametros+="&unidad_egreso="+unidad_egreso;
				}
				

				
				if (persona_sinonimo != null) {
					PLSQLFunction plsql4 = new PLSQLFunction();
					plsql4.init("ISUC", "jdbc/INFORMESCoreDS");
					plsql4.setFunction("ISUC_FN_DATOS_PERSONA");
					plsql4.setTipos("NUMERIC");
					plsql4.setParametros(1, persona_sinonimo);
					ocrsPaciente = plsql4.execute();
					if (ocrsPaciente.next()) {
						resultado = new Hashtable();
						ResultSetMetaData ormtdt = ocrsPaciente.getMetaData();
										
						// Each non-null column goes into both the table and the query string under
						// its lowercased name. getDocumentoPacienteEstadia reads only fixed keys
						// such as rut, nombres and calle, so other columns travel in the string
						// without reaching the XML.
						for (int k = 1; k <= ormtdt.getColumnCount(); k++) {
							Object o = ocrsPaciente.getObject(k);		
							if (o != null) {
								try{
									resultado.put(ormtdt.getColumnName(k).toLowerCase(), o.toString());
									rutaParametros+="&"+ormtdt.getColumnName(k).toLowerCase()+"="+URLEncoder.encode(o.toString(), "UTF-8");
								}catch(UnsupportedEncodingException e){
									System.err.println(e.getMessage());
									rutaParametros+="&"+ormtdt.getColumnName(k).toLowerCase()+"="+o;
								}
							}
						}
						
						//nombre completo
	            		
	            		String nombrePaciente= getNombreCompleto(ocrsPaciente.getString(6),ocrsPaciente.getString(4),ocrsPaciente.getString(5));
	            		// Columns 6, 4 and 5 are taken by position as nombres, apaterno and
	            		// amaterno.
	            		if (nombrePaciente!=null)resultado.put("nombrePaciente",nombrePaciente);
	            		
	            		//Informacion Adicional que se agrega a la estadia
	            		resultado.put("correlativo_estadia", new Integer(correlativo_estadia));
	            		// These null checks matter because Hashtable.put throws
	            		// NullPointerException on a null value. Note that correlativo_estadia
	            		// above is stored as an Integer, while every other value is a String.
	            		if (fecha_egreso!=null)resultado.put("fecha_alta",fecha_egreso);
	            		if (fecha_ingreso!=null)resultado.put("fecha_hospitalizacion",fecha_ingreso);
	            		if (unidad_egreso!=null)resultado.put("unidadEgreso",unidad_egreso);
	            		if (unidad_ingreso!=null)resultado.put("unidadIngreso",unidad_ingreso);
	            		// The full encoded string that actualizaRegistro hands to
	            		// getDocumentoPacienteEstadia.
	            		if (rutaParametros!=null)resultado.put("parametros", rutaParametros);

					}

					ocrsPaciente.close();
				}
			}

		} catch (SQLException e) {
			System.err.println("SQLException al recuperar datos desde PacienteEstadia:" + e.getMessage());
			e.printStackTrace(System.err);
		}
		return resultado;
	}
	
	/**
	 * Decodes a query string shaped like the one getEstadiaPorNumero builds and passes the XML it
	 * writes to Util.getDocumentFromString. Each optional element is written only when its key is
	 * present.
	 */
	public static Document getDocumentoPacienteEstadia(String param){
		String [] _params = param.split("&");
		Hashtable params = new Hashtable();
		for(int k=0;k<_params.length;k++){
			String [] par = _params[k].split("=");
			// Pieces without "=" or with an empty value are dropped, since "rut=".split("=") gives
			// one element. A value holding a raw "=" keeps only the text before it, and a repeated
			// key keeps its last value. If decoding fails, the raw value is stored.
			if(par != null && par.length>1){
				try{
					par[1] = URLDecoder.decode(par[1],"UTF-8");
				}catch(UnsupportedEncodingException e){
					System.err.println("UnsupportedEncodingException en getDocumentoPacienteEstadia:"+e.getMessage());
				}
				params.put(par[0], par[1]);
			}
		}
		
		String fecha_in=(String)params.get("fecha_ingreso");
		// Parsing with dd-MM-yyyy and formatting back normalizes the date and drops any text after
		// it, such as a time. Lenient parsing rolls an out-of-range day into the next month, and
		// on ParseException the raw text stays. Only the XML element uses this value; calculaEdad
		// receives the raw fecha_ingreso, hour included.
		if(fecha_in!=null) try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			Date d = sdf.parse(fecha_in);
			fecha_in = sdf.format(d);
		}catch(ParseException e){
		}
		
		StringBuffer XML = new StringBuffer();
		XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
		XML.append("<data>\n");
		XML.append(" <paciente>\n");
		if(params.get("sinonimo")!=null)XML.append("  <sinonimo>"+escapaXML((String)params.get("sinonimo"))+"</sinonimo>\n");
		if(params.get("rut")!=null)XML.append("  <rut>"+escapaXML((String)params.get("rut"))+"</rut>\n");
		// Always written; getNombreCompleto never returns null, so with no name parts the element
		// is empty.
		XML.append("  <nombre_completo>"+escapaXML(getNombreCompleto((String)params.get("nombres"),(String)params.get("apaterno"),(String)params.get("amaterno")))+"</nombre_completo>\n");
		if(params.get("nombres")!=null)XML.append("  <nombres>"+escapaXML((String)params.get("nombres"))+"</nombres>\n");
		if(params.get("apaterno")!=null)XML.append("  <apaterno>"+escapaXML((String)params.get("apaterno"))+"</apaterno>\n");
		if(params.get("amaterno")!=null)XML.append("  <amaterno>"+escapaXML((String)params.get("amaterno"))+"</amaterno>\n");
		if(params.get("fecha_nacimiento")!=null)XML.append("  <fecha_nacimiento>"+escapaXML((String)params.get("fecha_nacimiento"))+"</fecha_nacimiento>\n");
		if(params.get("sexo")!=null)XML.append("  <sexo>"+escapaXML((String)params.get("sexo"))+"</sexo>\n");
		if(params.get("fono")!=null)XML.append("  <fono>"+escapaXML((String)params.get("fono"))+"</fono>\n");
		// Age at admission, computed from the birth date and the raw fecha_ingreso; empty when
		// either is missing or has fewer than ten characters.
		XML.append("  <edad>"+calculaEdad((String)params.get("fecha_nacimiento"), (String)params.get("fecha_ingreso"))+"</edad>\n");
		XML.append("  <domicilio>\n");
		if(params.get("region")!=null)XML.append("   <region>"+escapaXML((String)params.get("region"))+"</region>\n");
		if(params.get("comuna")!=null)XML.append("   <comuna>"+escapaXML((String)params.get("comuna"))+"</comuna>\n");
		if(params.get("ciudad")!=null)XML.append("   <ciudad>"+escapaXML((String)params.get("ciudad"))+"</ciudad>\n");
		// Always written; getDireccion yields "" when every part is absent.
		XML.append("   <direccion>"+escapaXML(getDireccion((String)params.get("calle"),(String)params.get("numero"),(String)params.get("departamento"),(String)params.get("complemento"),(String)params.get("comuna"),(String)params.get("ciudad")))+"</direccion>\n");
		XML.append("  </domicilio>\n");
		XML.append(" </paciente>\n");
		XML.append(" <estadia>\n");
		if(params.get("correlativo_estadia")!=null)XML.append("  <correlativo_estadia>"+escapaXML((String)params.get("correlativo_estadia"))+"</correlativo_estadia>\n");
		if(params.get("unidad_ingreso")!=null)XML.append("  <unidad_ingreso>"+escapaXML((String)params.get("unidad_ingreso"))+"</unidad_ingreso>\n");
		if(params.get("unidad_egreso")!=null)XML.append("  <unidad_egreso>"+escapaXML((String)params.get("unidad_egreso"))+"</unidad_egreso>\n");
		if(params.get("fecha_ingreso")!=null)XML.append("  <fecha_ingreso>"+escapaXML(fecha_in)+"</fecha_ingreso>\n");
		if(params.get("fecha_egreso")!=null)XML.append("  <fecha_egreso>"+escapaXML((String)params.get("fecha_egreso"))+"</fecha_egreso>\n");
		XML.append(" </estadia>\n");
		XML.append("</data>\n");
		return Util.getDocumentFromString(XML.toString());
	}
	
	/**
	 * Null parts are skipped, but a surname still gets its leading space, so (null, "P", "M")
	 * gives " P M"; all null gives "".
	 */
	public static String getNombreCompleto(String nombres,String apaterno,String amaterno){
		String nombreCompleto = "";
		if(nombres!=null)nombreCompleto+=nombres;
		if(apaterno!=null)nombreCompleto+=" "+apaterno;
		if(amaterno!=null)nombreCompleto+=" "+amaterno;
		return nombreCompleto;
	}

	/**
	 * Escapes only &, < and >, which covers element text; quotes pass through unchanged, and null
	 * maps to null.
	 */
	static String escapaXML(String s){
		if(s==null)return null;
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c=='&')sb.append("&amp;");
			else if(c=='<')sb.append("&lt;");
			else if(c=='>')sb.append("&gt;");
			else sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Returns "" for a null stay, no row or an SQLException, but null when the function returns a
	 * NULL value.
	 */
	public static String getUnidadIngreso(String estadia){
		String unidad_ingreso = "";
		if(estadia==null)return "";
		
		PLSQLFunction plsql2 = new PLSQLFunction();
		plsql2.init("ISUC", "jdbc/INFORMESCoreDS");
		plsql2.setFunction("ISUC_FN_UNIDAD_INGRESO");
		plsql2.setTipos("NUMERIC");
		plsql2.setParametros(1, estadia);
		OracleCachedRowSet ocrsUIngreso=null;
		try {
			ocrsUIngreso = plsql2.execute();
			if (ocrsUIngreso.next()) {				
				unidad_ingreso=ocrsUIngreso.getString(1);
			}
			ocrsUIngreso.close();
		}catch(SQLException e){			
		}

		return unidad_ingreso;
	}
	
	
	/**
	 * Same contract as getUnidadIngreso, using ISUC_FN_UNIDAD_EGRESO.
	 */
	public static String getUnidadEgreso(String estadia){
		String unidad_egreso = "";
		if(estadia==null)return "";
		
		PLSQLFunction plsql2 = new PLSQLFunction();
		plsql2.init("ISUC", "jdbc/INFORMESCoreDS");
		plsql2.setFunction("ISUC_FN_UNIDAD_EGRESO");
		plsql2.setTipos("NUMERIC");
		plsql2.setParametros(1, estadia);
		OracleCachedRowSet ocrsUEgreso=null;
		try {
			ocrsUEgreso = plsql2.execute();
			if (ocrsUEgreso.next()) {				
				unidad_egreso=ocrsUEgreso.getString(1);
			}
			ocrsUEgreso.close();
		}catch(SQLException e){			
		}

		return unidad_egreso;
	}
		
	/**
	 * Null parts are skipped with their separators, so ("A", "1", null, null, "B", null) gives "A
	 * #1, B"; a null calle with a numero starts with " #".
	 */
	public static String getDireccion(String calle,String numero,String departamento,String complemento,String comuna,String ciudad){
		String direccion = "";
		if(calle!=null)direccion+=calle;
		if(numero!=null)direccion+=" #"+numero;
		if(departamento!=null)direccion+=" depto. "+departamento;
		if(complemento!=null)direccion+=", "+complemento;
		if(comuna!=null)direccion+=", "+comuna;
		if(ciudad!=null)direccion+=", "+ciudad;
		return direccion;
	}

	/**
	 * Both strings must hold dd-MM-yyyy at fixed offsets, optionally followed by a two-digit hour
	 * at offset 11. The hour is used only when both strings exceed 15 characters. Strings of nine
	 * characters or fewer give "", and non-digits at those offsets throw NumberFormatException to
	 * the caller.
	 */
	public static String calculaEdad(String fecha1, String fecha2) {
		if(fecha1 == null || fecha1.length()<=9)return "";
		String fechaNacimiento=fecha1;
		String fechaActual=null;
		String edad=null;
		if(fecha2 != null && fecha2.length()>9) {
			fechaActual=fecha2;
		}else return "";
		
		int añoNac=Integer.parseInt(fechaNacimiento.substring(6,10));
		int mesNac=Integer.parseInt(fechaNacimiento.substring(3,5));
		int diaNac=Integer.parseInt(fechaNacimiento.substring(0,2));
		
		int añoAct=Integer.parseInt(fechaActual.substring(6,10));
		int mesAct=Integer.parseInt(fechaActual.substring(3,5));
		int diaAct=Integer.parseInt(fechaActual.substring(0,2));
		int horaAct = 0;
		int horaNac = 0;
				
		if (fecha2.length()>15 && fecha1.length()>15) {
			horaAct = Integer.parseInt(fechaActual.substring(11, 13));
			horaNac = Integer.parseInt(fechaNacimiento.substring(11, 13));
		}

		// GregorianCalendar months are zero-based, hence the -1; minutes are fixed at 0.
		GregorianCalendar cal2 = new GregorianCalendar(añoAct,mesAct-1,diaAct,horaAct,0);
		GregorianCalendar cal1 = new GregorianCalendar(añoNac,mesNac-1,diaNac,horaNac,0);
		
		int años = 0;
		int meses = 0;
		int dias = 0;
		int horas = 0;
		// Age is counted by stepping the birth calendar forward one year at a time until it is no
		// longer before the reference date, then stepping back once if it overshot. The same is
		// then done for days and hours; months are added to that date in one step, so a clamped
		// month end is never stepped back from. Example: birth 15-03-2020 and reference 20-05-2023
		// give 3 years, 2 months and 5 days, so the result is "3 años 2 meses".
		if(cal1.before(cal2)){
			while(cal1.before(cal2)) {
			cal1.add(Calendar.YEAR,1);
			años++;
			}
			if(cal1.after(cal2)){
				cal1.add(Calendar.YEAR,-1);
				años--;
			}
		} 
		if(cal1.before(cal2)){
			// Example: from the 31st, the month loop reaches the 31st two months later rather than
			// the 28th carried over from February.
			GregorianCalendar inicioMeses = (GregorianCalendar)cal1.clone();
			while(cal1.before(cal2)) {
			meses++;
			cal1 = (GregorianCalendar)inicioMeses.clone();
			cal1.add(Calendar.MONTH,meses);
			}
			if(cal1.after(cal2)){
				meses--;
				cal1 = (GregorianCalendar)inicioMeses.clone();
				cal1.add(Calendar.MONTH,meses);
			}
		}
		if(cal1.before(cal2)){
			while(cal1.before(cal2)) {
			// add with DAY_OF_YEAR carries into the next year, so the day loop also works across a
			// year end.
			cal1.add(Calendar.DAY_OF_YEAR,1);
			dias++;
			}
			if(cal1.after(cal2)){
				cal1.add(Calendar.DAY_OF_YEAR,-1);
				dias--;
			}
		}
		if(cal1.before(cal2)){
			while(cal1.before(cal2)) {
			cal1.add(Calendar.HOUR_OF_DAY,1);
			horas++;
			}
			if(cal1.after(cal2)){
				cal1.add(Calendar.HOUR_OF_DAY,-1);
				horas--;
			}
		}
		// Only the two largest units are reported, e.g. 1 year 0 months gives "1 año 0 meses" and
		// 2 years 1 month gives "2 años 1 mes". A birth date equal to or after the reference, or
		// one only hours apart, gives "0 días".
		if(años>0) return (años+" año"+((años>1)?"s ":" ")+meses+" mes"+((meses!=1)?"es":""));
		if(meses>0) return (meses+" mes"+((meses!=1)?"es ":" ")+dias+" día"+((dias!=1)?"s":""));
		if(dias>0) return (dias+" día"+((dias>1)?"s":""));
		return "0 días";
	}


	/**
	 * Refreshes the paciente and estadia sections of a record from the database, while a non-empty
	 * discharge date from the form takes precedence over the stored one.
	 */
	public static void actualizaRegistro(Document docXML){
		String fecha = Util.registroXML(docXML,"data/estadia/fecha_egreso");
		// Captured before replacement, so the form's own fecha_egreso node can be reattached
		// afterwards.
		Node fechaEgresoFormulario = docXML.getElementsByTagName("fecha_egreso").item(0);
		NodeList nl = docXML.getElementsByTagName("estadia");
		if(nl.getLength()>0){
			NodeList nestal = docXML.getElementsByTagName("correlativo_estadia");
			// Proceeds only with exactly one correlativo_estadia element that has text; zero or
			// several leave the sections untouched.
			if(nestal.getLength()==1){
				Node n = nestal.item(0);
				String nesta = n.getFirstChild()!=null ? n.getFirstChild().getNodeValue() : null;
				if(nesta!=null){
					Hashtable estadia = getEstadiaPorNumero(nesta);
					// getEstadiaPorNumero devuelve null si la estadia no existe
					String param = estadia!=null ? (String)estadia.get("parametros") : null;
					if(param!=null){
						Document docNuevo = getDocumentoPacienteEstadia(param);
						// Both sections are taken from the document rebuilt out of the fresh query
						// string.
						Util.replaceNode(docXML,docNuevo,"paciente");
						Util.replaceNode(docXML,docNuevo,"estadia");
					}
				}
			}
		}
		// Looked up after replacement, so it finds the fecha_egreso now in the document.
		NodeList fechaEgresoModulo = docXML.getElementsByTagName("fecha_egreso");
		Util.registroXML(docXML,"data/estadia/fecha_egreso");
		// With a non-empty form date, the current fecha_egreso is removed from the first estadia
		// when exactly one exists, and the captured form node is appended there. An empty form
		// date keeps the refreshed value.
		if(fecha!=null && fecha.length()>0){
			NodeList estadiaModulo = docXML.getElementsByTagName("estadia");
			if(fechaEgresoModulo.getLength() == 1)estadiaModulo.item(0).removeChild(fechaEgresoModulo.item(0));
			if(fechaEgresoFormulario != null)estadiaModulo.item(0).appendChild(fechaEgresoFormulario);
		}
	}
	
}
