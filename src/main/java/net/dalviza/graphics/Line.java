package net.dalviza.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * <p>
 * This class describes a straight line on a graph. It is intended to be subclassed
 * to make different types of lines. The line can be printed to give information
 * about the line as text.
 * </p>
 */
public abstract class Line {

	// Line color
	private static final Color LINE_COLOR = new Color(255, 102, 102);

	// Slope
	private double slope;

	/**
	 * <p>
	 * Constructor
	 * </p>
	 */
	protected Line() {
	}

	/**
	 * <p>
	 * Draws the line
	 * </p>
	 *
	 * @param gp The plotter on which to draw the line
	 * @param g2 The graphics object
	 **/
	protected void draw(GraphPlotter gp, Graphics g2) {
		// Now cast the graphics object to a Graphics 2D object

		Graphics2D g = (Graphics2D) g2;
		// Colour and the 2 px stroke are set before drawLine. Subclasses may replace the stroke,
		// for example with a dotted one.
		g.setColor(LINE_COLOR);
		// Set the line thicker then the lines of the labeling
		g.setStroke(new BasicStroke(2f));

		drawLine(gp, g);
	}

	/**
	 * <p>
	 * This method forces subclasses to specify how to draw themselves on a
	 * graphics object.
	 * </p>
	 */
	protected abstract void drawLine(GraphPlotter gp, Graphics2D g);

	/**
	 * <p>
	 * This method forces subclasses to describe themselves in text.
	 * </p>
	 */
	public abstract String toString();

	/**
	 * <p>
	 * Method to set the slope for the object if the object is a line
	 * </p>
	 *
	 * @param slope The slope for this line
	 */
	public void setSlope(double slope) {
		// Only stored. Nothing in this class uses it when drawing, and it is 0 until set.
		this.slope = slope;
	}

	/**
	 * <p>
	 * Method to get the slope of this line
	 * </p>
	 *
	 * @return The slope for this line
	 */
	public double getSlope() {
		return this.slope;
	}
}
