package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;
import cl.puc.med.isuc.Util;
import cl.puc.med.util.StringUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class CampoTabular extends CampoISUC {

    protected int largo;
    protected String label_btn_agregar;
    protected Vector filas;
    protected Vector filas_hidden;
    protected String centro;
	protected String[] arrayColumnsWidths=null;
	protected String botonera;

	protected String displayInforme = ""; // Formato de despliegue del campo en el informe (normal, vertical o agrupado)
	protected int nroColumnAgrupaInforme = 0;

	public CampoTabular()
	{
		largo=20;
		label_btn_agregar="Agregar";
		filas=new Vector();
		filas_hidden=new Vector();
	}
    

    public void procesa(org.w3c.dom.Element e) {
        super.procesa(e);
        value = value.replaceAll("<BR>", "<BR/>");
        label = e.getAttribute("label");
        data = e.getAttribute("data");
        label_btn_agregar = e.getAttribute("label_btn_agregar");
        centro = e.getAttribute("centro");
        botonera = e.getAttribute("botonera");
        label_btn_agregar = label_btn_agregar.length() > 0 ? label_btn_agregar : "Agregar";

    	String stringColumnsWidth = e.getAttribute("columnsWidths");
        if (stringColumnsWidth != null && stringColumnsWidth.length() > 0)
        {
           	arrayColumnsWidths = stringColumnsWidth.split(";");
        }

        displayInforme = e.getAttribute("displayInforme"); // Formato en que el campo tabular se despliega en el informe
        String columnaAgrupa = e.getAttribute("nroColumnAgrupaInforme");
        if(columnaAgrupa!=null && !columnaAgrupa.equals(""))
            nroColumnAgrupaInforme = Integer.parseInt(columnaAgrupa);
    }
    
    public StringBuffer getHTMLTop() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("<div id='div_").append(this.nombre).append("'").toString());
        if (this.cssclass != null) {
            sb.append(new StringBuffer(" class='").append(this.cssclass).append("'").toString());
        }
        if (this.cssstyle != null && !(this.x != 0 && this.y != 0)) {
            sb.append(new StringBuffer(" style='").append(this.cssstyle).append("'").toString());
        }
        if (this.x != 0 && this.y != 0) {
            sb.append(new StringBuffer(" style='position:absolute; top:").append(this.y).append("px; left:").append(this.x).append("px;").append(this.cssstyle != null ? " " + this.cssstyle : "").append("'").toString());
        }
        sb.append(">");
        return sb;
    }

    public StringBuffer getHTMLBottom() {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer("\n<!-- CAMPO TABULAR: ").append(this.nombre).append(" -->\n").toString());
        if (this.subCampos.size() > 0) {
			java.util.Enumeration e = this.subCampos.elements();
			while (e.hasMoreElements()) {
				CampoISUC cadacampo = (CampoISUC) e.nextElement();
		        sb.append(new StringBuffer("<input type=\"hidden\" name=\"tabular_hidden_")
		            .append(cadacampo.getName())
		            .append("\" value=\"\"/>\n").toString());
			}
			sb.append("<table border='0' width='90%' cellpadding='2' cellspacing='0' class='texto'>\n");
			// colgroup con el ancho de cada columna
			sb.append("<colgroup>\n");
			for (int  k = 0; k < this.subCampos.size(); k++) {
				CampoISUC cadacampo = (CampoISUC) this.subCampos.get(k);
				String width="100";
				if (arrayColumnsWidths!=null && k<arrayColumnsWidths.length && arrayColumnsWidths[k]!=null)
					width=arrayColumnsWidths[k];
			    sb.append(new StringBuffer("<col width=\"").append(width).append("\"></col>\n").toString());
			}
			sb.append("</colgroup>\n");
			sb.append("<tbody>\n");
			sb.append("<tr class='textobco'>");
			e = this.subCampos.elements();
			while (e.hasMoreElements()) {
				CampoISUC cadacampo = (CampoISUC) e.nextElement();
				String _centro = "";
				if (this.centro.equalsIgnoreCase("si")) {
				    _centro = "align='center'";
				}
			    sb.append(new StringBuffer("<td bgcolor='#92AFDC' valign='top' ").append(_centro).append("><b>").append(cadacampo.label).append("&nbsp;:</b></td>").toString());
			}
			sb.append("<td>&nbsp;</td>");
			sb.append("</tr>");
			sb.append("<tr>");
                        int i_campo = 1;
			e = this.subCampos.elements();
			while (e.hasMoreElements()) {
				CampoISUC cadacampo = (CampoISUC) e.nextElement();
			     sb.append(new StringBuffer("<td style='border:1px solid #92AFDC; ").append(i_campo > 1 ? "border-left-style:none;" : "").append("' bgcolor='#FAFAFA' valign='top'>").toString());
				sb.append(cadacampo.getHTMLTop());
				sb.append(cadacampo.getHTMLBottom());
				sb.append("</td>");
                        i_campo++;
			}
				if( !botonera.equalsIgnoreCase("costado") ) {
			 sb.append("<td width='20'>&nbsp;</td>");
			 sb.append("</tr>");
				}
        }
        String validacion_agregar = "";
        if (this.subCamposValidaciones.size() > 0) {
            validacion_agregar = ((CampoValidacion)this.subCamposValidaciones.elementAt(0)).getScript().toString();
            validacion_agregar = new StringBuffer(String.valueOf(validacion_agregar.substring(0, validacion_agregar.length() - 2))).append(" else {agregaFilaCampoTabular(this,'").append(this.nombre).append("');}\"").toString();
        } else {
            validacion_agregar = new StringBuffer("onClick='agregaFilaCampoTabular(this,\"").append(this.nombre).append("\");'").toString();
        }
		if( !botonera.equalsIgnoreCase("costado") ) {
			sb.append(	"<tr>");
		}
        sb.append(	"<td height='50' ");
				if( !botonera.equalsIgnoreCase("costado") ) {
        sb.append(		"colspan='").append(this.subCampos.size() + 1).append("'" );
        }
        sb.append(										" >");
        sb.append("");
                if( botonera.equalsIgnoreCase("costado") ) {
        sb.append(			"<img name='boton_agregar_tabular_").append(this.nombre).append("' id='boton_agregar_tabular_").append(this.nombre).append("' src='images/agregar_tabular.gif' ").append(validacion_agregar).append(">");
                    sb.append(			"<button id='boton_limpiar_tabular_").append(this.nombre).append("' class='boton' style='display:none;' onClick='limpiarIngresoCampoTabular(this);'>Limpiar</button>");
                } else {
        sb.append(			"<button id='boton_agregar_tabular_").append(this.nombre).append("' class='boton' ").append(validacion_agregar).append(">").append(this.label_btn_agregar).append("</button>");
                    sb.append(			"<button id='boton_limpiar_tabular_").append(this.nombre).append("' class='boton' onClick='limpiarIngresoCampoTabular(this);'>Limpiar</button>");
                }
        sb.append(		"</td></tr>"	);
        if (this.subCampos.size() > 0) {
            sb.append(new StringBuffer("<input type='hidden' id=\"").append(this.nombre).append("_length\" name=\"").append(this.nombre).append("_length\" value='").append(this.filas.size()).append("'>").toString());
			sb.append(new StringBuffer("<input type='hidden' id=\"").append(this.nombre).append("_cantidadrealfilas\" name=\"").append(this.nombre).append("_cantidadrealfilas\" value='").append(this.filas.size()).append("'>").toString());
			/*
				Fila inicial oculta que sirve como modelo para crear mas filas
				desde agregaFilaCampoTabular
			*/
			sb.append(	new StringBuffer("<tr style=\"display:none\" id=\"oTR_generador_tabular_").append(this.nombre).append("\"  categoria=\"filaBase\" >").toString());
					int i_campo = 1;
					Enumeration e = this.subCampos.elements();
					while (e.hasMoreElements()) {
						CampoISUC cadacampo = (CampoISUC) e.nextElement();
					sb.append(new StringBuffer("<td valign='top' align='left' style='border:1px solid #92AFDC; ")
											.append(i_campo > 1 ? "border-left-style:none;" : "")
										.append("' bgcolor='#FAFAFA'><b>")
											.append(cadacampo.label)
										.append("</b>&nbsp;</td>")
					.toString());
					i_campo++;
						}
			sb.append(	"<td width='20' ");
			if( !botonera.equalsIgnoreCase("costado") )
			{
				sb.append(	"style='border:1px solid #92AFDC; border-left-style:none;' ");
				sb.append(	"bgcolor='#FAFAFA'");
			}
				sb.append(" >&nbsp;");
			sb.append(	new StringBuffer("<img name=\"oTR_img_tabular_")
								.append(nombre)
							.append("\" src='images/ed-del.gif' onClick='eliminarRegistroCampoTabular(this,\"")
								.append(nombre)
					.append("\");'/></td>").toString());
			sb.append("</tr>");
			for (int j = 0; j < this.filas.size(); j++) {
				sb.append("<tr>");
				Vector fila = (Vector) this.filas.get(j);
				Vector fila_hidden = (Vector) this.filas_hidden.get(j);
				int jCelda = 0;
				String celda = "";
				String celda_hidden = "";
				for (int k = 0; k < this.subCampos.size(); k++) {
				CampoISUC subcampo = (CampoISUC) this.subCampos.get(k);
					String loStrNombreFila = new StringBuffer("'oTD_despliegue_dato_").append(j+1).append("_").append(jCelda).append("_").append(nombre).append("'").toString();

					sb.append(new StringBuffer("<td id=")
							.append(loStrNombreFila)
							.append(" style='border:1px solid #92AFDC; ")
							.append(k > 0 ? "border-left-style:none;" : "")
							.append("' bgcolor='#FAFAFA' valign='top'>")
					.toString());
					// Si la columna tiene subcampos se recorrera con un for; ya que reliza un agrupado que implica colocar guiones entre cada subcampo
					if( subcampo.subCampos.size() > 0 )
					{
						StringBuffer tdCelda = new StringBuffer("");
						for( int qqq=0; qqq < subcampo.subCampos.size(); qqq++ )
						{
							CampoISUC unSubcampo = (CampoISUC)subcampo.subCampos.get(qqq);
							// Solo creara la celda del dato si es parte del dato a desplegar
							if( !StringUtils.parseString(unSubcampo.data, "NULL").equals("NULL") )
							{
								celda = (String)fila.get(jCelda);
								celda = Codificador.decodificaISUCaHTML (celda);
								celda = Codificador.decodificaISUCaHTML (celda);
								celda_hidden = (String)fila_hidden.get(jCelda);

								// Crea datos si hay algo qu procesar
								if( !StringUtils.parseString(celda, "NULL").equals("NULL") )
								{
									// Agreado solo para mostrar datos de columnas visibles
									if( unSubcampo.visible_agrupable )
										tdCelda.append(new StringBuffer(" ").append(Codificador.decodificaISUCaHTML (celda)).toString());

									String nombreCampo1 = new StringBuffer("").append(this.nombre).append("_").append(j+1).append("_").append(jCelda).append("").toString();
									String nombreCampo2 = new StringBuffer("tabular_hidden_").append(this.nombre).append("_").append(j+1).append("_").append(jCelda).append("").toString();
									tdCelda.append("<SCRIPT>");
									tdCelda.append(new StringBuffer("  var tdTrabajo = document.getElementById(").append(loStrNombreFila).append(");").toString());
									tdCelda.append(new StringBuffer("  var nombreCampo = '").append(nombreCampo1).append("';").toString());
									tdCelda.append(new StringBuffer("  var nombreCampoOculto = '").append(nombreCampo2).append("';").toString());
									tdCelda.append(new StringBuffer("  var celda = '").append(validaComillas(celda)).append("';").toString());
									tdCelda.append(new StringBuffer("  var celda_hidden = '").append(validaComillas(celda_hidden)).append("';").toString());
									// Se asegura de crear los dos campos hijos (visible y oculto del campo tabular)
									tdCelda.append(   "  creaCampoHidden(tdTrabajo,nombreCampo,celda);");
									tdCelda.append(   "  creaCampoHidden(tdTrabajo,nombreCampoOculto,celda_hidden);");
									// Agreado solo para mostrar datos de columnas visibles
									if( unSubcampo.visible_agrupable )
										tdCelda.append(   "  tdTrabajo.appendChild(document.createTextNode('-'));");
									tdCelda.append("</SCRIPT>");
								}
								jCelda++;
							}
						}
						// Debe invocarse al script que limpia los guiones dobles o ultracortos de la columna
						if( tdCelda.length() > 0 )
						{
							tdCelda.append("<SCRIPT>");
							tdCelda.append(new StringBuffer("  var tdTrabajo = document.getElementById(").append(loStrNombreFila).append(");").toString());
							tdCelda.append(   "  depuraDatosCampoTabular(tdTrabajo); ");
							tdCelda.append("</SCRIPT>");
						}

						tdCelda.append("</td>");
						sb.append(tdCelda);
					}
					// En caso de ser un campo simple sin subcampos se procede su creacion de forma directa
					else
					{
						if (fila.size()>k) {
							celda = (String)fila.get(jCelda);
							celda_hidden = (String)fila_hidden.get(jCelda);
							if(celda!=null) {
							// Muestra el valor decodificado y crea los campos ocultos de la celda
							sb.append(new StringBuffer(" ").append(Codificador.decodificaISUCaHTML (celda)).toString());

							String nombreCampo1 = new StringBuffer("").append(this.nombre).append("_").append(j+1).append("_").append(jCelda).append("").toString();
							String nombreCampo2 = new StringBuffer("tabular_hidden_").append(this.nombre).append("_").append(j+1).append("_").append(jCelda).append("").toString();
							sb.append("<SCRIPT>");
							sb.append(new StringBuffer("  var tdTrabajo = document.getElementById(").append(loStrNombreFila).append(");").toString());
							sb.append(new StringBuffer("  var nombreCampo = '").append(nombreCampo1).append("';").toString());
							sb.append(new StringBuffer("  var nombreCampoOculto = '").append(nombreCampo2).append("';").toString());
							sb.append(new StringBuffer("  var celda = '").append(validaComillas(celda)).append("';").toString());
							sb.append(new StringBuffer("  var celda_hidden = '").append(validaComillas(celda_hidden)).append("';").toString());
							sb.append(				  "  creaCampoHidden(tdTrabajo,nombreCampo,celda);");
							sb.append(				  "  creaCampoHidden(tdTrabajo,nombreCampoOculto,celda_hidden);");
							sb.append("</SCRIPT>");
							}
						} else {
							sb.append(new StringBuffer("<input type='hidden' name='").append(this.nombre).append("_").append(j+1).append("_").append(jCelda).append("' value=''/>").toString());
							sb.append("</td>");
						}
						jCelda++;
					}
				}
				sb.append("<td width='20'");
				if( !this.botonera.equalsIgnoreCase("costado") )
				{
					sb.append("style='border:1px solid #92AFDC; border-left-style:none;' ");
					sb.append("bgcolor='#FAFAFA'");
				}
				sb.append(new StringBuffer(">&nbsp;<img src='images/ed-del.gif' onClick='eliminarRegistroCampoTabular(this,\"").append(this.nombre).append("\");'/></td>").toString());
				sb.append("</tr>");
			}
			sb.append("</tbody>");
			sb.append("</table>");
        }
		sb.append("</div>");
		// iframe oculto para peticiones asincronas
		sb.append("<iframe name=\"iframe_asincrono\" style=\"display:none; border:red 1px solid\" height=\"100\" width=\"100\"></iframe>");
		return sb;
    }

    public void dataBind()
	{
		// Intencionalmente vacio
	}// dataBind

	// Carga una celda (y sus subceldas) desde el XML de datos
	public void procesaCelda(org.w3c.dom.Node xcelda, Vector fila, Vector fila_hidden) throws javax.xml.transform.TransformerException {
		if( (xcelda.getNodeType()==Node.ELEMENT_NODE) )
		{
			NodeList xSubCeldas=XPathAPI.selectNodeList(xcelda, "celda");
			if (xSubCeldas.getLength() == 0) {
				String celda=null;
				String valor=null;
				Node xtexto=xcelda.getFirstChild();
				Node xtexto_hidden= xcelda.getChildNodes().item(1)!=null ? xcelda.getChildNodes().item(1).getFirstChild() : null;
				if (xtexto!=null && xtexto.getNodeType()==Node.TEXT_NODE) {
					celda = xtexto.getNodeValue();
					valor = xtexto_hidden!=null ? xtexto_hidden.getNodeValue() : "";
				}
				// por si es nula la celda agregar vacio...
				celda = celda!=null ? celda : "";
				valor = valor!=null ? valor : "";
				fila.add(celda);
				fila_hidden.add(valor);
			} else {
				for (int i = 0 ; i < xSubCeldas.getLength() ; i++) {
					Node iXcelda	= xSubCeldas.item(i);
					procesaCelda(iXcelda,fila,fila_hidden);
				}
			}
		}
	}

    public void dataBind(Document data) {
        try {
            NodeList xfilas=XPathAPI.selectNodeList(data, new StringBuffer("/data/").append(this.data).append("/fila").toString());
            for (int i = 00; i < xfilas.getLength(); i++) {
                Vector fila = new Vector();
                Vector fila_hidden = new Vector();
                org.w3c.dom.Node xfila = xfilas.item(i);
                if (xfila.getNodeType() == Node.ELEMENT_NODE) {
					NodeList xceldas=((Element)xfila).getChildNodes();
                    for (int j = 0; j < xceldas.getLength() ; j++) {
						Node xcelda = xceldas.item(j);
						procesaCelda(xcelda,fila,fila_hidden);
                    }
                }
                this.filas.add(fila);
                this.filas_hidden.add(fila_hidden);
            }
        } catch(javax.xml.transform.TransformerException e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * @param raiz      el nodo donde se agrega al arbol XML el nuevo nodo con las filas creadas por este proceso
     * @param request   los valores recibidos para cada celda del campo
     */
	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
		Element nuevo = null;
		Element parent = raiz;
		// Se aceptan campos anidados: se crea o reutiliza cada nivel de la ruta en data
		if(data!=null && data.length()>0){
			String[] jerarquia = data.split("/");
			for(int k=0;k<jerarquia.length-1;k++){
				NodeList nl = parent.getElementsByTagName(jerarquia[k]);
				if(nl.getLength()==1){
					parent = (Element)nl.item(0);
				} else if(nl.getLength()==0){
					nuevo = raiz.getOwnerDocument().createElement(jerarquia[k]);
					parent.appendChild(nuevo);
					parent = nuevo;
					nuevo = null;
				} else{
					System.err.println(new StringBuffer("Se genero nodo duplicado:").append(Util.getStringFromElement(raiz,"")).toString());
				}
			}
			nuevo = raiz.getOwnerDocument().createElement(jerarquia[jerarquia.length-1]);
		}else{
			nuevo = raiz.getOwnerDocument().createElement(nombre);
		}
		int i=0;
		int indiceCampo=0;
		int nColumnasEnFila=0;
		int nFilasVacias=12;	// Se detiene tras 12 filas vacias consecutivas

		while ( nFilasVacias>0  ) {
			Vector fila=new Vector();
			Vector fila_hidden=new Vector();
			for (int j=0 ; j < this.subCampos.size() ; j++) {
				CampoISUC unSubcampo = (CampoISUC)this.subCampos.get(j);
				String tcelda=null;
				String tcelda_hidden=null;
				// Analizara los subcampos para recuperarlos
				if( unSubcampo.subCampos.size() > 0 )
				{
					for (int jjj = 0; jjj < unSubcampo.subCampos.size(); jjj++) {
						tcelda = (String)request.get(new StringBuffer(String.valueOf(nombre)).append("_").append(i).append("_").append(indiceCampo).toString());
						tcelda_hidden = (String)request.get(new StringBuffer("tabular_hidden_").append(nombre).append("_").append(i).append("_").append(indiceCampo).toString());
						// sacarle los quotes e igual a html al valor del texto antes de ponerlo en el hidden
						tcelda = Codificador.codifica1252aHMTL(tcelda);
						tcelda_hidden = Codificador.codifica1252aHMTL(tcelda_hidden);
						if (tcelda!=null) {
							fila.add(tcelda);
							fila_hidden.add(tcelda_hidden != null ? tcelda_hidden : "");
							nColumnasEnFila++;
						} else {
							fila.add("");
							fila_hidden.add("");
						}
						indiceCampo++;
					}
				}
				// Si no tiene subcampos se usara el proceso original
				else
				{
					tcelda = (String)request.get(new StringBuffer(String.valueOf(nombre)).append("_").append(i).append("_").append(indiceCampo).toString());
					tcelda_hidden = (String)request.get(new StringBuffer("tabular_hidden_").append(nombre).append("_").append(i).append("_").append(indiceCampo).toString());
					// sacarle los quotes e igual a html al valor del texto antes de ponerlo en el hidden
					tcelda = Codificador.codifica1252aHMTL(tcelda);
					tcelda_hidden = Codificador.codifica1252aHMTL(tcelda_hidden);
					if (tcelda!=null) {
						fila.add(tcelda);
						fila_hidden.add(tcelda_hidden != null ? tcelda_hidden : "");
						nColumnasEnFila++;
					} else {
						fila.add("");
						fila_hidden.add("");
					}
					indiceCampo++;
				}
			}
			if( nColumnasEnFila == 0 )
				nFilasVacias--;
			else
			{
				nFilasVacias = 12;
				this.filas.add(fila);
				this.filas_hidden.add(fila_hidden);
			}
			nColumnasEnFila=0;
			i++;
			indiceCampo=0;
		}

		for (i = 0; i < this.filas.size(); i++) {
			Vector fila = (Vector) this.filas.get(i);
			Vector fila_hidden = (Vector) this.filas_hidden.get(i);
			if (fila != null) {
				Element xfila = raiz.getOwnerDocument().createElement("fila");
				int jCelda = 0;
				for (int j = 0; j < this.subCampos.size(); j++) {
					CampoISUC subcampo = (CampoISUC) this.subCampos.get(j);

					String celda = "";
					String celda_hidden = "";
					Text tcelda = null;
					Text tcelda_hidden = null;
					Element e_tcelda_hidden = null;
					Element xcelda = null;

					celda = (String) fila.get(jCelda);
					celda = Codificador.codifica1252aHMTL(celda);
					celda = Codificador.codificaHTMLaISUC(celda);
					celda_hidden = (String) fila_hidden.get(jCelda);
					if(celda == null){celda = "";}
					tcelda = raiz.getOwnerDocument().createTextNode(celda);
					tcelda_hidden = raiz.getOwnerDocument().createTextNode(celda_hidden);
					e_tcelda_hidden = raiz.getOwnerDocument().createElement("valor");
					e_tcelda_hidden.appendChild(tcelda_hidden);
					xcelda = raiz.getOwnerDocument().createElement("celda");
					xcelda.appendChild(tcelda);
					xcelda.appendChild(e_tcelda_hidden);
					xfila.appendChild(xcelda);

					// bold: para pintar el campo en negrilla
					xcelda.setAttribute("label", subcampo.label);
					xcelda.setAttribute("bold", subcampo.bold);
					jCelda++;
					// Si es un campo compuesto se debe recopilar todos los datos de cada uno de sus componentes
					if( subcampo.subCampos.size() > 1 )
					{
						jCelda--;
						for( int qqq=0; qqq < subcampo.subCampos.size(); qqq++ )
						{
							CampoISUC unSubcampo = (CampoISUC)subcampo.subCampos.get(qqq);
							// Solo recupera los datos si pertenece al grupo de campos a mostrar
							if( !StringUtils.parseString(unSubcampo.data, "NULL").equals("NULL") )
							{
								Text itcelda = null;
								Text itcelda_hidden = null;
								Element ie_tcelda_hidden = null;
								Element ixcelda = null;

								celda = (String) fila.get(jCelda);
								celda = Codificador.codifica1252aHMTL(celda);
								celda = Codificador.codificaHTMLaISUC(celda);
								celda_hidden = (String) fila_hidden.get(jCelda);
								if(celda == null){celda = "";}
								itcelda = raiz.getOwnerDocument().createTextNode(celda);
								itcelda_hidden = raiz.getOwnerDocument().createTextNode(celda_hidden);
								ie_tcelda_hidden = raiz.getOwnerDocument().createElement("valor");
								ie_tcelda_hidden.appendChild(itcelda_hidden);
								ixcelda = raiz.getOwnerDocument().createElement("celda");
								ixcelda.appendChild(itcelda);
								ixcelda.appendChild(ie_tcelda_hidden);
								xcelda.appendChild(ixcelda);
								ixcelda.setAttribute("label", unSubcampo.label);
								ixcelda.setAttribute("unidad", unSubcampo.unidad);

								jCelda++;
							}
						}
					}
				}
				// Se usa solo para obtener el formato de display del elemento en el informe
				nuevo.setAttribute("displayInforme", displayInforme);
				nuevo.setAttribute("nroColumnAgrupaInforme", new StringBuffer("").append(nroColumnAgrupaInforme).toString());
				nuevo.appendChild(xfila);
			}
		}
		parent.appendChild(nuevo);
	}

	// PARA INFORMES
	public String generaCampoEnInforme(org.w3c.dom.NodeList nodos) {
		StringBuffer resultado=new StringBuffer("");
		StringBuffer header=new StringBuffer("<tr>");
        String[] headerLabels=new String[30];
        int[] widths=new int[30];
        int[] minWidths=new int[30];
        int numColumns=0;
        for (int k=0 ; k < nodos.getLength() ; k++) {
			Node nodo=nodos.item(k);
			NodeList xfilas=nodo.getChildNodes();
            for (int i = 00; i < xfilas.getLength(); i++) {
                resultado.append("<tr>");
                org.w3c.dom.Node xfila = xfilas.item(i);
                if (xfila.getNodeType() == Node.ELEMENT_NODE) {
					NodeList xceldas=((Element)xfila).getChildNodes();
					if (xceldas.getLength() > numColumns) {
						numColumns=xceldas.getLength();
					}
					for (int j = 00; j < xceldas.getLength(); j++) {
						Node xcelda=xceldas.item(j);
			            if (xcelda.getNodeType() == Node.ELEMENT_NODE) {
							//La celda podra ser un string o bien un nodo si tiene mas de un campo la columna
							Node xtexto=xcelda.getFirstChild();
							String celda;
							if (xtexto!=null && xtexto.getNodeType()==Node.TEXT_NODE) {
								celda = xtexto.getNodeValue();
								celda = celda!=null ? celda : "";
                                if (headerLabels[j]==null) {
                                	headerLabels[j]=((Element)xcelda).getAttribute("label");
                                	minWidths[j]=headerLabels[j].length();
									if (headerLabels[j].length() > widths[j]) {
										widths[j]=headerLabels[j].length();
									}
								}
								if (celda.length() > widths[j]) {
									widths[j]=celda.length();
								}
	                            resultado.append(new StringBuffer("<td><font size='1'>").append(celda).append("</font></td>").toString());
					        } else {
	                            resultado.append("<td> </td>");
					        }
						}
	                }
                }
                resultado.append("</tr>");
            }
        }
        for (int k=0 ; k<numColumns ; k++) {
			if (headerLabels[k]==null) headerLabels[k]=" ";
			header.append(new StringBuffer("<td><b>").append(headerLabels[k]).append("</b></td>").toString());
		}
		header.append("</tr>");
		resultado.insert(0, header);
		resultado.insert(0, "<tbody>");
        resultado.append("</tbody>");
        header = new StringBuffer("<colgroup>");
		// ============================================================================================
		//	Procedimiento que asigna ancho a columnas:
		// ============================================================================================
		int totalWidth = 0;
		double correction = 1;
		int anchomaximo=432;
		int anchopromedioporcaracter=6;			// Ancho promedio en pixeles de un caracter de la fuente
        for (int k=0 ; k < numColumns ; k++) {
			totalWidth += anchopromedioporcaracter * widths[k] ;
		}
		if(totalWidth > 432)
		{
			correction = (double)totalWidth/anchomaximo;
		}
		int[] finalWidths = new int[30];
		int suma=0;
		//Verifica si el correction es minimo para dejar todo igual
		if( correction <= 1 )
		{
			//Cabe en el ancho maximo, se deja igual
			for (int k=0 ; k < numColumns ; k++) {
				finalWidths[k] = widths[k];
				suma+=finalWidths[k];
			}
		}
		else
		{
			//Analiza para determinar el ancho optimo para la columna, solo reduciendo columnas muy angostas
			for (int k=0 ; k < numColumns ; k++) {
				// Su ancho final puede estar para que muestre el ultimo caracter del campo
				if( widths[k] / correction < (minWidths[k] + 1) )
					finalWidths[k] = minWidths[k] + 1;
				else
					finalWidths[k] = (int) Math.round(Math.ceil(widths[k] / correction));
				suma+=finalWidths[k];
			}
		}
		// Ancho imprecisa, se necesitara realizar ajuste para dejarla a ancho lo mas cerca de 432
		int _corrector = 0;
		if(suma > (anchomaximo/anchopromedioporcaracter) )
		{
			for (int k=0 ; k < numColumns ; k++) {
				//Para evitar dejar alguna columna muy reducida en ancho, lo ajusta a cada columna segundo en busca de que complete las 72 columnas
				int sobrante = suma - (anchomaximo/anchopromedioporcaracter);
				if( sobrante > 0 && (finalWidths[k] - sobrante) > (minWidths[k] + 1) )
				{
					suma-=sobrante;
					finalWidths[k]-=sobrante;
				}
			}
		}
		// Se utiliza menos ancho dbido a los chars muy angostos, esto se debe ajustara para que ocupe todo
		else if(suma < (anchomaximo/anchopromedioporcaracter) )
		{
			_corrector = (anchomaximo/anchopromedioporcaracter) - suma;
			if(_corrector>0)
			{
				int masancha = 0;
				// Se busca el campo mas ancho de todos para sumar ese numero de espacios
				for (int k=0 ; k < numColumns ; k++) {
					if(finalWidths[k] > finalWidths[masancha])
					{
						masancha = k;
					}
				}
				suma+=_corrector;
				finalWidths[masancha]+=_corrector;
			}
		}
		// Ancho sigue imprecisa, se intentara de nuevo
		if(suma > (anchomaximo/anchopromedioporcaracter) )
		{
			for (int k=0 ; k < numColumns ; k++) {
				if(suma > (anchomaximo/anchopromedioporcaracter) && finalWidths[k] > minWidths[k])
				{
					suma=suma + minWidths[k] - finalWidths[k];
					finalWidths[k]=widths[k]-widths[k] + minWidths[k];
				}
			}
		}
		for (int k=0 ; k<numColumns ; k++) {
			header.append(new StringBuffer("<col width='").append(anchopromedioporcaracter * finalWidths[k]).append("'></col>").toString());
		}
		// ============================================================================================
		//	FIN Procedimiento que asigna ancho a columnas:
		// ============================================================================================
		header.append("</colgroup>");
		resultado.insert(0, header);
		resultado.insert(0, "<table border='1' cellspacing='0' style='border:1px solid black'>");
		resultado.append("</table>");
		return resultado.toString();
	}


	// PARA INFORMES
	// Elige el formato (vertical, agrupado o normal) segun el atributo displayInforme
	public String generaCampoEnInforme(Vector nodos)
	{
		String displayInforme = "";
		if( nodos.size() > 0 )
		{
			Node nodo = (Node)nodos.get(0);
			displayInforme = ((Element)nodo).getAttribute("displayInforme");
		}
		// Version vertical
		if( displayInforme.equalsIgnoreCase("vertical") )
			return generaCampoVerticalEnInforme( nodos );
		else
			if( displayInforme.equalsIgnoreCase("Agrupado") )
				return generaCampoAgrupadoEnInforme( nodos );
			else // Informe Normal
				return generaCampoNormalEnInforme(nodos);
	}


	private String generaCeldaEnInforme(Node xcelda, String inStrValorCelda)
	{
		String loStrUnidad = ""; //INICALIZAR UNIDAD
		try {
			//Si la celda tiene subceldas se presentara bajo el label principal
			if (xcelda.getNodeType() == Node.ELEMENT_NODE) {
				NodeList xSubCeldas=XPathAPI.selectNodeList(xcelda, "celda");
				if (xSubCeldas.getLength() == 0) {
					Node xtexto=xcelda.getFirstChild();
					String celda;
					if (xtexto!=null && xtexto.getNodeType()==Node.TEXT_NODE) {
						celda = xtexto.getNodeValue();
						celda = celda!=null ? celda : "";

						// Unidad de medida del campo, se agrega tras el valor
						loStrUnidad = ((Element)xcelda).getAttribute("unidad");
						celda = celda.replaceAll("<", "&lt;");
						celda = celda.replaceAll(">", "&gt;");

						inStrValorCelda = new StringBuffer(String.valueOf(inStrValorCelda)).append(" ").append(celda).append(" ").append(loStrUnidad).toString();
					}
					else
						inStrValorCelda = new StringBuffer(String.valueOf(inStrValorCelda)).append(" ").toString();
				}
				// Si la celda principal contiene otras celdas se generara el texto para cada una de estas, con su label y el dato en HTML
				else
				{
					for (int i = 0 ; i < xSubCeldas.getLength() ; i++) {
						Node iXcelda	= xSubCeldas.item(i);
						String loStrLabel = ((Element)iXcelda).getAttribute("label");
						//Primero se generara el dato de la celda
						inStrValorCelda = new StringBuffer(String.valueOf(inStrValorCelda)).append(" ").append(this.generaCeldaEnInforme(iXcelda, loStrLabel)).toString();
						// Solo separa las subceldas con el <br> si no es la ultima
						if( i < (xSubCeldas.getLength()-1) )
							inStrValorCelda += "<br/>";
					}
				}
			}
		}
		catch (TransformerException e) {
			e.printStackTrace();
		}
		return inStrValorCelda;
	}


	// NORMAL - PARA INFORMES (Formato Horizontal)
	public String generaCampoNormalEnInforme(Vector nodos) {
		StringBuffer resultado=new StringBuffer("");
		StringBuffer header=new StringBuffer("<tr>");
        String[] headerLabels=new String[30];
        int[] widths=new int[30];
        int[] minWidths=new int[30];
        int numColumns=0;
        for (int k=0 ; k < nodos.size() ; k++) {
			Node nodo=(Node)nodos.get(k);							// Nodo
			NodeList xfilas=nodo.getChildNodes();					// Todas las filas
            for (int i = 00; i < xfilas.getLength(); i++) {
            	resultado.append("<tr>");
                org.w3c.dom.Node xfila = xfilas.item(i);            // Busca las filas
                if (xfila.getNodeType() == Node.ELEMENT_NODE) {
					NodeList xceldas=((Element)xfila).getChildNodes();	// Busca las celdas
					// Asignación de todos los espacios
					if (xceldas.getLength() > numColumns) {
						numColumns=xceldas.getLength();
					}
					for (int j = 00; j < xceldas.getLength(); j++) {// Inicia el recorrido de las celdas
						Node xcelda=xceldas.item(j);					// Anchor a la celda
						if (xcelda.getNodeType() == Node.ELEMENT_NODE) {
							resultado.append("<td><font size='1'>");
							String celda = "";						// Inicializa el valor de la celda
							// Genera datos para la presentacion: headerLabels, widths, minWidths del dato leido
							// Genera el puro valor de la celda
							celda = this.generaCeldaEnInforme(xcelda, celda);
                            if (headerLabels[j]==null) {
                            	headerLabels[j]=((Element)xcelda).getAttribute("label");
                            	minWidths[j]=headerLabels[j].length();
								if (headerLabels[j].length() > widths[j]) {
									widths[j]=headerLabels[j].length();
								}
							}
							if (celda.length() > widths[j]) {
								widths[j]=celda.length();
							}
                            resultado.append(celda);

                            resultado.append("</font></td>");
						}
                    }
                }
                resultado.append("</tr>");
            }
        }
        // Se generar el texto de los hedaderl asi como define la longitud que ocupan
        for (int k=0 ; k<numColumns ; k++) {
			if (headerLabels[k]==null) headerLabels[k]=" ";
			header.append(new StringBuffer("<td><b>").append(headerLabels[k]).append("</b></td>").toString());
		}
		header.append("</tr>");
		resultado.insert(0, header);
		resultado.insert(0, "<tbody>");
        resultado.append("</tbody>");
        header = new StringBuffer("<colgroup>");
		// ============================================================================================
		//	Procedimiento que asigna ancho a columnas:
		// ============================================================================================
		int totalWidth = 0;
		double correction = 1;
		int anchomaximo=432;
		int anchopromedioporcaracter=6;			// Ancho promedio en pixeles de un caracter de la fuente
        for (int k=0 ; k < numColumns ; k++) {
			totalWidth += anchopromedioporcaracter * widths[k] ;
		}
		if(totalWidth > 432)
		{
			correction = (double)totalWidth/anchomaximo;
		}
		int[] finalWidths = new int[30];
		int suma=0;
		//Verifica si el correction es minimo para dejar todo igual
		if( correction <= 1 )
		{
			//Cabe en el ancho maximo, se deja igual
			for (int k=0 ; k < numColumns ; k++) {
				finalWidths[k] = widths[k];
				suma+=finalWidths[k];
			}
		}
		else
		{
			//Analiza para determinar el ancho optimo para la columna, solo reduciendo columnas muy angostas
			for (int k=0 ; k < numColumns ; k++) {
				// Su ancho final puede estar para que muestre el ultimo caracter del campo
				if( widths[k] / correction < (minWidths[k] + 1) )
					finalWidths[k] = minWidths[k] + 1;
				else
					finalWidths[k] = (int) Math.round(Math.ceil(widths[k] / correction));
				suma+=finalWidths[k];
			}
		}
		// Ancho imprecisa, se necesitara realizar ajuste para dejarla a ancho lo mas cerca de 432
		int _corrector = 0;
		if(suma > (anchomaximo/anchopromedioporcaracter) )
		{
			for (int k=0 ; k < numColumns ; k++) {
				//Para evitar dejar alguna columna muy reducida en ancho, lo ajusta a cada columna segundo en busca de que complete las 72 columnas
				int sobrante = suma - (anchomaximo/anchopromedioporcaracter);
				if( sobrante > 0 && (finalWidths[k] - sobrante) > (minWidths[k] + 1) )
				{
					suma-=sobrante;
					finalWidths[k]-=sobrante;
				}
			}
		}
		// Se utiliza menos ancho dbido a los chars muy angostos, esto se debe ajustara para que ocupe todo
		else if(suma < (anchomaximo/anchopromedioporcaracter) )
		{
			_corrector = (anchomaximo/anchopromedioporcaracter) - suma;
			if(_corrector>0)
			{
				int masancha = 0;
				// Se busca el campo mas ancho de todos para sumar ese numero de espacios
				for (int k=0 ; k < numColumns ; k++) {
					if(finalWidths[k] > finalWidths[masancha])
					{
						masancha = k;
					}
				}
				suma+=_corrector;
				finalWidths[masancha]+=_corrector;
			}
		}
		// Ancho sigue imprecisa, se intentara de nuevo
		if(suma > (anchomaximo/anchopromedioporcaracter) )
		{
			for (int k=0 ; k < numColumns ; k++) {
				if(suma > (anchomaximo/anchopromedioporcaracter) && finalWidths[k] > minWidths[k])
				{
					suma=suma + minWidths[k] - finalWidths[k];
					finalWidths[k]=widths[k]-widths[k] + minWidths[k];
				}
			}
		}
		for (int k=0 ; k<numColumns ; k++) {
			header.append(new StringBuffer("<col width='").append(anchopromedioporcaracter * finalWidths[k]).append("'></col>").toString());
		}
		// ============================================================================================
		//	FIN Procedimiento que asigna ancho a columnas:
		// ============================================================================================
		header.append("</colgroup>");
		resultado.insert(0, header);
		resultado.insert(0, "<table border='1' cellspacing='0' style='border:1px solid black'>");
		resultado.append("</table>");
		return resultado.toString();
	}


	// VERTICAL - PARA INFORMES
	public String generaCampoVerticalEnInforme(Vector nodos)
	{
		StringBuffer resultado = new StringBuffer("");
		// En este caso se procesara unicamente fila por fila creando una tabla de 2 columnas por cada una de estas
		// La primera Columna == Label,  Columna 2== Valor de la celda
		for (int k=0 ; k < nodos.size() ; k++)
		{
			Node nodo = (Node)nodos.get(k);								// Nodo
			NodeList xfilas = nodo.getChildNodes();						// Todas las filas
			// Inicia el recorrido de las filas, cada una de estas contendra su propia tabla
            for (int i = 00; i < xfilas.getLength(); i++) {
            	resultado.append("<table border='0' cellspacing='0'>");
            	resultado.append("<colgroup>");
            	resultado.append("<col width='186'/>");		// Ancho de la columna del label
            	resultado.append("<col width='200'/>");
            	resultado.append("</colgroup>");
            	resultado.append("<tbody>");
                org.w3c.dom.Node xfila = xfilas.item(i);            	// Se posiciona en cada fila (sub padre)
                if (xfila.getNodeType() == Node.ELEMENT_NODE) {
					NodeList xceldas = ((Element)xfila).getChildNodes();// Busca las celdas
					for (int j = 00; j < xceldas.getLength(); j++) {// Inicia el recorrido de las celdas para cada fila
						Node xcelda =xceldas.item(j);					// Anchor a la celda (sub padre)
						// Genera una fila con el label y el dato (Columna1 y Columna2 respectivamente)
						if (xcelda.getNodeType() == Node.ELEMENT_NODE) {
							String celda = "";						// Inicializa el valor de la celda
							resultado.append("<tr>");
							resultado.append("<td valign='top'><font size='1'>");
							// Inicio en negrilla
							String bold = ((Element)xcelda).getAttribute("bold");
							if(bold.equalsIgnoreCase("si"))
			                    resultado.append("<strong>").append(((Element)xcelda).getAttribute("label")).append("</strong>");
								else // Solo muestra el label
                            resultado.append(((Element)xcelda).getAttribute("label"));
                            resultado.append("</font></td>");
							// Genera la segunda columna con el valor
							resultado.append("<td><font size='1'>");
								// Genera el puro valor de la celda
								celda = this.generaCeldaEnInforme(xcelda, celda);
							if(bold.equalsIgnoreCase("si"))
				            	resultado.append("<strong>").append(celda).append("</strong>");
							else				// Solo muestra el valor de la celda
	                            resultado.append(celda);
                            resultado.append("</font></td>");
                            resultado.append("</tr>");
						}
                    }
                }
                resultado.append("</tbody>");
                resultado.append("</table>");
                resultado.append("<br/>");
            }
        }
        return resultado.toString();
	}


	// AGRUPADO - PARA INFORMES
	public String generaCampoAgrupadoEnInforme(Vector nodos) {
		StringBuffer resultado=new StringBuffer("");
		StringBuffer header=new StringBuffer("<tr>");
        String[] headerLabels=new String[30];
        int[] widths=new int[30];
        int[] minWidths=new int[30];
        int numColumns=0;
        int maxFilasTablero = 30;
        for (int k=0 ; k < nodos.size() ; k++) {
            maxFilasTablero = Math.max(maxFilasTablero, ((Node)nodos.get(k)).getChildNodes().getLength());
        }
        String[][] tableroOrdenado = new String[maxFilasTablero][30];
        int filaTablero = 0;
        int columnaTablero = 0;
        int swPasoPorOrdenamiento = 0;

		String displayInforme = "";
		String nroColumnAgrupaInforme = "";
        for (int k=0 ; k < nodos.size() ; k++)
        {
			Node nodo = (Node)nodos.get(k);											// Nodo
			displayInforme = ((Element)nodo).getAttribute("displayInforme");
			nroColumnAgrupaInforme = ((Element)nodo).getAttribute("nroColumnAgrupaInforme");

			// Si no se indico la columna por la que agrupar, queda en 0
			int nroColumnAgr = 0;  // Numero de columna por la que se agrupa el informe
			if(nroColumnAgrupaInforme != null && nroColumnAgrupaInforme.compareTo("")!=0 && nroColumnAgrupaInforme!="0"){
               nroColumnAgr = Integer.parseInt(nroColumnAgrupaInforme);
            }
			// Sin columna por la que agrupar, el informe es la tabla normal
			if (nroColumnAgr == 0) return generaCampoNormalEnInforme(nodos);

			NodeList xfilas=nodo.getChildNodes();									// Todas las filas
            for (int i = 00; i < xfilas.getLength(); i++) {
                org.w3c.dom.Node xfila = xfilas.item(i);							// Busca las filas
                if (xfila.getNodeType() == Node.ELEMENT_NODE) {
					NodeList xceldas=((Element)xfila).getChildNodes();				// Busca las celdas
					// Asignación de todos los espacios
					if (xceldas.getLength() > numColumns) {
						numColumns=xceldas.getLength();
					}
					if(xceldas.getLength() < nroColumnAgr){
						nroColumnAgr = xceldas.getLength();
					}
					if(filaTablero == 0 && columnaTablero == 0){
						filaTablero = xfilas.getLength();
						columnaTablero = xceldas.getLength();
                    }			
					for (int j = 00; j < xceldas.getLength(); j++) {				// Inicia el recorrido de las celdas
						Node xcelda=xceldas.item(j);								// Anchor a la celda
						if (xcelda.getNodeType() == Node.ELEMENT_NODE) {
							Node xtexto=xcelda.getFirstChild();						// Coge el primer hijo
							String celda;
							if (xtexto!=null && xtexto.getNodeType()==Node.TEXT_NODE) {// Se asegura que solo es tipo TEXT, el resto no se cuentan
								celda = xtexto.getNodeValue();
								celda = celda!=null ? celda : "";
								// Si la columna corresponde solo se agregara su valor a la posicion "0" que corresponderia a la de agrupar
								if(j == nroColumnAgr-1){
			                        if (celda.length() > widths[0]) {
										widths[0]=celda.length();
									}
									tableroOrdenado[i][0] = celda;						// Agrega al tablero ordenado
                                    // Posiciona correctamente el label de la tabla
									if (headerLabels[0] == null) {
                            			headerLabels[0] = ((Element)xcelda).getAttribute("label");
				                    	minWidths[0]=headerLabels[0].length();
										if (headerLabels[0].length() > widths[0]){
											widths[0]=headerLabels[0].length();
										}
									}
			                        swPasoPorOrdenamiento = 1;
								}
								// Si no es la columna a agrupar se seguirá todo el proceso normal de una columna más a la derecha para configurar el grid
								if(j != nroColumnAgr-1){
									int columna = j;
									if(swPasoPorOrdenamiento == 0){// Si aun no paso por la columna de agrupado se corre una posicion,
										columna++;				// porque la posicion 0 del vector corresponde a la columna por la que se agrupa
									}			
                        			if (celda.length() > widths[columna]) {
										widths[columna]=celda.length();
									}
									tableroOrdenado[i][columna] = celda;				// Agrega al tablero ordenado
                                    // Posiciona correctamente el label de la tabla
									if (headerLabels[columna] == null){
                	                	headerLabels[columna]=((Element)xcelda).getAttribute("label");
        		                    	minWidths[columna]=headerLabels[columna].length();
										if(headerLabels[columna].length() > widths[columna]){
											widths[columna]=headerLabels[columna].length();
										}
									}
                        		}
							}
						}
                    }
                }
				tableroOrdenado[i][columnaTablero] = "DISP";					// Marca la linea como disponible
				swPasoPorOrdenamiento = 0;
            }
        }

		for(int f=0;f<filaTablero;f++){
			String columnaAgrupar = "";
			// Si esta disponible la linea se revisa si coeincide con otras y se crea el enc respectivo o simplemente se crea un td
			if(tableroOrdenado[f][columnaTablero].equalsIgnoreCase("DISP")){
				String celda;
				columnaAgrupar = tableroOrdenado[f][0];						// Obtiene el primer indicador por el cual se agrupara
				tableroOrdenado[f][columnaTablero] = "OK";					// Marca la linea que ha sido utilizada en el proceso de orden
				StringBuffer resultadoIgual=new StringBuffer("");
				int rowspan;
				for(int col=0;col<columnaTablero;col++){
					celda = tableroOrdenado[f][col];
					if(celda!=null){
				    	celda = celda.replaceAll("<", "&lt;");
					    celda = celda.replaceAll(">", "&gt;");
                    }
					rowspan = 1;
					for(int f2=f+1;f2<filaTablero;f2++){
						String columnaActual = "";
						if(tableroOrdenado[f2][columnaTablero].equalsIgnoreCase("DISP")){
							columnaActual = tableroOrdenado[f2][0];				// Obtiene el primer indicador por el cual se agrupara
						}
						// Si tiene el mismo valor de agrupado
						if(columnaActual != null && !columnaActual.equals("") && columnaActual.equalsIgnoreCase(columnaAgrupar)){
							rowspan++;
                  			resultadoIgual.append("<tr>");
                  			for(int col2=1;col2<columnaTablero;col2++){
								String celdaIgual=tableroOrdenado[f2][col2];
            			    	if(celdaIgual!=null){
								    celdaIgual = celdaIgual.replaceAll("<", "&lt;");
								    celdaIgual = celdaIgual.replaceAll(">", "&gt;");
            			        }
								resultadoIgual.append(new StringBuffer("<td><font size='1'>").append(celdaIgual).append("</font></td>").toString());
								if(col2==columnaTablero-1){						// Marca la fila como utilizada
                  					tableroOrdenado[f2][columnaTablero] = "OK";
              					}
							}
							resultadoIgual.append("</tr>");
					    }
					}
					if(col == 0){			// Si es el primero de la linea
						resultado.append(new StringBuffer("<tr><td rowspan='").append(rowspan).append("'><font size='1'>").append(celda).append("</font></td>").toString());
					}else{					// Para el resto
						resultado.append(new StringBuffer("<td><font size='1'>").append(celda).append("</font></td>").toString());
                    }
					if(col == columnaTablero-1){
						resultado.append("</tr>");
                    	tableroOrdenado[f][columnaTablero] = "OK";
                    }
				}
				resultado.append(resultadoIgual);
			}
        }

        // Se generar el texto de los hedaderl asi como define la longitud que ocupan
        for (int k=0 ; k<numColumns ; k++) {
			if (headerLabels[k]==null) headerLabels[k]=" ";
			header.append(new StringBuffer("<td><b>").append(headerLabels[k]).append("</b></td>").toString());
		}
		header.append("</tr>");
		resultado.insert(0, header);
		resultado.insert(0, "<tbody>");
        resultado.append("</tbody>");
        header = new StringBuffer("<colgroup>");
		// ============================================================================================
		//	Procedimiento que asigna ancho a columnas:
		// ============================================================================================
		int totalWidth = 0;
		double correction = 1;
		int anchomaximo=432;
		int anchopromedioporcaracter=6;			// Ancho promedio en pixeles de un caracter de la fuente
        for (int k=0 ; k < numColumns ; k++) {
			totalWidth += anchopromedioporcaracter * widths[k] ;
		}
		if(totalWidth > 432)
		{
			correction = (double)totalWidth/anchomaximo;
		}
		int[] finalWidths = new int[30];
		int suma=0;
		//Verifica si el correction es minimo para dejar todo igual
		if( correction <= 1 )
		{
			//Cabe en el ancho maximo, se deja igual
			for (int k=0 ; k < numColumns ; k++) {
				finalWidths[k] = widths[k];
				suma+=finalWidths[k];
			}
		}
		else
		{
			//Analiza para determinar el ancho optimo para la columna, solo reduciendo columnas muy angostas
			for (int k=0 ; k < numColumns ; k++) {
				// Su ancho final puede estar para que muestre el ultimo caracter del campo
				if( widths[k] / correction < (minWidths[k] + 1) )
					finalWidths[k] = minWidths[k] + 1;
				else
					finalWidths[k] = (int) Math.round(Math.ceil(widths[k] / correction));
				suma+=finalWidths[k];
			}
		}
		// Ancho imprecisa, se necesitara realizar ajuste para dejarla a ancho lo mas cerca de 432
		int _corrector = 0;
		if(suma > (anchomaximo/anchopromedioporcaracter) )
		{
			for (int k=0 ; k < numColumns ; k++) {
				//Para evitar dejar alguna columna muy reducida en ancho, lo ajusta a cada columna segundo en busca de que complete las 72 columnas
				int sobrante = suma - (anchomaximo/anchopromedioporcaracter);
				if( sobrante > 0 && (finalWidths[k] - sobrante) > (minWidths[k] + 1) )
				{
					suma-=sobrante;
					finalWidths[k]-=sobrante;
				}
			}
		}
		// Se utiliza menos ancho dbido a los chars muy angostos, esto se debe ajustara para que ocupe todo
		else if(suma < (anchomaximo/anchopromedioporcaracter) )
		{
			_corrector = (anchomaximo/anchopromedioporcaracter) - suma;
			if(_corrector>0)
			{
				int masancha = 0;
				// Se busca el campo mas ancho de todos para sumar ese numero de espacios
				for (int k=0 ; k < numColumns ; k++) {
					if(finalWidths[k] > finalWidths[masancha])
					{
						masancha = k;
					}
				}
				suma+=_corrector;
				finalWidths[masancha]+=_corrector;
			}
		}
		// Ancho sigue imprecisa, se intentara de nuevo
		if(suma > (anchomaximo/anchopromedioporcaracter) )
		{
			for (int k=0 ; k < numColumns ; k++) {
				if(suma > (anchomaximo/anchopromedioporcaracter) && finalWidths[k] > minWidths[k])
				{
					suma=suma + minWidths[k] - finalWidths[k];
					finalWidths[k]=widths[k]-widths[k] + minWidths[k];
				}
			}
		}
		for (int k=0 ; k<numColumns ; k++) {
			header.append(new StringBuffer("<col width='").append(anchopromedioporcaracter * finalWidths[k]).append("'></col>").toString());
		}
		// ============================================================================================
		//	FIN Procedimiento que asigna ancho a columnas:
		// ============================================================================================
		header.append("</colgroup>");
		resultado.insert(0, header);
		resultado.insert(0, "<table border='0' cellspacing='0' style='border:1px solid black'>");
		resultado.append("</table>");
		return resultado.toString();
	}


	// Escapa el dato (comillas, barras, saltos de linea y signos < >) para usarlo dentro de un string de JavaScript
	private String validaComillas(String inStrDato)
	{
		StringBuffer sb = new StringBuffer(inStrDato.length() + 16);
		for (int i = 0; i < inStrDato.length(); i++)
		{
			char c = inStrDato.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '<': sb.append("\\x3C"); break;
				case '>': sb.append("\\x3E"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
