/*
 * Holds a code, a name, three cobertura flags and a table of access conditions, which parseGes
 * fills from XML and parseToStringXmlFormat writes back out. evaluaAccesos walks that table and
 * checks each known condition against a Paciente through evaluaSexo, evaluaEdadMinima,
 * evaluaEdadMaxima and evaluaFCM, recording the keys that fail in accesosNoCumplidos. The age
 * checks compare rule strings of the form "<years>a<months>m<days>d" against the same form built
 * by getEdad from the patient's birth date and the current time. parseGes returns a new instance
 * instead of filling this one, so evaluaAccesos must be called on that returned object or on one
 * given a table through setAccesosGes.
 */
package cl.puc.med.ges;

import cl.puc.med.DesarrollosXMLJavaOracle.Comun;
import cl.puc.med.Paciente;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Patologia {

    private int id;
    /**
     * Set by parseGes from the first codigo element's text and written back as the codigo element
     * by parseToStringXmlFormat.
     */
    private String codigo;
    /**
     * The cie10 fields, id and vigente are set only through their setters; parseGes and
     * parseToStringXmlFormat do not touch them.
     */
    private String codigo_cie10;
    private String descripcion_cie10;

    private String id_cie10;
    private String descripcion;
    /**
     * Maps each child element name of the acceso blocks to its trimmed text, with "sin_valor"
     * mapped to itself for empty elements; null until setAccesosGes is called, and evaluaAccesos
     * needs it non-null.
     */
    private Hashtable accesosGes;

    /**
     * The three flags come from the cobertura attributes under oportunidad and stay false when no
     * matching element is found.
     */
    private boolean coberturaDiagnostico;
    private boolean coberturaTratamiento;
    private boolean coberturaSeguimiento;
    /**
     * Comma-separated keys that failed in the last evaluaAccesos call that returned normally;
     * empty when none failed.
     */
    private String accesosNoCumplidos;
    private String vigente;



    /**
     * Leaves every field at its default, so accesosGes is null and all three cobertura flags are
     * false until set.
     */
    public Patologia(){

    }




    /**
     * Builds and returns a new Patologia from the XML; the instance it is called on is not
     * changed. Requires at least one codigo and one nombre element, each with a child node, since
     * their first child's value is read without a check.
     */
    public Patologia parseGes(String xml){
        Patologia patologia = new Patologia();
        Document doc = Comun.getDocumentFromString(xml);
        Element element = doc.getDocumentElement();

        NodeList nl;
        // getElementsByTagName finds acceso elements at any depth, and all their children land in
        // one table, so a name repeated in two blocks keeps the later value.
        nl = element.getElementsByTagName("acceso");
        Hashtable ht = new Hashtable();
        for (int i=0; i< nl.getLength();i++){

            Node nodoAcceso = nl.item(i);

            NodeList nlAccesos = nodoAcceso.getChildNodes();
            for (int j=0; j<nlAccesos.getLength(); j++){
                Node acceso = nlAccesos.item(j);
                if (acceso.getNodeType() == Node.ELEMENT_NODE){
                    if (acceso.getFirstChild() != null){
                        ht.put(acceso.getNodeName().trim(), acceso.getFirstChild().getNodeValue().trim());
                    }
                    else{
                        // Every empty child shares the single key sin_valor, so two empty elements
                        // leave one entry; parseToStringXmlFormat writes it as <otro/> and
                        // evaluaAccesos treats it as an unknown key.
                        ht.put("sin_valor", "sin_valor");
                    }
                }
            } 
        }
        patologia.setAccesosGes(ht);



        nl = element.getElementsByTagName("oportunidad");

        for (int i=0; i< nl.getLength();i++){
            Node nodoAcceso = nl.item(i);
            
            
            
            NodeList nlAccesos = nodoAcceso.getChildNodes();
            for (int j=0; j<nlAccesos.getLength(); j++){
               
                Node accesoaux = nlAccesos.item(j);
                // Only element children are cast; text nodes such as whitespace between tags are
                // skipped.
                if (accesoaux.getNodeType() == Node.ELEMENT_NODE){ 
                Element acceso = (Element) nlAccesos.item(j);
                
                if (acceso.getNodeName().trim().equalsIgnoreCase("diagnostico")){
                    // getAttribute returns an empty string when cobertura is absent, so a missing
                    // attribute gives false, as does any value other than true in any case.
                    String cobertura = acceso.getAttribute("cobertura").trim();
                    if (cobertura.equalsIgnoreCase("true")){
                        patologia.setCoberturaDiagnostico(true);
                    }
                    else{
                        patologia.setCoberturaDiagnostico(false);
                    }
                }
                if (acceso.getNodeName().trim().equalsIgnoreCase("tratamiento")){
                    String cobertura = acceso.getAttribute("cobertura").trim();
                    if (cobertura.equalsIgnoreCase("true")){
                        patologia.setCoberturaTratamiento(true);
                    }
                    else{
                        patologia.setCoberturaTratamiento(false);
                    }
                }

                if (acceso.getNodeName().trim().equalsIgnoreCase("seguimiento")){
                    String cobertura = acceso.getAttribute("cobertura").trim();
                    if (cobertura.equalsIgnoreCase("true")){
                        patologia.setCoberturaSeguimiento(true);
                    }
                    else{
                        patologia.setCoberturaSeguimiento(false);
                    }
                }
                }
               
            }
        }


        // Only the first match is used; for example <codigo> 12 </codigo> gives codigo "12" after
        // the trim.
        nl = element.getElementsByTagName("codigo");
        Node nodoDato = nl.item(0);
        patologia.setCodigo(nodoDato.getFirstChild().getNodeValue().trim());

        nl = element.getElementsByTagName("nombre");
        nodoDato = nl.item(0);
        patologia.setDescripcion(nodoDato.getFirstChild().getNodeValue().trim());
                        
        return patologia;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setAccesosGes(Hashtable accesosGes) {
        this.accesosGes = accesosGes;
    }

    public Hashtable getAccesosGes() {
        return accesosGes;
    }

    public void setCoberturaDiagnostico(boolean coberturaDiagnostico) {
        this.coberturaDiagnostico = coberturaDiagnostico;
    }

    public boolean isCoberturaDiagnostico() {
        return coberturaDiagnostico;
    }

    public void setCoberturaTratamiento(boolean coberturaTratamiento) {
        this.coberturaTratamiento = coberturaTratamiento;
    }

    public boolean isCoberturaTratamiento() {
        return coberturaTratamiento;
    }

    public void setCoberturaSeguimiento(boolean coberturaSeguimiento) {
        this.coberturaSeguimiento = coberturaSeguimiento;
    }

    public boolean isCoberturaSeguimiento() {
        return coberturaSeguimiento;
    }



/**
 * Every key in accesosGes is visited. The result is false if any evaluated key fails, otherwise an
 * Exception with message N/A if any key was unknown or its date could not be parsed, otherwise
 * true. A failed rule outranks an N/A: {sexo=F, otro=x} for a male patient returns false rather
 * than throwing. Exceptions from evaluaSexo, evaluaEdadMinima and evaluaEdadMaxima are not caught
 * here and reach the caller.
 */
public boolean evaluaAccesos(Paciente paciente) throws Exception{
        // Si ok queda en -1 es porque hay un acceso que claramente no lo cumple el paciente
        // Si hay un acceso que no se sabe evaluar, se lanza una excepcion "N/A"
        // Si no tiene ningun acceso que evaluar, el paciente cumple

        boolean resultadoEvaluacion = false;
        // Once set it stays true, so the failure check below depends on each evaluated branch
        // assigning resultadoEvaluacion again.
        boolean alMenosEvaluoAlgo = false;

        boolean teniaUnAcceso = false;
        boolean generaNA = false;
        String accesosEnFalse = "";
        int contStr = 0;

        int ok = 1; // pasa a -1 si algun acceso no se cumple

        Hashtable ht = getAccesosGes();
        // Saco una enumeracion de las llaves de mi hash table
        Enumeration llaves = ht.keys();
        while (llaves.hasMoreElements()) {
             // Hashtable key order is unspecified, so the order of names in accesosEnFalse is too.
             String llave = (String) llaves.nextElement();

            teniaUnAcceso = true;

             // A descripcion key always counts as met.
             if (llave.equalsIgnoreCase("descripcion")){
                resultadoEvaluacion = true;
                alMenosEvaluoAlgo = true;
             }
             else if (llave.equalsIgnoreCase("sexo")){
                 resultadoEvaluacion = evaluaSexo((String) ht.get(llave), paciente);
                 alMenosEvaluoAlgo = true;
             }
             else if (llave.equalsIgnoreCase("edad-minima")){
                resultadoEvaluacion = evaluaEdadMinima((String) ht.get(llave), paciente);
                alMenosEvaluoAlgo = true;             
             }
             else if (llave.equalsIgnoreCase("edad-maxima")){
                resultadoEvaluacion = evaluaEdadMaxima((String) ht.get(llave), paciente);
                alMenosEvaluoAlgo = true;
             }
             else if (llave.equalsIgnoreCase("fecha-nacimiento-minima")){
                // A parse failure here is printed and the key is treated as one that cannot be
                // evaluated, so it generates an N/A.
                try {
                    resultadoEvaluacion = evaluaFCM((String) ht.get(llave), paciente);
                } catch (Exception e) {
                    e.printStackTrace();
                    generaNA = true;
                    continue;
                }
                alMenosEvaluoAlgo = true;
             }
             else{
                 // Generaria un NA
                 generaNA = true;
                 // Skipping the failure check means an unknown key, sin_valor included, can never
                 // mark the patient as failing; it only raises generaNA.
                 continue;
             }

            // Si es false claramente este acceso no lo cumple, por lo que NO CUMPLE EL PACIENTE
            // No importa si generará un NA por otro acceso (claro que no, porque no calza y ya)
            if ((resultadoEvaluacion == false) && (alMenosEvaluoAlgo)){
                
                // Seteo y piso anterior de ok porque no lo cumple
                ok = -1;
                // Builds for example "sexo,edad-minima" with no leading comma; contStr counts the
                // names added so far.
                if (contStr == 0){
                    accesosEnFalse = llave;
                }
                else{
                    accesosEnFalse = accesosEnFalse + "," + llave;
                }
                contStr++;
            }
        }

        boolean salida = false;
        
        if (ok == 1){
            salida = true;
        }

        // ok == 1 has already set true; this chain only replaces it with false for a failure or
        // throws for an N/A, and an empty table also ends with true.
        if (ok == -1){
            salida = false;
        }
        else if (generaNA){
            throw new Exception("N/A");
        }
        else if (teniaUnAcceso == false){
            salida = true;
        }
        
        // Not reached when N/A is thrown, so the value from the previous call is kept in that
        // case.
        setAccesosNoCumplidos(accesosEnFalse);
        return salida;
    }
    
    /**
     * Any valor other than F in any case is compared as Masculino, so M and A both match a male
     * patient, and A also matches every other patient. Example: valor F with desSexo FEMENINO
     * gives true; valor M with desSexo Femenino gives false.
     */
    public boolean evaluaSexo(String valor, Paciente paciente){
        boolean salida = false;
        String sexo = "";
        if (valor.equalsIgnoreCase("F")){
            sexo = "Femenino";
        }
        else{
            sexo = "Masculino";
        }
        if (paciente.getDesSexo().equalsIgnoreCase(sexo)){
            salida = true;
        }
        else if (valor.equalsIgnoreCase("A")){
            salida = true;
        }
        return salida;
    }

    /**
     * True when the birth date is on or after the parsed date, which is taken as midnight in the
     * default time zone, so a birth later that same day also counts. Example: rule 01/01/2010
     * gives true for a birth on 01/01/2010 and false for 31/12/2009. Throws ParseException when
     * valor does not begin with a dd/MM/yyyy date, which evaluaAccesos turns into N/A.
     */
    public boolean evaluaFCM(String valor, Paciente paciente) throws ParseException{
        boolean salida = false;
        
        String DATE_FORMAT = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // Todo el que NACIO DESPUES DE LA FECHA o EL MISMO DIA ES POSITIVO
        // obtain some Calendar instance
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        
        Date d2 = sdf.parse(valor);

        // now, configure the Calendar with a Date object
        c1.setTime(paciente.getFechaNacimiento());
        c2.setTime(d2);
        
        if (c1.before(c2)){
            salida = false;
        }
        if (c1.after(c2)){
            salida = true;
        }
        if (c1.equals(c2)){
            salida = true;
        }
        return salida;
    }
    
    /**
     * The rule and the age from getEdad must both have the form <years>a<months>m<days>d,
     * otherwise parseInt or the array indexing throws. The branches amount to comparing years,
     * then months, then days, and returning true when the patient's age is at least the rule.
     * Example: rule 18a0m0d with age 17a11m30d is false, with 18a0m0d true, and rule 18a6m0d with
     * age 20a0m0d is true.
     */
    public boolean evaluaEdadMinima(String valor, Paciente paciente){
        
        boolean salida = false;
        Date fecha2 = new Date();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal2.setTime(fecha2);
        String edadcomparable = getEdad(cal2, paciente);
        int ok = 1;
        boolean yearsRange = true;
        boolean monthsRange = true;
        boolean daysRange = true;
        // split("a") on "18a0m0d" gives ["18", "0m0d"]; the remainder is split on m and then on d
        // the same way.
        String[] arrYears = valor.split("a");
        int year = Integer.parseInt(arrYears[0]);
        String[] arrYearsPac = edadcomparable.split("a");
        int yearPac = Integer.parseInt(arrYearsPac[0]);

            if (yearPac < year){ 
                yearsRange = false;
            }
        
        String[] arrMonths = arrYears[1].split("m");
        int months = Integer.parseInt(arrMonths[0]);

        String[] arrMonthsPac = arrYearsPac[1].split("m");
        int monthsPac = Integer.parseInt(arrMonthsPac[0]);

            if (monthsPac < months){ 
                monthsRange = false;
            }

        String[] arrDays = arrMonths[1].split("d");
        int days = Integer.parseInt(arrDays[0]);

        String[] arrDaysPac = arrMonthsPac[1].split("d");
        int daysPac = Integer.parseInt(arrDaysPac[0]);

            if (daysPac < days){
                daysRange = false;
            }
        
            if (yearsRange && monthsRange && daysRange){
                salida = true; 
            }
            else if (year == yearPac){
                if (monthsRange){
                    salida = true;
                    if (daysRange || monthsPac > months){
                        salida = true;
                    }
                    else{
                        salida = false;
                    }
                }
                else{
                    salida = false;
                }
            }
            else if (year < yearPac){
                    salida = true;
            }
            else{
                salida = false;
            }

        return salida;
    }

    /**
     * Mirror of evaluaEdadMinima: true when the patient's age is at most the rule, compared by
     * years, then months, then days. Example: rule 14a11m29d with age 15a0m0d is false; with age
     * 14a2m30d it is true because 2 < 11, even though 30 > 29.
     */
    public boolean evaluaEdadMaxima(String valor, Paciente paciente){
        
        boolean salida = false;
        Date fecha2 = new Date();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal2.setTime(fecha2);
        String edadcomparable = getEdad(cal2, paciente);
        int ok = 1;
        boolean yearsRange = true;
        boolean monthsRange = true;
        boolean daysRange = true;
        String[] arrYears = valor.split("a");
        int year = Integer.parseInt(arrYears[0]);
        String[] arrYearsPac = edadcomparable.split("a");
        int yearPac = Integer.parseInt(arrYearsPac[0]);

            if (yearPac > year){
                yearsRange = false;
            }
        
        String[] arrMonths = arrYears[1].split("m");
        int months = Integer.parseInt(arrMonths[0]);

        String[] arrMonthsPac = arrYearsPac[1].split("m");
        int monthsPac = Integer.parseInt(arrMonthsPac[0]);

            if (monthsPac > months){
                monthsRange = false;
            }

        String[] arrDays = arrMonths[1].split("d");
        int days = Integer.parseInt(arrDays[0]);

        String[] arrDaysPac = arrMonthsPac[1].split("d");
        int daysPac = Integer.parseInt(arrDaysPac[0]);

            if (daysPac > days){
                daysRange = false;
            }    
        
            if (yearsRange && monthsRange && daysRange){
                salida = true; 
            }
            else if (year == yearPac){
                if (monthsRange){
                    salida = true;
                    if (daysRange || monthsPac < months){
                        salida = true;
                    }
                    else{
                        salida = false;
                    }
                }
                else{
                    salida = false;
                }
            }
            else if (year > yearPac){
                    salida = true;
            }
            else{
                salida = false;
            }

        return salida;
    }
    
   
    /**
     * Returns the age at fecha2 as "<years>a<months>m<days>d", the format evaluaEdadMinima and
     * evaluaEdadMaxima split on. Example: born 15/03/2020 at midnight, fecha2 20/05/2023 at noon
     * gives "3a2m5d". Under one day old it returns "0a0m0d". fecha2 is only read here, never
     * changed.
     */
    public String getEdad(GregorianCalendar fecha2, Paciente paciente){
            GregorianCalendar cal0 = new GregorianCalendar();
            GregorianCalendar cal1 = new GregorianCalendar();
            GregorianCalendar cal2 = fecha2;
            cal0.setTime(paciente.getFechaNacimiento());
            cal1.setTime(paciente.getFechaNacimiento());

            int diaNacimiento = cal0.get(Calendar.DATE);
            int mesNacimiento = cal0.get(Calendar.MONTH); // gregorian calendar empieza del 0 para los meses

            int años  = 0;
            int meses = 0;
            int dias  = 0;
            int horas = 0;

            // Aqui se calcula el numero de años
            if(cal1.before(cal2)){
                // Steps one year at a time until cal1 reaches or passes cal2, so the loop runs
                // once per year of age; each pass recomputes from the birth date rather than
                // adding to cal1, so a 29 February birth clamped to 28 February in one year comes
                // back to 29 in a leap year.
                while(cal1.before(cal2)){
                    cal1.setTime(paciente.getFechaNacimiento());
                    cal1.add(GregorianCalendar.YEAR,(años + 1));
                    años++;
                }

                // Takes the last year back on overshoot or when adding years clamped the day: born
                // 29/02/2020 with cal2 exactly 28/02/2021 00:00, cal1 equals cal2 but its day 28
                // is below 29, so años drops to 0.
                if(cal1.after(cal2) || mesNacimiento > cal1.get(GregorianCalendar.MONTH) || diaNacimiento > cal1.get(GregorianCalendar.DATE)){
                    cal1.setTime(paciente.getFechaNacimiento());
                    años--;
                }
            }

                // Aqui se calcula el numero de meses
            if(cal1.before(cal2)){
                // Same method for months on top of the whole years, again recomputed from the
                // birth date on each pass.
                while(cal1.before(cal2)){
                    cal1.setTime(paciente.getFechaNacimiento());
                    cal1.add(GregorianCalendar.YEAR,años);
                    cal1.add(GregorianCalendar.MONTH,(meses + 1));
                    meses++;
                }

                // Drops the last month on overshoot or on month-end clamping, so born 31/01/2023
                // with cal2 exactly 28/02/2023 00:00 counts 0 months.
                if(cal1.after(cal2) || diaNacimiento > cal1.get(GregorianCalendar.DATE)){
                    cal1.setTime(paciente.getFechaNacimiento());
                    meses--;
                }
            }

            // Aqui se calcula el numero de dias
                cal1.setTime(paciente.getFechaNacimiento());
                // cal1 may have been reset to the birth date or left at the last step above, so it
                // is rebuilt from the birth date plus the counted years and months before counting
                // days.
                cal1.add(GregorianCalendar.YEAR,años);
                cal1.add(GregorianCalendar.MONTH,meses);

            if(cal1.before(cal2)){
                // Counts the remaining whole days one at a time; stepping past cal2 takes the last
                // day back, so 3 days and 12 hours counts as 3.
                while(cal1.before(cal2)){
                    cal1.add(GregorianCalendar.DAY_OF_YEAR,1);
                    dias++;
                }

                if(cal1.after(cal2)){
                    cal1.add(GregorianCalendar.DAY_OF_YEAR,-1);
                    dias--;
                }
            }

            // Aqui se calcula el numero de horas restantes
            if(cal1.before(cal2)){
                while(cal1.before(cal2)){
                    cal1.add(GregorianCalendar.HOUR_OF_DAY,1);
                    horas++;
                }

                if(cal1.after(cal2)){
                    cal1.add(GregorianCalendar.HOUR_OF_DAY,-1);
                    horas--;
                }
            }

            // Concatena el resultado en un String.
            String fechaFinal = "";

            // All three parts are always written, even when zero, for example 0a2m0d, because the
            // age checks split the string into exactly three numbers.
            if(años > 0){
               fechaFinal = años+"a"+(años>1?"":"")+""+meses+"m"+(meses!=1?"":"")+""+dias+"d"+(dias!=1?"":"");
            }else if(meses > 0){
               fechaFinal = "0a"+meses+"m"+(meses!=1?"":"")+""+dias+"d"+(dias!=1?"":"");
            }else if(dias > 0) {
               fechaFinal = "0a0m"+dias+"d"+(dias>1?"":"");
            } else {
               fechaFinal = "0a0m0d";
            }
            
            return fechaFinal;
        }

    /**
     * Reads and writes the same coberturaSeguimiento field as setCoberturaSeguimiento and
     * isCoberturaSeguimiento.
     */
    public void set_coberturaSeguimiento(boolean coberturaSeguimiento) {
        this.coberturaSeguimiento = coberturaSeguimiento;
    }

    public boolean is_coberturaSeguimiento() {
        return coberturaSeguimiento;
    }

    public void setCodigo_cie10(String codigo_cie10) {
        this.codigo_cie10 = codigo_cie10;
    }

    public String getCodigo_cie10() {
        return codigo_cie10;
    }

    public void setDescripcion_cie10(String descripcion_cie10) {
        this.descripcion_cie10 = descripcion_cie10;
    }

    public String getDescripcion_cie10() {
        return descripcion_cie10;
    }

    public void setAccesosNoCumplidos(String accesosNoCumplidos) {
        this.accesosNoCumplidos = accesosNoCumplidos;
    }

    public String getAccesosNoCumplidos() {
        return accesosNoCumplidos;
    }

    public void setId_cie10(String id_cie10) {
        this.id_cie10 = id_cie10;
    }

    public String getId_cie10() {
        return id_cie10;
    }

    public void setVigente(String vigente) {
        this.vigente = vigente;
    }

    public String getVigente() {
        return vigente;
    }
    
    /**
     * Writes the given patologia, not this one, in the layout parseGes reads: codigo, nombre and
     * one acceso block with one element per table entry, so its accesosGes must be set. The
     * cobertura flags are not written, so parseGes on this output gives false for all three.
     */
    public String parseToStringXmlFormat(Patologia patologia){
        
        String xmlsalida = "";
        Hashtable ht = new Hashtable();
        ht = patologia.getAccesosGes();
        
        xmlsalida += "<patologiaGES>";
        xmlsalida += "<codigo>" + escapaXml(patologia.getCodigo()) + "</codigo>";
        xmlsalida += "<nombre>" + escapaXml(patologia.getDescripcion()) + "</nombre>";
        xmlsalida += "<acceso>";

        // Entries follow Hashtable enumeration order, not the order of the source XML.
        for (Enumeration e = ht.keys(); e.hasMoreElements();){
            String key = (String) e.nextElement();
            String value = (String) ht.get(key);
            if (key.equalsIgnoreCase("sin_valor")){
               // The shared sin_valor entry becomes one empty otro element, which parseGes reads
               // back as sin_valor because otro has no child node.
               xmlsalida += "<otro/>";
            }
            else{
                // Only the value is escaped; the key is used as the tag name as it stands.
                xmlsalida += "<" + key + ">" + escapaXml(value) + "</" + key + ">";
            }
        }

        xmlsalida += "</acceso>";
        xmlsalida += "</patologiaGES>";
        
        return xmlsalida;
    }

    // Escapa los caracteres especiales de XML en el texto de un nodo
    private static String escapaXml(String texto){
        if (texto == null){
            return null;
        }
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
