/*
 * Builds patient and biopsy data for a form module. getBiopsiaPorNumero looks up a biopsy by
 * number through four database functions: biopsy data, previous biopsies, bed and person data. It
 * packs what it finds into one URL-style query string, returned in a Hashtable under "parametros"
 * alongside a few loose fields. getDocumentoPacienteBiopsia parses such a string back into an XML
 * document, and actualizaRegistro chains the two: it reads numero_biopsia from a document,
 * rebuilds the patient sections and swaps them in. The instance methods serve the module inside a
 * form, using the fields set by procesa and the inherited name and subfields; the static methods
 * share no state.
 */
package cl.puc.med.isuc.modulos;

import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.campos.CampoISUC;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Module registered with the superclass under the key "paciente-apa"; its button attributes are
 * read from the configuring element in procesa.
 */
public class PacienteAPA extends Modulo {
    /**
     * Horizontal offset copied verbatim from the botonx attribute and written as the CSS left
     * value in getHTML; an absent attribute gives an empty string, since DOM getAttribute returns
     * "" for it.
     */
    private String botonx;
    private String botony;
    private String textoBoton;
    
    public PacienteAPA() {
        super("paciente-apa");
        
    }
    
    /**
     * Lets the superclass read the common settings first, then copies the three button attributes
     * from the same element, so getHTML sees the offset only after this has run.
     */
    public void procesa(Element e) {
	super.procesa(e);
	this.textoBoton = e.getAttribute("textoBoton");
	this.botonx = e.getAttribute("botonx");
	this.botony = e.getAttribute("botony");
    }
    
    /**
     * Returns only an empty, absolutely positioned div whose id joins "div_boton" with the module
     * name, e.g. name "x" gives id div_botonx.
     */
    public StringBuffer getHTML() {     
        config.getParameter(this.nombre + ".URL");
        config.getParameter(this.nombre + ".estilo");
        
	StringBuffer sb = new StringBuffer();
	sb.append("<div id='div_boton" + this.nombre + "'");
	sb.append(" style='position:absolute; left:" + this.botonx + ";'>");
	sb.append("</div>");
	
	return sb;

    }
     public void dataBind( Document data ) {
        /*
         * No es requerido en módulos
         */
    }
    
    /*
     * Genera el XML con los datos llenados por el usuario de los 
     * módulos para enviarlo a imprimir.
     */
    public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
        

        // Only subfields whose names start with "paciente." or "biopsia." are written; all others
        // are skipped, and an empty subfield list writes nothing.
        if( this.subCampos.size() > 0 ) {
            Enumeration e = this.subCampos.elements();
            //Entra a cada subCampo
            while( e.hasMoreElements() ) {
                //Obtiene el CampoISUC
                CampoISUC n = (CampoISUC)e.nextElement();
                String nom = n.getName();
                if( nom.startsWith("paciente.") ||
                    nom.startsWith("biopsia.") ) {
                    
                    // The name is read before this call and set back after it, so the subfield
                    // ends with the name it had on entry whatever the call did to it.
                    n.generaXMLDatosLlenados(raiz,request);
                    n.setName(nom);
                }
            }
        }
    }
    
    /**
     * Returns null when no biopsy row matches, when paciente_sinonimo is null, when the person
     * lookup finds no row, or when the previous-biopsy or bed query fails. An SQLException from
     * the first or the person query is logged and also leaves the result null.
     */
    public static Hashtable getBiopsiaPorNumero( String nbiopsia ) {
        Hashtable resultado = null;
        boolean existeBiopsia = false;
        // The requested number is used twice: as the only argument of the biopsy function and as
        // the second argument of the previous-biopsy function.
        String correlativo = nbiopsia;
        PLSQLFunction plsql = new PLSQLFunction();
        plsql.init("ISUC", "jdbc/INFORMESCoreDS");
        plsql.setFunction("ISUC_FN_DATOS_BIOPSIA");
        plsql.setTipos("INTEGER");
        plsql.setParametros(1,correlativo);
        OracleCachedRowSet ocrs = null;
        OracleCachedRowSet ocrsPaciente = null;
        
        // Query string that every lookup below appends to as &name=value pairs. Free-text values
        // are URL-encoded, while the numeric keys, fecha_ingreso and cama are appended as they
        // come.
        String rutaParametros = "proc=modulo&modulo=paciente-biopsia";
        
        try {
            ocrs = plsql.execute();
            Vector<Hashtable> vecBiopsias = new Vector<Hashtable>();
            // Only the first row of the biopsy result is read; any further rows are ignored.
            if( ocrs.next() ) {
                existeBiopsia = true;
                
                // Read by position (third column), unlike the other columns, which are read by
                // name; it is the person key passed to the previous-biopsy and person lookups.
                String paciente_sinonimo = ocrs.getString(3);
                int numero_biopsia = ocrs.getInt("numero_biopsia");
                int correlativo_ingreso = ocrs.getInt("correlativo_ingreso");
                int numero_estadia = ocrs.getInt("numero_estadia");
                String fecha_muestra=ocrs.getString("fecha_muestra");
                String procedencia = ocrs.getString("lugar");
                String med_referencia = ocrs.getString("med_referencia");
                String muestra = ocrs.getString("muestra");
                // Replaced with character references before URL encoding. The '&' of each
                // reference is then percent-encoded ("a<b" becomes "a&lt;b", then "a%26lt%3Bb").
                // This keeps it from being split, and it arrives as an entity inside the XML text
                // built later.
                if( muestra != null ) {
                    muestra = muestra.replaceAll("&","&amp;");
                    muestra = muestra.replaceAll("<","&lt;");
                    muestra = muestra.replaceAll("'","&#39;");
                    muestra = muestra.replaceAll("\"","&#34;");
                    muestra = muestra.replaceAll("\\n","&#10;");
                }
                String antecedentes = ocrs.getString("antecedentes");
                if( antecedentes != null ) {
                    antecedentes = antecedentes.replaceAll("&","&amp;");
                    antecedentes = antecedentes.replaceAll("<","&lt;");
                    antecedentes = antecedentes.replaceAll("'","&#39;");
                    antecedentes = antecedentes.replaceAll("\"","&#34;");
                    antecedentes = antecedentes.replaceAll("\\n","&#10;");
                }
                String doctor_staff = ocrs.getString("doctor_staff");
                if( doctor_staff != null ) {
                    doctor_staff = doctor_staff.replaceAll("&","&amp;");
                    doctor_staff = doctor_staff.replaceAll("<","&lt;");
                    doctor_staff = doctor_staff.replaceAll("'","&#39;");
                    doctor_staff = doctor_staff.replaceAll("\"","&#34;");
                    doctor_staff = doctor_staff.replaceAll("\\n","&#10;");
                }
                String doctor_becado = ocrs.getString("doctor_becado");
                if( doctor_becado != null ) {
                    doctor_becado = doctor_becado.replaceAll("&","&amp;");
                    doctor_becado = doctor_becado.replaceAll("<","&lt;");
                    doctor_becado = doctor_becado.replaceAll("'","&#39;");
                    doctor_becado = doctor_becado.replaceAll("\"","&#34;");
                    doctor_becado = doctor_becado.replaceAll("\\n","&#10;");
                }
                String fecha_ingreso = ocrs.getString("fecha_ingr");
                
                // Every Java platform must support UTF-8, so the catch below is not expected
                // to run; it only logs.
                try {            
                    
                    // These three pairs are always appended; each later pair is added only when
                    // its column is not null.
                    rutaParametros += "&paciente_sinonimo="+paciente_sinonimo;
                    rutaParametros += "&numero_biopsia="+numero_biopsia;
                    rutaParametros += "&correlativo_ingreso="+correlativo_ingreso;
                    if( procedencia != null ) {
                        rutaParametros += "&procedencia="+ URLEncoder.encode(procedencia,"UTF-8");
                    }
                    if( med_referencia != null ) {
                        rutaParametros += "&med_referencia="+ URLEncoder.encode(med_referencia,"UTF-8");
                    }
                    if( muestra != null ) {
                        rutaParametros += "&muestra=" + URLEncoder.encode(muestra,"UTF-8");
                    }
                    if( antecedentes != null ) {
                        rutaParametros += "&antecedentes=" + URLEncoder.encode(antecedentes,"UTF-8");
                    }
                    if( doctor_staff != null ) {
                        rutaParametros += "&doctor_staff=" + URLEncoder.encode(doctor_staff,"UTF-8");
                    }
                    if( doctor_becado != null ) {
                        rutaParametros += "&doctor_becado=" + URLEncoder.encode(doctor_becado,"UTF-8");
                    }
                    if( fecha_ingreso != null ) {
                        rutaParametros += "&fecha_ingreso="+fecha_ingreso;
                    }
                }
                catch( UnsupportedEncodingException uee ) {
                    uee.printStackTrace(System.err);
                }
                
                PLSQLFunction plsql2 = new PLSQLFunction();
                plsql2.init("ISUC", "jdbc/INFORMESCoreDS");
                plsql2.setFunction("ISUC_FN_BIOPSIAS_PREVIAS" );
                plsql2.setTipos( "NUMERIC,NUMERIC");
                // Both arguments are passed as strings while typed NUMERIC: the person key and the
                // requested biopsy number.
                plsql2.setParametros( 1, "" + paciente_sinonimo );
                plsql2.setParametros( 2, "" + correlativo );
                OracleCachedRowSet rs = null;
                String biopsias_previas = "";
                try {
                    rs = plsql2.execute();
                    
                    // Rows are joined with "/", e.g. rows 101 and 205 give "101/205", and then the
                    // prefix "Biopsias Previas : " is added. No rows gives the fixed
                    // no-previous-biopsies sentence instead.
                    if( rs.next() ) {
                        biopsias_previas = rs.getString(1);
                    }
                    while( rs.next() ) {
                        biopsias_previas += "/"+rs.getString(1);
                    }
                    
                    if( biopsias_previas != null && biopsias_previas.length() > 0 ) {
                        biopsias_previas = "Biopsias Previas : " + biopsias_previas;
                    }
                    else {
                        biopsias_previas = "Paciente No posee Biopsias Previas en este Servicio.";
                    }
                }
                catch( SQLException e ) {
                    // A failure here abandons the whole lookup with null rather than just leaving
                    // out the biop_previas pair.
                    System.err.println("SQLException en biopsias previas:" + e.getMessage());
                    return null;
                }
                
                try {
                    if( biopsias_previas != null ) {
                        rutaParametros += "&biop_previas=" + URLEncoder.encode(biopsias_previas,"UTF-8");
                    }
                }
                catch( UnsupportedEncodingException uee ) {
                    uee.printStackTrace(System.err);
                }
                
                try {
                    // If encoding fails, the raw date is appended instead, so the pair is still
                    // present.
                    if( fecha_muestra != null ) {
                        rutaParametros+= "&fecha_muestra="+URLEncoder.encode(fecha_muestra,"UTF-8");
                    }
                }
                catch( UnsupportedEncodingException e ) {
                    System.err.println(e.getMessage());
                    if( fecha_muestra != null ) {
                        rutaParametros += "&fecha_muestra="+fecha_muestra;
                    }
                }
                
                
                
                PLSQLFunction plsql3 = new PLSQLFunction();
                plsql3.init("ISUC", "jdbc/INFORMESCoreDS");
                plsql3.setFunction("ISUC_FN_CAMA_BIOPSIA");
                plsql3.setTipos("NUMERIC");
                // numero_estadia from the biopsy row selects the bed; cama is added only when the
                // first row holds a non-empty value, and it is not URL-encoded.
                plsql3.setParametros(1,""+numero_estadia);
                OracleCachedRowSet rscama = null;
                String codigo_cama = "";
                try {
                    rscama = plsql3.execute();
                    if( rscama.next() ) {
                        codigo_cama = rscama.getString(1);
                    }
                    
                    if( codigo_cama != null && codigo_cama.length() > 0 ) {
                        rutaParametros += "&cama=" + codigo_cama;
                    }
                }
                catch( SQLException e ) {
                    System.err.println("SQLException al optener codigo cama:" + e.getMessage());
                    return null;
                }
                
                // Without a person key no person data is fetched, and the method returns null even
                // though the biopsy itself was found.
                if( paciente_sinonimo != null ) {
                    PLSQLFunction plsql4 = new PLSQLFunction();
                    plsql4.init("ISUC", "jdbc/INFORMESCoreDS");
                    plsql4.setFunction("ISUC_FN_DATOS_PERSONA");
                    plsql4.setTipos("NUMERIC");
                    plsql4.setParametros(1,paciente_sinonimo);
                    ocrsPaciente = plsql4.execute();
                    if( ocrsPaciente.next() ) {
                        ResultSetMetaData ormtdt = ocrsPaciente.getMetaData();
                        
                        // Every non-null column of the person row becomes a pair named by its
                        // lower-cased column name. getDocumentoPacienteBiopsia later reads keys
                        // such as nombres, apaterno, amaterno, rut, ficha and fecha_nacimiento by
                        // those names.
                        for( int k=1;k<=ormtdt.getColumnCount();k++ ) {
                            Object o = ocrsPaciente.getObject(k);
                            if( o != null ) {
                                try {
                                    rutaParametros += "&" + ormtdt.getColumnName(k).toLowerCase()+ "=" + URLEncoder.encode(o.toString(),"UTF-8");
                                }
                                catch( UnsupportedEncodingException e ) {
                                    System.err.println(e.getMessage());
                                    rutaParametros += "&" + ormtdt.getColumnName(k).toLowerCase()+ "=" + o;
                                }
                            }
                        }
                        
                        // Columns 6, 4 and 5 are joined with single spaces in that order; string
                        // concatenation turns a null column into the text "null".
                        String nombrePaciente=ocrsPaciente.getString(6)+" "+ocrsPaciente.getString(4)+" "+ocrsPaciente.getString(5);
                        
                        resultado = new Hashtable();
                        
                        if( nombrePaciente != null ) {
                            resultado.put( "nombrePaciente",nombrePaciente);
                        }
                        
                        resultado.put( "paciente_sinonimo", new Integer(paciente_sinonimo));
                        resultado.put( "numero_biopsia", new Integer(numero_biopsia));
                        resultado.put( "correlativo_ingreso", new Integer(correlativo_ingreso));
                        if( fecha_muestra != null ) {
                            resultado.put( "fecha_muestra",fecha_muestra);
                        }
                        if( procedencia != null ) {
                            resultado.put( "procedencia",procedencia);
                        }
                        if( med_referencia != null && med_referencia.length() > 0 ) {
                            resultado.put( "med_referencia",med_referencia);
                        }
                        if( biopsias_previas != null ) {
                            resultado.put( "biopsias_previas",biopsias_previas);
                        }
                        if( fecha_ingreso != null ) {
                            resultado.put("fecha_ingreso",fecha_ingreso);
                        }
                        if( rutaParametros != null ) {
                            // The full query string, prefix included, is what actualizaRegistro
                            // passes on to getDocumentoPacienteBiopsia.
                            resultado.put("parametros",rutaParametros);
                        }
                    }
                    ocrsPaciente.close();
                }
                
            }
        }
        catch( SQLException e ) {
            System.err.println("SQLException al recuperar datos desde PacienteEstadia:"+e.getMessage());
            e.printStackTrace(System.err);
        }
        
        return resultado;
    }
    
    public static Document getDocumentoPacienteBiopsia( String param ) {
        
        // Splits on "&" and then each piece on "=", keeping only pieces that have a value, so
        // "cama=" or a bare "proc" are dropped. Values are URL-decoded but keys are not, and a
        // later duplicate key overwrites an earlier one. Encoded values carry "=" as %3D, so they
        // survive the split.
        String[] _params = param.split("&");
        Hashtable params = new Hashtable();
        for( int k=0;k<_params.length;k++ ) {
            String[] par = _params[k].split("=");
            if( par != null && par.length > 1 ) {
                try {
                    par[1] = URLDecoder.decode(par[1],"UTF-8");
                }
                catch( UnsupportedEncodingException e ) {
                    System.err.println("UnsupportedEncodingException en getDocumentoPacienteEstadia:" + e.getMessage());
                }
                params.put(par[0],par[1]);
            }
        }
        
        StringBuffer XML = new StringBuffer();
        XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
        if( (String)params.get("paciente_sinonimo") != null ) {
            // paciente_sinonimo becomes the sinonimo attribute of the root data element.
            XML.append("<data sinonimo=\"" + (String)params.get("paciente_sinonimo") + "\">\n");
        }
        // Values are inserted as decoded text; the names and procedencia are escaped for XML. A
        // missing key leaves its element out.
        if( (String)params.get("fecha_ingreso") != null ) {
            XML.append("<fecha_ingreso>" + (String)params.get("fecha_ingreso") + "</fecha_ingreso>\n");
        }
        XML.append(" <paciente>\n");
        // Always emitted, even empty when all three parts are missing; getNombreCompleto orders
        // the parts apaterno, amaterno, nombres.
        XML.append("  <nombre_completo>" + getNombreCompleto( (String)params.get("nombres"),
        (String)params.get("apaterno"),
        (String)params.get("amaterno") ).replaceAll("&","&amp;").replaceAll("<","&lt;") + "</nombre_completo>\n" );
        if( (String)params.get("rut") != null ) {
            XML.append("  <rut>" + (String)params.get("rut") + "</rut>\n");
        }
        if( (String)params.get("procedencia") != null ) {
            XML.append("  <procedencia>" + ((String)params.get("procedencia")).replaceAll("&","&amp;").replaceAll("<","&lt;") + "</procedencia>");
        }
        // Today's date is formatted as dd-MM-yyyy and passed with fecha_nacimiento to
        // PacienteEstadia.calculaEdad; the edad element is always written.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date d = new Date();
        String fecha_actual = sdf.format(d);
        XML.append("  <edad>" + PacienteEstadia.calculaEdad( (String)params.get("fecha_nacimiento"),
        fecha_actual) + "</edad>\n");
        if( (String)params.get("ficha") != null ) {
            XML.append("  <ficha>" + (String)params.get("ficha") + "</ficha>\n");
        }
        if( (String)params.get("cama") != null ) {
            XML.append("  <cama>" + (String)params.get("cama") + "</cama>\n");
        }
        XML.append(" </paciente>\n");
        // The medico element, which wraps only a nombre, appears only when med_referencia is
        // present.
        if( (String)params.get("med_referencia") != null ) {
            XML.append(" <medico>");
            XML.append("  <nombre>" + ((String)params.get("med_referencia")).replaceAll("&","&amp;").replaceAll("<","&lt;") + "</nombre>");
            XML.append(" </medico>");
        }
        if( (String)params.get("fecha_muestra") != null ) {
            XML.append(" <fecha_muestra>" +(String)params.get("fecha_muestra") + "</fecha_muestra>");
        }
        if( (String)params.get("muestra") != null ) {
            // muestra, antecedentes and both doctor values arrive already entity-escaped by
            // getBiopsiaPorNumero, so they are appended without further escaping.
            XML.append(" <muestra>" + (String)params.get("muestra") + "</muestra>");
        }
        if( (String)params.get("antecedentes") != null ) {
            XML.append(" <antecedentes>" + (String)params.get("antecedentes") + "</antecedentes>");
        }
        if( (String)params.get("doctor_staff") != null ) {
            XML.append(" <doctor>" + (String)params.get("doctor_staff") + "</doctor>");
        }
        if( (String)params.get("doctor_becado") != null ) {
            XML.append(" <doctor2>" + (String)params.get("doctor_becado") + "</doctor2>");
        }
        XML.append("</data>");
        // Util.getDocumentFromString parses the assembled text; actualizaRegistro copies sections
        // from the returned Document.
        return Util.getDocumentFromString(XML.toString());
    }
    
    /**
     * Joins apaterno, amaterno and nombres with single spaces, skipping nulls. For example,
     * ("Ana","Soto","Rojas") gives "Soto Rojas Ana"; a missing apaterno leaves a leading space, as
     * in " Rojas Ana".
     */
    public static String getNombreCompleto( String nombres, String apaterno, String amaterno ) {
        String nombreCompleto = "";
        if( apaterno != null ) {
            nombreCompleto += apaterno;
        }
        if( amaterno != null ) {
            nombreCompleto += " " + amaterno;
        }
        if( nombres != null ) {
            nombreCompleto += " " + nombres;
        }
        return nombreCompleto;
    }
    
    /**
     * Refreshes docXML in place only when it holds exactly one numero_biopsia element. Zero or
     * several such elements, an unknown number or a failed lookup leave the document unchanged.
     */
    public static void actualizaRegistro( Document docXML ) {
        NodeList nl = docXML.getElementsByTagName("numero_biopsia");
        if( nl.getLength() > 0 ) {
            NodeList nbiops = docXML.getElementsByTagName("numero_biopsia");
            if( nbiops.getLength() == 1 ) {
                Node n = nbiops.item(0);
                // An empty numero_biopsia leaves docXML untouched.
                String nbiop = n.getFirstChild() != null ? n.getFirstChild().getNodeValue() : null;
                if( nbiop != null ) {   
                    Hashtable biopsia = getBiopsiaPorNumero(nbiop);
                    if( biopsia != null ) {
                        String param = (String)biopsia.get("parametros");
                        if( param != null ) {
                            Document docNuevo = getDocumentoPacienteBiopsia(param);
                            // Each named section of docXML is replaced by the same section of the
                            // newly built document. The fecha_ingreso element and the root's
                            // sinonimo attribute are not among the replaced sections.
                            Util.replaceNode(docXML, docNuevo, "paciente");
                            Util.replaceNode(docXML, docNuevo, "medico");
                            Util.replaceNode(docXML, docNuevo, "fecha_muestra");
                            Util.replaceNode(docXML, docNuevo, "muestra");
                            Util.replaceNode(docXML, docNuevo, "antecedentes");
                            Util.replaceNode(docXML, docNuevo, "doctor");
                            Util.replaceNode(docXML, docNuevo, "doctor2");
                        }
                    }
                }
            }
        }
    }  
}
