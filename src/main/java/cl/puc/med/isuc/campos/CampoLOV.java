/*
 * A form field that offers a list of values and renders it as a dropdown, checkboxes, radio
 * buttons, a multi-select, a checkbox table with text boxes, or a search popup. procesa reads the
 * settings and any static items from an XML element into a Vector of Par options, plus an optional
 * "otro" option with its own free-text control. dataBind() can append more options from a PL/SQL
 * row set, a SOAP call or an HTTP web service. getHTMLTop opens a div and writes the controls from
 * those options and the current semicolon-separated value, and getHTMLBottom closes the div.
 * generaXMLDatosLlenados turns submitted request values into item nodes, dataBind(Document) reads
 * such nodes back into value and texto, and generaCampoEnInforme turns them into report text.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;
import cl.puc.med.DesarrollosXMLJavaOracle.InvocadorWS;
import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class CampoLOV extends CampoISUC 
{    
	/**
	 * tipo holds one of the display constants below. largoMultiple is the visible row count of the
	 * multiple select (size attribute, default 5). pageSize is passed to the search popup.
	 */
	private int tipo, largoMultiple, pageSize;
	/**
	 * Value of the break attribute; "si" adds a <br> after each checkbox or radio option other
	 * than otro.
	 */
	private String breaks = "";
	/**
	 * Display modes chosen by the display attribute in procesa; the numeric tipo is also written
	 * into the HabilitaOtro script of the otro option.
	 */
	private final static int DROPDOWN=0, CHECKBOX=1, RADIOBUTTON=2, MULTIPLE=3, BUSCAR=4, CHECKTEXT=5 ;
	private String texto; // Texto del dropdown
	/**
	 * Ordered options. Their position gives the option index that the generated onChange scripts
	 * test, so the order of appends matters.
	 */
	private Vector pares;
	/**
	 * Extra "Otro(s)" option, created only when an otro child element exists; only getHTMLTop adds
	 * it to pares, as the last entry.
	 */
	private Par otro=null ;
	/**
	 * Name and id of the free-text control for otro: "otro_" plus the field name, with the form
	 * correlative prepended by setName.
	 */
	private String otro_nombre ;
	/**
	 * "text" renders an input; any other value is used as the tag name with rows and cols. A
	 * non-null value also tells the rendering code that otro is configured.
	 */
	private String otro_display ;
	private String otro_size ;
	/**
	 * "si" puts the otro control on a new line. "no" or empty puts it inline after a non-breaking
	 * space, and "no" also wraps it in <nobr>.
	 */
	private String otro_break = "" ;
	private String otro_rows ;
	/**
	 * Previously entered otro text, loaded by dataBind(Document) and shown in the otro control.
	 */
	private String otro_value = "";
	/**
	 * Column headers of the CHECKTEXT table.
	 */
	private String titulo1 ="";
	private String titulo2 ="";
	/**
	 * When greater than zero, checkbox and radio options are laid out in table columns of this
	 * many options each.
	 */
	private int ordencantidad=0; // si la cantidad es mayor a cero, muestra en 
								// x columnas las opciones de ingreso con check.
	private String valueColumn ;
	private String textColumn ;
	private String shownColumn ;
	/**
	 * "yes" makes generaXMLDatosLlenados store unchecked options with marcado="no", and makes
	 * dataBind(Document) keep only ids marked "yes".
	 */
	private String mostrarChecks ;
	/**
	 * Semicolon-separated onChange directives, parsed in getHTMLTop for the dropdown only.
	 */
	private String onchange;
	/**
	 * Text of a leading empty option; when set, every real option index shifts up by one.
	 */
	private String textoPrimerElementoDropdown;
	/**
	 * Div width in pixels; 0 writes no width.
	 */
	private int ancho;
	private String datasource;
	/**
	 * When above zero, passed as an extra argument to the client updateLOV call.
	 */
	private int contraido;
	
	/**
	 * Sets defaults; pares stays null until procesa or dataBind creates or fills it.
	 */
	public CampoLOV()
	{
		largoMultiple = 5;
		nombre = "";
		label = "LOV";
		tipo = DROPDOWN;
		pares = null;
		dataBindFunction = null;
		datasource = null;
		valueColumn = "sinonimo";
		textColumn = "";
		shownColumn = "";
		onchange = null;
		textoPrimerElementoDropdown = null;
		ancho = 0;
		mostrarChecks = "no";
		contraido = 0;
	}

	// --------------- Pequñas rutinas para un buen manejo ------------ //
	
	/**
	 * getTipo
	 * @return Entrega el tipo de LOV. Puede ser DROPDOWN, CHECKBOX, RADIOBUTTON, MULTIPLE, BUSCAR o CHECKTEXT
	 */
	public int getTipo()
	{
		return tipo;
	}
		
	// ------------------- Escribe el texto de la entrevista ----------- //
	
	/**
	 * Procesa el tag desde un nodo XML
	 **/
	public void procesa(Element e)
	{
		// The base class reads its own attributes first; everything after reads attributes
		// specific to the list.
		super.procesa(e);
		
		// Procesamiento del label
		this.label = e.getAttribute("label");
		// Procesamiento del ancho
		String S_ancho = e.getAttribute("ancho");
		// DOM getAttribute returns an empty string for a missing attribute, which fails to parse
		// and keeps the previous value (0 by default). The same holds for ordencantidad, pagesize
		// and size below.
		try
		{
			if (S_ancho!=null)
				this.ancho = Integer.parseInt(S_ancho);
		}catch (NumberFormatException nfe){}
		this.dataBindFunction = e.getAttribute("databind");
		this.datasource = e.getAttribute("datasource");
		this.contraido = StringUtils.parseInt(e.getAttribute("contraido"),0) ;
		this.data = e.getAttribute("data");		
		this.onchange = e.getAttribute("onchange");
		// The global default text comes from configuration; a non-empty firstElement attribute on
		// this element replaces it.
		this.textoPrimerElementoDropdown = config.getParameter("dropdown.primerElemento");
		// el texto del primer elemento dropdown en la pregunta puede sobreescribir al general.
		String _textoPrimerElementoDropdown = e.getAttribute("firstElement");
		if (_textoPrimerElementoDropdown != null && _textoPrimerElementoDropdown.length()>0){
			this.textoPrimerElementoDropdown = _textoPrimerElementoDropdown ;
		}
		// obtenere el tipo de despliegue en pantalla.
		String display = e.getAttribute("display");
		// Case-insensitive match; an unknown or missing display leaves tipo unchanged (DROPDOWN
		// from the constructor).
		if (display.equalsIgnoreCase("dropdown"))
			this.tipo = DROPDOWN;
		else if (display.equalsIgnoreCase("checkbox"))
			this.tipo = CHECKBOX;
		else if (display.equalsIgnoreCase("radiobutton"))
			this.tipo = RADIOBUTTON;
		else if (display.equalsIgnoreCase("multiple"))
			this.tipo = MULTIPLE;
		else if (display.equalsIgnoreCase("buscar"))
			this.tipo = BUSCAR;
		else if (display.equalsIgnoreCase("checktext"))
			this.tipo = CHECKTEXT;		
		this.titulo1 = e.getAttribute("titulo1");
		this.titulo2 = e.getAttribute("titulo2");
		String cant = e.getAttribute("ordencantidad");
		try
		{
			if (cant!=null)
				this.ordencantidad = Integer.parseInt(cant);
		}catch (NumberFormatException nfe){}
		this.textColumn = e.getAttribute("textColumn");
		this.shownColumn = e.getAttribute("shownColumn");		
		String vc = e.getAttribute("valueColumn");
		// An empty valueColumn attribute keeps the current column, "sinonimo" by default.
		this.valueColumn = (vc==null || vc.length()<=0?this.valueColumn:vc);
		String ps = e.getAttribute("pagesize");
		try
		{
			if (ps!=null)
				this.pageSize= Integer.parseInt(ps);
		}catch (NumberFormatException nfe){}
		String brs = e.getAttribute("break");
		breaks = brs;
		String largos = e.getAttribute("size");
		try
		{
			if (largos != null)
				this.largoMultiple = Integer.parseInt(largos);
		}catch (NumberFormatException nfe){}
		// A missing attribute gives an empty string, which every later check treats like "no",
		// because they only test for "yes".
		if (e.getAttribute("mostrarChecks")!=null)
			this.mostrarChecks = e.getAttribute("mostrarChecks");		
		
		// Procesamiento de los hijos
		pares = new Vector();
		NodeList nl = e.getChildNodes();
    	int largoLista = nl.getLength();
    	for (int k=0; k<largoLista; k++)
    	{
        	Node nodo = nl.item(k);
			if (nodo.getNodeType() == Node.ELEMENT_NODE) 
			{
				// Each item under a data child becomes a Par with value, text, shown text,
				// onSelect script and textbox, which names a companion text input.
				if 	(nodo.getLocalName().equalsIgnoreCase("data"))
				{
					NodeList itemes = nodo.getChildNodes();
					int nItemes = itemes.getLength();
					for (int j=0; j<nItemes; j++)
					{
						Node item = itemes.item(j);
						if (item.getNodeType() == Node.ELEMENT_NODE  && 
							item.getLocalName().equalsIgnoreCase("item"))
						{
							String id = ((Element)item).getAttribute("value");
							String tx = ((Element)item).getAttribute("text");
							String sh = ((Element)item).getAttribute("shown");
							String os = ((Element)item).getAttribute("onSelect");
							String ct = ((Element)item).getAttribute("textbox");
							Par p = new Par(id, tx, sh, os, ct);
							pares.add(p);							
						}					
					}
				}
				if 	
					(nodo.getLocalName().equalsIgnoreCase("otro"))
				{
					
					// Built from the name at parse time; setName may later prepend the form
					// correlative.
					otro_nombre =  new StringBuffer("otro_").append(nombre).toString();
					otro_display = ((Element)nodo).getAttribute("display");		
					otro_size = ((Element)nodo).getAttribute("size");
					otro_rows = ((Element)nodo).getAttribute("rows");
					otro_break = ((Element)nodo).getAttribute("break");
					// The otro option's script enables its text control. For example, field "q1"
					// shown as a dropdown gives HabilitaOtro(this,'otro_q1',0).
					otro = new Par("otro","Otro(s)","",new StringBuffer("HabilitaOtro(this,'").append(otro_nombre).append("',").append(tipo).append(")").toString());
				}
			}
    	}		
	}
		
	/**
	 * Appends the otro option to pares when configured, so it becomes the last entry. The
	 * dropdown, radio and multiple branches read that last entry as the otro script.
	 */
	public StringBuffer getHTMLTop()
	{
		// Crea un link para mostrar otras alternativas
		if (otro!=null)
		{
			pares.add(otro);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer("<div id='div_").append(nombre).append("' style='").toString());
		// Absolute positioning only when both coordinates are non-zero.
		if (x!=0 && y!=0)
		{			
			sb.append(new StringBuffer(" position:absolute; top:").append(y).append("px; left:").append(x).append("px;").toString());
		}
		if (ancho!=0)
		{
			sb.append(new StringBuffer("width:").append(ancho).append("px;").toString());
		}
		sb.append("'>");
		// Read-only mode sends value in a hidden input and shows texto in a read-only box named
		// txt_<nombre>, which generaXMLDatosLlenados reads back. Its size is 1.5 times the text
		// length, or 30 when texto is null; "Sí" gives 3.
		if (this.readonly)
		{
			sb.append(new StringBuffer("<input type='hidden' name='").append(nombre).append("' value='").append(escapaAtributo(value)).append("'/>").toString());
			sb.append(new StringBuffer("<input type='text' name='txt_").append(nombre).append("' size='").append((int)(1.5*(texto!=null?texto.length():20))).append("' value='").append(escapaAtributo(texto)).append("' readonly='yes'/>").toString());			
		}
		else
		{
			if (tipo == DROPDOWN)
			{
				if (otro_break.equalsIgnoreCase("no"))
					sb.append("<nobr>");									
				sb.append(new StringBuffer("<select name='").append(nombre).append("'").toString());			
				if (cssclass!=null)
					sb.append(new StringBuffer(" class='").append(cssclass).append("'").toString());
				if (cssstyle!=null)
					sb.append(new StringBuffer(" style='").append(cssstyle).append("'").toString());
				if (disabled)
					sb.append(" disabled = 'true'");
				// Manejo del onChange
				StringBuffer sbonc = new StringBuffer();
				// Redacta los onchange por los onselect
				if (onchange!=null)
				{
					// Directives have the form "javascript:code", "update:campo:method" or
					// "updateAJAX:soap:..." with colon-separated parts. For javascript only the
					// text up to the next colon is emitted.
					String onchanges[] = onchange.split(";");
					for (int i=0;i<onchanges.length;i++)
					{
						String eachOnChange=onchanges[i];
						String par_onchange[] = eachOnChange.split(":");
						if (par_onchange[0].equalsIgnoreCase("javascript") && par_onchange.length>1)
						{
							sb.append(new StringBuffer(" onChange=\"").append(par_onchange[1]).append("\"").toString());
						}							
						// The update directive needs three parts. "update:ciudad:getCiudades"
						// gives
						// updateLOV(this.form,'ciudad','<rutaWebService>?method=getCiudades&s='+
						// the selected option's value).
						if (par_onchange[0].equalsIgnoreCase("update")) 
						{
							String evento = new StringBuffer("updateLOV(this.form,'").append(par_onchange[1]).append("','").append(config.getParameter("rutaWebService")).append("?method=").append(par_onchange[2]).append("&s='+this.options[options.selectedIndex].value);").toString();
							sbonc.append(evento);
						}
						else if (par_onchange[0].equalsIgnoreCase("updateAJAX") && par_onchange[1].equalsIgnoreCase("soap"))
						{
							Hashtable parametros = new Hashtable();
							for (int k=2;k<par_onchange.length;k++)
							{
								String[] nv = par_onchange[k].split("=");
								if (nv.length==2 && nv[0]!=null && nv[0].length()>0)
								{									
									// "parN=val(campo)" becomes the JavaScript concatenation
									// '+campo+', so the browser inserts that variable at run time;
									// any other value is URL-encoded as a literal.
									if (nv[0].startsWith("par") && nv[1].startsWith("val("))
									{
										String otherFieldName = nv[1].substring(4,nv[1].length()-1);
										// en el cliente, el campo tiene un id en el form de la forma:
										// pregunta+correlativo
										parametros.put(nv[0], new StringBuffer("'+").append(otherFieldName).append("+'").toString());									
									}
									else
										try{parametros.put(nv[0], URLEncoder.encode(nv[1],"UTF-8"));}catch(UnsupportedEncodingException e){e.printStackTrace(System.err);}
								}
							}
							StringBuffer evento = new StringBuffer("");
							try
							{
								// establece el nombre del campo para llenar
								evento.append(new StringBuffer("updateLOV(this.form,'").append(parametros.get("campo")).append("','").append(InvocadorWS.getEndpoint(((String)parametros.get("name")).toUpperCase())).append("?invoke=").append((String)parametros.get("method")).append("'").toString());
								// With the four leading parts,
								// "updateAJAX:soap:name=X:method=m:campo=c:par1=val(a)" has 6
								// parts and gives 6-4=2, so a third quoted argument opens. The
								// loop then emits par1 only, giving
								// updateLOV(this.form,'c','<endpoint>?invoke=m','&par1='+a+'').
								if (par_onchange.length-4 > 1 || contraido>0)
								{
									evento.append(",'");
								}
								for (int k=1;k<par_onchange.length-4;k++)
								{
									String nameParam = new StringBuffer("par").append(k).toString();
									String valParam = (String)parametros.get(nameParam);
									if (valParam==null)
										valParam="";
									evento.append("&");
									evento.append(new StringBuffer(nameParam).append("=").append(valParam).toString());
								}
							}catch(Exception e){e.printStackTrace(System.err);}
							
							// contraido becomes one more quoted argument, so the call ends
							// ...','3').
							if (contraido>0)
							{
								evento.append(new StringBuffer("','").append(contraido).toString());
							}
							if (par_onchange.length-4 > 1 || contraido>0)
								evento.append("')");
							else
								evento.append(")");
							// Each directive's call is terminated with ';' so several can run in
							// one handler.
							sbonc.append(new StringBuffer(evento.toString()).append(";").toString());
						}
					}
				}
				// redacta los javascripts de los select
				for (int i=0; i<pares.size(); i++)
				{
					Par p = (Par)pares.get(i);
					if (p.getOnSelectScript()!=null && p.getOnSelectScript().length()>0)
					{
						sbonc.append(new StringBuffer("if (options.selectedIndex==").append(this.textoPrimerElementoDropdown!=null ? i+1 : i).append(") {").append(p.getOnSelectScript()).append("} ").toString());						
					}
				}
				if (sbonc.length()>0)
				{
					// When otro is configured, only the otro script (last entry of pares) becomes
					// onChange, and the collected directive and onSelect calls are not written.
					if (otro_display!=null)	 // Es porque existe el elemento otro
					{
						sb.append(new StringBuffer(" onChange=\"").append(((Par)pares.get(pares.size()-1)).getOnSelectScript()).append("\"").toString());
					}
					else
						sb.append(new StringBuffer(" onChange=\"").append(sbonc.toString()).append("\"").toString());
				}

				sb.append(escribeValidaciones());									
				sb.append(">\n");
				if (pares!=null)
				{	
					if (this.textoPrimerElementoDropdown!=null)
						sb.append(new StringBuffer("<option value=''>").append(this.textoPrimerElementoDropdown).append("</option>").toString());
					// Busca si tiene asignado algún valor
					Enumeration opciones = pares.elements();
					while (opciones.hasMoreElements())
					{
						Par p = (Par) opciones.nextElement();
						sb.append(new StringBuffer("<option value='").append(p.getID()).append("'").toString());
						// Exact match, because a dropdown selects a single key.
						if (value.equals(p.getID()))
						{
							sb.append(" selected='1'");
						}
						// The shown (abbreviated) text is preferred over the full text for the
						// label.
						if (p.getTextoAbreviado()!=null && p.getTextoAbreviado().length()>0)
							sb.append(new StringBuffer(">").append(p.getTextoAbreviado()).append("</option>").toString());
						else
							sb.append(new StringBuffer(">").append(p.getTexto()).append("</option>").toString());
					}
				}
				else
					sb.append("<option value=''>-</option>");
				sb.append("</select>\n");				
			}
			else if (tipo == CHECKBOX)
			{
				if (pares != null)
				{
					// Column layout. With ordencantidad=3 and 7 options the columns hold 3, 3 and
					// 1.
					if (ordencantidad>0){sb.append("<table border='0' cellpadding='0' cellspacing='0'>");sb.append("<tr>");sb.append("<td valign='top'>"); }
					// Para otro
					int conta=0;
					String sw=""; // Switch por donde el programa ya termina la row y coloca justamente "Otros"
					Enumeration opciones = pares.elements();
					while (opciones.hasMoreElements())
					{
						Par p = (Par) opciones.nextElement();
						// Formacion del OnSelect
						String onselect = "";
						if (p.getOnSelectScript()!=null && p.getOnSelectScript().length()>0)
						{
							onselect = new StringBuffer("onClick=\"").append(p.getOnSelectScript()).append("\"").toString();									
						}						
						if (ordencantidad>0)
						{
							// A new column starts at every multiple of ordencantidad. Reaching
							// otro closes the table so otro renders after it, and sw records this
							// so the table is not closed again at the end.
							if (conta!=0 && (conta%ordencantidad)==0 && p.getID().equals("otro")==false )
							{sb.append("</td>");sb.append("<td valign='top'>");} 
							if (ordencantidad >0)
							{
								if (p.getID().equals("otro") )
								{
									sb.append("</td>");sb.append("</tr>");sb.append("</table>");sw="otro";
								}								
							}
						}					
						if(otro_break.equalsIgnoreCase("no"))
						{	
							if (p.getID().equals("otro"))
							sb.append("<nobr>");
						}
						
						sb.append(new StringBuffer("<input type='checkbox' name='").append(nombre).append("' ").append(onselect).append(" value='").append(p.getID()).append("'").toString());
						// Checks whether the key appears in the semicolon-separated value: in the
						// middle, at the start, at the end or as the whole value. With value
						// "2;5;9", key 5 matches ";5;" and key 9 matches the ";9" ending.
						if (value.indexOf(new StringBuffer(";").append(p.getID()).append(";").toString()) > -1 ||
							value.startsWith(new StringBuffer(String.valueOf(p.getID())).append(";").toString()) ||
							value.endsWith(new StringBuffer(";").append(p.getID()).toString()) ||
							value.equals(p.getID()))
						{
							sb.append(" checked='1'");
						}
						if (disabled)
							sb.append(" disabled = 'true'");										
						sb.append("><span ");
						if (cssclass!=null)
							sb.append(new StringBuffer(" class='").append(cssclass).append("'").toString());
						if (cssstyle!=null)
							sb.append(new StringBuffer(" style='").append(cssstyle).append("'").toString());
						
						if (p.getTextoAbreviado()!=null && p.getTextoAbreviado().length()>0)
							sb.append(new StringBuffer(">").append(p.getTextoAbreviado()).append("</span>").append("&nbsp;&nbsp;").toString());
						else
							sb.append(new StringBuffer(">").append(p.getTexto()).append("</span>").append("&nbsp;&nbsp;").toString());
						if (breaks.equalsIgnoreCase("si") && p.getID().equals("otro")==false && ordencantidad==0 )
							sb.append("<br>");
						// The read-only companion input is named by the item's textbox attribute;
						// generaXMLDatosLlenados appends its submitted value to the item text.
						if (p.getCajatexto()!=null && p.getCajatexto().length()>0 )
							sb.append(new StringBuffer("<input type='text' name='").append(p.getCajatexto()).append("' readonly='yes'>").toString());
						if (ordencantidad >0  && p.getID().equals("otro") == false  )
							{sb.append("<br>"); }											
						conta++;
					}
					// Closes the column table unless otro already closed it.
					if (ordencantidad>0  && sw.equalsIgnoreCase("otro")==false )
					{
						sb.append("</td>");sb.append("</tr>");sb.append("</table>");
					}												
				}			
			}
			else if (tipo == CHECKTEXT)
			{
				// Two-column table: the checkbox and label on the left, and a free text input
				// named txt_<option id> on the right.
				if (pares != null)
				{
					sb.append("<table border='0' cellpadding='2' cellspacing='1' bgcolor='#92AFDC' class='texto'>");
					sb.append("<tr class='textobco'>");
					sb.append( new StringBuffer("<td width='340' bgcolor='#92AFDC'><strong>").append(titulo1).append("</strong></td>").toString());
					sb.append( new StringBuffer("<td width='340' bgcolor='#92AFDC'><strong>").append(titulo2).append("</strong></td>").toString());
					sb.append("</tr>");
					Enumeration opciones = pares.elements();
					while (opciones.hasMoreElements())
					{
						Par p = (Par) opciones.nextElement();
						// Formacion del OnSelect
						String onselect = "";
						if (p.getOnSelectScript()!=null && p.getOnSelectScript().length()>0)
						{
							onselect = new StringBuffer("onClick=\"").append( p.getOnSelectScript()).append("\"").toString();									
						}
						sb.append( "<tr>");	
						sb.append( "<td bgcolor='#FAFAFA'>");							
						sb.append( "<nobr>");
						sb.append( new StringBuffer("<input type='checkbox' name='").append( nombre).append("' ").append( onselect).append(" value='").append( p.getID()).append("'").toString());
						if (value.indexOf(new StringBuffer(";").append( p.getID()).append(";").toString()) > -1 ||
							value.startsWith(new StringBuffer(String.valueOf(p.getID())).append(";").toString()) ||
							value.endsWith(new StringBuffer(";").append( p.getID()).toString()) ||
							value.equals( p.getID()))
						{
							sb.append( " checked='1'");
						}
						if (disabled)
							sb.append( " disabled = 'true'");						
						sb.append( "><span ");
						if (cssclass!=null)
							sb.append( new StringBuffer(" class='").append( cssclass).append("'").toString());
						if (cssstyle!=null)
							sb.append( new StringBuffer(" style='").append( cssstyle).append("'").toString());
						if (p.getTextoAbreviado()!=null && p.getTextoAbreviado().length()>0)
							sb.append( new StringBuffer(">").append( p.getTextoAbreviado()).append("</span>").append("&nbsp;&nbsp;").toString());
						else
							sb.append( new StringBuffer(">").append( p.getTexto()).append("</span>").append("&nbsp;&nbsp;").toString());
						// For CHECKTEXT the otro control goes inside otro's own cell, because the
						// common otro block below skips this type.
						if (otro_display!= null)
						{	 if (p.getID().equals("otro") )
									{
										 // The control starts read-only when no previous otro text
										 // exists.
										 if (otro_display.equalsIgnoreCase("text"))
											sb.append(new StringBuffer("&nbsp;<input type='").append(otro_display).append("' value='").append(escapaAtributo(otro_value)).append("' id='").append(otro_nombre).append("' name='").append(otro_nombre).append("' ").append(otro_value.length()>0?"":"readonly").append(" size='").append(otro_size).append("' />").toString());
										 else 
										 {
											 sb.append(new StringBuffer("&nbsp;<").append(otro_display).append(" id='").append(otro_nombre).append("' name='").append(otro_nombre).append("' ").append(otro_value.length()>0?"":"readonly").append(" rows='").append(otro_rows).append("' cols='").append(otro_size).append("' >").append(escapaAtributo(otro_value)).append("</").append(otro_display).append(">").toString());
										 }
											 sb.append("</nobr>");
											 
									}

						}						
						
						sb.append( "</td>");	
						sb.append( "<td bgcolor='#FAFAFA'>");							
						sb.append( new StringBuffer("<input type='text' size='50' name='txt_").append( p.getID()).append("'>").toString());
						sb.append( "</td></tr>");		
					}
					sb.append("</table>");
				}			
			}
			else if (tipo == RADIOBUTTON)
			{
				// Same column layout and otro handling as the checkbox branch, but with a single
				// selected value.
				if (pares != null)
				{
					if (ordencantidad>0){sb.append("<table border='0' cellpadding='0' cellspacing='0'>");sb.append("<tr>");sb.append("<td valign='top'>"); }
					// busca si hay disponible un elemento con el valor seelccionado
					// Para otro
					int conta=0;
					String sw=""; // Switch por donde el programa ya termina la row y coloca justamente "Otros"
					Enumeration opciones = pares.elements();
					while (opciones.hasMoreElements())
					{
						Par p = (Par) opciones.nextElement();
						// Formacion del OnSelect
						String onselect = "";
						if (p.getOnSelectScript()!=null && p.getOnSelectScript().length()>0)
						{
							onselect = new StringBuffer("onClick=\" ").append(p.getOnSelectScript()).append("\"").toString();									
						}
						if (ordencantidad>0)
						{
							if (conta!=0  && (conta%ordencantidad)==0 && p.getID().equals("otro")==false )
								{sb.append("</td>");sb.append("<td valign='top'>");} 
								
							if (ordencantidad >0)
								if (p.getID().equals("otro") )
									{sb.append("</td>");sb.append("</tr>");sb.append("</table>");sw="otro";}								
						}					
						// When otro is configured, every radio's onClick is replaced by the otro
						// script from the last entry of pares, so each option's own onSelect is
						// not written.
						if 
						(otro_display!=null)	 {
							onselect = new StringBuffer(" onClick=\"").append(((Par)pares.get(pares.size()-1)).getOnSelectScript()).append("\"").toString();
							}
						if(otro_break.equalsIgnoreCase("no"))
						{	if(p.getID().equals("otro")  )
						sb.append("<nobr>");}
						sb.append (new StringBuffer("<input name='").append(nombre).append("' ").append(onselect).append(" type='radio' value='").append(p.getID()).append("'").toString());
						// Exact match, because radio buttons select a single key.
						if (value.equals(p.getID()))
						{
							sb.append(" checked='1'");
						}
						
						if (disabled)
							sb.append(" disabled = 'true'");										
						sb.append("><span");
						if (cssclass!=null)
							sb.append(new StringBuffer(" class='").append(cssclass).append("'").toString());
						if (cssstyle!=null)
							sb.append(new StringBuffer(" style='").append(cssstyle).append("'").toString());
						if (p.getTextoAbreviado()!=null && p.getTextoAbreviado().length()>0)
							sb.append(new StringBuffer(">").append(p.getTextoAbreviado()).append("</span>").append("&nbsp;&nbsp;").toString());
						else
							sb.append(new StringBuffer(">").append(p.getTexto()).append("</span>").append("&nbsp;&nbsp;").toString());											
						if (breaks.equalsIgnoreCase("si") && p.getID().equals("otro")==false )
							sb.append("<br>");
						if (ordencantidad >0 && p.getID().equals("otro") == false  )
							sb.append("<br>"); 
						conta++;
					}
					
					if (ordencantidad>0 && sw.equalsIgnoreCase("otro")==false )
					{
						sb.append("</td>");sb.append("</tr>");sb.append("</table>");
					}												
				}
			}
			else if (tipo == MULTIPLE)
			{			
				if (otro_break.equalsIgnoreCase("no"))
					sb.append("<nobr>");
				sb.append(new StringBuffer("<select name='").append(nombre).append("' multiple='yes' size='").append(largoMultiple).append("'").toString());
				if (disabled)
					sb.append(" disabled = 'true'");									
				// redacta los javascripts de los select
 				StringBuffer sbonc = new StringBuffer();
				for (int i=0; i<pares.size(); i++)
				{
					Par p = (Par)pares.get(i);
					if (p.getOnSelectScript()!=null && p.getOnSelectScript().length()>0)
					{
						// No leading empty option exists in a multiple select, so the index is
						// used unshifted.
						sbonc.append(new StringBuffer("if (options.selectedIndex==").append(i).append(") {").append(p.getOnSelectScript()).append("} ").toString());						
					}
				}
				if (sbonc.length()>0)
				{
					if (otro_display!=null)	 // Es porque existe el elemento otro
					{
						sb.append(new StringBuffer(" onChange=\"").append(((Par)pares.get(pares.size()-1)).getOnSelectScript()).append("\"").toString());
					}
					else
						sb.append(new StringBuffer(" onChange=\"").append(sbonc.toString()).append("\"").toString());
				}
				
				sb.append(">\n");
				if (pares!=null)
				{	
					// Busca si tiene asignado algún valor
					Enumeration opciones = pares.elements();
					while (opciones.hasMoreElements())
					{
						Par p = (Par) opciones.nextElement();
						sb.append(new StringBuffer("<option value='").append(p.getID()).append("'").toString());
							if (cssclass!=null)
								sb.append(new StringBuffer(" class='").append(cssclass).append("'").toString());
							if (cssstyle!=null)
								sb.append(new StringBuffer(" style='").append(cssstyle).append("'").toString());										
						// Same semicolon-list membership test as the checkboxes, so several
						// options can be preselected.
						if (value.indexOf(new StringBuffer(";").append(p.getID()).append(";").toString()) > -1 ||
							value.startsWith(new StringBuffer(String.valueOf(p.getID())).append(";").toString()) ||
							value.endsWith(new StringBuffer(";").append(p.getID()).toString()) ||
							value.equals(p.getID()))
						{
							sb.append(" selected='1'");
						}
						if (p.getTextoAbreviado()!=null && p.getTextoAbreviado().length()>0)
							sb.append(new StringBuffer(">").append(p.getTextoAbreviado()).append("</option>").toString());
						else
							sb.append(new StringBuffer(">").append(p.getTexto()).append("</option>").toString());
					}
				}				
				sb.append("</select>");
			}
			else if (tipo == BUSCAR)
			{
				// The visible text shows texto and the hidden input carries value. The button
				// opens popupLOVBuscar.jsp with the field name, bind function, page size and
				// start=1.
				sb.append(new StringBuffer("<input class='texto' type='text' name='Texto_").append(nombre).append("' value='").toString()); if (texto!=null) sb.append(escapaAtributo(texto));sb.append("'/>");
				sb.append(new StringBuffer("<input type='hidden' name='").append(nombre).append("' value='").append(escapaAtributo(value)).append("'/>").toString());
				sb.append("<input type='button' "); 
				if (disabled) sb.append(" disabled = 'true'");
				sb.append(new StringBuffer(" value='...' onClick='window.open(\"popupLOVBuscar.jsp?nombre=").append(nombre).append("&funcion=").append(dataBindFunction).append("&pagesize=").append(pageSize).append("&start=1 \", \"Busqueda\",\"width=294,height=190,menubar=0,location=no,resizable=no,scrollbars=no,status=no\")'/>").toString());
			}
			// Writes the otro control for every type except CHECKTEXT, which places it in its
			// table.
			if (otro_display!= null && tipo != CHECKTEXT  )
				{	
				// Antes del otro ? 
					if(otro_break.equalsIgnoreCase("si"))
					{
					 sb.append("<br/>");
					
						 if (otro_display.equalsIgnoreCase("text"))
							sb.append(new StringBuffer("<input type='").append(otro_display).append("' value='").append(escapaAtributo(otro_value)).append("' id='").append(otro_nombre).append("' name='").append(otro_nombre).append("' ").append(otro_value.length()>0?"":"readonly").append(" size='").append(otro_size).append("' />").toString());
						 else 
						 {
							 sb.append(new StringBuffer("<").append(otro_display).append("  id='").append(otro_nombre).append("'  name='").append(otro_nombre).append("' ").append(otro_value.length()>0?"":"readonly").append(" rows='").append(otro_rows).append("' cols='").append(otro_size).append("' >").append(escapaAtributo(otro_value)).append("</").append(otro_display).append(">").toString());
						 }
					}			 
				// pero no después de otro ?				
					if (otro_break.equalsIgnoreCase("no") || otro_break.equalsIgnoreCase("")  )
					{
						 if (otro_display.equalsIgnoreCase("text"))
							sb.append(new StringBuffer("&nbsp;<input type='").append(otro_display).append("' value='").append(escapaAtributo(otro_value)).append("' id='").append(otro_nombre).append("' name='").append(otro_nombre).append("'  ").append(otro_value.length()>0?"":"readonly").append(" size='").append(otro_size).append("'  />").toString());
						 else 
						 {
							 sb.append(new StringBuffer("&nbsp;<").append(otro_display).append(" id='").append(otro_nombre).append("' name='").append(otro_nombre).append("'  ").append(otro_value.length()>0?"":"readonly").append(" rows='").append(otro_rows).append("' cols='").append(otro_size).append("' >").append(escapaAtributo(otro_value)).append("</").append(otro_display).append(">").toString());
						 }
					sb.append("</nobr>");
					}
					
				}										
		}
		return sb;
	}
	
	/**
	 * Closes the div opened by getHTMLTop, so the two must be written as a pair.
	 */
	public StringBuffer getHTMLBottom()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("</div>");
		return sb;
	}	

	/**
	 * Appends options to pares from the source named by the dataBindFunction prefix: "plsql:" via
	 * getRowSet, "soap:" via InvocadorWS, or "webservice:" via HTTP. Existing entries are kept.
	 */
	public void dataBind()
	{
		// Revisa si está el campo dataBind para hacer el fetch desde la 
		// ruta establecida
		if (dataBindFunction == null)
			return;

		OracleCachedRowSet ocrs = getRowSet();
		
		// A row set exists only for a "plsql:" bind with a datasource; any other prefix falls
		// through to the checks below.
		if (ocrs!=null)
		{    
			try 
			{
				while (ocrs.next())
				{
					// The text falls back to the id when there is no textColumn, and the shown
					// text falls back to the text, then the id. With both columns empty, a row
					// sinonimo='A' gives Par("A","A","A").
					String id = ocrs.getString(this.valueColumn);
					String tx = null;
					if (this.textColumn==null || this.textColumn.length()==0)
						tx = id;
					else 
						tx = ocrs.getString(this.textColumn);
					String sh = null;
					if (this.shownColumn==null || this.shownColumn.length()==0)
					{
						sh = tx;
						if (sh==null)
							sh=id;
					}								
					else 
						sh = ocrs.getString(this.shownColumn);
					Par p = new Par(id, tx, sh);
					pares.add(p);	
				}
			} 
			catch (SQLException e) 
			{
				System.err.println(new StringBuffer("SQLException en LOV.dataBind:").append(e.getMessage()).toString());
			}
		}
		else if (dataBindFunction.startsWith("soap:"))
		{
			// soap indica que serán parejas.
			String[] soapParam = dataBindFunction.substring(5).split(":");
			if (soapParam==null)
			{
				System.err.println(new StringBuffer("Se intentó cargar un lov con datos desde el servicio inexistente: ").append(soapParam[0]).toString());
			}
			else 
			{
				// parámetros de la forma nombre=valor separados por ':'
				Hashtable parametros = new Hashtable();
				for (int k=0;k<soapParam.length;k++)
				{
					String[] nv = soapParam[k].split("=");
					if (nv.length==2 && nv[0]!=null && nv[0].length()>0)
					{									
						if (nv[0].startsWith("par") && nv[1].startsWith("val("))
						{
							String otherFieldName = nv[1].substring(4,nv[1].length()-1);
							String otherFieldValue = getOtherFieldValue(otherFieldName);
							// Si el campo no está lleno, le puedo ingresar el valor nulo
							if (otherFieldValue == null)otherFieldValue = "";
							parametros.put(nv[0], otherFieldValue);
						}
						else
							parametros.put(nv[0], nv[1]);
					}
				}
				try 
				{
					// Only a DOM Element response is used. The XPath expressions in valueColumn,
					// textColumn and shownColumn select lists that are paired by position.
					Object respuesta = InvocadorWS.invocaWS(parametros);
					Class W3CElement = Class.forName("org.w3c.dom.Element");
					if (W3CElement.isAssignableFrom(respuesta.getClass()))
					{
						Element elem = (Element)respuesta;
						NodeList loadedValues = XPathAPI.selectNodeList(elem, this.valueColumn);
						NodeList loadedTexts = XPathAPI.selectNodeList(elem, this.textColumn);
						NodeList loadedShownTexts = null;
						if (shownColumn!=null && shownColumn.length()>0){
							loadedShownTexts = XPathAPI.selectNodeList(elem, this.shownColumn);
						}
						for (int v=0;v<loadedValues.getLength();v++)
						{
							Node nodo = loadedValues.item(v);
							String eachValue=null;
							String eachText=null;
							String eachShownText=null;
							// For element nodes the first child's text is read, for attribute
							// nodes their value; other node types leave all three strings null.
							if (nodo.getNodeType()==Node.ELEMENT_NODE)
							{
								Element eachValueElement = (Element)loadedValues.item(v);
								eachValue = ((Text)eachValueElement.getFirstChild()).getNodeValue();
								Element eachTextElement = (Element)loadedTexts.item(v);						
								eachText= ((Text)eachTextElement.getFirstChild()).getNodeValue();
								if (this.shownColumn!=null && shownColumn.length()>0)
								{
									Element eachShownTextElement = (Element)loadedShownTexts.item(v);							
									eachShownText= ((Text)eachShownTextElement.getFirstChild()).getNodeValue();
								}
							}
							else if (nodo.getNodeType()==Node.ATTRIBUTE_NODE)
							{
								Attr eachValueElement = (Attr)loadedValues.item(v);
								eachValue = eachValueElement.getValue();
								Attr eachTextElement = (Attr)loadedTexts.item(v);						
								eachText= eachTextElement.getValue();
								if (this.shownColumn!=null && shownColumn.length()>0)
								{
									Attr eachShownTextElement = (Attr)loadedShownTexts.item(v);							
									eachShownText= eachShownTextElement.getValue();
								}							
							}
							
							Par p = new Par(eachValue, eachText, eachShownText);
							pares.add(p);	
						}											
					}
				}
				catch (Exception e){
					System.err.println(new StringBuffer("Error en la configuracion de llamada soap de campo ").append(this.nombre).append(" :").append(e.getMessage()).toString());
					e.printStackTrace(System.err);
				}
			}
		}
		else if (dataBindFunction.startsWith("webservice:")){
			// leo la ruta del web service con sus parametros
			String rutaWebService = config.getParameter("rutaWebService");
			// "webservice:metodo:campo1:campo2" gives
			// <rutaWebService>?method=metodo&param1=<encoded value of campo1>&param2=..., with ""
			// for empty fields.
			String[] webService = dataBindFunction.substring(11).split(":");
			rutaWebService = new StringBuffer(String.valueOf(rutaWebService)).append("?method=").append(webService[0]).toString();
			for (int k=1;k<webService.length;k++)
			{
				String nameParam = new StringBuffer("param").append(k).toString();
				String valParam = getOtherFieldValue(webService[k]);
				if (valParam==null)
					valParam="";
				try{rutaWebService = new StringBuffer(String.valueOf(rutaWebService)).append("&").append(nameParam).append("=").append(URLEncoder.encode(valParam, "UTF-8")).toString();}catch(UnsupportedEncodingException e){e.printStackTrace(System.err);}
			}
			Document datosWS = Util.invokeWS(rutaWebService);		
			
			if (datosWS!=null && datosWS.getDocumentElement()!=null)
			{
				// Every item element in the response gives the value, text and shown attributes of
				// a new option.
				NodeList itemes = datosWS.getDocumentElement().getElementsByTagName("item");
				for (int k=0;k<itemes.getLength();k++)
				{
					Element ite = (Element)itemes.item(k);
					// por la estructura de Objetos, asumo los parametros
					String id = ite.getAttribute("value");
					String tx = ite.getAttribute("text");
					String sh = ite.getAttribute("shown");
					
					Par p = new Par(id, tx, sh);
					pares.add(p);	
				}
			}
		}
	}	
	
	/**
	 * After the base sets the name, the form correlative is prepended to the otro control name and
	 * otro is rebuilt so its script names that control. Correlative 2 and "otro_q1" give
	 * "2otro_q1".
	 */
	public void setName(String nombre) 
	{
		super.setName(nombre);
		// Se coloca OTRO aquí
		if (otro!=null && getFormulario()!=null)
		{
			otro_nombre =  new StringBuffer(String.valueOf(getFormulario().getCorrelativoFormulario())).append(otro_nombre).toString();			
			otro = new Par("otro","Otro(s)","",new StringBuffer("HabilitaOtro(this,'").append(otro_nombre).append("',").append(tipo).append(")").toString());
		}
	}

	/**
	 * Método usado en pantalla de modificación de datos.
	 */
	public void dataBind(Document data)
	{ 
		// Mira si tiene nodo 
		this.texto = "";
		this.value = "";
		try 
		{
			NodeList sinonimos = org.apache.xpath.XPathAPI.selectNodeList(data, new StringBuffer("/data/").append(this.data).append("/item/@id").toString());
			NodeList nMuestraCheck = org.apache.xpath.XPathAPI.selectNodeList(data, new StringBuffer("/data/").append(this.data).append("/item/@marcado").toString());

			int ciclo;
			// Unless mostrarChecks is "yes", every id is collected. Otherwise only ids whose
			// marcado is "yes" are kept, pairing the two lists by position. Ids a,b,c with marcado
			// yes,no,yes give "a;c;", trimmed below to "a;c".
			for (ciclo=0;ciclo< sinonimos.getLength(); ciclo++)
			{
				// si me ha indicado que mis LOV no tendrán checkboxes, se cargarán todos los Items.
				if (this.mostrarChecks!=null && !this.mostrarChecks.equalsIgnoreCase("yes"))
				{					
					this.value = new StringBuffer(this.value).append(sinonimos.item(ciclo).getNodeValue()).append(";").toString();
				}
				else 
				{
					if (nMuestraCheck.getLength()>0 && nMuestraCheck.item(ciclo).getNodeValue().equalsIgnoreCase("yes"))
						this.value = new StringBuffer(this.value).append(sinonimos.item(ciclo).getNodeValue()).append(";").toString();
				}
			}
			if (this.otro_display!=null )
			{
				// Reads the otro item's text, drops the six-character "Otro: " prefix that
				// generaXMLDatosLlenados writes, and decodes it for display.
				NodeList otro_texto = org.apache.xpath.XPathAPI.selectNodeList(data,new StringBuffer("/data/").append(this.data).append("/item[@id='otro']/text()").toString());				
				if (otro_texto.getLength()==1)
				{
					otro_value = otro_texto.item(0).getNodeValue();
				}
				if (otro_value.indexOf("Otro:")>=0)				
					otro_value = otro_value.substring("Otro: ".length(),otro_value.length());
				otro_value = Codificador.decodificaHTMLaFOP(otro_value);
			}
			// Removes the trailing separator left by the loops.
			if (this.value!=null && this.value.indexOf(";")> -1 )
				this.value = this.value.substring(0,this.value.length()-1);
			// Puede que haya muchos items, entonces hay que unir todas las cosas con ";"
			NodeList textos = org.apache.xpath.XPathAPI.selectNodeList(data, new StringBuffer("/data/").append(this.data).append("/item/text()").toString());
			for (ciclo=0;ciclo< textos.getLength(); ciclo++)
			{
				this.texto = new StringBuffer(this.texto).append(textos.item(ciclo).getNodeValue()).append(";").toString();
			}			
			if (this.texto!=null && this.texto.indexOf(";")> -1 )
				this.texto = this.texto.substring(0,this.texto.length()-1);
		}
		catch (TransformerException e) 
		{
		}
	}

	/**
	 * Genera el XML a partir de los datos ingresados desde la pantalla web
	 **/
	public void generaXMLDatosLlenados(Element raiz, Hashtable request)
	{
		Element nuevo = null;
		//Crea el nodo correspondiente al dato
		Element parent = raiz;
		if (data!=null && data.length()>0)
		{
			String[] jerarquia = data.split("/");
			//Genera el arbol si fuere necesario 
			for (int k=0; k<jerarquia.length-1; k++)
			{
				// getElementsByTagName searches all descendants, not only children. When several
				// match, parent stays unchanged and the tree is logged.
				NodeList nl = parent.getElementsByTagName(jerarquia[k]);
				if (nl.getLength()==1)
				{
					parent = (Element)nl.item(0);
				}
				else if(nl.getLength()==0)
				{
					nuevo = raiz.getOwnerDocument().createElement(jerarquia[k]);
					parent.appendChild(nuevo);	
					parent = nuevo;
					nuevo = null;
				}
				else
					System.err.println(new StringBuffer("Se genero nodo duplicado:").append(Util.getStringFromElement(raiz,"")).toString());
			}
			// Crea el último la nodo
			nuevo = raiz.getOwnerDocument().createElement(jerarquia[jerarquia.length-1]);
		}
		else
		{
			// no se pueden crear arboles de direccion.
			nuevo = raiz.getOwnerDocument().createElement(getNameData());
		}
		parent.appendChild(nuevo);					
		
		int correlativo = 0;
		// The request holds the semicolon-separated selected keys under the field name, and the
		// read-only text under txt_<nombre>. Both go through the Codificador conversions before
		// use.
		String keys = (String)request.get(nombre);
		String textoReadOnly = (String)request.get(new StringBuffer("txt_").append(nombre).toString());
		keys = Codificador.codifica1252aHMTL(keys);
		keys = Codificador.codificaHTMLaISUC(keys);							
		textoReadOnly = Codificador.codifica1252aHMTL(textoReadOnly);
		textoReadOnly = Codificador.codificaHTMLaISUC(textoReadOnly);
		
		String textoFinalParaInforme ="";
		if (keys!=null)
		{
			this.value = keys;
			String array_keys[] = keys.split(";");
			for (;correlativo<array_keys.length; correlativo++)
			{
				String key=array_keys[correlativo];
				// Keys for which parseString gives "NULL", in any case, are skipped.
				if (key!=null && StringUtils.parseString(key, "NULL").equalsIgnoreCase("NULL")==false )
				{
					// Genera el nodo
					Element subnodo = raiz.getOwnerDocument().createElement("item");
					nuevo.appendChild(subnodo);
					subnodo.setAttribute("id",key);
					if (mostrarChecks.equalsIgnoreCase("yes"))
						subnodo.setAttribute("marcado", "yes");
					// Crea el nodo de texto
					if (textoReadOnly!=null)
					{
						this.texto = textoReadOnly;
						
						Text texto2 = raiz.getOwnerDocument().createTextNode(textoReadOnly);
						subnodo.appendChild(texto2);
						textoFinalParaInforme = new StringBuffer(textoFinalParaInforme).append(textoReadOnly).toString();							
					}										
					else 
					{
						// Options are loaded on demand when none exist yet.
						if (pares==null || pares.size()==0)
						{
							dataBind();
						}							
						if (pares!=null)
						{							
							Enumeration opciones = pares.elements();
							while (opciones.hasMoreElements())
							{
								Par p = (Par) opciones.nextElement();
								// Ids match case-insensitively. A companion text box adds its
								// submitted value after a colon: text "Otra alergia" with textbox
								// "det" and det="polen" gives "Otra alergia:polen".
								if (p.getID().equalsIgnoreCase(key) )
								{
								 String textoXML="";
									if (p.getCajatexto()!=null && p.getCajatexto().equalsIgnoreCase("")==false){
										textoXML = new StringBuffer(String.valueOf(p.getTexto())).append(":").append(Codificador.codificaHTMLaISUC(Codificador.codifica1252aHMTL((String)request.get(p.getCajatexto())))).toString();
									}
									else
										textoXML = p.getTexto();
									Text texto2 = raiz.getOwnerDocument().createTextNode(textoXML);
									this.texto = p.getTexto();
									subnodo.appendChild(texto2);
									if (textoFinalParaInforme.length()>0) textoFinalParaInforme = new StringBuffer(textoFinalParaInforme).append("; ").toString();
									textoFinalParaInforme = new StringBuffer(textoFinalParaInforme).append(p.getTexto()).toString();								
								}
							}// fin de while
							// busco si hay otro datos digitados
							if (key.equalsIgnoreCase("otro"))
							{
								String texto_otro = null;
								texto_otro = new StringBuffer("Otro: ").append(request.get(otro_nombre)).toString();							
								texto_otro = Codificador.codifica1252aHMTL(texto_otro);
								texto_otro = Codificador.codificaHTMLaISUC(texto_otro);
								if (texto_otro!=null && texto_otro.length()>0){
									Text text_otro = raiz.getOwnerDocument().createTextNode(texto_otro);
									this.texto = texto_otro;
									subnodo.appendChild(text_otro);
									if (textoFinalParaInforme.length()>0) textoFinalParaInforme = new StringBuffer(textoFinalParaInforme).append("; ").toString();
									textoFinalParaInforme = new StringBuffer(textoFinalParaInforme).append(texto_otro).toString();								
								}
							}
						}					
						else 
						{
							System.err.println("Inconsistencia: datos LOV ni por funcion ni por parametro\n");
						}
					}// Fin del texto no escrito.
				}
			}
			// Si se almacenan también los que no están checkeados
			if (mostrarChecks.equalsIgnoreCase("yes") && pares!=null)
			{
				Enumeration opciones = pares.elements();
				while (opciones.hasMoreElements())
				{
					Par p = (Par) opciones.nextElement();
					
					// Revisión de que vengan todos los seleccionados y si no, se agregan como no-marcados
					
					boolean esta=false;
					for (int l=0;l<array_keys.length; l++)
					{
						if (p.getID().equalsIgnoreCase(array_keys[l]))
						{
							esta=true;
							break;
						}
					}
					if (!esta)
					{
						Element subnodo = raiz.getOwnerDocument().createElement("item");
						subnodo.setAttribute("id", p.getID());
						subnodo.setAttribute("marcado", "no");
						nuevo.appendChild(subnodo);
						Text texto2 = raiz.getOwnerDocument().createTextNode(p.getTexto());						
						subnodo.appendChild(texto2);
					}
				}
			}
		}		
		// A "; "-separated summary of the chosen texts is added as a direct text child of the
		// field element, after its items.
		if (textoFinalParaInforme.length()>0) nuevo.appendChild(raiz.getOwnerDocument().createTextNode(textoFinalParaInforme)); 
	}

	/**
	 * getRowSet
	 * @return Entrega el resultado de la función PL/SQL indicada en el data bind,
	 * o null si no corresponde.
	 */
	private OracleCachedRowSet getRowSet()
	{
		if (dataBindFunction==null)
			return null;
		if (dataBindFunction.length()<7)
			return null;
		
		if (dataBindFunction.startsWith("plsql:")==false)
			return null;
		
		String nombreFuncion = dataBindFunction.substring(6);
		if (datasource!=null)
		{
			PLSQLFunction plsql = new PLSQLFunction();
			plsql.init(dataBindFunction, datasource);
			plsql.setFunction(nombreFuncion);
			try
			{
				OracleCachedRowSet ocrs = plsql.execute();
				return ocrs;
			} 
			catch (SQLException e){e.printStackTrace(System.err);}
		}
		return null;
	}	
	
	/**
	 * generaCampoEnInforme
	 * @param nodos
	 * @return Prepara el texto para informe, pasándolo de un Vector de nodos para
	 * que sea presentado como informe.
	 */
	public String generaCampoEnInforme(Vector nodos)
	{
		String resultado="";

		for (int k=0;k<nodos.size();k++)
		{
			Node nodo = ((Node)nodos.get(k));
			if (k>0) resultado = new StringBuffer(resultado).append(", ").toString();
			
			if (nodo.getNodeType()==Node.ELEMENT_NODE)
			{
				NodeList items = ((Element)nodo).getChildNodes();
				for (int j=0;j<items.getLength();j++)
				{
					Node item = items.item(j);
					if (item.getNodeType()==Node.ELEMENT_NODE && item.getNodeName().equalsIgnoreCase("item"))
					{
						// Adds a separator only when the text does not already end with one, so
						// the node separator above is not doubled.
						if (resultado.length()>0 && !resultado.endsWith(", ")) resultado = new StringBuffer(resultado).append(", ").toString();
						String marcado = ((Element)item).getAttribute("marcado");
						Node nt = item.getFirstChild();
						// Items without a leading text node add no text, though their separator
						// may already have been written.
						if (nt!=null && nt.getNodeType()==Node.TEXT_NODE)
						{
							if (marcado!=null && marcado.equalsIgnoreCase("yes"))
								resultado += new StringBuffer("#IMGCHECK#").append(nt.getNodeValue()).toString();
							else
								resultado += nt.getNodeValue();
						}
					}
				}
			}
			
		}
		// Escapa los textos y reemplaza la marca de check por su imagen
		String v = resultado;
		v=v.replaceAll("<", "&lt;");
		v=v.replaceAll(">", "&gt;");
		v=v.replaceAll("#IMGCHECK#", "<img src='images/ic_aprobada.gif'/> ");
		resultado = v;
		resultado = procesaFormatoSalida(resultado);
		return resultado;
	}

	/**
	 * generaCampoEnInforme
	 * @param nodos
	 * @return Prepara el texto para informe, pasándolo de un NodeList para
	 * que sea presentado como informe.
	 */
	public String generaCampoEnInforme(NodeList nodos)
	{
		// Same joining, marking and escaping as the Vector version, reading a NodeList.
		String resultado="";
		for (int k=0;k<nodos.getLength();k++)
		{
			Node nodo = nodos.item(k);
			if (k>0) resultado = new StringBuffer(resultado).append(", ").toString();
			if (nodo.getNodeType()==Node.ELEMENT_NODE)
			{
				NodeList items = ((Element)nodo).getChildNodes();
				for (int j=0;j<items.getLength();j++)
				{
					Node item = items.item(j);
					if (item.getNodeType()==Node.ELEMENT_NODE && item.getNodeName().equalsIgnoreCase("item"))
					{
						if (resultado.length()>0 && !resultado.endsWith(", ")) resultado = new StringBuffer(resultado).append(", ").toString();
						String marcado = ((Element)item).getAttribute("marcado");
						Node nt = item.getFirstChild();
						if (nt!=null && nt.getNodeType()==Node.TEXT_NODE)
						{
							if (marcado!=null && marcado.equalsIgnoreCase("yes"))
								resultado += new StringBuffer("#IMGCHECK#").append(nt.getNodeValue()).toString();
							else
								resultado += nt.getNodeValue();
						}
					}
				}
			}
		}
		// Escapa los textos y reemplaza la marca de check por su imagen
		String v = resultado;
		v=v.replaceAll("<", "&lt;");
		v=v.replaceAll(">", "&gt;");
		v=v.replaceAll("#IMGCHECK#", "<img src='images/ic_aprobada.gif'/> ");
		resultado = v;
		resultado = procesaFormatoSalida(resultado);
		return resultado;
	}
	
	/**
	 * @param respuesta
	 * @return Realiza los reemplazos por formato requerido
	 */
	private String procesaFormatoSalida(String respuesta){
		// The "list" display turns every comma into <BR/>, including commas inside item texts: "A,
		// B" gives "A<BR/> B".
		if (StringUtils.parseString(this.tipoDespliegue, "NULL").equalsIgnoreCase("NULL")==false
				&& this.tipoDespliegue.equalsIgnoreCase("list"))
		{
			respuesta = respuesta.replaceAll(",", "<BR/>");
		}
		return respuesta;
	}

	/**
	 * @param s
	 * @return El texto con los caracteres de marcado y comillas como entidades HTML
	 */
	private static String escapaAtributo(String s)
	{
		// Null is returned as null. <, >, double and single quotes become entities, so the text
		// can sit inside a quoted attribute or a textarea; & is left as it is.
		if (s == null)
			return null;
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replaceAll("\"", "&quot;");
		s = s.replaceAll("'", "&#39;");
		return s;
	}
}
