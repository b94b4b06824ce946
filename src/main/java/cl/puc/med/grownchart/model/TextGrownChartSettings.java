package cl.puc.med.grownchart.model;

/**
 * Posicion (pixel) y tamano de letra de un texto escrito sobre el grafico.
 */
public class TextGrownChartSettings {

	private int x, y, size;

	public TextGrownChartSettings(int x, int y, int size) {
		this.x = x;
		this.y = y;
		this.size = size;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getSize() {
		return size;
	}
}
