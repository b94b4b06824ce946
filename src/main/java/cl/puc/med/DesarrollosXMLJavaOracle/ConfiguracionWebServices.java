package cl.puc.med.DesarrollosXMLJavaOracle;

import java.io.InputStream;
import java.util.Properties;

/**
 * Configuracion local de arranque de los servicios web: las direcciones del servicio de
 * configuracion ("config_endpoint"), que entrega las demas, y del servicio de perfiles
 * ("ws_perfiles_endpoint"). Se leen una vez del archivo configuracion_ws.properties.
 */
public class ConfiguracionWebServices
{
    private static final String ARCHIVO = "/configuracion_ws.properties";

    private Properties propiedades = new Properties();

    private ConfiguracionWebServices()
    {
        try {
            InputStream in = ConfiguracionWebServices.class.getResourceAsStream(ARCHIVO);
            propiedades.load(in);
            in.close();
        } catch (Exception e) {
            System.err.println("No se pudo leer " + ARCHIVO + ": " + e.getMessage());
        }
    }

    public static ConfiguracionWebServices getSingletonObject()
    {
        return _theInstance;
    }

    /** Devuelve el valor de la clave, o null si el archivo no la tiene. */
    public String getConfiguracion(String clave)
    {
        return propiedades.getProperty(clave);
    }

    private static ConfiguracionWebServices _theInstance = new ConfiguracionWebServices();
}
