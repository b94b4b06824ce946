package cl.puc.med.isuc.campos;

import cl.puc.med.Codificador.Codificador;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Campo Fecha para las entradas de datos en el ISUC
 * 
 * 
 */
public class CampoFecha extends CampoTexto {

    /**
     * Localización x donde se muestra el calendario
     */

    protected int xcal;

    /**
     * Localización y donde se muestra el calendario
     */
    protected int ycal;

    /**
     * Formato de salida de la fecha
     */
    protected String format = null;

    public void procesa(Element e) {
        super.procesa(e);

        xcal = 0;
        ycal = 0;
        String xsf = e.getAttribute("xcal");
        String ysf = e.getAttribute("ycal");
        // Both positions start at 0, and a missing one stays 0. Both parses share one try, so a
        // bad xcal also leaves ycal at 0.
        try {
            if (xsf != null && !xsf.equals("")) xcal = Integer.parseInt(xsf);
            if (ysf != null && !ysf.equals("")) ycal = Integer.parseInt(ysf);
        } catch (NumberFormatException e1) {
            // atributos de posición incorrectos
        }

        // today or hoy, in any case, is replaced by the current date in the pattern dd-MM-yyyy.
        if (defaults.equalsIgnoreCase("today") || defaults.equalsIgnoreCase("hoy")) {
            SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern("dd-MM-yyyy");
            String hoy = sdf.format(new Date());
            defaults = hoy;
        }

        // format stays null unless the attribute is non-empty. While it is null, dataBind leaves
        // the value as received.
        if (e.getAttribute("format") != null && !e.getAttribute("format").equals("")) {
            format = e.getAttribute("format");
        }
    }

    /**
     * Genera el HTML del campo
     * 
     * @return StringBuffer el HTML
     */
    public StringBuffer getHTMLTop() {
        StringBuffer sb = new StringBuffer();

        // <!-- inicio div del calendario -->
        sb.append("<div id='div_cal_" + nombre + "' style='position:absolute; left:" + xcal + "px; top:" + ycal
                + "px; width:143px; height:125px; z-index:4000; visibility: hidden; overflow:hidden;'>");
        // The calendar div and iframe are keyed by nombre as div_cal_ and ifr_cal_. The onClick
        // handlers below pass these ids to the calendar scripts.
        sb
                .append("<iframe id='ifr_cal_"
                        + nombre
                        + "' style='position:relative;left:0px;top:3px;bgcolor:#FAFAFA' width='141' src='calendarioCampoFecha.jsp?f=0&n="
                        + nombre + "' " + "frameborder='no' marginheight='0' marginwidth='0' " + "vspace='0' "
                        + "hspace='0'></iframe>");
        sb.append("</div>");
        // <!-- fin div del calendario -->

        // <!-- inicio div -->
        sb.append("<div id='div_" + nombre + "'");
        if (cssclass != null) sb.append(" class='" + cssclass + "'");
        if (cssstyle != null && !(x != 0 && y != 0)) sb.append(" style='" + cssstyle + "'");
        if (x != 0 && y != 0) sb.append(" style='position:absolute; top:" + y + "px; left:" + x + "px;" + (cssstyle != null ? " " + cssstyle : "") + "'");
        sb.append(">");

        // set default value
        if (value.length() == 0) value = defaults;
        // An empty value falls back to defaults. The value is escaped because it sits inside
        // single quotes.
        sb.append("<input name='" + nombre + "' type='text' size='" + largo + "' value='" + escapaAtributo(value)
                + "' onKeyPress='entertab(event,this)' ");
        // When readonlyDepends is set, the field stays editable while it is empty and becomes
        // readonly once it has a value.
        if (readonly && (!readonlyDepends || value.length() > 0)) sb.append("readonly='yes' ");
        // adiciona las validaciones (si hay)
        sb.append(escribeValidaciones());
        sb.append("/>");

        // escribe boton de calendario si no es campo readonly o si
        // depende del valor y aun no tiene valor
        if (!readonly || (readonly && readonlyDepends && value.length() == 0)) {
            // With no calendar position (both 0), the click first moves the calendar next to the
            // icon. Otherwise the calendar opens at xcal, ycal.
            if (xcal == 0 && ycal == 0) {
                sb.append("<img src='images/ico_calendario.gif' id='img_" + nombre + "' width='18' height='17' "
                        + "align='absmiddle' border='0' alt='Calendario' style='cursor:hand;' " + "onClick='"
                        + "reubicaCalendario(\"div_cal_" + nombre + "\",\"img_" + nombre + "\");"
                        + "muestraCalendarioCampoFecha(\"div_cal_" + nombre + "\");" + "' >");
            } else {
                sb.append("<img src='images/ico_calendario.gif' id='img_" + nombre + "' width='18' height='17' "
                        + "align='absmiddle' border='0' alt='Calendario' style='cursor:hand;' " + "onClick='"
                        + "muestraCalendarioCampoFecha(\"div_cal_" + nombre + "\");" + "' >");
            }
        }

        return sb;
    }

    /**
     * Genera el HTML del campo
     * 
     * @return StringBuffer el HTML
     */
    public StringBuffer getHTMLBottom() {
        StringBuffer sb = new StringBuffer();
        sb.append("</div>");
        return sb;
    }

    /**
     * Carga los datos en opciones del document
     * 
     * @param dataXML
     *            Datos del ISUC
     */
    public void dataBind(Document dataXML) {
        super.dataBind(dataXML);
        // The bound value goes through codifica1252aHMTL and then codificaHTMLaISUC before any
        // reformatting.
        if ((value != null) && (value.length() > 0)) {
            value = Codificador.codifica1252aHMTL(value);
            value = Codificador.codificaHTMLaISUC(value);
            if (format != null) {
                try {
                    // The stored value must match dd-MM-yyyy HH:mm. A value holding only the date
                    // part throws ParseException and is left as is.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    SimpleDateFormat sdfFormato = new SimpleDateFormat(format);
                    Date d = sdf.parse(value);
                    value = sdfFormato.format(d);
                } catch (ParseException e) {
                    // se deja el valor sin reformatear
                }
            }
        }
    }

    /**
     * Replaces the characters that could end a quoted attribute or open a tag. A null input
     * returns null.
     */
    private static String escapaAtributo(String s) {
        if (s == null) return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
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
