/*
 * Holds one emergency-care stay and retrieves lists of them from the emergencies web service. Both
 * list methods resolve the service endpoint through the configuration service. Each urgencia
 * element is flattened by agregaDatos into a Hashtable that maps element paths to text and is then
 * wrapped in a DocumentoUrgencia. Items whose addDatos throws NumberFormatException are skipped,
 * and the rest are still returned.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Paciente;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.UrgenciasStub;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Urgencia{

	private String fechaIngreso;
	private String correlativoEstadia;
	private String diagnosticoIngreso;
	private String fechaEgreso;
	private String diagnosticoEgreso;
	private Paciente paciente;

	public Urgencia(){
		
	}
	/**
	 * Only this constructor sets paciente, which getListaAtenciones needs for the RUT.
	 */
	public Urgencia(Paciente paciente){
		this.paciente = paciente;
	}
	
	public Urgencia(String fechaIngreso, String correlativoEstadia,
					String diagnosticoIngreso, String fechaEgreso,
					String diagnosticoEgreso){
		this.fechaIngreso = fechaIngreso;
		this.correlativoEstadia = correlativoEstadia;
		this.diagnosticoIngreso = diagnosticoIngreso;
		this.fechaEgreso = fechaEgreso;
		this.diagnosticoEgreso = diagnosticoEgreso;
	}
	
	public Vector getListaAtenciones() throws Exception{
		Vector urgencias = new Vector();
		
		// Obtener endpoint de webservices
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);
		
		String wsUrgencias_endpoint = null;
		
		wsUrgencias_endpoint = ws.getParametro("WS_ENDPOINTS,URGENCIAS");
		
		//Inicializar Urgencias Stub
		UrgenciasStub stub = new UrgenciasStub();
		stub.setEndpoint(wsUrgencias_endpoint);
		
		Element eUrgencias = null;
		
		// Failures here and in the endpoint lookup propagate to the caller, unlike
		// ListarPrestacionesEstadia.
		eUrgencias = stub.ListarAtencionesRut(paciente.getRut());
		NodeList nUrgencia = eUrgencias.getElementsByTagName("urgencia");
		for(int i=0; i<nUrgencia.getLength(); i++){
			Hashtable datos = new Hashtable();
			Element inf = (Element)nUrgencia.item(i);

			agregaDatos(datos,inf,"");
			try{
				DocumentoUrgencia docUrg = new DocumentoUrgencia();
				docUrg.addDatos(datos);
				urgencias.add(docUrg);
			} catch(NumberFormatException e){
				e.printStackTrace();
			} 
		}
		return urgencias;
	}
	
	public Vector ListarPrestacionesEstadia(String CorrelativoEstadia){
		Vector urgencias = new Vector();
		// Any failure is printed and ends the loop, and the stays collected so far are returned.
		try{
			// Obtener endpoint de webservices
			ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
			String endpoint = cws.getConfiguracion("config_endpoint");
			ConfiguracionStub ws = new ConfiguracionStub();
			ws.setEndpoint(endpoint);
			
			String wsUrgencias_endpoint = null;
			// If the parameter lookup fails, the endpoint stays null and is passed to the stub as
			// is.
			try {
				wsUrgencias_endpoint = ws.getParametro("WS_ENDPOINTS,URGENCIAS");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			//Inicializar Urgencias Stub
			UrgenciasStub stub = new UrgenciasStub();
			stub.setEndpoint(wsUrgencias_endpoint);
			
			Element eUrgencias = null;
			
			eUrgencias = stub.ListarPrestacionesEstadia(CorrelativoEstadia);
			NodeList nUrgencia = eUrgencias.getElementsByTagName("urgencia");
			for(int i=0; i<nUrgencia.getLength(); i++){
				Hashtable datos = new Hashtable();
				Element inf = (Element)nUrgencia.item(i);
				
				agregaDatos(datos,inf,"");
				try{
					DocumentoUrgencia docUrg = new DocumentoUrgencia();
					docUrg.addDatos(datos);
					urgencias.add(docUrg);
				} catch(NumberFormatException e){
					e.printStackTrace();
				} 
			}
		} catch(Exception e){
			e.printStackTrace(System.err);
		}
		return urgencias;
	}
	
	/**
	 * Walks the tree recursively, keying each element's text by its path of local names joined
	 * with "/". For example, a fecha element inside ingreso is stored under "ingreso/fecha".
	 */
	private void agregaDatos(Hashtable datos,Element eData, String ruta){
		NodeList nl = eData.getChildNodes();
		for (int i=0;i<nl.getLength();i++){
			Node n = nl.item(i);
			// Si es Element Node
			if (n.getNodeType()==1){
				String nruta= ruta+n.getLocalName();
				// The first occurrence of a path wins, so repeated siblings with the same name
				// keep the first text. Recursion still enters the later siblings, so their
				// children can fill paths not yet seen.
				if (!datos.containsKey(nruta)){
					String kvalue="";
					NodeList textos= n.getChildNodes();
					for (int j=0;j<textos.getLength(); j++){
						Node elemTexto = textos.item(j);
						// Si es Text Node
						if (elemTexto.getNodeType()==3){
							String t= elemTexto.getNodeValue();
							if (t!=null){
								t=t.trim();
								if (t.length()>0){
									// Whitespace-only text nodes are skipped, but kept nodes are
									// appended untrimmed.
									kvalue=kvalue+elemTexto.getNodeValue();
								}
							}
						}
					}
					// Elements with no text are not stored, so a pure container path never becomes
					// a key.
					if (kvalue.length()>0)
						datos.put(nruta,kvalue);
				}
				agregaDatos(datos,(Element)n,nruta+"/");
			}
		}		
	}
}
