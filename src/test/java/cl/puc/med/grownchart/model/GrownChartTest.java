/*
 * Draws one point and one text onto a base curve image and checks the output encoded as both JPEG
 * and PNG. The test first writes a 100x100 PNG into target as the curve, then builds a GrownChart
 * over it with point and text settings, and reads each encoding back to sample a pixel under the
 * point and one far from it.
 */
package cl.puc.med.grownchart.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class GrownChartTest {

  /** Un punto y un texto sobre la curva base, escrita como JPEG y como PNG. */
  @Test
  public void graficoJpegYPng() throws Exception {
    File dir = new File("target");
    BufferedImage base = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    // The base is filled with the graphics' default colour, which the test expects to read back as
    // bright.
    base.getGraphics().fillRect(0, 0, 100, 100);
    ImageIO.write(base, "png", new File(dir, "curva.png"));

    GrownChart g = new GrownChart(dir.getPath(), "curva.png");
    g.addSettings(new GrownChartSettings(50, -1, 2, 3, 10, 1, 0, 2));
    g.addSettings(new TextGrownChartSettings(5, 90, 10));
    // checkSettings must pass before plotting.
    assertTrue(g.checkSettings());
    g.plot(10, 20, 0, 5);
    g.text("Peso", 0);

    for (String formato : new String[] {"jpeg", "png"}) {
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      g.writeChartAsImage(formato, os);
      BufferedImage leida = ImageIO.read(new ByteArrayInputStream(os.toByteArray()));
      assertEquals(100, leida.getWidth());
      // el punto cae en x = 50 - (10 - 2) * 3 = 26, y = 10 + 20 * 2 = 50
      assertTrue((leida.getRGB(26, 50) & 0xff) < 60);
      assertTrue((leida.getRGB(80, 20) & 0xff) > 200);
    }
  }
}
