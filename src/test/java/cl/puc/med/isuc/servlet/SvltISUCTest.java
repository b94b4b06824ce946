/*
 * Checks the main SvltISUC screen over HTTP. It covers the user's form list, then saving,
 * approving, reporting and printing sample form 1, then the helper pages behind the fields of form
 * 930. The @BeforeClass method inserts form 930. Each flow takes the record number from the page
 * returned by a guardar post and reuses it in later editar, informe and pdf requests.
 */
package cl.puc.med.isuc.servlet;

import static cl.puc.med.isuc.servlet.BuscadoresTest.contiene;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/** La pantalla principal: formularios del usuario, llenar, guardar, aprobar e imprimir (formulario de ejemplo 1). */
public class SvltISUCTest {

  /**
   * Common form 1 fields; each post appends proc, re, rut and sometimes the name, so approval
   * checks see only those fields change.
   */
  static final String DATOS = "form=1&subc=1&fecha=01-02-2024&prevision=2&hallazgos=sin%20hallazgos&medicamentos_1_0=Omeprazol&medicamentos_1_1=20%20mg";

  /**
   * Form 930 and its category link are deleted before being inserted, so reruns start from one
   * definition; the XML is passed inside the database's $f$ quoting, so its single quotes need no
   * escaping.
   */
  @BeforeClass
  public static void datos() throws Exception {
    BuscadoresTest.datos();
    // formulario 930: fecha, lista "buscar" sobre la funcion de las previsiones (3 filas) e imagen
    EntornoPrueba.sql("jdbc/INFORMESCoreDS", "DELETE FROM isucclfo WHERE correlativo_estr_formulario = 930",
        "DELETE FROM isucestrform WHERE correlativo_estr_formulario = 930",
        "INSERT INTO isucestrform (correlativo_estr_formulario, descripcion, xmldb, columnxml) VALUES (930, 'Campos 930', '1', $f$"
            + "<html xmlns:isuc='http://www.med.puc.cl/2005/informes'><body><isuc:form name='f930'><isuc:fecha name='fecha' data='fecha'/>"
            + "<isuc:lov name='prevision' data='prevision' display='buscar' pagesize='2' databind='plsql:ISUC_FN_LOV_PREVISION'"
            + " datasource='jdbc/INFORMESCoreDS' textColumn='descripcion' shownColumn='descripcion'/>"
            + "<isuc:imagen name='foto' data='foto' label='Foto'/></isuc:form></body></html>$f$)",
        "INSERT INTO isucclfo VALUES (1, 930)");
  }

  @Test
  public void formulariosDelUsuario() throws Exception {
    JettyPrueba n = new JettyPrueba();
    // Without u the root page refuses access; with the user it lists the user's categories and
    // forms.
    contiene(n.get("").body(), "no est\u00e1 autorizado");
    contiene(n.get("?u=" + BuscadoresTest.USUARIO).body(), "<strong>Examenes</strong>", "Endoscopia",
        "<a href='SvltISUC?form=1&subc=1'>Examen de ejemplo</a>", "<a href='SvltISUC?form=23&subc=21'>Informe de biopsia</a>");
    contiene(n.get("SvltISUC?form=1&subc=1").body(), "<form id='datos_formulario' name='datos_formulario' action='SvltISUC'",
        "<input type='hidden' name='proc' value='guardar'>", "ISUC_enviaFormulario(\"aprobar\")");
  }

  @Test
  public void llenarGuardarAprobarEImprimir() throws Exception {
    JettyPrueba n = BuscadoresTest.navegador();
    // An empty re makes guardar create a new record, and rut is left empty on purpose for the
    // approval checks below.
    String pagina = n.post("SvltISUC", "proc=guardar&re=&rut=&nombre_completo=Ana%20Soto&" + DATOS).body();
    String re = pagina.replaceAll("(?s).*name='re' value='(\\d+)'.*", "$1");
    contiene(pagina, "alert('Registro " + re + " guardado')", "value='Ana Soto'", "<option value='2' selected='1'>ISAPRE</option>", "var celda = 'Omeprazol';");
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "value='Ana Soto'", "value='01-02-2024'");

    // aprobar revisa antes los campos obligatorios y pregunta por los que solo advierten
    contiene(n.post("SvltISUC", "proc=aprobar&re=" + re + "&rut=&" + DATOS).body(), "Faltan datos obligatorios:\\n - RUT");
    // Once the RUT is given, the missing Resultado only warns: the page asks for confirmation and
    // adds a hidden back=si field to resend.
    contiene(n.post("SvltISUC", "proc=aprobar&re=" + re + "&rut=1-9&" + DATOS).body(), "confirm('Hay datos sin llenar:\\n - Resultado",
        "creaCampoHidden(document.forms['datos_formulario'], 'back', 'si')");
    // Resending with back=si approves. The approved page no longer offers ISUC_enviaFormulario,
    // since the record stops being editable.
    pagina = n.post("SvltISUC", "proc=aprobar&back=si&re=" + re + "&rut=1-9&nombre_completo=Ana%20Soto&" + DATOS).body();
    contiene(pagina, "Registro " + re + " aprobado", "SvltISUC?proc=informe&re=" + re);
    assertEquals(false, pagina.contains("ISUC_enviaFormulario"));

    // el informe, de la plantilla del formulario, queda guardado y se imprime en PDF
    String informe = n.get("SvltISUC?proc=informe&re=" + re).body();
    contiene(informe, "<p>Paciente: Ana Soto (RUT 1-9)</p>", "Prevision: ISAPRE", "<font size=\"1\"> Omeprazol </font>");
    // The stored report's number is taken from its PDF link and reused both to reopen the report
    // and to print it.
    String info = informe.replaceAll("(?s).*proc=pdf&info=(\\d+).*", "$1");
    contiene(n.get("SvltISUC?proc=editar&info=" + info).body(), "<p>Paciente: Ana Soto (RUT 1-9)</p>");
    // Sent directly through the client with a byte-array handler, because get decodes the body as
    // a string; the first four bytes are read as ISO-8859-1 and compared with the PDF signature.
    HttpResponse<byte[]> pdf = n.cliente.send(HttpRequest.newBuilder(URI.create(JettyPrueba.base() + "SvltISUC?proc=pdf&info=" + info)).build(),
        HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
    assertEquals("%PDF", new String(pdf.body(), 0, 4, "ISO-8859-1"));
    // sin usuario no se entrega
    contiene(new JettyPrueba().get("SvltISUC?proc=pdf&info=" + info).body(), "no est\u00e1 autorizado");
  }

  /** Las paginas de los campos: calendario, busqueda de la lista, subir y ver la imagen; el registro guarda lo elegido. */
  @Test
  public void paginasDeLosCampos() throws Exception {
    JettyPrueba n = BuscadoresTest.navegador();
    contiene(n.get("SvltISUC?form=930&subc=1").body(), "src='calendarioCampoFecha.jsp?f=0&n=fecha'",
        "popupLOVBuscar.jsp?nombre=prevision&funcion=plsql:ISUC_FN_LOV_PREVISION&pagesize=2&start=1 ", "uploadForm.jsp?idResource=foto");

    // el calendario pasa al mes siguiente y cada dia pone la fecha en el formato del campo
    String mes = LocalDate.now().plusMonths(1).withDayOfMonth(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    // The calendar with f=0 links to the next month with f=1.
    contiene(n.get("calendarioCampoFecha.jsp?f=0&n=fecha").body(), "<a href='calendarioCampoFecha.jsp?n=fecha&f=1'>");
    // In the f=1 month, day 1 calls elige with the first of next month in dd-MM-yyyy, the same
    // value computed above with LocalDate, and links on to f=2.
    contiene(n.get("calendarioCampoFecha.jsp?n=fecha&f=1").body(), "onClick='return elige(\"" + mes + "\")'>1</a>", "n=fecha&f=2");

    // la busqueda muestra las filas de la funcion por paginas, o ninguna
    String lov = "popupLOVBuscar.jsp?nombre=prevision&funcion=plsql:ISUC_FN_LOV_PREVISION&pagesize=2&start=";
    // With pagesize=2 and start=1 only the first two rows appear. The next-page link starts at 3,
    // and its href is rebuilt here with the colon encoded and an empty buscar added, as the page
    // writes it.
    String pagina = n.get(lov + "1").body();
    contiene(pagina, "data-valor='1' onClick='return elige(this)'>FONASA</a>", "data-valor='2' onClick='return elige(this)'>ISAPRE</a>",
        "<a href='" + lov.replace(":", "%3A").replace("&start=", "&buscar=&start=") + "3'>Siguientes");
    assertEquals(false, pagina.contains("Particular"));
    contiene(n.get(lov + "3").body(), "data-valor='3' onClick='return elige(this)'>Particular</a>");
    // The search text matches the row regardless of letter case; a text that matches nothing
    // yields the empty-result message.
    contiene(n.get(lov + "1&buscar=Fonasa").body(), ">FONASA</a>");
    contiene(n.get(lov + "1&buscar=Colmena").body(), "No se encontraron registros");

    // la imagen subida (multipart) queda con un nombre nuevo, que verImagen entrega
    byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, (byte) 0xff };
    String parte = "--limite\r\nContent-Disposition: form-data; name=\"imagen\"; filename=\"foto.png\"\r\nContent-Type: image/png\r\n\r\n";
    // The multipart body is built by hand with the boundary "limite". ISO-8859-1 maps each byte to
    // one char and back, so the binary bytes reach the server unchanged.
    byte[] cuerpo = (parte + new String(png, "ISO-8859-1") + "\r\n--limite--\r\n").getBytes("ISO-8859-1");
    pagina = n.cliente.send(HttpRequest.newBuilder(URI.create(JettyPrueba.base() + "uploadForm.jsp?idResource=foto"))
        .header("Content-Type", "multipart/form-data; boundary=limite").POST(HttpRequest.BodyPublishers.ofByteArray(cuerpo)).build(),
        HttpResponse.BodyHandlers.ofString()).body();
    // The upload page answers with a devuelve call carrying the new file name ending in .png; the
    // regex pulls that name out.
    String imagen = pagina.replaceAll("(?s).*devuelve\\('([^']+\\.png)'\\).*", "$1");
    HttpResponse<byte[]> r = n.cliente.send(HttpRequest.newBuilder(URI.create(JettyPrueba.base() + "verImagen.jsp?filename=" + imagen)).build(),
        HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("image/png", r.headers().firstValue("Content-Type").get());
    // verImagen must return exactly the uploaded bytes, with the image content type.
    assertArrayEquals(png, r.body());

    // guardado, el registro vuelve con la fecha, la prevision elegida y la imagen
    pagina = n.post("SvltISUC", "proc=guardar&form=930&subc=1&re=&fecha=" + mes + "&prevision=2&Texto_prevision=ISAPRE&foto=" + imagen).body();
    // The same regex as after every guardar post yields the number of the record just created.
    String re = pagina.replaceAll("(?s).*name='re' value='(\\d+)'.*", "$1");
    // On reopening, the visible text field keeps the chosen label, while the code travels in a
    // hidden prevision input and the image is shown through verImagen.
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "value='" + mes + "'", "name='Texto_prevision' value='ISAPRE'",
        "<input type='hidden' name='prevision' value='2'/>", "<img lowsrc='images/loading.gif' src='verImagen.jsp?filename=" + imagen + "'");
  }
}
