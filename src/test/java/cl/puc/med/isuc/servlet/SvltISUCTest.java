package cl.puc.med.isuc.servlet;

import static cl.puc.med.isuc.servlet.BuscadoresTest.contiene;
import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/** La pantalla principal: formularios del usuario, llenar, guardar, aprobar e imprimir (formulario de ejemplo 1). */
public class SvltISUCTest {

  static final String DATOS = "form=1&subc=1&fecha=01-02-2024&prevision=2&hallazgos=sin%20hallazgos&medicamentos_1_0=Omeprazol&medicamentos_1_1=20%20mg";

  @BeforeClass
  public static void datos() throws Exception {
    BuscadoresTest.datos();
  }

  @Test
  public void formulariosDelUsuario() throws Exception {
    JettyPrueba n = new JettyPrueba();
    contiene(n.get("").body(), "no est\u00e1 autorizado");
    contiene(n.get("?u=" + BuscadoresTest.USUARIO).body(), "<strong>Examenes</strong>", "Endoscopia",
        "<a href='SvltISUC?form=1&subc=1'>Examen de ejemplo</a>", "<a href='SvltISUC?form=23&subc=21'>Informe de biopsia</a>");
    contiene(n.get("SvltISUC?form=1&subc=1").body(), "<form id='datos_formulario' name='datos_formulario' action='SvltISUC'",
        "<input type='hidden' name='proc' value='guardar'>", "ISUC_enviaFormulario(\"aprobar\")");
  }

  @Test
  public void llenarGuardarAprobarEImprimir() throws Exception {
    JettyPrueba n = BuscadoresTest.navegador();
    String pagina = n.post("SvltISUC", "proc=guardar&re=&rut=&nombre_completo=Ana%20Soto&" + DATOS).body();
    String re = pagina.replaceAll("(?s).*name='re' value='(\\d+)'.*", "$1");
    contiene(pagina, "alert('Registro " + re + " guardado')", "value='Ana Soto'", "<option value='2' selected='1'>ISAPRE</option>", "var celda = 'Omeprazol';");
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "value='Ana Soto'", "value='01-02-2024'");

    // aprobar revisa antes los campos obligatorios y pregunta por los que solo advierten
    contiene(n.post("SvltISUC", "proc=aprobar&re=" + re + "&rut=&" + DATOS).body(), "Faltan datos obligatorios:\\n - RUT");
    contiene(n.post("SvltISUC", "proc=aprobar&re=" + re + "&rut=1-9&" + DATOS).body(), "confirm('Hay datos sin llenar:\\n - Resultado",
        "creaCampoHidden(document.forms['datos_formulario'], 'back', 'si')");
    pagina = n.post("SvltISUC", "proc=aprobar&back=si&re=" + re + "&rut=1-9&nombre_completo=Ana%20Soto&" + DATOS).body();
    contiene(pagina, "Registro " + re + " aprobado", "SvltISUC?proc=informe&re=" + re);
    assertEquals(false, pagina.contains("ISUC_enviaFormulario"));

    // el informe, de la plantilla del formulario, queda guardado y se imprime en PDF
    String informe = n.get("SvltISUC?proc=informe&re=" + re).body();
    contiene(informe, "<p>Paciente: Ana Soto (RUT 1-9)</p>", "Prevision: ISAPRE", "<font size=\"1\"> Omeprazol </font>");
    String info = informe.replaceAll("(?s).*proc=pdf&info=(\\d+).*", "$1");
    contiene(n.get("SvltISUC?proc=editar&info=" + info).body(), "<p>Paciente: Ana Soto (RUT 1-9)</p>");
    HttpResponse<byte[]> pdf = n.cliente.send(HttpRequest.newBuilder(URI.create(JettyPrueba.base() + "SvltISUC?proc=pdf&info=" + info)).build(),
        HttpResponse.BodyHandlers.ofByteArray());
    assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").get());
    assertEquals("%PDF", new String(pdf.body(), 0, 4, "ISO-8859-1"));
  }
}
