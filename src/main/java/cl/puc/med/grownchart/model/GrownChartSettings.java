package cl.puc.med.grownchart.model;

/**
 * Ajuste de un eje del grafico al area de la imagen: un valor x queda en el pixel
 * origen + direccion * (x - delta) * escala (igual para y).
 */
public class GrownChartSettings {

	private double xOrigin, xDirection, xScale, yOrigin, yDirection, yScale;

	double xDelta, yDelta;

	public GrownChartSettings(double xOrigin, double xDirection, double xDelta, double xScale,
			double yOrigin, double yDirection, double yDelta, double yScale) {
		this.xOrigin = xOrigin;
		this.xDirection = xDirection;
		this.xDelta = xDelta;
		this.xScale = xScale;
		this.yOrigin = yOrigin;
		this.yDirection = yDirection;
		this.yDelta = yDelta;
		this.yScale = yScale;
	}

	public double getXOrigin() {
		return xOrigin;
	}

	public double getXDirection() {
		return xDirection;
	}

	public double getXScale() {
		return xScale;
	}

	public double getYOrigin() {
		return yOrigin;
	}

	public double getYDirection() {
		return yDirection;
	}

	public double getYScale() {
		return yScale;
	}
}
