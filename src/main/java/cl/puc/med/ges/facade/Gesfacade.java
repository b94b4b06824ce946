/*
 * Turns notification XML into Notificacion objects and sends notifications and GES pathology data
 * to storage and to a web service. parseNotificacion walks a DOM tree and fills the patient,
 * pathology, scalar fields, signature flags, care detail and provider, using es, esN and
 * getValorNodo to match names case-insensitively and read trimmed text. The notification readers
 * take an Element from NotificacionDAO, turn each notificacion element back into a string with
 * Comun and reparse it through getNotificacion. The pathology and diagnosis methods fill a
 * Hashtable with name, method and par1..parN keys for InvocadorWS.invocaWS and cast its reply to
 * Element or String.
 */
package cl.puc.med.ges.facade;

import cl.puc.med.Convenio;
import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.DesarrollosXMLJavaOracle.InvocadorWS;
import cl.puc.med.Diagnostico;
import cl.puc.med.Paciente;
import cl.puc.med.Persona;
import cl.puc.med.Prevision;
import cl.puc.med.ges.DetalleAtencionNotificacion;
import cl.puc.med.ges.Notificacion;
import cl.puc.med.ges.Patologia;
import cl.puc.med.ges.dao.NotificacionDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Gesfacade {

	/**
	 * Comun builds the DOM from the string and parseNotificacion does all the reading, so the
	 * Notificacion created first is replaced by the parsed one.
	 */
	public static Notificacion getNotificacion(String xml){
		Notificacion notificacion = new Notificacion();
		org.w3c.dom.Document doc;
		doc = Comun.getDocumentFromString(xml);
		notificacion = parseNotificacion(doc);
		return notificacion;
	}
	/**
	 * A null node or a node without children gives null, and callers treat that as "absent". Only
	 * the first child is read, trimmed.
	 */
	private static String getValorNodo(Node n){
		if(n!=null&&n.getFirstChild()!=null){
			return n.getFirstChild().getNodeValue().trim();
		}
		return null;
	}
	
	/**
	 * Tests the name only, case-insensitively. It is used for container elements, whose content
	 * lies in their children.
	 */
	private static boolean es(Node n, String nodeName){
		return (n!=null&&n.getNodeName().equalsIgnoreCase(nodeName));
	}
	/**
	 * Also needs a first child with a non-null value, so an empty leaf such as <calle/> fails and
	 * its setter is never called.
	 */
	private static boolean esN(Node n, String nodeName){
		return (n!=null&&n.getNodeName().equalsIgnoreCase(nodeName)&&n.getFirstChild()!=null&&n.getFirstChild().getNodeValue()!=null);
	}
	/**
	 * getElementsByTagName searches at any depth in document order, so each item(0) below is
	 * whichever element of that name comes first. For example, an atencion's tipo would be read if
	 * it came before the notification's own tipo. Lists that hold several kinds of element are
	 * filtered by requiring the parent to be named notificacion.
	 */
	public static Notificacion parseNotificacion(Document doc) {
		// Starts with sinonimo 0, and every field whose tag is missing keeps the Paciente default.
		Paciente paciente = new Paciente(0);
		Element element = doc.getDocumentElement();		
		Notificacion notificacion = new Notificacion();
		NodeList nl;
		
		nl = element.getElementsByTagName("paciente");
		for (int i = 0; i < nl.getLength(); i++) {
			Node nodo = nl.item(i);
			// The firma element also has a paciente child, and getElementsByTagName returns it
			// too; this parent test keeps only the patient block directly under notificacion.
			if (nodo.getParentNode().getNodeName().equalsIgnoreCase("notificacion")) {
				NodeList nlPaciente = nodo.getChildNodes();
				for (int j = 0; j < nlPaciente.getLength(); j++) {

					Node nodoDatosPac = nlPaciente.item(j);
					
					if(esN(nodoDatosPac, "sinonimo")){						
						// The sinonimo must be integer text. Anything else throws
						// NumberFormatException out of the whole parse.
						paciente.setSinonimo(Integer.parseInt(getValorNodo(nodoDatosPac)));
					}
					if(esN(nodoDatosPac, "nombre_completo")){						
						paciente.setNombres(getValorNodo(nodoDatosPac));
					}
					// Address children are flattened straight into Paciente fields; there is no
					// separate address object.
					if (es(nodoDatosPac, "direccion")) {
						NodeList nlDireccion = nodoDatosPac.getChildNodes();
						for (int k = 0; k < nlDireccion.getLength(); k++) {
							Node nodoDireccion = nlDireccion.item(k);
							
							if (esN(nodoDireccion, "calle")) {
								paciente.setCalle(getValorNodo(nodoDireccion));
							}
							if (esN(nodoDireccion, "numero")) {
								paciente.setNro(getValorNodo(nodoDireccion));
							}
							if (esN(nodoDireccion, "complemento_direccion")) {
								paciente.setComplementoDireccion(getValorNodo(nodoDireccion));
							}
							if (esN(nodoDireccion, "telefono")) {
								paciente.setFono(getValorNodo(nodoDireccion));
							}
							if (esN(nodoDireccion, "comuna")) {
								paciente.setDesComuna(getValorNodo(nodoDireccion));
							}
							if (esN(nodoDireccion, "ciudad")) {
								paciente.setDesCiudad(getValorNodo(nodoDireccion));
							}
						}
					}
					if (es(nodoDatosPac, "prevision")) {						
						NodeList nlPrevision = nodoDatosPac.getChildNodes();
						Prevision prevision = new Prevision();						
						for (int k = 0; k < nlPrevision.getLength(); k++) {														
							Node nodoPrevision = nlPrevision.item(k);							
							if (esN(nodoPrevision, "codigo")) {								
								// codigo is parsed as a long, so non-numeric text throws
								// NumberFormatException.
								prevision.setCodigo(Long.parseLong(getValorNodo(nodoPrevision)));
							}
							if (esN(nodoPrevision, "descripcion")) {
								prevision.setDescripcion(getValorNodo(nodoPrevision));
							}
							// Runs once for each child of prevision, so the same object is
							// attached once there is any child. An empty <prevision/> attaches
							// nothing.
							paciente.setPrevision(prevision);
						}
					}
					// Same shape as prevision: codigo parsed as a long, descripcion as text.
					if (es(nodoDatosPac, "convenio")) {						
						NodeList nlPrevision = nodoDatosPac.getChildNodes();
						Convenio convenio = new Convenio();						
						for (int k = 0; k < nlPrevision.getLength(); k++) {														
							Node nodoPrevision = nlPrevision.item(k);							
							if (esN(nodoPrevision, "codigo")) {								
								convenio.setCodigo(Long.parseLong(getValorNodo(nodoPrevision)));
							}
							if (esN(nodoPrevision, "descripcion")) {
								convenio.setDescripcion(getValorNodo(nodoPrevision));
							}
							paciente.setConvenio(convenio);
						}
					}
				}
			}
		}
		
		nl = element.getElementsByTagName("patologiaGES");
		// Created once outside the loop, so several direct patologiaGES blocks merge into one
		// Patologia, with later values overwriting earlier ones.
		Patologia patologia = new Patologia();
		for (int i = 0; i < nl.getLength(); i++) {
			Node nodo = nl.item(i);
			if (nodo.getParentNode().getNodeName().equalsIgnoreCase("notificacion")) {								
				NodeList nlPato = nodo.getChildNodes();
				for (int j = 0; j < nlPato.getLength(); j++) {					
					Node nodoPatologia = nlPato.item(j);
					if(esN(nodoPatologia, "codigo")){
						patologia.setCodigo(getValorNodo(nodoPatologia));
					}
					if(esN(nodoPatologia, "descripcion")){
						patologia.setDescripcion(getValorNodo(nodoPatologia));
					}
					if(esN(nodoPatologia, "codigo_cie10")){
						patologia.setCodigo_cie10(getValorNodo(nodoPatologia));
					}
					if(esN(nodoPatologia, "id_cie10")){
						patologia.setId_cie10(getValorNodo(nodoPatologia));
					}
					if(esN(nodoPatologia, "descripcion_cie10")){
						patologia.setDescripcion_cie10(getValorNodo(nodoPatologia));
					}
					
				}
			}
		}
		
		// correlativo is required: the code reads it with no null checks, so a missing or empty
		// tag throws, and non-integer text throws NumberFormatException.
		NodeList nlDatos = element.getElementsByTagName("correlativo");
		Node nodoDato = nlDatos.item(0);
		notificacion.setCorrelativo(Integer.parseInt(nodoDato.getFirstChild().getNodeValue().trim()));

		nlDatos = element.getElementsByTagName("fecha");
		nodoDato = nlDatos.item(0);
		// esN rejects a null item(0), so a missing fecha just leaves the field unset.
		if (esN(nodoDato, "fecha")) {
			notificacion.setFecha(getValorNodo(nodoDato));
		}
		
		nlDatos = element.getElementsByTagName("tipo");
		nodoDato = nlDatos.item(0);
		if (esN(nodoDato, "tipo")) {							
			notificacion.setTipo(getValorNodo(nodoDato));
		}
		// The motivo fields never stay unset: a missing or empty tag becomes the empty string.
		nlDatos = element.getElementsByTagName("motivo-notifica");
		nodoDato = nlDatos.item(0);
		if (esN(nodoDato, "motivo-notifica")) {
			notificacion.setMotivoNotifica(getValorNodo(nodoDato));
		}else{
			notificacion.setMotivoNotifica("");
		}
		nlDatos = element.getElementsByTagName("motivo-acepta");
		nodoDato = nlDatos.item(0);
		if (esN(nodoDato, "motivo-acepta")) {							
			notificacion.setMotivoAcepta(getValorNodo(nodoDato));
		}else{
			notificacion.setMotivoAcepta("");
		}
		nlDatos = element.getElementsByTagName("notificado");
		nodoDato = nlDatos.item(0);
		// notificado is required like correlativo. Any text other than "true" (in any case) sets
		// false.
		if (nodoDato.getFirstChild().getNodeValue().trim().equalsIgnoreCase("true")) {
			notificacion.setPacienteNotificado(true);
		}else{
			notificacion.setPacienteNotificado(false);
		}					
		nlDatos = element.getElementsByTagName("firma");					
		Node nodo = nlDatos.item(0);
		// firma is required. If its first occurrence is not a direct child of notificacion,
		// neither signature flag is read.
		if (nodo.getParentNode().getNodeName().equalsIgnoreCase("notificacion")) {
			NodeList nlFirma = nodo.getChildNodes();
			for (int j = 0; j < nlFirma.getLength(); j++) {
				Node nodoFirma = nlFirma.item(j);
				if (esN(nodoFirma, "medico")&&getValorNodo(nodoFirma)!=null) {
					// A flag is set only when the text is "true". Any other value leaves the
					// Notificacion default, so parseBoolean here always yields true.
					if(getValorNodo(nodoFirma).equalsIgnoreCase("true"))
						notificacion.setFirmaMedico(Boolean.parseBoolean(getValorNodo(nodoFirma)));
				}
				if (esN(nodoFirma, "paciente")&&getValorNodo(nodoFirma)!=null) {
					if(getValorNodo(nodoFirma).equalsIgnoreCase("true"))
						notificacion.setFirmaPaciente(Boolean.parseBoolean(getValorNodo(nodoFirma)));	
				}
			}
		}		
		nlDatos = element.getElementsByTagName("aceptacion");
		nodoDato = nlDatos.item(0);
		// aceptado holds one of three strings: "true", "false", or the literal text "null" for a
		// missing tag, an empty tag or any other value such as "yes".
		if (getValorNodo(nodoDato)!=null&&getValorNodo(nodoDato).equalsIgnoreCase("true"))
			notificacion.setAceptado("true");
		else if (getValorNodo(nodoDato)!=null&&getValorNodo(nodoDato).equalsIgnoreCase("false"))
			notificacion.setAceptado("false");
		else 
			notificacion.setAceptado("null");
		
		
		// Missing or empty observaciones and plantilla-constancia become "" rather than null.
		nlDatos = element.getElementsByTagName("observaciones");
		nodoDato = nlDatos.item(0);
		if(getValorNodo(nodoDato)!=null){
			notificacion.setObservaciones(getValorNodo(nodoDato));
		}else{
			notificacion.setObservaciones("");
		}
		nlDatos = element.getElementsByTagName("plantilla-constancia");
		nodoDato = nlDatos.item(0);
		if (getValorNodo(nodoDato)!=null) {							
			notificacion.setPlantillaConstancia(getValorNodo(nodoDato));
		}else{
			notificacion.setPlantillaConstancia("");
		}
		// The patient and pathology are attached even when no tags were found, so getPaciente and
		// getPatologia are never null after parsing.
		notificacion.setPaciente(paciente);
		notificacion.setPatologia(patologia);			
		nl = element.getElementsByTagName("atencion");
		DetalleAtencionNotificacion atencion = null;
		// Every atencion that is a direct child writes into one DetalleAtencionNotificacion, so
		// later ones overwrite earlier fields. Without one the notification has no detail.
		for (int i = 0; i < nl.getLength(); i++) {
			Node nodox = nl.item(i);
			if (nodox.getParentNode().getNodeName().equalsIgnoreCase("notificacion")) {
				if (atencion == null) atencion = new DetalleAtencionNotificacion();
				NodeList nlAtencion = nodox.getChildNodes();
				for (int j = 0; j < nlAtencion.getLength(); j++) {
					Node nodoAtencion = nlAtencion.item(j);
					
					// These leaf reads do not go through esN: each leaf must contain text, or
					// getFirstChild() returns null and the parse throws.
					if (nodoAtencion.getNodeName().equalsIgnoreCase("tipo")) {
						atencion.setTipo(nodoAtencion.getFirstChild().getNodeValue().trim());								
					}
					
					if (nodoAtencion.getNodeName().equalsIgnoreCase("numero")) {
						atencion.setNumero(nodoAtencion.getFirstChild().getNodeValue().trim());
					}								
					
					// centro, especialidad, subespecialidad and areainteres all use the same
					// codigo/descripcion pair, stored in their own fields.
					if (nodoAtencion.getNodeName().equalsIgnoreCase("centro")) {
						NodeList nlCentro = nodoAtencion.getChildNodes();
						for (int k = 0; k < nlCentro.getLength(); k++) {							
							Node nodoCentro = nlCentro.item(k);						
							if (nodoCentro.getNodeName().equalsIgnoreCase("codigo")) {
								atencion.setCentroCodigo(nodoCentro.getFirstChild().getNodeValue().trim());
							}														
							if (nodoCentro.getNodeName().equalsIgnoreCase("descripcion")) {
								atencion.setCentroDescripcion(nodoCentro.getFirstChild().getNodeValue().trim());
							}
						}
					}
					
					if (nodoAtencion.getNodeName().equalsIgnoreCase("especialidad")) {
						NodeList nlCentro = nodoAtencion.getChildNodes();
						for (int k = 0; k < nlCentro.getLength(); k++) {							
							Node nodoCentro = nlCentro.item(k);						
							if (nodoCentro.getNodeName().equalsIgnoreCase("codigo")) {
								atencion.setEspecialidadCodigo(nodoCentro.getFirstChild().getNodeValue().trim());
							}														
							if (nodoCentro.getNodeName().equalsIgnoreCase("descripcion")) {
								atencion.setEspecialidadDescripcion(nodoCentro.getFirstChild().getNodeValue().trim());							
							}
						}
					}
					
					if (nodoAtencion.getNodeName().equalsIgnoreCase("subespecialidad")) {
						NodeList nlCentro = nodoAtencion.getChildNodes();
						for (int k = 0; k < nlCentro.getLength(); k++) {							
							Node nodoCentro = nlCentro.item(k);						
							if (nodoCentro.getNodeName().equalsIgnoreCase("codigo")) {
								atencion.setSubespecialidadCodigo(nodoCentro.getFirstChild().getNodeValue().trim());
							}														
							if (nodoCentro.getNodeName().equalsIgnoreCase("descripcion")) {								
								atencion.setSubespecialidadDescripcion(nodoCentro.getFirstChild().getNodeValue().trim());
							}
						}
					}
					
					if (nodoAtencion.getNodeName().equalsIgnoreCase("areainteres")) {
						NodeList nlCentro = nodoAtencion.getChildNodes();
						for (int k = 0; k < nlCentro.getLength(); k++) {							
							Node nodoCentro = nlCentro.item(k);						
							if (nodoCentro.getNodeName().equalsIgnoreCase("codigo")) {
								atencion.setAreainteresCodigo(nodoCentro.getFirstChild().getNodeValue().trim());
							}														
							if (nodoCentro.getNodeName().equalsIgnoreCase("descripcion")) {
								atencion.setAreainteresDescripcion(nodoCentro.getFirstChild().getNodeValue().trim());
							}
						}
					}
				}
			}							
		}		
		// Stays null when no atencion is a direct child of notificacion.
		notificacion.setDetalleAtencionNotificacion(atencion);		
		nl = element.getElementsByTagName("medico");
		// The provider starts with sinonimo 0, which is kept when no direct medico holds a
		// sinonimo. The firma element's medico flag is filtered out by the parent test.
		Persona prestador = new Persona(0);
		for (int i = 0; i < nl.getLength(); i++) {
			nodo = nl.item(i);
			if (nodo.getParentNode().getNodeName().equalsIgnoreCase("notificacion")) {				
				NodeList nlPato = nodo.getChildNodes();
				for (int j = 0; j < nlPato.getLength(); j++) {					
					Node nodoPatologia = nlPato.item(j);					
					if(nodoPatologia.getNodeName().equalsIgnoreCase("sinonimo")){
						// The provider sinonimo must be integer text, or NumberFormatException
						// ends the parse.
						prestador.setSinonimo(Integer.parseInt(nodoPatologia.getFirstChild().getNodeValue().trim()));				
					}
				}
			}
		}		
		notificacion.setPrestador(prestador);
		return notificacion;
	}
	/**
	 * Returns null when the DAO reply holds no notificacion element. Otherwise only the first one
	 * is turned into text and reparsed. Errors from the DAO or the parse propagate.
	 */
	public static Notificacion obtenerUltimaNotificacionPaciente(int pers_sinonimo) throws Exception{
		Notificacion notificacion = null;
		Element respuesta = null;	
		NotificacionDAO notidao = new NotificacionDAO();				
		respuesta = notidao.obtenerUltimaNotificacionPaciente(pers_sinonimo);		
		NodeList nl = respuesta.getElementsByTagName("notificacion");					
		Element ele = (Element) nl.item(0);
		if(ele!=null){
			String xml = Comun.getStringFromElement(ele, "");
			notificacion = getNotificacion(xml);
		}			
		return notificacion;
	}
	
	/**
	 * Builds one Notificacion per notificacion element, in document order, and returns an empty
	 * list when there are none. A parse failure on any element aborts the whole call.
	 */
	public static ArrayList obtenerNotificacionesPaciente(int pers_sinonimo) throws Exception{
		ArrayList lista = new ArrayList();		
		Element respuesta = null;		
		NotificacionDAO notidao = new NotificacionDAO();		
		respuesta = notidao.obtenerNotificacionesPaciente(pers_sinonimo);
		NodeList nl = respuesta.getElementsByTagName("notificacion");					
		for (int i = 0; i < nl.getLength(); i++){
			Element ele = (Element) nl.item(i);
			String xml = Comun.getStringFromElement(ele, "");
			Notificacion notificacion = getNotificacion(xml);
			lista.add(notificacion);
		}		
		return lista;
	}
	public static String guardarNotificacion(Notificacion notificacion) throws Exception{
		// The Notificacion turns itself into XML, which is stored alongside the key columns.
		String strXML = notificacion.parseStringXML(notificacion);
		String respuesta = "";			
		NotificacionDAO notidao = new NotificacionDAO();
		// Needs a patient, a provider and a pathology whose codigo is integer text.
		// parseNotificacion always attaches all three, but a missing pathology codigo stays null
		// and Integer.parseInt then throws NumberFormatException.
		respuesta = notidao.insertNotificacion(notificacion.getCorrelativo(), notificacion.getPaciente().getSinonimo(), notificacion.getPrestador().getSinonimo(), Integer.parseInt(notificacion.getPatologia().getCodigo()), notificacion.getVigente(), strXML);				
		return respuesta;
	}
	public static String getNewCorrelativoNotificacion() throws Exception{
		String respuesta = "";			
		NotificacionDAO notidao = new NotificacionDAO();
		// The DAO's string is returned unchanged.
		respuesta = notidao.getNewCorrelativoNotificacion();		
		return respuesta;
	}
	/**
	 * Same argument mapping as guardarNotificacion, but writes through insertNONotificacion and
	 * declares no checked exception.
	 */
	public static String guardarNONotificacion(Notificacion notificacion){
		String strXML = notificacion.parseStringXML(notificacion);
		String respuesta = "";			
		NotificacionDAO notidao = new NotificacionDAO();
		respuesta = notidao.insertNONotificacion(notificacion.getCorrelativo(), notificacion.getPaciente().getSinonimo(), notificacion.getPrestador().getSinonimo(), Integer.parseInt(notificacion.getPatologia().getCodigo()), notificacion.getVigente(), strXML);				
		return respuesta;
	}
	public static String getNewCorrelativoNONotificacion() throws Exception{
		String respuesta = "";			
		NotificacionDAO notidao = new NotificacionDAO();
		// Returns the DAO's string unchanged, as in getNewCorrelativoNotificacion.
		respuesta = notidao.getNewCorrelativoNONotificacion();		
		return respuesta;
	}
	/**
	 * Keeps the notifications whose care detail number equals the given one, trimmed on both sides
	 * and compared case-insensitively; for example " 123 " matches "123". A null list gives an
	 * empty list, and notifications with no detail are skipped. Each element must be a
	 * Notificacion, and both numbers must be non-null.
	 */
	public ArrayList filtrarNotificacionesXAtencion(ArrayList inArrNotificacionesPaciente, String inStrNumeroAtencion){
		
		ArrayList loArrNotificacionesXAtencion = new ArrayList();

		if(inArrNotificacionesPaciente!=null){
			
			for(int i=0;i<inArrNotificacionesPaciente.size();i++){
			
				Notificacion loNotificacion = (Notificacion) inArrNotificacionesPaciente.get(i);

				if(loNotificacion.getDetalleAtencionNotificacion()!=null){
					
					if(loNotificacion.getDetalleAtencionNotificacion().getNumero().trim().equalsIgnoreCase(inStrNumeroAtencion.trim())){
						loArrNotificacionesXAtencion.add(loNotificacion);
					}
				}
			}					
		}
		return loArrNotificacionesXAtencion;
	}

	/**
	 * Asks the Ges service for one pathology. Concatenating with "" sends a null codigo as the
	 * text "null". A service failure is printed and rethrown as an Exception carrying its message.
	 */
	public static Patologia getPatologiaGes(String codigo) throws Exception{
	 Element respuesta = null;			
	 Patologia patologia = new Patologia();
	 Hashtable parametros = new Hashtable();
	 parametros.put("name","Ges");
	 parametros.put("method", "getPatologiaGes");
	 parametros.put("par1",""+codigo);
	 try{
		respuesta = (Element) InvocadorWS.invocaWS(parametros);		
	 }
	 catch(Exception e){
	 	e.printStackTrace(System.err);	 
		throw new Exception("No se pudo leer :"+e.getMessage());
	}
	 NodeList nl = respuesta.getElementsByTagName("acceso");					
	 // Every element child of every acceso goes into one table as name to trimmed text, so a
	 // repeated name keeps the last value. An empty child adds the fixed pair sin_valor=sin_valor
	 // instead of its own name; for example <acceso><edad>15</edad><sexo/></acceso> gives
	 // {edad=15, sin_valor=sin_valor}.
	 Hashtable ht = new Hashtable();
	 for (int i = 0; i < nl.getLength(); i++){	 	 
		Node nodoAcceso = nl.item(i);				
		NodeList nlAccesos = nodoAcceso.getChildNodes();		
		for (int j = 0; j <nlAccesos.getLength(); j++){		
			Node acceso = nlAccesos.item(j);
			// Type 1 is Node.ELEMENT_NODE, so whitespace text nodes between tags are skipped.
			if(acceso.getNodeType()==1){				
				if(acceso.getFirstChild()!=null){
					ht.put(acceso.getNodeName().trim(),acceso.getFirstChild().getNodeValue().trim());
				}else{
					ht.put("sin_valor","sin_valor");
				}								
			}			
		}				
	}
	 	 
	patologia.setAccesosGes(ht);
	
	nl = respuesta.getElementsByTagName("oportunidad");					
	
	for (int i = 0; i < nl.getLength(); i++){	 	 
		Node nodoAcceso = nl.item(i);				
		NodeList nlAccesos = nodoAcceso.getChildNodes();		
		
		for (int j = 0; j <nlAccesos.getLength(); j++){					
			Node accesoaux = nlAccesos.item(j);
			if(accesoaux.getNodeType()==1){			
				Element acceso =(Element) nlAccesos.item(j);								
				if(acceso.getNodeName().trim().equalsIgnoreCase("diagnostico")){
					// getAttribute returns "" for a missing attribute, so a missing cobertura
					// counts as false. If a stage appears more than once, the last occurrence
					// wins.
					String cobertura = acceso.getAttribute("cobertura").trim();
					if(cobertura.equalsIgnoreCase("true")){
						patologia.setCoberturaDiagnostico(true);
					}else{
						patologia.setCoberturaDiagnostico(false);
					}
				}
				if(acceso.getNodeName().trim().equalsIgnoreCase("tratamiento")){
					String cobertura = acceso.getAttribute("cobertura").trim();
					if(cobertura.equalsIgnoreCase("true")){
						patologia.setCoberturaTratamiento(true);
					}else{
						patologia.setCoberturaTratamiento(false);
					}
				}
				if(acceso.getNodeName().trim().equalsIgnoreCase("seguimiento")){
					String cobertura = acceso.getAttribute("cobertura").trim();
					if(cobertura.equalsIgnoreCase("true")){
						patologia.setCoberturaSeguimiento(true);
					}else{
						patologia.setCoberturaSeguimiento(false);
					}
				}
			}			
		}				
	}

	// codigo, nombre, id and vigente are each the first such element anywhere in the reply, and
	// all four are required. id must be integer text.
	NodeList nlDatos = respuesta.getElementsByTagName("codigo");					
	Node nodoDato = nlDatos.item(0);
	patologia.setCodigo(nodoDato.getFirstChild().getNodeValue().trim());
	nlDatos = respuesta.getElementsByTagName("nombre");					
	nodoDato = nlDatos.item(0);
	patologia.setDescripcion(nodoDato.getFirstChild().getNodeValue().trim());
	nlDatos = respuesta.getElementsByTagName("id");					
	nodoDato = nlDatos.item(0);
	patologia.setId(Integer.parseInt(nodoDato.getFirstChild().getNodeValue().trim()));	
	nlDatos = respuesta.getElementsByTagName("vigente");					
	nodoDato = nlDatos.item(0);
	patologia.setVigente(nodoDato.getFirstChild().getNodeValue().trim());
	return patologia;
  }
  /**
   * Sends par1..par5 in the order sinonimo, codigo, nombre, datos, vigente, with nulls sent as
   * "null". The service reply is cast to String, and failures are rethrown as Exception.
   */
  public static String actualizarPatologiaGES(int sinonimo, String codigo,String nombre,String datos,String vigente)throws Exception{
	  String respuesta = "";
	  Hashtable parametros = new Hashtable();		
		parametros.put("name","Ges");
	 	parametros.put("method", "actualizarPatologiaGES");
	 	parametros.put("par1",""+sinonimo);
	 	parametros.put("par2",""+codigo);
	 	parametros.put("par3",""+nombre);
	 	parametros.put("par4",""+datos);
	 	parametros.put("par5",""+vigente);
	 	 try{	 	 	
	 	 	respuesta = (String) InvocadorWS.invocaWS(parametros);
	 	 	return respuesta;
	 	 }
	 	 catch(Exception e){
	 	 	e.printStackTrace(System.err);	 
			throw new Exception("No se pudo leer :"+e.getMessage());
	 	 }	 	 
	}
	/**
	 * Queries the PATOLOGIA_GES-DIAGNOSTICO relation for the pathology code. Each item's parentid,
	 * value and text attributes become one Diagnostico. A service failure returns an empty Vector
	 * instead of throwing.
	 */
	public static Vector getDiagnAsociados(String codigo_patologia){	
	  	Vector vec = new Vector();
	  	Hashtable parametros = new Hashtable();
	  	
	  	parametros.put("name","Terminologia");
	  	parametros.put("method", "query");
	  	parametros.put("par1","PATOLOGIA_GES-DIAGNOSTICO");
	  	parametros.put("par2","true");
	  	parametros.put("par3",codigo_patologia);
		Element respuesta = null;
	  	try{
	  	  respuesta = (Element) InvocadorWS.invocaWS(parametros);
	  	  
	  	}
	  	catch(Exception e){
	  		e.printStackTrace(System.err);
	  		return vec;
	  	}
	  	NodeList nl = respuesta.getElementsByTagName("item"); 
	  	for (int i = 0; i < nl.getLength(); i++){	 
	  		Element e1 = (Element)nl.item(i);
	  		// parentid must be integer text. A missing attribute gives "", which makes
	  		// Integer.parseInt throw.
	  		int id = Integer.parseInt(e1.getAttribute("parentid"));
		 	String sinonimo =e1.getAttribute("value");
		 	String descripcion = e1.getAttribute("text");
		 	Diagnostico diag = new Diagnostico(id, sinonimo, descripcion);
		 		vec.add(diag);
	  	}		           	  
	  	
	  return vec;	  	
	}
	public static String getNewCorrelativoPatologia() throws Exception{
	 	String respuesta	= "";
	 	Hashtable parametros = new Hashtable();		
	 	parametros.put("name","Ges");
	 	parametros.put("method", "getNewCorrelativoPatologia");
	 	 try{
	 	 	
	 	 	// The new correlative comes back as the service's string, cast unchanged.
	 	 	respuesta = (String) InvocadorWS.invocaWS(parametros);
	 	 	return respuesta;
	 	 }
	 	 catch(Exception e){
	 	 	e.printStackTrace(System.err);	 
			throw new Exception("No se pudo leer :"+e.getMessage());
	 	 }	 	 
	 }
	/**
	 * Unlike actualizarPatologiaGES, par3 carries vigente and par4 carries datos. The parameters
	 * are printed to standard output before the call.
	 */
	public static String insertaPatologiaGes(int sinonimo,String nombre,String datos,String vigente) throws Exception{
	   String respuesta = "";
	   Hashtable parametros = new Hashtable();		
	   parametros.put("name","Ges");
	   parametros.put("method", "insertaPatologiaGes");
	   parametros.put("par1",""+sinonimo);
	   parametros.put("par2",""+nombre);
	   parametros.put("par3",""+vigente);
	   parametros.put("par4",""+datos);
	   System.out.println(parametros);
	   try{
		   
		   respuesta = (String) InvocadorWS.invocaWS(parametros);
		   return respuesta;
	   }
	   catch(Exception e){
	   	  e.printStackTrace(System.err);	 
		  throw new Exception("No se pudo leer :"+e.getMessage());
	   }
	}
	/**
	 * Failures are wrapped in an unchecked RuntimeException that keeps the cause, so callers need
	 * no throws clause.
	 */
	public static String EliminaDiagnAsociados(String codigo_pat_diag,String usuario){
		  Vector vec = new Vector();
		  Hashtable parametros = new Hashtable();
		  parametros.put("name","Terminologia");
		  parametros.put("method", "deleteTerm");
		  parametros.put("par1","PATOLOGIA_GES-DIAGNOSTICO");
		  parametros.put("par2",codigo_pat_diag);
		  parametros.put("par3",usuario);
		  System.out.println(parametros);
		  String respuesta = "";
		  try{
		  		  
		  	respuesta = (String) InvocadorWS.invocaWS(parametros);
		  	
		  }
		  catch(Exception e){
		  	e.printStackTrace(System.err);
		  	throw new RuntimeException("No se pudo leer :"+e.getMessage(), e);
		  }
		  
		return respuesta;
	}
	
	/**
	 * Adds a relation row: par2 is the user, par4 the pathology and par5 the code taken from
	 * diagn, while par3 and par6 are sent empty. Failures are wrapped like those of
	 * EliminaDiagnAsociados.
	 */
	public static String AgregaDiagnAsociados(String sin_patologia,String diagn,String usuario){
		  Vector vec = new Vector();
		  Hashtable parametros = new Hashtable();
		  parametros.put("name","Terminologia");
		  parametros.put("method", "addTerm");
		  parametros.put("par1","PATOLOGIA_GES-DIAGNOSTICO");		  
		  parametros.put("par2",usuario);
		  parametros.put("par3","");
		  parametros.put("par4",sin_patologia);
		  // the diagnosis code is the text between '[' and ']'
		  String[] arrDiagn = diagn.split("\\[");
		  // For "Name [X1] more", the split on '[' gives ["Name ", "X1] more"] and the split on
		  // ']' gives "X1". Text without '[' has no element [1] and throws
		  // ArrayIndexOutOfBoundsException.
		  String[] arrDiagn2 = arrDiagn[1].split("\\]");		  
		  parametros.put("par5",arrDiagn2[0]);
		  parametros.put("par6","");
		  String respuesta = "";
		  try{
		  		  
		  	respuesta = (String) InvocadorWS.invocaWS(parametros);
		  	
		  }
		  catch(Exception e){
		  	e.printStackTrace(System.err);
		  	throw new RuntimeException("No se pudo leer :"+e.getMessage(), e);
		  }
		  
		return respuesta;
	}
}
