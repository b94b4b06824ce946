/*
 * Retrieves a patient's clinical laboratory exams and single exam reports from a laboratory web
 * service. Each call resolves the service address in two steps: the configuration singleton gives
 * the configuration-service endpoint, and a ConfiguracionStub returns the laboratory endpoint used
 * by an ExamenesLaboratorioStub. Instances built from a Paciente serve the listing, which turns
 * each returned examen element into a DocumentoFicha. Instances built from exam identifiers serve
 * getInforme. The listing always includes the main exam list and adds up to three more SUH lists,
 * depending on what the connected user is authorized to see.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Paciente;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.ExamenesLaboratorioStub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que encapsula los Datos de los Examenes de Laboratorio Clinico.
 * Bean del patron MVC
 *
 */
public class Laboratorio {
	/**
	 * Set only by the Paciente constructor. getListaLaboratorio dereferences it, so an instance
	 * made with the identifier constructor cannot list exams.
	 */
	private Paciente paciente;
	int CorrelativoExamen;
	int SinonimoOA;
        String TipoExamen;
	public Laboratorio(Paciente paciente) {
		this.paciente = paciente;
	}
        /**
         * Used for fetching one report through getInforme; paciente stays null here.
         */
        public Laboratorio(int CorrelativoExamen,int SinonimoOA,String TipoExamen) {
		this.CorrelativoExamen = CorrelativoExamen;
		this.SinonimoOA = SinonimoOA;
                this.TipoExamen = TipoExamen;
	}
	
	
	public String getInforme() throws Exception{
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();

	    String endpoint = cws.getConfiguracion("config_endpoint");
	    
	    ConfiguracionStub ws = new ConfiguracionStub();
	    ws.setEndpoint(endpoint);
		  
		String wsLabratorio_endpoint = null;
		wsLabratorio_endpoint = ws.getParametro("WS_ENDPOINTS,EXAMENES_LABORATORIO");
		ExamenesLaboratorioStub stub = new ExamenesLaboratorioStub();
		stub.setEndpoint(wsLabratorio_endpoint);
	    Element informes = null;
	    String s = "";
                // The service receives SinonimoOA before CorrelativoExamen, the reverse of the
                // constructor's order. Any failure propagates to the caller unchanged.
                s= stub.RecuperarInformeHTML(new Integer(SinonimoOA),new Integer(CorrelativoExamen), TipoExamen);
	    
	    return s;
	}
	
	/**
	 * Devuelve un vector con todos los examenes de laboratorio 
	 * para un Paciente.
	 * @return vector con array de Informe Medico de Laboratorio Clinico
	 * @see DocumentoFicha.java
	 */
	 public Vector getListaLaboratorio(boolean soloMetadata,String usuario_conectado){
	    Vector  vlaborarotio = new Vector();

	    try {
	    	
	    	ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();

	    	
	        String endpoint = cws.getConfiguracion("config_endpoint");
	        
	        ConfiguracionStub ws = new ConfiguracionStub();
	        ws.setEndpoint(endpoint);
	        
	        String wsLabratorio_endpoint = null;
	        try{
	        	wsLabratorio_endpoint = ws.getParametro("WS_ENDPOINTS,EXAMENES_LABORATORIO");	
	        }catch(Exception ex)
	        {
	        	throw ex;
	        }
	        
	    	ExamenesLaboratorioStub stub = new ExamenesLaboratorioStub();
	    	stub.setEndpoint(wsLabratorio_endpoint);
			
	        Element informes = null;
	        
	        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");     
	         
	         // Both flags invert an authorization, so a true flag restricts the extra lists. For
	         // example, a user allowed partial reports but not unpaid urgent ones gets
	         // solo_firmados false and solo_pagados true.
	         boolean solo_firmados = !Comun.estaAccionAutorizada("VER_INFORMES_EXALAB_PARCIALES", "FCE2", usuario_conectado, null);
	         boolean solo_pagados = !Comun.estaAccionAutorizada("VER_INFORMES_EXALAB_IMPAGO_URG", "FCE2", usuario_conectado, null);
             String cod_procedencia = solo_pagados ? "" : "SUH";
             
             informes = stub.ListarExamenes(paciente.getRut(), "P","F","");           
             NodeList nl = informes.getElementsByTagName("examen");
             for (int i=0;i<nl.getLength();i++){
                 Hashtable datos = new Hashtable();
                 DocumentoFicha docLaboratorio = null;
                 Element inf = (Element) nl.item(i);
                 // Only the attributes of the examen element become entries; its child elements
                 // are not read.
                 agregaDatos(datos,inf,"");
                 try{	
                     docLaboratorio = new DocumentoFicha();                                      
                     docLaboratorio.addDatos(datos);
                     try{
                     // A missing oa_fecha makes parse receive null and throw NullPointerException,
                     // and a badly formatted one throws ParseException. Both are ignored, so the
                     // document is still added, without a date.
                     docLaboratorio.setFecha(sdf.parse((String)datos.get("oa_fecha")));
                     }catch(NullPointerException | ParseException ex)
                     {}                            
                     vlaborarotio.add(docLaboratorio);
                 }catch (NumberFormatException e) {
                     e.printStackTrace();
                 }
             }
             
             // Examenes de procedencia SUH no pagados o no firmados, segun las acciones autorizadas del usuario
            
                Element informes_np__nf_urg = solo_pagados || solo_firmados ? null : stub.ListarExamenes(paciente.getRut(), "NP", "NF", "SUH");
                Element informes_np_f_urg = solo_pagados ? null : stub.ListarExamenes(paciente.getRut(), "NP", "F", "SUH");
                Element informes_p_nf_urg = solo_firmados ? null : stub.ListarExamenes(paciente.getRut(), "P", "NF", "SUH");
                
                Vector v_informes_urg = new Vector();
                // Skipped calls leave null, so only fetched lists enter the vector and the loop
                // below never sees null.
                if(informes_np__nf_urg != null) v_informes_urg.addElement(informes_np__nf_urg);
                if(informes_np_f_urg != null) v_informes_urg.addElement(informes_np_f_urg);
                if(informes_p_nf_urg != null) v_informes_urg.addElement(informes_p_nf_urg);
    
                for(int k=0; k < v_informes_urg.size(); k++)
                {
                    Element eInformesUrg = (Element)v_informes_urg.elementAt(k);

                    NodeList nlUrg = eInformesUrg.getElementsByTagName("examen");
                    // Each exam here is handled exactly as in the main list and appended after it.
                    // The result therefore holds the main exams first, then these lists in the
                    // order they were added.
                    for (int i=0;i<nlUrg.getLength();i++){
                        Hashtable datos = new Hashtable();
                        DocumentoFicha docLaboratorio = null;
                        Element inf = (Element) nlUrg.item(i);
                        agregaDatos(datos,inf,"");
                        try{	
                            docLaboratorio = new DocumentoFicha();                                      
                            docLaboratorio.addDatos(datos);
                            try{
                            docLaboratorio.setFecha(sdf.parse((String)datos.get("oa_fecha")));
                            }catch(NullPointerException | ParseException ex)
                            {}                            
                            vlaborarotio.add(docLaboratorio);
                        }catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
	    }
		catch (Exception e) {
	    	e.printStackTrace(System.err);
	    	throw new RuntimeException(e);
	    }
		return vlaborarotio;
	}    
	 
	private void agregaDatos(Hashtable datos,Element data,String ruta){

		// atributos del examen de laboratorio
		NamedNodeMap atributos = data.getAttributes();
		// Each attribute with a non-empty value is stored under its local name. Empty attributes
		// leave no key, so callers see null rather than an empty string.
		for (int i=0;i<atributos.getLength();i++){
			Node n = atributos.item(i); 
			String keyValor = n.getLocalName();
			String valor = n.getNodeValue();
			if (valor!=null && valor.length()>0){
				datos.put(keyValor, valor);
			}
		}
	}

}
