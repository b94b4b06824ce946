/*
 * Wraps the SistemaConfiguracion singleton: reads pass straight through, and writes skip null
 * values and pass 60000 as the third argument unless the caller gives edad. The path constructor
 * and loadConfig do nothing.
 */
package cl.puc.med.fce;

public class Configuracion {
    private SistemaConfiguracion propiedades = SistemaConfiguracion.getSingletonObject();
    public Configuracion(){
    }
    public Configuracion(String ruta){
    }

    public void loadConfig(String ruta){
    }
    public String getParameter(String nombreParametro){
        return propiedades.getProperty(nombreParametro);
    }
 
    public void setParameter(String nombre, String valor)
    {
	 if (valor != null)
	 {
	     	propiedades.setProperty(nombre, valor, 60000);
	 }
    }

    
    public void setParameter(String nombre, String valor, long edad)
    {
	 if (valor != null)
	 {
	     	propiedades.setProperty(nombre, valor, edad);
	 }
    }
}
