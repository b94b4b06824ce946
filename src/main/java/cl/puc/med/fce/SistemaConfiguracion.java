/*
 * Caches configuration parameters fetched from the configuration web service in one eagerly
 * created instance. getProperty first calls containsKey, which also evicts expired entries. On a
 * miss it queries the service and stores the answer for EXPIRACION_PARAMETRO_DESDE_WS, 1000*60*60
 * = 3,600,000 ms, which is one hour. An empty answer is cached as the "#void#" marker and reported
 * as null, so repeated lookups of an unset parameter do not hit the service within that hour.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;

import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

class SistemaConfiguracion {
	
  private Properties propiedades;

  private Hashtable expiraciones;
  
  private final static long EXPIRACION_PARAMETRO_DESDE_WS = 1000*60*60;
  
  private ConfiguracionStub ws; 

  public String getProperty(String key) {
    if (!containsKey(key)) {
      String nombreParametro=key;
      String valParametro = "";
      try {
    	  // Calls through the shared stub are serialized.
    	  synchronized(ws){
    		  valParametro = ws.getParametro(nombreParametro);
    		  if (valParametro==null || valParametro.length()==0)
    			  valParametro = "#void#";
    	  }
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
      // If the service threw, valParametro is still "", so nothing is cached, null is returned,
      // and the next call asks again.
      if (valParametro!=null && valParametro.length()>0){
    	  setProperty(key,valParametro,EXPIRACION_PARAMETRO_DESDE_WS);
    	  if (valParametro.equalsIgnoreCase("#void#"))
    		  return null;
    	  else
    		  return valParametro;    	  
      }
      else
    	  return null;
    }
    else{
    	String valor = propiedades.getProperty(key);
    	// The entry can vanish between containsKey and this read if another thread evicts it, so
    	// the lookup starts over and fetches it again.
    	if (valor == null)
    		return getProperty(key);
    	if (valor.equalsIgnoreCase("#void#"))
    		return null;
    	else
    		return valor;
    }
  }

  public synchronized void setProperty(String key, String value, long edad) {
    propiedades.setProperty(key, value);
    // A negative edad stores Long.MAX_VALUE, so the entry never expires. For example, edad 3600000
    // expires one hour after now.
    if (edad > -1)
      expiraciones.put(key, new Long(new Date().getTime() + edad));
    else
      expiraciones.put(key, new Long(Long.MAX_VALUE));
  }

  public synchronized boolean containsKey(String key) {
    if (propiedades.containsKey(key)) {
      Long l = (Long) expiraciones.get(key);
      // Expiry is inclusive: at exactly the stored millisecond the entry still counts as present.
      if (new Date().getTime() <= l.longValue())
        return true;
      else {
        propiedades.remove(key);
        expiraciones.remove(key);
      }
    }
    return false;
  }

  private void init() {
    propiedades = new Properties();
    expiraciones = new Hashtable();
    // Obtener endpoint de webservices
	ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
	String endpoint = cws.getConfiguracion("config_endpoint");
	ws = new ConfiguracionStub();
	ws.setEndpoint(endpoint);
  }

  private SistemaConfiguracion() {
    init();
  }

  public static SistemaConfiguracion getSingletonObject() {
    return _theInstance;
  }

  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  private static SistemaConfiguracion _theInstance = new SistemaConfiguracion();

}
