/*
 * Builds an HTML fragment that shows a message box with an optional row of buttons. generarMensaje
 * nests the text in tables at the caller's outer width. When given a non-empty button array, it
 * also emits a form that posts to SvltISUC, with blank hidden fields and one button input per
 * non-null entry. Each button's attributes pass through escaparAtributo. A BotonMensaje only
 * carries a button's name, label and onClick script as public fields read by generarMensaje.
 */
package cl.puc.med.isuc.web;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BotonMensaje {

  public String name = null;
  public String value = null;
  public String onClick = null;

  public BotonMensaje() { }

  /**
   * Maps the arguments in order: nombre becomes the input name, texto the visible label, and
   * onclick the script run on click.
   */
  public BotonMensaje(String nombre, String texto, String onclick) {
    name = nombre;
    value = texto;
    onClick = onclick;
  }

  public static String generarMensaje(String texto,
                                      BotonMensaje[] botones,
                                      int anchotabla) {
    StringBuffer salida = new StringBuffer();
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    sdf.format(new Date());
    StringBuffer sb_botones = new StringBuffer();
    // With null or an empty array, sb_botones stays empty, so the lower row of the box renders
    // with no form and no buttons.
    if (botones != null && botones.length > 0) {
      // Empty hidden fields that the buttons' onClick scripts fill in before posting
      sb_botones.append("<form action='SvltISUC' method='post'>");
      sb_botones.append("<input name='re' value='' type='hidden'>");
      sb_botones.append("<input name='info' value='' type='hidden'>");
      sb_botones.append("<input name='proc' value='' type='hidden'>");
      sb_botones.append("<input name='form' value='' type='hidden'>");
      sb_botones.append("<input name='subc' value='' type='hidden'>");
      sb_botones.append("<input name='u' value='' type='hidden'>");
      sb_botones.append("<input name='b' value='' type='hidden'>");
      sb_botones.append("<input name='correlativoRegPadre' value='' type='hidden'>");
      sb_botones.append("<input name='back' value='' type='hidden'>");
      for (int i = 0; i < botones.length; i++) {
        // Null slots are skipped, so an array such as {b1, null, b2} yields exactly two buttons.
        if (botones[i] != null) {
          String nombre = botones[i].name;
          String valor = botones[i].value;
          String funcion = botones[i].onClick;
          sb_botones.append(
              new StringBuffer("<input name='")
              .append(escaparAtributo(nombre))
              .append("' type='button' value='")
              .append(escaparAtributo(valor))
              .append("' onClick='")
              .append(escaparAtributo(funcion))
              .append("'/>")
              .toString());
        }
      }
      sb_botones.append("</form>");
    }
    // The width is written as a bare integer, so 600 produces width='600' on the outer table.
    salida.append(
        new StringBuffer("<table width='")
        .append(anchotabla)
        .append("'  border='0' cellspacing='0' cellpadding='0'>")
        .toString());
    salida.append(" <tr> ");
    salida.append("  <td height='35' align='center'>");
    salida.append("   <table width='80%'  border='1' cellpadding='0' cellspacing='1' bordercolor='#6A92CF' class='texto'>");
    salida.append("    <tr bgcolor='#F3F3C5'> ");
    salida.append("     <td height='90' colspan='2' align='center' bgcolor='#E9EFF8'> ");
    // The message text is inserted as given, without escaping, so markup in it such as <br> is
    // rendered by the browser.
    salida.append(
        new StringBuffer("      <p><strong>")
        .append(texto)
        .append("<br></strong>")
        .toString());
    salida.append("    </p> </td>");
    salida.append("    </tr>");
    salida.append("    <tr bgcolor='#F3F3C5'>");
    salida.append("     <td height='35' colspan='2' align='center' bgcolor='#B7CAE8'> ");
    // The buttons' form sits inside this cell, so each onClick script works on the hidden fields
    // of that same form.
    salida.append(sb_botones.toString());
    salida.append("     </td>");
    salida.append("    </tr>");
    salida.append("   </table>");
    salida.append("  </td>");
    salida.append(" </tr>");
    salida.append("</table>");
    return salida.toString();
  }

  /**
   * Escapes the five HTML-significant characters so that a value stays inside the single-quoted
   * attribute it is written into. The single quote matters most, since every attribute here uses
   * '. For example, "a'b" becomes "a&#39;b". A null value yields the literal text "null", so a
   * button without a script gets onClick='null'.
   */
  private static String escaparAtributo(String s) {
    if (s == null) {
      return "null";
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
