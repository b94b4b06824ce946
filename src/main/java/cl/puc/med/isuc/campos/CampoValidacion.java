/*
 * Turns one XML validation element into a JavaScript check. procesa reads the when, tipo and
 * message attributes and wraps each param (or isuc:param) element under it as a CampoParametro
 * sub-field. getScript then wraps tipo(...) either in an onSubmit test that records the failure in
 * resValidacion/resValidacionMsg, or in an inline event attribute that alerts the message.
 * escribeParametros supplies the argument list for both forms from the sub-fields' own scripts.
 */
package cl.puc.med.isuc.campos;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CampoValidacion extends CampoISUC {

  /**
   * when picks the output form ("onSubmit" or an event attribute name), tipo is the JavaScript
   * function called, and msg is the error text; all three are inserted verbatim into the script.
   */
  String when, tipo;
  String msg;

  public CampoValidacion() {
    when = "";
    tipo = "";
    msg = "";
  }

  public void procesa(Element e) {

    super.procesa(e);

    // DOM getAttribute returns an empty string for a missing attribute, so these fields stay
    // non-null after procesa.
    when = e.getAttribute("when");
    tipo = e.getAttribute("tipo");
    msg = e.getAttribute("message");

    NodeList nlParam = e.getElementsByTagName("param");
    NodeList nlIsucParam = e.getElementsByTagName("isuc:param");

    // The two tag names are not merged: isuc:param elements are used only when no plain param
    // element exists anywhere under e.
    NodeList nl = (nlParam.getLength() > 0 ? nlParam : nlIsucParam);

    Node nodo;
    CampoParametro cv;

    /* Recorro todos los hijos, para eliminar los nodo de texto (#text) */
    int largoLista = nl.getLength();
    for (int k = 0; k < largoLista; k++) {
      nodo = nl.item(k);
      if (nodo.getNodeType() == Node.ELEMENT_NODE) {

        cv = new CampoParametro();
        cv.procesa((Element) nodo);
        this.addSubCampoISUC(cv);
      }
    }

  }

  public StringBuffer getScript() {

    StringBuffer sb = new StringBuffer();

    // Example with tipo="esNumero", msg="Edad" and no params: if(!esNumero(this,'Edad')) {
    // resValidacion = false; resValidacionMsg+='  - Edad\n'; }
    if (when.equalsIgnoreCase("onSubmit")) {
      sb.append(new StringBuffer("if(!").append(tipo).append("(").toString());
      sb.append(escribeParametros());
      sb.append(")) ");
      sb.append(
          new StringBuffer("{ resValidacion = false; resValidacionMsg+='  - ")
              .append(msg).append("\\n'; }")
              .toString());
    } else {
      // Same example with when="onBlur" yields the attribute fragment
      // onBlur="if(!esNumero(this,'Edad')){alert('Error: Edad')} " .
      sb.append(
          new StringBuffer(" ").append(when).append("=\"").append("if(!").
          append(tipo).toString());
      sb.append("(");
      sb.append(escribeParametros());
      sb.append(")){");
      sb.append(new StringBuffer("alert('Error: ").append(msg).append("')").
                toString());
      sb.append("} \" ");
    }

    return sb;
  }

  /**
   * A validation field contributes no markup of its own, only script.
   */
  public StringBuffer getHTMLTop() {
    StringBuffer sb = new StringBuffer("");

    return sb;
  }

  public StringBuffer getHTMLBottom() {
    StringBuffer sb = new StringBuffer("");

    return sb;
  }

  public void dataBind() {
  }

  public void generaXMLDatosLlenados(Element raiz, Hashtable request) {
  }

  /**
   * Builds the comma-separated arguments for the tipo call from the sub-field list filled by
   * procesa.
   */
  public StringBuffer escribeParametros() {

    StringBuffer sb = new StringBuffer();

    CampoISUC i;
    Enumeration e;
    String nombreClass;
    int nParametros;

    if (subCampos.size() > 0) {

      nombreClass = "";
      nParametros = 0;
      e = subCampos.elements();
      while (e.hasMoreElements()) {
        i = (CampoISUC) e.nextElement();
        // getClass().toString() gives "class pkg.CampoParametro"; cutting after the last dot
        // leaves the simple name compared below.
        nombreClass = i.getClass().toString();
        nombreClass = nombreClass.substring(nombreClass.lastIndexOf(".") + 1,
                                            nombreClass.length());

        if (nombreClass.equalsIgnoreCase("CampoParametro")) {

          // The counter rises for every sub-field, so a comma goes before each parameter after the
          // first sub-field.
          if (nParametros > 0) {
            sb.append(",");
          }
          sb.append( ( (CampoParametro) i).getScript());
        }

        nParametros++;

      }

    } else {
      // With no sub-fields, the check receives the element itself and the message: this,'msg'.
      sb.append(new StringBuffer("this,'").append(msg).append("'").toString());
    }

    return sb;
  }

}
