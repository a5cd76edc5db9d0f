package net.dalviza.graphics;

import java.awt.Graphics2D;

/**
 * Class that represents a line defined by a point and a slope.  The line is drawn across the
 * whole visible area of the graph.
 * 
 * This class can be converted to a PointPairLine through getPointPairLine.
 */
public class PointSlopeLine extends Line {

	/**
	 * The data point that lies on this line.
	 */
	private GraphPoint p;
	
	/**
	 * The slope of this line.
	 */
	private double slope;

	/**
	 * The y-intercept of this line.	
	 */
	private double yIntercept;

	/**
	 * Creates a new PointSlopeLine object with the provided data point and slope.
	 * 
	 * @param p The data point that lies on this line.
	 * @param slope The slope of this line.
	 */
	public PointSlopeLine (GraphPoint p, double slope) {
		this.p=p;
		this.slope=slope;
		// A vertical line (NaN slope) has no y-intercept, so yIntercept stays 0. E.g. p=(2,5) with
		// slope 3 gives 5-3*2=-1.
		if (!Double.isNaN(this.slope)) {
  	   		yIntercept=p.Y - slope * p.X;
  	   	}
	}

	/**
	 * Gets the PointPairLine that represents this line, with a point from this line and
	 * another point that shows this lines slope.
	 * 
	 * @return PointPairLine that represents this line, with a point from this line and
	 * another point that shows this lines slope.
	 */
	public PointPairLine getPointPairLine () {
		
		// find another point along this line to define the line drawn by connecting 2 points
		double y = Double.isNaN(slope) ? p.Y+1 : p.Y+slope;
		// Moving one unit to the right rises by the slope: p=(2,5) with slope 3 gives (3,8). With
		// a NaN slope the second point lies one unit above p instead.
		GraphPoint point = new GraphPoint(Double.isNaN(slope) ? p.X : p.X+1,y);
		
		// return a point-pair line defined by this line's point and the point
		// that shows this line's slope.
		return new PointPairLine(p, point);
	}

	/**
	 * Draws this line, which is defined by a Point and Slope, onto the Graphics2D object provided.
	 * 
	 * @param plotter Graph plotter within which this line will display.
	 * @param g2 Graphics2D object on which the line will be drawn.
	 */
	protected void drawLine(GraphPlotter plotter, Graphics2D g2) {

		// The segment runs from (yMin, yMax) to (xMin, xMax): x where the line meets the bottom,
		// then the top, of the y range, clamped into the x range. E.g. slope 1, intercept 0, x
		// axis 0..5, y axis 0..10: the bottom gives (0,0); the top gives x=10, clamped to 5, so
		// the end is (5,5).
		HorizontalAxis xAxis = plotter.getXAxis();
 		VerticalAxis yAxis = plotter.getYAxis();

  	   	// find an x value that will be visible on the screen
 		double tempXMin=xAxis.getMinimum();
  	   	double tempXMax=xAxis.getMaximum();
  	   	double tempYMin=yAxis.getMinimum();
  	   	double tempYMax=yAxis.getMaximum();

	   	double yMin,yMax,xMin,xMax; 

	   	// A NaN from a horizontal line fails both comparisons and passes through unclamped. The
	   	// NaN test below relies on this.
	   	yMin=getXValue(tempYMin);
	   	if(yMin<tempXMin) 
	   		yMin=tempXMin; 
	   	else if(yMin>tempXMax) 
	   			yMin =tempXMax;
	   	//yMin is now used to represent an X value
  	    yMax=getYValue(yMin);
  	   	//yMax now is used to represent a y value											   
	   	xMin=getXValue(tempYMax);
	   	if(xMin<tempXMin) 
	   		xMin=tempXMin; 
	   	else if(xMin>tempXMax) 
	   			xMin =tempXMax; 
	   	//xMin is now used to represent an X value
      	xMax=getYValue(xMin);
  	   	//xMax is now used to represent a Y Value

	   	// store the slope and y-intercept on the plotter
  	   	plotter.lineSlope = slope;
  	   	// Written on every draw, so the plotter keeps the values of the last line drawn.
  	   	plotter.yIntercept= yIntercept;

  	   	// If the line is horizontal, getXValue returns NaN, so draw a line parallel to the X-axis
  	   	// manually.  If the line is vertical, draw a line parallel to the Y-axis manually.
  	   	if ( Double.isNaN(yMin) || Double.isNaN(xMin) ) {
  	   		
  	   		// catch the special case in which this line is horizontal, so draw a line parallel to
  	   		// the X-axis
  	   		g2.drawLine(
  	   					xAxis.getDrawLocationFromValue(xAxis.getMinimum()),
  	   					yAxis.getDrawLocationFromValue(p.Y),
  	   				 	xAxis.getDrawLocationFromValue(xAxis.getMaximum()),
  	   				 	yAxis.getDrawLocationFromValue(p.Y) );
  	   			
  	   	} else {
  	   				
  	   		// Only a zero slope makes getXValue return NaN, so a vertical line reaches here. Its
  	   		// clamped x values are numbers, but getYValue gave NaN, so the endpoints above cannot
  	   		// be used.
  	   		if (Double.isNaN(slope)) {
  	   		
  	   			// catch the special case in which this line is vertical, so draw a line parallel to
  	   			// the Y-axis that has its x-value this lines x-value, and is from the scale's minimum value
  	   			// to maximum value
  	   			g2.drawLine(
  	   						xAxis.getDrawLocationFromValue(p.X),
  	   						yAxis.getDrawLocationFromValue(yAxis.getMinimum()),
  	   						xAxis.getDrawLocationFromValue(p.X),
  	   						yAxis.getDrawLocationFromValue(yAxis.getMaximum()) );
  	   			
  	   		} else {
  	   		
  	   			// handle normal parts of line (not horizontal or vertical)
  	   			g2.drawLine(
 	 						xAxis.getDrawLocationFromValue(yMin), 
  	 						yAxis.getDrawLocationFromValue(yMax),
  	 						xAxis.getDrawLocationFromValue(xMin), 	
  	 						yAxis.getDrawLocationFromValue(xMax) );
  	   		}
  	   	}
  	} // end of drawLine method

    /**
 	 * Given a y-value, finds the x-value that is on this line and that corresponds to the
 	 * y-value provided. 
 	 * 
 	 * @param yValue The y-value associated with the x-value to find.
 	 * @return The x-value that corresponds to the y-value provided.
 	 */

    private double getXValue(double yValue) {
    	
  	   	// This method determines the x-value for a line y=slope * x + yIntercept, where the thing
  	   	// passed in is a y value, and it's used to determine an X value from this equation,
  	   	// given a slope and a y intercept.
  	  
  	   	if (slope == 0) 
  	   		return Double.NaN;	
  	   	else if (Double.isNaN(slope)) 
  	   		return p.X;
  	   	else 
  	   		return (yValue - yIntercept) / slope;
  	} // end of getXValue
  
  	/**
  	 * Given an x-value, finds the y-value that is on this line and that corresponds to the
  	 * x-value provided. 
  	 * 
  	 * @param xValue The x-value associated with the y-value to find.
  	 * @return The y-value that corresponds to the x-value provided.
  	 */
  	private double getYValue(double xValue) {
  	   	
  		// If this line is vertical, then the slope value is NaN, and the infinite line this represents
  		// would have an infinite y-value for the x-value passed in, so return NaN for this y-value.
   		if (Double.isNaN(slope)) 
    		return Double.NaN;

   		// If this line is horizontal, then the slope value is 0, and the line this represents
   		// would have the same y-value for any x-value, so return the y-value this line represents,
 		// regardless of the x-value passed in.
   		else if (slope == 0) 
    	   	return p.Y;
   
   		// Otherwise, it's a normal line that should have a different y-value for every x-value passed
   		// in, so determine the y-value using the equation of a line (y = slope * x + yIntercept).
  	   	else 
  	   		return slope*xValue + yIntercept;
  	}
  	
  	/**
  	 * Returns the slope of this line. 
  	 */
  	public double getSlope() {
  		return slope;
  	}
  	
  	/**
  	 * Returns the y-intercept of this line.
  	 */
  	public double getYIntercept() {
  	   	// Stays 0 for a vertical line, since the constructor sets it only for a defined slope.
  	   	return yIntercept;
  	}

	/**
	 * This provides a complete textual representation of a PointSlopeLine
	 * object.  This is intended primarily for debugging purposes.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(getClass().getName()).append(": ");
		sb.append("Point=").append(p.toString()).append(", Slope=");
		sb.append(Double.toString(slope));
		return sb.toString();
	}
}  // end of PointSlopeLine
