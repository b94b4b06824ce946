/*
 * Renders and saves a form listing relatives' diseases by kinship group. It is backed by database
 * functions called through PLSQLFunction and by a per-kinship condition catalogue fetched from the
 * ANTECEDENTES web service. load fills the kinship and condition catalogues held in the fields.
 * dataBind then loads the patient's stored relatives into hParientes, and getHTML turns that
 * shared state into tables, popups and JavaScript whose field names follow the pattern
 * antecfam.<field>.<index>[.<code>]. On submission generaXMLDatosLlenados reloads everything,
 * parses those fields back into relatives, matches them to stored ones, inserts and deletes rows,
 * and appends the result as XML; the two generaCampoEnInforme overloads turn such XML into grouped
 * report HTML.
 */
package cl.puc.med.isuc.modulos;

import cl.puc.med.DesarrollosXMLJavaOracle.InvocadorWS;
import cl.puc.med.ServiciosWebStub.AntecedentesStub;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Catalogues and the patient's relatives live in instance fields between calls, so getHTML needs
 * load (run by dataBind) first; generaXMLDatosLlenados runs load itself.
 */
public class AntecedentesFamiliares extends Modulo {
	private int rows,cols;
	private String botonx;
	private String botony;
	/**
	 * Stored relatives of the current patient keyed by their database sinonimo; null until
	 * cargaAntecedentesExistentesParientes runs, and set back to null when its first query fails.
	 */
	private Hashtable hParientes;
	private String textoBoton;
	/**
	 * Every kinship from NUC_FN_GET_PARENTESCOS, keyed by its integer sinonimo written as a
	 * decimal string.
	 */
	private Hashtable hParentescos;
	/**
	 * Per kinship sinonimo, a table of condition code to _Antecedente built from the web service;
	 * conditions created on save are added here too.
	 */
	private Hashtable hAntecedentesParentescos;
	/**
	 * Lowercase group name to a table of its kinships; its keys decide which tables getHTML draws.
	 */
	private Hashtable hParentescosPorGrupo;
	/**
	 * Lowercase group name to the conditions of all its kinships merged by code; when two kinships
	 * return the same code, the object put last is kept.
	 */
	private Hashtable hAntecedentesPorGrupo;
	
	public AntecedentesFamiliares() {
		// Passes the module key antecedentes-familiares to Modulo.
		super("antecedentes-familiares");
	}
	
	/**
	 * A relative as read from the database or the form: sinonimo holds the stored id, or a
	 * negative placeholder such as -1 for a relative typed in the form and not yet saved; nombre
	 * is N/A when no name was given; antecedentes maps condition code to _Antecedente.
	 */
	private class _Pariente {
		String sinonimo;
		String nombre;
		_Parentesco parentesco;
		Hashtable antecedentes;
	}
	
	/**
	 * A condition of a relative: sinonimo is the catalogue code, 0 for free text kept in
	 * descripcion, or N followed by a number for a disease typed in the form; procesado marks a
	 * stored entry getHTML has already drawn.
	 */
	private class _Antecedente {
		String sinonimo;
		String descripcion;
		String observacion;
		boolean procesado;
	}
	
	/**
	 * A kinship; grupo is filled only for catalogue entries from cargaParentescos, not for
	 * kinships built from stored relatives or from the form.
	 */
	private class _Parentesco {
		String sinonimo;
		String descripcion;
		String grupo;
	}
	
	/**
	 * Order matters: both group tables must exist before cargaParentescos adds to
	 * hParentescosPorGrupo, and cargaAntecedentesPorParentescos walks hParentescos, so it must
	 * come after.
	 */
	private void load() {
		hParentescosPorGrupo=new Hashtable();
		hAntecedentesPorGrupo=new Hashtable();
		hParentescos=cargaParentescos();		
		hAntecedentesParentescos=cargaAntecedentesPorParentescos();		
	}
	
	public void procesa(Element e) {
		super.procesa(e);			
	}
	
	/**
	 * Builds the form as one HTML buffer. Each kinship group gets a table with a row per catalogue
	 * condition plus five hidden rows for new diseases. Each row owns a popup with one line per
	 * kinship of the group, prefilled from hParientes where a stored relative has that condition,
	 * and a JavaScript function that rebuilds the row summary when the popup closes.
	 */
	public StringBuffer getHTML() {
		String wsAntecedentes_endpoint=null;
		try {
			// If looking up the ANTECEDENTES endpoint throws, an empty buffer is returned and no
			// form is drawn.
			wsAntecedentes_endpoint=InvocadorWS.getEndpoint("ANTECEDENTES");
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return new StringBuffer();
		}
		StringBuffer sb = new StringBuffer();
        // The user name is filled in the browser from the PORTAL_USER cookie through obtieneCookie
        // and submitted as usuario.portal_username, which generaXMLDatosLlenados passes to every
        // database write.
        sb.append("<input type='hidden' name='usuario.portal_username' id='usuario.portal_username' value=''>\n");
        sb.append("<script language='Javascript'>\n");
        sb.append("  document.getElementById('usuario.portal_username').value = obtieneCookie('PORTAL_USER');\n");
        sb.append("</script>\n");
        // Counts disease rows across all groups, so each row's relatives button gets a unique id
        // btn_agrAntec_<k>.
        int k=0;
		//Genera la tabla grande
		int NBASE=1; 
		// Groups come in Hashtable order, which is unspecified, so the order of the tables and the
		// placeholder numbers each group gets can vary.
		Enumeration grupoParentescos=hParentescosPorGrupo.keys();
		while (grupoParentescos.hasMoreElements()) {
		    String _g=(String) grupoParentescos.nextElement();

		    //GRUPO PARENTESCO para las nuevas enfermedades
		    sb.append("<script language='Javascript'>\n");
		    // Per-group JavaScript counter starting one below the group's first placeholder; the
		    // add link opens N plus counter plus one, so for the second group the first click
		    // opens N6. Spaces become underscores wherever the group name is used in an identifier
		    // or id.
		    sb.append(new StringBuffer("  var ultimaAgregada_").append(_g.replaceAll(" ","_")).append("=").append(NBASE-1).append(";").toString());
		    sb.append("</script>\n");
		    //Fin GRUPO PARENTESCO para las nuevas enfermedades

		    sb.append("<table width='100%' border='0' cellpadding='2' cellspacing='1' class='texto'>\n");
		    sb.append(new StringBuffer("<tr class='textobco'><td colspan='2' align='center' bgcolor='#92AFDC'><strong>").append(_g.toUpperCase()).append("</strong></td></tr>\n").toString());
		    sb.append(new StringBuffer("<tr class='texto'><td width='28%' bgcolor='#D8E3F3'><strong><a href='javascript:void(0)' onClick='AF_AbrePopupEnfermedades(\"").append(_g.replaceAll(" ","_")).append("\",\"N\"+(ultimaAgregada_").append(_g.replaceAll(" ","_")).append("+1),\"btn_add_").append(_g.replaceAll(" ","_")).append("\");' class='pie'><img id='btn_add_").append(_g.replaceAll(" ","_")).append("' src='images/add.gif' alt='Agregar Enfermedad' width='16' height='16' hspace='2' border='0' align='right'/></a>ENFERMEDAD<br/></strong></td>\n").toString());
		    sb.append("<td bgcolor='#D8E3F3'><strong>ANTECEDENTES POR PARENTESCO </strong></td></tr>\n");			

		    // Null when no kinship of the group returned conditions from the web service; the
		    // group then shows only its five hidden new-disease rows.
		    Hashtable hEnfermedades=(Hashtable)hAntecedentesPorGrupo.get(_g);
		    //Agrega un div popup por cada enfermedad
		    
		    Enumeration enfermedades=(hEnfermedades!=null?hEnfermedades:new Hashtable()).elements();

		    //Agrega enfermedades NUEVAS para esta agrupación de antecedentes por parentesco
		    Vector nuevasEnfermedades=new Vector();
		    //Crea 5 enfermedades NUEVAS por cada grupo de parentesco por arriba de
		    //las que ya estaban
		    for (int b=NBASE; b<NBASE + 5; b++) {
			// Placeholders carry no description; the popup asks for it in the field
			// antecfam.descripcion.N<b>.
			_Antecedente _a=new _Antecedente();
			_a.sinonimo = "N" + b;
			_a.descripcion = null;
			nuevasEnfermedades.add(_a);
		    }
		    NBASE+=5;
		    int cuantasNuevas=nuevasEnfermedades.size();
		    
		    // Catalogue conditions are drawn first; because || short-circuits, the post-decrement
		    // only runs once the enumeration is empty. With five placeholders, the first such pass
		    // makes cuantasNuevas 4 and picks index 5-4-1=0; the fifth makes it 0 and picks index
		    // 4; the next test, 0>0, ends the loop.
		    while (enfermedades.hasMoreElements() || cuantasNuevas-->0) {
			k++;
			_Antecedente _a=null;			
			if (!enfermedades.hasMoreElements()) 
			    _a=(_Antecedente)nuevasEnfermedades.get(nuevasEnfermedades.size() - cuantasNuevas - 1);
			else {
			  _a=(_Antecedente)enfermedades.nextElement();
			}
			
			// Row key: for group x y and code 12 it is x_y_12, and it prefixes the ids of the row,
			// checkbox, popup and summary span.
			String iddiv=_g.replaceAll(" ","_")+"_" + _a.sinonimo; // ID UNICO para cada enfermedad y grupo
			// Never null, since _g came from the keys of this same table.
			Hashtable v=(Hashtable)hParentescosPorGrupo.get(_g);
			Enumeration parentescos=v.elements();

			/*
			  Si solamente hay una opcion, ponerla disponible 6 veces para
			  que el usuario la pueda utilizar 6 veces
			*/
			_Parentesco parentescoARepetir=null;
			if (v.size()==1) {
			    parentescoARepetir=(_Parentesco)parentescos.nextElement();
			    Vector temp=new Vector();
			    for (int j=1; j<=6; j++) {
				_Parentesco pp=new _Parentesco();
				pp.sinonimo=parentescoARepetir.sinonimo + "p" + j;
				pp.descripcion=parentescoARepetir.descripcion;
				temp.add(pp);
				parentescos=temp.elements();
			    }
			}
			/*
			  FIN-Si solamente hay una opcion, ponerla disponible 6 veces para
			  que el usuario la pueda utilizar 6 veces
			*/
			
			// Inicio de la fila de la enfermedad
			sb.append(new StringBuffer("<tr class='texto' id='fila_").append(iddiv).append("' style='display:").append(_a.sinonimo.startsWith("N")?"none":"block").append("'><td class='texto' valign='top' bgcolor='#FAFAFA'><input name='chk_").append(_g.replaceAll(" ","_")).append("_").append(_a.sinonimo).append("' id='chk_").append(iddiv).append("' type='checkbox' value='1' onClick='if (this.checked) AF_DespliegaPopup(\"div_popup_antefam_").append(iddiv).append("\",\"btn_agrAntec_").append(k).append("\");").append(v.size()==1?new StringBuffer("AF_MarcaPrimero(\"antecfam.antecedente.-").append(parentescoARepetir.sinonimo).append("p1_").append(_a.sinonimo).append("\");").toString():"").append("'><span id='fila_").append(iddiv).append("_txt'>").append((_a.descripcion!=null?_a.descripcion:"")).append("</span></td>\n").toString());
			sb.append(new StringBuffer("<td class='texto' valign='top' bgcolor='#FAFAFA'><a href='javascript:void(0)' onClick='AF_DespliegaPopup(\"div_popup_antefam_").append(iddiv).append("\",\"btn_agrAntec_").append(k).append("\")'><img src='images/parents.gif' id='btn_agrAntec_").append(k).append("' alt='Agregar Antecedentes' border='0' width='20' height='20' align='right'/></a>\n").toString());

			// Popup pequeno para capturar los datos de la enfermedad por
			// grupo de parentesco

			sb.append(new StringBuffer("<div id='div_popup_antefam_").append(iddiv).append("' style='position:absolute; top:3000px; left:1000px; width:505px; height:250px; z-index:101; visibility: hidden;'>\n").toString());
			sb.append("<table width='100%' border='0' cellpadding='0' cellspacing='2' bgcolor='#035BC4'>\n");
			sb.append("<tr><td bgcolor='#FFFFFF'><table width='100%' border='0' cellpadding='5' cellspacing='0' class='texto'>\n");
			// 1ERA FILA: Nombre enfermedad y nombre parentesco
			sb.append("<tr><td width='85%' height='100' valign='top' bgcolor='#FFFFEC'><strong><span class='titulos'><img src='images/parents.gif' width='20' height='20' align='absmiddle'/> Antecedentes <span id='div_popup_antefam_grupo' style='text-transform:capitalize'> </span> </span></strong><br/>\n");
			// Placeholder rows get a text input named antecfam.descripcion.<code>, which
			// cargaAntecedentesParientesIngresados reads as the new disease's name; catalogue rows
			// show their description in upper case.
			sb.append("<br/><strong>Enfermedad:</strong><span id='div_popup_antefam_enfermedad'>").append(_a.sinonimo.startsWith("N")?new StringBuffer("<input type='text' name='antecfam.descripcion.").append(_a.sinonimo).append("' id='antecfam.descripcion.").append(_a.sinonimo).append("'>").toString():new StringBuffer("").append(_a.descripcion.toUpperCase()).toString()).append("</span><br/><br/>\n");
			sb.append("<table width='100%' border='0' cellpadding='2' cellspacing='1' bgcolor='#7B9FD5' class='texto'><colgroup><col width='145'/><col width='200'/><col width='240'/></colgroup><tbody>\n");
			sb.append("<tr>\n");
			sb.append("<td bgcolor='#CBDAEF'><strong>Parentesco</strong></td>\n");
			sb.append("<td bgcolor='#CBDAEF'><strong>Nombre</strong></td>\n");
			sb.append("<td bgcolor='#CBDAEF'><strong>Observaciones</strong></td>\n");
			sb.append("</tr>\n");

			
			// Crea la funcion que actualizará el texto del
			// recuadro del antecedente partiendo del bluce
			StringBuffer funcionTXT=new StringBuffer();
			// sb2 collects the static summary of stored entries shown under the row at load; sb3
			// collects the body of actualizaTXT, which rebuilds that summary from the popup fields
			// after editing.
			StringBuffer sb2=new StringBuffer();
			StringBuffer sb3=new StringBuffer();
			// Number of stored relatives drawn for the current kinship line; zero means the line
			// gets one empty entry instead.
			int contador=0;
			int fila=0;
			while (parentescos.hasMoreElements()) { 
			    contador=0;
			    _Parentesco parentesco=(_Parentesco)parentescos.nextElement();
			    // Without stored relatives, as on a new form, every kinship line falls to the
			    // empty-entry branch.
			    if (hParientes!=null) {
				int numeroPariente=0;
				// numeroPariente is the relative's 1-based place in the enumeration of hParientes.
				// The table is not changed during the call, so a relative gets the same number in
				// every disease row and all its fields share the index antecfam.<field>.<n>; the
				// parser splits repeated values on ';'.
				Enumeration enumeration=hParientes.elements();
				while (enumeration.hasMoreElements()) {
				    _Pariente p=(_Pariente)enumeration.nextElement();
				    numeroPariente++;
				    if (p.parentesco.sinonimo.equals(parentesco.sinonimo) || parentesco.sinonimo.startsWith(p.parentesco.sinonimo + "p")) {
					if (p.antecedentes.containsKey(_a.sinonimo)) {
					    _Antecedente aa=(_Antecedente)p.antecedentes.get(_a.sinonimo);
				     
					    // Verifica si hay que usar este elemento
					    if (aa.procesado==true) continue;
					    aa.procesado=true;
					    
					    //Una vez que esta en el XML, agrega sus observaciones, para que
					    //salgan en el mensaje al paciente
					    sb2.append(new StringBuffer("<b>&#8226; ").append(p.parentesco.descripcion.toUpperCase()).append("</b>").toString());
					    
					    // The name is left out of the summary when it is the N/A marker used for
					    // relatives without a name.
					    if (!p.nombre.equalsIgnoreCase("N/A")) 
						sb2.append(new StringBuffer(", ").append(Intervenciones.escapeHtml(p.nombre.toUpperCase())).append(".").toString());
					    
					    if (aa.observacion!=null) sb2.append(new StringBuffer(" ").append(Intervenciones.escapeHtml(aa.observacion)).toString());
					    sb2.append("<br/>\n");
					    // Agrega el codigo para actualizar el texto de las enfermedades
					    sb3.append(new StringBuffer("if (document.getElementById(\"antecfam.antecedente.").append(numeroPariente).append("\").checked) { ctds+=1; tds+= '<b>&#8226; ").append(p.parentesco.descripcion.toUpperCase()).append(" </b> ';").toString());
					    sb3.append(new StringBuffer("if (document.getElementById(\"antecfam.nombre_familiar.").append(numeroPariente).append("\").value!='') tds+=', '+document.getElementById(\"antecfam.nombre_familiar.").append(numeroPariente).append("\").value+'.';").toString());
					    sb3.append(new StringBuffer("if (document.getElementById(\"antecfam.observacion.").append(numeroPariente).append(".").append(aa.sinonimo).append("\").value!='') tds+=' '+document.getElementById(\"antecfam.observacion.").append(numeroPariente).append(".").append(aa.sinonimo).append("\").value;").toString());
					    sb3.append("tds+=' <br/>\\n';}\n");
					    sb3.append(new StringBuffer("else {document.getElementById(\"antecfam.antecedente.").append(numeroPariente).append("\").checked=false; document.getElementById(\"antecfam.nombre_familiar.").append(numeroPariente).append("\").value=\"\"; document.getElementById(\"antecfam.observacion.").append(numeroPariente).append(".").append(aa.sinonimo).append("\").value=\"\";}\n").toString());

					    // Fin de actualizacion de texto de las enfermedades
					    
					    //Agrega el registro chequeado al popup
					    contador++;
					    // The checkbox value is the condition code; a ticked box sends it under
					    // antecfam.antecedente.<n>.
					    sb.append(new StringBuffer("<TR bgcolor='#FAFAFA'><TD class='texto' style='text-transform:capitalize'><INPUT type='checkbox' value='").append(aa.sinonimo).append("' id='antecfam.antecedente.").append(numeroPariente).append("' name='antecfam.antecedente.").append(numeroPariente).append("' checked>").append(parentesco.descripcion).append("</TD>\n").toString());
					    sb.append(new StringBuffer("<TD class='texto'><INPUT type='text' value='").append((p.nombre!=null && !p.nombre.equalsIgnoreCase("N/A")?Intervenciones.escapeHtml(p.nombre.toUpperCase()):"")).append("' id='antecfam.nombre_familiar.").append(numeroPariente).append("' name='antecfam.nombre_familiar.").append(numeroPariente).append("'>\n").toString());
					    // TODO: PRONTO VERIFICAR QUE PASA CON ESTO.... N CAPACES HACIENDO UN HIDDEN POR CADA UNO?
					    sb.append(new StringBuffer("<INPUT type='hidden' value='").append(p.parentesco.sinonimo).append("' name='antecfam.parentesco.").append(numeroPariente).append("'>\n").toString());
					    sb.append(new StringBuffer("<INPUT type='hidden' value='").append(p.sinonimo).append("' name='antecfam.pariente.").append(numeroPariente).append("'></TD>\n").toString());
					    // The observation field name ends in .<code>, which the parser reads as
					    // the fourth dot-separated part to find the condition it belongs to.
					    sb.append(new StringBuffer("<TD><textarea id='antecfam.observacion.").append(numeroPariente).append(".").append(aa.sinonimo).append("' name='antecfam.observacion.").append(numeroPariente).append(".").append(aa.sinonimo).append("' cols='30' rows='2' class='texto'>").append((aa.observacion!=null?Intervenciones.escapeHtml(aa.observacion):"")).append("</textarea></TD></TR>").toString());
					}
				    }
				}				
			    }
			    
			    // Ticks the row's checkbox when the page loads if any stored relative was drawn
			    // for this kinship.
			    if (contador>0) {
	sb.append(new StringBuffer("<script language='JavaScript'>document.getElementById('chk_").append(_g.replaceAll(" ","_")).append("_").append(_a.sinonimo).append("').checked=true;</script>\n").toString());				
			    }
			    else {
				// Agrega el codigo para actualizar el texto de las enfermedades
				sb3.append(new StringBuffer("if (document.getElementById(\"antecfam.antecedente.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("\").checked) { ctds+=1; tds+= '<b>&#8226; ").append(parentesco.descripcion.toUpperCase()).append(" </b> ';").toString());
				sb3.append(new StringBuffer("if (document.getElementById(\"antecfam.nombre_familiar.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("\").value!='') tds+=document.getElementById(\"antecfam.nombre_familiar.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("\").value+'.';").toString());
				sb3.append(new StringBuffer("if (document.getElementById(\"antecfam.observacion.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append(".").append(_a.sinonimo).append("\").value!='') tds+=' '+document.getElementById(\"antecfam.observacion.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append(".").append(_a.sinonimo).append("\").value;").toString());
				sb3.append("tds+=' <br/>\\n';}\n");
				sb3.append(new StringBuffer(" else {document.getElementById(\"antecfam.antecedente.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("\").checked=false; document.getElementById(\"antecfam.nombre_familiar.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("\").value=\"\"; document.getElementById(\"antecfam.observacion.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append(".").append(_a.sinonimo).append("\").value=\"\";}\n").toString());
				// Fin de actualizacion de texto de las enfermedades					
				
				sb.append(new StringBuffer("<TR bgcolor='#FAFAFA'><TD class='texto' style='text-transform:capitalize'><INPUT type='checkbox' value='").append(_a.sinonimo).append("' id='antecfam.antecedente.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("' name='antecfam.antecedente.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("'>").append(parentesco.descripcion).append("</TD>\n").toString());
				sb.append(new StringBuffer("<TD class='texto'><INPUT type='text' value='' id='antecfam.nombre_familiar.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("' name='antecfam.nombre_familiar.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("'>\n").toString());
				// TODO: PRONTO VERIFICAR QUE PASA CON ESTO.... N CAPACES HACIENDO UN HIDDEN POR CADA UNO?
				sb.append(new StringBuffer("<INPUT type='hidden' value='").append(parentesco.sinonimo).append("' name='antecfam.parentesco.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("'>\n").toString());
				// An empty pariente value keeps the negative placeholder id the parser assigns,
				// marking the relative as new.
				sb.append(new StringBuffer("<INPUT type='hidden' value='' name='antecfam.pariente.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append("'></TD>\n").toString());
				sb.append(new StringBuffer("<TD><textarea cols='30' rows='2' class='texto' id='antecfam.observacion.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append(".").append(_a.sinonimo).append("' name='antecfam.observacion.-").append(parentesco.sinonimo).append("_").append(_a.sinonimo).append(".").append(_a.sinonimo).append("'></textarea></TD></TR>").toString());				     
			    }
			    fila++;
			}

			// funcion que actualiza el span de caracteristicas del antecedente partiendo del bluce
			funcionTXT.append("<script language='JavaScript'>");
			// One function per row, named actualizaTXT<row key> and called by the popup's Cerrar
			// button.
			funcionTXT.append(new StringBuffer("function actualizaTXT").append(iddiv).append("() {").toString());
			funcionTXT.append("var tds=''; var ctds=0;");
			funcionTXT.append(new StringBuffer("var ds = document.getElementById('txt_").append(iddiv).append("');").toString());
			funcionTXT.append(sb3);
			funcionTXT.append("ds.innerHTML=tds;");
			// Se ejecuta ocultando o desplegando la fila del antecedente dependiendo si hay parientes o nada
			funcionTXT.append(new StringBuffer("if (ctds==0) document.getElementById('chk_").append(iddiv).append("').checked=false;").toString());
			funcionTXT.append(new StringBuffer("else { document.getElementById('fila_").append(iddiv).append("').style.display='block'; document.getElementById('chk_").append(iddiv).append("').checked=true; }").toString());
			funcionTXT.append("}");
			// Termina update de texto
			// Cierra la funcion
			funcionTXT.append("</script>");
			// TODO: Si hay Nulo en vez de agregarlo cerrarlo
			sb.append(funcionTXT.toString());
			
			// Cierra la tabla en la enfermedad nueva
			if (_a.sinonimo.startsWith("N")) {
			    // For a new disease, the close button adds whatever AF_OcultaPopupEnfermedades
			    // returns to the group's counter before refreshing the summary.
			    sb.append(new StringBuffer("<tr><td colspan='3'><button onclick='ultimaAgregada_").append(_g.replaceAll(" ","_")).append("+=AF_OcultaPopupEnfermedades(\"div_popup_antefam_").append(iddiv).append("\",\"fila_").append(iddiv).append("\",\"antecfam.descripcion.").append(_a.sinonimo).append("\");actualizaTXT").append(iddiv).append("()'>Cerrar</button></td></tr></tbody></table>\n").toString());

			} else {
			    // Cierra la tabla en la enfermedad regular
			    sb.append(new StringBuffer("<tr><td colspan='3'><button onclick='AF_OcultaPopup(\"div_popup_antefam_").append(iddiv).append("\");actualizaTXT").append(iddiv).append("()'>Cerrar</button></td></tr></tbody></table>\n").toString());
			}
			
			// Closes the inner table, its cell and row, and the popup's outer table.
			sb.append("</td></tr></table></td></tr></table>\n");			
			sb.append("</div>\n");
			// fin popup por enfermedad regular por parentesco
				
				// Agrega el span que da el detalle del estado de la actual enfermedad
				sb.append(new StringBuffer("<span id='txt_").append(iddiv).append("'>").append(sb2.toString()).append("</span>").toString());
				
			}
	// Closes the current group's table; this is still inside the group loop.
	sb.append("</table>\n");
	sb.append("<br/>\n");    	
    }//Cierra el ciclo de grupos de parentescos		
		return sb;		
	}

	/**
	 * Reloads the catalogues on every call and, when the XML names a patient, that patient's
	 * stored relatives. Without a patient only load runs, so hParientes keeps whatever an earlier
	 * call left, which is null on a new instance.
	 */
	public void dataBind(Document dataXML) {
		load();
		if (dataXML!=null) {
			try {
				// item(0) is null when the path matches nothing, which the check below covers.
				NodeList nodelist=XPathAPI.selectNodeList(dataXML, "/data/paciente/sinonimo");
				Element e=(Element)nodelist.item(0);
				// un formulario nuevo aun no tiene paciente ni parientes
				if (e!=null && e.getFirstChild()!=null) {
					String paciente_sinonimo=e.getFirstChild().getNodeValue();
					cargaAntecedentesExistentesParientes(paciente_sinonimo);
				}
			} catch (TransformerException e) {
				e.printStackTrace(System.err);				
			}
		}		
	}
		
	/**
	 * Builds report HTML from XML shaped like what generaXMLDatosLlenados writes: each element
	 * node holds pariente elements with nombre, parentesco/descripcion and antecedente entries
	 * carrying descripcion and an optional observacion. Entries are grouped by condition
	 * description, so a condition shared by several relatives is listed once with a line per
	 * relative.
	 */
	public String generaCampoEnInforme(NodeList nodos) {
		StringBuffer resultado=new StringBuffer();
		
		// De los nodos se agrupan los antecedentes por nombre del antecedente
		// Un antecedente puede estar varias veces en varios parientes
		Hashtable temp=new Hashtable();
		for (int j=0; j<nodos.getLength(); j++) {
			// Cada nodo es un antecedente FAMILIAR que contiene muchos parientes
			Node nodo=nodos.item(j);
			// Text and other non-element nodes, such as whitespace between elements, are skipped
			// here and among the children below.
			if (nodo.getNodeType()!=Node.ELEMENT_NODE) continue;
			NodeList parientes=((Element)nodo).getChildNodes();
			for (int k=0; k<parientes.getLength(); k++) {
				// Cada pariente puede tener varios antecedentes
				Node pariente=parientes.item(k);
				if (pariente.getNodeType()!=Node.ELEMENT_NODE) continue;
				// Cada pariente tiene cero o un nombre
				// Cero o un tipo de parentesco
				// Y varios antecedentes por parentesco
				String nombre="";
				String parentesco="";
				// getElementsByTagName searches all descendants, so these find the nombre,
				// parentesco and antecedente elements at any depth inside the relative.
				NodeList nlNombre=((Element)pariente).getElementsByTagName("nombre");
				NodeList nlParentesco=((Element)pariente).getElementsByTagName("parentesco");
				NodeList nlAntecedentes=((Element)pariente).getElementsByTagName("antecedente");
				
				// A value is read only when exactly one element matches and it has a child;
				// otherwise the empty default stays.
				if (nlNombre.getLength()==1 && nlNombre.item(0).getFirstChild()!=null) {
					nombre=nlNombre.item(0).getFirstChild().getNodeValue();
				}
				if (nlParentesco.getLength()==1) {
					NodeList nlParentescoDescripcion=((Element) nlParentesco.item(0)).getElementsByTagName("descripcion");
					if (nlParentescoDescripcion.getLength()==1 && nlParentescoDescripcion.item(0).getFirstChild()!=null) {
						parentesco=nlParentescoDescripcion.item(0).getFirstChild().getNodeValue();
					}
				}				
				for (int g=0; g<nlAntecedentes.getLength(); g++) {
					Element antecedente=(Element)nlAntecedentes.item(g);
					NodeList nlAntecedenteDescripcion=antecedente.getElementsByTagName("descripcion");
					// Conditions without exactly one non-empty descripcion are left out of the
					// report.
					if (nlAntecedenteDescripcion.getLength()==1 && nlAntecedenteDescripcion.item(0).getFirstChild()!=null) {
						String anteDesc=nlAntecedenteDescripcion.item(0).getFirstChild().getNodeValue();
						String observacion="";
						NodeList nlAntecedenteObservacion=antecedente.getElementsByTagName("observacion");
						if (nlAntecedenteObservacion.getLength()==1 && nlAntecedenteObservacion.item(0).getFirstChild()!=null) {
							observacion=nlAntecedenteObservacion.item(0).getFirstChild().getNodeValue();
						}
						// Grouping uses the exact description text, so the same condition written
						// with different letter case forms two groups.
						if (!temp.containsKey(anteDesc)) {
							temp.put(anteDesc, new Vector());
						}
						Vector v=(Vector)temp.get(anteDesc);
						Hashtable t=new Hashtable();
						t.put("nombre",nombre);
						t.put("parentesco",parentesco);
						t.put("observacion",observacion);
						v.add(t);
					}
				}				
			}			
		}
		// Condition order follows the Hashtable keys and is unspecified. For condition asma with
		// relatives madre named N/A and tio with observation leve, the output is a bold heading
		// asma: followed by the lines " - madre" and " - tio (leve)", each ending in a line break;
		// every later condition is preceded by one more break.
		Enumeration antecedentes=temp.keys();
		int p=0;
		while (antecedentes.hasMoreElements()) {
		    String antecedente=(String)antecedentes.nextElement();
		    if (p>0) resultado.append("<br/>"); 
		    resultado.append(new StringBuffer("<strong>\u00b7 ").append(Intervenciones.escapeHtml(antecedente)).append(":</strong><br/>").toString());
		    Vector v=(Vector) temp.get(antecedente);
		    for (int n=0; n<v.size(); n++) {
			Hashtable tp=(Hashtable)v.get(n);
			String nombre=(String)tp.get("nombre");
			String parentesco=(String)tp.get("parentesco");
			String observacion=(String)tp.get("observacion");
			// Kinship, name and observation pass through Intervenciones.escapeHtml before being
			// added; a name equal to N/A is skipped like an empty one.
			resultado.append(new StringBuffer(" - ").append(Intervenciones.escapeHtml(parentesco)).toString());
			if (nombre.length()>0 && !nombre.equalsIgnoreCase("N/A")) {
			  resultado.append(new StringBuffer(" ").append(Intervenciones.escapeHtml(nombre)).toString());
			}
			if (observacion!=null && observacion.length()>0) {
			  resultado.append(new StringBuffer(" (").append(Intervenciones.escapeHtml(observacion)).append(")").toString());
			}
			resultado.append("<br/>");
		    }
		    p++;
		}
		return resultado.toString();
	}

	/**
	 * Same grouping and output as the NodeList overload, taking the nodes from a Vector; each item
	 * must be a DOM Node or the cast fails.
	 */
	public String generaCampoEnInforme(Vector nodos) {
		StringBuffer resultado=new StringBuffer();
		
		// De los nodos se agrupan los antecedentes por nombre del antecedente
		// Un antecedente puede estar varias veces en varios parientes
		Hashtable temp=new Hashtable();
		for (int j=0; j<nodos.size(); j++) {
			// Cada nodo es un antecedente FAMILIAR que contiene muchos parientes
			Node nodo=(Node)nodos.get(j);
			// Non-element items are skipped, as in the NodeList version.
			if (nodo.getNodeType()!=Node.ELEMENT_NODE) continue;
			NodeList parientes=((Element)nodo).getChildNodes();
			for (int k=0; k<parientes.getLength(); k++) {
				// Cada pariente puede tener varios antecedentes
				Node pariente=parientes.item(k);
				if (pariente.getNodeType()!=Node.ELEMENT_NODE) continue;
				// Cada pariente tiene cero o un nombre
				// Cero o un tipo de parentesco
				// Y varios antecedentes por parentesco
				String nombre="";
				String parentesco="";
				NodeList nlNombre=((Element)pariente).getElementsByTagName("nombre");
				NodeList nlParentesco=((Element)pariente).getElementsByTagName("parentesco");
				NodeList nlAntecedentes=((Element)pariente).getElementsByTagName("antecedente");
				
				if (nlNombre.getLength()==1 && nlNombre.item(0).getFirstChild()!=null) {
					nombre=nlNombre.item(0).getFirstChild().getNodeValue();
				}
				if (nlParentesco.getLength()==1) {
					NodeList nlParentescoDescripcion=((Element) nlParentesco.item(0)).getElementsByTagName("descripcion");
					if (nlParentescoDescripcion.getLength()==1 && nlParentescoDescripcion.item(0).getFirstChild()!=null) {
						parentesco=nlParentescoDescripcion.item(0).getFirstChild().getNodeValue();
					}
				}				
				for (int g=0; g<nlAntecedentes.getLength(); g++) {
					Element antecedente=(Element)nlAntecedentes.item(g);
					NodeList nlAntecedenteDescripcion=antecedente.getElementsByTagName("descripcion");
					if (nlAntecedenteDescripcion.getLength()==1 && nlAntecedenteDescripcion.item(0).getFirstChild()!=null) {
						String anteDesc=nlAntecedenteDescripcion.item(0).getFirstChild().getNodeValue();
						String observacion="";
						NodeList nlAntecedenteObservacion=antecedente.getElementsByTagName("observacion");
						if (nlAntecedenteObservacion.getLength()==1 && nlAntecedenteObservacion.item(0).getFirstChild()!=null) {
							observacion=nlAntecedenteObservacion.item(0).getFirstChild().getNodeValue();
						}
						// The first relative seen for a description creates its list; later ones
						// append, keeping the order in which relatives appear.
						if (!temp.containsKey(anteDesc)) {
							temp.put(anteDesc, new Vector());
						}
						Vector v=(Vector)temp.get(anteDesc);
						Hashtable t=new Hashtable();
						t.put("nombre",nombre);
						t.put("parentesco",parentesco);
						t.put("observacion",observacion);
						v.add(t);
					}
				}				
			}			
		}
		// Conditions come out in the Hashtable's key order, which can differ from the input order.
		Enumeration antecedentes=temp.keys();
		int p=0;
		while (antecedentes.hasMoreElements()) {
		    String antecedente=(String)antecedentes.nextElement();
		    if (p>0) resultado.append("<br/>"); 
		    resultado.append(new StringBuffer("<strong>\u00b7 ").append(Intervenciones.escapeHtml(antecedente)).append(":</strong><br/>").toString());
		    Vector v=(Vector) temp.get(antecedente);
		    for (int n=0; n<v.size(); n++) {
			Hashtable tp=(Hashtable)v.get(n);
			String nombre=(String)tp.get("nombre");
			String parentesco=(String)tp.get("parentesco");
			String observacion=(String)tp.get("observacion");
			resultado.append(new StringBuffer(" - ").append(Intervenciones.escapeHtml(parentesco)).toString());
			if (nombre.length()>0 && !nombre.equalsIgnoreCase("N/A")) {
			  resultado.append(new StringBuffer(" ").append(Intervenciones.escapeHtml(nombre)).toString());
			}
			if (observacion!=null && observacion.length()>0) {
			  resultado.append(new StringBuffer(" (").append(Intervenciones.escapeHtml(observacion)).append(")").toString());
			}
			resultado.append("<br/>");
		    }
		    p++;
		}
		return resultado.toString();
	}
	
	/**
	 * Reads all kinships with NUC_FN_GET_PARENTESCOS on jdbc/ComunDS. Description and group are
	 * lowercased, so group keys are lowercase and getHTML uppercases them for headers. As a side
	 * effect it fills hParentescosPorGrupo, which load must already have created.
	 */
	private Hashtable cargaParentescos()  {
		Hashtable parentescos=new Hashtable();								
		PLSQLFunction plsql=new PLSQLFunction();
		plsql.init("parentescos","jdbc/ComunDS");

		plsql.setFunction("NUC_FN_GET_PARENTESCOS");
		OracleCachedRowSet rs=null;
		try {
			rs=plsql.execute();
			while (rs.next()) {
				_Parentesco _p=new _Parentesco();
				// Ids are kept as decimal strings, the form in which every table of this class
				// keys kinships.
				_p.sinonimo=""+rs.getInt("sinonimo");
				_p.descripcion=rs.getString("descripcion").toLowerCase();
				_p.grupo=rs.getString("grupo").toLowerCase();
				parentescos.put(_p.sinonimo,_p);
				if(!hParentescosPorGrupo.containsKey(_p.grupo)) {
				   Hashtable v=new Hashtable();
				   v.put(_p.sinonimo,_p);
				   hParentescosPorGrupo.put(_p.grupo,v);
				} else {
				  Hashtable v=(Hashtable)hParentescosPorGrupo.get(_p.grupo);
				  v.put(_p.sinonimo,_p);
				}				
			}
		} catch (SQLException ex) {
			System.err.println("NUC_FN_GET_PARENTESCOS: SQLException en AntecedentesFamiliares en modulo:"+ex.getMessage());
			ex.printStackTrace(System.err);
			// On a database error the kinships read so far are returned; the finally block still
			// closes the row set.
			return parentescos;
		} finally {
			if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
		}
		return parentescos;
	}

	/**
	 * For each kinship, asks the web service for its relevant conditions by the kinship's
	 * lowercase description, reading the codigo and descripcion attributes of every antecedente
	 * element. It also fills hAntecedentesPorGrupo, so it needs the fresh tables from load and a
	 * filled hParentescos.
	 */
	private Hashtable cargaAntecedentesPorParentescos() {
		Hashtable antecedentes=new Hashtable();
		String wsAntecedentes_endpoint=null;
		try {
			wsAntecedentes_endpoint=InvocadorWS.getEndpoint("ANTECEDENTES");
		} catch (Exception e) {
			e.printStackTrace(System.err);
			// Without an endpoint no kinship gets a condition table, so the whole result is empty.
			return antecedentes;
		}
		AntecedentesStub antecedentes_stub = new AntecedentesStub();
		antecedentes_stub.setEndpoint(wsAntecedentes_endpoint);

		Element eAntecedentes_Relevantes=null;
		Enumeration parentescos=hParentescos.elements();
		while (parentescos.hasMoreElements()) {
			_Parentesco _p=(_Parentesco)parentescos.nextElement();
			// The empty table is put before the call, so a kinship whose call fails still has an
			// entry, just an empty one.
			if (antecedentes.get(_p.sinonimo)==null) {
				antecedentes.put(_p.sinonimo,new Hashtable());
			}
			try {
				eAntecedentes_Relevantes=antecedentes_stub.getAntecedentesRelevantesPorParentesco(_p.descripcion);
				NodeList nl=eAntecedentes_Relevantes.getElementsByTagName("antecedente");
				int n_antecedentes=nl.getLength();
				for (int i_nodo=0; i_nodo<n_antecedentes; i_nodo++) {
					Element antecedente=(Element)nl.item(i_nodo);
					String valor=antecedente.getAttribute("codigo");
					String descripcion=antecedente.getAttribute("descripcion");
					_Antecedente _a=new _Antecedente();
					_a.sinonimo=valor;
					_a.descripcion=descripcion;
					((Hashtable)antecedentes.get(_p.sinonimo)).put(_a.sinonimo,_a);
					
					// Agrupa tambien los antecedentes por grupo de parentesco
					if(!hAntecedentesPorGrupo.containsKey(_p.grupo)) {
					   Hashtable v=new Hashtable();
					   v.put(_a.sinonimo,_a);
					   hAntecedentesPorGrupo.put(_p.grupo,v);
					} else {
					  Hashtable v=(Hashtable)hAntecedentesPorGrupo.get(_p.grupo);
					  v.put(_a.sinonimo,_a);
					}
				}
			} catch (Exception e) {
				// A failure for one kinship is printed and the loop moves on to the next.
				e.printStackTrace(System.err);
			}			
		}
		return antecedentes;
	}

	
	/**
	 * Saves the submitted form. It reloads catalogues and stored relatives, parses the request
	 * into relatives and matches them to stored relatives and conditions. It then creates new
	 * relatives and conditions, deletes stored ones missing from the form and saves every
	 * submitted condition. Finally it appends one element, named by the nombre field, with a
	 * pariente child per submitted relative.
	 */
	public void generaXMLDatosLlenados(Element raiz,Hashtable request) {
		load();
		String usuario=(String)request.get("usuario.portal_username");
		String paciente_sinonimo=(String)request.get("paciente.sinonimo");
		
		cargaAntecedentesExistentesParientes(paciente_sinonimo);
		// A failed relatives query leaves hParientes null; saving then stops here before any
		// write.
		if (hParientes==null) throw new IllegalStateException("No fue posible cargar los parientes del paciente");
		Hashtable antecedentesParientesIngresados=cargaAntecedentesParientesIngresados(request);
		// Must run before the loops below, since it may swap placeholder ids for stored ones and
		// so change which relatives count as new.
		consolidarAntecedentes(antecedentesParientesIngresados);
		Enumeration parientes=antecedentesParientesIngresados.elements();
		
		// crea parientes
		while (parientes.hasMoreElements()) { 
			_Pariente p=(_Pariente)parientes.nextElement();
			// Keys of hParientes are stored ids, so only relatives still holding a negative
			// placeholder id are created. Their entry keeps the old key; only the object's
			// sinonimo changes to the new id.
			if (!hParientes.containsKey(p.sinonimo)) {
				int sinonimo=saveNuevoPariente(paciente_sinonimo,p.parentesco.sinonimo,p.nombre,usuario);
				if (sinonimo==-1) throw new IllegalStateException("No fue posible asociar paciente y pariente");
				p.sinonimo=""+sinonimo;
				// The kinship description comes from the catalogue, since the form sends only the
				// kinship id.
				p.parentesco.descripcion=((_Parentesco)hParentescos.get(p.parentesco.sinonimo)).descripcion;
			} else {
				_Pariente pexistente=(_Pariente)hParientes.get(p.sinonimo);
				if (pexistente.parentesco!=null && pexistente.parentesco.descripcion!=null) {
				  p.parentesco.descripcion=pexistente.parentesco.descripcion;
				}
			}
		}		
		//--------------------- BORRA LOS QUE ESTAN EN LA BASE DE DATOS PERO NO ESTAN DE PANTALLA
		parientes=hParientes.elements();
		while (parientes.hasMoreElements()) { 
			_Pariente p=(_Pariente)parientes.nextElement();
			if (!antecedentesParientesIngresados.containsKey(p.sinonimo)) {
				deleteParentesco(p.sinonimo,usuario);
				hParientes.remove(p.sinonimo);
			}
		}										
		// y borra los que estan en la base de datos que no se encontraron en pantalla
		parientes=antecedentesParientesIngresados.elements();
		while (parientes.hasMoreElements()) { 
			_Pariente p=(_Pariente)parientes.nextElement();
			// Null for relatives created above, since their new id is not in hParientes, so they
			// skip the stored-description copy and the deletions below.
			_Pariente pexistente=(_Pariente)hParientes.get(p.sinonimo);			
			
			// Iterates a copy because new-disease conditions are removed and put back under a new
			// key in p.antecedentes inside the loop.
			Enumeration antecedentes=new Vector(p.antecedentes.values()).elements();
			while (antecedentes.hasMoreElements()) {
				_Antecedente a=(_Antecedente)antecedentes.nextElement();
				// A condition without a description takes the stored one when this relative
				// already had that code. In every other case, the kinship catalogue supplies the
				// description when it has the code, replacing any text already set.
				if (a.descripcion==null && pexistente!=null && pexistente.antecedentes!=null && pexistente.antecedentes.containsKey(a.sinonimo)) {
					a.descripcion=((_Antecedente)pexistente.antecedentes.get(a.sinonimo)).descripcion;
				} else {
					Hashtable antepare=(Hashtable)hAntecedentesParentescos.get(p.parentesco.sinonimo);
					if (antepare!=null) {
						if (antepare.containsKey(a.sinonimo)) {
							a.descripcion=((_Antecedente)antepare.get(a.sinonimo)).descripcion;
						}
					}
				}
				// TODO: Verificar como se esta haciendo este parseo, pues no debe de leerse así
				// por si se añade otro letra que comience con N el antecedente
				if (a.sinonimo.startsWith("N")) {
					// Codes still starting with N after consolidarAntecedentes are diseases not
					// found in the catalogue. Each is created with NUC_FN_ADD_ANTE_GRUPO, and its
					// new code replaces the placeholder in the kinship catalogue and in the
					// relative's table.
					String sinonimoAnterior=a.sinonimo;
					String nuevoSinonimo=creaNuevoAntecedente(p.parentesco.sinonimo,a.descripcion,usuario);
					a.sinonimo=nuevoSinonimo;
					// Cambia el sinonimo del antecedente en la variable hAntecedentesParentescos
					if(!hAntecedentesParentescos.containsKey(p.parentesco.sinonimo)) {
					   Hashtable ht=new Hashtable();
					   ht.put(a.sinonimo,a);
					   hAntecedentesParentescos.put(p.parentesco.sinonimo,ht);
					} else {
					  Hashtable ht=(Hashtable)hAntecedentesParentescos.get(p.parentesco.sinonimo);
					  ht.put(a.sinonimo,a);
					}
					// Elimina del monton de antecedentes ingresados al pariente
					// y lo vuelve a ingresar con el nuevo sinonimo que se encontró
					p.antecedentes.remove(sinonimoAnterior);
					p.antecedentes.put(a.sinonimo, a);
				}
				
				// Only the free-text code 0 sends its description as the other-condition text;
				// catalogue codes send null.
				if (!a.sinonimo.equals("0")) {					
					saveAntecedentePariente(a.sinonimo, p.sinonimo, null, a.observacion, usuario);
				} else {
					saveAntecedentePariente(a.sinonimo, p.sinonimo, a.descripcion, a.observacion, usuario);
				}
			}
			// Stored conditions of this relative that are not in the submitted set are deleted one
			// by one.
			if (pexistente!=null) {
				antecedentes=pexistente.antecedentes.elements();
				while (antecedentes.hasMoreElements()) {
					_Antecedente a=(_Antecedente)antecedentes.nextElement();
					if (!p.antecedentes.containsKey(a.sinonimo)) {
						deleteAntecedentePariente(a.sinonimo, pexistente.sinonimo, a.descripcion, usuario);	
					}
				}
			}			
		}
		
		// The XML is built from the submitted relatives after all writes, so it carries the ids
		// and codes assigned above.
		Document doc=raiz.getOwnerDocument();
		Element afam=doc.createElement(nombre);
		raiz.appendChild(afam);
		
		parientes=antecedentesParientesIngresados.elements();
		while (parientes.hasMoreElements()) {
			try {
				Element ePariente=doc.createElement("pariente");
				Element eParienteSinonimo=doc.createElement("sinonimo");
				Element eParienteNombre=doc.createElement("nombre");
				
				Element eParentesco=doc.createElement("parentesco");
				Element eParentescoSinonimo=doc.createElement("sinonimo");
				Element eParentescoDescripcion=doc.createElement("descripcion");
				
				Element eAntecedentes=doc.createElement("antecedentes");
				
				// The nombre element is always added, empty when the relative has no name.
				ePariente.appendChild(eParienteNombre);
				ePariente.appendChild(eParienteSinonimo);
				ePariente.appendChild(eParentesco);
				eParentesco.appendChild(eParentescoSinonimo);
				eParentesco.appendChild(eParentescoDescripcion);
				ePariente.appendChild(eAntecedentes);

				_Pariente p=(_Pariente)parientes.nextElement();
				
				if (p.nombre!=null) {
					eParienteNombre.appendChild(doc.createTextNode(p.nombre));
				}
				eParienteSinonimo.appendChild(doc.createTextNode(p.sinonimo));
				eParentescoSinonimo.appendChild(doc.createTextNode(p.parentesco.sinonimo));
				
				eParentescoDescripcion.appendChild(doc.createTextNode(p.parentesco.descripcion));
				
				Enumeration antecedentes=p.antecedentes.elements();
				while (antecedentes.hasMoreElements()) {
					try {
						_Antecedente a=(_Antecedente)antecedentes.nextElement();
						Element eAntecedente=doc.createElement("antecedente");
						Element eAntecedenteSinonimo=doc.createElement("sinonimo");
						Element eAntecedenteDescripcion=doc.createElement("descripcion");
						Element eAntecedenteObservacion=doc.createElement("observacion");

						eAntecedenteSinonimo.appendChild(doc.createTextNode(a.sinonimo));
						eAntecedenteDescripcion.appendChild(doc.createTextNode(a.descripcion));
						// The observation element is filled and added only when there is an
						// observation.
						if (a.observacion!=null) {
							eAntecedenteObservacion.appendChild(doc.createTextNode(a.observacion));							
						}

						eAntecedente.appendChild(eAntecedenteSinonimo);
						eAntecedente.appendChild(eAntecedenteDescripcion);
						if (a.observacion!=null) {
							eAntecedente.appendChild(eAntecedenteObservacion);
						}
						eAntecedentes.appendChild(eAntecedente);
					} catch (NullPointerException e) {
						// Esto no se debiera de dar nunca...
					}
				}
				// Added last in the try, so a NullPointerException while building a relative drops
				// only that relative's element; the inner catch likewise drops a single condition.
				afam.appendChild(ePariente);
			}
			catch (NullPointerException e) {
				// Esto no se debiera de dar nunca...
			}
		}		
	}

	/**
	 * Parses form parameters named antecfam.<field>.<index>[.<code>] into relatives. The first
	 * pass creates a relative per index, with name N/A and placeholder ids -1, -2 and so on in key
	 * enumeration order, and reads the ticked condition codes. The second pass fills name,
	 * kinship, stored id and observations, which need those relatives and conditions to exist
	 * already.
	 */
	private Hashtable cargaAntecedentesParientesIngresados(Hashtable request) {
		Hashtable antecedentesParientesIngresados=new Hashtable();
		int numeroParienteNuevo=-1;
		Enumeration e=request.keys();
		while (e.hasMoreElements()) {
			String key=(String)e.nextElement();
			if (key.startsWith("antecfam")) {				
				// Keys are split on dots, so index and code must not contain dots. Any antecfam
				// key, including antecfam.descripcion.N6, creates an entry for its index; such
				// entries have no conditions and are dropped at the end.
				String[] nombre_par=key.split("\\.");
				String nombre_param=nombre_par[1];
				String idx_pariente=nombre_par[2];
				String value=(String)request.get(key);
				
				if (!antecedentesParientesIngresados.containsKey(idx_pariente)) {
					_Pariente p=new _Pariente();					
					p.nombre="N/A";
					p.sinonimo=""+numeroParienteNuevo;
					numeroParienteNuevo--;
					p.antecedentes=new Hashtable();
					antecedentesParientesIngresados.put(idx_pariente,p);
				}
				if (nombre_param.equals("antecedente")) {
				  // antecedentes pueden ser multiples en este caso:					
					String[] valores=value.split(";");
					
					for (int i=0; i<valores.length; i++) {						
						_Pariente p=(_Pariente)antecedentesParientesIngresados.get(idx_pariente);												
						_Antecedente _a=new _Antecedente();
						_a.sinonimo=valores[i];

						// es un antecedente nuevo: su descripcion viene en otro parametro
						if (_a.sinonimo.startsWith("N")) {
							// The description comes from the popup text field of that new disease,
							// and is null when that field was not sent.
							String nuevaDescripcion=(String)request.get("antecfam.descripcion."+_a.sinonimo);
							_a.descripcion=nuevaDescripcion;
						}
						// No se pueden agregar dos antecedentes iguales en la presentación
						// El que aparezca mas de una vez se toma como el mismo
						if (!p.antecedentes.containsKey(valores[i])) 
							p.antecedentes.put(valores[i],_a);
						else 
							((_Antecedente)p.antecedentes.get(valores[i])).descripcion=_a.descripcion; // GUARDA EL TEXTO DEL ANTECEDENTE TAMBUEN SI ES NULO
					}//for
					// Y si no vienen, quiere decir que no vienen las llaves: antecfam.antecedente.[idx_pariente]
				}
			}
		}		
		
		/* Segundo ciclo: lee los demas datos de cada pariente
		 * (otro antecedente, observaciones, nombre, parentesco y pariente)
		 */
		Enumeration e1=request.keys();
		while (e1.hasMoreElements()) {
			String key=(String)e1.nextElement();
			if (key.startsWith("antecfam")) {				
				String[] nombre_par=key.split("\\.");
				String nombre_param=nombre_par[1];
				String idx_pariente=nombre_par[2];
				String value=(String)request.get(key);
									
				// Non-empty free text becomes the condition with code 0, replacing any earlier one
				// for this relative.
				if (nombre_param.equals("otro_antecedente_texto")) {						
					if (value.length()>0) {
						// Every index seen here already has an entry from the first pass, so these
						// lookups never return null.
						_Pariente p=(_Pariente)antecedentesParientesIngresados.get(idx_pariente);												
						_Antecedente _a=new _Antecedente();
						_a.sinonimo="0"; // Otro antecedente
						_a.descripcion=value;
						p.antecedentes.put("0",_a);
					}					
				}
				else if (nombre_param.equals("observacion" )) {					
					if (value!=null && value.length()>0) {
						_Pariente p=(_Pariente)antecedentesParientesIngresados.get(idx_pariente);
						// nombre_par[3] is the condition code; an observation for a condition that
						// was not ticked finds nothing and is dropped.
						_Antecedente a=(_Antecedente)p.antecedentes.get(nombre_par[3]);
						if (a!=null) {
							a.observacion=value;
						}
					}
				}
				else if (nombre_param.equals("nombre_familiar")) {
					// Only the first of several ';'-separated values is kept. A value that is only
					// ';', which splits into an empty array and so stays as is, or only blanks,
					// ends as N/A.
					String[] valores=value.split(";");
					if (valores.length>1) value=valores[0];					
					if (value.length()>0) {
						_Pariente p=(_Pariente)antecedentesParientesIngresados.get(idx_pariente);						
						p.nombre=value;
						if (p.nombre.trim().length()==0 || p.nombre.equals(";") || p.nombre.replaceAll(";","").length()==0) p.nombre="N/A";
					}					
				}
				else if (nombre_param.equals("parentesco")) { 
					  String[] valores=value.split(";");
					  if (valores.length>1) value=valores[0];
				  
				  if (value.length()>0) {
					  _Pariente p=(_Pariente)antecedentesParientesIngresados.get(idx_pariente);
					  p.parentesco=new _Parentesco();
					  // Kinship copies arrive as <id>p<n>; the part before p is kept, so 7p3
					  // becomes 7.
					  if (value.indexOf("p")>-1) {						  
						  value=value.split("p")[0]; // el parentesco puede venir como id_parentesco+"p"+n
					  }
					  p.parentesco.sinonimo=value;
				  }
				}
				else if (nombre_param.equals("pariente")) { 
					  String[] valores=value.split(";");
					  if (valores.length>1) value=valores[0];
				  
				  if (value.length()>0) {
					  _Pariente p=(_Pariente)antecedentesParientesIngresados.get(idx_pariente);					  
					  // A stored relative's id replaces the placeholder; an empty value, as sent
					  // by empty entries, keeps the negative id.
					  p.sinonimo=value;
				  }
				}
				
			}			
		}
		
		// Elimina los parientes sin antecedentes o sin parentesco
		Enumeration api=antecedentesParientesIngresados.keys();
		while (api.hasMoreElements()) {
			String key=(String)api.nextElement();
			_Pariente p=(_Pariente)antecedentesParientesIngresados.get(key);
			// An entry needs at least one condition and a kinship to be saved.
			if (p.antecedentes==null || p.antecedentes.size()==0 || p.parentesco==null) {
				antecedentesParientesIngresados.remove(key);						
			}
		}

		/*
		  Hay que volver a las llaves originales
		*/
		Hashtable antecedentesParientesIngresados2=new Hashtable();
		api=antecedentesParientesIngresados.elements();
		while (api.hasMoreElements()) {
			_Pariente p=(_Pariente)api.nextElement();
			antecedentesParientesIngresados2.put(p.sinonimo,p);						
		}		
		return antecedentesParientesIngresados2;
	}

	/**
	 * Loads the patient's relatives with NUC_FN_GET_PARIENTES, then each relative's conditions
	 * with NUC_FN_GET_ANTEC_PARIENTE. One PLSQLFunction is reused, with function, types and
	 * parameters reset before each call. It reads hAntecedentesParentescos, so load must run
	 * first.
	 */
	private void cargaAntecedentesExistentesParientes(String paciente_sinonimo) {
		PLSQLFunction plsql=new PLSQLFunction();
		// Replaced on every call, so relatives from an earlier patient never mix in.
		hParientes=new Hashtable();
		
		plsql.init("parentescos","jdbc/ComunDS");
		OracleCachedRowSet rs=null;
		
		try {
			plsql.setFunction("NUC_FN_GET_PARIENTES");
			plsql.setTipos("INTEGER");
			plsql.setParametros(1,""+paciente_sinonimo);
			rs=plsql.execute();
			while (rs.next()) {
				String sinonimo=rs.getString("sinonimo");
				String sinonimo_parentesco=rs.getString("sinonimo_parentesco");
				String descripcion_parentesco=rs.getString("descripcion_parentesco");
				String nombre=rs.getString("nombre");
				_Pariente _p=new _Pariente();
				_p.nombre=nombre;
				_p.sinonimo=sinonimo;
				_p.parentesco=new _Parentesco();
				_p.parentesco.sinonimo=sinonimo_parentesco;
				_p.parentesco.descripcion=descripcion_parentesco;
				hParientes.put(sinonimo,_p);
			}
		} catch (SQLException ex) {
			System.err.println("NUC_FN_GET_PARIENTES: SQLException en AntecedentesFamiliares en modulo:"+ex.getMessage());
			// Null signals the failure to callers; generaXMLDatosLlenados stops on it.
			hParientes=null;
			return;
		} finally {
			if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
		}
		
		Enumeration enumeration=hParientes.elements();
		while (enumeration.hasMoreElements()) {
			_Pariente _p=(_Pariente) enumeration.nextElement();
			_p.antecedentes=new Hashtable();
			try {
				plsql.setFunction("NUC_FN_GET_ANTEC_PARIENTE");
				plsql.setTipos("INTEGER");
				plsql.setParametros(1,""+_p.sinonimo);
				rs=plsql.execute();
				while (rs.next()) {
					String r_sinonimo_antecedente=rs.getString("sinonimo_antecedente");
					String r_otro_antecedente=rs.getString("otro_antecedente");
					String r_observacion=rs.getString("observacion");
					_Antecedente _a=null;
					// A stored condition is kept only if its code is in the catalogue of the
					// relative's kinship, taking the catalogue description, or if its code is 0,
					// taking the stored free text; any other row is ignored.
					Hashtable hAntecedentesEstePariente=(Hashtable) hAntecedentesParentescos.get(_p.parentesco.sinonimo);
					if (hAntecedentesEstePariente.containsKey(r_sinonimo_antecedente)) {
						_a=new _Antecedente();
						_a.sinonimo=r_sinonimo_antecedente;
						_a.descripcion=((_Antecedente) hAntecedentesEstePariente.get(r_sinonimo_antecedente)).descripcion;
					} else if (r_sinonimo_antecedente.equals("0")) {
						_a=new _Antecedente();
						_a.sinonimo="0";
						_a.descripcion=r_otro_antecedente;
					}
					if (_a!=null) {
						_p.antecedentes.put(_a.sinonimo,_a);
						_a.observacion=r_observacion;						
					}
				}
			} catch (SQLException ex) {
				// A failure for one relative is printed and leaves it with no conditions, without
				// stopping the others.
				System.err.println("NUC_FN_GET_ANTEC_PARIENTE: SQLException en AntecedentesFamiliares en modulo:"+ex.getMessage());
			} finally {
				if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
			}
		}		
	}
	
	/**
	 * Matches form data to what is already stored, then re-keys both levels of tables, because
	 * sinonimo values may have changed while the old keys remained.
	 */
	void consolidarAntecedentes(Hashtable antecedentesParientesIngresados) {
		Enumeration parientes=antecedentesParientesIngresados.elements();
		while (parientes.hasMoreElements()) {
			_Pariente p=(_Pariente)parientes.nextElement();
			
			// Only new relatives, whose placeholder id starts with a minus, are matched. The first
			// stored relative with the same kinship and the same name, ignoring case and other
			// than N/A, lends its id, so the relative is updated instead of created twice.
			if (p.sinonimo.startsWith("-")) {
				Enumeration parientesExistentes=hParientes.elements();
				while (parientesExistentes.hasMoreElements()) {
					_Pariente p2=(_Pariente)parientesExistentes.nextElement();
					if (!p.nombre.equalsIgnoreCase("N/A") && p2.nombre.equalsIgnoreCase(p.nombre) && p2.parentesco.sinonimo.equals(p.parentesco.sinonimo)) {
						p.sinonimo=p2.sinonimo;
						break;
					}
				}
			}
			
			Enumeration antecedentes=p.antecedentes.elements();
			while (antecedentes.hasMoreElements()) {
				_Antecedente a=(_Antecedente)antecedentes.nextElement();
				// A typed new disease is given the catalogue code whose description matches
				// ignoring case; a null description matches nothing, and the code stays N<k>.
				if (a.sinonimo.startsWith("N")) {
					Enumeration antecedentesExistentes=((Hashtable)hAntecedentesParentescos.get(p.parentesco.sinonimo)).elements();
					while (antecedentesExistentes.hasMoreElements()) {
						_Antecedente a2=(_Antecedente)antecedentesExistentes.nextElement();
						if (a2.descripcion.equalsIgnoreCase(a.descripcion)) {
							a.sinonimo=a2.sinonimo;
							// sin break: se guarda el ultimo encontrado con la misma descripcion
						}
					}
				}				
			}
			
		}
		//UN GRAN PROBLEMA SI SE MANEJA EN LA MISMA HASHTABLE!!!
		
		Vector temp=new Vector();
		// Values are copied to a Vector before the table is cleared and refilled, so the keys
		// follow the updated sinonimo; two relatives ending with the same id collapse into the
		// last one put.
		Enumeration elements=antecedentesParientesIngresados.elements();
		while (elements.hasMoreElements()) {		  
		  _Pariente p=(_Pariente)elements.nextElement();
		  temp.add(p);
		}
		antecedentesParientesIngresados.clear();
		for (int i=0; i<temp.size(); i++) {
		  _Pariente p=(_Pariente)temp.get(i);
		  antecedentesParientesIngresados.put(p.sinonimo, p);
		  
		  Vector temp2=new Vector();
		  Enumeration elements2=p.antecedentes.elements();
		  while (elements2.hasMoreElements()) {
		    _Antecedente a=(_Antecedente)elements2.nextElement();
		    temp2.add(a);
		  }
		  // Same clear-and-refill for the relative's conditions, so merged disease codes become
		  // their keys and duplicates collapse into the last one put.
		  p.antecedentes.clear();
		  for (int j=0; j<temp2.size(); j++) {
		    _Antecedente a2=(_Antecedente)temp2.get(j); 
		    p.antecedentes.put(a2.sinonimo, a2);
		  }
		}
	}
	
	/**
	 * Calls NUC_FN_SET_PARENTESCO with patient, kinship, name and user, and returns
	 * r_pariente_sinonimo from the first row. It returns -1 when no row comes back or the call
	 * throws, which the caller turns into an exception.
	 */
	private int saveNuevoPariente(String paciente_sinonimo,String parentesco_sinonimo,String nombre, String usuario)  {
		PLSQLFunction plsql=new PLSQLFunction();
		plsql.init("parentescos","jdbc/ComunDS");
		OracleCachedRowSet rs=null;
		try {
			plsql.setFunction("NUC_FN_SET_PARENTESCO");
			plsql.setTipos("INTEGER,INTEGER,VARCHAR,VARCHAR");
			plsql.setParametros(1,""+paciente_sinonimo);
			plsql.setParametros(2,""+parentesco_sinonimo);
			plsql.setParametros(3,nombre);
			plsql.setParametros(4,usuario);
			rs=plsql.execute();
			if (rs.next()) {
				int sinonimo_pariente=rs.getInt("r_pariente_sinonimo");
				return sinonimo_pariente;			
			} else {
				System.err.println("No fue posible asociar paciente y pariente");
				return -1;
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			return -1;
		} finally  {
			if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
		}		
	}	
	
	/**
	 * Calls NUC_FN_ADD_ANTE_GRUPO with kinship, description and user, and returns the first column
	 * of the first row, or -1 as a string when no row comes back or the call throws.
	 */
	private String creaNuevoAntecedente(String parentesco, String descripcion,String usuario) {
		PLSQLFunction plsql=new PLSQLFunction();
		plsql.init("parentescos","jdbc/ComunDS");
		OracleCachedRowSet rs=null;
		try {
			plsql.setFunction("NUC_FN_ADD_ANTE_GRUPO");
			plsql.setTipos("VARCHAR,VARCHAR,VARCHAR");
			plsql.setParametros(1,""+parentesco);
			plsql.setParametros(2,descripcion);
			plsql.setParametros(3,usuario);
			rs=plsql.execute();
			if (rs.next()) {
				String sinonimo=rs.getString(1);
				return sinonimo;
			} else {
				System.err.println("No fue posible agregar antecedente");
				return "-1";
			}
		} catch (SQLException ex) {
			ex.printStackTrace(System.err);
			return "-1";
		} finally {
			if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
			// TODO: Preguntar cual es el mensaje bueno para borrar la cache
			Hashtable vaciarCache=new Hashtable();
			try {
				vaciarCache.put("name","Antecedentes");
				vaciarCache.put("method","vaciarCache");
				InvocadorWS.invocaWS(vaciarCache);
			} catch (Exception ex) {
				ex.printStackTrace(System.err);	
			}
		}		
	}
	
	/**
	 * Calls NUC_FN_DEL_PARENTESCO with the relative id and user; errors are printed and not passed
	 * on, so the save continues.
	 */
	private void deleteParentesco(String pariente_sinonimo, String usuario)  {
		PLSQLFunction plsql=new PLSQLFunction();
		plsql.init("parentescos","jdbc/ComunDS");
		OracleCachedRowSet rs=null;
		
		try {
			plsql.setFunction("NUC_FN_DEL_PARENTESCO");
			plsql.setTipos("INTEGER,VARCHAR");
			plsql.setParametros(1,""+pariente_sinonimo);
			plsql.setParametros(2,usuario);
			plsql.execute();			
		} catch (SQLException ex) {
			System.err.println("NUC_FN_DEL_PARENTESCO: SQLException en AntecedentesFamiliares en modulo:"+ex.getMessage());						
		} finally {
			if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
		}		
	}
	
	/**
	 * Calls NUC_FN_DEL_ANTEC_PARIENTE for one condition of one relative; errors are only printed.
	 */
	private void deleteAntecedentePariente(String antecedente_sinonimo, String pariente_sinonimo, String antecedente_descripcion, String usuario) {
		PLSQLFunction plsql=new PLSQLFunction();
		plsql.init("parentescos","jdbc/ComunDS");
		OracleCachedRowSet rs=null;
		try {
			plsql.setFunction("NUC_FN_DEL_ANTEC_PARIENTE");
			plsql.setTipos("INTEGER,INTEGER,VARCHAR,VARCHAR");
			plsql.setParametros(1,""+antecedente_sinonimo);
			plsql.setParametros(2,""+pariente_sinonimo);
			// Positions 3 and 4 take the user and then the description, the reverse of this
			// method's argument order.
			plsql.setParametros(3,usuario);
			plsql.setParametros(4,antecedente_descripcion);
			plsql.execute();			
		} catch (SQLException ex) {
			System.err.println("NUC_FN_DEL_ANTEC_PARIENTE: SQLException en AntecedentesFamiliares en modulo:"+ex.getMessage());
		} finally {
			if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
		}		
	}

	/**
	 * Calls NUC_FN_SET_ANTEC_PARIENTE with code, relative id, user, other-condition text and
	 * observation, in that order; errors are printed and not passed on.
	 */
	private void saveAntecedentePariente(String antecedente_sinonimo, String pariente_sinonimo, String otro_antecedente, String observacion, String usuario) {
		PLSQLFunction plsql=new PLSQLFunction();
		plsql.init("parentescos","jdbc/ComunDS");
		OracleCachedRowSet rs=null;
		try {
			plsql.setFunction("NUC_FN_SET_ANTEC_PARIENTE");
			plsql.setTipos("INTEGER,INTEGER,VARCHAR,VARCHAR,VARCHAR");
			plsql.setParametros(1,""+antecedente_sinonimo);
			plsql.setParametros(2,""+pariente_sinonimo);
			plsql.setParametros(3,usuario);
			plsql.setParametros(4,otro_antecedente);
			plsql.setParametros(5,observacion);
			plsql.execute();			
		} catch (SQLException ex) {
			System.err.println("NUC_FN_SET_ANTEC_PARIENTE: SQLException en AntecedentesFamiliares en modulo:"+ex.getMessage());
		} finally {
			if (rs!=null) try {rs.close(); rs=null;} catch (SQLException ex) {ex.printStackTrace(System.err);}
		}
	}
}
