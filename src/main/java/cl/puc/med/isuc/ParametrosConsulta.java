/*
 * Carries the filters for a query: states, a date range, extra parameters, a user and optionally a
 * RUT. getFechaCreacion turns the date range into an Oracle SQL BETWEEN fragment, quoting the
 * dates through literalSQL.
 */
package cl.puc.med.isuc;

public class ParametrosConsulta
{
    private String estados;

    private String fechaIni = null;
    private String fechaTer = null;
    private String otrosParametros = null;
    private String usuario = null;
    private String rut = null;

    public ParametrosConsulta(String strEstados, String fecIni, String fecTer, String otros, String usr, String rut)
    {
        estados = strEstados;
        fechaIni = fecIni;
        fechaTer = fecTer;
        otrosParametros = otros;
        usuario = usr;
        this.rut = rut;
    }
    /**
     * Same as the six-argument constructor with rut left null.
     */
    public ParametrosConsulta(String strEstados, String fecIni, String fecTer, String otros, String usr)
    {
        estados = strEstados;
        fechaIni = fecIni;
        fechaTer = fecTer;
        otrosParametros = otros;
        usuario = usr;
        this.rut = null;
    }

    public String getEstados()
    {
        return estados;
    }

    /**
     * Returns null when either date is null or empty, so callers can skip the date filter.
     * Otherwise dates a and b give " BETWEEN TO_DATE('a','dd-mm-yyyy') AND
     * TO_DATE('b','dd-mm-yyyy') + 0.99999"; adding 0.99999 of a day moves the end to just before
     * midnight so rows from the whole last day match.
     */
    public String getFechaCreacion()
    {
    	String prm=null;
    	
        if(fechaIni == null || fechaTer == null){
        	prm=null;
        }
        else
        {
        	if(fechaIni.equalsIgnoreCase("") || fechaTer.equalsIgnoreCase(""))
        		prm = null;
        	else
        		prm =  new StringBuffer(" BETWEEN TO_DATE('").append(literalSQL(fechaIni)).append("','dd-mm-yyyy') AND TO_DATE('").append(literalSQL(fechaTer)).append("','dd-mm-yyyy') + 0.99999").toString();
        }

        return(prm);
    }

    /**
     * Doubles each single quote so the value stays inside the SQL string literal; e.g. O'X becomes
     * O''X.
     */
    private static String literalSQL(String valor)
    {
        return valor.replace("'", "''");
    }

    public String getOtrosParametros()
    {
        return(otrosParametros);
    }
    
    public String getUsuario() {
        return(usuario);
    }

    public String getRUT() {
        return rut;
    }    
}
