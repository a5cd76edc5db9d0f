package net.dalviza.client.tools.calculator.graph;

import java.awt.Color;

import net.dalviza.client.tools.calculator.CalculatorController;
import net.dalviza.client.tools.calculator.CalculatorExpression;

/**
 * Manager for graphing mode of the calculator.
 *
 */
public class GraphController {

	//	Number of samples per horizontal pixel
	public static final double GRAPH_RESOLUTION = 20;
	//	Color for drawing the trace line.
	public static final Color  TRACE_COLOR      = Color.decode("#808080");
	
	//	Colors for the graphs.  If there are more functions than colors, the list will repeat
	public static final Color[] GRAPH_COLORS = new Color[]{Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA, Color.CYAN };  
	
	//	Graph data
	private GraphModel model = new GraphModel();
	//	Graph view model
	private GraphView  view;
	
	//	Reference back to the calculator manager
	private CalculatorController calcController;
	

	/**
	 * Prepare a calculator for graphing mode.
	 * 
	 * @param calcController The calculator state.
	 * @param traceListener Listener called whenever the mouse hovers over a point on the graph,
	 *        to perform the tracing function.
	 *   @see TraceListener  
	 */
	public GraphController(CalculatorController calcController, TraceListener traceListener){
		this.view      = new GraphView(this, traceListener);
		this.calcController  = calcController;
	}
	
	public CalculatorController getCalculator() {
		return calcController;
	}

	public GraphView getView() {
		return view;
	}
	
	/**
	 * Only moves the dashed trace line; samples are not recomputed.
	 */
	public void setTraceXValue(double traceXValue) {
		view.setTraceXValue(traceXValue);
	}
	
	
	////////////////////////////////////////////////////////
	//
	//   Viewport accessors
	//
	//
	
	public double getMinX(){
		return model.getMinX();
	}
	/**
	 * Every viewport setter resamples all expressions, so changing all four bounds costs four full
	 * passes.
	 */
	public void setMinX(double minX){
		model.setMinX(minX);
		prepare();
	}
	public double getMaxX(){
		return model.getMaxX();
	}
	public void setMaxX(double maxX){
		model.setMaxX(maxX);
		prepare();
	}
	public double getMinY(){
		return model.getMinY();
	}
	public void setMinY(double minY){
		model.setMinY(minY);
		prepare();
	}
	public double getMaxY(){
		return model.getMaxY();
	}
	public void setMaxY(double maxY){
		model.setMaxY(maxY);
		prepare();
	}
	
	/**
	 * Prepare the graph loading all required calculated points.
	 */
	public void prepare(){
		//	Record active
		CalculatorExpression active = getCalculator().getActiveExpression();

		//	Precompute the evaluations for each expression
		for(CalculatorExpression expr : getCalculator().getExpressions()){
			//	Temporarily change the active expression
			getCalculator().setActiveExpression(expr);

			//	Clear existing data
			expr.clearEvaluations();
			
			//	Compute the samples - each pixel has multiple samples to get smooth dips and spikes.
			double x = getMinX();
			// Twenty samples per pixel. For example, x from -10 to 10 on a 200 px view gives a
			// step of 20/200/20 = 0.005, or 4000 samples per expression. A zero width makes the
			// step infinite, so only minX is sampled.
			double step = (getMaxX() - getMinX())/view.getWidth()/GRAPH_RESOLUTION;
			// maxX itself is never sampled. When maxX is not above minX, the loop makes no samples
			// at all.
			while(x<getMaxX()){
				//	Evaluate only for the active expression
				getCalculator().evaluateActiveExpression(Double.valueOf(x));
				//	Advance on the independent axis.
				x += step;
			}
		}
		//	Re-establish the original active expression
		getCalculator().setActiveExpression(active);

		//	Repaint the graph
		view.repaint();
	}
}
