package cl.puc.med.Codificador;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Codificacion del texto ingresado en los formularios: para HTML, para guardarlo en el XML del
 * registro (forma ISUC) y para FOP. Todos los metodos entregan null para null.
 */
public class Codificador
{
  private static final Charset CP1252 = Charset.forName("windows-1252");

  private static final Pattern ENTIDAD_ISUC = Pattern.compile("&amp;(#[0-9]+|#x[0-9a-fA-F]+|[a-zA-Z][a-zA-Z0-9]*);");

  private static final Pattern ENTIDAD_NOMBRE = Pattern.compile("&([a-zA-Z][a-zA-Z0-9]*);");

  private static final Pattern TAG_ESCAPADO = Pattern.compile("&lt;(/?[a-zA-Z][^<>]*?)&gt;");

  /** Entidades HTML con nombre que un parser XML no conoce, con su codigo. */
  private static final String[][] ENTIDADES = {
    {"nbsp","160"},{"iexcl","161"},{"cent","162"},{"pound","163"},{"curren","164"},{"yen","165"},
    {"brvbar","166"},{"sect","167"},{"uml","168"},{"copy","169"},{"ordf","170"},{"laquo","171"},
    {"not","172"},{"shy","173"},{"reg","174"},{"macr","175"},{"deg","176"},{"plusmn","177"},
    {"sup2","178"},{"sup3","179"},{"acute","180"},{"micro","181"},{"para","182"},{"middot","183"},
    {"cedil","184"},{"sup1","185"},{"ordm","186"},{"raquo","187"},{"frac14","188"},{"frac12","189"},
    {"frac34","190"},{"iquest","191"},{"Agrave","192"},{"Aacute","193"},{"Acirc","194"},{"Atilde","195"},
    {"Auml","196"},{"Aring","197"},{"AElig","198"},{"Ccedil","199"},{"Egrave","200"},{"Eacute","201"},
    {"Ecirc","202"},{"Euml","203"},{"Igrave","204"},{"Iacute","205"},{"Icirc","206"},{"Iuml","207"},
    {"ETH","208"},{"Ntilde","209"},{"Ograve","210"},{"Oacute","211"},{"Ocirc","212"},{"Otilde","213"},
    {"Ouml","214"},{"times","215"},{"Oslash","216"},{"Ugrave","217"},{"Uacute","218"},{"Ucirc","219"},
    {"Uuml","220"},{"Yacute","221"},{"THORN","222"},{"szlig","223"},{"agrave","224"},{"aacute","225"},
    {"acirc","226"},{"atilde","227"},{"auml","228"},{"aring","229"},{"aelig","230"},{"ccedil","231"},
    {"egrave","232"},{"eacute","233"},{"ecirc","234"},{"euml","235"},{"igrave","236"},{"iacute","237"},
    {"icirc","238"},{"iuml","239"},{"eth","240"},{"ntilde","241"},{"ograve","242"},{"oacute","243"},
    {"ocirc","244"},{"otilde","245"},{"ouml","246"},{"divide","247"},{"oslash","248"},{"ugrave","249"},
    {"uacute","250"},{"ucirc","251"},{"uuml","252"},{"yacute","253"},{"thorn","254"},{"yuml","255"},
    {"euro","8364"},{"ndash","8211"},{"mdash","8212"},{"lsquo","8216"},{"rsquo","8217"},{"ldquo","8220"},
    {"rdquo","8221"},{"bull","8226"},{"hellip","8230"},{"trade","8482"}
  };

  /**
   * Texto enviado por el navegador (Windows-1252) a HTML: los caracteres 160-255 (letras y signos
   * de ISO-8859-1, que la pagina lleva) quedan; los demas fuera de ASCII pasan a referencia
   * numerica "&#N;", y los codigos 128-159 se leen como los caracteres de Windows-1252 que
   * representan. Aplicarlo de nuevo no cambia el resultado.
   */
  public static String codifica1252aHMTL(String texto)
  {
    if (texto == null)
      return null;
    StringBuffer sb = new StringBuffer(texto.length());
    for (int i = 0; i < texto.length(); i++) {
      char c = texto.charAt(i);
      if (c < 128 || (c >= 160 && c < 256)) {
        sb.append(c);
        continue;
      }
      int codigo = c;
      if (c >= 128 && c < 160)
        codigo = new String(new byte[] { (byte) c }, CP1252).charAt(0);
      else if (Character.isHighSurrogate(c) && i + 1 < texto.length())
        codigo = texto.codePointAt(i++);
      sb.append("&#").append(codigo).append(';');
    }
    return sb.toString();
  }

  /** HTML a la forma que se guarda en el registro: cada "&" se escribe "&amp;". */
  public static String codificaHTMLaISUC(String texto)
  {
    if (texto == null)
      return null;
    return texto.replaceAll("&", "&amp;");
  }

  /** Inverso de codificaHTMLaISUC: "&amp;" vuelve a "&" (una vez; aplicarlo dos veces no dana el texto HTML). */
  public static String decodificaISUCaHTML(String texto)
  {
    if (texto == null)
      return null;
    return texto.replaceAll("&amp;", "&");
  }

  /**
   * Texto HTML o guardado a una forma que aceptan un parser XML y FOP: las entidades guardadas
   * ("&amp;#225;", "&amp;aacute;") vuelven a ser entidades, y las entidades HTML con nombre pasan a
   * referencias numericas. Las cinco de XML quedan como estan.
   */
  public static String decodificaHTMLaFOP(String texto)
  {
    if (texto == null)
      return null;
    texto = ENTIDAD_ISUC.matcher(texto).replaceAll("&$1;");
    Matcher m = ENTIDAD_NOMBRE.matcher(texto);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String codigo = codigoEntidad(m.group(1));
      m.appendReplacement(sb, codigo == null ? "$0" : "&#" + codigo + ";");
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /** Vuelve a marcas las marcas escapadas: "&lt;b&gt;" y "&lt;/b&gt;" pasan a "<b>" y "</b>". */
  public static String decodificaTags(String texto)
  {
    if (texto == null)
      return null;
    return TAG_ESCAPADO.matcher(texto).replaceAll("<$1>");
  }

  private static String codigoEntidad(String nombre)
  {
    for (int i = 0; i < ENTIDADES.length; i++)
      if (ENTIDADES[i][0].equals(nombre))
        return ENTIDADES[i][1];
    return null;
  }
}
