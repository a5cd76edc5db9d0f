package net.dalviza.client.tools.calculator.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.dalviza.client.tools.calculator.CalculatorExpression;

/**
 * Graph view supporting painting.
 *
 */
class GraphView extends JPanel implements MouseMotionListener {

	private static final long serialVersionUID = 8741203543987263821L;
	
	//	Dashed line stroke
	private static final Stroke TRACE_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 2.0f }, 0.0f);

	
	// 	Graph controller for access to the data model
	private GraphController controller;
	//	Listener for calculation to support data trace
	private TraceListener   traceListener;
	//	Current x position of the trace
	private Double traceXValue = null;

	
	/**
	 * Construct the graphic view.
	 * 
	 * @param controller The graph controller.
	 * @param traceListener Listener for trace mode.
	 */
	public GraphView(GraphController controller, TraceListener traceListener) {		
		this.controller    = controller;
		this.traceListener = traceListener;
			
		//	Set up the viewport
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.BLACK));
		addMouseMotionListener(this);
	}
	
	/**
	 * Set the independent (x) value at which to trace.
	 * @param traceXValue
	 */
	public void setTraceXValue(Double traceXValue) {
		this.traceXValue = traceXValue;
		repaint();
	}
	
	/**
	 * Paint the graph as needed.
	 *    @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 * 
	 * @param graphic Graphics engine.
	 */
	@Override
	protected void paintComponent(Graphics graphic){
		super.paintComponent(graphic);
		// Painting works on a copy of the context, so stroke and color changes here do not leak
		// into other painting. The finally block disposes the copy.
		Graphics2D graphic2D = (Graphics2D) graphic.create();
		try{
			///////////////////////////////////////////////////////////////////////
			////   Render
			//
			
			//	Axes
			graphic2D.setColor(Color.BLACK);
			// horizontal line
			if (isInRange(0)) { 
				int y = getYPosition(0);
				// Each axis is drawn only when zero lies inside the inclusive viewport bounds.
				graphic2D.drawLine(0, y, getWidth(), y); 
			}
			// vertical line
			if (isInDomain(0)) { 
				int x = getXPosition(0);
				graphic2D.drawLine(x, 0, x, getHeight()); 
			}
			
			//	Trace
			if(traceXValue!=null){
				//	Track original settings
				Stroke originalStroke = graphic2D.getStroke();
				//	Scribble to show where we're tracing
				graphic2D.setColor(GraphController. TRACE_COLOR);
				graphic2D.setStroke(TRACE_STROKE);
				
				//	Paint
				int x = getXPosition(traceXValue);
				// A trace value outside the domain maps to a pixel beyond the panel edge, so the
				// line is clipped away.
				graphic2D.drawLine(x, 0, x, getHeight());

				//	Restore original settings
				graphic2D.setStroke(originalStroke);
			}

			//	Graphs
			int idx = 0;
			for(CalculatorExpression expr : controller.getCalculator().getExpressions()){
				//	Draw the graph
				graphic2D.setColor(GraphController.GRAPH_COLORS[idx]);  
				idx = (idx+1)%GraphController.GRAPH_COLORS.length;
				
				// Each sample is drawn as a lone pixel, and neighbouring samples are not joined.
				// The dense sampling in prepare() keeps the curve looking continuous.
				paintExpressionAsPixels(expr, graphic2D);
			}
		}
		finally {
			///////////////////////////////////////////////////////////////////////
			////   Clean up
			//             Always makes sure that the Graphics context disposed!
			//
			graphic2D.dispose();
		}		
	}
	
	/** 
	 * Get the x pixel position for the specified x value, based on current min and max
	 *   x ranges. 
	 * 
	 *   @param x
	 *   @return
	 */
	private int getXPosition(double x){
		double xrange = controller.getMaxX() - controller.getMinX();
		// Linear map from value to pixel. For example, with x from -10 to 10 and a width of 200,
		// x=0 maps to pixel 100.
		return (int)Math.round(((x - controller.getMinX())/xrange)*getWidth());
	}


	/** 
	 *  Get the y pixel position for the specified y value, based on current min and max
	 *    y ranges. 
	 * 
	 *   @param y
	 *   @return
	 */	
	private int getYPosition(double y){
		double yrange = controller.getMaxY() - controller.getMinY();
		// Pixel 0 is at the top, so the axis is flipped. With y from -5 to 5 and a height of 100,
		// y=5 maps to 0 and y=0 maps to 50.
		return getHeight() - (int)Math.round(((y - controller.getMinY())/yrange)*getHeight());
	}
	
	
	/** 
	 *  Get the x value for the specified x pixel, based on current min and max
	 *    x ranges. 
	 * 
	 *   @param pixel
	 *   @return
	 */
	private double getXValue( int pixel ){
		// Inverse of getXPosition, without rounding. In the example above, pixel 100 gives 0.
		return pixel*(controller.getMaxX() - controller.getMinX())/getWidth() + controller.getMinX();
	}
	
	
	/**
	 * Determine if the specified x value is in the domain.
	 * 
	 * @param x
	 * @return
	 */
	private boolean isInDomain(double x){
		// Both bounds are inclusive.
		return x>=controller.getMinX() && x<=controller.getMaxX();
	}
	
	/**
	 * Determine if the specified y value is in the range.
	 * @param y
	 * @return
	 */
	private boolean isInRange(double y){
		return y>=controller.getMinY() && y<=controller.getMaxY();
	}

	
	/**
	 * Perform a continuous render of an expression.  Connect contiguous points in the
	 * current viewport.
	 * 
	 * Warning:  There is a bug in here that causes very steep but narrow dips to create
	 * a line segment connecting subthreshold points in the visible viewport.  For example,
	 * around x=0 for 1/x, 1/(x^2) and 1/(x^4).
	 * 
	 * @param expr Expression to render.
	 * @param graphic Graphics engine
	 */
	private void paintExpressionAsLineSegment(CalculatorExpression expr, Graphics2D graphic){
		//	Extract the evaluations and x-position order them
		ArrayList<Double> evalX = new ArrayList<Double>(expr.getEvaluations().keySet());
		// Keys are sorted so that segments always join neighbours in ascending x order.
		Collections.sort(evalX);
		//	Handle line segments connecting the points
		Double lastX = null;
		Double lastY = null;

		//	Iterate over evaluations to connect the points
		for(Double x : evalX){
			Double y = expr.getEvaluations().get(x);
						
			//	Check for undefined result (such as divide by zero).
			//	If the point is undefined, clear the segmentation
			if(y==null){
				// An undefined value breaks the curve; the next defined point starts a new
				// segment.
				lastX = null;
				lastY = null;
				continue;
			}
			
			//	If out of range, render up to the last visible point (or set of contiguous visible points)  
			double dx = x;
			double dy = y;

			//	Determine if the point is in range
			if(!isInRange(dy)){
				//	Determine where in the path the function crossed the boundary line
				//     (Every other test is !isinRange, so all we're left with is
				//      out of range, maxY or minY so we don't need to consider
				//      the other cases).
				//     This evaluates for every point, moving towards max or min,
				//     and ignoring disconnected or out of range points.
				if(lastX!=null && lastY!=null){
					// Linear interpolation to where the curve leaves the viewport. For example,
					// with last point (1, 4), next point (2, 8) and maxY 5, the ratio is
					// (5-4)/(8-4) = 0.25, so the boundary x is 1.25.
					double boundary =(dy>controller.getMaxY())?controller.getMaxY():controller.getMinY();
					double yrange   = dy - lastY;
					double positionRatio = (boundary - lastY)/yrange;
					
					double boundaryX = lastX + positionRatio*(dx-lastX);
					
					//	Draw the line segment
					graphic.drawLine(getXPosition(lastX), getYPosition(lastY), getXPosition(boundaryX), getYPosition(boundary));
				}
				
				//	Set to ignore this and get up to next point on next visible curve segment.
				lastX = null;
				// A curve that re-enters the range starts at its first visible sample, not at the
				// boundary.
				lastY = null;
				continue;
			}
			
			//	Compute scaled values for x and y
			int sx = getXPosition(dx);
			int sy = getYPosition(dy);
			
			//	Draw a line segment to this point from last 
			if(lastX!=null && lastY!=null){
				graphic.drawLine(getXPosition(lastX), getYPosition(lastY), sx, sy);
			}
			else{
				// The first point of a segment has no predecessor, so it is drawn as a single
				// pixel.
				graphic.fillRect(sx, sy, 1, 1);
			}
			
			//	Collect endpoint
			lastX = new Double(dx);
			lastY = new Double(dy);
		}
	}
	
	
	/**
	 * Paint an expression as pixels only.  No line segments close the curve.
	 * 
	 * @param expr Expression to render.
	 * @param graphic Graphics engine
	 */
	private void paintExpressionAsPixels(CalculatorExpression expr, Graphics2D graphic){
		//	Apply the expression to confirm validity and get the set of independent values
		for(Map.Entry<Double,Double> entry : expr.getEvaluations().entrySet()){
			//	Extract the y value of the evaluation
			Double y = entry.getValue();
			
			//	Check for undefined result (such as divide by zero).
			if(y==null){
				// Undefined values, such as division by zero, leave a gap.
				continue;
			}
			
			//	Extract the x value of the evaluation
			Double x = entry.getKey();
			
			double dx = x;
			double dy = y;

			//	Determine if the point is in range
			if(!isInRange(dy)){
				// Only y is checked. x always lies inside the domain because prepare() samples
				// only from minX up to maxX.
				continue;
			}
			
			//	Draw the value
			graphic.fillRect(getXPosition(dx), getYPosition(dy), 1, 1);
		}
	}
	
	

	/** {@inheritDoc} */
	public void mouseDragged(MouseEvent event) {
		//	No drag behavior defined
	}

	/** {@inheritDoc} */
	public void mouseMoved(MouseEvent event) {
		if(traceListener!=null){
			// The mouse pixel is converted to a graph x value. With the example viewport, pixel
			// 100 traces x=0.
			traceListener.performTrace(getXValue(event.getX()));
		}
	}
	
}
