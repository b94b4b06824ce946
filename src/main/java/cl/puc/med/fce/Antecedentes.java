package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.AntecedentesStub;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 *  Esta clase procesa el xml entregado por el servicio web de antecedentes
 *  cuando se invoca el metodo getTiposAntecedentes
 *
 */
public class Antecedentes {
	public Antecedentes(){  }

	/**
	 * Retorna un arreglo de Hashtable con todos los antecedentes.
	 * En la llave tiene el codigo del antecedente y en el valor su descripcion
	 * @return Vector de Hashtable codigo-descripcion
	 * @throws Exception si falla la consulta al servicio web
	 */
	public Vector getListadoAntecedentes() throws Exception {
	    Vector vAntecedentes = new Vector(); 
	    
	    ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
	    String endpoint = cws.getConfiguracion("config_endpoint"); //configuracion del endpoint
	    ConfiguracionStub ws = new ConfiguracionStub();
	    ws.setEndpoint(endpoint); //asigna endpoint

	    String wsAntecedentes_endpoint = null;
	    wsAntecedentes_endpoint = ws.getParametro("WS_ENDPOINTS,ANTECEDENTES");
	    AntecedentesStub stub = new AntecedentesStub();
	    stub.setEndpoint(wsAntecedentes_endpoint);

	    Element antecedentes = null; 
	    antecedentes = stub.getTiposAntecedentes();
	    // Every "tipo" element at any depth is read, in document order. A missing attribute gives
	    // "" as key or value.
	    NodeList nl = antecedentes.getElementsByTagName("tipo"); 
	    for (int i = 0; i < nl.getLength(); i++) 
	    {
	    	// One Hashtable per element, holding a single code-to-description pair. A repeated
	    	// code yields a second entry and does not overwrite the first.
	    	Hashtable datos = new Hashtable();
	        Element inf = (Element) nl.item(i); 
	        String codigo=inf.getAttribute("tipo_codigo");
	        String descripcion=inf.getAttribute("tipo_descripcion");
	        datos.put(codigo, descripcion);
	        vAntecedentes.add(datos);
	    }
	    return vAntecedentes;
	}

}
