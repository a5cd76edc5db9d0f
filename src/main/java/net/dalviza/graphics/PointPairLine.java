package net.dalviza.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * Class that represents a line that was drawn between two data points.  This class also allows the
 * appearance of the line to be changed between a solid and dotted line.
 */
public class PointPairLine extends Line {

	/**
	 * One of the 2 data points that represents this line.
	 */
	private GraphPoint p1;
	
	/**
	 * One of the 2 data points that represents this line.
	 */
	private GraphPoint p2;
	
	/**
	 * ArrayList that stores both of the data points that represent this line.
	 */
	private ArrayList<GraphPoint> points;
	
	/**
	 * True if the appearance of this line is a dotted line, or false if
	 * the appearance of this line is a solid line.
	 */
	private boolean dottedLineSelected = false;
	
	/**
	 * Creates a new PointPairLine object with the provided data points.
	 * 
	 * @param p1 One of the data points that represent this line.
	 * @param p2 One of the data points that represent this line.
	 */
	public PointPairLine (GraphPoint p1, GraphPoint p2) {
		this.p1=p1;
		this.p2=p2;
		
		// add the data points of this line to the points ArrayList
		points = new ArrayList<GraphPoint>();
		// The list keeps p1 at index 0 and p2 at index 1.
		points.add(p1);
		points.add(p2);
	}
	
	/**
	 * Gets the PointSlopeLine that represents this line, with a point from this line and
	 * a slope from this line. 
	 * 
	 * @return PointSlopeLine that represent this line, with a point from this line and a slope from this line.
	 */
	protected PointSlopeLine getPointSlopeLine() {
		// calculate the slope of this line
		double slope;
  	   	// Equal x values give a NaN slope, which PointSlopeLine treats as a vertical line. This
  	   	// also covers p1 and p2 being the same point.
  	   	if (p1.X == p2.X) {
  	   		slope = Double.NaN; 
  	   	} 
  	   	else {
  	   		// Rise over run; e.g. p1=(1,2) and p2=(3,6) give (6-2)/(3-1)=2.
  	   		slope = (p2.Y-p1.Y) / (p2.X-p1.X);
  	   	}
  	   	// return a PointSlopeLine that represents the slope and one of this line's data points.
  	   	return new PointSlopeLine(p1,slope);
	}
	
	/**
	 * Draws this line onto the Graphics2D object provided.
	 * 
	 * @param plotter Graph plotter within which this line will display.
	 * @param g2 Graphics2D object on which the line will be drawn.
	 */
	protected void drawLine (GraphPlotter plotter, Graphics2D g2) {
 		// Dotted means width 2 with 4-unit dashes and 4-unit gaps. A solid line sets no stroke, so
 		// it draws with whatever stroke g2 already holds.
 		if(dottedLineSelected) {
	 		// set this line's appearance to be dotted line 
	 		g2.setStroke (new BasicStroke(2f, BasicStroke.CAP_ROUND,
	 				  BasicStroke.JOIN_ROUND, 1.0f, new float[]{4f}, 0.0f));
 		} 					
 		
 		// draw this line using drawLine method of this line's corresponding PointSlopeLine
 		getPointSlopeLine().drawLine(plotter,g2);
 	}
  	

  	/**
	 * This provides a complete textual representation of a PointPairLine
	 * object.  This is intended primarily for debugging purposes.
	 */
	public String toString() {
		// Shows p1 and the slope only; p2 does not appear.
		return getPointSlopeLine().toString();
	}
  	   	 
 	/**
 	 * Set the appearance of this line to be dotted line if the passed in boolean
 	 * is true and solid line if the passed in boolean is false.
 	 * 
 	 * @param dottedLineSelected boolean that is true if this line should be a dotted line or false
 	 * if this line should be a solid line.
 	 */
 	protected void setIsDottedLineSelected(boolean dottedLineSelected) {
 		this.dottedLineSelected = dottedLineSelected;
 	}

 	/**
 	 * Return true if the appearance of this line is dotted line or returns false if the appearance
 	 * of this line is solid line.
 	 * 
 	 * @return boolean that is true if this line is a dotted line or false if this line is not a
 	 * dotted line.
 	 */
 	protected boolean getIsDottedLineSelected() {
 		return dottedLineSelected;
 	}  	   	
 	
 	/**
 	 * Returns an ArrayList of the data points that this line connects.
 	 * 
 	 * @return Array List of the data points that this line connects.
 	 */
 	protected ArrayList<GraphPoint> getConnectingPoints() {
  	   	// Returns the list itself, so changes made by the caller change this line's points.
  	   	return points;
  	}
}//end of PointPairLine class
