/*
 * Models a notification record tying a patient, a provider, one or several pathologies, signature
 * flags and free-text reasons. It serializes that record to an XML string by hand. Both
 * serializers take the Notificacion to write as an argument rather than using this. They build the
 * text through repeated StringBuffer appends, escaping text values with escaparXML. parseStringXML
 * writes the single patologia field, while parseXMLtoStringVariasPatologias writes the patologias
 * list instead. Apart from that they share the same element order and optional sections.
 */
package cl.puc.med.ges;

import cl.puc.med.Paciente;
import cl.puc.med.Persona;
import cl.puc.med.util.StringUtils;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class Notificacion {

	private int correlativo;
	private Paciente paciente;
	private String fecha;
	private Persona prestador;
	/**
	 * Read only by parseStringXML, which dereferences it without a null check, so it must be set
	 * before that call.
	 */
	private Patologia patologia;
	private String vigente;
	/**
	 * Stored and returned as given. Neither serializer writes it.
	 */
	private Document datos;
	/**
	 * Written as the tipo element right after fecha in both serializers.
	 */
	private String Tipo;
	/**
	 * Appended with StringBuffer.append(boolean), so the notificado element holds the literal text
	 * true or false.
	 */
	private boolean PacienteNotificado; 
	
	/**
	 * Controls whether an aceptacion element appears at all: null leaves it out, and any other
	 * value is escaped and written.
	 */
	private String aceptado;
	
	private boolean firmaMedico;
	private boolean firmaPaciente;
	private String observaciones;
	private String plantillaConstancia;
	/**
	 * When null, the atencion element is omitted entirely.
	 */
	private DetalleAtencionNotificacion detalleAtencionNotificacion;
	private String motivoAcepta;
	private String motivoNotifica;
	/**
	 * Raw list read only by parseXMLtoStringVariasPatologias. Each element is cast to Patologia
	 * there, so any other element type throws ClassCastException mid-build. The list must be
	 * non-null because isEmpty is called on it.
	 */
	private ArrayList patologias;
	
	
	
	
	
	
	public void setCorrelativo(int correlativo){
		this.correlativo = correlativo;	
	}
	
	public int getCorrelativo(){
		return correlativo;	
	}
		
	public void setPaciente(Paciente paciente){
		this.paciente = paciente;	
	}	
	
	public Paciente getPaciente(){
		return paciente;	
	}	

	public void setFecha(String fecha){
		this.fecha = fecha;	
	}	
	
	public String getFecha(){
		return fecha;	
	}	
	
	public void setPrestador(Persona prestador){
		this.prestador = prestador;	
	}	
	
	public Persona getPrestador(){
		return prestador;	
	}	
	
	public void setPatologia(Patologia patologia){
		this.patologia = patologia;	
	}	
	
	public Patologia getPatologia(){
		return patologia;	
	}	

	public void setVigente(String vigente){
		this.vigente = vigente;	
	}	
	
	public String getVigente(){
		return vigente;	
	}	
	
	public void setDatos(Document datos){
		this.datos = datos;	
	}	
	
	public Document getDatos(){
		return datos;	
	}	

	public void setTipo(String Tipo){
		this.Tipo = Tipo;	
	}	
	
	public String getTipo(){
		return Tipo;	
	}	
	
	public void setPacienteNotificado(boolean PacienteNotificado){
		this.PacienteNotificado = PacienteNotificado;	
	}	
	
	public boolean isPacienteNotificado(){
		return PacienteNotificado;	
	}	
		
	public void setFirmaMedico(boolean firmaMedico){
		this.firmaMedico = firmaMedico;	
	}	
	
	public boolean isFirmaMedico(){
		return firmaMedico;	
	}
		
	
    public void setFirmaPaciente(boolean firmaPaciente){
		this.firmaPaciente = firmaPaciente;	
	}	
	
	public boolean isFirmaPaciente(){
		return firmaPaciente;	
	}
	
	public void setObservaciones(String observaciones){
		this.observaciones = observaciones;	
	}
		
	public String getObservaciones(){
		return observaciones;	
	}		
	
	public void setPlantillaConstancia(String plantillaConstancia){
		this.plantillaConstancia = plantillaConstancia;	
	}
		
	public String getPlantillaConstancia(){
		return plantillaConstancia;	
	}		
	
	public void setDetalleAtencionNotificacion(DetalleAtencionNotificacion detalleAtencionNotificacion){
		this.detalleAtencionNotificacion = detalleAtencionNotificacion;	
	}
		
	public DetalleAtencionNotificacion getDetalleAtencionNotificacion(){
		return detalleAtencionNotificacion;	
	}		
	
    /**
     * Element order is correlativo, fecha, tipo, patologiaGES, notificado, firma, optional
     * aceptacion, observaciones, plantilla-constancia, optional paciente, optional atencion,
     * motivo-notifica, motivo-acepta, then medico. For example, correlativo 12 starts the output
     * as <notificacion><correlativo>12</correlativo>. The patologiaGES element stays open here so
     * optional CIE-10 children can follow.
     */
    public String parseStringXML(Notificacion notificacion) {
		String xmlsalida = 
			new StringBuffer(
				"<notificacion><correlativo>").append(
					notificacion.getCorrelativo()).append(
							"</correlativo>").append(
			"<fecha>").append(escaparXML(notificacion.getFecha())).append(
			"</fecha>").append(
			"<tipo>").append(escaparXML(notificacion.getTipo())).append(
			"</tipo>").append(
			"<patologiaGES>").append(
					"<codigo>").append(
							escaparXML(notificacion.getPatologia().getCodigo())).append(
									"</codigo>").append(
									"<descripcion>").append(
									escaparXML(notificacion.getPatologia().getDescripcion())).append(
			"</descripcion>").toString();
	
    // Each CIE-10 child is written only when its value is non-null, in the fixed order
    // codigo_cie10, id_cie10, descripcion_cie10, before patologiaGES is closed.
    if(notificacion.getPatologia().getCodigo_cie10()!= null)
    	xmlsalida = new StringBuffer(xmlsalida).append("<codigo_cie10>").append(
                escaparXML(notificacion.getPatologia().getCodigo_cie10())).append(
                        "</codigo_cie10>").toString();
    if(notificacion.getPatologia().getId_cie10()!= null)
    	xmlsalida = new StringBuffer(xmlsalida).append("<id_cie10>").append(
                escaparXML(notificacion.getPatologia().getId_cie10())).append(
                        "</id_cie10>").toString();
    
    if(notificacion.getPatologia().getDescripcion_cie10()!= null)
    	xmlsalida = new StringBuffer(xmlsalida).append("<descripcion_cie10>").append(
                escaparXML(notificacion.getPatologia().getDescripcion_cie10())).append(
                        "</descripcion_cie10>").toString();
	
	// Closes patologiaGES; the three flags are written as true or false text inside notificado and
	// firma.
	xmlsalida = new StringBuffer(xmlsalida).append(	
					"</patologiaGES><notificado>").append(
									notificacion.isPacienteNotificado()).append(
															"</notificado>").append(
																	"<firma><medico>").append(
							notificacion.isFirmaMedico()).append(
									"</medico>").append(
							"<paciente>").append(
							notificacion.isFirmaPaciente()).append(
									"</paciente></firma>").toString();
		   
   // aceptacion appears only for a non-null value, so consumers must treat it as optional.
   if(notificacion.getAceptado() != null)
		   xmlsalida = new StringBuffer(xmlsalida).append("<aceptacion>").append
	       (escaparXML(notificacion.getAceptado())).append("</aceptacion>").toString();
	  
		   // These two elements are always written. escaparXML returns null for null input, and
		   // StringBuffer.append writes that as the text "null", so a missing observation reads
		   // "<observaciones>null</observaciones>".
		   xmlsalida = new StringBuffer(xmlsalida).append(	"<observaciones>").append(
			        escaparXML(notificacion.getObservaciones())).append("</observaciones>").append(
				    "<plantilla-constancia>").append(escaparXML(notificacion.getPlantillaConstancia())).append(
				    		"</plantilla-constancia>").toString();			

	
	// The whole paciente element, including direccion, is emitted only when a patient is set;
	// otherwise it is left out.
	if(notificacion.getPaciente()!=null){
		
		// Each address and phone value is passed through StringUtils.parseString with an empty
		// default, and the result is then checked against the literal word null.
		String calle = StringUtils.parseString(
				notificacion.getPaciente().getDireccionCalle(), ""); 
		String numero = StringUtils.parseString(
				notificacion.getPaciente().getDireccionNro(), ""); 
		String compdir = StringUtils.parseString(
				notificacion.getPaciente().getDirComplemento(), ""); 	
		String fono = StringUtils.parseString(
				notificacion.getPaciente().getFono(), "");
		String comuna = StringUtils.parseString(
				notificacion.getPaciente().getDesComuna(), "");
		String ciudad = StringUtils.parseString(
				notificacion.getPaciente().getDesCiudad(), "");
			
		// Any value equal to "null" in any case, such as "NULL" or "Null", is blanked. A stored
		// placeholder word therefore becomes an empty element instead of visible text.
		if(calle.equalsIgnoreCase("null"))
			calle = "";
		if(numero.equalsIgnoreCase("null"))
			numero = "";	
		if(compdir.equalsIgnoreCase("null"))
		    compdir = "";
		if(fono.equalsIgnoreCase("null"))
		    fono = "";
		if(comuna.equalsIgnoreCase("null"))
			comuna = "";
		if(ciudad.equalsIgnoreCase("null"))
			ciudad = "";
					
		// sinonimo is appended without escaping, while nombre_completo and rut are escaped.
		xmlsalida = new StringBuffer(xmlsalida).append(
			"<paciente><sinonimo>").append (
					notificacion.getPaciente().getSinonimo()).append (
                            "</sinonimo>").
                            append("<nombre_completo>").append (
                                    escaparXML(notificacion.getPaciente().getNombreCompleto())).append (
                                            "</nombre_completo>").
                                            append("<rut>").append (
                                                    escaparXML(notificacion.getPaciente().getRut())).append (
                                                            "</rut>").toString ();
	// direccion always carries all six children, in the order calle, numero,
	// complemento_direccion, telefono, comuna, ciudad, each possibly empty after the blanking
	// above.
	xmlsalida = new StringBuffer(xmlsalida).append(
			"<direccion>").append(
			"<calle>").append(escaparXML(calle)).append(
			"</calle>").append(
					"<numero>").append(escaparXML(numero)).append(
			"</numero>").append(
		    "<complemento_direccion>").append(escaparXML(compdir)).append(
		    "</complemento_direccion>").append(
			"<telefono>").append(escaparXML(fono)).append(
			"</telefono>").append(
			"<comuna>").append(escaparXML(comuna)).append(
			"</comuna>").append(
		    "<ciudad>").append(escaparXML(ciudad)).append(
		    "</ciudad>").append(
			"</direccion>").toString();
	
	// prevision, with codigo, descripcion and tipo, is written only when the patient has one.
	if(notificacion.getPaciente().getPrevision()!= null){	
	    xmlsalida = new StringBuffer(xmlsalida).append(
						"<prevision>").append(
								"<codigo>").append(escaparXML(notificacion.getPaciente().getPrevision().getCodigo())).append(
										"</codigo>").append(
												"<descripcion>").append(escaparXML(notificacion.getPaciente().getPrevision().getDescripcion())).append(
														"</descripcion>").append( 
																"<tipo>").append(escaparXML(notificacion.getPaciente().getPrevision().getTipo())).append(
		"</tipo>").append(
		"</prevision>").toString();
	}
	
	// convenio, with codigo and descripcion, is written only when the patient has one, after any
	// prevision.
	if(notificacion.getPaciente().getConvenio()!= null){
		
		 xmlsalida = new StringBuffer(xmlsalida).append(
																"<convenio>").append(
																		"<codigo>").append(escaparXML(notificacion.getPaciente().getConvenio().getCodigo())).append(
																"</codigo>").append(
																"<descripcion>").append(escaparXML(notificacion.getPaciente().getConvenio().getDescripcion())).append(
																"</descripcion>").append(
																		"</convenio>").toString();
	}
		
	
	// Closing paciente inside the if keeps tags balanced: it is opened and closed only when a
	// patient exists.
	xmlsalida = new StringBuffer(xmlsalida).append("</paciente>").toString();
				
	}	
	
	
	// Only tipo and numero of the detail bean are written, wrapped in atencion.
	if(notificacion.getDetalleAtencionNotificacion()!= null){
		 	
		 xmlsalida = new StringBuffer(xmlsalida).append(
				 										"<atencion>").append(
				 												"<tipo>").append(escaparXML(notificacion.getDetalleAtencionNotificacion().getTipo())).append(
				 														"</tipo>").append(
				 																"<numero>").append(escaparXML(notificacion.getDetalleAtencionNotificacion().getNumero())).append(
				 																		"</numero>").append(
				 																				"</atencion>").toString();	
		 	
	}
	
	
	// The two reason elements are always written; null gives the text "null". This step also opens
	// medico, which the final append always closes, so medico is present but empty when no
	// prestador is set.
	xmlsalida = new StringBuffer(xmlsalida).append(
	  "<motivo-notifica>").append(escaparXML(notificacion.getMotivoNotifica())).append(
	 "</motivo-notifica>").append(
	  "<motivo-acepta>").append(escaparXML(notificacion.getMotivoAcepta())).append(
	 "</motivo-acepta>").append(
		"<medico>").toString();
	
	
	// The provider's phone gets the same normalization as the patient's, so a stored "null" word
	// becomes an empty telefono.
	if(notificacion.getPrestador()!= null){
	   	String fono = StringUtils.parseString(
			notificacion.getPrestador().getFono(), "");
		
		if(fono.equalsIgnoreCase("null"))
		   fono = "";
			
	
		
	  // Provider children go inside the already-open medico element in the order sinonimo,
	  // nombre_completo, rut, telefono; sinonimo is appended unescaped.
	  xmlsalida = new StringBuffer(xmlsalida).append(
				"<sinonimo>").append (
						notificacion.getPrestador().getSinonimo ()).append (
						"</sinonimo>").append (
								"<nombre_completo>").append (
						escaparXML(notificacion.getPrestador().getNombreCompleto())).append (
														"</nombre_completo>").append (
														"<rut>").append(escaparXML(notificacion.getPrestador().getRut())).append(
															"</rut>").append(
																	"<telefono>").append(escaparXML(fono)).append("</telefono>").toString();
	}
	
	// Closes medico and the root together. Every preceding branch has closed its own elements, so
	// the result is a single well-formed notificacion element.
	xmlsalida = new StringBuffer(xmlsalida).append("</medico></notificacion>").toString();	

		
	// The caller receives text only; nothing here parses it, so structural problems surface
	// wherever it is parsed later.
	return xmlsalida;
}
    
    public void setMotivoAcepta(String motivoAcepta){
		this.motivoAcepta = motivoAcepta;	
	}
		
	public String getMotivoAcepta(){
		return motivoAcepta;	
	}	
	
	public void setMotivoNotifica(String motivoNotifica){
		this.motivoNotifica = motivoNotifica;	
	}
		
	public String getMotivoNotifica(){
		return motivoNotifica;	
	}	
	
	public void setPatologias(ArrayList patologias){
		this.patologias = patologias;	
	}
		
	public ArrayList getPatologias(){
		return patologias;	
	}		
	
	/**
	 * Same layout as parseStringXML, except that a patologiasGES wrapper holds one patologiaGES
	 * per list element and the single patologia field is ignored. An empty list yields
	 * <patologiasGES></patologiasGES>. A null list throws before anything is returned.
	 */
	public String parseXMLtoStringVariasPatologias(Notificacion notificacion) {
		String xmlsalida = 
			new StringBuffer(
				"<notificacion><correlativo>").append(
					notificacion.getCorrelativo()).append(
							"</correlativo>").append(
			"<fecha>").append(escaparXML(notificacion.getFecha())).append(
			"</fecha>").append(
			"<tipo>").append(escaparXML(notificacion.getTipo())).append(
			"</tipo>").append(
			"<patologiasGES>").toString();
			
		// Patologias
		if(!notificacion.getPatologias().isEmpty()){
			
			// The list is re-read through the getter on each pass, so entries come out in list
			// order. For example, two pathologies give two sibling patologiaGES elements.
			for(int i=0; i<notificacion.getPatologias().size();i++){
				
				// The raw list needs this cast; each element must be a Patologia.
				Patologia patologia = (Patologia)notificacion.getPatologias().get(i);
			    xmlsalida = new StringBuffer(xmlsalida).append(
					    "<patologiaGES>").append(
							    "<codigo>").append(
							    		escaparXML(patologia.getCodigo())).append(
								"</codigo>").append(
						        "<descripcion>").append(
								escaparXML(patologia.getDescripcion())).append(
			    "</descripcion>").toString();
			
				// Per pathology, CIE-10 children appear only when non-null, in the same order as
				// in the single-pathology output.
				if(patologia.getCodigo_cie10()!= null)
			    	xmlsalida = new StringBuffer(xmlsalida).append("<codigo_cie10>").append(
			    			escaparXML(patologia.getCodigo_cie10())).append(
			                "</codigo_cie10>").toString();
				if(patologia.getId_cie10()!= null)
			    	xmlsalida = new StringBuffer(xmlsalida).append("<id_cie10>").append(
			    			escaparXML(patologia.getId_cie10())).append(
			                "</id_cie10>").toString();
	    
				if(patologia.getDescripcion_cie10()!= null)
			    	xmlsalida = new StringBuffer(xmlsalida).append("<descripcion_cie10>").append(
			    			escaparXML(patologia.getDescripcion_cie10())).append(
			                        "</descripcion_cie10>").toString();
		
				// Closing each patologiaGES inside the loop keeps every entry self-contained
				// before the next one opens.
				xmlsalida = new StringBuffer(xmlsalida).append(	
						"</patologiaGES>").toString();
			}
			
		}
		
		
		// Closes the wrapper, then writes notificado and firma as true or false text, exactly as
		// in the single-pathology case.
		xmlsalida = new StringBuffer(xmlsalida).append(	
					"</patologiasGES><notificado>").append(
									notificacion.isPacienteNotificado()).append(
															"</notificado>").append(
																	"<firma><medico>").append(
							notificacion.isFirmaMedico()).append(
									"</medico>").append(
							"<paciente>").append(
							notificacion.isFirmaPaciente()).append(
									"</paciente></firma>").toString();
		   
		   // aceptacion is again optional and skipped when null.
		   if(notificacion.getAceptado() != null)
		   xmlsalida = new StringBuffer(xmlsalida).append("<aceptacion>").append
	       (escaparXML(notificacion.getAceptado())).append("</aceptacion>").toString();
	  
	// observaciones and plantilla-constancia are always present, with "null" text for null values.
	xmlsalida = new StringBuffer(xmlsalida).append(	"<observaciones>").append(
		        escaparXML(notificacion.getObservaciones())).append("</observaciones>").append(
			    "<plantilla-constancia>").append(escaparXML(notificacion.getPlantillaConstancia())).append(
			    		"</plantilla-constancia>").toString();			

	
	// The patient block repeats parseStringXML's: fields are normalized with placeholder words
	// blanked, then direccion and the optional prevision and convenio are written. Edits to one
	// serializer's patient output need matching edits here to keep both formats aligned.
	if(notificacion.getPaciente()!=null){
		
		String calle = StringUtils.parseString(
				notificacion.getPaciente().getDireccionCalle(), ""); 
		String numero = StringUtils.parseString(
				notificacion.getPaciente().getDireccionNro(), ""); 
		String compdir = StringUtils.parseString(
				notificacion.getPaciente().getDirComplemento(), ""); 	
		String fono = StringUtils.parseString(
				notificacion.getPaciente().getFono(), "");
		String comuna = StringUtils.parseString(
				notificacion.getPaciente().getDesComuna(), "");
		String ciudad = StringUtils.parseString(
				notificacion.getPaciente().getDesCiudad(), "");
			
		// Case-insensitive match, so "NULL" and "null" both become empty strings.
		if(calle.equalsIgnoreCase("null"))
			calle = "";
		if(numero.equalsIgnoreCase("null"))
			numero = "";	
		if(compdir.equalsIgnoreCase("null"))
		    compdir = "";
		if(fono.equalsIgnoreCase("null"))
		    fono = "";
		if(comuna.equalsIgnoreCase("null"))
			comuna = "";
		if(ciudad.equalsIgnoreCase("null"))
			ciudad = "";
					
		// sinonimo is unescaped here too, and nombre_completo and rut are escaped.
		xmlsalida = new StringBuffer(xmlsalida).append(
			"<paciente><sinonimo>").append (
					notificacion.getPaciente().getSinonimo()).append (
                            "</sinonimo>").
                            append("<nombre_completo>").append (
                                    escaparXML(notificacion.getPaciente().getNombreCompleto())).append (
                                            "</nombre_completo>").
                                            append("<rut>").append (
                                                    escaparXML(notificacion.getPaciente().getRut())).append (
                                                            "</rut>").toString ();
	// All six direccion children are always written, possibly empty.
	xmlsalida = new StringBuffer(xmlsalida).append(
			"<direccion>").append(
			"<calle>").append(escaparXML(calle)).append(
			"</calle>").append(
					"<numero>").append(escaparXML(numero)).append(
			"</numero>").append(
		    "<complemento_direccion>").append(escaparXML(compdir)).append(
		    "</complemento_direccion>").append(
			"<telefono>").append(escaparXML(fono)).append(
			"</telefono>").append(
			"<comuna>").append(escaparXML(comuna)).append(
			"</comuna>").append(
		    "<ciudad>").append(escaparXML(ciudad)).append(
		    "</ciudad>").append(
			"</direccion>").toString();
	
	// prevision is written only when present.
	if(notificacion.getPaciente().getPrevision()!= null){	
	    xmlsalida = new StringBuffer(xmlsalida).append(
						"<prevision>").append(
								"<codigo>").append(escaparXML(notificacion.getPaciente().getPrevision().getCodigo())).append(
										"</codigo>").append(
												"<descripcion>").append(escaparXML(notificacion.getPaciente().getPrevision().getDescripcion())).append(
														"</descripcion>").append( 
																"<tipo>").append(escaparXML(notificacion.getPaciente().getPrevision().getTipo())).append(
		"</tipo>").append(
		"</prevision>").toString();
	}
	
	// convenio is written only when present, after prevision.
	if(notificacion.getPaciente().getConvenio()!= null){
		
		 xmlsalida = new StringBuffer(xmlsalida).append(
																"<convenio>").append(
																		"<codigo>").append(escaparXML(notificacion.getPaciente().getConvenio().getCodigo())).append(
																"</codigo>").append(
																"<descripcion>").append(escaparXML(notificacion.getPaciente().getConvenio().getDescripcion())).append(
																"</descripcion>").append(
																		"</convenio>").toString();
	}
		
	
	// Closed only inside the patient branch, matching its opening tag.
	xmlsalida = new StringBuffer(xmlsalida).append("</paciente>").toString();
				
	}	
	
	
	// atencion is omitted when no detail bean is set.
	if(notificacion.getDetalleAtencionNotificacion()!= null){
		 	
		 xmlsalida = new StringBuffer(xmlsalida).append(
				 										"<atencion>").append(
				 												"<tipo>").append(escaparXML(notificacion.getDetalleAtencionNotificacion().getTipo())).append(
				 														"</tipo>").append(
				 																"<numero>").append(escaparXML(notificacion.getDetalleAtencionNotificacion().getNumero())).append(
				 																		"</numero>").append(
				 																				"</atencion>").toString();	
		 	
	}
	
	
	// Opens medico unconditionally; the closing tag comes with the root at the end.
	xmlsalida = new StringBuffer(xmlsalida).append(
	  "<motivo-notifica>").append(escaparXML(notificacion.getMotivoNotifica())).append(
	 "</motivo-notifica>").append(
	  "<motivo-acepta>").append(escaparXML(notificacion.getMotivoAcepta())).append(
	 "</motivo-acepta>").append(
		"<medico>").toString();
	
	
	// Provider data fills medico only when a prestador exists, with its phone normalized the same
	// way.
	if(notificacion.getPrestador()!= null){
	   	String fono = StringUtils.parseString(
			notificacion.getPrestador().getFono(), "");
		
		if(fono.equalsIgnoreCase("null"))
		   fono = "";
			
	
		
	  xmlsalida = new StringBuffer(xmlsalida).append(
				"<sinonimo>").append (
						notificacion.getPrestador().getSinonimo ()).append (
						"</sinonimo>").append (
								"<nombre_completo>").append (
						escaparXML(notificacion.getPrestador().getNombreCompleto())).append (
														"</nombre_completo>").append (
														"<rut>").append(escaparXML(notificacion.getPrestador().getRut())).append(
															"</rut>").append(
																	"<telefono>").append(escaparXML(fono)).append("</telefono>").toString();
	}
	
	// Final closing tags; the root closes last, after medico.
	xmlsalida = new StringBuffer(xmlsalida).append("</medico></notificacion>").toString();	

		
	return xmlsalida;
}

	/**
	 * Takes Object so that non-string values are escaped through toString. Characters are replaced
	 * one at a time, so input is never treated as already escaped. For example, "&lt;" becomes
	 * "&amp;lt;" and "O'Hara & Co" becomes "O&apos;Hara &amp; Co". Null returns null.
	 */
	private static String escaparXML(Object valor) {
		if (valor == null)
			return null;
		String texto = valor.toString();
		// The buffer is sized to the input length as a starting capacity; it grows when entities
		// lengthen the text, for example "&" becoming five characters.
		StringBuffer salida = new StringBuffer(texto.length());
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			switch (c) {
				case '&': salida.append("&amp;"); break;
				case '<': salida.append("&lt;"); break;
				case '>': salida.append("&gt;"); break;
				case '"': salida.append("&quot;"); break;
				case '\'': salida.append("&apos;"); break;
				default: salida.append(c);
			}
		}
		return salida.toString();
	}

	/**
	 * The stored value decides whether either serializer emits an aceptacion element.
	 */
	public void setAceptado(String aceptado){
		this.aceptado = aceptado;	
	}
		
	public String getAceptado(){
		return aceptado;	
	}
}
