/*
 * Draws black dots and text onto a copy of a base chart image read from disk, then writes it out
 * as JPEG or PNG or returns it. Dot and text settings sit in two separate lists and are looked up
 * by the index in which they were added. checkSettings must succeed before plot, text or output,
 * because it creates the buffer and its graphics context.
 */
package cl.puc.med.grownchart.model;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class GrownChart {

	private File sourceChart;

	private java.util.Vector dotSettings;

	private java.util.Vector textSettings;

	private int n = 0;

	private BufferedImage buffer;

	private int width, height;

	private Graphics2D g;

	/**
	 * Constructor de la clase. Indica la ruta donde se encuentra la imagen que
	 * sera la base y el nombre del archivo de imagen.
	 * 
	 * @param path
	 *            Ruta donde se encuentra el archivo.
	 * @param imageFilename
	 *            Nombre del archivo.
	 */
	public GrownChart(String path, String imageFilename) {
		sourceChart = new File(path, imageFilename);
		dotSettings = new java.util.Vector();
		textSettings = new Vector();
	}

	public boolean checkSettings() {
		try {
			// A missing or unreadable file returns false and leaves the buffer and graphics unset.
			if (sourceChart.exists() && sourceChart.canRead()) {
				Image image = new ImageIcon(sourceChart.getCanonicalPath())
						.getImage();
				width = image.getWidth(null);
				height = image.getHeight(null);
				buffer = new BufferedImage(width, height,
						BufferedImage.TYPE_INT_RGB);
				g = buffer.createGraphics();
				g.drawImage(image, 0, 0, null);
			} else {
				System.err.println("Archivo " + sourceChart + " no existe");
				return false;
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return false;
		}
	}

	public void addSettings(GrownChartSettings settings) throws Exception {
		dotSettings.add(settings);
	}

	public void addSettings(TextGrownChartSettings settings) throws Exception {
		textSettings.add(settings);
	}

	public void plot(double x, double y, int settingNumber, int diameter) {
		// The index follows the order of addSettings calls for dot settings; an index out of range
		// makes Vector.get throw.
		GrownChartSettings gcs = (GrownChartSettings) dotSettings
				.get(settingNumber);
		// Data value to pixel: origin plus direction times (value minus delta) times scale,
		// truncated; origin 50, direction 1, delta 0, scale 10 and x 3 give 80.
		int realX = (int) ((gcs.getXOrigin() + gcs.getXDirection()
				* (x - gcs.xDelta) * gcs.getXScale()));
		int realY = (int) (gcs.getYOrigin() + gcs.getYDirection()
				* (y - gcs.yDelta) * gcs.getYScale());
		g.setColor(Color.BLACK);
		// Subtracting half the diameter centres the dot; diameter 6 at 80 starts at 77.
		g.fillOval(realX - diameter / 2, realY - diameter / 2, diameter,
				diameter);
	}

	public void text(String txt, int settingNumber) {
		TextGrownChartSettings gcs = (TextGrownChartSettings) textSettings
				.get(settingNumber);
		int realX = gcs.getX();
		int realY = gcs.getY();

		g.setColor(Color.BLACK);
		g.setFont(new Font("Luxi Sans", Font.PLAIN, gcs.getSize()));
		// The y coordinate is the text baseline, not its top.
		g.drawString(txt, realX, realY);
	}

	
	public void writeChartAsImage(String format, OutputStream os) {
		try {
			// Only "jpeg" and "png" are written; any other format writes nothing and reports no
			// error.
			if (format.equals("jpeg")) {
				ImageIO.write(buffer, format, os);
			}
			if (format.equals("png")) {
				ImageIO.write(buffer, format, os);
			}
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	public Image getChartAsImage() {
		return buffer;
	}
}
