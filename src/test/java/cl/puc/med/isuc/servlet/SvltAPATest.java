package cl.puc.med.isuc.servlet;

import static cl.puc.med.isuc.servlet.BuscadoresTest.contiene;
import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SvltAPA, la entrada del sistema de anatomia patologica: crear, informar, ver y entregar el
 * informe de una biopsia (formulario 23, subcategoria 21, biopsia 60001 de BuscadoresTest).
 */
public class SvltAPATest {

  @BeforeClass
  public static void datos() throws Exception {
    BuscadoresTest.datos();
  }

  static String destino(HttpResponse<String> r) {
    assertEquals(r.body(), 302, r.statusCode());
    return r.headers().firstValue("Location").get().replaceAll("^http://[^/]*/", "");
  }

  static HttpResponse<String> apa(JettyPrueba n, String proc) throws Exception {
    return n.post("SvltAPA", "u=" + BuscadoresTest.USUARIO + "&b=60001&proc=" + proc);
  }

  @Test
  public void crearInformarVerEntregar() throws Exception {
    JettyPrueba n = new JettyPrueba();
    // el GET se reenvia a si mismo como POST
    contiene(n.get("SvltAPA?u=X&b=60001&proc=crear").body(), "<form action='SvltAPA' method='post'>",
        "<input type='hidden' name='b' value='60001'/>", "document.forms[0].submit();");
    assertEquals("SvltISUC?proc=NA", destino(n.post("SvltAPA", "b=60001&proc=crear")));
    contiene(n.get("SvltISUC?proc=NA").body(), "no est\u00e1 autorizado");

    // crear: sin informe, la biopsia llena un formulario nuevo, que se guarda con su informe
    String buscar = destino(apa(n, "crear"));
    assertEquals("SvltBuscaPersonaBiopsia?proc=buscaxbiopsia&form=23&subc=21&nbiops=60001", buscar);
    contiene(n.get(destino(n.get(buscar))).body(), "value='Fuentes Vidal Rosa'", "value='60001'");
    String guardado = n.post("SvltISUC", "proc=guardar&form=23&subc=21&re=&numero_biopsia=60001&paciente.nombre_completo=Fuentes%20Vidal%20Rosa"
        + "&antecedentes=Dolor%20abdominal&doctor2=Dr.%20Pino").body();
    String re = guardado.replaceAll("(?s).*name='re' value='(\\d+)'.*", "$1");
    assertEquals("SvltISUC?proc=editar&form=23&subc=21&re=" + re, destino(apa(n, "crear")));
    // al reabrirlo se releen de la biopsia los datos que tiene; antecedentes y becado, vacios en ella, quedan los del usuario
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "value='Apendice cecal'", "value='Dolor abdominal'", "value='Dr. Pino'");

    // informar: editable mientras no este aprobado
    assertEquals("SvltISUC?proc=editar&form=23&subc=21&re=" + re, destino(apa(n, "informar")));
    contiene(apa(n, "entregar").body(), "no ha sido aprobado a\u00fan");
    contiene(n.post("SvltISUC", "proc=aprobar&form=23&subc=21&re=" + re + "&numero_biopsia=60001&diagnostico=Apendicitis").body(),
        "Registro " + re + " aprobado");
    String aprobado = apa(n, "informar").body();
    contiene(aprobado, "ya no es editable pues est\u00e1 APROBADO", "this.form.proc.value=&quot;editar&quot;;this.form.info.value=&quot;");

    // ver y entregar llevan al informe; con DELETE_ACTION "1,13" ya no se puede editar el registro
    String informe = destino(apa(n, "ver"));
    assertEquals(informe, destino(apa(n, "entregar")));
    contiene(n.get(informe).body(), "Informe de biopsia 60001", "Diagnostico: Apendicitis", "SvltISUC?proc=pdf&info=");
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "no est\u00e1 autorizado");
  }

  /**
   * Biopsia 60002 de Tomas Bravo Nunez: el formulario llega con su nombre, y lo escrito con tildes
   * (la pagina es ISO-8859-1 y asi lo envia el navegador) vuelve igual a la pantalla y al informe.
   */
  @Test
  public void tildes() throws Exception {
    JettyPrueba n = new JettyPrueba();
    String buscar = destino(n.post("SvltAPA", "u=" + BuscadoresTest.USUARIO + "&b=60002&proc=crear"));
    contiene(n.get(destino(n.get(buscar))).body(), "value='Bravo N\u00fa\u00f1ez Tom\u00e1s'");
    String re = n.post("SvltISUC", "proc=guardar&form=23&subc=21&re=&numero_biopsia=60002&paciente.nombre_completo=Bravo%20N%FA%F1ez%20Tom%E1s"
        + "&diagnostico=Lesi%F3n%20de%20tres%20a%F1os").body().replaceAll("(?s).*name='re' value='(\\d+)'.*", "$1");
    contiene(n.get("SvltISUC?proc=editar&re=" + re).body(), "value='Bravo N\u00fa\u00f1ez Tom\u00e1s'", "Lesi\u00f3n de tres a\u00f1os</textarea>");
    contiene(n.get("SvltISUC?proc=informe&re=" + re).body(), "Paciente: Bravo N\u00fa\u00f1ez Tom\u00e1s", "Diagnostico: Lesi\u00f3n de tres a\u00f1os");
  }
}
