/*
 * Builds a report document from a template and one or more records, and renders it to PDF or text
 * bytes. The template constructors walk the template's XHTML DOM and copy ordinary markup into a
 * string buffer. They replace input elements whose id starts with "isuc." by rendered field
 * values, and keep the children of if elements only when their condition holds; the result is then
 * parsed back into a DOM. The other constructors record only an identifier, and getters that find
 * their data unloaded call cargar, which hands this object to InformeDAO. getInformePDF and
 * getInformeTxt send the DOM through an XSL stylesheet into an FOP driver, and the PDF path can
 * then add metadata, an autoprint script and encryption with iText.
 */
package cl.puc.med.isuc;

import cl.puc.med.Codificador.Codificador;
import cl.puc.med.isuc.campos.CampoISUC;
import cl.puc.med.isuc.dao.InformeDAO;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.util.Fecha;
import cl.puc.med.util.StringUtils;

import com.lowagie.text.pdf.PdfEncryptor;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.fop.apps.Driver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Informe
{
	/**
	 * Template whose XHTML root drives generation; plantillacargada records whether it has been
	 * set, so getPlantilla calls cargar only while it is false.
	 */
	private Plantilla plantilla;
	/**
	 * Records the report draws values from; element 0 is the main record for getRegistro, guardar,
	 * generaXHTMLReporte and getFileNamePDF.
	 */
	private Vector registros;

	private Configuracion config;
	/**
	 * The generated report is held twice: stringXHTML is the raw text and docXHTML its parsed
	 * form; setStringXHTML replaces both together so they stay in step.
	 */
	private Document docXHTML;
	private StringBuffer stringXHTML;
	private String observacion;
	private String estado;

	/**
	 * Lazy-load flags: each getter checks its own flag and calls cargar while it is false; cargar
	 * itself sets only cargado, while estadoCargado and confidencialCargado become true only
	 * through setEstado and setConfidencial.
	 */
	private boolean plantillacargada = false;
	private boolean cargado = false;
	private boolean confidencial = false;
	/**
	 * Report identifier; -1 marks a report built from a template and not yet saved, which guardar
	 * uses to look for an existing report to overwrite.
	 */
	private int correlativo;
	private int correlativo_plantilla;
	private boolean estadoCargado = false;
	private boolean confidencialCargado = false;
	/**
	 * Parent record correlative; when a record is stored under this number in the lookup table,
	 * input ids with form key FP resolve to that record.
	 */
	private int correlativoRegistroPadre = 0;

	/**
	 * Records only the identifier; template, content and records are fetched later by cargar when
	 * a getter needs them.
	 */
	public Informe(int correlativo, Configuracion config)
	{
		this.correlativo = correlativo;
		this.config = config;
		this.observacion = "";
		this.estado = "N";
	}

	/**
	 * Looks up the report identifier for the record with the ISUC_FN_INFORME_PRIMERAFECHA database
	 * function and takes CORRELATIVO_INFORME from the first row. If no row comes back or an
	 * SQLException occurs, correlativo keeps its default 0 and observacion stays null; the error
	 * is only printed.
	 */
	public Informe(Registro registro, Configuracion config)
	{
		try
		{
			this.config = config;
			this.estado = "N";

			PLSQLFunction sql = new PLSQLFunction();
			sql.init("ISUC", "jdbc/INFORMESCoreDS");

			sql.setFunction("ISUC_FN_INFORME_PRIMERAFECHA");
			sql.setTipos("NUMERIC");
			sql.setParametros(1, Integer.toString(registro.getCorrelativo()));

			OracleCachedRowSet row = sql.execute();
			if (row.next())
			{
				this.correlativo = Integer.parseInt(row.getString("CORRELATIVO_INFORME"));
				this.observacion = "";
			}
			row.close();
		}
		catch(SQLException err)
		{
			System.err.println("SQLException en Informe constructor " + err.getMessage());
		}
	}

	/**
	 * Generates the report at once. Forms flagged as reports go through generaXHTMLReporte;
	 * otherwise each record is indexed under four keys and the template root is walked by
	 * generaXHTML.
	 */
	public Informe(Plantilla plantilla, Vector registros, Configuracion config)
	{
		this.plantilla = plantilla;
		this.plantillacargada = true;
		this.registros = registros;
		this.config = config;
		this.estado = "N";

		docXHTML = null;
		stringXHTML = null;

		correlativo = -1;
		observacion = "";
		Element raiz = plantilla.getXHTML().getDocumentElement();
		StringBuffer buffer = new StringBuffer();

		if (plantilla.getFormularioDuenio() != null &&
				plantilla.getFormularioDuenio().isEsReporte())
		{
			generaXHTMLReporte(buffer);
		}
		else
		{
			// "F"+form correlative and the record correlative map to the record, and the same keys
			// prefixed with "F_" map to its form; e.g. record 57 of form 12 gives F12, 57, F_F12
			// and F_57. A later record of the same form overwrites the F keys.
			Hashtable htRegistros = new Hashtable();
			for (int i = 0; i < registros.size(); i++)
			{
				Registro reg = (Registro) registros.get(i);
				Formulario form = reg.getFormulario();
				String key1 = "F" + form.getCorrelativoFormulario();
				String key2 = "" + reg.getCorrelativo();
				htRegistros.put(key1, reg);
				htRegistros.put(key2, reg);
				htRegistros.put("F_" + key1, form);
				htRegistros.put("F_" + key2, form);
			}

			generaXHTML(raiz, buffer, htRegistros);
		}
		stringXHTML = buffer;

		try
		{
			// On a SAXException the text is retried after Codificador.decodificaTags with the
			// non-throwing parser; other parse failures leave docXHTML null, which later makes
			// guardar return false.
			docXHTML = Util.getDocumentFromStringNoPIWithThrow(stringXHTML.toString());
		}
		catch (ParserConfigurationException e)
		{
			System.err.println("ParserConfigurationException en Informe:" + e.getMessage());
		}
		catch (SAXException e)
		{
			System.err.println("SAXException en Informe:" + e.getMessage());
			String decoXHTML = Codificador.decodificaTags(stringXHTML + "");
			docXHTML = Util.getDocumentFromStringNoPI(decoXHTML);
			System.err.println("Error Corregido en Informe:" + e.getMessage());
		}
		catch (IOException e)
		{
			System.err.println("IOException en Informe:" + e.getMessage());
		}

		// cargado is set even when parsing failed, so the getters will not call cargar to replace
		// a null docXHTML.
		cargado = true;

		this.setRegistros(registros);
	}

	/**
	 * Same as the three-argument constructor, but it stores the parent record correlative, which
	 * generaXHTML reads while resolving FP fields; this variant never takes the generaXHTMLReporte
	 * path.
	 */
	public Informe(Plantilla plantilla, Vector registros, Configuracion config, int correlativoRegistroPadre)
	{
		this.plantilla = plantilla;
		this.plantillacargada = true;
		this.registros = registros;
		this.config = config;
		this.estado = "N";

		docXHTML = null;
		stringXHTML = null;

		correlativo = -1;
		observacion = "";
		// Must be set before generaXHTML runs below, because the FP lookup reads it.
		this.correlativoRegistroPadre = correlativoRegistroPadre;
		Element raiz = plantilla.getXHTML().getDocumentElement();
		StringBuffer buffer = new StringBuffer();

		Hashtable xmlRegistros = new Hashtable();
		for (int i = 0; i < registros.size(); i++)
		{
			Registro reg = (Registro) registros.get(i);
			Formulario form = reg.getFormulario();
			String key1 = "F" + reg.getFormulario().getCorrelativoFormulario();
			String key2 = "" + reg.getCorrelativo();
			xmlRegistros.put(key1, reg);
			xmlRegistros.put(key2, reg);
			xmlRegistros.put("F_" + key1, form);
			xmlRegistros.put("F_" + key2, form);
		}
		generaXHTML(raiz, buffer, xmlRegistros);
		stringXHTML = buffer;

		try
		{
			docXHTML = Util.getDocumentFromStringNoPIWithThrow(stringXHTML.toString());
		}
		catch (ParserConfigurationException e)
		{
			System.err.println("ParserConfigurationException en Informe:" + e.getMessage());
		}
		catch (SAXException e)
		{
			System.err.println("SAXException en Informe:" + e.getMessage());
			String decoXHTML = Codificador.decodificaTags(stringXHTML + "");
			docXHTML = Util.getDocumentFromStringNoPI(decoXHTML);
			System.err.println("Error Corregido en Informe:" + e.getMessage());
		}
		catch (IOException e)
		{
			System.err.println("IOException en Informe:" + e.getMessage());
		}

		cargado = true;

		this.setRegistros(registros);
	}

	/**
	 * getXHTML and getDocXHTML call cargar only while cargado is false; the template constructors
	 * set it, so their generated output is never replaced by stored data.
	 */
	public StringBuffer getXHTML()
	{
		if (!cargado)
			cargar();
		return this.stringXHTML;
	}

	public Document getDocXHTML()
	{
		if (!cargado)
			cargar();
		return this.docXHTML;
	}

	/**
	 * Replaces both representations; this parse uses Util.getDocumentFromString, without the
	 * decodificaTags retry the constructors use.
	 */
	public void setStringXHTML(String doc)
	{
		this.stringXHTML = new StringBuffer(doc);
		this.docXHTML = Util.getDocumentFromString(doc);
	}

	public void setRegistros(Vector registros)
	{
		this.registros = registros;
	}

	/**
	 * Calls cargar only while registros is null; an empty vector counts as loaded.
	 */
	public Vector getRegistros()
	{
		if (registros == null)
			cargar();
		return registros;
	}

	/**
	 * Returns the first record, or prints a message and returns null when the vector is empty;
	 * cargar is tried first only while registros is null.
	 */
	public Registro getRegistro()
	{
		if (registros == null)
			cargar();
		if (registros.size() > 0)
		{
			return (Registro) registros.get(0);
		}
		else
		{
			System.err.println("Informe " + correlativo + " no tiene registro asociado");
			return null;
		}
	}

	public Plantilla getPlantilla()
	{
		if (!plantillacargada)
			cargar();
		return plantilla;
	}

	public void setPlantilla(Plantilla plantilla)
	{
		this.plantilla = plantilla;
		this.plantillacargada = true;
	}

	public int getCorrelativo()
	{
		return correlativo;
	}

	public int getCorrelativoPlantilla()
	{
		return correlativo_plantilla;
	}

	public void setCorrelativo(int correlativo)
	{
		this.correlativo = correlativo;
	}

	public void setCorrelativoPlantilla(int correlativo)
	{
		this.correlativo_plantilla = correlativo;
	}

	public void setObservacion(String observacion)
	{
		this.observacion = observacion;
	}

	public String getObservacion()
	{
		if (!cargado)
			cargar();
		return observacion;
	}

	/**
	 * Setting estado also marks it loaded, so getEstado stops calling cargar; setConfidencial and
	 * getConfidencial pair the same way.
	 */
	public void setEstado(String estado)
	{
		this.estado = estado;
		this.estadoCargado = true;
	}

	public String getEstado()
	{
		if (!estadoCargado)
			cargar();
		return estado;
	}

	/**
	 * guardar - metodo encargado de llamar al metodo DAO de guardar un informe
	 *
	 * @param overwrite boolean
	 * @return boolean
	 */
	public boolean guardar(boolean overwrite)
	{
		// When overwriting an unsaved report, it adopts the identifier of an existing report of
		// the main record that uses the same template; if several match, the last one in the list
		// wins.
		if (overwrite && this.correlativo == -1)
		{
			Vector informes = ((Registro) this.registros.get(0)).getInformes();
			for (int i = 0; i < informes.size(); i++)
			{
				Informe inf = (Informe) informes.elementAt(i);
				if (inf.getPlantilla().getCorrelativo() == this.getPlantilla().getCorrelativo())
				{
					this.setCorrelativo(inf.getCorrelativo());
				}
			}
		}
		// Nothing is passed to the DAO without a parsed document.
		if (this.docXHTML == null)
		{
			return false;
		}
		InformeDAO idao = new InformeDAO(config);
		if (idao.guardarInforme(this, overwrite ? true : false))
		{
			// Success marks the report as loaded, so later getters do not call cargar over the
			// saved state.
			this.cargado = true;
			return true;
		}
		return false;
	}

	/**
	 * Hands this object to InformeDAO to fill; cargado is set after the call returns, whatever the
	 * DAO found.
	 */
	public void cargar()
	{
		InformeDAO idao = new InformeDAO(config);
		idao.cargarInforme(this);
		cargado = true;
	}

	/**
	 * Report path: stores the PDF file name in the configuration under pdf.filename, then passes
	 * the template XHTML and the first record's report XML through Util.transformer and appends
	 * the result as text. Any exception is printed and leaves the buffer as it was.
	 */
	private void generaXHTMLReporte(StringBuffer buffer)
	{
		config.setParameter("pdf.filename", getFileNamePDF());
		try
		{
			Registro r=(Registro) registros.get(0);
			Document dataDelReporte=r.getXMLReporte();
			Document resultadoXSLHTML=Util.transformer(this.plantilla.getXHTML(),dataDelReporte,null,null,this.config);
			buffer.append(Util.getStringFromDocumentNoPI(resultadoXSLHTML));
		}
		catch (Exception ex)
		{
			System.err.println("Exception en Informe.generaXHTML() " + ex.getMessage());
		}
	}

	/**
	 * Writes element e and its subtree into buffer. An if element writes only its children, and
	 * only when its condition holds; an input whose id starts with isuc. is replaced by rendered
	 * field values with none of its own markup; any other element is copied with its attributes
	 * and walked recursively.
	 */
	private void generaXHTML(Element e, StringBuffer buffer, Hashtable htRegistros)
	{
		boolean ES_ISUC = false;
		boolean ES_IF = false;
		boolean CONDICION_VALIDA = false;
		if (e.getTagName().equalsIgnoreCase("if"))
		{
			ES_IF = true;
			//<IF campo="3330.GRUPO.FARMACOS.VADEMECUM[].NOMBRE 8888.ALERGIA.[].CLASES.CLASE[].NOMBRECLASE"  value="..."  recur="true" >
			//Campo 1 ->3330.GRUPO.FARMACOS.VADEMECUM[].NOMBRE
			//Campo 2 ->8888.ALERGIA.[].CLASES.CLASE[].NOMBRECLASE

			String[] camposAValidar;
			String[] idFormulariosAValidar = null;
			Registro[] registrosAValidar = null;
			// The campo attribute holds space-separated paths, each led by a lookup key before its
			// first dot.
			camposAValidar = e.getAttribute("campo") != null ? e.getAttribute("campo").split(" ") : null;

			//se busca el registro sobre el cual se quieren validar los datos
			//entre los registros que se tienen directamente;
			//el formulario se encuentra incrustado en el nombre del campo
			if (camposAValidar != null && camposAValidar.length > 0)
			{
				idFormulariosAValidar = new String[camposAValidar.length];
				registrosAValidar = new Registro[camposAValidar.length];

				// Each path is split at its first dot: "3330.GRUPO.FARMACOS" gives key "3330" and
				// path "GRUPO.FARMACOS". The key is used as is against the record table, so it
				// must be a record correlative or "F"+form correlative.
				for (int i = 0; i < camposAValidar.length; i++)
				{
					String rutaCampo = camposAValidar[i].substring(camposAValidar[i].indexOf(".") + 1);
					idFormulariosAValidar[i] = camposAValidar[i].substring(0, camposAValidar[i].indexOf("."));
					registrosAValidar[i] = (Registro) htRegistros.get(idFormulariosAValidar[i]);
					camposAValidar[i] = rutaCampo;

				}
			}
			if (registrosAValidar != null)
			{
				String valorAValidar = e.getAttribute("value");
				boolean analizaRecursivo = StringUtils.parseBoolean(e.getAttribute("recur"), false);
				// The condition is an OR across paths: the first path whose first matching element
				// passes evaluaCondicionValida against value (recursively when recur is true,
				// default false) makes it valid.
				for (int i = 0; i < registrosAValidar.length; i++)
				{
					Vector valores = registrosAValidar[i].buscaElemento2("/data/" + camposAValidar[i]);
					if (valores.size() > 0 &&
					 registrosAValidar[i].evaluaCondicionValida( (Element) valores.get(0), valorAValidar, analizaRecursivo))
					{
						CONDICION_VALIDA = true;
						break;
					}
				}
			}
			else
			{
				CONDICION_VALIDA = false;
			}
		}
		else if (e.getTagName().equalsIgnoreCase("input"))
		{
			String id = e.getAttribute("id");
			String tipoDespliegue = e.getAttribute("type");
			if (id != null && id.startsWith("isuc."))
			{
				ES_ISUC = true;
				// For id isuc.FP.GRUPO.CAMPO the form key is FP and the field path GRUPO.CAMPO,
				// which becomes GRUPO/CAMPO before lookup.
				String nombreFormCampo = id.substring(5);//fp.jerarquia.campo
				String nombreCampo = nombreFormCampo.substring(nombreFormCampo.indexOf(".") + 1);
				String idFormulario = nombreFormCampo.substring(0, nombreFormCampo.indexOf("."));

				Registro registro = (Registro) htRegistros.get("" + this.correlativoRegistroPadre);
				Formulario form = (Formulario) htRegistros.get("F_" + this.correlativoRegistroPadre);

				// FP uses the parent record when one was found under its correlative; any other
				// key, or FP without a parent, is looked up directly.
				if (registro == null || !idFormulario.equalsIgnoreCase("FP"))
				{
					registro = (Registro) htRegistros.get(idFormulario);
					form = (Formulario) htRegistros.get("F_" + idFormulario);
				}
				if (registro != null)
				{
					nombreCampo = nombreCampo.replaceAll("\\.", "/");
					String loNombreCampo = nombreCampo;
					Vector campos = form.buscaCampo(loNombreCampo);

					// Each field definition matching the path is bound to the record, its form,
					// the configuration and the input's type attribute, then renders the values
					// found under /data/path; outputs are appended in list order.
					for (int k = 0; k < campos.size(); k++)
					{
						CampoISUC cadaCampo = (CampoISUC) campos.get(k);
						cadaCampo.setFormulario(registro.getFormulario());
						cadaCampo.setRegistro(registro);
						cadaCampo.setConfiguracion(config);
						cadaCampo.setTipoDespliegue(tipoDespliegue);
						String ruta = nombreCampo;
						Vector valores = registro.buscaElemento("/data/" + ruta);
						String valor = cadaCampo.generaCampoEnInforme(valores);
						buffer.append(valor);
					}
				}

			}
		}

		// Copy step: skipped for isuc inputs and for if elements whose condition failed; if
		// elements that pass contribute only their children.
		if (!ES_ISUC && (!ES_IF || CONDICION_VALIDA))
		{
			if (!ES_IF)
			{
				buffer.append("<" + e.getTagName());
				NamedNodeMap atributos = e.getAttributes();
				for (int k = 0; k < atributos.getLength(); k++)
				{
					Node atributo = atributos.item(k);
					buffer.append(" " + atributo.getNodeName() + "=\"" + atributo.getNodeValue() + "\"");
				}
				buffer.append(">");

			}
			procesaElementoRecursivamente(e, buffer, htRegistros);

			if (!ES_IF)
			{
				buffer.append("</" + e.getTagName() + ">");
			}

		}
	}

	/**
	 * Only element and text children are carried over, in document order; comments, CDATA sections
	 * and other node types are dropped.
	 */
	private void procesaElementoRecursivamente(Element e, StringBuffer buffer, Hashtable htRegistros)
	{
		NodeList nl = e.getChildNodes();
		int largoLista = nl.getLength();
		for (int k = 0; k < largoLista; k++)
		{
			Node nodo = nl.item(k);
			if (nodo.getNodeType() == Node.ELEMENT_NODE)
			{
				generaXHTML( (Element) nodo, buffer, htRegistros);
			}
			else if (nodo.getNodeType() == Node.TEXT_NODE)
			{
				buffer.append(nodo.getNodeValue());
			}
		}
	}

	public void setConfidencial(boolean confidencial)
	{
		this.confidencial = confidencial;
		this.confidencialCargado = true;
	}

	public boolean getConfidencial()
	{
		if (!confidencialCargado)
			cargar();
		return confidencial;
	}

	/**
	 * Creates the vector on first use, so adding a record to an instance built by id makes
	 * getRegistros skip cargar afterwards.
	 */
	public void addRegistro(Registro registro)
	{
		if (this.registros == null)
			this.registros = new Vector();
		this.registros.add(registro);
	}

	public void setCorrelativoRegistroPadre(int correlativo)
	{
		this.correlativoRegistroPadre = correlativo;
	}

	public byte[] getInformeTxt(String inStrEstado) throws Exception{
		byte[] salida=visualizarInformeTXT(inStrEstado);

		return salida;
	}
	/**
	 * Before rendering, appends to the report document an empty actualizaciones element and, for
	 * each related ACT record whose first report has estado A, a deep copy of that report's first
	 * body element. This changes the cached docXHTML, so a second call appends them again.
	 */
	public byte[] getInformePDF(String inStrEstado)throws	Exception
	{
		Vector acts = this.getRegistro().getRegistrosRelacionados("ACT");
		if (acts.size() > 0)
		{
			Document doc = this.getDocXHTML();
			this.getRegistro().getXML();
	
			Element raiz = doc.getDocumentElement();
			Element elemActualizaciones = doc.createElement("actualizaciones");
			raiz.appendChild(elemActualizaciones);
			for (int ak = 0; ak < acts.size(); ak++)
			{
				Registro r = (Registro) acts.get(ak);
				Vector inf = r.getInformes();
				/*
				 * se usa el primer informe de la actualización
				 */
	
				Informe infAct = (Informe) inf.get(0);
	
				//  Solo si tiene estado igual a A
				if (infAct.getEstado().equalsIgnoreCase("A"))
				{
					NodeList lista = infAct.getDocXHTML().getDocumentElement().getElementsByTagName("body");
					Element elembody = (Element) lista.item(0);
					// importNode is needed because the body belongs to another Document; the DOM
					// rejects appending a node owned by a different document.
					Node nodonuevo = doc.importNode(elembody, true);
					raiz.appendChild(nodonuevo);
				}
			}
		}
	
		this.getRegistro().getFormulario().getNombre();
		byte[] salida = visualizarInformePDF(inStrEstado);
	
	
		return salida;
	}

	/**
	 * Renderiza informe TXT
	 *
	 * @return byte[] bytes del TXT.
	 */
	private byte[] visualizarInformeTXT(String inStrEstado) throws Exception
	{
		// The text path passes renderer code 8; renderizarInforme also tests 8 to add the
		// page-break parameter and to re-encode the output.
		return this.renderizarInforme(inStrEstado,8);
	}
	private byte[] visualizarInformePDF(String inStrEstado) throws Exception
	{
		// The PDF path passes renderer code 1; renderizarInforme runs the iText steps only for
		// this value.
		return this.renderizarInforme(inStrEstado,1);
	}

	public String getFileNamePDF()
	{
		// Form name of the main record followed by Fecha.fechaActual(); it throws when there is no
		// record, since getRegistro then returns null.
		return this.getRegistro().getFormulario().getNombre() + Fecha.fechaActual();
	}

	/**
	 * Renderiza informe TXT o PDF
	 *
	 * @return byte[] bytes del informe renderizado.
	 */
	private byte[] renderizarInforme(String inStrEstado,int inIntTipoRenderizado) throws Exception
	{
		byte[] salida = null;

		// System properties set here apply to the whole JVM and affect parsers and transformers
		// created afterwards in the process.
		System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

		Driver driver = new Driver();
		driver.setLogger(new ConsoleLogger(2));

		driver.setRenderer(inIntTipoRenderizado);

		System.setProperty("hyphenation", "true");
		System.setProperty("language", "es");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		driver.setOutputStream(out);

		Source xsltSrc = new StreamSource(Util.obtenerStreamPlantilla("recursos/xsl/informesPDF.xsl"));
		System.setProperty("javax.xml.transform.TransformerFactory",
						   "org.apache.xalan.processor.TransformerFactoryImpl");
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer(xsltSrc);

		// The stylesheet's output goes as SAX events to the FOP driver's content handler, which
		// writes the rendered bytes to out.
		Result res = new SAXResult(driver.getContentHandler());

		// Obtiene el XHTML del informe
		Document xhtml = getDocXHTML();
		// The document is serialized, passed through Codificador.decodificaHTMLaFOP and, if it
		// still holds an escaped closing tag &lt;/, through decodificaTags, then parsed again as
		// the transform source.
		String sxhtml = Codificador.decodificaHTMLaFOP(Util.getStringFromDocumentNoPI(xhtml));
		if (sxhtml.indexOf("&lt;/") > -1)
		{
			sxhtml = Codificador.decodificaTags(sxhtml);
		}
		Document docXhtml = Util.getDocumentFromString(sxhtml);
		Source src = new DOMSource(docXhtml);

		String baseDir = null;
		baseDir = config.getParameter("pdf.baseDir");

		// Unless inStrEstado is null or the text NULL, it replaces the estado passed to the
		// stylesheet as status; otherwise the stored or loaded estado is used.
		if (!StringUtils.parseString(inStrEstado, "NULL").equals("NULL"))
		{
			this.setEstado(inStrEstado);
		}

		transformer.setParameter("status", this.getEstado());
		transformer.setParameter("ruta-contexto", baseDir);

		transformer.setParameter("orientation",
								 StringUtils.parseString(config.getParameter("pdf.orientation"), "AUTO"));
		if(inIntTipoRenderizado==8){
			//Marca que permite diferenciar el salto de página en la salida txt

				transformer.setParameter("page-marca-break",
										 StringUtils.parseString(config.getParameter("txt.marcaPageBreak"), "PAGE_BREAK_TXT"));
		}

		// Top margins depend on two markers in the report XHTML: with encabezado, page-margin-top
		// takes the -encabezado variant and page-margin-top2 the plain one; without it both get
		// the same value. margenMembrete picks the con-membrete settings over the sin-membrete
		// ones.
		if (Util.existeElemento(xhtml, "encabezado"))
		{
			if (Util.existeElemento(xhtml, "margenMembrete"))
			{
				transformer.setParameter("page-margin-top",
										 this.config.getParameter("pdf.margen-con-membrete-encabezado"));
				transformer.setParameter("page-margin-top2", this.config.getParameter("pdf.margen-con-membrete"));
			}
			else
			{
				transformer.setParameter("page-margin-top",
										 this.config.getParameter("pdf.margen-sin-membrete-encabezado"));
				transformer.setParameter("page-margin-top2",
										 this.config.getParameter("pdf.margen-sin-membrete"));
			}
		}
		else
		{
			if (Util.existeElemento(xhtml, "margenMembrete"))
			{
				transformer.setParameter("page-margin-top", this.config.getParameter("pdf.margen-con-membrete"));
				transformer.setParameter("page-margin-top2", this.config.getParameter("pdf.margen-con-membrete"));
			}
			else
			{
				transformer.setParameter("page-margin-top", this.config.getParameter("pdf.margen-sin-membrete"));
				transformer.setParameter("page-margin-top2", this.config.getParameter("pdf.margen-sin-membrete"));
			}
		}
		transformer.transform(src, res);
		// Text output: the bytes FOP wrote are read as UTF-8 and re-encoded with the platform
		// default charset; PDF output is returned as written.
		if(inIntTipoRenderizado==8){
		/* Decodifica la salida como UTF-8 y la entrega en el charset por defecto */
			String prueba =out.toString("UTF-8");
			salida = prueba.getBytes();
		}
		else{
			salida = out.toByteArray();
		}
		/* Aplicación de metadata */
		if(inIntTipoRenderizado==1){
			String pdfMetadata = config.getParameter("pdf.metadata");
			if (pdfMetadata != null && pdfMetadata.equalsIgnoreCase("true"))
			{
				config.getParameter("pdf.autor");
				config.getParameter("pdf.asunto");
	
				PdfReader reader = new PdfReader(salida);
				ByteArrayOutputStream salida2 = new ByteArrayOutputStream();
				PdfStamper stamp = new PdfStamper(reader, salida2);
	
				HashMap moreInfo = new HashMap();
				// FileName is whatever pdf.filename holds, set by generaXHTMLReporte on the report
				// path; Title is the main record's form name.
				moreInfo.put("FileName", config.getParameter("pdf.filename"));
				moreInfo.put("Author", config.getParameter("pdf.autor"));
				moreInfo.put("Subject", config.getParameter("pdf.asunto"));
				moreInfo.put("Title", this.getRegistro().getFormulario().getNombre());
	
				stamp.setMoreInfo(moreInfo);
				stamp.close();
	
				salida = salida2.toByteArray();
			}
			/* Aplicación del tipo de impresión */
			String tipoPrint=config.getParameter("pdf.tipoprint");
			// AUTOPRINT, in any case, embeds a document script that calls this.print(false).
			if(!StringUtils.parseString(tipoPrint,"NULL").equalsIgnoreCase("NULL") && tipoPrint.equalsIgnoreCase("AUTOPRINT")){
				PdfReader reader = new PdfReader(salida);
				ByteArrayOutputStream salida2 = new ByteArrayOutputStream();
				PdfStamper stamp = new PdfStamper(reader, salida2);
				stamp.addJavaScript("this.print(false);");
				stamp.close();
				salida = salida2.toByteArray();
			}
	
			/* Aplicación de seguridad */
			String pdfSeguridad = config.getParameter("pdf.seguridad");
			if (pdfSeguridad != null && pdfSeguridad.equalsIgnoreCase("true"))
			{
				String pdfPasswordSeguridad = config.getParameter("pdf.passwordSeguridad");
				String pdfPasswordDocumento = config.getParameter("pdf.passwordDocumento");
				// The literal text null in the configuration means no document password.
				if (pdfPasswordDocumento != null && pdfPasswordDocumento.equalsIgnoreCase("null"))
				{
					pdfPasswordDocumento = null;
				}
				String pdfPermiteCopiar = config.getParameter("pdf.permiteCopiar");
				String pdfPermiteEditar = config.getParameter("pdf.permiteEditar");
				String pdfPermiteAnotar = config.getParameter("pdf.permiteAnotar");
				String pdfPermiteImprimir = config.getParameter("pdf.permiteImprimir");
				String pdfPermiteAccesibilidad = config.getParameter("pdf.permiteAccesibilidad");
				String pdfPermiteLlenarCampos = config.getParameter("pdf.permiteLlenarCampos");
				String pdfPermiteEnsamblar = config.getParameter("pdf.permiteEnsamblar");
	
				// Each permiteX flag equal to true, in any case, ORs its constant into the mask;
				// e.g. only copy and print enabled give 16 | 2052 = 2068, and all flags false or
				// missing give 0.
				int permissions = 0;
				permissions |= (pdfPermiteCopiar != null && pdfPermiteCopiar.equalsIgnoreCase("true")) ?
						16 : 0;
				permissions |= (pdfPermiteEditar != null && pdfPermiteEditar.equalsIgnoreCase("true")) ?
						8 : 0;
				permissions |= (pdfPermiteAnotar != null && pdfPermiteAnotar.equalsIgnoreCase("true")) ?
						32 : 0;
				permissions |= (pdfPermiteImprimir != null && pdfPermiteImprimir.equalsIgnoreCase("true")) ?
						2052 : 0;
				permissions |= (pdfPermiteAccesibilidad != null && pdfPermiteAccesibilidad.equalsIgnoreCase("true")) ?
						512 : 0;
				permissions |= (pdfPermiteLlenarCampos != null && pdfPermiteLlenarCampos.equalsIgnoreCase("true")) ?
						256 : 0;
				permissions |= (pdfPermiteEnsamblar != null && pdfPermiteEnsamblar.equalsIgnoreCase("true")) ?
						1024 : 0;
	
				PdfReader reader = new PdfReader(salida);
				ByteArrayOutputStream salida2 = new ByteArrayOutputStream();
				// Following the PdfEncryptor argument order, true selects strong encryption,
				// pdfPasswordDocumento is the user password and pdfPasswordSeguridad the owner
				// password.
				PdfEncryptor.encrypt(reader, salida2, true, pdfPasswordDocumento, pdfPasswordSeguridad, permissions);
				salida = salida2.toByteArray();
			}
		}
		return salida;
	}
}
