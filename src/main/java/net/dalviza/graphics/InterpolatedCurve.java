package net.dalviza.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * <p>
 * This class plots an interpolated curve through all points on a graph. </p>
 *
 * @see Curve
 */
public class InterpolatedCurve extends Curve {
	// Connecting points
	private ArrayList<GraphPoint> points;
	// Setting whether a line should be drawn dotting through the points
	private boolean dottedLineSelected = false;
	// The multiplying factor for the interpolation. The number of points on the graph is multiplied times this number to get a total number of
	// calculations. Set to 50
	private static final int NUM_CALCULATIONS_PER_SEGMENT = 50;

	/**
	 * <p>
	 * Constructor - Pass the graph points along for the interpolation calculations, then draw it using the
	 * overriden method from the superclass.
	 * </p>
	 *
	 * @param points Points to use in interpolation
	 */
	public InterpolatedCurve(ArrayList<GraphPoint> points) {
		super(points);
		// The clone is sorted so the caller's list keeps its order. The superclass receives the
		// unsorted original.
		this.points = (ArrayList<GraphPoint>) points.clone();

		// First sort the points by increasing X value
		Collections.sort(this.points, new Comparator() {
			public int compare(Object o1, Object o2) {
				// Sort it by the X value of the graph point object
				if (o1 instanceof GraphPoint && o2 instanceof GraphPoint) {
					if (((GraphPoint) o1).X == ((GraphPoint) o2).X) {
						return 0;
					}

					if (((GraphPoint) o1).X > ((GraphPoint) o2).X) {
						return 1;
					} else
						return -1;
				}

				return 0;
			}
		});
	}

	/**
	 * <p>
	 * This method overrides the superclass to draw the graph points. In order to draw the points, an interpolating
	 * polynomial is calculated over all the points given, and is repeatedly evaluated in order to create a graph of the
	 * curve. The number of evaluations is the number of points multiplied by NUM_CALCULATIONS_PER_SEGMENT.
	 * </p>
	 */
	protected void drawLine(GraphPlotter plotter, Graphics2D g) {

		// Values of x and y arrays
		double[] dx = new double[points.size()];
		double[] dy = new double[points.size()];
		// Indicate the previous points
		Double oldX = null;
		Double oldY = null;

		// Indicate the number of points to calculate, i.e. the number of calculations
		int numOfPointsToGenerate = (points.size() * NUM_CALCULATIONS_PER_SEGMENT);

		// Now create x array structure with points from ArrayList
		for (int n = 0; n < points.size(); n++) {

			// Grab the current point
			GraphPoint currentPoint = points.get(n);

			// Set all values
			dx[n] = currentPoint.X;
			dy[n] = currentPoint.Y;
		}

		// Calculate the coefficients of the polynomial in place
		for (int k = 1; k <= points.size() - 1; k++) {
			for (int i = 0; i <= points.size() - 1 - k; i++) {
				dy[i] = (dy[i + 1] - dy[i]) / (dx[i + k] - dx[i]);
			}
		}

		//We can now use the "R" values in the "dy" variable to calculate some interpolated points
		//Create the path to represent what is to be drawn
		// Change the stroke to a thicker line to represent the dataset
		g.setStroke(new BasicStroke(2f));

		GeneralPath path = new GeneralPath();
		boolean m = false;
		// Samples span the X-axis range, starting at the first point. Example: 4 points give 200
		// samples, and a range of 10 gives a step of 0.05. At least one point is needed, or dy[0]
		// fails.
		double step = plotter.getXAxis().getRange() / numOfPointsToGenerate;

		// Evaluate the polynomial along the X range
		for (int x = 0; x <= numOfPointsToGenerate; x++) {
			// And now form the original points
			double s = dy[0];
			double t = x * step + points.get(0).X;
			// Now determine to stop the graphing
			if (t > points.get(points.size() - 1).X)
				break;
			// Horner evaluation with nodes taken from the last point backwards. For the example
			// above, t = 1 gives s = -1.5*0 - 1 = -1, then -1*(1-2) + 2 = 3.
			for (int p = 1; p <= points.size() - 1; p++) {
				s = s * (t - dx[p]) + dy[p];
			}

			// Now set up the drawing paradigms
			if (oldX == null || oldY == null) {
				oldX = new Double(t);
				oldY = new Double(s);
			}

			// Set up the proper dotted stroke if the selection is made
			if (dottedLineSelected) {
				g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[]{4f}, 0.0f));
			}

			// Test if the interpolated point is out of bounds or not - if it is, do not draw it
			if (oldY >= plotter.getYAxis().getMinimum() && s >= plotter.getYAxis().getMinimum() && oldY <= plotter.getYAxis().getMaximum() && s <= plotter.getYAxis().getMaximum()) {
				if (!m) {
					// Move to current point and make it the previous point
					path.moveTo(plotter.getXAxis().getDrawLocationFromValue(t), plotter.getYAxis().getDrawLocationFromValue(s));
					m = true;
					// The old point becomes the move point, so the next quadTo starts its
					// control at the start of the new segment.
					oldX = new Double(t);
					oldY = new Double(s);
					continue;

				} else {
					// Or draw a quadratic curve from the previous point to the current point
					path.quadTo(plotter.getXAxis().getDrawLocationFromValue(oldX.doubleValue()), plotter.getYAxis().getDrawLocationFromValue(oldY.doubleValue()), plotter.getXAxis().getDrawLocationFromValue(t), plotter.getYAxis().getDrawLocationFromValue(s));
				}
			} else {
				g.draw(path);
				path.reset();
				m = false;
			}

			// Set the old points as the current points
			oldX = new Double(t);
			oldY = new Double(s);
		}

		// Draw the remaining path
		g.draw(path);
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
