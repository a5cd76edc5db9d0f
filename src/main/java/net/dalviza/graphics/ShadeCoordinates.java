package net.dalviza.graphics;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Builds the polygon for the part of the graph on one side of a line. It takes the four corners
 * plus the line's crossings with the graph sides, keeps those on one side and orders them by angle
 * around the graph center.
 */
public class ShadeCoordinates {
	
	private ArrayList<GraphPoint> polygonCandidatePts;
	private TreeMap<Double,GraphPoint> sortedPolygonPts;
	private HorizontalAxis xAxis;
	private VerticalAxis yAxis;
	private GraphPlotter plotter;
	private double xMidPoint;
	private double yMidPoint;
	/**
	 * 0 until findShadeCoordinates first decides a side; then 1 or 2.
	 */
	private short position=0;
	
	/**
	 * Constructor to set the GraphPlotter panel that contains the graph axes.
	 * This also computes the midpoints of each axis, and adds the corners of the graph
	 * as candidate endpoints for the shaded area.
	 * 
	 * @param plotter The graph plotter that contains the axes.
	 */
	public ShadeCoordinates(GraphPlotter plotter) {
		polygonCandidatePts = new ArrayList<GraphPoint>();
		sortedPolygonPts = new TreeMap<Double,GraphPoint>();
		this.plotter=plotter;
		xAxis=plotter.getXAxis();
		yAxis=plotter.getYAxis();
		// The center is the origin for the sort angles; e.g. an x axis from 0 to 8 gives 4.
		xMidPoint = (xAxis.getMaximum()+xAxis.getMinimum())/2.0;
		yMidPoint = (yAxis.getMaximum()+yAxis.getMinimum())/2.0;
		// Corners are added here, and again by clearPoints after it empties the candidates.
		addCornerPoints();
	}
	
	/**
	 * The four corners of the graph are always added as candidate points, regardless of the
	 * slope of the line.
	 */
	private void addCornerPoints() {
		polygonCandidatePts.add(new GraphPoint(xAxis.getMaximum(),yAxis.getMaximum()));
		polygonCandidatePts.add(new GraphPoint(xAxis.getMinimum(),yAxis.getMaximum()));
		polygonCandidatePts.add(new GraphPoint(xAxis.getMinimum(),yAxis.getMinimum()));
		polygonCandidatePts.add(new GraphPoint(xAxis.getMaximum(),yAxis.getMinimum()));
	}
	
	/**
	 * Finds all the coordinates at MinX, MinY, MaxX, and MaxY, where this line with a particular slope
	 * intersects the graph sides.  These coordinates, if they are within maximum and minimum values
     * of their respective axes, are then added to the running list of points that will be sorted and 
     * used as endpoints for shading.  When the slope is undefined, horizontal and vertical lines are
     * handled using the plotter's straight line points.
	 */
	protected void findXYMeetPositions(double slope, double yIntercept) {
		
		// A NaN slope reads the plotter's straightLinePts, which must then hold at least two
		// points.
		if (!Double.isNaN(slope)) {
			// compute the x,y coordinates where this line intersects minX, minY, maxX, maxY.
			// if they are within each axes boundaries, then add these coordinates to the points
			// that define our shaded polygon
			double yStart1, yStart2, xStart1, xStart2;
	
			// Points may repeat. E.g. slope 1, intercept 0 on axes -10..10 yields (-10,-10) twice
			// and (10,10) twice, and both are also corners.
			yStart1 = slope*xAxis.getMinimum()+yIntercept;
			if (yStart1 <= yAxis.getMaximum() && yStart1 >= yAxis.getMinimum())
				polygonCandidatePts.add(new GraphPoint(xAxis.getMinimum(),yStart1));	
			// With slope 0 this division gives an infinity or NaN, and both fail the range test.
			// So a level line adds only its crossings with the left and right sides.
			xStart1 = (yAxis.getMinimum()-yIntercept)/slope;
			if (xStart1<=xAxis.getMaximum() && xStart1>=xAxis.getMinimum())
				polygonCandidatePts.add(new GraphPoint(xStart1,yAxis.getMinimum()));
			xStart2 = (yAxis.getMaximum()-yIntercept)/slope;
			if (xStart2<=xAxis.getMaximum() && xStart2>=xAxis.getMinimum())
				polygonCandidatePts.add(new GraphPoint(xStart2,yAxis.getMaximum()));
			yStart2 = slope*xAxis.getMaximum()+yIntercept;
			if (yStart2<= yAxis.getMaximum() && yStart2 >= yAxis.getMinimum())
				polygonCandidatePts.add(new GraphPoint(xAxis.getMaximum(),yStart2));
	
		} else {	// undefined slope: use the plotter's straight line points

			// Whether the line is level or upright is decided by exact equality of these two
			// points' coordinates.
			GraphPoint point1 = plotter.straightLinePts.get(0);
			GraphPoint point2 = plotter.straightLinePts.get(1);
			// a horizontal line crosses the minimum and maximum x sides
			if (point2.Y - point1.Y == 0) {
				double value = point1.Y;
				if (value <= yAxis.getMaximum() && value >= yAxis.getMinimum()) 
					polygonCandidatePts.add(new GraphPoint(xAxis.getMinimum(), value));
				if (value <= yAxis.getMaximum() && value >= yAxis.getMinimum())
					polygonCandidatePts.add(new GraphPoint(xAxis.getMaximum(), value));
			}
			// a vertical line crosses the minimum and maximum y sides
			if (point2.X - point1.X == 0) {
				double value = point1.X;
				if (value <= xAxis.getMaximum() && value >= xAxis.getMinimum())
					polygonCandidatePts.add(new GraphPoint(value, yAxis.getMinimum()));
				if (value <= xAxis.getMaximum() && value >= xAxis.getMinimum())
					polygonCandidatePts.add(new GraphPoint(value, yAxis.getMaximum()));
			}
	
		}
	}
	
	/**
     * Determines all the candidate points that are on the same side of the line as the point
     * passed in.
     * This method will handle three cases.  Either the line is:
     *   - horizontal
     *   - vertical
     *   - normal, with a non-zero, defined slope
     * The corner points of the graph are included among the candidates, so that the same
     * comparison works for every type of line.
     * 
     * The algorithm loops through the list of candidates and compares each point with the line
     * to decide which side it lies on.  The selected points are stored in a TreeMap keyed by their
     * angle around the center of the graph, so that they come out sorted as a polygon that can be filled.
     * 
     * After running this algorithm, getShadePosition tells on which side of the line the point was.
     */
	protected TreeMap<Double,GraphPoint> findShadeCoordinates(GraphPoint point, double slope, double yIntercept) {

		// This local shadows the field; the field changes only through setShadePosition.
		int position=0;
		double value;
		int mod=0;
		double x = point.X;
		double y = point.Y;
		double littleAngle = 0;
		double angle2 = 0;
		
		// Level and upright are decided from the plotter's two stored points, not from the slope.
		// If those points are neither, no branch below runs, and the map and shade position stay
		// as they were.
		if (Double.isNaN(slope) || slope == 0) {
			// catch the special case of a horizontal line, and vertical line
			
			GraphPoint point1 = plotter.straightLinePts.get(0);
			GraphPoint point2 = plotter.straightLinePts.get(1);
			if (point2.Y - point1.Y == 0) {
				// A point exactly on the line counts as below, position 2.
				position = (y > point1.Y) ? 1: 2;
				setShadePosition((short) position);
				if (position == 1) {	// it's in the positive space, that is, above the line
	 			   		for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
        					GraphPoint point3 = polygonCandidatePts.get(candPoints);
        					// Uses >= so the line's own crossings are kept on either side.
        					if (point3.Y >= point1.Y) {
        						value = convertCoordinatesToAntiClockwiseAngle(point3.Y,point3.X);
        						// Equal angles share one key, so a later point at the same angle
        						// replaces the earlier one.
        						sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
        					}
       					}
	 			} else {				// we are below the line
            		for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
            			GraphPoint point3 = polygonCandidatePts.get(candPoints);
            			if (point3.Y <= point1.Y) {
            				value = convertCoordinatesToAntiClockwiseAngle(point3.Y, point3.X);
            				sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
            			}
       				}
            	}
			}
			
			if (point2.X - point1.X == 0) {
				// A point exactly on the line counts as to the right, position 2.
				position = (x < point1.X) ? 1: 2;
				setShadePosition((short) position);
				if (position == 1) {	// we are to the left of the line
					for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
						GraphPoint point3 = polygonCandidatePts.get(candPoints);
						if (point3.X <= point1.X) {
							value = convertCoordinatesToAntiClockwiseAngle(point3.Y, point3.X);
							sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
						}
					}
				} else {				// we are to the right of the line
					for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
						GraphPoint point3 = polygonCandidatePts.get(candPoints);
						if (point3.X >= point1.X) {
							value = convertCoordinatesToAntiClockwiseAngle(point3.Y, point3.X);
							sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
						}
					}
				}
        	}
		}
		else if (slope > 0 || (slope < 0 && yIntercept > 0)) {
			// compare the y values: determine whether the point falls above or below our line
			position = (y > slope*x+yIntercept) ? 1: 2;
			// A point exactly on the line gets position 2.
			setShadePosition((short) position);
			if (position == 1) {	// it's in the positive space, that is, above the line
       			// collect all the candidate points that are on or above this line
       			for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
      					GraphPoint point3 = polygonCandidatePts.get(candPoints);
       				value = findYValue(point3.X, slope, yIntercept);
       				// Rounding to 4 places lets crossing points, which carry floating error, still
       				// count as on the line.
       				if (Round(point3.Y,4) >= Round(value,4)) {
           				value = convertCoordinatesToAntiClockwiseAngle(point3.Y,point3.X);
           				sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
           			}
       			}
       		} else {				// we are below the line
       			for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
     				GraphPoint point3 = polygonCandidatePts.get(candPoints);
       				value = findYValue(point3.X, slope, yIntercept);
       				if (Round(point3.Y,4) <= Round(value,4)) {
           				value = convertCoordinatesToAntiClockwiseAngle(point3.Y, point3.X);
           				sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
           			}
       			}
       		}
		} else if (slope < 0) {
 			// compare the x values: determine whether the point is to the right or left of the line
       		position = (x > findXValue(y, slope, yIntercept)) ? 1: 2;
        	setShadePosition((short) position);
       		if (position == 1) {
       			// we are to the right of the line
          		for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
           			GraphPoint point3 = polygonCandidatePts.get(candPoints);
           			value = findXValue(point3.Y, slope, yIntercept);
           			// The same 4-place rounding, applied to x.
           			if (Round(point3.X,4) >= Round(value,4)) {
           				value = convertCoordinatesToAntiClockwiseAngle(point3.Y, point3.X);
           				sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
           			}
       			}
   			} else if (position == 2) {
   				// we are to the left of the line
    			for (int candPoints = 0; candPoints < polygonCandidatePts.size(); candPoints++ ) {
     				GraphPoint point3 = polygonCandidatePts.get(candPoints);
       				value = findXValue(point3.Y, slope, yIntercept);
       				if (Round(point3.X,4) <= Round(value, 4)) {
       					value = convertCoordinatesToAntiClockwiseAngle(point3.Y, point3.X);
           				sortedPolygonPts.put(Double.valueOf(Double.toString(value)), point3);
               		}
       			}
       		}
		}
		// Returns the instance's own map, not a copy. Entries add up across calls until
		// clearPoints.
		return sortedPolygonPts;
	}
	
	/**
	 * Set on which side of the given line our algorithm concluded the point was.
	 * @param position 1 or 2, depending on the side of the line
	 */
	private void setShadePosition(short position) {
		this.position = position;
	}
	
	/**
	 * Returns on which side of the line the point was, as calculated by our algorithm.
	 * @return 1 or 2, depending on the side of the line, or 0 if not yet calculated
	 */
	protected short getShadePosition() {
		return position;
	}
	
	/**
	 * Based upon the x, y values passed in (which are the x , y values of potential points that will
	 * create a sorted polygon in the TreeMap), this method will determine the angle
	 * between that point and the center of the graph panel.  This allows the TreeMap, which
	 * automatically sorts its keys, to hold the coordinates to shade in order.
	 * 
	 * @param yCoord y value of the point
	 * @param xCoord x value of the point
	 * @return the anticlockwise angle in radians
	 */
    private double convertCoordinatesToAntiClockwiseAngle(double yCoord, double xCoord) {

    	// atan2 takes y first, which is why callers pass Y before X.
    	double radians = Math.atan2(yCoord-yMidPoint, xCoord-xMidPoint);
        if (radians < 0) {
        	// Lifts negative angles so keys run anticlockwise from the right of the center. E.g.
        	// straight below the center atan2 gives -1.5708, stored as 4.7092.
        	radians +=6.28;
        }
    	return radians;
    }
    
    /**
     * Algorithm to compute a y value based upon a known x value.
     * 
     * @param xValue
     * @param slope
     * @param yIntercept
     * @return the y value on the line
     */
	private double findYValue(double xValue, double slope, double yIntercept) {
		
		return (slope*xValue+yIntercept);
	}

    /**
     * Algorithm to a compute an x value based upon a known y value.
     * 
     * @param yValue
     * @param slope
     * @param yIntercept
     * @return the x value on the line
     */
	private double findXValue(double yValue, double slope, double yIntercept) {
		
		// Only called where the slope is negative, so the divisor is never zero.
		return (yValue-yIntercept)/slope;
		
	}

	/**
	 * Simple routine to round a number to a certain number of places.
	 * 
	 * @param unrounded
	 * @param precision
	 * @return the rounded number
	 */
    private double Round( double unrounded, int precision) {
        double mult = Math.pow( 10, precision);
        // E.g. 2.718281 * 10000 = 27182.81, which rounds to 27183 and divides back to 2.7183.
        return (float)Math.round( unrounded * mult) / mult;
    }
	
	/**
	 * Clears all the points from the collections that are being used to compute shaded coordinates.
	 */
	public void clearPoints() {
		// The four corners are removed as well, then added again.
		polygonCandidatePts.clear();
		sortedPolygonPts.clear();
		addCornerPoints();
	}

}
