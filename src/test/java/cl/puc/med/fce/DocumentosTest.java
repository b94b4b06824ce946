package cl.puc.med.fce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import cl.puc.med.EntornoPrueba;

/** Documentos de la ficha guardados por los servicios remotos: listas, HTML y PDF. */
public class DocumentosTest {

  @BeforeClass
  public static void prepara() throws Exception {
    EntornoPrueba.serviciosWeb();
    EntornoPrueba.sql("jdbc/cached/FCE_CachedPoolDS",
        "DELETE FROM ws_documento WHERE rut = '11111111-1'",
        "INSERT INTO ws_documento (id, idreg, servicio, rut, estado, formulario, formulario_nombre, contenido, nota_privada) VALUES "
        + "(501, 601, 'ANAMNESIS', '11111111-1', 'A', 50, 'Anamnesis', '<motivo>Tos (seca)</motivo>', 'Familia no sabe')");
  }

  private static String pdf(String base64) {
    return new String(Base64.getDecoder().decode(base64), java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  @Test
  public void notaPrivadaYTextosDeAnamnesis() {
    Anamnesis a = new Anamnesis(601);
    assertEquals("S", a.TieneNotaPrivada());
    assertEquals("Familia no sabe", a.RecuperarNotaPrivada());
    assertTrue(a.getInforme().contains("<th>motivo</th><td>Tos (seca)</td>"));
    String pdf = pdf(a.getInformePDF());
    assertTrue(pdf.startsWith("%PDF-1.4") && pdf.contains("(motivo: Tos \\(seca\\)) Tj"));
  }
}
