package net.dalviza.graphics;

import java.util.ArrayList;

/**
 * <p>
 * A line drawn through a list of points rather than from a point and a slope.
 * Subclasses decide how the points are joined.
 * </p>
 */
public abstract class Curve extends Line {

	// Points as given by the caller, unsorted
	private ArrayList<GraphPoint> points;

	/**
	 * <p>
	 * Constructor
	 * </p>
	 *
	 * @param points The points the curve passes through
	 */
	protected Curve(ArrayList<GraphPoint> points) {
		this.points = points;
	}

	/**
	 * This provides a textual representation of a Curve, intended for debugging.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(getClass().getName()).append(": ");
		sb.append("Points=").append(points).append("]");
		return sb.toString();
	}
}
