/*
 * Builds organ and localization lists for a specialty from two web services. getListadoOrganos
 * asks the specialties service for organs and turns each organo element into an Organo that holds
 * its sorted Diagnostico children. getListadoLocalizaciones queries the terminology service once
 * for localizations and once more per localization for its diagnoses. It returns ItemLOV items
 * that carry those diagnoses under a DIAGNOSTICO relation. Both private helpers resolve their
 * service endpoint through the configuration service on every call, with no caching.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.EspecialidadesStub;
import cl.puc.med.ServiciosWebStub.TerminologiaStub;
import cl.puc.med.util.ArrayUtils;
import cl.puc.med.util.StringUtils;

import java.util.Collections;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrganoFacade {
	
	public static Vector getListadoOrganos(String inStrSinonEspecialidad) throws Exception
	{
		Vector loVecRespuesta = new Vector();
		
	    EspecialidadesStub loStubEspecialidades = obtenerStubEspecialidad();
	    
	    // The specialty arrives as a string and goes through StringUtils.parseInt with -1 as the
	    // second argument, the same pattern used for the sinonimo fields below.
	    Element loEleOrganos = loStubEspecialidades.getOrganosPorEspecialidad(new Integer(StringUtils.parseInt(inStrSinonEspecialidad, -1)));
	    
	    NodeList loListaNodos = loEleOrganos.getElementsByTagName("organo");
	    
	    for(int i=0; i<loListaNodos.getLength(); i++)
	    {
	    	Element loEleIteradorOrganos = (Element)loListaNodos.item(i);
	    	
	    	Organo loOrgano = new Organo(StringUtils.parseInt(Comun.registroXML(loEleIteradorOrganos, "sinonimo"), -1), Comun.registroXML(loEleIteradorOrganos, "codigo"), Comun.registroXML(loEleIteradorOrganos, "descripcion"));

		    // getElementsByTagName searches all descendants of this organo, so diagnostico
		    // elements nested at any depth under it are collected.
		    NodeList loListaDiagnosticos = loEleIteradorOrganos.getElementsByTagName("diagnostico");

		    for (int ii=0;ii<loListaDiagnosticos.getLength();ii++){
		    	Element loEleDiagnosticos = (Element) loListaDiagnosticos.item(ii);
		    	
		    	Diagnostico loDiagnostico = new Diagnostico(Comun.registroXML(loEleDiagnosticos, "codigo"), Comun.registroXML(loEleDiagnosticos, "conjunto"), Comun.registroXML(loEleDiagnosticos, "descripcion"));
		    	
		    	loDiagnostico.setSinonimo(StringUtils.parseInt(Comun.registroXML(loEleDiagnosticos, "sinonimo"), -1));
		    	loDiagnostico.setUsuarioCreacion(Comun.registroXML(loEleDiagnosticos, "usuario_creacion"));
		    	
		    	loOrgano.addDiagnostico(loDiagnostico);
		    }
		    
		    // Organo creates its vector only on the first addDiagnostico, so an organ without
		    // diagnoses returns null and is not sorted. The organs themselves keep their XML
		    // order.
		    if(!ArrayUtils.isEmpty(loOrgano.getDiagnosticos()))
		    {
		    	Collections.sort(loOrgano.getDiagnosticos());
		    }

		    loVecRespuesta.add(loOrgano);
	    }
		
		return loVecRespuesta;
	}
	
	/**
	 * Takes the specialty code, not the synonym used by getListadoOrganos.
	 */
	public static Vector getListadoLocalizaciones(String inStrCodigoEspecialidad) throws Exception
	{
		Vector loVecRespuesta = new Vector();
		
		TerminologiaStub loStubTerminologia = obtenerStubTerminologia();
		
		String codigoEspecialidad = inStrCodigoEspecialidad; 
		
		//Generar lista de localizaciones
		Element loEle = loStubTerminologia.query("LOCALIZACION-ESPECIALIDAD",new Boolean(true), null,codigoEspecialidad, null,null, null);
		NodeList loListaNodos = loEle.getElementsByTagName("item");
		for(int i=0; i<loListaNodos.getLength(); i++)
		{
		    Element loEleIterador = (Element)loListaNodos.item(i);
			
			String id=loEleIterador.getAttribute("id");  
			String cod=loEleIterador.getAttribute("value");  
			String des=loEleIterador.getAttribute("text"); 
			String pid=loEleIterador.getAttribute("parentid"); 
			
			ItemLOV item = new ItemLOV();
			item.setId(id);
			item.setCodigo(cod);
			item.setDescripcion(des);
			// A missing parentid gives an empty string here, which makes Integer.parseInt throw
			// and aborts the whole method.
			item.setParentid(Integer.parseInt(pid));
			item.addRelacion("DIAGNOSTICO");
			
			//Generar lista de diagnosticos de la localizacion
			Element loEle2 = loStubTerminologia.query("LOCALIZACION-ESPECIALIDAD-DIAGNOSTICO", new Boolean(true), cod,codigoEspecialidad, null,null, null);
			NodeList loListaNodos2 = loEle2.getElementsByTagName("item");
			for(int j=0; j<loListaNodos2.getLength(); j++)
			{
			    Element loEleIterador2 = (Element)loListaNodos2.item(j);
			    
			    String id2=loEleIterador2.getAttribute("id");  
				String cod2=loEleIterador2.getAttribute("value");  
				String des2=loEleIterador2.getAttribute("text"); 
				String pid2=loEleIterador2.getAttribute("parentid"); 
				
				ItemLOV item2 = new ItemLOV();
				item2.setId(id2);
				item2.setCodigo(cod2);
				item2.setDescripcion(des2);
				item2.setParentid(Integer.parseInt(pid2));
				
				// Each diagnosis is added under the DIAGNOSTICO relation that addRelacion declared
				// for this item above.
				item.addToRelacion("DIAGNOSTICO",item2);
			}
			
			loVecRespuesta.add(item);
		}
		
		return loVecRespuesta;
	}
	
	/**
	 * Each call creates a new configuration stub and re-reads the endpoint parameter, so repeated
	 * listings repeat these lookups.
	 */
	private static EspecialidadesStub obtenerStubEspecialidad() throws Exception
	{
		EspecialidadesStub loRespuesta = null;
		
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();	
	    String endpoint = cws.getConfiguracion("config_endpoint");	    
	    ConfiguracionStub ws = new ConfiguracionStub();
	    ws.setEndpoint(endpoint);	  
	    loRespuesta = new EspecialidadesStub();
	    loRespuesta.setEndpoint(ws.getParametro("WS_ENDPOINTS,ESPECIALIDADES"));
		
		return loRespuesta;
	}
	
	private static TerminologiaStub obtenerStubTerminologia() throws Exception
	{
		TerminologiaStub loRespuesta = null;
		
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();	
	    String endpoint = cws.getConfiguracion("config_endpoint");	    
	    ConfiguracionStub ws = new ConfiguracionStub();
	    ws.setEndpoint(endpoint);    
	    loRespuesta =  new TerminologiaStub();
	    loRespuesta.setEndpoint(ws.getParametro("WS_ENDPOINTS,TERMINOLOGIA"));
	    
		return loRespuesta;
	}
}
