package cl.puc.med.Codificador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CodificadorTest {

  /** Texto posteado -> registro -> HTML, como lo hacen los campos: nulos, dos pasadas, Windows-1252. */
  @Test
  public void idaYVuelta() {
    assertNull(Codificador.codifica1252aHMTL(null));
    assertNull(Codificador.codificaHTMLaISUC(null));
    assertNull(Codificador.decodificaISUCaHTML(null));
    assertNull(Codificador.decodificaHTMLaFOP(null));
    assertNull(Codificador.decodificaTags(null));
    // 0x80 y 0x93 llegan de un navegador en Windows-1252: euro y comilla; las letras de ISO-8859-1 quedan
    String html = Codificador.codifica1252aHMTL("Pe\u00f1a \u0080 \u0093x\u0094 & <b>");
    assertEquals("Pe\u00f1a &#8364; &#8220;x&#8221; & <b>", html);
    assertEquals(html, Codificador.codifica1252aHMTL(html));
    String guardado = Codificador.codificaHTMLaISUC(html);
    assertEquals("Pe\u00f1a &amp;#8364; &amp;#8220;x&amp;#8221; &amp; <b>", guardado);
    assertEquals(html, Codificador.decodificaISUCaHTML(guardado));
    assertEquals(html, Codificador.decodificaISUCaHTML(Codificador.decodificaISUCaHTML(guardado)));
  }

  /** Texto guardado o HTML hacia FOP, y marcas escapadas de vuelta a marcas. */
  @Test
  public void haciaFOP() {
    assertEquals("Pe&#241;a&#160;&#233; &amp; &lt;x&gt; &foo;",
        Codificador.decodificaHTMLaFOP("Pe&amp;#241;a&nbsp;&amp;eacute; &amp; &lt;x&gt; &foo;"));
    assertEquals("<p class=\"a\">x &lt; y</p><br/>", Codificador.decodificaTags("&lt;p class=\"a\"&gt;x &lt; y&lt;/p&gt;&lt;br/&gt;"));
  }
}
