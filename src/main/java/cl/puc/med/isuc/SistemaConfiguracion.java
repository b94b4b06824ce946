/*
 * Process-wide cache of configuration parameters fetched from a remote service through
 * ConfiguracionStub, whose endpoint is read from ConfiguracionWebServices when the class loads.
 * getProperty serves a cached value until it expires; otherwise it queries the service and caches
 * the answer for one hour. Parameters the service does not return are cached as "#void#" and
 * reported as null, so they are not requested again within the hour.
 */
package cl.puc.med.isuc;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;

import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

class SistemaConfiguracion
{
	
    /**
     * The key is sent with dots turned into commas and an "ISUC," prefix, so "a.b" is requested as
     * "ISUC,a,b".
     */
    public String getProperty(String key){
        if (!containsKey(key)) {
        
        	String nombreParametro = key;
        	String valParametro = "";
        	
            try{
               if (!nombreParametro.equalsIgnoreCase(""))
                 {  nombreParametro = nombreParametro.replace('.',','); }
	        	// Calls on the shared stub are serialized by locking on it.
	        	synchronized(ws) {
                  valParametro = ws.getParametro("ISUC,"+nombreParametro);
                  // "#void#" marca un parametro inexistente para no volver a consultarlo
                  if (valParametro == null || valParametro.length() == 0) { valParametro = "#void#"; }
                }
	        } catch(Exception e) { e.printStackTrace(System.err); }
	        // After an exception valParametro stays empty, so null is returned and nothing is
	        // cached.
	        if (valParametro != null && valParametro.length() > 0 ) {
            	setProperty( key, valParametro, EXPIRACION_PARAMETRO_DESDE_WS );
            } else return null;
        }
        String valor = propiedades.getProperty(key);
        // The entry can expire or be removed between containsKey and this read, so the lookup
        // starts over.
        if (valor == null)
          { return getProperty(key); }
        if (valor.equalsIgnoreCase("#void#"))
          { return null; }
        return valor;
    }

    /**
     * edad is a lifetime in milliseconds; a negative value stores Long.MAX_VALUE, so the entry
     * never expires.
     */
    public synchronized void setProperty(String key, String value, long edad){
        propiedades.setProperty(key,value);
        if (edad > -1) {
        	expiraciones.put(key, new Long(new Date().getTime() + edad));
        } else {
          expiraciones.put(key, new Long(Long.MAX_VALUE));
        }
    }


    /**
     * An expired entry is removed here, so the next getProperty queries the service again.
     */
    public synchronized boolean containsKey(String key){
        if ( propiedades.containsKey(key) ) {
        	Long l = (Long)expiraciones.get(key);
        	if (new Date().getTime() <= l.longValue() ) {
        		return true;
        	} else {
        		propiedades.remove(key);
        		expiraciones.remove(key);
        	}
        }
        return false;
    }

    private Hashtable   expiraciones;

    /**
     * 3,600,000 milliseconds, which is one hour.
     */
    private static final long EXPIRACION_PARAMETRO_DESDE_WS = 3600000;

     private ConfiguracionStub ws;
     
     private Properties propiedades;

    private void init( )  {
      this.propiedades = new Properties();
      this.expiraciones   = new Hashtable();
        ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
        String endpoint= cws.getConfiguracion("config_endpoint");

        this.ws = new ConfiguracionStub();
        this.ws.setEndpoint(endpoint);
    }


    private SistemaConfiguracion()
    {
    init();    
    }
    
    public static SistemaConfiguracion getSingletonObject()
    {
        return _theInstance;
    }
      
    public Object clone() throws CloneNotSupportedException
    {
       throw new CloneNotSupportedException();
    }
    
    /**
     * Created eagerly when the class loads, so the stub endpoint is resolved at that moment.
     */
    private static SistemaConfiguracion _theInstance =
            new SistemaConfiguracion();
}
