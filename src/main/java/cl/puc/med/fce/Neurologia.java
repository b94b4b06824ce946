/*
 * Reads a patient's neurology exams and individual neurology reports from a neurology web service
 * whose address is looked up through the configuration service on each call. A Paciente instance
 * drives getListaNeurologia, which turns each informe element into a DocumentoNeurologia carrying
 * its form, subcategory, flattened child text and creation date. A correlativoRegistro instance
 * drives the HTML and PDF report fetches. getNeurologiaFirmada reuses the full listing and keeps
 * only documents whose estado is A.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Paciente;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.ExamenesNeurologiaStub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Neurologia {
	/**
	 * Set only by the int constructor and used by the report fetches. paciente is set only by the
	 * other constructor and used by the listing.
	 */
	int correlativoRegistro;
	Paciente paciente;
	
	public Neurologia(Paciente paciente) {
		this.paciente = paciente;
	}

	public Neurologia(int correlativoRegistro) {
		this.correlativoRegistro = correlativoRegistro;
	}
 
	public String getInforme() throws Exception{
	  
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
	  	
	    String endpoint = cws.getConfiguracion("config_endpoint");
	    
	    ConfiguracionStub ws = new ConfiguracionStub();
	    ws.setEndpoint(endpoint);
	    
	    String wsNeurologia_endpoint = null;
	    wsNeurologia_endpoint = ws.getParametro("WS_ENDPOINTS,NEUROLOGIA");
	    
	    ExamenesNeurologiaStub stub = new ExamenesNeurologiaStub();
	    stub.setEndpoint(wsNeurologia_endpoint);
	    Element informes = null;
	    String s = "";
	    // Checked exceptions from the configuration or service calls reach the caller as they are.
	    s= stub.RecuperarExamenNeurologiaHTML(new Integer(correlativoRegistro));
	    return s;
  	}
	
	/**
	 * Unlike getInforme, this method prints failures and wraps them in RuntimeException, so
	 * callers need no throws clause.
	 */
	public String getInformePDF(){
			ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		  	
			String endpoint = cws.getConfiguracion("config_endpoint");
		    
		    ConfiguracionStub ws = new ConfiguracionStub();
		    ws.setEndpoint(endpoint);
		  
			String wsNeurologia_endpoint = null;
			
			try{
				wsNeurologia_endpoint = ws.getParametro("WS_ENDPOINTS,NEUROLOGIA");
			}catch(Exception ex)
			{
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}

		    ExamenesNeurologiaStub stub = new ExamenesNeurologiaStub();
		    stub.setEndpoint(wsNeurologia_endpoint);
		    Element informes = null;
		    String s = "";
		    try {
		    	s= stub.RecuperarExamenNeurologiaPDF(new Integer(correlativoRegistro), "C");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}	
		return s;
	}
	
	public Vector getListaNeurologia(boolean soloMetadata) throws Exception {
	    Vector  neurologia = new Vector();

	    ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
	  	
	    String endpoint = cws.getConfiguracion("config_endpoint");
	    
	    ConfiguracionStub ws = new ConfiguracionStub();
	    ws.setEndpoint(endpoint);
	  
		String wsNeurologia_endpoint = null;
		wsNeurologia_endpoint = ws.getParametro("WS_ENDPOINTS,NEUROLOGIA");
		ExamenesNeurologiaStub stub = new ExamenesNeurologiaStub();
		stub.setEndpoint(wsNeurologia_endpoint);
	    
	    Element lista = null;
	    // The soloMetadata flag is passed through to the service unchanged.
	    lista = stub.ListarExamenesNeurologia(paciente.getRut(), new Boolean(soloMetadata));
	    NodeList nl = lista.getElementsByTagName("informe");
	    for (int i=0;i<nl.getLength();i++){
	    	Hashtable datos = new Hashtable();
	    	DocumentoNeurologia docficha = null;
	        Element inf = (Element) nl.item(i);
	        String correlativoAtencion = "";
	        String estadoNeuro = inf.getAttribute("estado");
	        // getElementsByTagName searches all descendants, and formulario is used only when
	        // exactly one is found. Its text comes from the first child node alone.
	        NodeList nlf = inf.getElementsByTagName("formulario");

	          if (nlf.getLength() ==1){
	            Element el_f = (Element) nlf.item(0);
	            String value = el_f.getAttribute("id");
	            String t =  el_f.getFirstChild() != null ? el_f.getFirstChild().getNodeValue() : null;
	            // getAttribute yields an empty string for a missing attribute, so in practice
	            // id_formulario is stored whenever the form has text.
	            if (value!= null && t!=null){
	            	datos.put("id_formulario", value);
	            } 
	            if (t != null) {
	            	datos.put("formulario", t);
	            }
	          }
	        
	        NodeList nls = inf.getElementsByTagName("subcategoria");
	        if (nls.getLength() ==1){
	          Element el_s = (Element) nls.item(0);
	          String value = el_s.getAttribute("id");
	          // The subcategory entry holds the id attribute, not the element's text.
	          if (value!=null){
	          	datos.put("subcategoria", value);
	          }
	        }
	        
	        // Runs after the explicit keys, and agregaDatos skips paths already present, so direct
	        // formulario or subcategoria children keep the values stored above.
	        agregaDatos(datos,inf,"");


	        String correlativoRegistro = inf.getAttribute("idreg");
	        String correlativoInforme = inf.getAttribute("id");
	        
	        Date fechaCreacion = null;
	        String sFechaCreacion = null;
	    	NodeList nlfecha = inf.getElementsByTagName("fecha_creacion");
	        if (nlfecha.getLength() ==1) {
	        	Element fecha = (Element)nlfecha.item(0);
	        	// Assumes the first child of fecha_creacion is a text node. A value not matching
	        	// the day-month-year hours:minutes pattern makes parse throw, which aborts the
	        	// whole listing.
	        	Text txtFechaCreacion = (Text)fecha.getFirstChild();
	        	sFechaCreacion = txtFechaCreacion.getNodeValue();
	        	SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
	        	fechaCreacion = sdf.parse(sFechaCreacion);
	        }

	        docficha = new DocumentoNeurologia(correlativoRegistro, correlativoInforme, fechaCreacion, estadoNeuro);
	        // The report type is the form text, or null when no single formulario had text.
	        docficha.setTipoInforme((String)datos.get("formulario"));
	        docficha.addDatos(datos);
	            
	        neurologia.add(docficha);
	        }
	    return neurologia;
	}
	
	/**
	 * Flattens descendant elements into keys built from slash-joined local names. For an informe
	 * containing a, with child b holding x, it stores a/b as x. The value concatenates an
	 * element's non-blank direct text nodes, appended untrimmed. The first element seen for a path
	 * wins, but recursion still enters later duplicates, so their new descendant paths can still
	 * be added.
	 */
	private void agregaDatos(Hashtable datos, Element data, String ruta) {
		NodeList nl = data.getChildNodes();
		for (int i=0;i<nl.getLength();i++){
			Node n = nl.item(i); 
			if (n.getNodeType() == Node.ELEMENT_NODE){
				String nruta = ruta + n.getLocalName();
				if (!datos.containsKey(nruta)){
					String kvalue = "";
					NodeList textos = n.getChildNodes();
					for (int j=0;j<textos.getLength();j++){
						Node elemTexto = textos.item(j);
						if (elemTexto.getNodeType() == Node.TEXT_NODE){
							String t = elemTexto.getNodeValue();
							if (t!=null){
								t = t.trim();
								if (t.length()>0){
									kvalue += elemTexto.getNodeValue();
								}
							}
							
						}
					}
					if (kvalue.length()>0)
						datos.put( nruta, kvalue );
				}
				agregaDatos(datos, (Element) n, nruta + "/");
			}
		}
	}
	
	public Vector getNeurologiaFirmada() throws Exception{
	    Vector NeuroFirmada = new Vector();
	    NeuroFirmada=getListaNeurologia(false);
	    for(int i=0;i<NeuroFirmada.size();i++){
	          DocumentoNeurologia d = (DocumentoNeurologia)NeuroFirmada.get(i);
	          if (!d.estado.equals("A")){
	              // Removing shifts later items left, so i is decremented to re-examine the same
	              // index. With states A, B, A, removing B at index 1 moves the second A to index
	              // 1, which is checked next.
	              NeuroFirmada.removeElementAt(i);
	              i--;
	          } 
	    }
	    return NeuroFirmada;
	}
}
