/*
 * Gives read and write access to named parameters kept in the SistemaConfiguracion singleton, each
 * written with a time-to-live value. The constructor registers a namespace and a map from
 * field-type keys such as "campo.text" to class names. Since every instance writes to the same
 * singleton, building any Configuracion rewrites these defaults for all holders.
 */
package cl.puc.med.isuc;

public class Configuracion
{
    private SistemaConfiguracion propiedades;

    /** Creates a new instance of Configuracion */
    public Configuracion()
    {
        // All instances share this one store, so setParameter through one instance is seen through
        // every other.
        propiedades = SistemaConfiguracion.getSingletonObject();
        setParameter("NS", "http://www.med.puc.cl/2005/informes", -1);
        setParameter("campo.form", "cl.puc.med.isuc.campos.CampoForm", -1);
        setParameter("campo.text", "cl.puc.med.isuc.campos.CampoTexto", -1);
        setParameter("campo.lov", "cl.puc.med.isuc.campos.CampoLOV", -1);
        setParameter("campo.imagen", "cl.puc.med.isuc.campos.CampoImagen", -1);
        setParameter("campo.textarea", "cl.puc.med.isuc.campos.CampoTextarea", -1);
        setParameter("campo.button", "cl.puc.med.isuc.campos.CampoButton", -1);
        setParameter("campo.modulo", "cl.puc.med.isuc.campos.CampoModulo", -1);
        setParameter("campo.hidden", "cl.puc.med.isuc.campos.CampoOculto", -1);
        setParameter("campo.label", "cl.puc.med.isuc.campos.CampoLabel", -1);
        setParameter("campo.control", "cl.puc.med.isuc.campos.CampoControl", -1);
        setParameter("campo.param", "cl.puc.med.isuc.campos.CampoParametro", -1);
        setParameter("campo.item", "cl.puc.med.isuc.campos.CampoItem", -1);
        setParameter("campo.validation", "cl.puc.med.isuc.campos.CampoValidacion", -1);
        setParameter("campo.fecha", "cl.puc.med.isuc.campos.CampoFecha", -1); 
        setParameter("campo.page", "cl.puc.med.isuc.campos.CampoPage", -1); 
        setParameter("campo.tabular", "cl.puc.med.isuc.campos.CampoTabular", -1);               
        // The "#void#" marker is stored for the data field type in place of a class name.
        setParameter("campo.data", "#void#",  -1); //Para registrar la clase de un campo de datos (Tablas PL/SQL, SQL)
    }

    public Configuracion(String xmlPropiedades)
    {
        this();
    }

    public void loadConfig(String xmlPropiedades)
    {
    }

    public String getParameter(String nombreParametro)
    {
        return propiedades.getProperty(nombreParametro);
    }

    /**
     * Null values are ignored, so an existing entry keeps its value; otherwise the entry is stored
     * with a ttl of 60 * 1000 = 60000.
     */
    public void setParameter(String nombreParametro, String valorParametro)
    {
        if (valorParametro != null)
            propiedades.setProperty(nombreParametro, valorParametro,  60 * 1000);
    }

    /**
     * The constructor passes -1 here; what a ttl of -1 means is up to SistemaConfiguracion.
     */
    public void setParameter(String nombreParametro, String valorParametro, long ttl)
    {
        if (valorParametro != null)
            propiedades.setProperty(nombreParametro, valorParametro, ttl);
    }
}
