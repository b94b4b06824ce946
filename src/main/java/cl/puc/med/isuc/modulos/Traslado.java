/*
 * Renders a button for the traslado module and refreshes a record's stay and transfer data from
 * the data base. actualizaRegistro reads the single correlativo_estadia value and replaces the
 * paciente node with the stay document built by PacienteEstadia. Then, if the record names an
 * ocupación, it fetches the stay's transfers through getTrasladosEstadia and uses
 * getDocumentoTraslado to replace the ingreso and salida nodes with those of the matching
 * transfer. TrasladoEncontrado carries one transfer row between those methods.
 */
package cl.puc.med.isuc.modulos;

import cl.puc.med.isuc.Util;
import cl.puc.med.isuc.campos.CampoISUC;
import cl.puc.med.isuc.funciones.PLSQLFunction;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Traslado extends Modulo{

    private String botonx;
    private String botony;
    private String textoBoton;

    public Traslado() {
      super("traslado");
    }



    public void procesa(Element e){
      super.procesa(e);
      textoBoton = e.getAttribute("textoBoton");

      botonx = e.getAttribute("botonx");
      botony = e.getAttribute("botony");

    }

    public StringBuffer getHTML(){
      // As in ProfesionalEquipoMedico, URL and style come from keys built from the module name,
      // and only the left offset is set.
      String servidor = config.getParameter(new StringBuffer(String.valueOf(nombre)).append(".URL").toString());
      String estilo = config.getParameter(new StringBuffer(String.valueOf(nombre)).append(".estilo").toString());
                       
      StringBuffer sb=new StringBuffer();
      sb.append(new StringBuffer("<div id='div_boton").append(nombre).append("'").toString());
      sb.append(new StringBuffer(" style='position:absolute; left:").append(botonx).append(";'>").toString());

      sb.append(new StringBuffer("<input type='button' value=' ").append(textoBoton).append(" ' onClick='abreModulo(").toString());
      sb.append(new StringBuffer("\"").append(servidor).append("\",").toString());
      sb.append(new StringBuffer("\"").append(estilo).append("\",").toString());
      sb.append(new StringBuffer("\"").append(tipo).append("\");return false;'/>").append("<br/>\n").toString());
      sb.append("</div>");
      return sb;
    }



    public void dataBind(Document data) {
    }



  public void generaXMLDatosLlenados(Element raiz, Hashtable request){
    if(subCampos.size()>0){
      Enumeration e=subCampos.elements();
      while(e.hasMoreElements()){
        CampoISUC n=(CampoISUC)e.nextElement();
        String nom=n.getName();
        //Solo se generan los subcampos de paciente, estadía, origen y destino
        if(nom.startsWith("paciente.") || nom.startsWith("estadia.") || nom.startsWith("origen.") || nom.startsWith("destino.")){
          n.generaXMLDatosLlenados(raiz, request);
          n.setName(nom);
        }
      }
    }
  }


  /**
   * Obtiene los datos de la estadía y de su traslado correspondiente y actualiza el objeto XML
   * @param docXML
   */
  public static void actualizaRegistro(Document docXML){
    //Recuperar correlativo de estadía, obtener datos desde la bd informes y reemplazar los nodos
    NodeList nl = docXML.getElementsByTagName("estadia");
    if(nl.getLength() > 0){

      NodeList nestal = docXML.getElementsByTagName("correlativo_estadia");

      if(nestal.getLength()==1){

        Node n=nestal.item(0);

        // The stay number is the text of the element's first child; an element with no child
        // yields null and stops the update.
        String nesta=n.getFirstChild()!=null ? n.getFirstChild().getNodeValue() : null;

        if(nesta != null){
          Hashtable estadia = PacienteEstadia.getEstadiaPorNumero( nesta);

          String param = (String)estadia.get("parametros");
          if(param!=null){

            Document docNuevo=PacienteEstadia.getDocumentoPacienteEstadia(param);
            Util.replaceNode(docXML, docNuevo, "paciente");



            /////////////////////////
            //Recupero traslados de la estadía
            int correlativoEstadia=Integer.parseInt(nesta);

            //Hay que ver si corresponde a un ocupacion y recuperar sus atributos.
            NodeList nocupal = docXML.getElementsByTagName("correlativo_ocupacion");
            if(nocupal.getLength() == 1){
              Node n1 = nocupal.item(0);
              if(n1.getFirstChild()!=null){

                String nocupa = n1.getFirstChild().getNodeValue();

                // Transfers are fetched only when the record holds exactly one
                // correlativo_ocupacion element with non-empty text.
                if(nocupa != null && nocupa.length()>0){

                  Vector trasladosEncontrados = getTrasladosEstadia(correlativoEstadia);

                  int correlativoOcupacion = Integer.parseInt(nocupa);

                  for(int g=0; g < trasladosEncontrados.size(); g++){

                    TrasladoEncontrado t = (TrasladoEncontrado)trasladosEncontrados.get(g);
                    // A transfer is used when its ocupación number equals the record's; with
                    // ocupación 42, only rows whose ninth column is 42 match. Each match replaces
                    // ingreso and salida again, so with several matches the last one in the list
                    // is applied last.
                    if(t.correlativoOcupacion == correlativoOcupacion){

                      Document docNuevoTraslado = getDocumentoTraslado(t);
                      Util.replaceNode(docXML, docNuevoTraslado, "ingreso");
                      Util.replaceNode(docXML, docNuevoTraslado, "salida");

                    }
                  }

                }
              }
            }

          }

        }

      }
    }



  }


/**
 * Holds one transfer row, filled by getTrasladosEstadia and read by actualizaRegistro and
 * getDocumentoTraslado.
 */
public static class TrasladoEncontrado {

  public int sinonimoServicio;
  public String nombreServicio;
  public int sinonimoSubservicio;
  public String nombreSubservicio;
  public String fechaIngreso;
  public String horaIngreso;
  public String fechaEgreso;
  public String horaEgreso;
  public int correlativoEstadia;
  public int correlativoRegistro;
  public String estado;
  public int correlativoOcupacion;

}


  /**
   * Returns one TrasladoEncontrado per row of ISUC_FN_TRASLADOS_ESTADIA for the given stay, in row
   * order; an SQLException is swallowed and the rows read so far, possibly none, are returned.
   */
  public static Vector getTrasladosEstadia(int correlativoEstadia){

    Vector traslados = new Vector();

    PLSQLFunction plsql = new PLSQLFunction();
    plsql.init("ISUC","jdbc/INFORMESCoreDS");
    plsql.setFunction("ISUC_FN_TRASLADOS_ESTADIA");
    plsql.setTipos( "NUMERIC");

    plsql.setParametros( 1, new StringBuffer("").append(correlativoEstadia).toString());

    OracleCachedRowSet ocrs = null;

    try{

      ocrs = plsql.execute();

      while(ocrs.next()){

        TrasladoEncontrado t = new TrasladoEncontrado();
        // Columns are read by position 1 to 9; getInt gives 0 for an SQL NULL, so a missing
        // service, subservice or ocupación number appears as 0.
        t.sinonimoServicio = ocrs.getInt(1);
        t.nombreServicio = ocrs.getString(2);
        t.sinonimoSubservicio = ocrs.getInt(3);
        t.nombreSubservicio = ocrs.getString(4);
        t.fechaIngreso = ocrs.getString(5);
        t.horaIngreso = ocrs.getString(6);
        t.fechaEgreso = ocrs.getString(7);
        t.horaEgreso = ocrs.getString(8);
        t.correlativoOcupacion = ocrs.getInt(9);
        // The stay number comes from the argument, not from the row.
        t.correlativoEstadia = correlativoEstadia;


        traslados.add(t);

      }
      ocrs.close();

     }catch(SQLException e){}

     return traslados;


  }


  public static Document getDocumentoTraslado(TrasladoEncontrado t){

    // Builds a document whose root data has one origen element holding service and subservice
    // items, each with the numeric id as attribute and the escaped name as text.
    StringBuffer XML = new StringBuffer();
    XML.append("<?xml version=\"1.0\" encoding=\"iso8859-1\"?>\n");
    XML.append("<data>\n");
    XML.append(" <origen>");

    if(t.nombreServicio!=null)
      XML.append(new StringBuffer("  <servicio> <item id='").append(t.sinonimoServicio).append("'>").append(PacienteEstadia.escapaXML(t.nombreServicio)).append("</item></servicio>\n").toString());
    if(t.nombreSubservicio!=null)
      XML.append(new StringBuffer("  <subservicio> <item id='").append(t.sinonimoSubservicio).append("'>").append(PacienteEstadia.escapaXML(t.nombreSubservicio)).append("</item></subservicio>\n").toString());

    // ingreso is written only when both its date and hour are non-null, and salida follows the
    // same rule with the egreso values.
    if(t.fechaIngreso!=null && t.horaIngreso!=null){
      XML.append("  <ingreso>");
      XML.append(new StringBuffer("   <fecha>").append(t.fechaIngreso).append("</fecha>").toString());
      XML.append(new StringBuffer("   <hora>").append(t.horaIngreso).append("</hora>\n").toString());
      XML.append("  </ingreso>");
    }
    if(t.fechaEgreso!=null && t.horaEgreso!=null){
      XML.append("  <salida>");
      XML.append(new StringBuffer("   <fecha>").append(t.fechaEgreso).append("</fecha>").toString());
      XML.append(new StringBuffer("   <hora>").append(t.horaEgreso).append("</hora>\n").toString());
      XML.append("  </salida>");
    }

    XML.append(" </origen>");

    XML.append("</data>\n");

    return Util.getDocumentFromString(XML.toString());
  }


}
