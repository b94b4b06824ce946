/*
 * Renders a positioned button that opens the profesional-equipo-medico module in the browser; it
 * binds no data and adds nothing to the filled-in XML, since dataBind and generaXMLDatosLlenados
 * have empty bodies.
 */
package cl.puc.med.isuc.modulos;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfesionalEquipoMedico extends Modulo{

    private String botonx;
    private String botony;
    private String textoBoton;

    private Hashtable equipoMedico = new Hashtable();

    public ProfesionalEquipoMedico() {
      super("profesional-equipo-medico");
    }



    public void procesa(Element e){
        super.procesa(e);


      textoBoton = e.getAttribute("textoBoton");
      botonx = e.getAttribute("botonx");
      botony = e.getAttribute("botony");



    }

    public StringBuffer getHTML(){
      
      // Configuration keys are derived from the module name: a name x reads x.URL and x.estilo,
      // and a null name reads null.URL through String.valueOf.
      String servidor = config.getParameter(new StringBuffer(String.valueOf(nombre)).append(".URL").toString());
      String estilo = config.getParameter(new StringBuffer(String.valueOf(nombre)).append(".estilo").toString());

      
      StringBuffer sb=new StringBuffer();
      sb.append(new StringBuffer("<div id='div_boton").append(nombre).append("'").toString());
      // Only the left offset goes into the style, written without a unit, so botonx 10 yields
      // left:10;.
      sb.append(new StringBuffer(" style='position:absolute; left:").append(botonx).append(";'>").toString());

      sb.append(new StringBuffer("<input type='button' value=' ").append(textoBoton).append(" ' onClick='abreModulo(").toString());
      sb.append(new StringBuffer("\"").append(servidor).append("\",").toString());
      sb.append(new StringBuffer("\"").append(estilo).append("\",").toString());
      sb.append(new StringBuffer("\"").append(tipo).append("\");return false;'/>").append("<br/>\n").toString());
      sb.append("</div>");
      return sb;
    }



    public void dataBind(Document dataXML){}

    public void generaXMLDatosLlenados(Element raiz,Hashtable request){}
}
