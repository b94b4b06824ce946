/*
 * Checks that Crono times each segment from the previous mark. The 60 ms sleep before the first
 * segment must show up in it, while the second segment, taken right after, must read under 60 ms.
 */
package cl.puc.med.DesarrollosXMLJavaOracle;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class CronoTest {

  /** Cada segmento mide desde el anterior. */
  @Test
  public void mideSegmentos() throws Exception {
    Crono c = new Crono();
    Thread.sleep(60);
    long primero = duracion(c.MuestraSegmento("consulta"), "consulta");
    long segundo = duracion(c.MuestraSegmento("pagina"), "pagina");
    assertTrue(primero >= 60);
    assertTrue(segundo < 60);
  }

  private static long duracion(String texto, String rotulo) {
    // The whole line must match exactly, including the two spaces before "<br>" and the final
    // newline, so any change to the report text fails here and the text becomes the assertion
    // message.
    Matcher m = Pattern.compile("Duracion Segmento \\(" + rotulo + "\\): (\\d+)\\[ms\\]  <br>\n").matcher(texto);
    assertTrue(texto, m.matches());
    return Long.parseLong(m.group(1));
  }
}
