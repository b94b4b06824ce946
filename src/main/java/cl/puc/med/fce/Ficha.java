/*
 * Gathers a patient's clinical documents from remote web services and a database, and turns each
 * returned informe into a DocumentoFicha. Public getters choose a category (anamnesis, well-child
 * supervision, mental health, pending approval) and an optional filter by prestador or
 * especialidad, then call cargaFicha. cargaFicha reads endpoints from a configuration service,
 * calls the matching stub and passes each XML informe list to
 * cargaDocumentoFichaDesdeElementoInforme. Results collect in the single documentos vector, which
 * cargaFicha clears before loading unless told to append. Most getters return that vector by
 * reference, so a later call changes a list an earlier caller still holds. Lookups by atencion
 * read informes through AtencionDAO and Informe instead, and one method counts pending reports
 * with a PL/SQL function.
 */
package cl.puc.med.fce;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.Especialidad;
import cl.puc.med.Paciente;
import cl.puc.med.Prestador;
import cl.puc.med.ServiciosWebStub.AnamnesisStub;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.ServiciosWebStub.InformesStub;
import cl.puc.med.fce.dao.AtencionDAO;
import cl.puc.med.isuc.Informe;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Ficha{

	/**
	 * Shared result list of DocumentoFicha objects, filled by cargaFicha and by the in-edition
	 * lookup. A later load on the same Ficha clears or extends the list an earlier caller may
	 * still be using.
	 */
	private Vector documentos=new Vector();
	private Paciente paciente;

	public Ficha(Paciente paciente){
		this.paciente=paciente;
	}

	/**
	 * Leaves paciente null. The service loads read paciente.getRut(), so only the lookups through
	 * AtencionDAO, Informe or the PL/SQL count do not depend on paciente.
	 */
	public Ficha(){
	}

	/**
	 * Loads documents for each especialidad of the prestador into documentos and returns it; a
	 * null especialidades vector yields the cleared, empty list. Example: with descDocumento null
	 * and two especialidades, the first pass loads every category except pending approval, with
	 * anamnesis filtered by the first sinonimo. The second pass adds only anamnesis for the second
	 * sinonimo.
	 */
	public Vector getDocumentosEspecialidad(Prestador prestador,String descDocumento,boolean soloMetadata) throws Exception{
		Vector especialidad=prestador.getEspecialidades();
		// Lo que dejo una carga anterior en la lista comun no es de estas especialidades
		documentos.clear();

		if (especialidad!=null){
			for (int i=0; i< especialidad.size(); i++){
				Especialidad objeto_especialidad = (Especialidad) especialidad.elementAt(i);
			    int esp_sinonimo= objeto_especialidad.getSinonimo();
			    // Each especialidad appends to the same list. Anamnesis informes returned for more than one
			    // especialidad appear once per especialidad; patient-wide informes are loaded only once.
			    String descCarga=descDocumento;
			    if (i>0) {
			    	// From the second especialidad on, a request for another category is skipped.
			    	// Those loads ignore the especialidad, and the first pass already added them.
			    	if (descCarga!=null && !descCarga.equalsIgnoreCase("ANAMNESIS")) continue;
			    	descCarga="ANAMNESIS";
			    }
			    // agregar_docs true keeps what earlier especialidades added; the clear at the top
			    // of this method is the only reset.
			    cargaFicha(descCarga,soloMetadata,"ESPECIALIDAD",esp_sinonimo,true);
			}
		}
		return(documentos);
	}

	/**
	 * Replaces documentos with this prestador's documents. Only the anamnesis query uses the
	 * prestador sinonimo, and supervision and mental-health informes are loaded for the whole
	 * patient. Pending-approval informes are never loaded here, because "PRESTADOR" contains no
	 * comma.
	 */
	public Vector getDocumentosPrestador(Prestador prestador,String descDocumento,boolean soloMetadata) throws Exception{
		cargaFicha(descDocumento,soloMetadata,"PRESTADOR",prestador.getSinonimo());
		return (documentos);
	}
	
	/**
	 * Lists the prestador's anamnesis informes still in edition for this patient. Unlike the other
	 * loaders it does not clear documentos, so the results are appended to whatever the previous
	 * call left there.
	 */
	public Vector getDocumentosPrestadorEnEdicion(Prestador prestador,String descDocumento,boolean soloMetadata) throws Exception{
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
    	String endpoint =  cws.getConfiguracion("config_endpoint");
        ConfiguracionStub ws = new ConfiguracionStub();
        ws.setEndpoint(endpoint);
        String wsAnamnesis_endpoint=null;
    	wsAnamnesis_endpoint=ws.getParametro("WS_ENDPOINTS,ANAMNESIS");
     AnamnesisStub stub=new AnamnesisStub();
     stub.setEndpoint(wsAnamnesis_endpoint);
    	// A non-numeric category parameter makes new Integer throw NumberFormatException before
    	// the listing call is made.
    	Integer i_categoria_anamnesis= new Integer(ws.getParametro("FCE,CategoriaAnamnesis")); //WS: INTEGER
		Element eListado = stub.ListarInformesCategoriaPrestadorEnEdicion(i_categoria_anamnesis, new Integer(prestador.getSinonimo()), paciente.getRut());
		NodeList nl = eListado.getElementsByTagName("informe");
    cargaDocumentoFichaDesdeElementoInforme(nl,documentos, "ANAMNESIS");
		return (documentos);
	}
	
	/**
	 * Load with replacement: documentos is cleared before anything is loaded.
	 */
	private void cargaFicha(String descDocumento,boolean soloMetadata,String filtroCarga,int filtro) throws Exception{
		cargaFicha(descDocumento, soloMetadata, filtroCarga, filtro, false);
	}

	/**
	 * Runs up to four independent loads into documentos, one per category whose name matches
	 * descDocumento case-insensitively; null selects all of them. Each block builds its own stub.
	 * An exception from a service call propagates and leaves documentos holding whatever earlier
	 * blocks added.
	 */
	private void cargaFicha(String descDocumento,boolean soloMetadata,String filtroCarga,int filtro, boolean agregar_docs) throws Exception{
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();
    	String endpoint =  cws.getConfiguracion("config_endpoint");
        ConfiguracionStub ws = new ConfiguracionStub();
        ws.setEndpoint(endpoint);
        // Clearing happens before any service call, so a failure below leaves an empty or partial
        // list rather than the previous results.
        if (!agregar_docs) {
        	documentos.clear();
        }
		if ((descDocumento==null)||(descDocumento.equalsIgnoreCase("ANAMNESIS"))){

        	String wsAnamnesis_endpoint=null;
        	wsAnamnesis_endpoint=ws.getParametro("WS_ENDPOINTS,ANAMNESIS");
          AnamnesisStub stub=new AnamnesisStub();
          stub.setEndpoint(wsAnamnesis_endpoint);
  			Element informes=null;
  			// filtroCarga picks the anamnesis query, and filtro is used only by the two filtered
  			// calls. Any value other than PRESTADOR or ESPECIALIDAD falls back to the unfiltered
  			// patient list, including the "filtro,valor" form used for pending approval.
  			if (filtroCarga==null)
		        informes= stub.ListarAnamnesis(paciente.getRut(), new Boolean(soloMetadata));
	        else if (filtroCarga.equals("PRESTADOR"))
		         informes= stub.ListarAnamnesisPrestador(new Integer(filtro)/*WS INTEGER*/,paciente.getRut(),new Boolean(soloMetadata));
	        else if (filtroCarga.equals("ESPECIALIDAD"))
		         informes= stub.ListarAnamnesisEspecialidad(new Integer(filtro)/*WS INTEGER*/,paciente.getRut(),new Boolean(soloMetadata));
    	    else
	    	        informes= stub.ListarAnamnesis(paciente.getRut(),new Boolean(soloMetadata));
                NodeList nl = informes.getElementsByTagName("informe");
                cargaDocumentoFichaDesdeElementoInforme(nl,documentos, "ANAMNESIS");
		}

		if ((descDocumento==null)||(descDocumento.equalsIgnoreCase("SUPERVISION_NIÑO_SANO"))){
		  // This category and the mental-health one read their parameters through the
		  // Configuracion class instead of ConfiguracionStub, and both ignore filtroCarga and
		  // filtro.
		  Configuracion c = new Configuracion();

			String wsINFORMES_endpoint=c.getParameter("WS_ENDPOINTS,INFORMES");
			String sSubcategoriaSupervisionSalud=c.getParameter("FCE,SubcategoriaSupervisionSalud");
			String sFormularioIngresoNiñoSano=c.getParameter("FCE,SubcategoriaSupervisionSalud,IngresoNiñoSano");
			String sFormularioControlNiñoSano=c.getParameter("FCE,SubcategoriaSupervisionSalud,ControlNiñoSano");

			//Saca informes de Infomex que contengan supervion de salud (IR y CR)
			InformesStub wsInformes=new InformesStub();
			wsInformes.setEndpoint(wsINFORMES_endpoint);
			// Both lists get two entries: the two configured formularios, and the same
			// subcategoria repeated once for each.
			String s_formularios=sFormularioIngresoNiñoSano+","+sFormularioControlNiñoSano;
			String s_subcategorias=sSubcategoriaSupervisionSalud+","+sSubcategoriaSupervisionSalud;

			Element eInformesIyC= wsInformes.ListarInformesMultiplesFormsSubcats(s_formularios,s_subcategorias,paciente.getRut(),new Boolean (soloMetadata));
			NodeList nl = eInformesIyC.getElementsByTagName("informe");
			cargaDocumentoFichaDesdeElementoInforme(nl,documentos, "SUPERVISION_NIÑO_SANO");

		  }

		  if ((descDocumento==null)||(descDocumento.equalsIgnoreCase("SALUD_MENTAL"))){
			  Configuracion c = new Configuracion();

			String wsINFORMES_endpoint=c.getParameter("WS_ENDPOINTS,INFORMES");
			String sSubcategoriaSaludMental=c.getParameter("FCE,SubcategoriaSALUDMENTAL");
			String sFormularioSaludMental=c.getParameter("FCE,SubcategoriaSALUDMENTAL,FormularioSALUDMENTAL");

			//Saca informes de Infomex que contengan SALUD MENTAL
			InformesStub wsInformes=new InformesStub();
			wsInformes.setEndpoint(wsINFORMES_endpoint);
			// A single formulario and subcategoria go through the same multi-form listing call
			// used for supervision.
			String s_formularios=sFormularioSaludMental;
			String s_subcategorias=sSubcategoriaSaludMental;

			Element eInformesSM= wsInformes.ListarInformesMultiplesFormsSubcats(s_formularios,s_subcategorias,paciente.getRut(),new Boolean (soloMetadata));
			NodeList nl = eInformesSM.getElementsByTagName("informe");
			cargaDocumentoFichaDesdeElementoInforme(nl,documentos, "SALUD_MENTAL");
		  }

		  // Runs only when filtroCarga contains a comma after its first character.
		  // getDocumentosPorAprobar is the shown caller that builds such a value; a plain
		  // PRESTADOR or ESPECIALIDAD filter never reaches this block.
		  if (((descDocumento==null)||(descDocumento.equalsIgnoreCase("POR_APROBAR"))) && filtroCarga!=null && filtroCarga.indexOf(",")>0){
				String formularios="";
				ConfiguracionWebServices _cws = ConfiguracionWebServices.getSingletonObject();
		    	String _endpoint =  _cws.getConfiguracion("config_endpoint");
		        ConfiguracionStub _ws = new ConfiguracionStub();
		        _ws.setEndpoint(_endpoint);
				try{
					// If the parameter lookup fails, formularios stays empty and the listing below
					// still runs with it.
					formularios=_ws.getParametro("FCE,formulariosPorAprobar");
				}catch(Exception e){
				}
				// filtroCarga viene como "filtro,valor"
				String[] filtroCadena=filtroCarga.split(",");
				// Example: "PRESTADOR,1234" gives _filtro "PRESTADOR" and _valor "1234"; any text
				// after a second comma is dropped.
				String _filtro=filtroCadena[0];
				String _valor=filtroCadena[1];

				String wsINFORMES_endpoint=null;
				wsINFORMES_endpoint=ws.getParametro("WS_ENDPOINTS,INFORMES");
                InformesStub wsInformes=new InformesStub();
                wsInformes.setEndpoint(wsINFORMES_endpoint);

	  			Element informes=null;

			    // Only a PRESTADOR filter issues a query, passing the fixed "E,R" argument. Any
			    // other filter leaves informes null and adds nothing.
			    if (_filtro.equals("PRESTADOR"))
			    	informes=wsInformes.ListarInformesPrestador(_valor,formularios,"E,R",new Boolean(soloMetadata));

			    if (informes!=null)
	            	cargaDocumentoFichaDesdeElementoInforme(informes.getElementsByTagName("informe"),documentos, "POR_APROBAR");
		  }

	}

	/**
	 * Builds one DocumentoFicha per <informe> and appends it to documentos. Any exception, such as
	 * an unparsable fecha_creacion or correlativo, is only printed. It skips that informe, and
	 * the remaining informes are still processed.
	 */
	private void cargaDocumentoFichaDesdeElementoInforme(NodeList informes, Vector documentos, String descDocumento) throws Exception {
			for (int i=0; i< informes.getLength();i++){
			try{
				Hashtable datos=new Hashtable();
				Element inf=(Element)informes.item(i);
				String correlativoAtencion="";
				String estadoDocumento = inf.getAttribute("estado");
				String estadoRegistro = inf.getAttribute("estadoreg");
				// DOM getAttribute returns an empty string, not null, for a missing attribute, so
				// estadoReg is stored even when the informe lacks it.
				if (estadoRegistro!=null){
					datos.put("estadoReg", estadoRegistro);
				}
				NodeList nlp=inf.getElementsByTagName("plantilla");
				// getElementsByTagName searches all descendants, not just direct children, so
				// plantilla is kept only when exactly one plantilla element exists anywhere below
				// the informe.
				if (nlp!=null && nlp.getLength()==1){
					Element el_f=(Element)nlp.item(0);
					String value=el_f.getAttribute("id");
					if (value!=null) datos.put("plantilla", value);
				}
				// Formulario
				NodeList nlf = inf.getElementsByTagName("formulario");
				if(nlf.getLength()==1) {
					Element el_f=(Element)nlf.item(0);
					String value=el_f.getAttribute("id");
					// descripcion_formulario holds the text of the formulario element, while
					// formulario holds its id attribute.
					String descripcion=el_f.getFirstChild().getNodeValue();
					if (value!=null) datos.put("formulario", value);
					if (descripcion!=null) datos.put("descripcion_formulario", descripcion);
				}
				NodeList nls = inf.getElementsByTagName("subcategoria");
				if(nls.getLength()==1) {
					Element el_s=(Element)nls.item(0);
					String value=el_s.getAttribute("id");
					if (value!=null) datos.put("subcategoria", value);
				}
				// An informe with no atencion element, or with more than one, gets
				// atencion/correlativo "0", so it is still added under atencion 0.
				NodeList nlAntencion = inf.getElementsByTagName("atencion");
				if(nlAntencion.getLength()==1) {
					Element dato=(Element)nlAntencion.item(0);
					Text valueAtencion=(Text) dato.getElementsByTagName("correlativo").item(0).getFirstChild();
					if (valueAtencion!=null)
						datos.put("atencion/correlativo", valueAtencion.getNodeValue());
					else
						datos.put("atencion/correlativo","0");
				}
				else
					datos.put("atencion/correlativo","0");
				
				NodeList nlpdf = inf.getElementsByTagName("url_pdf");
				if(nlpdf.getLength()==1) {
					Element dato=(Element)nlpdf.item(0);
					Text valuePDF=(Text) dato.getFirstChild();
					if (valuePDF!=null)
						datos.put("url_pdf",valuePDF.getNodeValue());
				}
				
				// agregaDatos adds the informe's other child elements as path keys, but cannot
				// overwrite the keys already set above.
				agregaDatos(datos,inf,"");
				// Amarra las atenciones
				correlativoAtencion = (String)datos.get("atencion/correlativo");
				if (correlativoAtencion!=null && correlativoAtencion.length()>0){
					//Si tiene registro
					String correlativoRegistroDocumento = inf.getAttribute("idreg");
					String correlativoInformeDocumento = inf.getAttribute("id");
					Date fechaCreacion=null;
					String sFechaCreacion=null;
					NodeList nlfecha = inf.getElementsByTagName("fecha_creacion");
					if(nlfecha.getLength()==1) {
					Element fecha=(Element)nlfecha.item(0);
					Text txtFechaCreacion=(Text) fecha.getFirstChild();
					sFechaCreacion=txtFechaCreacion.getNodeValue();
					// fecha_creacion must match this pattern exactly. A ParseException skips
					// this informe.
					SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy HH:mm");
					fechaCreacion=sdf.parse(sFechaCreacion);
					}
					// parseInt throws on a non-numeric correlativo, and the outer catch turns that
					// into a skipped informe.
					int corrAtencion = Integer.parseInt(correlativoAtencion);
					DocumentoFicha docficha = null;
					// El estado se toma del informe cuando viene de un solo caracter
					if (estadoDocumento != null && estadoDocumento.length()==1){
						docficha = new DocumentoFicha(corrAtencion, correlativoRegistroDocumento, correlativoInformeDocumento, estadoDocumento.charAt(0), fechaCreacion);
					} else {
						// A missing or multi-character estado attribute uses the constructor that
						// takes no state character.
						docficha = new DocumentoFicha(corrAtencion, correlativoRegistroDocumento, correlativoInformeDocumento, fechaCreacion);
					}
					// Optional metadata. The first failure, such as parseInt on a non-numeric
					// attribute, skips every setter after it, but the document is still
					// added.
					try{
						docficha.setCentroCodigo(inf.getAttribute("centro_cod"));
						docficha.setCentroDescripcion(inf.getAttribute("centro_desc"));
						docficha.setEspecialidadCodigo(inf.getAttribute("especialidad_cod"));
						if (inf.getAttribute("especialidad_sin").length()>0)
							docficha.setEspecialidadSinonimo(Integer.parseInt(inf.getAttribute("especialidad_sin")));
						if (inf.getAttribute("medico_sinonimo").length()>0)
							docficha.setMedicoSinonimo( Integer.parseInt(inf.getAttribute("medico_sinonimo")));
						docficha.setEspecialidadNombre(inf.getAttribute("especialidad_nombre"));
						docficha.setMedicoNombre(inf.getAttribute("medico_nombre"));
						if (inf.getAttribute("diagnostico_sinonimo").length()>0)
							docficha.setDiagnosticoSinonimo(Integer.parseInt(inf.getAttribute("diagnostico_sinonimo")));
						if (inf.getAttribute("diagnostico_descripcion")!=null)
							docficha.setDiagnosticoDescripcion(inf.getAttribute("diagnostico_descripcion"));
						// paciente_sinonimo has no emptiness check, so a missing attribute throws
						// here. As the last setter, only this value is lost.
						docficha.setPacienteSinonimo( Integer.parseInt(inf.getAttribute("paciente_sinonimo")));
					}catch (Exception e) {
					}

					docficha.addDatos(datos);
					docficha.setDescDocumento(descDocumento);
					// Example: formulario "12" and subcategoria "3" give tipoDocumento "12_3". A
					// missing key yields the text null, as in "12_null".
					docficha.setTipoDocumento(String.valueOf(datos.get("formulario"))+"_"+datos.get("subcategoria"));
					documentos.add(docficha);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
	}

	/**
	 * Flattens the element tree below data into datos, keyed by local names joined with "/".
	 * Example: <atencion><correlativo>15</correlativo></atencion> gives the key
	 * "atencion/correlativo". For each path the first element with text wins, yet the walk still
	 * recurses into every element.
	 */
	private void agregaDatos(Hashtable datos,Element data, String ruta) {
		NodeList nl=data.getChildNodes();
		for(int i=0;i<nl.getLength();i++){
			Node n=nl.item(i);
			if (n.getNodeType()==Node.ELEMENT_NODE){
				String nruta=ruta+n.getLocalName();
				if (!datos.containsKey(nruta)) {
					String kvalue="";
					NodeList textos= n.getChildNodes();
					// Non-blank text nodes are concatenated untrimmed and whitespace-only nodes
					// are skipped. An element with no such text adds no key.
					for(int j=0;j<textos.getLength();j++){
						Node elemTexto= textos.item(j);
						if (elemTexto.getNodeType()==Node.TEXT_NODE){
							String t=elemTexto.getNodeValue();
							if (t!= null){
								t=t.trim();
								if (t.length()>0){
									kvalue += elemTexto.getNodeValue();
								}
							}
						}
					}
					if (kvalue.length()>0){
						datos.put(nruta,kvalue);
					}
				}
				agregaDatos(datos,(Element)n, nruta+"/");
			}
		}

	}

	public Vector getDocumentosPorDescripcionAprobados(String descDocumento,boolean soloMetadata) throws Exception{
		return getDocumentosPorDescripcionAprobados(descDocumento, soloMetadata, false);
	}
	/**
	 * Loads with no filter, optionally keeping earlier documents, then removes in place every
	 * document whose estado is not 'A', kept ones included. i steps back after each removal so the
	 * element that shifts into that slot is still checked.
	 */
	public Vector getDocumentosPorDescripcionAprobados(String descDocumento,boolean soloMetadata, boolean agregar_docs) throws Exception{
		this.cargaFicha(descDocumento,soloMetadata,null,0, agregar_docs);
		for (int i=0;i<documentos.size();i++){
			DocumentoFicha d=(DocumentoFicha)documentos.get(i);
			if (d.estado!='A'){
				documentos.removeElementAt(i);
				i--;
			}
		}
		return documentos;
	}

	/**
	 * Filtro 'P' loads by prestador and 'E' by especialidad; any other value returns a new empty
	 * vector. The removal of non-'A' documents acts on the instance list the loaders return, not
	 * on a copy.
	 */
	public Vector getDocumentosPorEstado (Prestador prestador,String descDocumento,boolean soloMetadata, char filtro) throws Exception{
		Vector documentos=new Vector();
		if (filtro=='P'){
			documentos=getDocumentosPrestador(prestador, descDocumento, soloMetadata);
		}else if (filtro=='E') {
			documentos=getDocumentosEspecialidad(prestador, descDocumento, soloMetadata);
		}
		for (int i=0;i<documentos.size();i++){
			DocumentoFicha d=(DocumentoFicha)documentos.get(i);
			if (d.estado!='A'){
				documentos.removeElementAt(i);
				i--;
			}
		}
		return documentos;
	}

	public Vector getDocumentos(String descDocumento) throws Exception{
		this.cargaFicha(descDocumento,false,null,0);
		return (documentos);
	}

	public Vector getDocumentos(String descDocumento, boolean soloMetadata) throws Exception{
		this.cargaFicha(descDocumento,soloMetadata,null,0);
		return (documentos);
	}

	/**
	 * Loads every category without filters and returns the parsed correlativoRegistro of the first
	 * document matching both atencion and tipoDocumento, the latter compared case-insensitively.
	 * Returns -1 when atencion is 0 or nothing matches. Example: tipo "12_3" and atencion 15 match
	 * a document built from formulario 12, subcategoria 3 and correlativo 15.
	 */
	public int getDocumentoAtencionPorTipo(String tipoDocumento,int correlativoAtencion) throws Exception{
		if(correlativoAtencion==0)
			return -1;
		this.cargaFicha(null,false,null,0);
		for (int i=0;i<documentos.size();i++){
			DocumentoFicha d=(DocumentoFicha)documentos.get(i);
			if (d.correlativoAtencion==correlativoAtencion && d.getTipoDocumento().equalsIgnoreCase(tipoDocumento)){
				int cr=Integer.parseInt(d.correlativoRegistro);
				return cr;
			}
		}
		return -1;
	}
	
	public DocumentoFicha getDocumentoAtencionPorDescripcion(String descDocumento, int correlativoAtencion) throws Exception{
		if(correlativoAtencion==0)
			return null;
		else {
			// Anamnesis is looked up in the database without calling the web services. AtencionDAO
			// returns an informe correlativo or -1, and the Informe it names supplies the
			// registro, estado and formulario.
			if (descDocumento!=null && descDocumento.equalsIgnoreCase("ANAMNESIS")) {
				AtencionDAO dao = new AtencionDAO();
				int correlativoInforme = dao.getInformeAtencion(correlativoAtencion);
				if (correlativoInforme==-1)
					return null;
				else {
					// configuracion requerida para instanciar un informe
					cl.puc.med.isuc.Configuracion configISUC = new cl.puc.med.isuc.Configuracion();
					configISUC.setParameter("USUARIO", "FCLINICA");
					configISUC.setParameter("IP", "127.0.0.1");
					Informe i = new Informe(correlativoInforme,configISUC);
					Registro r = i.getRegistro();
					String estado = i.getEstado();
					DocumentoFicha doc = new DocumentoFicha(correlativoAtencion, r.getCorrelativo()+"", 
							correlativoInforme+"", estado.charAt(0));
					// Here tipoDocumento is set from the formulario correlativo alone, not the
					// formulario_subcategoria form built on the service path.
					doc.setTipoDocumento(r.getFormulario().getCorrelativo());
					return doc;
				}
			}
			else {
				// Other categories reload documentos and return the first document for this
				// atencion, or null.
				this.cargaFicha(descDocumento,false,null,0);
				DocumentoFicha doc=null;
				for (int i=0;i<documentos.size();i++){
					DocumentoFicha d=(DocumentoFicha)documentos.get(i);
					if (d.correlativoAtencion==correlativoAtencion)
						return d;
				}
				return null;
			}
		}
	}
	
	/**
	 * Builds a fresh vector, separate from documentos, with one DocumentoFicha per informe
	 * correlativo the DAO returns for the atencion. Each correlativo arrives as a string and is
	 * parsed; atencion 0 returns null.
	 */
	public Vector getDocumentosAtencion(int correlativoAtencion) throws Exception {
		if(correlativoAtencion==0)
			return null;
		else {
			Vector vCorrelativoInforme = null;
			AtencionDAO dao = new AtencionDAO();
			vCorrelativoInforme = dao.getInformesAtencion(correlativoAtencion);
			// configuracion requerida para instanciar un informe
			cl.puc.med.isuc.Configuracion configISUC = new cl.puc.med.isuc.Configuracion();
			configISUC.setParameter("USUARIO", "FCLINICA");
			configISUC.setParameter("IP", "127.0.0.1");
			Vector vDocs = new Vector();
			for (int j = 0; j< vCorrelativoInforme.size(); j++) {
				int correlativoInforme = Integer.parseInt((String)(vCorrelativoInforme.elementAt(j)));
				Informe i = new Informe(correlativoInforme,configISUC);
				Registro r = i.getRegistro();
				String estado = i.getEstado();
				DocumentoFicha doc = new DocumentoFicha(correlativoAtencion, r.getCorrelativo()+"", 
						correlativoInforme+"", estado.charAt(0));
				vDocs.addElement(doc);
			}
			return vDocs;
		}
	}
	
	public Vector getDocumentosPorDescripcion(String descDocumento) throws Exception{
		this.cargaFicha(descDocumento,false,null,0);
		return(documentos);
	}

	/**
	 * Returns the estado of the atencion's document, or '-' when atencion is 0, no document is
	 * found, or the lookup throws, in which case the stack trace is printed.
	 */
	public char getEstadoDocumento(String descDocumento, int correlativoAtencion) {
		try {
			DocumentoFicha doc = this.getDocumentoAtencionPorDescripcion(descDocumento, correlativoAtencion);
			if (doc!=null) {
				return doc.getEstado();
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return '-';
	}

	/**
	 * Joins filter and value as "filtro,valor" so cargaFicha runs its pending-approval block. With
	 * descDocumento null the anamnesis block also runs unfiltered, because that string matches
	 * neither PRESTADOR nor ESPECIALIDAD.
	 */
	public Vector getDocumentosPorAprobar(String descDocumento, String filtroCarga, String valorCarga, boolean soloMetadata) throws Exception{
		this.cargaFicha(descDocumento,soloMetadata,filtroCarga+","+valorCarga,0);
		return (documentos);
	}
	
	/**
	 * Counts pending informes by calling ISUC_FN_CUENTA_INFXAPROBAR with estado, formulario and
	 * the upper-cased usuario, then reads the first column of the first row. A null estado returns
	 * 0, and so does an SQLException, which is only printed.
	 */
	public int getCantidadDocumentosPorAprobar(String usuario, String estado, String formulario, boolean metadata) {
        Vector informes=new Vector();
        StringBuffer documentos=new StringBuffer();
        int cantidad=0;
        String whereEstado ="";
        String msg="NOK";
        Connection conn = null;
		OracleCachedRowSet rs = null;
		if (estado!=null) {
			try {
				PLSQLFunction plsql2 = new PLSQLFunction();
				plsql2.init("ISUC", "jdbc/INFORMESPooledDS");
				plsql2.setFunction("ISUC_FN_CUENTA_INFXAPROBAR");
				plsql2.setTipos("VARCHAR,VARCHAR,VARCHAR");
				plsql2.setParametros(1, estado);
				plsql2.setParametros(2, formulario);
				plsql2.setParametros(3, usuario.toUpperCase());
				rs = plsql2.execute();
				rs.next();
				
				cantidad = rs.getInt(1);
			} catch(SQLException err) {
				System.err.println(err.getMessage());
		    }
			// The result set is closed whether or not the query succeeded. Each close has its own
			// try, so one failure does not stop the next.
			try { if(rs != null) rs.close(); rs = null; } catch (Exception e) { e.printStackTrace(); }
			try { if(conn != null) conn.close(); conn = null; } catch (Exception e) { e.printStackTrace(); }
		}
		return cantidad;
	}	
}
