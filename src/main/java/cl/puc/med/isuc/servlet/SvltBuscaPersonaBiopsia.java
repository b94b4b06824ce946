/*
 * Finds one pathology biopsy, either by its biopsy number or by an admission correlative that a
 * PL/SQL function turns into that number, and answers with a redirect or an HTML page. doGet only
 * acts for the two search procedures and hands off to buscaBiopsiaPorNumero, which fills a
 * BiopsiaEncontrada from the Hashtable returned by PacienteAPA. When a form correlative is present
 * the request is redirected to SvltProcesaModulo with the biopsy's stored parameters. Otherwise
 * imprimeBiopsiasEncontradas writes a table with one row per biopsy. Each row gets a CREAR,
 * ACTUALIZAR or EDITAR link, chosen from the state returned by ISUC_FN_FORMULARIO_BIOPSIA.
 */
package cl.puc.med.isuc.servlet;

import cl.puc.med.isuc.Configuracion;
import cl.puc.med.isuc.Registro;
import cl.puc.med.isuc.funciones.GenericSQLQuery;
import cl.puc.med.isuc.funciones.PLSQLFunction;
import cl.puc.med.isuc.modulos.PacienteAPA;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.jdbc.rowset.OracleCachedRowSet;

/**
 * Servlet que se encarga de buscar una biopsia por su numero de correlativo
 * e incluirla en el formulario seleccinado
 *
 */
public class SvltBuscaPersonaBiopsia extends HttpServlet {
	
    /**
     * The generated HTML is declared as windows-1252, so literal accented characters written by
     * this servlet are encoded in that charset.
     */
    private static final String CONTENT_TYPE = "text/html; charset=windows-1252";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    /**
     * Este metodo se se encargará de desviar a donde corresponda la busqueda
     * de las biopsias; por ahora solo la busqueda por numero de biopsia.
     */
    public void doGet(
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException {
            response.setContentType(CONTENT_TYPE);
            PrintWriter out = response.getWriter();
            // Builds a configuration rooted at the web application's real path, then records the
            // client's address and the session user in it.
            Configuracion config=new Configuracion(getServletContext().getRealPath(""));
        	config.setParameter("IpRemota",request.getRemoteAddr());
        	config.setParameter("USUARIO",(String)request.getSession().getAttribute("USUARIO"));
        	String proc=request.getParameter("proc");
        	request.getParameter("cod_sistema");
        	// The match is case-insensitive, and both procedures share one handler. Any other proc
        	// value, including a missing one, leaves the response with no body.
        	if ("buscaxbiopsia".equalsIgnoreCase(proc) || "buscaxcorring".equalsIgnoreCase(proc)) {
        		buscaBiopsiaPorNumero(request,out,response);
        	}
    }
    
    /**
     * Este metodo obtendrá todos los datos sobre el paciente seleccionado en la
     * busqueda de biopsias
     * @param request La peticion con la que se hizo la llamada.
     * @param out El output para enviar el codigo HTML
     * @param response La respuesta (necesaria para redirigir).
     * @throws IOException
     */
    private void buscaBiopsiaPorNumero(
        HttpServletRequest request,
        PrintWriter out, 
        HttpServletResponse response)
    	throws IOException{
        // nbiops takes priority. The admission correlative corring is read only when nbiops is
        // absent.
        String correlativo=request.getParameter("nbiops");
        // buscaBiopsiaPorIngreso returns "" when no row is found or the query fails, so that value
        // then reaches the lookup below as the biopsy number.
        if(correlativo==null) correlativo=buscaBiopsiaPorIngreso(request.getParameter("corring"));
        // A null result is the only condition that selects the error page. Any non-null Hashtable
        // is treated as a found biopsy.
        Hashtable param=PacienteAPA.getBiopsiaPorNumero(correlativo);
        if(param==null){
            out.println("<html>");
            out.println("<head><title>Buscador Paciente - Biopsia</title></head>");
            out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
            out.println("<script language='javascript' SRC='javascript/persona.js'>");
            out.println("<!-- -->");
            out.println("</script>");
            out.println("<script language='javascript' SRC='js/ISUC.js'>");
            out.println("<!-- -->");
            out.println("</script>");
            out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'>");
            out.println("<body leftmargin='0' topmargin='0'>");
            out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
            out.println("  <tr> ");
            out.println("    <td height='9' align='center'><img src='images/logo_isuc.gif' width='39' height='39' vspace='5'></td>");
            out.println("  </tr>");
            out.println("  <tr>");
            out.println("    <td height='18'><a href='javascript:history.back()' class='pie'>&laquo;Volver a B&uacute;squeda</a></td>");
            out.println("  </tr>");
            out.println("</table>");
            out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
            out.println("  <tr> ");
            out.println("    <td align='center' class='textoazulino'>");
            out.println("      <table width='500'  border='1' cellpadding='0' cellspacing='1' bordercolor='#6A92CF'>");
            out.println("        <tr> ");
            out.println("          <td height='20' align='center' bgcolor='#315E95' class='textobco'><strong>&nbsp; ERROR</strong></td>");
            out.println("        </tr>");
            out.println("      </table>");
            // The searched value is HTML-escaped before being echoed, so a request value such as
            // <b> is shown as text. The retry link points back to this servlet through its
            // configured name.
            out.println(new StringBuffer("    <br>Biopsia ").append(escapeHtml(correlativo)).append(" no existe.<br><br><a href='").append(getServletName()).append("' class='pie'>&laquo;INTENTE UNA NUEVA BUSQUEDA</a>").toString());
            out.println(" </td></tr>");
            out.println("</table>");
        }else{
            // The Vector always holds exactly this one biopsy. It is passed on because
            // imprimeBiopsiasEncontradas iterates a collection.
            Vector biopsiasEncontradas=new Vector();
            BiopsiaEncontrada cadaBiopsia=new BiopsiaEncontrada();
            // These numeric entries are expected as Integer objects and are unboxed with intValue.
            // A missing key or a different type would throw here.
            cadaBiopsia.numero_biopsia=((Integer)param.get("numero_biopsia")).intValue();
            cadaBiopsia.correlativo_ingreso=((Integer)param.get("correlativo_ingreso")).intValue();
            cadaBiopsia.fecha_ingreso=(String)param.get("fecha_ingreso");
            cadaBiopsia.paciente_sinonimo=((Integer)param.get("paciente_sinonimo")).intValue();
            if((String)param.get("med_referencia")!=null){
                cadaBiopsia.med_referencia=(String)param.get("med_referencia");
            }
            cadaBiopsia.muestra=(String)param.get("muestra");
            // antecedentes stays at its default "" when the value is null or is the literal text
            // "null".
            if((String)param.get("antecedentes")!=null&&!"null".equals((String)param.get("antecedentes"))){
                cadaBiopsia.antecedentes=(String)param.get("antecedentes");
            }
            cadaBiopsia.procedencia=(String)param.get("procedencia");
            cadaBiopsia.fecha_muestra=(String)param.get("fecha_muestra");
            cadaBiopsia.doctor_staff=(String)param.get("doctor_staff");
            cadaBiopsia.doctor_becado=(String)param.get("doctor_becado");
            cadaBiopsia.biop_previas=(String)param.get("biop_previas");
            cadaBiopsia.cama=(String)param.get("cama");
            cadaBiopsia.parametros=(String)param.get("parametros");
            biopsiasEncontradas.add(cadaBiopsia);
            String correlativoFormulario="";
            String correlativoSubCategoria="";
            // A missing form parameter is normalised to "", so the non-empty test below decides
            // between redirect and listing. subc is not normalised and may stay null.
            correlativoFormulario=request.getParameter("form")==null?"":request.getParameter("form");
            correlativoSubCategoria=request.getParameter("subc");
            if(!correlativoFormulario.equals("")){
            	// The stored parametros string is appended unchanged as the query prefix. A null
            	// subc is written as the text "null", because StringBuffer.append(String) does
            	// that.
            	response.sendRedirect(
            	                new StringBuffer("SvltProcesaModulo?")
										.append(cadaBiopsia.parametros)
										.append("&form=")
										.append(request.getParameter("form"))
										.append("&subc=")
										.append(request.getParameter("subc"))
													.toString()
								);            	
            }else{
                // The listing is reached only when the form parameter is absent or empty, so
                // correlativoFormulario is "" here.
                imprimeBiopsiasEncontradas(out,biopsiasEncontradas,"Biopsias",correlativoFormulario,correlativoSubCategoria);
            }

        }

    }

    /**
     * Numero de la biopsia del ingreso (correlativo de ingreso), o "" si no hay.
     */
    private String buscaBiopsiaPorIngreso(String correlativoIngreso){
        // Calls ISUC_FN_BIOPSIA_INGRESO through the jdbc/INFORMESCoreDS data source. The admission
        // correlative is bound as its single NUMERIC argument.
        PLSQLFunction plsql=new PLSQLFunction();
        plsql.init("ISUC","jdbc/INFORMESCoreDS");
        plsql.setFunction("ISUC_FN_BIOPSIA_INGRESO");
        plsql.setTipos("NUMERIC");
        plsql.setParametros(1,correlativoIngreso);
        String numero="";
        try{
            OracleCachedRowSet ocrs=plsql.execute();
            // Only the first column of the first row is used. A SQL NULL there makes the method
            // return null instead of "".
            if(ocrs.next()) numero=ocrs.getString(1);
            ocrs.close();
        }catch(SQLException e){
            // The failure is only logged to standard error, and the method still returns "". The
            // caller cannot tell a failure apart from a missing biopsy.
            System.err.println("SQLException en ISUC_FN_BIOPSIA_INGRESO:"+e.getMessage());
        }
        return numero;
    }

    /**
     * Escapa los caracteres especiales de HTML de un texto que se imprime en la pagina.
     */
    private static String escapeHtml(String texto){
        // A null input yields the four-character text "null" rather than an empty string.
        if(texto==null)return String.valueOf(texto);
        StringBuffer sb=new StringBuffer(texto.length());
        for(int i=0;i<texto.length();i++){
            char c=texto.charAt(i);
            // Exactly five characters are replaced. For example, a<b&'c' becomes
            // a&lt;b&amp;&#39;c&#39;, and every other character is copied as is.
            switch(c){
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Holds the data of one found biopsy between the lookup and the rendering. numero_biopsia and
     * estado may later be overwritten from the epicrisis query.
     */
    private class BiopsiaEncontrada{
        int numero_biopsia;
        int correlativo_ingreso;
        int paciente_sinonimo;
        String med_referencia;
        String muestra;
        /**
         * Defaults to "" so the field is not null when the lookup has no usable antecedentes.
         */
        String antecedentes="";
        String procedencia;
        String fecha_muestra;
        String doctor_staff;
        String doctor_becado;
        String parametros;
        /**
         * Stays null unless the biopsy number matches a row of ISUC_FN_FORMULARIO_BIOPSIA. A null
         * value is what selects the CREAR link.
         */
        String estado;
        String biop_previas;
        String cama;
        String fecha_ingreso;
        int correlativoRegistro;

        BiopsiaEncontrada(){

        }
    }
    /**
     * Writes the full result page. The static header and column titles come first, then the form's
     * query results are merged into each biopsy, and then one clickable row is written per biopsy.
     * titulo is upper-cased and used as the table caption.
     */
    private void imprimeBiopsiasEncontradas(
        PrintWriter out,
        Vector biopsiasEncontradas,
        String titulo,
        String correlativoFormulario,
        String correlativoSubCategoria){
        out.println("<html>");
        out.println("<head><title>Buscador Paciente - Biopsias</title></head>");
        out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'/>");
        out.println("<script language='javascript' SRC='javascript/persona.js'>");
        out.println("<!-- -->");
        out.println("</script>");
        out.println("<script language='javascript' SRC='js/ISUC.js'>");
        out.println("<!-- -->");
        out.println("</script>");
        out.println("<link href='css/estilo2.css' rel='stylesheet' type='text/css'>");
        out.println("<body leftmargin='0' topmargin='0'>");
        out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
        out.println("  <tr> ");
        out.println("    <td height='9' align='center'><img src='images/logo_isuc.gif' width='39' height='39' vspace='5'></td>");
        out.println("  </tr>");
        out.println("  <tr>");
        out.println(
            new StringBuffer("    <td height='18'><a href='")
                        .append(getServletName())
                        .append("' class='pie'>&laquo;Volver a B&uacute;squeda</a></td>")
                        .toString()
        );
        out.println("  </tr>");
        out.println("</table>");
        out.println("<table width='500'  border='0' cellspacing='0' cellpadding='0'>");
        out.println("  <tr> ");
        out.println("    <td>");
        out.println("<table width='500'  border='1' cellpadding='0' cellspacing='1' bordercolor='#6A92CF'>");
        out.println("        <tr> ");
        out.println(
            new StringBuffer("          <td height='20' align='center' bgcolor='#315E95' class='textobco'><strong>&nbsp; ")
                            .append(titulo.toUpperCase())
                            .append("</strong></td>")
                            .toString()
        );
        out.println("        </tr>");
        out.println("        <tr> ");
        out.println("          <td valign='top'><table width='494'  border='0' cellspacing='1' cellpadding='2'>");
        out.println("              <tr align='center' bgcolor='#E2EAF5'> ");
        out.println("                <td width='78' height='15' class='texto'><strong> &nbsp;N&uacute;mero</strong></td>");
        out.println("                <td width='147' bgcolor='#E2EAF5' class='texto'><strong>Fecha ");
        out.println("                  Hospitalizaci&oacute;n</strong></td>");
        out.println("                <td width='146' class='texto'><strong>Fecha de Alta</strong></td>");
        out.println("                <td width='102' bgcolor='#E2EAF5' class='texto'><strong>Epicrisis</strong></td>");
        out.println("              </tr>");
        out.println("            </table>");
        // The result rows sit in a fixed-height, vertically scrolling container, 95 pixels tall,
        // below the column-title table.
        out.println("<div style='height:95px; overflow:-moz-scrollbars-vertical;overflow-x:hidden;overflow-y:scroll;'>");
        out.println("<table width='500'  border='0' cellspacing='1' cellpadding='2'>");
        GenericSQLQuery funcion;
            PLSQLFunction plsql;
                OracleCachedRowSet ocrs;
        String nbiopsias="";
        Enumeration biopsias=biopsiasEncontradas.elements();
        while(biopsias.hasMoreElements()){
            // Builds a comma-led list, for example ",123" for one biopsy. The list is only used to
            // test whether the Vector had any element.
            nbiopsias=new StringBuffer(String.valueOf(nbiopsias)).append(",").append(((BiopsiaEncontrada)( biopsias.nextElement())).numero_biopsia).toString();
        }
        // Length is above zero exactly when at least one biopsy was passed. Otherwise only the
        // no-stays message row is written.
        if(nbiopsias.length()>0){
            	funcion=new GenericSQLQuery();
            	funcion.init("ATC","jdbc/INFORMESCoreDS");
            	plsql=new PLSQLFunction();
            	plsql.init("ISUC","jdbc/INFORMESCoreDS");
            	plsql.setFunction("ISUC_FN_FORMULARIO_BIOPSIA");
            	plsql.setTipos("INTEGER");
            	// The form correlative is bound as the function's single INTEGER argument. From
            	// buscaBiopsiaPorNumero it is always "".
            	plsql.setParametros(1,new StringBuffer("").append(correlativoFormulario).toString());
            	ocrs=null;
            // Maps column 3 of each result row to column 1 and column 2 joined by an underscore. A
            // later row with the same key replaces an earlier one.
            Hashtable epicrisisListas=new Hashtable(1000);
            try{
                ocrs=plsql.execute();
                while(ocrs.next()){
                    int correlativo_epicrisis=ocrs.getInt(1);
                    String correlativo_estadia=ocrs.getString(3);
                    String estado=ocrs.getString(2);
                    // A null state is stored as "V". A matched biopsy therefore always ends up
                    // with a non-null estado and never gets the CREAR link.
                    if(estado==null)estado="V";
                    // Rows without a column 3 value are skipped, because that value is the key
                    // compared with the biopsy number.
                    if(correlativo_estadia!=null){
                        // For example, a row (15, null, "42") stores "42" mapped to "15_V".
                        epicrisisListas.put(
                            correlativo_estadia,
                                new StringBuffer("").append(correlativo_epicrisis)
                                            .append("_")
                                            .append(estado)
                                            .toString()
                            );
                    }
                }   
                ocrs.close();             
            }catch(SQLException e){
                // A query failure is logged and leaves the map partly filled or empty. The rows
                // are still written, and unmatched biopsies show CREAR.
                System.err.println(new StringBuffer("SQLException en OCRS de ISUC_FN_DATOS_FORM:").append(e.getMessage()).toString());
                e.printStackTrace();
            }
            Enumeration biopsiasEpicrisis=biopsiasEncontradas.elements();
            while(biopsiasEpicrisis.hasMoreElements()){
                BiopsiaEncontrada cadaBiopsia=(BiopsiaEncontrada)biopsiasEpicrisis.nextElement();
                // The biopsy number is compared as decimal text with the map keys. In the example,
                // biopsy 42 matches key "42".
                if(epicrisisListas.containsKey(new StringBuffer("").append(cadaBiopsia.numero_biopsia).toString())){
                        String partes[]=((String)epicrisisListas.get(new StringBuffer("").append(cadaBiopsia.numero_biopsia).toString())).split("_");
                        try{
                            // numero_biopsia is replaced by the first part, 15 in the example, and
                            // estado by the second, "V". If parsing fails, the previous values
                            // stay and the error is ignored.
                            cadaBiopsia.numero_biopsia=Integer.parseInt(partes[0]);
                            cadaBiopsia.estado=partes[1];
                        }catch(NumberFormatException | ArrayIndexOutOfBoundsException | NullPointerException e){}
                }                    
            }            
            Enumeration biopsiasLineas=biopsiasEncontradas.elements();
            while(biopsiasLineas.hasMoreElements()){
                BiopsiaEncontrada cadaBiopsia=(BiopsiaEncontrada)biopsiasLineas.nextElement();
                // Writes the number, fecha_muestra under the hospitalisation-date column (empty
                // when null) and an empty discharge-date cell, then leaves the last cell open for
                // the link.
                out.println(
                        new StringBuffer("<tr bgcolor='#FFFFFF' onmouseover='this.bgColor=\"#FFFFDF\"' onmouseout='this.bgColor=\"#FFFFFF\"' onClick='this.bgColor=\"#F3F3C5\"' style='cursor:hand'> <td width='78' align='center' class='pie'>")
                                .append(cadaBiopsia.numero_biopsia)
                                .append("</td><td width='147' align='center' class='pie'>")
                                .append(cadaBiopsia.fecha_muestra==null?"":cadaBiopsia.fecha_muestra)
                                .append("</td><td width='146' align='center' class='pie'></td><td width='102' align='center' class='pie'>")
                                        .toString());
                  // CREAR opens SvltProcesaModulo with the biopsy's stored parameters through the
                  // page's abrirEnOpenerParent script.
                  if(cadaBiopsia.estado==null){
                      out.println(
                                          new StringBuffer("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltProcesaModulo?")
                                                                  .append(cadaBiopsia.parametros)
                                                                .append("&form=")
                                                                .append(correlativoFormulario)
                                                                .append("&subc=")
                                                                  .append(correlativoSubCategoria)
                                                                  .append("\")'>CREAR</a>")
                                                                  .toString()
                                      );
                  }else{
                        int correlativoRegistro=cadaBiopsia.correlativoRegistro;
                      	new Registro(correlativoRegistro,new Configuracion(getServletContext().getRealPath("")));
                      	// State "A", in any case, shows ACTUALIZAR. Any other state shows EDITAR.
                      	// Both links open the same SvltISUC edit URL, and only the label differs.
                      	if(cadaBiopsia.estado.equalsIgnoreCase("A")){
                            out.println(
                                                new StringBuffer("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltISUC?re=")
                                                                                                                        .append(correlativoRegistro)
                                                                                                                        .append("&proc=editar&form=")
                                                                                                                        .append(correlativoFormulario)
                                                                                                                        .append("&subc=")
                                                                                                                        .append(correlativoSubCategoria)
                                                                                                                        .append("\")'>ACTUALIZAR</a>")
                                                                                                                        .toString()
                                            );
                        }else{
                      	out.println(
                                        new StringBuffer("<a href='javascript:void(0)' onClick='abrirEnOpenerParent(\"SvltISUC?re=")
                                                                                                                .append(correlativoRegistro)
                                                                                                                .append("&proc=editar&form=")
                                                                                                                .append(correlativoFormulario)
                                                                                                                .append("&subc=")
                                                                                                                .append(correlativoSubCategoria)
                                                                                                                .append("\")'>EDITAR</a>")
                                                .toString()
                                );
                        }


                  }
                out.println("</td></tr>");
            }
        }else{
            // Written only when the Vector is empty, in place of any biopsy rows.
            out.println("<tr><td colspan='4' align='center' class='texto'>Este paciente no tiene estad\u00edas registradas</tr>");
        }
        // These closing tags are written in both branches, so the table and scroll container close
        // the same way either way.
        out.println("</table></div>");
        out.println("</td></tr>");
        out.println("      </table></td>");
        out.println("  </tr>");
        out.println("</table>");
        out.println("</body>");
    }

}
