/*
 * Renders a repeating-row grid field as HTML, reloads its rows from an XML data document, turns
 * submitted form parameters back into XML rows, and lays out stored rows as a report table. The
 * class keeps two parallel row lists: one for the visible cell text and one for a hidden value per
 * cell. dataBind(Document) and generaXMLDatosLlenados fill these lists, and getHTMLBottom reads
 * them. The hidden inputs that getHTMLBottom writes, named nombre_row_col and
 * tabular_hidden_nombre_row_col, use the same keys that generaXMLDatosLlenados reads back from the
 * request. procesa supplies the data path and column widths that the later methods use.
 */
package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;
import cl.puc.med.isuc.Util;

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

/**
 * Grid field whose columns are the inherited subCampos, in order; the label of each sub-field
 * becomes the column header.
 */
public class CampoGrilla extends CampoISUC {
	
	protected int largo = 20;
	protected String label_btn_agregar = "Agregar";
	/**
	 * Each element is a Vector of String with one entry per column. filas_hidden holds the hidden
	 * values at the same row and column indexes, so both lists must always grow together.
	 */
	protected Vector filas = new Vector();
	protected Vector filas_hidden = new Vector();
    /**
     * Null unless the columnsWidths attribute is non-empty; entry k is the width text for column
     * k.
     */
    protected String[] arrayColumnsWidths = null;
	
	public void procesa (Element e){
		// The super call must run first, because the replaceAll below needs value to be non-null.
		super.procesa(e);
		this.value = value.replaceAll("<BR>", "<BR/>");
		this.label = e.getAttribute("label");
		this.data = e.getAttribute("data");
        
        String stringColumnsWidth = e.getAttribute("columnsWidths");
        
        // "100;250" yields ["100","250"]; any third column then falls back to the default width of
        // 100 in getHTMLBottom.
        if (stringColumnsWidth != null && stringColumnsWidth.length() > 0){
            arrayColumnsWidths = stringColumnsWidth.split(";");
        }
	}
	
	/**
	 * Opens the div that getHTMLBottom closes, so the two outputs must be emitted as a pair.
	 */
	public StringBuffer getHTMLTop (){
		StringBuffer sb = new StringBuffer();

		/*Inicio DIV*/
		sb.append(new StringBuffer("<div id='div_").append(nombre).append("'").toString());
		if (cssclass != null)
			sb.append(new StringBuffer(" class='").append(cssclass).append("'").toString());
		// Positioning is written only when both x and y are nonzero, so x=0 with y=50 produces no
		// position style; this test is repeated at the closing quote so the quotes stay balanced.
		if (cssstyle != null || (x != 0 && y!= 0))
			sb.append(" style='");
		if (cssstyle != null)
			sb.append(new StringBuffer(cssstyle).append("; ").toString());
		if (x != 0 && y!= 0){
			sb.append(new StringBuffer("position:absolute; top:").append(y).append("px; left:").append(x).append("px;").toString());
		}
		if (cssstyle != null || (x != 0 && y!= 0))
			sb.append("'");
		sb.append(">");
		
		return sb;
	}
	
	
	public StringBuffer getHTMLBottom (){
		
		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer("\n<!-- CAMPO GRILLA: ").append(nombre).append(" -->\n").toString());
		
		
		CampoISUC cadacampo = null;
		int j,k;
		
		
		
		// Without sub-fields no table is written; only the closing div and the iframe are emitted.
		if (subCampos.size() > 0){
			Enumeration e = subCampos.elements();
			while (e.hasMoreElements()){
				cadacampo = (CampoISUC)e.nextElement();
				sb.append(new StringBuffer("<input type=\"hidden\" name=\"tabular_hidden_").append(cadacampo.getName()).append("\" value=\"\"/>\n").toString());							
			}			
			sb.append("<table border='0' width='90%' cellpadding='2' cellspacing='0' class='texto'>\n");
            
            /* COLGROUP */
            sb.append("<colgroup>\n");            
            // One col per sub-field; a missing or short width list leaves the remaining columns at
            // 100.
            for (k=0; k < subCampos.size(); k++){
                cadacampo = (CampoISUC)subCampos.get(k);
                String width = "100"; /* colWidth por default, si no existe el valor en @columnsWidths */
                if (arrayColumnsWidths != null && k < arrayColumnsWidths.length && arrayColumnsWidths[k] != null) {
                    width = arrayColumnsWidths[k];
                }                
                sb.append(new StringBuffer("<col width=\"").append(width).append("\"></col>\n").toString());                                            
            }
            sb.append("</colgroup>\n");
            /* FIN COLGROUP */
            
            
			sb.append("<tbody>\n");
            sb.append("<tr class='textobco'>");
            Enumeration e1 = subCampos.elements();
            while (e1.hasMoreElements()){
                cadacampo = (CampoISUC)e1.nextElement();
                sb.append(
                        new StringBuffer("<td bgcolor='#92AFDC' valign='top'><b>")
                        .append(cadacampo.label)
                        .append("&nbsp;:</b></td>")
                        .toString());
            }
            // Empty header cell that sits above the delete-button column.
            sb.append("<td>&nbsp;</td>");
            sb.append("</tr>");
		}				
        		
		if (subCampos.size() > 0){
			
			// Both counters start at the current row count.
			sb.append(new StringBuffer("<input type='hidden' id=\"").append(nombre).append("_length\" name=\"").append(nombre).append("_length\" value='").append(filas.size()).append("'>").toString());
			sb.append(new StringBuffer("<input type='hidden' id=\"").append(nombre).append("_cantidadrealfilas\" name=\"").append(nombre).append("_cantidadrealfilas\" value='").append(filas.size()).append("'>").toString());
			// Hidden template row showing the labels, followed by a delete cell; every cell after
			// the first drops its left border so adjoining borders don't double.
			sb.append(new StringBuffer("<tr style=\"display:none\" id=\"oTR_generador_tabular_").append(nombre).append("\">").toString());
			
			int i_campo = 1;
			Enumeration e = subCampos.elements();
			while (e.hasMoreElements()){
				cadacampo = (CampoISUC)e.nextElement();
				sb.append(
					new StringBuffer("<td valign='top' align='left' style='border:1px solid #92AFDC; ")
					.append((i_campo>1) ? "border-left-style:none;" : "")  
					.append("' bgcolor='#FAFAFA'><b>")
					.append(cadacampo.label)					
					.append("</b>&nbsp;</td>")
					.toString());
				i_campo++;
			}
			
			sb.append(new StringBuffer("<td width='20' style='border:1px solid #92AFDC; border-left-style:none;' bgcolor='#FAFAFA'>&nbsp;<img src='images/ed-del.gif' onClick='eliminarRegistroCampoTabular(this,\"").append(nombre).append("\");'/></td>").toString());
			sb.append("</tr>");
			
			// Every non-null cell reassigns this flag, so its value at the end of a row comes from
			// the last non-null cell of that row.
			int swC1 = 0;
			for (j=0; j < filas.size(); j++){
				
				sb.append("<tr>");
				
				Vector fila = (Vector)filas.get(j);
				// Assumes filas_hidden has a row for each row in filas, and that each hidden row
				// is at least as long as its visible row.
				Vector fila_hidden = (Vector)filas_hidden.get(j);
				
				for (k=0; k < subCampos.size(); k++){
					if (fila.size() > k){
						
						String celda = (String)fila.get(k);
						String celda_hidden = (String)fila_hidden.get(k);
						// A null cell inside the row's length writes no td at all, so that row
						// ends up with fewer cells.
						if (celda != null){
																															
							// Only the grid named equipo_medico can switch to the alternate delete
							// button, and only for a cell reading exactly PRIMER CIRUJANO.
							if (this.nombre.equals("equipo_medico")){	
								
								if (celda.equals("PRIMER CIRUJANO") || celda.compareTo("PRIMER CIRUJANO") == 0)
									swC1 = 1;
								else
									swC1 = 0;													
							} 
							else
								swC1 = 0;
							
							sb.append(new StringBuffer("<td style='border:1px solid #92AFDC; ").append((k>0) ? "border-left-style:none;" : "").append("' bgcolor='#FAFAFA' valign='top'>").toString());
							// The visible text is decoded to HTML, but the hidden input keeps the
							// stored text, escaped only for the single-quoted attribute.
							sb.append(Codificador.decodificaISUCaHTML(celda));														
							sb.append(new StringBuffer("<input type='hidden' name='").append(nombre).append("_").append(j).append("_").append(k).append("' value='").append(escapaAtributo(celda)).append("'/>").toString());
							sb.append(new StringBuffer("<input type='hidden' name='tabular_hidden_").append(nombre).append("_").append(j).append("_").append(k).append("' value='").append(escapaAtributo(celda_hidden)).append("'/>").toString());
							sb.append("</td>");
							
						}
					} else {
						// Columns past the row's length get an empty cell holding only the
						// visible-value input, with no tabular_hidden input.
						sb.append(new StringBuffer("<td style='border:1px solid #92AFDC; ").append((k>0) ? "border-left-style:none;" : "").append("' bgcolor='#FAFAFA' valign='top'>").toString());
						sb.append(new StringBuffer("<input type='hidden' name='").append(nombre).append("_").append(j).append("_").append(k).append("' value=''/>").toString());
						sb.append("</td>");
					}
				}
				
				// Both buttons call eliminarRegistroCampoTabular; the alternate one first empties
				// the element medico_informante if that element exists.
				if (swC1 == 0)
					sb.append(new StringBuffer("<td width='20' style='border:1px solid #92AFDC; border-left-style:none;' bgcolor='#FAFAFA'>&nbsp;<img src='images/ed-del.gif' onClick='eliminarRegistroCampoTabular(this,\"").append(nombre).append("\");'/></td>").toString());
				else
					sb.append(new StringBuffer("<td width='20' style='border:1px solid #92AFDC; border-left-style:none;' bgcolor='#FAFAFA'>&nbsp;<img src='images/ed-del.gif' onClick='var medicoInf = document.getElementById(\"medico_informante\"); if (medicoInf!=null){medicoInf.value=\"\";} eliminarRegistroCampoTabular(this,\"").append(nombre).append("\");'/></td>").toString());
				
				sb.append("</tr>");
			}
			sb.append("</tbody>");
			
			sb.append("</table>");
		}
		
		sb.append("</div>");
		
		sb.append("<iframe name=\"iframe_asincrono\" style=\"display:none; border:red 1px solid\" height=\"100\" width=\"100\"></iframe>");
							
		return sb;
	}
	
	/**
	 * Replaces quote characters and angle brackets with entities. Ampersands are left untouched,
	 * so text that already contains entities passes through unchanged. For example, O'Hara becomes
	 * O&#39;Hara. A null input returns null, which StringBuffer.append then writes as "null".
	 */
	private static String escapaAtributo(String valor) {
		if (valor == null)
			return null;
		StringBuffer out = new StringBuffer(valor.length());
		for (int i = 0; i < valor.length(); i++) {
			char c = valor.charAt(i);
			switch (c) {
				case '\'': out.append("&#39;"); break;
				case '"': out.append("&quot;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Rows load only through the Document overload below.
	 */
	public void dataBind () {
		//no hacer nada
	}
	
	/**
	 * Reads each fila under /data/<data>. For every element child, its first text child is the
	 * visible value, and the first child of its second child node is the hidden value. This
	 * matches what generaXMLDatosLlenados writes: <celda label="X">abc<valor>1</valor></celda>
	 * yields "abc" and "1". A cell whose first child is not text is skipped, so the cells after it
	 * shift one column left.
	 */
	public void dataBind (Document data){
		
		NodeList xfilas;
		try {
			xfilas = XPathAPI.selectNodeList(data, new StringBuffer("/data/").append(this.data).append("/fila").toString());
			
			int i,j;
			
			for (i=0; i < xfilas.getLength(); i++){
				Vector fila = new Vector();
				Vector fila_hidden = new Vector();
				Node xfila = xfilas.item(i);
				if (xfila.getNodeType() == Node.ELEMENT_NODE){
					NodeList xceldas = ((Element)xfila).getChildNodes();
											
					for (j=0; j < xceldas.getLength(); j++){
						Node xcelda = xceldas.item(j);
						if (xcelda.getNodeType() == Node.ELEMENT_NODE){
							
							Node xtexto = xcelda.getFirstChild();
							Node xtexto_hidden = (xcelda.getChildNodes().item(1) != null) ? xcelda.getChildNodes().item(1).getFirstChild() : null;
							
							if (xtexto != null && xtexto.getNodeType() == Node.TEXT_NODE){
								String celda = xtexto.getNodeValue();
								String valor = (xtexto_hidden != null ) ? xtexto_hidden.getNodeValue() : "";
								valor = (valor !=  null) ? valor:"" ;
								if(celda == null)
									celda = "";																
								fila.add(celda);
								fila_hidden.add(valor);
							}
						}
					}	
				}
				// Rows are appended even when empty, and nothing clears filas beforehand, so
				// repeated calls accumulate rows.
				filas.add(fila);
				filas_hidden.add(fila_hidden);
			}
			
		} catch (TransformerException e) {
			// The exception can only come from the selection, so in that case filas is left
			// unchanged.
			e.printStackTrace(System.err);
		}		
	}
	
	/**
	 * Appends one grid element of fila/celda nodes under a path derived from data, using rows
	 * collected from the request.
	 */
	public void generaXMLDatosLlenados (Element raiz, Hashtable request){
		
		Element nuevo = null;
		
		//Creamos la estructura necesaria en el arbol para almacenar los datos
		Element parent = raiz;
		
		if (this.data != null && this.data.length() > 0) {
			// For "a/b/grid", each ancestor segment reuses the single existing element of that
			// name (searched among all descendants, not only children) or creates it. When several
			// match, the duplicate is logged and the current parent is kept. The last segment
			// names the new grid element.
			String[] jerarquia = this.data.split("/");			
			int k;
			NodeList nl;
			for (k=0; k < jerarquia.length - 1 ; k++){
				nl = parent.getElementsByTagName(jerarquia[k]);
				if (nl.getLength() == 1){
					parent = (Element)nl.item(0);	
				} else if (nl.getLength() == 0) {					
					nuevo = raiz.getOwnerDocument().createElement(jerarquia[k]);
					parent.appendChild(nuevo);
					parent = nuevo;
					nuevo = null;
				} else {
					System.err.println("Se genero nodo duplicado:"+Util.getStringFromElement(raiz,""));
				}
			}			
			nuevo = raiz.getOwnerDocument().createElement(jerarquia[jerarquia.length - 1]);
		} else {
			nuevo = raiz.getOwnerDocument().createElement(this.nombre);
		}	
		
		
		
		int i,j;
		
		//Llenamos los datos tabulados en la tabla
		int nColumnasEnFila=0;
		// Scans rows 0, 1, 2 and so on, and stops after 12 consecutive rows with no parameters.
		// For example, if rows 0 and 5 were submitted, row 5 is found after 4 misses, which resets
		// the counter; scanning then ends after row 17. Gaps are compacted, so row 5 is stored
		// second.
		int nFilasVacias=12;		//Estipulamos un maximo de 12 filas vacias
		
		for (i=0; nFilasVacias > 0; i++){
			String tcelda; 
			String tcelda_hidden;
			Vector fila = new Vector(); 
			Vector fila_hidden = new Vector();
			
			for (j=0; j < subCampos.size(); j++){
				tcelda = (String)request.get(new StringBuffer(String.valueOf(this.nombre)).append("_").append(i).append("_").append(j).toString());
				tcelda_hidden = (String)request.get(new StringBuffer("tabular_hidden_").append(this.nombre).append("_").append(i).append("_").append(j).toString());
				tcelda = Codificador.codifica1252aHMTL(tcelda);
				tcelda_hidden = Codificador.codifica1252aHMTL(tcelda_hidden);
				
				// A row counts as present when any one of its cell keys exists, even if the value
				// is empty; missing cells are stored as "".
				if (tcelda != null){
					fila.add(tcelda);
					fila_hidden.add((tcelda_hidden != null ) ? tcelda_hidden : "" );
					nColumnasEnFila++;
					
				} else {
					fila.add("");
					fila_hidden.add("");
				}
			}
			
			
			if (nColumnasEnFila == 0){
				nFilasVacias--;
			} else {
				nFilasVacias = 12;
				// Appends to the rows already in filas, so rows loaded earlier by dataBind on the
				// same instance are written as well.
				filas.add(fila);
				filas_hidden.add(fila_hidden);
			}
			nColumnasEnFila=0;
		}
		
		
		for (i=0; i < filas.size(); i++){
			
			Vector fila = (Vector)filas.get(i);
			Vector fila_hidden = (Vector)filas_hidden.get(i);
			
			if (fila != null){
				
				Element xfila = raiz.getOwnerDocument().createElement("fila");
				
				for(j=0; j < subCampos.size(); j++){					
					CampoISUC subcampo = (CampoISUC)subCampos.get(j);					
					// Requires every stored row to have one entry per sub-field, which holds for
					// the rows built by the scan above.
					String celda = (String)fila.get(j);
					// The visible text is encoded again from 1252 to HTML and then to the ISUC
					// form, while the hidden value keeps only the encoding it received in the
					// scan.
					celda = Codificador.codifica1252aHMTL(celda);
					celda = Codificador.codificaHTMLaISUC(celda);
					String celda_hidden = (String)fila_hidden.get(j);
					if (celda == null)
						celda = "";
					
					//agregar cada celda al arbol
					Element xcelda = raiz.getOwnerDocument().createElement("celda");
					xcelda.setAttribute("label",subcampo.label);
					Text tcelda = raiz.getOwnerDocument().createTextNode(celda);
				Text tcelda_hidden = raiz.getOwnerDocument().createTextNode(celda_hidden);
				Element e_tcelda_hidden = raiz.getOwnerDocument().createElement("valor");
				e_tcelda_hidden.appendChild(tcelda_hidden);
				xcelda.appendChild(tcelda);
				xcelda.appendChild(e_tcelda_hidden);
					xfila.appendChild(xcelda);
				}
				nuevo.appendChild(xfila);						
			}
		}
		
		// The grid element is attached only after all of its rows are built.
		parent.appendChild(nuevo);

		}	
    
    
	/**
	 * Every child of each given node is treated as a row, and the element children of a row are
	 * treated as cells. The cell text is written as-is, and column widths are sized from character
	 * counts.
	 */
	public String generaCampoEnInforme(NodeList nodos){
		
		StringBuffer resultado = new StringBuffer("");
		StringBuffer header = new StringBuffer("<tr>");
		// Column positions are child-node indexes, so whitespace text nodes also take a slot. The
		// arrays hold at most 30 positions, and positions without a label later get a blank
		// header.
		String[] headerLabels = new String[30];
		int[] widths = new int[30];
		int[] minWidths = new int[30];
		
		int numColumns=0,k;
		for (k=0; k < nodos.getLength(); k++){
			Node nodo = nodos.item(k);
			
			NodeList xfilas = nodo.getChildNodes();
			int i,j;
			for (i=0; i < xfilas.getLength(); i++){
				// A tr pair is written for every child, so non-element children produce empty
				// rows.
				resultado.append("<tr>");
				Node xfila = xfilas.item(i);
				if (xfila.getNodeType() == Node.ELEMENT_NODE){
					NodeList xceldas = ((Element)xfila).getChildNodes();
					
					if (xceldas.getLength() > numColumns){
						numColumns = xceldas.getLength();
					}
					
					for (j=0; j < xceldas.getLength(); j++){
						Node xcelda = xceldas.item(j);
						if (xcelda.getNodeType() == Node.ELEMENT_NODE){
							
							Node xtexto = xcelda.getFirstChild();					
							
							if (xtexto != null && xtexto.getNodeType() == Node.TEXT_NODE){
								String celda = xtexto.getNodeValue();
								if(celda==null)
									celda = ""; 
								// The header label comes from the first row that has a text cell
								// at that position. minWidths is the label length, and widths is
								// the longest of the label and all the cells, in characters.
								if (headerLabels[j] == null){
									headerLabels[j] = ((Element)xcelda).getAttribute("label");
									minWidths[j] = headerLabels[j].length();
									if (headerLabels[j].length() > widths[j])
										widths[j] = headerLabels[j].length(); 
								}
								
								if (celda.length() > widths[j])
									widths[j] = celda.length(); 
								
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
				
		for(k=0; k < numColumns; k++){
			if (headerLabels[k] == null)
				headerLabels[k] = " ";
			
			header.append(new StringBuffer("<td><b>").append(headerLabels[k]).append("</b></td>").toString());
		}
		header.append("</tr>");
		
		
		
		
		// Both inserts go at index 0, so together with the colgroup and table inserts below, the
		// final order is table, colgroup, tbody, header row, data rows.
		resultado.insert(0, header);
		resultado.insert(0, "<tbody>");
		resultado.append("</tbody>");
		
		header = new StringBuffer("<colgroup>");
		
		
		
		/* Controlamos los anchos de las columnas */
		int totalWidth = 0;
		double correction = 1;
		// Widths are modelled at 6 px per character, up to 432 px, which is 72 characters. For
		// example, columns of 30 and 60 characters give 540 px, a correction of 1.25, and final
		// widths of 24 and 48, which sum to 72.
		final int anchomaximo = 432;
		final int anchopromedioporcaracter = 6;
		for (k=0; k < numColumns; k++){
			totalWidth += anchopromedioporcaracter * widths[k];			
		}
		
		if (totalWidth > 432){
			correction = (double)totalWidth / (double)anchomaximo;
		}

		int[] finalWidths = new int[30];
		int suma = 0;		            
        
		if (correction <= 1){
			for (k=0; k < numColumns; k++){
				finalWidths[k] = widths[k];
				suma += finalWidths[k];
			}
		} else {
			for (k=0; k < numColumns; k++){
				// A scaled column is never narrower than its label length plus one.
				if (widths[k] / correction < minWidths[k]+1){
					finalWidths[k] = minWidths[k]+1;
				} else {
					finalWidths[k] = (int)Math.round(Math.ceil(widths[k] / correction));	
				}
				suma += finalWidths[k];
			}
		}
		
		// If the total exceeds 72, each column in turn absorbs the whole excess alone, but only
		// when it stays above its label length plus one. If the total is short, the widest column
		// takes the gap: widths 20 and 30 sum to 50, so the second column grows to 52.
		if (suma > anchomaximo / anchopromedioporcaracter){
			for (k=0; k < numColumns; k++){
				int sobrante = suma - (anchomaximo / anchopromedioporcaracter);
				if( sobrante > 0 && (finalWidths[k] - sobrante > minWidths[k]+1)){
					suma -= sobrante;
					finalWidths[k] -= sobrante;
				}
			}
			
		} else 
			if (suma < anchomaximo / anchopromedioporcaracter){
				int faltante = (anchomaximo / anchopromedioporcaracter) - suma;
				if (faltante > 0){
					int masancha = 0;
					for (k=0; k < numColumns; k++){
						if (finalWidths[k] > finalWidths[masancha]){
							masancha = k;
						}
					}					
					suma += faltante;
					finalWidths[masancha] += faltante;
				}
			}  
		
		// As a last resort, columns shrink to their label length from left to right until the
		// total fits. Two 40-character labels start at 41 each, sum 82, and end at 40 each, sum
		// 80, which is still over 72.
		if (suma > anchomaximo / anchopromedioporcaracter){
			for (k=0; k < numColumns; k++){
				if (suma > (anchomaximo / anchopromedioporcaracter) && (finalWidths[k] > minWidths[k])){
					suma = suma + minWidths[k] - finalWidths[k]; 
					finalWidths[k] = minWidths[k];
				}
			}
		}
		
		for (k=0; k < numColumns; k++){
			// Converts character counts back to pixels, so 24 characters becomes 144 px.
			header.append(new StringBuffer("<col width='").append(anchopromedioporcaracter*finalWidths[k]).append("'></col>").toString());
		}
		
		header.append("</colgroup>");
		
		resultado.insert(0,header);		
		resultado.insert(0,"<table border='1' cellspacing='0' style='border:1px solid black'>");
		resultado.append("</table>");
		
		return resultado.toString();		
	}
	
	/**
	 * Same table and width rules as the NodeList overload, but it takes the row containers from a
	 * Vector.
	 */
	public String generaCampoEnInforme(Vector nodos){
		StringBuffer resultado = new StringBuffer("");
		StringBuffer header = new StringBuffer("<tr>");
		String[] headerLabels = new String[30];
		int[] widths = new int[30];
		int[] minWidths = new int[30];
		
		int numColumns=0,k;
		for (k=0; k < nodos.size(); k++){
			// Every element of the Vector must be a DOM Node, or this cast fails.
			Node nodo = (Node)nodos.get(k);
			
			NodeList xfilas = nodo.getChildNodes();
			int i,j;
			for (i=0; i < xfilas.getLength(); i++){
				resultado.append("<tr>");
				Node xfila = xfilas.item(i);
				if (xfila.getNodeType() == Node.ELEMENT_NODE){
					NodeList xceldas = ((Element)xfila).getChildNodes();
					
					if (xceldas.getLength() > numColumns){
						numColumns = xceldas.getLength();
					}
					
					for (j=0; j < xceldas.getLength(); j++){
						Node xcelda = xceldas.item(j);
						if (xcelda.getNodeType() == Node.ELEMENT_NODE){
							
							Node xtexto = xcelda.getFirstChild();					
							
							if (xtexto != null && xtexto.getNodeType() == Node.TEXT_NODE){
								String celda = xtexto.getNodeValue();
								if(celda==null)
									celda = ""; 
								if (headerLabels[j] == null){
									headerLabels[j] = ((Element)xcelda).getAttribute("label");
									minWidths[j] = headerLabels[j].length();
									if (headerLabels[j].length() > widths[j])
										widths[j] = headerLabels[j].length(); 
								}
								
								if (celda.length() > widths[j])
									widths[j] = celda.length(); 
								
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
				
		for(k=0; k < numColumns; k++){
			if (headerLabels[k] == null)
				headerLabels[k] = " ";
			
			header.append(new StringBuffer("<td><b>").append(headerLabels[k]).append("</b></td>").toString());
		}
		header.append("</tr>");
		
		
		
		
		resultado.insert(0, header);
		resultado.insert(0, "<tbody>");
		resultado.append("</tbody>");
		
		header = new StringBuffer("<colgroup>");
		
		
		
		/* Controlamos los anchos de las columnas */
		int totalWidth = 0;
		double correction = 1;
		final int anchomaximo = 432;
		final int anchopromedioporcaracter = 6;
		for (k=0; k < numColumns; k++){
			totalWidth += anchopromedioporcaracter * widths[k];			
		}
		
		// Same 72-character budget, scaling and label-based minimums as the NodeList overload.
		if (totalWidth > 432){
			correction = (double)totalWidth / (double)anchomaximo;
		}

		int[] finalWidths = new int[30];
		int suma = 0;		            
        
		if (correction <= 1){
			for (k=0; k < numColumns; k++){
				finalWidths[k] = widths[k];
				suma += finalWidths[k];
			}
		} else {
			for (k=0; k < numColumns; k++){
				if (widths[k] / correction < minWidths[k]+1){
					finalWidths[k] = minWidths[k]+1;
				} else {
					finalWidths[k] = (int)Math.round(Math.ceil(widths[k] / correction));	
				}
				suma += finalWidths[k];
			}
		}
		
		if (suma > anchomaximo / anchopromedioporcaracter){
			for (k=0; k < numColumns; k++){
				int sobrante = suma - (anchomaximo / anchopromedioporcaracter);
				if( sobrante > 0 && (finalWidths[k] - sobrante > minWidths[k]+1)){
					suma -= sobrante;
					finalWidths[k] -= sobrante;
				}
			}
			
		} else 
			if (suma < anchomaximo / anchopromedioporcaracter){
				int faltante = (anchomaximo / anchopromedioporcaracter) - suma;
				if (faltante > 0){
					int masancha = 0;
					for (k=0; k < numColumns; k++){
						if (finalWidths[k] > finalWidths[masancha]){
							masancha = k;
						}
					}					
					suma += faltante;
					finalWidths[masancha] += faltante;
				}
			}  
		
		// The same final shrink to label length; it can still leave the total above 72.
		if (suma > anchomaximo / anchopromedioporcaracter){
			for (k=0; k < numColumns; k++){
				if (suma > (anchomaximo / anchopromedioporcaracter) && (finalWidths[k] > minWidths[k])){
					suma = suma + minWidths[k] - finalWidths[k]; 
					finalWidths[k] = minWidths[k];
				}
			}
		}
		
		for (k=0; k < numColumns; k++){
			header.append(new StringBuffer("<col width='").append(anchopromedioporcaracter*finalWidths[k]).append("'></col>").toString());
		}
		
		header.append("</colgroup>");
		
		resultado.insert(0,header);		
		resultado.insert(0,"<table border='1' cellspacing='0' style='border:1px solid black'>");
		resultado.append("</table>");
		
		
		return resultado.toString();		
	}
}
