/*
 * Fetches a hospital stay's reports and document lists from per-service web service stubs. Every
 * public method first reads "config_endpoint" from ConfiguracionWebServices, asks a
 * ConfiguracionStub for the target service endpoint by its "WS_ENDPOINTS,..." key, and builds a
 * fresh stub, so nothing is cached between calls. The two constructors serve two uses: the report
 * methods need only correlativoRegistro, while the list methods other than getListaBiopsias read
 * the patient's RUT from paciente. The list methods walk the returned XML and flatten each element
 * into a Hashtable via agregaDatos, wrapped in a DocumentoHospitalizacion.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Paciente;
import cl.puc.med.ServiciosWebStub.BiopsiasStub;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.EpicrisisStub;
import cl.puc.med.ServiciosWebStub.HospitalizacionesStub;
import cl.puc.med.ServiciosWebStub.IntervencionesStub;
import cl.puc.med.ServiciosWebStub.TrasladosStub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Hospitalizacion
{
	/**
	 * Null when built with the int constructor. getListaHospitalizacion then throws a
	 * NullPointerException at paciente.getRut(). The other patient-based list methods catch it and
	 * return an empty Vector.
	 */
	private Paciente paciente;
	private String IPremota;
	private String username;
	/**
	 * Record number sent, boxed as an Integer, to every PDF and HTML retrieval call. It stays 0
	 * when the instance is built with the patient constructor.
	 */
	private int correlativoRegistro;

	/**
	 * Constructor de la clase
	 */
	public Hospitalizacion(Paciente paciente,String IPremota,String username)
	{
		this.username=username;
		this.IPremota=IPremota;
		this.paciente=paciente;
	}

	/**
	 * Constructor de la clase
	 */
	public Hospitalizacion(int correlativoRegistro)
	{
		this.correlativoRegistro=correlativoRegistro;
	}

	/**
	 * Obtiene un informe desde el web service en formato PDF
	 * @return contenido del PDF
	 */
	public String getInformePDF(String tipo)
	{
		ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
		String endpoint=cws.getConfiguracion("config_endpoint");

		ConfiguracionStub ws=new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		String wsEpicrisis_endpoint=null;
		String s = "";

		// The three checks are separate ifs, not else-if, but their literals differ, so at most
		// one branch runs.
		if(tipo.equals("EPICRISIS"))
		{
			try
			{
				wsEpicrisis_endpoint=ws.getParametro("WS_ENDPOINTS,EPICRISIS");
			}
			catch(Exception e){e.printStackTrace();}

			EpicrisisStub stub=new EpicrisisStub();
			stub.setEndpoint(wsEpicrisis_endpoint);
			try 
			{
				s = stub.RecuperarEpicrisisPDF(new java.lang.Integer(correlativoRegistro), "C");

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		// TRASLADO documents come from the HOSPITALIZACIONES endpoint here, not from the TRASLADOS
		// one used by getListaTraslados.
		if(tipo.equals("TRASLADO"))
		{
			try
			{
				wsEpicrisis_endpoint=ws.getParametro("WS_ENDPOINTS,HOSPITALIZACIONES");
			}
			catch(Exception e){e.printStackTrace();}

			HospitalizacionesStub stub=new HospitalizacionesStub();
			stub.setEndpoint(wsEpicrisis_endpoint);
			try 
			{
				s = stub.RecuperarTrasladoPDF(new java.lang.Integer(correlativoRegistro), "C");

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		if(tipo.equals("INTERVENCION"))
		{
			try
			{
				wsEpicrisis_endpoint=ws.getParametro("WS_ENDPOINTS,INTERVENCIONES");
			}
			catch(Exception e){e.printStackTrace();}

			IntervencionesStub stub=new IntervencionesStub();
			stub.setEndpoint(wsEpicrisis_endpoint);
			try 
			{
				s = stub.RecuperarIntervencionPDF(new java.lang.Integer(correlativoRegistro), "C");

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		return s;
	}
	
	/**
	 * Mirrors getInformePDF branch for branch but calls the HTML variants, which take no second
	 * argument. The same "" result applies for unknown tipo or any swallowed failure.
	 */
	public String getInforme(String tipo)
	{
		ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
		String endpoint=cws.getConfiguracion("config_endpoint");

		ConfiguracionStub ws=new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		String wsHospital_endpoint=null;
		String s = "";
		
		if(tipo.equals("EPICRISIS"))
		{
			try
			{
				wsHospital_endpoint=ws.getParametro("WS_ENDPOINTS,EPICRISIS");
			}
			catch(Exception e){e.printStackTrace();}

			EpicrisisStub stub=new EpicrisisStub();
			stub.setEndpoint(wsHospital_endpoint);
			Element informes=null;
			try 
			{
				s = stub.RecuperarEpicrisisHTML(new java.lang.Integer(correlativoRegistro));

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		if(tipo.equals("TRASLADO"))
		{
			try
			{
				wsHospital_endpoint=ws.getParametro("WS_ENDPOINTS,HOSPITALIZACIONES");
			}
			catch(Exception e){e.printStackTrace();}

			HospitalizacionesStub stub=new HospitalizacionesStub();
			stub.setEndpoint(wsHospital_endpoint);
			Element informes=null;
			try 
			{
				s = stub.RecuperarTrasladoHTML(new java.lang.Integer(correlativoRegistro));

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		if(tipo.equals("INTERVENCION"))
		{
			try
			{
				wsHospital_endpoint=ws.getParametro("WS_ENDPOINTS,INTERVENCIONES");
			}
			catch(Exception e){e.printStackTrace();}

			IntervencionesStub stub=new IntervencionesStub();
			stub.setEndpoint(wsHospital_endpoint);
			Element informes=null;
			try 
			{
				s = stub.RecuperarIntervencionHTML(new java.lang.Integer(correlativoRegistro));

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		return s;
	}

	/**
	 * Obtiene un Vector con la lista de estadias del paciente:
	 * @return Vector de DocumentoHospitalizacion
	 */
	public Vector getListaHospitalizacion(String TipoEstadia) throws Exception
	{
		Vector epicrisis=new Vector();

		ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
		String endpoint=cws.getConfiguracion("config_endpoint");

		ConfiguracionStub ws=new ConfiguracionStub();
		ws.setEndpoint(endpoint);

		String wsEpicrisis_endpoint=null;
		
				wsEpicrisis_endpoint=ws.getParametro("WS_ENDPOINTS,HOSPITALIZACIONES");

			HospitalizacionesStub stub=new HospitalizacionesStub();
			stub.setEndpoint(wsEpicrisis_endpoint);
			Element informes=null;
			informes=stub.ListarEstadias(paciente.getRut(), TipoEstadia);
			
			// getElementsByTagName matches "estadia" elements at any depth, in document order, so
			// nested estadia elements also become entries.
			NodeList nl=informes.getElementsByTagName("estadia");
			
			for(int i=0;i<nl.getLength();i++)
			{
				Hashtable datos=new Hashtable();
	
				Element inf=(Element)nl.item(i);
	
				String correlativoEstadia="";
				
				//Recuperando el atributo correlativo_estadia
				String value=inf.getAttribute("correlativo_estadia");
				if(value!=null)
				{
					// This key is set before agregaDatos runs. Because agregaDatos skips keys
					// already present, a child element named correlativo_estadia cannot overwrite
					// the attribute value.
					datos.put("correlativo_estadia",value);
					correlativoEstadia=value;
				}
				
				//Agrega todos los datos en formato:
				// nombre-del-elemento/nombre-del-subelemento: valor del elemento
				agregaDatos(datos,inf,"");
	
				String Pago="";
				
				Date fechaCreacion=null;
				String sFechaCreacion=null;
				NodeList nlfecha=inf.getElementsByTagName("fecha_creacion");
				// Only a single fecha_creacion descendant is parsed; its text must match
				// dd-MM-yyyy HH:mm, otherwise the date is left null.
				if(nlfecha.getLength()==1)
				{
					try
					{
					Element fecha=(Element)nlfecha.item(0);
					// If the first child of fecha_creacion is not a Text node, the cast fails and
					// the empty catch leaves fechaCreacion null.
					Text txtFechaCreacion=(Text)fecha.getFirstChild();
					sFechaCreacion=txtFechaCreacion.getNodeValue();
					SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm");
					// Se pasa de String a Date
					fechaCreacion=sdf.parse(sFechaCreacion);
					}
					catch(Exception e){}
				}
	
				///////////////
				// Creamos un objeto DocumentoHospitalizacion para agregarlo al Vector:
				DocumentoHospitalizacion docHosp=null;
				// Uses the single-String constructor, so a stay whose attribute is absent is built
				// with the empty string that DOM getAttribute returns.
				docHosp=new DocumentoHospitalizacion(correlativoEstadia);
				docHosp.addDatos(datos);
				
				epicrisis.add(docHosp);
			}
		return epicrisis;
	}
	/**
	 * Agrega todos los hijos del nodo a la clase segun el xpath.
	 */
	private void agregaDatos(Hashtable datos,Element data,String ruta)
	{
		NodeList nl=data.getChildNodes();
		for(int i=0;i<nl.getLength();i++)
		{
			Node n=nl.item(i);
			if(n.getNodeType()==n.ELEMENT_NODE)
			{
				String nruta=new StringBuffer(ruta).append(n.getLocalName()).toString();
				if(datos.containsKey(nruta)==false)	//No existe ningun dato con dicha ruta.
				{
					String kvalue="";
					NodeList textos=n.getChildNodes();
					for(int j=0;j<textos.getLength();j++)
					{
						Node elemTexto=textos.item(j);
						// Only TEXT_NODE children count. CDATA sections have their own node type
						// in DOM, so their content is ignored.
						if(elemTexto.getNodeType()==elemTexto.TEXT_NODE)
						{
							String t=elemTexto.getNodeValue();
							if(t!=null)
							{
								t=t.trim();
								// Trimming only decides whether a text node is kept. The appended
								// value is the original, untrimmed text, so "  A " is stored with
								// its spaces.
								if(t.length()>0)
								{
									kvalue=new StringBuffer(kvalue).append(elemTexto.getNodeValue()).toString();
								}
							}
						}
					}
					// Elements with no non-blank direct text add no key, so callers must treat a
					// missing key as empty.
					if(kvalue.length()>0)
					{
						datos.put(nruta, kvalue);
					}
				}
				agregaDatos(datos, (Element)n, new StringBuffer(nruta).append("/").toString());
			}
		}
	}
	/**
	 * Obtiene un Vector con la lista de epicrisis del paciente:
	 * @return Vector de DocumentoHospitalizacion
	 */
	public Vector getListaEpicrisis(String correlativo, boolean soloMetadata)
	{
		Vector epicrisis=new Vector();
		try
		{

			ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
			String endpoint=cws.getConfiguracion("config_endpoint");

			ConfiguracionStub ws=new ConfiguracionStub();
			ws.setEndpoint(endpoint);

			String wsEpicrisis_endpoint=null;
			
				try
				{
					wsEpicrisis_endpoint=ws.getParametro("WS_ENDPOINTS,EPICRISIS");
				}
				catch(Exception e){e.printStackTrace();}
	
				EpicrisisStub stub=new EpicrisisStub();
				stub.setEndpoint(wsEpicrisis_endpoint);
				Element lista=null;
					// A null response makes the next line throw a NullPointerException, which the
					// outer catch turns into an empty result.
					lista=stub.ListarEpicrisisPorEstadia(paciente.getRut(), correlativo,new Boolean(soloMetadata));
				
			
				NodeList nl=lista.getElementsByTagName("informe");
				
				for(int i=0;i<nl.getLength();i++)
				{
					Hashtable datos=new Hashtable();
		
					Element inf=(Element)nl.item(i);
		
					String correlativoAtencion="";
					//Recuperando el atributo estado
					inf.getAttribute("estado");
		
					//Recupera el nombre del formulario
					NodeList nlf=inf.getElementsByTagName("formulario");
		
					// Only an informe with exactly one formulario descendant gets id_formulario
					// and formulario keys. Zero or several leave both absent.
					if(nlf.getLength()==1)
					{
						Element el_f=(Element)nlf.item(0);
						String value=el_f.getAttribute("id");
						// Without leading text in the formulario element, neither id_formulario
						// nor formulario is stored.
						String t=el_f.getFirstChild()!=null?el_f.getFirstChild().getNodeValue():null;
						if(value!=null)
						{
							if(t!=null)
								datos.put("id_formulario",value);
						}
						if(t!=null)
							datos.put("formulario", t);
					}
		
					NodeList nls=inf.getElementsByTagName("subcategoria");
		
					if(nls.getLength()==1)
					{
						Element el_s=(Element)nls.item(0);
						String value=el_s.getAttribute("id");
						if(value!=null)
						{
							// The subcategoria key holds the id attribute, not the element text.
							// Because it is set before agregaDatos, a direct subcategoria child's
							// text cannot replace it, and the same holds for formulario.
							datos.put("subcategoria", value);
						}
					}
		
					//Agrega todos los datos en formato:
					// nombre-del-elemento/nombre-del-subelemento: valor del elemento
					agregaDatos(datos,inf,"");
	
					//Obtiene correlativoregistro
					String correlativoRegistro=inf.getAttribute("idreg");
					//Obtiene correlativoinforme
					String correlativoInforme=inf.getAttribute("id");
					
					///////////////
					// Creamos un objeto DocumentoHospitalizacion para agregarlo al Vector:
					DocumentoHospitalizacion docficha = null;
					try
					{
						// An informe whose idreg or id the constructor rejects with
						// NumberFormatException is skipped silently. The remaining items are still
						// processed.
						docficha=new DocumentoHospitalizacion(correlativoRegistro,correlativoInforme);
						docficha.addDatos(datos);
						epicrisis.add(docficha);
					}
					catch(NumberFormatException nfe){}
				}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return epicrisis;
	}
	/**
	 * Obtiene un Vector con la lista de intervenciones del paciente:
	 * @return Vector de DocumentoHospitalizacion
	 */
	public Vector getListaIntervenciones(String correlativo, boolean soloMetadata)
	{
		Vector intervenciones=new Vector();
		try
		{
			ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
			String endpoint=cws.getConfiguracion("config_endpoint");

			ConfiguracionStub ws=new ConfiguracionStub();
			ws.setEndpoint(endpoint);

			String wsIntervenciones_endpoint=null;
			
				try
				{
					wsIntervenciones_endpoint=ws.getParametro("WS_ENDPOINTS,INTERVENCIONES");
				}
				catch(Exception e){e.printStackTrace();}
	
				IntervencionesStub stub=new IntervencionesStub();
				stub.setEndpoint(wsIntervenciones_endpoint);
				Element lista=null;
					// Queried by patient RUT and stay number. A null paciente fails here and
					// yields an empty Vector through the outer catch.
					lista=stub.ListarIntervencionesPorEstadia(paciente.getRut(), correlativo,new Boolean(soloMetadata));
		
				NodeList nl=lista.getElementsByTagName("informe");
				
				for(int i=0;i<nl.getLength();i++)
				{
					Hashtable datos=new Hashtable();
		
					Element inf=(Element)nl.item(i);
		
					String correlativoAtencion="";
					//Recuperando el atributo estado
					inf.getAttribute("estado");
		
					//Recupera el nombre del formulario
					NodeList nlf=inf.getElementsByTagName("formulario");
		
					if(nlf.getLength()==1)
					{
						Element el_f=(Element)nlf.item(0);
						String value=el_f.getAttribute("id");
						String t=el_f.getFirstChild()!=null?el_f.getFirstChild().getNodeValue():null;
						if(value!=null)
						{
							if(t!=null)
								datos.put("id_formulario",value);
						}
						if(t!=null)
							datos.put("formulario", t);
					}
		
					NodeList nls=inf.getElementsByTagName("subcategoria");
		
					if(nls.getLength()==1)
					{
						Element el_s=(Element)nls.item(0);
						String value=el_s.getAttribute("id");
						if(value!=null)
						{
							datos.put("subcategoria", value);
						}
					}

					//Agrega todos los datos en formato:
					// nombre-del-elemento/nombre-del-subelemento: valor del elemento
					agregaDatos(datos,inf,"");
	
					//Obtiene correlativoregistro
					String correlativoRegistro=inf.getAttribute("idreg");
					//Obtiene correlativoinforme
					String correlativoInforme=inf.getAttribute("id");
					
					///////////////
					// Creamos un objeto DocumentoHospitalizacion para agregarlo al Vector:
					DocumentoHospitalizacion docficha = null;
					try
					{
						docficha=new DocumentoHospitalizacion(correlativoRegistro,correlativoInforme);
						docficha.addDatos(datos);
						intervenciones.add(docficha);
					}
					catch(NumberFormatException nfe){}
				}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return intervenciones;
	}
	/**
	 * Obtiene un Vector con la lista de traslados del paciente:
	 * @return Vector de DocumentoHospitalizacion
	 */
	public Vector getListaTraslados(String correlativo, boolean soloMetadata)
	{
		Vector traslado=new Vector();
		try
		{
			ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
			String endpoint=cws.getConfiguracion("config_endpoint");

			ConfiguracionStub ws=new ConfiguracionStub();
			ws.setEndpoint(endpoint);

			String wsEpicrisis_endpoint=null;
			
				try
				{
					wsEpicrisis_endpoint=ws.getParametro("WS_ENDPOINTS,TRASLADOS");
				}
				catch(Exception e){e.printStackTrace();}
	
				TrasladosStub stub=new TrasladosStub();
				stub.setEndpoint(wsEpicrisis_endpoint);
				Element lista=null;
					lista=stub.ListarTrasladosPorEstadias(paciente.getRut(), correlativo,new Boolean(soloMetadata));
		
				NodeList nl=lista.getElementsByTagName("informe");
				for(int i=0;i<nl.getLength();i++)
				{
					Hashtable datos=new Hashtable();
		
					Element inf=(Element)nl.item(i);
		
					String correlativoAtencion="";
					//Recuperando el atributo estado
					inf.getAttribute("estado");
		
					//Recupera el nombre del formulario
					NodeList nlf=inf.getElementsByTagName("formulario");
		
					if(nlf.getLength()==1)
					{
						Element el_f=(Element)nlf.item(0);
						String value=el_f.getAttribute("id");
						String t=el_f.getFirstChild()!=null?el_f.getFirstChild().getNodeValue():null;
						if(value!=null)
						{
							if(t!=null)
								datos.put("id_formulario",value);
						}
						if(t!=null)
							datos.put("formulario", t);
					}
		
					NodeList nls=inf.getElementsByTagName("subcategoria");
		
					if(nls.getLength()==1)
					{
						Element el_s=(Element)nls.item(0);
						String value=el_s.getAttribute("id");
						if(value!=null)
						{
							datos.put("subcategoria", value);
						}
					}
		
					//Agrega todos los datos en formato:
					// nombre-del-elemento/nombre-del-subelemento: valor del elemento
					agregaDatos(datos,inf,"");
	
					//Obtiene correlativoregistro
					String correlativoRegistro=inf.getAttribute("idreg");
					//Obtiene correlativoinforme
					String correlativoInforme=inf.getAttribute("id");
					
					///////////////
					// Creamos un objeto DocumentoHospitalizacion para agregarlo al Vector:
					DocumentoHospitalizacion docficha = null;
					try
					{
						docficha=new DocumentoHospitalizacion(correlativoRegistro,correlativoInforme);
						docficha.addDatos(datos);
						traslado.add(docficha);
					}
					catch(NumberFormatException nfe){}
				}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return traslado;
	}
	
	/**
	 * Obtiene un Vector con la lista de biopsias de la estadia:
	 * @return Vector de DocumentoHospitalizacion
	 */
	public Vector getListaBiopsias(String correlativo, boolean soloMetadata)
	{
		Vector biopsia=new Vector();
		try
		{
			ConfiguracionWebServices cws=ConfiguracionWebServices.getSingletonObject();
			String endpoint=cws.getConfiguracion("config_endpoint");

			ConfiguracionStub ws=new ConfiguracionStub();
			ws.setEndpoint(endpoint);

			String wsHospital_endpoint=null;
			
				try
				{
					wsHospital_endpoint=ws.getParametro("WS_ENDPOINTS,BIOPSIAS");
				}
				catch(Exception e){e.printStackTrace();}
	
				BiopsiasStub stub=new BiopsiasStub();
				stub.setEndpoint(wsHospital_endpoint);
				Element lista=null;
					lista=stub.ObtenerBiopsiasEstadia(correlativo, new Boolean(soloMetadata));
		
				NodeList nl=lista.getElementsByTagName("informe");
				for(int i=0;i<nl.getLength();i++)
				{
					Hashtable datos=new Hashtable();
		
					Element inf=(Element)nl.item(i);
		
					String correlativoAtencion="";
					//Recuperando el atributo estado
					String estadoBiopsia=inf.getAttribute("estado");
		
					//Recupera el nombre del formulario
					NodeList nlf=inf.getElementsByTagName("formulario");
		
					if(nlf.getLength()==1)
					{
						Element el_f=(Element)nlf.item(0);
						String value=el_f.getAttribute("id");
						String t=el_f.getFirstChild()!=null?el_f.getFirstChild().getNodeValue():null;
						if(value!=null)
						{
							if(t!=null)
								datos.put("id_formulario",value);
						}
						if(t!=null)
							datos.put("formulario", t);
					}
		
					NodeList nls=inf.getElementsByTagName("subcategoria");
		
					if(nls.getLength()==1)
					{
						Element el_s=(Element)nls.item(0);
						String value=el_s.getAttribute("id");
						if(value!=null)
						{
							datos.put("subcategoria", value);
						}
					}
		
					//Agrega todos los datos en formato:
					// nombre-del-elemento/nombre-del-subelemento: valor del elemento
					agregaDatos(datos,inf,"");
	
					//Obtiene correlativoregistro
					String correlativoRegistro=inf.getAttribute("idreg");
					//Obtiene correlativoinforme
					String correlativoInforme=inf.getAttribute("id");
					
					///////////////
					// Creamos un objeto DocumentoHospitalizacion para agregarlo al Vector:
					DocumentoHospitalizacion docficha = null;
					try
					{
						docficha=new DocumentoHospitalizacion(correlativoRegistro,correlativoInforme, estadoBiopsia);
						docficha.addDatos(datos);
						biopsia.add(docficha);
					}
					catch(NumberFormatException nfe){}
				}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
		return biopsia;
	}
}
