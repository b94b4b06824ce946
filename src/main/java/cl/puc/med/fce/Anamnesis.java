package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.AnamnesisStub;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;

public class Anamnesis {

	int correlativoRegistro;


	public Anamnesis(int correlativoRegistro) {
	    this.correlativoRegistro=correlativoRegistro;
    }


	/**
	 * The anamnesis endpoint is read from the configuration service on every call. If that lookup
	 * fails, the error is printed and the stub is used with a null endpoint.
	 */
	public String TieneNotaPrivada () {
		    ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		    String endpoint = cws.getConfiguracion("config_endpoint"); //configuracion del endpoint
		    ConfiguracionStub ws = new ConfiguracionStub();
		    ws.setEndpoint(endpoint); //asigna endpoint

		    String wsAnamnesis_endpoint = null;
		    String eNota = "";

		    try {
		        wsAnamnesis_endpoint = ws.getParametro("WS_ENDPOINTS,ANAMNESIS");
		    } catch (Exception e) { e.printStackTrace(); }

		    AnamnesisStub stub = new AnamnesisStub();
		    stub.setEndpoint(wsAnamnesis_endpoint);

		    // Any failure of the remote call is only printed, and the method returns "". A caller
		    // cannot tell a failed call from an empty answer.
		    try {
		        eNota = stub.TieneNotaPrivada      (new Integer(correlativoRegistro));
		    }
		    catch (Exception e)
		    {  e.printStackTrace(); }
		    return eNota;
	  }


	/**
	 * Same lookup as TieneNotaPrivada; a failure of the remote call throws a RuntimeException.
	 */
	public String RecuperarNotaPrivada () {
		    ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		    String endpoint = cws.getConfiguracion("config_endpoint"); //configuracion del endpoint
		    ConfiguracionStub ws = new ConfiguracionStub();
		    ws.setEndpoint(endpoint); //asigna endpoint

		    String wsAnamnesis_endpoint = null;
		    String eNota = "";

		    try {
		        wsAnamnesis_endpoint = ws.getParametro("WS_ENDPOINTS,ANAMNESIS");
		    } catch (Exception e) { e.printStackTrace(); }

		    AnamnesisStub stub = new AnamnesisStub();
		    stub.setEndpoint(wsAnamnesis_endpoint);

		    try {
		        eNota = stub.RecurperarNotaPrivada (new Integer(correlativoRegistro));
		    }
		    catch (Exception e)
		    {  throw new RuntimeException(e); }
		    return eNota;
	  }




	/**
	 * Returns the anamnesis as HTML for this correlativoRegistro; throws a RuntimeException if the
	 * lookup or the call fails.
	 */
	public String getInforme(){

		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint"); //configuracion del endpoint
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint); //asigna endpoint

		String wsAnamnesis_endpoint = null;
		String eNota = "";

		try {
		    wsAnamnesis_endpoint = ws.getParametro("WS_ENDPOINTS,ANAMNESIS");
		} catch (Exception e) { throw new RuntimeException(e); }

		AnamnesisStub ws_Anamnesis = new AnamnesisStub();
		String anamnesis_endpoint = wsAnamnesis_endpoint;
		ws_Anamnesis.setEndpoint(anamnesis_endpoint);
		String s = "";
		try {
			s = ws_Anamnesis.RecuperarAnamnesisHTML(new Integer(correlativoRegistro));
		}
		catch (Exception e)   { throw new RuntimeException(e); }

		return s;

}


	/**
	 * Same as getInforme, but asks the service for the PDF form. "C" is passed as is.
	 */
	public String getInformePDF(){

		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
		String endpoint = cws.getConfiguracion("config_endpoint"); //configuracion del endpoint
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint); //asigna endpoint

		String wsAnamnesis_endpoint = null;
		String eNota = "";

		try {
		        wsAnamnesis_endpoint = ws.getParametro("WS_ENDPOINTS,ANAMNESIS");
			} catch (Exception e) { throw new RuntimeException(e); }
			AnamnesisStub ws_Anamnesis = new AnamnesisStub();
			String anamnesis_endpoint = wsAnamnesis_endpoint;
			ws_Anamnesis.setEndpoint(anamnesis_endpoint);
			String s = "";
			try {
					s = ws_Anamnesis.RecuperarAnamnesisPDF(new Integer(correlativoRegistro),"C");
			}
			catch (Exception e)   { throw new RuntimeException(e); }

			return s;

		}



}
