/*
 * Renders a button that opens the patient module in the browser, and through static helpers
 * refreshes the paciente part of a record from the data base. actualizaRegistro reads the single
 * sinonimo value from the record. getPersonaPorSinonimo runs the data base function for it and
 * packs the row both into a table and into a URL query string. getDocumentoPersonaWeb parses that
 * query string back into a small paciente document that replaces the record's node. A field
 * reaches that document only if its lowercase column name matches a key read there.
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

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Carga de pacientes e identificación de ellos con los datos de PersonaWeb
 *
 */
public class PersonaWeb extends Modulo{


    ////////////////////////////////////
    ////////////////////////////////////
    //Tags XML
    ////////////////////////////////////

    private String sinonimo;
    private String rut;
    private String fnac;
    private String edad;
    private String sexo;
    private String ficha;


    ////////////////////////////////////
    ////////////////////////////////////
    //Propiedades de la aplicación
    ////////////////////////////////////

    /**
     * Posición x del botón
     */
    String botonx;

    /**
     * Posición y del botón
     */
    String botony;

    String textoBoton;

    public PersonaWeb() {
      super("paciente");

    }


  
    /**
     * Runs the superclass processing first, then keeps the three button attributes of the
     * configuration element; getHTML uses whatever these hold, so procesa must run before it.
     */
    public void procesa(Element e) {
        super.procesa(e);
      botonx = e.getAttribute("botonx");
      botony = e.getAttribute("botony");
      textoBoton = e.getAttribute("textoBoton");
    }

    public StringBuffer getHTML(){

      // Server URL and style come from fixed personaweb configuration keys, not from the module
      // name as in the other button modules here.
      String servidor = config.getParameter("personaweb.URL");
      String estilo = config.getParameter("personaweb.estilo");
                       
      StringBuffer sb=new StringBuffer();
      sb.append(new StringBuffer("<div id='div_boton").append(nombre).append("'").toString());
      sb.append(new StringBuffer(" style='position:absolute; left:").append(botonx).append("px;").toString());
      // With botonx 10 and botony 20 the style becomes position:absolute; left:10px;top:20px; the
      // top part is left out only while botony is null.
      sb.append(botony != null ? new StringBuffer("top:").append(botony).append("px;").toString() : "");
      sb.append("'");
      sb.append(">");

      sb.append(new StringBuffer("<input type='button' value=' ").append(textoBoton).append(" ' onClick='abreModulo(").toString());
      sb.append(new StringBuffer("\"").append(servidor).append("\",").toString());
      sb.append(new StringBuffer("\"").append(estilo).append("\",").toString());
      sb.append(new StringBuffer("\"").append(tipo).append("\");return false;'/>").append("<br/>\n").toString());
      sb.append("</div>");
      return sb;
    }



    public void dataBind(Document data) {
    }



  /**
   * Delegates to every subfield in order; each field's name is saved before its own generation
   * call and set back afterwards, so a renaming done during that call does not stay on the field.
   */
  public void generaXMLDatosLlenados(Element raiz, Hashtable request){
    if(subCampos.size()>0){
      Enumeration e=subCampos.elements();
      while(e.hasMoreElements()){
        CampoISUC n=(CampoISUC)e.nextElement();
        String nom=n.getName();
        n.generaXMLDatosLlenados(raiz, request);
        n.setName(nom);
      }
    }
  }




    /**
     * Returns null when the synonym is null, when ISUC_FN_DATOS_PERSONA returns no row, or when an
     * SQLException occurs; otherwise a table with one entry per non-null column of the first row,
     * plus nombrePaciente and parametros.
     */
    public static Hashtable getPersonaPorSinonimo(String nsinonimo){

      Hashtable resultado = null;

      String persona_sinonimo = nsinonimo;


      OracleCachedRowSet ocrsPaciente = null;

      String rutaParametros="proc=modulo&modulo=paciente";

      try{

        if(persona_sinonimo != null){

          PLSQLFunction plsql = new PLSQLFunction();
          plsql.init("ISUC","jdbc/INFORMESCoreDS");
          plsql.setFunction("ISUC_FN_DATOS_PERSONA");
          plsql.setTipos( "NUMERIC");
          plsql.setParametros( 1, persona_sinonimo);


          ocrsPaciente = plsql.execute();

          if(ocrsPaciente.next()){

            resultado = new Hashtable();

            ResultSetMetaData ormtdt = ocrsPaciente.getMetaData();

            for (int k = 1; k  <= ormtdt.getColumnCount(); k++){

              Object o = ocrsPaciente.getObject(k);
              if (o != null) {
                try {
                  // Column names are lowercased because getDocumentoPersonaWeb looks values up by
                  // lowercase keys such as apaterno and fecha_nacimiento. A column nombres holding
                  // Ana María is appended as &nombres=Ana+Mar%C3%ADa, so the separators & and =
                  // cannot appear inside an encoded value.
                  resultado.put(ormtdt.getColumnName(k).toLowerCase(),o.toString());
                  rutaParametros+="&"+ormtdt.getColumnName(k).toLowerCase()+"="+URLEncoder.encode(o.toString(),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                  System.err.println(e.getMessage());
                  rutaParametros+="&"+ormtdt.getColumnName(k).toLowerCase()+"="+o;
                }
              }
            }

            // The display name is built by position from columns 6, 4 and 5 in that order, joined
            // by spaces, so it depends on the column order of the function's result; a null column
            // shows up as the text null.
            String nombrePaciente = new StringBuffer(String.valueOf(ocrsPaciente.getString(6))).append(" ").append(ocrsPaciente.getString(4)).append(" ").append(ocrsPaciente.getString(5)).toString();

            if(nombrePaciente != null){
              resultado.put("nombrePaciente", nombrePaciente);
            }

            if(rutaParametros != null){
              resultado.put("parametros", rutaParametros);
            }

          }
          ocrsPaciente.close();
        }
      }
      catch(SQLException e){
        System.err.println(new StringBuffer("SQLException al recuperar datos desde PersonaWeb:").append(e.getMessage()).toString());
        e.printStackTrace(System.err);

      }

      return resultado;

    }

    /**
     * Obtiene los datos de la persona recuperada desde Personaweb y actualiza el objeto XML
     * @param docXML
     */
    public static void actualizaRegistro(Document docXML){
      //Recuperar sinonimo, obtener datos desde la bd informes y reemplazar el nodo paciente
      NodeList nl = docXML.getElementsByTagName("paciente");
      // Nothing changes unless the record has a paciente element and exactly one sinonimo element
      // whose first child has a value; a missing or repeated sinonimo leaves the record as it is.
      if(nl.getLength() > 0){

        NodeList nsinon = docXML.getElementsByTagName("sinonimo");

        if(nsinon.getLength()==1){
          Node n=nsinon.item(0);
          Node texto=n.getFirstChild();
          String nsinonimo=texto != null ? texto.getNodeValue() : null;

          if(nsinonimo != null){
            Hashtable sinonimo = getPersonaPorSinonimo(nsinonimo);

            if(sinonimo != null){
              String param = (String)sinonimo.get("parametros");

              if(param!=null){
                Document docNuevo = getDocumentoPersonaWeb(param);
                Util.replaceNode(docXML, docNuevo, "paciente");
              }
            }

          }

        }
      }
    }



    /**
     * Conversión de los parámetros de la persona obtenidos desde PersonaWeb a un objeto DOM
     * @param param
     * @return
     */
    public static Document getDocumentoPersonaWeb(String param){
      Date fechaActual = new Date();
      SimpleDateFormat formato = new SimpleDateFormat ("dd-MM-yyyy");

      String cadenaFecha = formato.format(fechaActual);


      //Obtención de los parámetros
      String[] _params =  param.split("&");

      Hashtable params = new Hashtable();
      for(int k=0; k < _params.length; k++){

        // Each pair is split on =, and a pair with no value, such as sinonimo= or a bare key,
        // gives a one-element array and is skipped. Keys not read below, such as proc and modulo,
        // are stored anyway, and a repeated key keeps its last value.
        String[] par = _params[k].split("=");

        if(par != null && par.length>1){
          try{

            // Decoding reverses the URLEncoder step, turning + back into a space and %C3%AD into
            // í; if it fails, the still-encoded value is stored.
            par[1] = URLDecoder.decode(par[1],"UTF-8");

          }
          catch(UnsupportedEncodingException e){
            System.err.println(new StringBuffer("UnsupportedEncodingException en getDocumentoPersonaWeb:").append(e.getMessage()).toString());
          }

          params.put(par[0], par[1]);


        }

      }


      StringBuffer XML = new StringBuffer();
      XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
      XML.append("<data>\n");
      XML.append(" <paciente>\n");

      if(params.get("sinonimo") != null)
        XML.append(new StringBuffer("  <sinonimo>").append(PacienteEstadia.escapaXML((String)params.get("sinonimo"))).append("</sinonimo>\n").toString());
      if(params.get("rut") != null)
        XML.append(new StringBuffer("  <rut>").append(PacienteEstadia.escapaXML((String)params.get("rut"))).append("</rut>\n").toString());

      // nombre_completo is always written, even when nombres, apaterno and amaterno are all
      // missing and getNombreCompleto receives three nulls.
      XML.append(new StringBuffer("  <nombre_completo>").append(PacienteEstadia.escapaXML(PacienteEstadia.getNombreCompleto((String)params.get("nombres"),(String)params.get("apaterno"),(String)params.get("amaterno")))).append("</nombre_completo>\n").toString());

      if(params.get("fecha_nacimiento") != null)
        XML.append(new StringBuffer("  <fecha_nacimiento>").append(PacienteEstadia.escapaXML((String)params.get("fecha_nacimiento"))).append("</fecha_nacimiento>\n").toString());
      if(params.get("fono") != null)
        XML.append(new StringBuffer("  <fono>").append(PacienteEstadia.escapaXML((String)params.get("fono"))).append("</fono>\n").toString());

      if(params.get("sexo") != null)
        XML.append(new StringBuffer("  <sexo>").append(PacienteEstadia.escapaXML((String)params.get("sexo"))).append("</sexo>\n").toString());

      // edad is always written, computed from fecha_nacimiento and today's date, so calculaEdad
      // gets null when the birth date was not among the parameters.
      XML.append(new StringBuffer("  <edad>").append(PacienteEstadia.calculaEdad((String)params.get("fecha_nacimiento"), cadenaFecha)).append("</edad>\n").toString());

      XML.append(" </paciente>\n");

      XML.append("</data>\n");

      return Util.getDocumentFromString(XML.toString());
    }

}
