/*
 * Holds the x and y bounds of the graphing calculator's window, each starting at ±10 so the origin
 * is centred. Each setter stores its value alone, with no link to the others.
 */
package net.dalviza.client.tools.calculator.graph;

/**
 * The window of the graphing calculator: the x and y ranges shown.
 */
class GraphModel {

	private double minX = -10;
	private double maxX = 10;
	private double minY = -10;
	private double maxY = 10;

	public double getMinX() {
		return minX;
	}

	public void setMinX(double minX) {
		this.minX = minX;
	}

	public double getMaxX() {
		return maxX;
	}

	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}

	public double getMinY() {
		return minY;
	}

	public void setMinY(double minY) {
		this.minY = minY;
	}

	public double getMaxY() {
		return maxY;
	}

	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
}
