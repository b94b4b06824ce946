/*
 * Renders an HTML panel listing a patient's background records ("antecedentes"), which it fetches
 * from a web service and groups under collapsible headings by type. Each record has a checkbox,
 * which starts checked when its id was saved earlier in the form data. The panel also holds a
 * hidden popup for adding a record, whose category list is filled from the same service. dataBind
 * must run before getHTML, because getHTML reads the patient id and the saved ids that dataBind
 * stores. On submit, generaXMLDatosLlenados turns the checked boxes back into record elements, and
 * the two generaCampoEnInforme overloads format stored records as report text.
 */
package cl.puc.med.isuc.modulos;

import cl.puc.med.DesarrollosXMLJavaOracle.ConfiguracionWebServices;
import cl.puc.med.ServiciosWebStub.AntecedentesStub;
import cl.puc.med.ServiciosWebStub.ConfiguracionStub;
import cl.puc.med.isuc.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AntecedentesPaciente extends Modulo {

	/**
	 * Patient id read by dataBind from /data/paciente/sinonimo; getHTML parses it as an Integer
	 * for the service call and also writes it into the save button's script call.
	 */
	String sinonimo_paciente;
	/**
	 * Ids of previously saved records; getHTML checks a record's box when its id is found here.
	 */
	Vector vAntePers;
	
	public AntecedentesPaciente() {
		super("antecedentes-paciente");
	}
	
	public void procesa(Element e) {
		super.procesa(e);
	}
	
	/**
	 * getElementsByTagName searches the whole document, so every "antecedente" element anywhere in
	 * dataXML contributes an id, not only those under the patient node.
	 */
	public void dataBind(Document dataXML) {
		this.sinonimo_paciente = Util.registroXML(dataXML,"/data/paciente/sinonimo");
		NodeList nlAntecedentes = dataXML.getElementsByTagName("antecedente");
		// A new Vector on each bind, so a second call replaces the earlier ids instead of adding
		// to them.
		this.vAntePers = new Vector();
		for(int i = 0; i < nlAntecedentes.getLength(); i++) {
			Element elem = (Element)nlAntecedentes.item(i);
			this.vAntePers.add(elem.getAttribute("sinonimo_ante_pers"));
		}
	}
	
	/**
	 * Builds the whole panel in one buffer: popup form first, then the grouped record list, then
	 * hidden template markup, closing every table it opened. Service failures are caught, so a
	 * partial panel is still returned.
	 */
	public StringBuffer getHTML() {
	
		StringBuffer sb = new StringBuffer();
		
		Hashtable Datos = new Hashtable();
		
		// The endpoint is looked up on every render, and the same string is embedded in the client
		// script calls below so that the browser talks to the same service.
		String endPoint = getEnd_Point("ANTECEDENTES");
		
		AntecedentesStub wsAntecedentes = new AntecedentesStub();
		wsAntecedentes.setEndpoint(endPoint);		
		
		// The hidden user-name field is empty in the markup and is filled in the browser from the
		// PORTAL_USER cookie, so it is submitted with the form.
		sb.append("<input type='hidden' name='usuario.portal_username' id='usuario.portal_username' value=''>");
		sb.append("<script language='Javascript'>");
		sb.append("  document.getElementById('usuario.portal_username').value = obtieneCookie('PORTAL_USER');");
		sb.append("</script>");

		sb.append("<table width='260' border='0' cellspacing='0' cellpadding='0'>");
		sb.append("  <tr>");
		sb.append("    <td width='260' valign='top'>");
		// Popup stays hidden until the add icon in the header calls MM_showHideLayers with "show";
		// the close icon and the Aceptar button hide it again.
		sb.append("      <div id='agregarAnte' style='position:absolute; z-index:2000; visibility: hidden;'>");
		sb.append("        <table border='3' cellpadding='0' cellspacing='0' bordercolor='#FFFFFF'>");
		sb.append("          <tr>");
		sb.append("            <td bgcolor='#FFFFFF'>");
		sb.append("              <table width='100%'  border='1' cellpadding='0' cellspacing='1' bordercolor='#315E95'>");
		sb.append("                <tr>");
		sb.append("                  <td>");
		sb.append("                    <table width='100%'  border='0' cellpadding='0' cellspacing='0' bgcolor='#E9EFF8'>");
		sb.append("                      <tr bgcolor='#F3F3C5'>");
		sb.append("                        <td width='100%' height='20' colspan='4' align='center' bgcolor='#315E95'>");
		sb.append("                          <table width='100%' border='0' cellpadding='0' cellspacing='0' class='textobco'>");
		sb.append("                            <tr>");
		sb.append("                              <td align='center'><strong>AGREGAR NUEVO ANTECEDENTE </strong></td>");
		sb.append("                              <td width='40' align='right'><a href='javascript:void(0)'><img src='images/ico-help.gif' alt='Ayuda' width='17' height='16' border='0' align='absmiddle'/></a><img src='images/cerrar2.gif' alt='Cerrar' width='17' height='16' hspace='2' vspace='2' border='0' align='absmiddle' onClick='MM_showHideLayers(\"agregarAnte\",\"\",\"hide\")' style='cursor:hand'/></td>");
		sb.append("                            </tr>");
		sb.append("                          </table>");
		sb.append("                        </td>");
		sb.append("                      </tr>");
		sb.append("                      <tr>");
		sb.append("                        <td colspan='4' align='center' bgcolor='#FFFFF0'>");
		sb.append("                          <table width='100%' border='0' cellpadding='2' cellspacing='0' class='texto'>");
		sb.append("                            <tr>");
		sb.append("                              <td width='19%'><strong>Clasificación:</strong></td>");
		sb.append("                              <td width='78%'>");
		// Choosing a category calls SSNE_cargarAntecedentes with the endpoint to fill
		// cmb_antecedentes, which is why that second select is rendered with only its placeholder.
		sb.append("                                <select name='cmb_categoria' class='campos' onchange='SSNE_cargarAntecedentes(this,document.getElementById(\"cmb_antecedentes\"),\""+endPoint+"\")'>");
		sb.append("                                  <option value='-1'>Seleccione Categoría</option>");
		
		// If the types call fails, the trace is printed and the select keeps only the "-1"
		// placeholder; each option's value is tipo_codigo and its text is tipo_descripcion.
		try {
			// Llenando TODOS los tipos de Antecedentes
			
			Element e = wsAntecedentes.getTiposAntecedentes();
			NodeList nNodos = e.getElementsByTagName("tipo");
	
			for(int a=0; a < nNodos.getLength(); a++) {
				Element eAntecedente = (Element) nNodos.item(a);
				String sinonimo = eAntecedente.getAttribute("tipo_codigo");
				String descripcion = eAntecedente.getAttribute("tipo_descripcion");
			
				sb.append("<option value='"+sinonimo+"'>"+descripcion+"</option>");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		sb.append("                                </select>");
		sb.append("                              </td>");
		sb.append("                            </tr>");
		sb.append("                            <tr>");
		sb.append("                              <td><strong>Antecedente:</strong> </td>");
		sb.append("                              <td>");
		sb.append("                                <select name='cmb_antecedentes' class='campos'>");
		sb.append("                                  <option value='-1'>Seleccione Antecedente</option>");
		sb.append("                                </select>");
		sb.append("                              </td>");
		sb.append("                            </tr>");
		sb.append("                            <tr>");
		sb.append("                              <td><strong>Fecha de Declaración:</strong></td>");
		sb.append("                              <td><input name='txt_fec_declaracion' type='text' value='' size='45'></td>");
		sb.append("                            </tr>");
		sb.append("                            <tr>");
		sb.append("                              <td><strong>Complemento:</strong></td>");
		sb.append("                              <td><input name='txt_complemento' type='text' value='' size='45'></td>");
		sb.append("                            </tr>");
		sb.append("                          </table>");
		sb.append("                        </td>");
		sb.append("                      </tr>");
		sb.append("                      <tr bgcolor='#F3F3C5'>");
		sb.append("                        <td height='25' colspan='4' align='center'>");
		// Aceptar passes the endpoint, the patient id and the IpRemota configuration parameter to
		// SSNE_guardarAntecedentesPaciente, then hides the popup.
		sb.append("                          <input type='button' class='boton' onClick='SSNE_guardarAntecedentesPaciente(\""+endPoint+"\",\""+sinonimo_paciente+"\",\""+config.getParameter("IpRemota")+"\");MM_showHideLayers(\"agregarAnte\",\"\",\"hide\")' value='Aceptar'>");
		sb.append("                        </td>");
		sb.append("                      </tr>");
		sb.append("                    </table>");
		sb.append("                  </td>");
		sb.append("                </tr>");
		sb.append("              </table>");
		sb.append("            </td>");
		sb.append("          </tr>");
		sb.append("        </table>");
		sb.append("      </div>");
		sb.append("      <table width='100%'  border='0' cellpadding='0' cellspacing='1' bgcolor='#92AFDC'>");
		sb.append("        <tr bgcolor='#F3F3C5'>");
		sb.append("          <td colspan='2' valign='top' bgcolor='#E9EFF8'>");
		sb.append("            <table width='100%' border='0' cellspacing='0' cellpadding='0'>");
		sb.append("              <tr>");
		sb.append("                <td height='20' bgcolor='#92AFDC' class='textobco'><strong> Antecedentes del Paciente: </strong></td>");
		sb.append("                <td width='20' align='center' bgcolor='#FFFFFF' class='textobco'><img src='images/ed-add.gif' alt='Agregar Antecedente' width='16' height='16' onClick='MM_showHideLayers(\"agregarAnte\",\"\",\"show\")' style='cursor:hand;'/></td>");
		sb.append("              </tr>");
		sb.append("            </table>");
		sb.append("              <table width='100%' border='0' cellspacing='0' cellpadding='0'>");
		sb.append("                <tr>");
		// tdPadre holds both the grouped record list and the hidden templates appended after it.
		sb.append("                  <td id='tdPadre' height='15' align='right'>");
		
		String tipoAnt = "";
	
		// Llenando Antecedentes del Paciente
		try {
			// A null or non-numeric patient id makes the Integer constructor throw here, so
			// control goes straight to the catch with no records rendered.
			Element el = wsAntecedentes.getAntecedentesPaciente(new Integer(sinonimo_paciente));
			NodeList nNodos = el.getElementsByTagName("antecedente");

			for(int a=0; a < nNodos.getLength(); a++) {
				Element eAntecedente = (Element) nNodos.item(a);
				
				String sinonimo_ante_pers = eAntecedente.getAttribute("sinonimo_ante_pers");
				String tipo = eAntecedente.getAttribute("tipo");
				String descripcion = eAntecedente.getAttribute("descripcion");
				String complemento = eAntecedente.getAttribute("complemento").equals("")? "" : eAntecedente.getAttribute("complemento");
				String fecha_declaracion = eAntecedente.getAttribute("fecha_declaracion").equals("")? "" : eAntecedente.getAttribute("fecha_declaracion");

				// Example: fecha_declaracion "x" and complemento "y" give "(x - y)"; if both are
				// empty the text is "( - )".
				String complementoSalida = "("+fecha_declaracion+" - "+ complemento +")";
	
				// A heading starts whenever the type differs from the previous record's, so only
				// consecutive records of the same type share a group. For types A, A, B this gives
				// headings A and B; for A, B, A it gives three headings.
				if(!tipo.equals(tipoAnt)) {
					// Closes the previous group's div; the first record has no open group to
					// close.
					if(a > 0) {
						sb.append("</div>");
					}
					sb.append("<table id=\"t" + tipo + "\" width='100%' border=0 cellpadding=0 cellspacing=0 bgcolor='#F5F5F5' class='texto'>");
					sb.append(" <tbody>");
					sb.append("   <tr>");
					sb.append("     <td valign='bottom'>");
					// The minus icon link toggles the div "d"+tipo through SSNE_cambiar, and the
					// type name is shown in bold beside it.
					sb.append("       <a href='javascript: SSNE_cambiar(\"d"+tipo+"\");' class='texto' id=xd"+tipo+"><img src='images/menos.gif' width='19' height='16' vspace='3' border='0' align='absmiddle'></a> <strong>"+tipo+"</strong>");
					sb.append("     </td>");
					sb.append("   </tr>");
					sb.append(" </tbody>");
					sb.append("</table>");
					sb.append("<div id=\"d" + tipo + "\" style='DISPLAY: visible; MARGIN-LEFT: 0.5em'>");
					tipoAnt = tipo;
				}
				// Row table id comes from the loop index, e.g. "tabla0" for the first record.
				sb.append("<table id=\"tabla" + a + "\" width='93%'  border='0' cellpadding='1' cellspacing='0' bordercolor='#E1E1E1' class='textogris'>");
				sb.append("  <tr>");
				sb.append("    <td height='18'>");
				sb.append("      <label>");
	
				String chequeado = "";
	
				// Vector.contains compares with String.equals, so an id is pre-checked only when
				// it exactly matches a saved id.
				if(vAntePers.contains(sinonimo_ante_pers)) {
					chequeado = "checked";
				}
				// Example: id 42 gives name "ante_pers42" and value "42"; the "ante_pers" prefix
				// is what generaXMLDatosLlenados looks for in the request.
				sb.append("        <input name=\"ante_pers"+sinonimo_ante_pers+"\" type='checkbox' value=\""+sinonimo_ante_pers+"\" "+ chequeado +">");
				sb.append("      </label>");
				sb.append("      <img src='images/flecha_negra.gif' width='4' height='4' hspace='2' border='0' align='absmiddle'>");
				// Text is lowercased before escaping, and CSS capitalize then shows each word with
				// a leading capital.
				sb.append("      <span class='textoazulino' style='text-transform:capitalize'>"+Intervenciones.escapeHtml(descripcion.toLowerCase())+" </span><br>");
				sb.append("      <label style='text-transform:capitalize; MARGIN-LEFT: 2.5em'>"+Intervenciones.escapeHtml(complementoSalida.toLowerCase())+"</label>");
				sb.append("    </td>");
				sb.append("  </tr>");
				sb.append("</table>");
			}
		}catch(Exception ee) {
			ee.printStackTrace();
			// The message is shown only when a patient id was present; with no id the list is just
			// left empty.
			if(sinonimo_paciente != null && sinonimo_paciente.length() > 0)
				sb.append("<span class='texto'><strong>No fue posible obtener los antecedentes del paciente.</strong></span>");
		}
		// Closes the last group's div, which the loop leaves open after its final record.
		if(!tipoAnt.equals("")) {
			sb.append("</div>");
		}

		// Hidden copies of a group heading and a record row, with empty text and a checked box,
		// using the fixed ids tablaAuxEncabezado, divAux, tablaAux and trAux.
		sb.append("<table id='tablaAuxEncabezado' style='visibility:hidden;display:none' width='100%' border=0 cellpadding=0 cellspacing=0 bgcolor='#F5F5F5' class='texto'>");
		sb.append(" <tbody>");
		sb.append("   <tr>");
		sb.append("     <td valign='bottom'>");
		sb.append("       <a class='texto'>");
		sb.append("         <img src='images/menos.gif' width='19' height='16' vspace='3' border='0' align='absmiddle'/>");
		sb.append("       </a>");
		sb.append("       <strong></strong>");
		sb.append("     </td>");
		sb.append("   </tr>");
		sb.append(" </tbody>");
      	sb.append("</table>");
      	sb.append("<div id='divAux' style='visibility:hidden;display:none;MARGIN-LEFT: 0.5em'>");
		sb.append(" <table id='tablaAux' style='visibility:hidden;display:none' width='93%'  border='0' cellpadding='1' cellspacing='0' bordercolor='#E1E1E1' class='textogris'>");
		sb.append("   <tr id='trAux'>");
		sb.append("     <td height='18'>");
		sb.append("       <label>");
		sb.append("         <input type='checkbox' value='' name='' checked/>");
		sb.append("       </label>");
		sb.append("       <img src='images/flecha_negra.gif' width='4' height='4' hspace='2' border='0' align='absmiddle'/>");
		sb.append("       <span class='textoazulino' style='text-transform:capitalize'> </span><br>");
		sb.append("       <label style='text-transform:capitalize; MARGIN-LEFT: 2.5em'> </label>");
		sb.append("     </td>");
		sb.append("   </tr>");
		sb.append(" </table>");
		sb.append("</div>");
	
		sb.append("                  </td>");
		sb.append("                </tr>");
		sb.append("              </table>");
		sb.append("          </td>");
		sb.append("        </tr>");
		sb.append("      </table>");
		sb.append("    </td>");
		sb.append("  </tr>");
		sb.append("</table>");
		return sb;
	}
	/**
	 * For each request key starting with "ante_pers", fetches the patient's full list again using
	 * "paciente.sinonimo" and copies the record whose id equals that field's value. This makes one
	 * service call per checked box, and a failing call skips only that box. Record order follows
	 * Hashtable key enumeration, which is unspecified. The wrapper element is appended even when
	 * nothing matched.
	 */
	public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
	
		String endPoint = getEnd_Point("ANTECEDENTES");
		
		AntecedentesStub wsAntecedentes = new AntecedentesStub();
		wsAntecedentes.setEndpoint(endPoint);		
		
		// The wrapper is created in raiz's document; fetched records belong to another document,
		// so they are added with importNode(…, true) as deep copies.
		Element subnodo_antecedente = raiz.getOwnerDocument().createElement(nombre);

		Enumeration eValores = request.keys();
		while(eValores.hasMoreElements()) {
			String nomObj = (String) eValores.nextElement();
			
			if(nomObj.startsWith("ante_pers")) {
				try {
					String sinonimo_ante_pers = (String)request.get(nomObj);
					Element e = wsAntecedentes.getAntecedentesPaciente(new Integer((String)request.get("paciente.sinonimo")));
					NodeList nNodos = e.getElementsByTagName("antecedente");
					for(int a=0; a < nNodos.getLength(); a++) {
						Element nAntecedente=(Element)nNodos.item(a);
						if(nAntecedente.getAttribute("sinonimo_ante_pers").equals(sinonimo_ante_pers))
							subnodo_antecedente.appendChild(raiz.getOwnerDocument().importNode(nAntecedente, true));
					}
				}catch(Exception ee) {
					ee.printStackTrace();
				}	
			}
		}
		raiz.appendChild(subnodo_antecedente);
	}
	
	/**
	 * Two-step lookup: reads "config_endpoint" from the ConfiguracionWebServices singleton, then
	 * asks that configuration service for "WS_ENDPOINTS," plus the name, e.g.
	 * "WS_ENDPOINTS,ANTECEDENTES". On failure it prints the trace and returns null.
	 */
	private String getEnd_Point(String ws_nombre) {
		ConfiguracionWebServices cws = ConfiguracionWebServices.getSingletonObject();		
		String endpoint = cws.getConfiguracion("config_endpoint");
		ConfiguracionStub ws = new ConfiguracionStub();
		ws.setEndpoint(endpoint);
		String ws_endpoint = null;

		try {
			ws_endpoint = ws.getParametro("WS_ENDPOINTS,"+ws_nombre);
		} catch(Exception e){
			e.printStackTrace(System.err);
		}
		return ws_endpoint;
	}

	/**
	 * Each element child of each element node becomes "- tipo: descripcion (fecha - complemento)".
	 * The description and the parenthetical are lowercased and escaped, while tipo is appended as
	 * is. A <br/> is added by child index (k > 0), not by how much has already been written.
	 */
	public String generaCampoEnInforme(NodeList nodos) {
		StringBuffer resultado = new StringBuffer();
		for(int j = 0; j < nodos.getLength(); j++) {
			Node nodo = nodos.item(j);
			if(nodo.getNodeType() == Node.ELEMENT_NODE) {
				NodeList antecedentes = ((Element)nodo).getChildNodes();

				for(int k = 0; k < antecedentes.getLength(); k++) {
					Node intervencion = antecedentes.item(k);
					if(intervencion.getNodeType() == Node.ELEMENT_NODE) {
						if(k > 0) {
							resultado.append("<br/>");
						}
						resultado.append("- " + ((Element)intervencion).getAttribute("tipo")+": ");
						resultado.append(Intervenciones.escapeHtml(((Element)intervencion).getAttribute("descripcion").toLowerCase()));
						resultado.append(Intervenciones.escapeHtml(" (" + ((Element)intervencion).getAttribute("fecha_declaracion").toLowerCase() + " - "+ ((Element)intervencion).getAttribute("complemento").toLowerCase() +")"));
					}
				}
			}
		}
		return resultado.toString();
	}

	/**
	 * Same formatting as the NodeList overload; every Vector item is cast to Node.
	 */
	public String generaCampoEnInforme(Vector nodos) {
		StringBuffer resultado = new StringBuffer();
		for(int j = 0; j < nodos.size(); j++) {
			Node nodo = (Node) nodos.get(j);
			if(nodo.getNodeType() == Node.ELEMENT_NODE) {
				NodeList antecedentes = ((Element)nodo).getChildNodes();

				for(int k = 0; k < antecedentes.getLength(); k++) {
					Node intervencion = antecedentes.item(k);
					if(intervencion.getNodeType() == Node.ELEMENT_NODE) {
						if(k > 0) {
							resultado.append("<br/>");
						}
						resultado.append("- " + ((Element)intervencion).getAttribute("tipo")+": ");
						resultado.append(Intervenciones.escapeHtml(((Element)intervencion).getAttribute("descripcion").toLowerCase()));
						resultado.append(Intervenciones.escapeHtml(" (" + ((Element)intervencion).getAttribute("fecha_declaracion").toLowerCase() + " - "+ ((Element)intervencion).getAttribute("complemento").toLowerCase() +")"));
					}
				}
			}
		}
		return resultado.toString();		
	}	
}
