package cl.puc.med.isuc.modulos;

import cl.puc.med.isuc.campos.CampoISUC;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Module registered under the name "paciente-estadia-intervenciones". It carries patient and stay
 * subfields.
 */
public class PacienteEstadiaIntervencion extends Modulo {
    private String botonx;
    private String botony;
    private String textoBoton;
        
    public PacienteEstadiaIntervencion() {
        super("paciente-estadia-intervenciones");
    }
    
    public void procesa(Element e) {
	super.procesa(e);
	this.textoBoton = e.getAttribute("textoBoton");
	this.botonx = e.getAttribute("botonx");
	this.botony = e.getAttribute("botony");
    }
    
    public StringBuffer getHTML() {        
	String servidor = config.getParameter(this.nombre + ".URL");
	String estilo = config.getParameter(this.nombre + ".estilo");
        
	StringBuffer sb = new StringBuffer();
	sb.append("<div id='div_boton" + this.nombre + "'");
	sb.append(" style='position:absolute; left:" + this.botonx + ";'>");        

	// The button passes the configured URL, the style and this module's tipo to the page's
	// abreModulo function. The label is padded with one space on each side.
	sb.append("<input type='button' value=' " + this.textoBoton + " ' onClick='abreModulo(\"" + servidor + "\",\"" + estilo + "\",\"" + this.tipo + "\");return false;'/><br/>\n");
	sb.append("</div>");
	
	return sb;
        
    }
    public void dataBind( Document document ) {
        
    }
    
    /*
     * Genera el XML con los datos llenados por el usuario de los
     * módulos para enviarlo a imprimir.
     */
    public void generaXMLDatosLlenados( Element raiz, Hashtable request ) {
        

        // Only subfields starting with "paciente." or "estadia." are written to the print XML.
        if( this.subCampos.size() > 0 ) {
            Enumeration e = this.subCampos.elements();
            //Entra a cada subCampo
            while( e.hasMoreElements() ) {
                //Obtiene el CampoISUC
                CampoISUC n = (CampoISUC)e.nextElement();
                String nom = n.getName();
                if( nom.startsWith("paciente.") ||
                    nom.startsWith("estadia.") ) {
                    n.generaXMLDatosLlenados(raiz,request);
                    n.setName(nom);
                }
            }
        }
        else {
            return;
        }
    }

    /**
     * Unlike PacienteAPA.getNombreCompleto, this puts given names first. A missing nombres leaves
     * a leading space.
     */
    public static String getNombreCompleto( String nombres, String apaterno, String amaterno ) {
        String nombreCompleto = "";
        if( nombres != null ) {
            nombreCompleto += nombres;
        }
        if( apaterno != null ) {
            nombreCompleto += " " + apaterno;
        }
        if( amaterno!= null ) {
            nombreCompleto += " " + amaterno;
        }
        return nombreCompleto;
    }

    /**
     * Both dates are read as dd-MM-yyyy, with an optional hour at positions 11-13. Either date
     * shorter than 10 characters gives "". Non-digits at the read positions throw
     * NumberFormatException.
     */
    public static String calculaEdad(String fecha1, String fecha2) {
        if( fecha1 == null || fecha1.length() <= 9 ) {
            return("");
        }
        else {
            String fechaNacimiento = fecha1;
            String fechaActual = null;
            String edad = null;
            if( fecha2 != null && fecha2.length() > 9 ) {
                fechaActual = fecha2;
            }
            else {
                return("");
            }
            
            int anioNac = Integer.parseInt(fechaNacimiento.substring(6,10));
            int mesNac = Integer.parseInt(fechaNacimiento.substring(3,5));
            int diaNac = Integer.parseInt(fechaNacimiento.substring(0,2));
            
            int anioAct = Integer.parseInt(fechaActual.substring(6,10));
            int mesAct = Integer.parseInt(fechaActual.substring(3,5));
            int diaAct = Integer.parseInt(fechaActual.substring(0,2));
            
            int horaAct = 0;
            int horaNac = 0;
            
            // Hours are used only when both strings exceed 15 characters (for example "dd-MM-yyyy
            // HH:mm"). Otherwise both dates count from hour 0.
            if( fecha2.length() > 15 && fecha1.length() > 15 ) {
                horaAct = Integer.parseInt(fechaActual.substring(11,13));
                horaNac = Integer.parseInt(fechaNacimiento.substring(11,13));
            }
            
			/*
			 * se crea 2 objetos GregorianCalendar y luego se van agregando
			 * años, meses y días según corresponda para obtener la edad
			 */
            
            GregorianCalendar cal2 = new GregorianCalendar(anioAct, mesAct - 1, diaAct,horaAct,0); /* FECHA ACTUAL */
            GregorianCalendar cal1= new GregorianCalendar(anioNac, mesNac - 1, diaNac,horaNac,0);/*fecha nacimiento (fecha mas antigua)*/
            /* Variable para la edad exacta*/
            
            int anios=0;
            int meses=0;
            int dias=0;
            int horas=0;
            
            /*Se calculan los años*/
            
            if(cal1.before(cal2)){
                // Steps one year at a time until cal1 reaches or passes cal2, then backs off one
                // year if it passed. For example, 3 years 2 months apart stops at 4, then returns
                // to 3. The day and hour loops repeat this on the remainder; months are added to
                // that date in one step, so a clamped month end is never stepped back from.
                while (cal1.before(cal2)) {
                    cal1.add(Calendar.YEAR, 1);
                    anios++;
                }
                if (cal1.after(cal2)) {
                    cal1.add(Calendar.YEAR, -1);
                    anios--;
                }
            }
			/*
			 * ya tenemos los valores definitivos de año, aqui se calculan los meses
			 */
            if(cal1.before(cal2)){
                GregorianCalendar inicioMeses = (GregorianCalendar) cal1.clone();
                while (cal1.before(cal2)) {
                    meses++;
                    cal1 = (GregorianCalendar) inicioMeses.clone();
                    cal1.add(Calendar.MONTH, meses);
                }
                
                if (cal1.after(cal2)) {
                    meses--;
                    cal1 = (GregorianCalendar) inicioMeses.clone();
                    cal1.add(Calendar.MONTH, meses);
                }
            }
			/*
			 * En este punto ya tenemos los valores definitivos del año y del mes,
			 * ahora se tiene que calcular los días
			 */
            if(cal1.before(cal2)){
                while (cal1.before(cal2)) {
                    cal1.add(Calendar.DAY_OF_YEAR, 1);
                    dias++;
                }
                if (cal1.after(cal2)) {
                    cal1.add(Calendar.DAY_OF_YEAR, -1);
                    dias--;
                }
            }
            if(cal1.before(cal2)){
                while (cal1.before(cal2)) {
                    cal1.add(Calendar.HOUR_OF_DAY, 1);
                    horas++;
                }
                if (cal1.after(cal2)) {
                    cal1.add(Calendar.HOUR_OF_DAY, -1);
                    horas--;
                }
            }

            // At one year or more, days are dropped: "1 año 0 meses", "2 años 1 mes". Under a
            // year, months and days are shown.
            if( anios > 0 ) {
                return anios+" a\u00f1o"+(anios<=1?" ":"s ")+meses+" mes"+(meses==1?"":"es");
            }
            else if( meses > 0 ) {
                return meses+" mes"+(meses==1?" ":"es ")+dias+" d\u00eda"+(dias==1?"":"s");
            }
            else if( dias > 0 ) {
                return (dias)+" d\u00eda"+(dias<=1?"":"s");
            }
            else {
                // Reached when both dates are equal to the hour, or when the birth date is later
                // than the current date.
                return "0 d\u00edas";
            }
        }
    }
    
}
