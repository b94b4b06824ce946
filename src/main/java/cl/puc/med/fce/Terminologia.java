/*
 * Fetches terminology and diagnosis lists from remote services. Each method obtains the
 * configuration endpoint from the ConfiguracionWebServices singleton and asks ConfiguracionStub
 * for the target service's endpoint parameter. It then calls that service and walks the matching
 * elements of the returned XML. Nothing is cached, so every call makes a configuration request and
 * a service request. Errors propagate to the caller. The terminology methods return a Vector of
 * Hashtables, and the diagnosis methods return a Vector of Diagnostico.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.DiagnosticosStub;
import cl.puc.med.ServiciosWebStub.TerminologiaStub;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Terminologia {

	public Vector getListaTerminologias() throws Exception{
		Vector vTerminologias= new Vector();
		
		// Obtener endpoint de webservices
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		String wsTerminologia_endpoint = null;
		wsTerminologia_endpoint = ws.getParametro("WS_ENDPOINTS,TERMINOLOGIA");

		// Inicializar Terminologia Stub
		TerminologiaStub stub = new TerminologiaStub();
		stub.setEndpoint(wsTerminologia_endpoint);
		
		// Obtener listado de terminologías
		Element informes = null;
	    informes = stub.getTerminologies();
	    
        // For each term element, getAttribute returns "" when an attribute is absent (DOM rule),
        // so every Hashtable gets all five keys.
        NodeList nl = informes.getElementsByTagName("term");
		for(int i=0; i<nl.getLength(); i++){
			Hashtable datos= new Hashtable();
			Element inf = (Element)nl.item(i);
			
			String sinonimo= inf.getAttribute("sinonimo");
			// The XML attribute "description" is stored under the key "descripcion".
			String descripcion= inf.getAttribute("description");
			String conjunto1= inf.getAttribute("conjunto1");
			String conjunto2= inf.getAttribute("conjunto2");
			String conjunto3= inf.getAttribute("conjunto3");
			
			datos.put("sinonimo", sinonimo);
			datos.put("descripcion", descripcion);
			datos.put("conjunto1", conjunto1);
			datos.put("conjunto2", conjunto2);
			datos.put("conjunto3", conjunto3);
			
			vTerminologias.add(datos);
		}
		return vTerminologias;
	}
	
	public Vector getListaTerminologiasPorTipo(String tipo) throws Exception{
		Vector vTerminologias= new Vector();
		
		// Obtener endpoint de webservices
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		String wsTerminologia_endpoint = null;
		wsTerminologia_endpoint = ws.getParametro("WS_ENDPOINTS,TERMINOLOGIA");

		// Inicializar Terminologia Stub
		TerminologiaStub stub = new TerminologiaStub();
		stub.setEndpoint(wsTerminologia_endpoint);
				
		// Obtener listado de terminologías del tipo indicado
		Element informes = null;
	    // Same parsing as getListaTerminologias, limited to terms of the given tipo by the
	    // service.
	    informes = stub.getTerminologiesPerType(tipo);
	    
        NodeList nl = informes.getElementsByTagName("term");
		for(int i=0; i<nl.getLength(); i++){
			Hashtable datos= new Hashtable();
			Element inf = (Element)nl.item(i);
			
			String sinonimo= inf.getAttribute("sinonimo");
			String descripcion= inf.getAttribute("description");
			String conjunto1= inf.getAttribute("conjunto1");
			String conjunto2= inf.getAttribute("conjunto2");
			String conjunto3= inf.getAttribute("conjunto3");
			
			datos.put("sinonimo", sinonimo);
			datos.put("descripcion", descripcion);
			datos.put("conjunto1", conjunto1);
			datos.put("conjunto2", conjunto2);
			datos.put("conjunto3", conjunto3);
			
			vTerminologias.add(datos);
		}
		return vTerminologias;
	}
	
	public Vector getListadoDiagnosticos(String criterio) throws Exception{
		Vector vDiagnosticos= new Vector();
		
		// Obtener endpoint de webservices
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		String wsDiagnostico_endpoint = null;
		wsDiagnostico_endpoint = ws.getParametro("WS_ENDPOINTS,DIAGNOSTICOS");

		// Inicializar Diagnosticos Stub
		DiagnosticosStub stub = new DiagnosticosStub();
		stub.setEndpoint(wsDiagnostico_endpoint);
		
		// Obtener listado de diagnósticos
		Element informes = null;
	    informes = stub.getDiagnosticosPorDescripcion(criterio,"");
	    
        // Each diagnostico element becomes a Diagnostico built from codigo, conjunto and
        // descripcion.
        NodeList nl = informes.getElementsByTagName("diagnostico");
		for(int i=0; i<nl.getLength(); i++){
			Hashtable datos= new Hashtable();
			Element inf = (Element)nl.item(i);
			
			String codigo= inf.getAttribute("codigo");
			String descripcion= inf.getAttribute("descripcion");
			String conjunto= inf.getAttribute("conjunto");
			String sinonimo= inf.getAttribute("sinonimo");
			
			Diagnostico diagnostico = new Diagnostico(codigo, conjunto, descripcion);
			// A missing or non-numeric sinonimo attribute makes parseInt throw
			// NumberFormatException, which aborts the whole list.
			diagnostico.setSinonimo(Integer.parseInt(sinonimo));
			
			vDiagnosticos.add(diagnostico);
		}
		return vDiagnosticos;
	}
	
	public Vector getListadoDiagnosticosConfig(String criterio) throws Exception{
		Vector vDiagnosticos= new Vector();
		
		// Obtener endpoint de webservices
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		String wsDiagnostico_endpoint = null;
		wsDiagnostico_endpoint = ws.getParametro("WS_ENDPOINTS,DIAGNOSTICOS");

		// Inicializar Diagnosticos Stub
		DiagnosticosStub stub = new DiagnosticosStub();
		stub.setEndpoint(wsDiagnostico_endpoint);
		
		// Obtener listado de diagnósticos con sinónimos
		Element informes = null;
	    // Unlike getListadoDiagnosticos, this query also reports, through sinonimo_sinonimo,
	    // whether each entry is a synonym.
	    informes = stub.getDiagnosticosSinonimosPorDescripcion(criterio,"");
	    
        NodeList nl = informes.getElementsByTagName("diagnostico");
		for(int i=0; i<nl.getLength(); i++){
			Hashtable datos= new Hashtable();
			Element inf = (Element)nl.item(i);
			
			String codigo= inf.getAttribute("codigo");
			String descripcion= inf.getAttribute("descripcion");
			String conjunto= inf.getAttribute("conjunto");
			String sinonimo_sinonimo= inf.getAttribute("sinonimo_sinonimo");
			String sinonimo= inf.getAttribute("sinonimo");

			Diagnostico diagnostico = new Diagnostico(codigo, conjunto, descripcion);
			// A value of 0 marks an entry that is not a synonym and keeps its own sinonimo number.
			// Otherwise sinonimo_sinonimo replaces it and the entry is flagged. For example,
			// sinonimo_sinonimo "12" with sinonimo "4" gives setSinonimo(12) and es_sinonimo true.
			if(Integer.parseInt(sinonimo_sinonimo) == 0){
				diagnostico.setSinonimo(Integer.parseInt(sinonimo));
				diagnostico.setEs_sinonimo(false);
			}
			else{
				diagnostico.setSinonimo(Integer.parseInt(sinonimo_sinonimo));
				diagnostico.setEs_sinonimo(true);
			}
			
			vDiagnosticos.add(diagnostico);
		}
		return vDiagnosticos;
	}
	
	
}
