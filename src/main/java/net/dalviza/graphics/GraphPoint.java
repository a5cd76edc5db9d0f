/*
 * Holds one mutable x/y pair with equality on both coordinates, a bracketed text form and
 * straight-line distance.
 */
package net.dalviza.graphics;

public class GraphPoint {

	public double X, Y;
	
	public GraphPoint(double x, double y){
		X = x;
		Y = y;
	}
	
	
	/***********************
	 * Returns in the form of :
	 * 
	 * [net.dalviza.graphics.GraphPoint: X=3.0, Y=5.0]
	 * 
	 ***********************/
	
	public String toString(){
		
		String pointString = "[" + this.getClass().getName() + ": X="; 
		pointString += java.lang.Double.toString(this.X) + ", Y=" + java.lang.Double.toString(this.Y) + "]";
		
		return pointString;
	}
	

	public boolean equals(Object obj){
		
		if (!(obj instanceof GraphPoint)) 
			return false;
		
		GraphPoint thatPoint = (GraphPoint)obj;
		
		// Uses == on doubles, so NaN never equals itself and 0.0 equals -0.0.
		if (this.X == thatPoint.X && this.Y == thatPoint.Y){
			return true;
		} else {
			return false;
		}
		
	}
	
	
	public double distanceFrom(GraphPoint point) {
		
		double thatX = point.X, thatY = point.Y;
		
		double xSquared = Math.pow((thatX - this.X), 2);
		double ySquared = Math.pow((thatY - this.Y), 2);
			
		// Euclidean distance: from (0,0) to (3,4) this gives sqrt(9 + 16) = 5.0.
		return Math.sqrt(xSquared + ySquared);

	}
	
	

}
