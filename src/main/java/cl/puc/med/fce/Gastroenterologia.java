package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Paciente;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.Examenes_GastroStub;
import cl.puc.med.util.Fecha;
import cl.puc.med.util.NumberFormatUtils;
import cl.puc.med.util.StringUtils;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Gastroenterologia
{
	private Paciente paciente;
	/**
	 * Shared by every instance; initStub builds it only while it is still null, so the first
	 * successful creation fixes the endpoint for the whole class.
	 */
	public static Examenes_GastroStub stub;

	/**
	 * Constructor de la clase
	 */
	public Gastroenterologia()
	{
		this(null);
	}

	/**
	 * Constructor de la clase
	 */
	public Gastroenterologia(Paciente paciente)
	{
		this.paciente=paciente;
		initStub();
	}


	/**
	 * Inicializa el stub del servicio de examenes de gastroenterologia.
	 */
	public void initStub()
	{
		if(stub==null)
		{
			try
			{
				ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
				String endpoint=cws.getConfiguracion("config_endpoint");

				ConfiguracionStub ws=new ConfiguracionStub();
				ws.setEndpoint(endpoint);

				String wsGastro_endpoint=null;
				try
				{
					wsGastro_endpoint=ws.getParametro("WS_ENDPOINTS,EXAMENES_GASTROENTEROLOGIA");
				}
				catch(Exception e)
				{
					e.printStackTrace(System.err);
					throw e;
				}
				stub=new Examenes_GastroStub();
				stub.setEndpoint(wsGastro_endpoint);

			}
			catch(Exception e)
			{
				e.printStackTrace(System.err);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Obtiene un Vector con la lista de examenes de gastroenterologia del paciente:
	 * @param usuario_conectado usuario obtenido desde la sesion
	 * @return Vector de DocumentoGastro
	 */
	public Vector getListaGastroEnterologia(String usuario_conectado) throws Exception
	{
		Vector vGastro=new Vector();
		String loStrRut = paciente.getRut();
		// The RUT must contain "-": otherwise indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException before the service is called.
		loStrRut = loStrRut.substring(0,loStrRut.indexOf("-"));

		double loDouParteEnteraRut = StringUtils.parseDouble(loStrRut, -1);
		// Only the number before the hyphen is reformatted with the grouping pattern; a
		// non-numeric part parses to -1.
		loStrRut = NumberFormatUtils.formatearNumeroConPatron("00,000,000", loDouParteEnteraRut);
		// Re-appends the suffix starting at the hyphen, so "12345678-9" becomes the formatted
		// number followed by "-9".
		loStrRut = new StringBuffer(String.valueOf(loStrRut)).append(paciente.getRut().substring(paciente.getRut().indexOf("-"), paciente.getRut().length())).toString();


		Element informes=stub.ListarInformes(loStrRut);


		// A null or childless response gives an empty list rather than an error.
		if(informes!=null && informes.hasChildNodes())
		{
			String error=Comun.registroXML(informes,"//error");
			// Any error text other than the literal "NULL" aborts the listing with that text as
			// the message.
			if(StringUtils.parseString(error,"NULL").equals("NULL")==false)
			{
				throw new Exception(error);
			}
			int idDataSlide=StringUtils.parseInt(Comun.registroXML(informes,"//ficha/id"),-1);
			// Without a readable ficha id no procedure is listed; every listed document shares
			// this one id.
			if(idDataSlide!=-1)
			{
				NodeList procs=informes.getElementsByTagName("proc");
				for(int i=0;i<procs.getLength();i++)
				{
					Element inf=(Element)procs.item(i);
					String idProc=Comun.registroXML(inf,"idproc");
					// Parsing and reformatting with the same pattern normalizes the date text.
					String fecha=Fecha.parseString("dd/MM/yyyy",Fecha.parseDate("dd/MM/yyyy",Comun.registroXML(inf,"fecha")));
					String tipoP=Comun.registroXML(inf,"tipop");
					
					DocumentoGastro loDocDocumentoGastro=new DocumentoGastro(idDataSlide,idProc,fecha,tipoP);

					vGastro.add(loDocDocumentoGastro);
				}
			}

		}

		return vGastro;
	}

	/**
	 * Obtiene un informe desde el web service en formato PDF
	 * @param idDataSlide identificador de la ficha
	 * @param strIdProc identificador del procedimiento
	 * @param tipo tipo de informe
	 * @param tipoPrint tipo de impresion, NORMAL si no se indica
	 * @return contenido del PDF
	 */
	public String getInformePDF(String idDataSlide,String strIdProc,String tipo,String tipoPrint) throws Exception
	{
		String loStrInforme = "";
		loStrInforme = stub.RecuperarInformePDF(idDataSlide, strIdProc, tipo, StringUtils.parseString(tipoPrint, "NORMAL"));

		// The service reports failures inside the returned text with an "ERROR:" prefix.
		if(loStrInforme.startsWith("ERROR:"))
		{
			throw new Exception(loStrInforme);
		}
		return loStrInforme;
	}

}
