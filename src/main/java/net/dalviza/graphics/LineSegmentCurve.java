package net.dalviza.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * <p>
 * This class draws a set of connected lines between the data points given.
 * This is a Linear kind of classification of the curve.</p>
 *
 * @see Curve
 */
public class LineSegmentCurve extends Curve {

	// The list of graph points to connect the lines around
	private ArrayList<GraphPoint> points;
	// Setting whether a line should be drawn dotting through the points
	private boolean dottedLineSelected = false;

	/**
	 * <p>
	 * Constructor to pass points along
	 * </p>
	 *
	 * @param points The points passed along to draw with connecting lines
	 **/
	public LineSegmentCurve(ArrayList<GraphPoint> points) {
		super(points);
		// Keeps the caller's list itself, not a copy, so later changes to it show on the next
		// draw. Points are joined in list order without sorting.
		this.points = points;
	}

	/**
	 * <p>
	 * This method overrides the super class to draw the connecting lines between
	 * the points given.
	 * </p>
	 *
	 * @param gp The graph obcject that is supposed to draw the set of lines
	 * @param g  The graphic object
	 */
	protected void drawLine(GraphPlotter gp, Graphics2D g) {

		HorizontalAxis xaxis = gp.getXAxis();
		VerticalAxis yaxis = gp.getYAxis();

		// Start and end points of the current segment
		GraphPoint p1 = null;
		GraphPoint p2 = null;

		// Fewer than two points draw nothing.
		for (int n = 1; n < points.size(); n++) {

			p1 = points.get(n - 1);
			p2 = points.get(n);
			// Set up the proper dotted stroke if the selection is made
			if (dottedLineSelected) {
				// Without the dotted option, the stroke left by Line.draw is used.
				g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[]{4f}, 0.0f));
			}
			// Draw the line
			g.drawLine(xaxis.getDrawLocationFromValue(p1.X), yaxis.getDrawLocationFromValue(p1.Y), xaxis.getDrawLocationFromValue(p2.X), yaxis.getDrawLocationFromValue(p2.Y));
		}
	}

	protected void setIsDottedLineSelected(boolean set) {
		this.dottedLineSelected = set;
	}

	protected boolean getIsDottedLineSelected() {
		return this.dottedLineSelected;
	}

	protected ArrayList<GraphPoint> getConnectingPoints() {
		return this.points;
	}
}
