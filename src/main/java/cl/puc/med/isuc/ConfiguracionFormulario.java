/*
 * Holds a form's source type, for which the class offers the constants "PLSQL" and "WEBSERVICES"
 * though setTipoOrigen accepts any string, plus a Hashtable of parameters that getParametros
 * returns by reference so callers fill it in place.
 */
package cl.puc.med.isuc;

import java.util.Hashtable;

public class ConfiguracionFormulario
{
    public static final String _PLSQL = "PLSQL";
    public static final String _WEBSERVICES = "WEBSERVICES";
    private String tipoOrigen;

    private Hashtable parametros = new Hashtable();

    /** Creates a new instance of ConfiguracionFormulario */
    public ConfiguracionFormulario()
    {
    }

    public String getTipoOrigen()
    {
        return tipoOrigen;
    }

    public void setTipoOrigen(String origen)
    {
        tipoOrigen = origen;
    }

    public Hashtable getParametros()
    {
        return parametros;
    }
}
