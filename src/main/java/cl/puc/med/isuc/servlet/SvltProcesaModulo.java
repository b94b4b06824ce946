/*
 * Builds an XML Document from the parameters of a clinical form and forwards it to the resource
 * mapped at SvltISUC as the request attribute dataXML. doGet and doPost dispatch on the proc and
 * modulo parameters to one of seven handlers, and each handler ends with that forward. Five
 * handlers build XML text in a StringBuffer, pass values through escapaXml and turn the text into
 * a Document with Util.getDocumentFromString. ProcesaIntervenciones and
 * ProcesaProfesionalEquipoMedico instead extend the Document held in the session attribute
 * dataXML, so an earlier request must have stored it there. For female patients, the stay handler
 * adds text fragments about newborns from the Setea helpers.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.Paciente;
import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.SubCategoria;
import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.dao.FormularioDAO;
import cl.puc.med.isuc.modulos.PacienteAPA;
import cl.puc.med.isuc.modulos.PacienteEstadia;
import cl.puc.med.isuc.modulos.PacienteEstadiaIntervencion;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The only field is a constant, so concurrent requests share no state through this servlet
 * instance; everything a request needs lives in local variables, the request or the session.
 */
public class SvltProcesaModulo extends HttpServlet {
	/**
	 * Charset for the HTTP response. The XML prologs built below declare iso8859-1 separately, and
	 * that declaration belongs to the generated text, not to this header.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

	/**
	 * Overriding init(ServletConfig) must call super.init so the config is stored; without it
	 * getServletContext, which ProcesaPacienteEstadiaIntervenciones uses, would have no context to
	 * return.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * GET and POST are handled identically, so forms may use either method.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// The writer is opened before dispatching and closed once the chosen handler has returned
		// from its forward.
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		String proc = request.getParameter("proc");
		String modulo = request.getParameter("modulo");

		// Missing parameters become empty strings so the equalsIgnoreCase tests below never call a
		// method on null.
		if (proc == null) proc = "";
		if (modulo == null) modulo = "";


		// Every branch needs proc equal to modulo, ignoring case; modulo then picks the handler.
		// If nothing matches, no handler runs, nothing is written and the response ends with an
		// empty body.
		if (proc.equalsIgnoreCase("modulo") && modulo.equalsIgnoreCase("personaweb")){
			ProcesaPersonaWeb(request, response);
		}else if (proc.equalsIgnoreCase("modulo") && modulo.equalsIgnoreCase("paciente-estadia")){
			ProcesaPacienteEstadia(request, response);
		}else if (proc.equalsIgnoreCase("modulo") && modulo.equalsIgnoreCase("intervenciones")){
			ProcesaIntervenciones(request, response);
		}
		else if (proc.equalsIgnoreCase("modulo") && modulo.equalsIgnoreCase("paciente-biopsia")){
			ProcesaPacienteBiopsia(request, response);
		}
		else if (proc.equalsIgnoreCase("modulo") && modulo.equalsIgnoreCase("traslado")){
			ProcesaTraslado(request, response);
		}
		else if (proc.equalsIgnoreCase("modulo") && modulo.equalsIgnoreCase("paciente-estadia-intervenciones")){
			ProcesaPacienteEstadiaIntervenciones(request, response);
		}
		else if (proc.equalsIgnoreCase("modulo") && modulo.equalsIgnoreCase("profesional-equipo-medico")){
			ProcesaProfesionalEquipoMedico(request, response);
		}
		// Runs after the forward has completed, so closing here ends whatever output the forwarded
		// resource produced.
		out.close();
	}
	
	/**
	 * Builds a paciente element from whichever parameters are present; a parameter that is absent
	 * leaves its element out. The address block comes from a Paciente record loaded by sinonimo,
	 * not from the request.
	 */
	private void ProcesaPersonaWeb (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		StringBuffer XML = new StringBuffer();

		String id,
			rut,
			nombre,
			apaterno,
			amaterno,
			fnac,
			edad,
			sexo,
			ficha,
			fono;

		id = request.getParameter("sinonimo");
		rut = request.getParameter("rut");
		nombre = request.getParameter("nombres");
		apaterno = request.getParameter("apaterno");
		amaterno = request.getParameter("amaterno");
		fnac = request.getParameter("fnac");
		edad = request.getParameter("edad");
		sexo = request.getParameter("sexo");
		ficha = request.getParameter("ficha");
		fono = request.getParameter("fono");
		
		Enumeration paramenum = request.getParameterNames();
		
		Paciente p = null;
		
		// Paciente is only built for a non-empty sinonimo; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException, which leaves doGet unhandled.
		if(id != null && id.length() > 0) p = new Paciente(Integer.parseInt(id));
		
		XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
		XML.append("<data>\n");
		XML.append(" <paciente>\n");
		if(id != null) XML.append("   <sinonimo>" + escapaXml(id) + "</sinonimo>\n");
		if(rut != null) XML.append("   <rut>" + escapaXml(rut) + "</rut>\n");
		// The presence of nombres decides whether a full name is written. Each inverted
		// exclamation mark in the three name parts becomes an apostrophe before the parts are
		// joined, and escapaXml then turns that apostrophe into &#39;.
		if(nombre != null){
			nombre = nombre.replaceAll("¡","'");
			apaterno = apaterno.replaceAll("¡","'");
			amaterno = amaterno.replaceAll("¡","'");
			XML.append("   <nombre_completo>" + escapaXml(PacienteEstadia.getNombreCompleto(nombre, apaterno, amaterno)) + "</nombre_completo>\n");
		}
		if(fnac != null) XML.append("   <fecha_nacimiento>" + escapaXml(fnac) + "</fecha_nacimiento>\n");
		if (fono != null) XML.append("   <fono>" + escapaXml(fono) + "</fono>\n");
		if (p!= null){
			// Values are escaped before their lengths are tested, so a length counts entity text;
			// a single & becomes &amp; and counts as five characters.
			String dir_calle = escapaXml(p.getDireccionCalle());
			String dir_nro = escapaXml(p.getDireccionNro());
			String dir_depto = escapaXml(p.getDireccionDpto());
			String dir_ciudad = p.getDesCiudad();
			String dir_comuna = escapaXml(p.getDesComuna());
			String dir_region = p.getDesRegion();
			XML.append("<domicilio>");
			// A street is used only when longer than one character, a number when non-empty, and a
			// department adds " Depto. X ". Example: calle Marcoleta, nro 350 and an empty depto
			// give "Marcoleta 350 ".
			XML.append("<direccion>"+
						((dir_calle != null && dir_calle.length() > 1) ? dir_calle : "") + " " +
						((dir_nro != null && dir_nro.length() > 0) ? dir_nro : "") +  
						((dir_depto != null && dir_depto.length() > 0) ? " Depto. " + dir_depto + " " : " ") + "</direccion>\n");
			// As with the street, a comuna of one character or less is replaced by an empty
			// element.
			XML.append("<comuna>"+
						((dir_comuna != null && dir_comuna.length() > 1) ? dir_comuna : "") + 								
						"</comuna>"+
					  "</domicilio>");		
		}
		// Today's date in dd-MM-yyyy is the reference date against which calculaEdad measures the
		// age.
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.applyPattern("dd-MM-yyyy");
		String hoy = sdf.format(new Date()); 
		
		// The edad parameter only acts as a switch; its own value is not used. The age is computed
		// from fnac and today's date, and its result is not passed through escapaXml.
		if (edad != null) XML.append("   <edad>" + PacienteEstadia.calculaEdad(request.getParameter("fnac"),hoy) + "</edad>\n");
		if (sexo != null) XML.append("   <sexo>" + escapaXml(sexo) + "</sexo>\n");
		if (ficha != null) XML.append("   <ficha>" + escapaXml(ficha) + "</ficha>\n");
		XML.append(" </paciente>\n");
		XML.append("</data>\n");
		
		// The parsed Document goes into the request, not the session, under the same name dataXML
		// that other handlers read from the session.
		request.setAttribute("dataXML", Util.getDocumentFromString(XML.toString()));
		RequestDispatcher rd = request.getRequestDispatcher("SvltISUC");
		rd.forward(request, response);
	}

	/**
	 * Writes a paciente, a domicilio and an estadia element for a hospital stay; for female
	 * patients with recorded newborns it adds four fixed text sections after the estadia.
	 */
	private void ProcesaPacienteEstadia (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		
		StringBuffer XML = new StringBuffer();
		
		/*Se reformatea la fecha de ingreso al formato dd-MM-yyyy*/
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		// Parsing and formatting again normalises the admission date. Example: 5-3-2021 parses as
		// 5 March 2021 and is written as 05-03-2021. SimpleDateFormat is lenient by default, so an
		// out-of-range day rolls over into the next month.
		Date d;
		String fecha_in = null;
		try {
			if(request.getParameter("fecha_ingreso")!=null){
				d = sdf.parse(request.getParameter("fecha_ingreso"));
				fecha_in = sdf.format(d);
			}else{
				fecha_in="";
			}
		} catch (ParseException e) {
			//fecha de ingreso inválida: fecha_in queda en null
		}
		
		
		XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
		XML.append("<data>\n");
		XML.append(" <paciente>\n");
		// These elements are written whether or not the parameter exists; escapaXml returns null
		// for a missing value and string concatenation renders it as the text null.
		XML.append("  <sinonimo>" + escapaXml(request.getParameter("sinonimo")) + "</sinonimo>\n");
		XML.append("  <rut>" + escapaXml(request.getParameter("rut")) + "</rut>\n");
		XML.append("  <nombre_completo>" + escapaXml(PacienteEstadia.getNombreCompleto(request.getParameter("nombres"), request.getParameter("apaterno"), request.getParameter("amaterno"))) + "</nombre_completo>\n");
		XML.append("  <nombres>" + escapaXml(request.getParameter("nombres")) + "</nombres>\n");
		XML.append("  <apaterno>" + escapaXml(request.getParameter("apaterno")) + "</apaterno>\n");
		XML.append("  <amaterno>" + escapaXml(request.getParameter("amaterno")) + "</amaterno>\n");
		XML.append("  <fecha_nacimiento>" + escapaXml(request.getParameter("fecha_nacimiento")) + "</fecha_nacimiento>\n");
		// The age is measured to the raw fecha_ingreso parameter, not to the normalised fecha_in.
		XML.append("  <edad>" + PacienteEstadia.calculaEdad(request.getParameter("fecha_nacimiento"),request.getParameter("fecha_ingreso")) + "</edad>\n");
		XML.append("  <sexo>" + escapaXml(request.getParameter("sexo")) + "</sexo>\n");
		XML.append("  <des_sexo>" + escapaXml(request.getParameter("des_sexo")) + "</des_sexo>\n");
		XML.append("  <fono>" + escapaXml(request.getParameter("fono")) + "</fono>\n");

		XML.append("  <domicilio>");
			XML.append("   <direccion>" + escapaXml(PacienteEstadia.getDireccion(
												request.getParameter("calle"), 
												request.getParameter("numero"),
												request.getParameter("departamento"),
												request.getParameter("complemento"),
												request.getParameter("comuna"),
												request.getParameter("ciudad")
											)) + "</direccion>\n");
		XML.append("  </domicilio>");
		XML.append(" </paciente>\n");
		XML.append(" <estadia>");
		XML.append("  <correlativo_estadia>" + escapaXml(request.getParameter("correlativo_estadia")) + "</correlativo_estadia>\n");
		// Admission and discharge units are looked up by the stay's correlativo, passed as the raw
		// parameter string.
		XML.append("  <unidad_ingreso>" + escapaXml(PacienteEstadia.getUnidadIngreso(request.getParameter("correlativo_estadia"))) + "</unidad_ingreso>\n");
		XML.append("  <unidad_egreso>" + escapaXml(PacienteEstadia.getUnidadEgreso(request.getParameter("correlativo_estadia"))) + "</unidad_egreso>\n");
		// fecha_in skips escapaXml because, after a successful parse, SimpleDateFormat wrote it
		// using only digits and hyphens.
		if (request.getParameter("fecha_ingreso")!=null) XML.append("  <fecha_ingreso>" + fecha_in + "</fecha_ingreso>\n");
		if (request.getParameter("fecha_egreso")!=null) XML.append("  <fecha_egreso>" + escapaXml(request.getParameter("fecha_egreso")) + "</fecha_egreso>\n");
		XML.append(" </estadia>");
		
		
		String sexo = request.getParameter("sexo");
		//Revisamos si es que el paciente es mujer, pues de ser así se recuperan datos del recién nacido
		
		if (sexo.equalsIgnoreCase("F"))	{
			int estadia = Integer.parseInt(request.getParameter("correlativo_estadia"));
			String textoNacidos = SeteaEvolucionNacido(estadia);
			// A null result means the stay has no newborns; in that case motivo, diagnostico_alta
			// and indicaciones_alta are left out as well, so the four sections appear together or
			// not at all.
			if (textoNacidos != null){
				XML.append("  <evolucion>" + textoNacidos + "</evolucion>\n");
			    String textoMotivo = SeteaMotivoNacido();
			    XML.append("  <motivo>" + textoMotivo + "</motivo>\n");
			    String textoDiagnosticoAlta = SeteaDiagnosticoAltaNacido();
			    XML.append("  <diagnostico_alta>" + textoDiagnosticoAlta + "</diagnostico_alta>\n");
			    String textoIndicacionesAlta = SeteaIndicacionesAltaNacido();
			    XML.append("  <indicaciones_alta>" + textoIndicacionesAlta + "</indicaciones_alta>\n");
			}		
		}
		XML.append("</data>\n");
		
		request.setAttribute("dataXML", Util.getDocumentFromString(XML.toString()));
		RequestDispatcher rd = request.getRequestDispatcher("SvltISUC");
		rd.forward(request, response);
	}

	/**
	 * Collects every parameter whose name starts with int_ into an intervenciones element and adds
	 * it to the Document kept in the session.
	 */
	private void ProcesaIntervenciones (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		StringBuffer XML = new StringBuffer();
		
		XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
		XML.append("<data>\n");
		XML.append(" <intervenciones>\n");
		
		Enumeration datos = request.getParameterNames();

		while (datos.hasMoreElements()) { 
			String n = (String)datos.nextElement(); 				
			// The id is the text between the first and second underscore: int_12_a yields 12 and
			// the glosa is that parameter's value. Elements follow the order in which
			// getParameterNames returns the names.
			if (n.startsWith("int_")){
	        	String ns[] = n.split("_");
		        String intervencion = request.getParameter(n);
		        XML.append("  <intervencion id='int_" + escapaXml(ns[1]) + "' glosa='" + escapaXml(intervencion) + "'/>\n");
	    	}
		}
		
		XML.append(" </intervenciones>\n");
 		XML.append("</data>\n");	

		// getSession creates a session if none exists, but getAttribute then returns null, so a
		// session Document must already be stored under dataXML by an earlier request.
		HttpSession session = request.getSession();

		Document dataXML = (Document) session.getAttribute("dataXML");
		Document intervencionesXML = Util.getDocumentFromString(XML.toString());
		
		// The session Document is passed first and the new fragment second.
		Util.merge(dataXML, intervencionesXML);

		// The session's own Document object is forwarded, so the request attribute and the session
		// attribute name the same object.
		request.setAttribute("dataXML", dataXML );
		RequestDispatcher rd = request.getRequestDispatcher("SvltISUC");
		rd.forward(request, response);
	}

	/**
	 * Builds a biopsy request. numero_biopsia, fecha_ingreso, fecha_muestra and the full name are
	 * always written; most other parts appear only when their parameter is present, and the age is
	 * measured to today's date.
	 */
	private void ProcesaPacienteBiopsia (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		StringBuffer XML = new StringBuffer();
		XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
		XML.append("<data>\n");
		XML.append(" <numero_biopsia>" + escapaXml(request.getParameter("numero_biopsia")) + "</numero_biopsia>");
		XML.append(" <fecha_ingreso>" + escapaXml(request.getParameter("fecha_ingreso")) + "</fecha_ingreso>");
		XML.append(" <paciente>\n");
		XML.append("  <nombre_completo>" + escapaXml(PacienteAPA.getNombreCompleto(request.getParameter("nombres"), request.getParameter("apaterno"), request.getParameter("amaterno"))) + "</nombre_completo>\n");
		XML.append("  <rut>" + escapaXml(request.getParameter("rut")) + "</rut>\n");
		if(request.getParameter("procedencia") != null) XML.append("  <procedencia>" +escapaXml(request.getParameter("procedencia"))+ "</procedencia>");
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date d = new Date();
		String fecha_actual = sdf.format(d);
		
		XML.append("  <edad>" + PacienteEstadia.calculaEdad(request.getParameter("fecha_nacimiento"),fecha_actual) + "</edad>\n");
		if(request.getParameter("ficha") != null) XML.append("  <ficha>" + escapaXml(request.getParameter("ficha")) + "</ficha>");
		if(request.getParameter("cama") != null) XML.append("  <cama>" + escapaXml(request.getParameter("cama")) + "</cama>");
		XML.append(" </paciente>\n");
		if(request.getParameter("med_referencia") != null) {
			XML.append(" <medico>");
			XML.append("  <nombre>" + escapaXml(request.getParameter("med_referencia")) + "</nombre>\n");
			XML.append(" </medico>");
		}
		XML.append(" <fecha_muestra>" + escapaXml(request.getParameter("fecha_muestra")) + "</fecha_muestra>\n");
		if(request.getParameter("muestra") != null ) XML.append(" <muestra>" + escapaXml(request.getParameter("muestra")) + "</muestra>\n");
		if(request.getParameter("antecedentes") != null) XML.append(" <antecedentes>" + escapaXml(request.getParameter("antecedentes")) + "</antecedentes>\n");
		// The biop_previas parameter is written under the element name informe, doctor_staff as
		// doctor and doctor_becado as doctor2.
		if(request.getParameter("biop_previas") != null) XML.append(" <informe>" + escapaXml(request.getParameter("biop_previas")) + "</informe>");
		if(request.getParameter("doctor_staff") != null) XML.append(" <doctor>" + escapaXml(request.getParameter("doctor_staff")) + "</doctor>\n");
		if(request.getParameter("doctor_becado") != null) XML.append(" <doctor2>" + escapaXml(request.getParameter("doctor_becado")) + "</doctor2>\n");
		XML.append("</data>\n");
		request.setAttribute("dataXML", Util.getDocumentFromString(XML.toString()));
		RequestDispatcher rd = request.getRequestDispatcher("SvltISUC");
		rd.forward(request, response);
	}


	/**
	 * Builds a transfer with an origin and a destination. Each service or subservice item takes
	 * its id attribute from the matching sinonimo_ parameter and its text from the name parameter.
	 */
	private void ProcesaTraslado (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		StringBuffer XML = new StringBuffer();

		XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
		XML.append("<data>\n");
		XML.append(" <paciente>\n");
		XML.append("  <sinonimo>" + escapaXml(request.getParameter("sinonimo")) + "</sinonimo>\n");
		if(request.getParameter("rut") != null) XML.append("  <rut>" + escapaXml(request.getParameter("rut")) + "</rut>\n");
		XML.append("  <nombre_completo>" + escapaXml(PacienteEstadia.getNombreCompleto(request.getParameter("nombres"), request.getParameter("apaterno"), request.getParameter("amaterno"))) + "</nombre_completo>\n");
		// The age is written only when a birth date is given; the reference date is
		// fecha_hospitalizacion, or today in dd-MM-yyyy when that parameter is absent.
		if(request.getParameter("fecha_nacimiento") != null) {
			XML.append("  <fecha_nacimiento>" + escapaXml(request.getParameter("fecha_nacimiento")) + "</fecha_nacimiento>\n");
			String fechaHospitalizacion = request.getParameter("fecha_hospitalizacion");
			if(fechaHospitalizacion==null){
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				fechaHospitalizacion = sdf.format(new Date());	
			}
			XML.append("  <edad>" + PacienteEstadia.calculaEdad(request.getParameter("fecha_nacimiento"),fechaHospitalizacion) + "</edad>\n");
		}
		XML.append(" </paciente>\n");
		XML.append(" <estadia>");
		XML.append("  <correlativo_estadia>" + escapaXml(request.getParameter("correlativo_estadia")) + "</correlativo_estadia>\n");
		XML.append("  <correlativo_ocupacion>" + escapaXml(request.getParameter("correlativo_ocupacion")) + "</correlativo_ocupacion>\n");
		XML.append(" </estadia>");
		XML.append(" <origen>");
		// Only the name parameter controls whether an item is written; the ingreso and salida
		// wrappers are written even when they end up empty.
		if(request.getParameter("origen_servicio") != null) XML.append("  <servicio> <item id='" + escapaXml(request.getParameter("sinonimo_origen_servicio")) + "'>" + escapaXml(request.getParameter("origen_servicio")) + "</item></servicio>\n");
		if(request.getParameter("origen_subservicio") != null) XML.append("  <subservicio> <item id='" + escapaXml(request.getParameter("sinonimo_origen_subservicio"))+ "'>" + escapaXml(request.getParameter("origen_subservicio")) + "</item></subservicio>\n");
		XML.append("  <ingreso>");
		if(request.getParameter("fecha_ingreso")!= null) XML.append("  <fecha>" + escapaXml(request.getParameter("fecha_ingreso")) + "</fecha>\n");
		if(request.getParameter("hora_ingreso")!= null) XML.append("  <hora>" + escapaXml(request.getParameter("hora_ingreso")) + "</hora>\n");
		XML.append(" </ingreso>");
		XML.append("  <salida>");
		if(request.getParameter("fecha_salida") != null) XML.append("  <fecha>" + escapaXml(request.getParameter("fecha_salida")) + "</fecha>\n");
		if(request.getParameter("hora_salida") != null) XML.append("  <hora>" + escapaXml(request.getParameter("hora_salida")) + "</hora>\n");
		XML.append("  </salida>");
		XML.append(" </origen>");
		XML.append(" <destino>");
		if(request.getParameter("destino_servicio") != null) XML.append("  <servicio> <item id='" + escapaXml(request.getParameter("sinonimo_destino_servicio")) + "'>" + escapaXml(request.getParameter("destino_servicio")) + "</item></servicio>\n");
		if(request.getParameter("destino_subservicio") != null) XML.append("  <subservicio> <item id='" + escapaXml(request.getParameter("sinonimo_destino_subservicio")) + "'>" + escapaXml(request.getParameter("destino_subservicio")) + "</item></subservicio>\n");
		XML.append(" </destino>");
		XML.append("</data>\n");
		request.setAttribute("dataXML", Util.getDocumentFromString(XML.toString()));
		RequestDispatcher rd = request.getRequestDispatcher("SvltISUC");
		rd.forward(request, response);
	}
	
	/**
	 * Returns one block of labelled lines for each newborn of the stay, or null when
	 * buscaRecienNacidos returns an empty Vector, which the caller uses to skip the newborn
	 * sections. Hora, sexo, talla, peso and both APGAR scores come from the newborn record; the
	 * type of birth is a fixed list of choices and the cord pH line has no value.
	 */
	private String SeteaEvolucionNacido(int estadia){
		Vector recienNacidos = new Vector();
		PacienteEstadia pacEstadia = new PacienteEstadia();
		recienNacidos = pacEstadia.buscaRecienNacidos(estadia);
		String textoNacidos = null;
		
	    for (Enumeration nacidos = recienNacidos.elements(); nacidos.hasMoreElements();) {
	    	PacienteEstadia.RecienNacido cadaNacido = (PacienteEstadia.RecienNacido) nacidos.nextElement();
	    	if (textoNacidos != null){
		    	textoNacidos += "<b>Tipo de Parto :</b> Vaginal espontáneo / Forceps / Cesárea <br/>";
	    	}else{
		    	textoNacidos = "<b>Tipo de Parto :</b> Vaginal espontáneo / Forceps / Cesárea <br/>";
	    	}	    	
	    	textoNacidos += "<b>Hora :</b> " + cadaNacido.hora_nacimiento + "<br/>";
	    	textoNacidos += "<b>Sexo :</b> " + cadaNacido.sexo + "<br/>";
	    	textoNacidos += "<b>Talla :</b> " + cadaNacido.talla + "<br/>";
	    	textoNacidos += "<b>Peso :</b> " + cadaNacido.peso + "<br/>";
	    	textoNacidos += "<b>APGAR 1 min :</b> " + cadaNacido.apgar_1_min + "<br/>";
	    	textoNacidos += "<b>APGAR 5 min :</b> " + cadaNacido.apgar_5_min + "<br/>";
	    	textoNacidos += "<b>PH de cordón :</b> " + "<br/>";
	    	textoNacidos += "<br/>";
	    }
        if (textoNacidos != null){
        	// Only <, apostrophes, double quotes and newlines are replaced, so the text can be
        	// placed inside an XML element and read back as literal markup. Example: <b>Hora :</b>
        	// becomes &lt;b>Hora :&lt;/b>.
        	textoNacidos = textoNacidos.replaceAll("<","&lt;");
        	textoNacidos = textoNacidos.replaceAll("'","&#39;");
        	textoNacidos = textoNacidos.replaceAll("\"","&#34;");
        	// The pattern \n matches a newline character, which becomes the character reference
        	// &#10;.
        	textoNacidos = textoNacidos.replaceAll("\\n","&#10;");
		}
        return textoNacidos;
	}

	/**
	 * Returns a fixed template for the pregnancy section, with its choices listed and its values
	 * left blank, escaped the same way as the newborn text.
	 */
	private String SeteaMotivoNacido(){
		 String textoMotivo = null;
		 textoMotivo = "<b>Embarazo :</b> Fisiológico <br/>";
		 textoMotivo += "<b>Formula obstétrica</b> (FO)<b>:</b> <br/>";
		 textoMotivo += "<b>Edad gestacional:</b> semanas <br/>";
		 textoMotivo += "<b>SGB:</b> Negativo / Positivo / Desconocido <br/>";
		 textoMotivo += "<b>Trabajo de Parto:</b> Espontáneo / Inducción / Cesárea <br/>"; 
		 
		  if (textoMotivo != null){
		    	textoMotivo = textoMotivo.replaceAll("<","&lt;");
		    	textoMotivo = textoMotivo.replaceAll("'","&#39;");
		    	textoMotivo = textoMotivo.replaceAll("\"","&#34;");
		    	textoMotivo = textoMotivo.replaceAll("\\n","&#10;");
		  }
		 
		return textoMotivo;
	}
	
	/**
	 * Fixed template for the discharge diagnosis; it repeats some lines of the pregnancy template
	 * and uses the same escaping.
	 */
	private String SeteaDiagnosticoAltaNacido(){
		String textoDiagnosticoAlta= null;
		
		textoDiagnosticoAlta = "<b>Tipo de parto:</b> Vaginal espontáneo / Forceps / Cesárea <br/>";
	    textoDiagnosticoAlta += "<b>Formula obstétrica</b> (FO)<b>:</b> <br/>";
	    textoDiagnosticoAlta += "<b>Edad gestacional:</b> semanas <br/>";
	    textoDiagnosticoAlta += "<b>SGB:</b> Negativo / Positivo / Desconocido <br/>";
		
		 if (textoDiagnosticoAlta != null){
			 	textoDiagnosticoAlta = textoDiagnosticoAlta.replaceAll("<","&lt;");
			 	textoDiagnosticoAlta = textoDiagnosticoAlta.replaceAll("'","&#39;");
			 	textoDiagnosticoAlta = textoDiagnosticoAlta.replaceAll("\"","&#34;");
			 	textoDiagnosticoAlta = textoDiagnosticoAlta.replaceAll("\\n","&#10;");
		 }
			    
		return textoDiagnosticoAlta;
	}
	
	/**
	 * Fixed list of discharge instructions, one per line separated by br tags, escaped like the
	 * other templates.
	 */
	private String SeteaIndicacionesAltaNacido(){
		String textoIndicacionesAlta = null;
		textoIndicacionesAlta = "Reposo relativo. <br/>";
		textoIndicacionesAlta += "Régimen común. <br/>";
		textoIndicacionesAlta += "Abstinencia sexual por un mes. <br/>";
		textoIndicacionesAlta += "Lactancia materna exclusiva. <br/>";
		textoIndicacionesAlta += "SYNDOL 10 mg. Un comprimido cada 8 horas, por 3 días. <br/>";
		textoIndicacionesAlta += "CONFER, un comprimido al día por 1 mes. <br/>";
		textoIndicacionesAlta += "Retiro de puntos en 7 días en urgencia maternidad. <br/>";
		textoIndicacionesAlta += "Control obstétrico en tres semanas con medico tratante. <br/>";
		textoIndicacionesAlta += "Control urgencia en caso de necesidad. <br/>";
			
		if (textoIndicacionesAlta != null){
			textoIndicacionesAlta = textoIndicacionesAlta.replaceAll("<","&lt;");
			textoIndicacionesAlta = textoIndicacionesAlta.replaceAll("'","&#39;");
			textoIndicacionesAlta = textoIndicacionesAlta.replaceAll("\"","&#34;");
			textoIndicacionesAlta = textoIndicacionesAlta.replaceAll("\\n","&#10;");
		}
		return textoIndicacionesAlta;
	}
	
	/**
	 * Builds the report for an operation during a stay: patient data, the department description,
	 * the anaesthesia, the ASA risk, the surgical team and the reporting physician.
	 */
	private void ProcesaPacienteEstadiaIntervenciones (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		String correlativoSubCategoria = "";
		String correlativoForm = "";
		String desSubCategoria = "";
		SubCategoria subCat;
		Configuracion config = new Configuracion(getServletContext().getRealPath(""));
		
		//Si me vienen parametros los usamos para realizar las consultas necesarias
		if (request.getParameter("subc") != null && request.getParameter("form") != null) {
			correlativoSubCategoria = request.getParameter("subc");
			correlativoForm = request.getParameter("form");
			int form=Integer.parseInt(correlativoForm);
			int subc=Integer.parseInt(correlativoSubCategoria);
			subCat = new SubCategoria(subc, config);
			
			Vector subCategoriasFormulario =  new FormularioDAO(config).getSubCategorias(form);
	    	
			
	        // Scans the subcategories of the form for the one whose correlativo equals subc and
	        // keeps its description in upper case; with several matches the last one wins, and
	        // with none the description stays empty.
	        for(int i = 0; i < subCategoriasFormulario.size(); i++) {
	        	subCat = (SubCategoria) subCategoriasFormulario.get(i);	        	
		        if (subCat.getCorrelativo() == subc){
		        	desSubCategoria = subCat.getDescripcion().toUpperCase();
		        }
	        }
		}
		String doctorInformante="";		
		StringBuffer XML = new StringBuffer();
		XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
		XML.append("<data>\n");
		XML.append(" <paciente>\n");
		XML.append("  <nombre_completo>"+ escapaXml(request.getParameter("nombre_paciente"))+"</nombre_completo>\n");
		XML.append("  <rut>" + escapaXml(request.getParameter("rut")) + "</rut>\n");
		XML.append("  <fecha_nacimiento>"+ escapaXml(request.getParameter("fecha_nacimiento"))+"</fecha_nacimiento>\n");
		XML.append("  <edad>" + PacienteEstadiaIntervencion.calculaEdad(request.getParameter("fecha_nacimiento"),request.getParameter("fecha_hospitalizacion")) + "</edad>\n");
		XML.append(" </paciente>\n");
		XML.append(" <departamento>"+ escapaXml(desSubCategoria) +"</departamento>\n");
		XML.append(" <cirugia_practicada>"+escapaXml(request.getParameter("cirugia_practicada"))+"</cirugia_practicada>\n");
		// The description appears twice: once as the item text and again as text directly inside
		// anestesia after the item. The asa element below has the same layout.
		XML.append(" <anestesia><item id='"+escapaXml(request.getParameter("cod_anestesia"))+"'>"+escapaXml(request.getParameter("des_anestesia"))+"</item>"+escapaXml(request.getParameter("des_anestesia"))+"</anestesia>\n");
		XML.append(" <asa><item id='"+escapaXml(request.getParameter("cod_riesgo"))+"'>"+escapaXml(request.getParameter("des_riesgo"))+"</item>"+escapaXml(request.getParameter("des_riesgo"))+"</asa>\n");
		XML.append(" <estadia>\n");
		XML.append("  <correlativo_estadia>" + escapaXml(request.getParameter("correlativo_estadia")) + "</correlativo_estadia>\n");
		XML.append(" </estadia>\n");
		//Se agrega el numero de intervención
		int intervencion = Integer.parseInt(request.getParameter("correlativo_intervencion"));
		XML.append(" <intervencion>\n");
		XML.append("  <correlativo_intervencion>" + intervencion + "</correlativo_intervencion>\n");
		XML.append("  <fecha_cirugia>" + escapaXml(request.getParameter("fecha_intervencion")) + "</fecha_cirugia>\n");
		XML.append(" </intervencion>\n");
		Vector equipoMedico=new SvltBuscaPersonaEstadiaIntervencion().buscaEquipoMedico(intervencion);	
		XML.append(" <equipo_medico>\n");
		// Each team member becomes a fila with two celda elements, each holding the visible text
		// followed by a valor child; ProcesaProfesionalEquipoMedico appends rows in this same
		// layout. The professional's sinonimo is written without escaping.
		for(int i=0;i<equipoMedico.size();i++){
			SvltBuscaPersonaEstadiaIntervencion.EquipoMedicoIntervencion em  = (SvltBuscaPersonaEstadiaIntervencion.EquipoMedicoIntervencion)equipoMedico.get(i);		
			XML.append("<fila>\n");
			XML.append("<celda label='Nombre Profesional'>" + escapaXml(em.nombreProfesional));
			XML.append("<valor>"+ em.sinonimoProfesional +"</valor>\n");
			XML.append("</celda>\n");
			XML.append("<celda label='Funcion'>" + escapaXml(em.descFuncion));
			XML.append("<valor>" +escapaXml(em.codigoFuncion)+ "</valor>\n");
			XML.append("</celda>\n");
			XML.append("</fila>\n");
			// The member whose function code is C1, in any case, becomes medico_informante; with
			// several, the last one wins, and with none the element is empty.
			if(em.codigoFuncion.toUpperCase().equals("C1")){
				doctorInformante=em.nombreProfesional;
			}
		}		
		XML.append(" </equipo_medico>\n");
		XML.append(" <medico_informante>" + escapaXml(doctorInformante) + "</medico_informante>\n");	
		XML.append("</data>\n");				
		request.setAttribute("dataXML", Util.getDocumentFromString(XML.toString()));
		RequestDispatcher rd = request.getRequestDispatcher("SvltISUC");
		rd.forward(request, response);
	}
	
	/**
	 * Appends one team member row to the Document in the session and, for the first surgeon, adds
	 * a medico_informante to it.
	 */
	private void ProcesaProfesionalEquipoMedico (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String prof = request.getParameter("profesional");
		String funcion = request.getParameter("funcion");

		HttpSession session = request.getSession();
		// The session must already hold a Document under dataXML that contains an equipo_medico
		// element, such as one built by ProcesaPacienteEstadiaIntervenciones; both lookups below
		// assume it.
		Document dataXML = (Document) session.getAttribute("dataXML");
		
		// Every node is created by dataXML, which is the owner document of each element here,
		// because DOM appendChild refuses nodes from another Document.
		Element fila = dataXML.createElement("fila");
		Element celda = fila.getOwnerDocument().createElement("celda");
		celda.setAttribute("label","Nombre Profesional");
		Element valor = celda.getOwnerDocument().createElement("valor");
		celda.appendChild(valor.getOwnerDocument().createTextNode(prof));
		// In the name cell, valor holds the rut parameter; in the function cell, valor repeats the
		// function text.
		valor.appendChild(dataXML.createTextNode(request.getParameter("rut")));
		celda.appendChild(valor);
		fila.appendChild(celda);
		Element celda2 = fila.getOwnerDocument().createElement("celda");
		celda2.setAttribute("label","Funcion");
		Element valor2 = celda2.getOwnerDocument().createElement("valor");
		celda2.appendChild(valor2.getOwnerDocument().createTextNode(funcion));
		valor2.appendChild(dataXML.createTextNode(funcion));
		celda2.appendChild(valor2);
		fila.appendChild(celda2);
		
		// The row goes under the first equipo_medico element, after any rows already there.
		dataXML.getElementsByTagName("equipo_medico").item(0).appendChild(fila);
		// The match is exact and case-sensitive on the function description, unlike the C1 code
		// test used when the team is first built.
		if(funcion.equals("PRIMER CIRUJANO")){
			StringBuffer XML = new StringBuffer();
			XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
			XML.append("<data>\n");
			XML.append( " <medico_informante>" + escapaXml(prof) + "</medico_informante>\n");
			XML.append("</data>\n");
			Document equipoprofXML = Util.getDocumentFromString(XML.toString());
			Util.merge(dataXML, equipoprofXML);
		}
		request.setAttribute("dataXML", dataXML);
		RequestDispatcher rd = request.getRequestDispatcher("SvltISUC");
		rd.forward(request, response);
	}

	/**
	 * Replaces the five XML special characters with entities so a value can go into both element
	 * text and single-quoted attributes. Null returns null. Example: O'Brien & <x> becomes
	 * O&#39;Brien &amp; &lt;x&gt;. It is static and package-private, so other classes in the same
	 * package can call it without an instance.
	 */
	static String escapaXml(String texto) {
		if (texto == null) return null;
		StringBuffer sb = new StringBuffer(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
