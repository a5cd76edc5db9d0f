package net.dalviza.graphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JPanel;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.ui.FontRegistry;

/**
 * <p>
 * This class represents the interactive area that draws everything in
 * the graph widget, such as the axes, points, lines, line segment curves,
 * interpolated curves and shades. It also registers the mouse adapter that
 * handles clicks and movements. When the student draws an interpolated curve,
 * it clears the existing lines and all shades.
 * </p>
 *  
 */
public class GraphPlotter extends JPanel
{
	private static final long serialVersionUID = 1L; //serial version uid required because extends JPanel.

	private static Logger logger = Logger.getLogger (GraphPlotter.class.getName ());

	private HorizontalAxis xAxis;
	private VerticalAxis yAxis;

	// The points the user has put onto the graph.
	private Stack <GraphPoint> points;

	// The lines the user has specified.
	private ArrayList <Object> lines;

	public GraphPoint shadePoint;
	public double lineSlope;
	public double yIntercept;
	
	public Stack <LineShade> shades;
	
	//used to draw a shade
	public Stack <GraphPoint> straightLinePts;
	public short shadePosition = 0;
	
	//used to clear a shade
	private boolean clearMode = false;

	// Whether to snap the user's points to the tics or not.
	private boolean doSnap;

	// The graph title.
	private String graphTitle;
	
	// The number of clicks used for a curve.
	private int numClicksForCurve;

	private boolean isQuadrant;

	private int qudrantType;

	// This is a set of lists of listeners that interested clients may register
	// with.
	private ArrayList<Runnable> pointCountChangedListeners;
	private ArrayList<Runnable> lineCountChangeListeners;

	// Mouse position (used to draw a phantom point in the graph).
	private GraphPoint hoverPosition;

	// Used to repaint this panel from a separate thread.
	private Thread repainterThread;
	private PlotterRepainter repainter;

	private LineShade shade;

	private GraphicsMessagePane messagePane;
	
	private WizardController Controller;
	
	//a clone object of points stack to work with.
	private Stack <GraphPoint> pointsClone;
	
	//contains the last line's first and last point 
	private ArrayList <GraphPoint> prevLinePt;
	
	private GraphPoint actualShadePoint;

	private boolean dottedLineSelected = false;
	
	private boolean shadeToolSelected = false;
	
	//shade the graph.
	private boolean shadingMode = false;
	
	private UndoManager undoManager;
	
	// Constants
	public static final int TEXT_PADDING = 3;
	public static final int LABEL_PADDING = 20;
	public static final int POINT_RADIUS = 5;

    public static final Font GRAPH_TITLE_FONT =
        FontRegistry.getRegistry ().getFont ("Times New Roman", Font.BOLD,
                                             Integer.parseInt (GraphicsResources.getString ("graphTitleFontSize")));

	public static final Color POINT_COLOR = new Color (0x22, 0x88, 0xbb);
    /**
     * This is the point colour with alpha 128, about half transparent. It is used for the phantom
     * point and for shades.
     */
    public static final Color SHADOW_POINT_COLOR = new Color (0x22, 0x88, 0xbb, 128);

    public static final int SHADOW_REFRESH_RATE = 100;

    // Lines types.
    public static final String POINT_PAIR_LINE = "StraightLine";
    public static final String LINE_SEGMENT_CURVE = "LineSegment";
    public static final String INTERPOLATED_CURVE = "Interpolated";
    
    public static final String SOLID_LINE = "Solid";
    public static final String DOTTED_LINE = "Dotted";
    /**
    * <p>
    * Allocates a GraphPlotter that reports errors on the given message pane.
    * </p>
    *
    * @param messagePane     The pane used to show error messages.
    */
    public GraphPlotter (GraphicsMessagePane messagePane)
    {
        this.messagePane = messagePane;
        xAxis = new HorizontalAxis (this);
        yAxis = new VerticalAxis (this);
        points = new Stack <GraphPoint> ();
        lines = new ArrayList <Object> ();
        shades = new Stack <LineShade> ();
        straightLinePts = new Stack <GraphPoint> ();
        pointsClone = new Stack <GraphPoint> ();
        prevLinePt = new ArrayList <GraphPoint> ();
        doSnap = true;
        graphTitle = "";
        numClicksForCurve = 2;
        isQuadrant = false;
        qudrantType = 1;
        pointCountChangedListeners = new ArrayList <Runnable> ();
        lineCountChangeListeners = new ArrayList <Runnable> ();
        hoverPosition = null;
        repainterThread = null;
        undoManager = new UndoManager (this, points, pointsClone, straightLinePts, shades, lines, prevLinePt);
    }

    /**
     * Sets the controller which contains references to the overall user interface.
     */
    public void setController (WizardController controller)
    {
    	Controller = controller;
    }
    
    /**
     * Gets the horizontal axis.
     */
    public   HorizontalAxis getXAxis () {
        return xAxis;
    }
    
    /**
     * Gets the vertical axis.
     */
    public VerticalAxis getYAxis () {
        return yAxis;
    }

    /**
     * Gets the data points.
     */
    public   Stack <GraphPoint> getPoints () {
        return points;
    }

    /**
     * Gets the lines (or curves).
     */
    public ArrayList <Object> getLines () {
        return lines;
    }
   
    /**
     * Gets the do snap property.
     */
    public boolean getDoSnap ()
    {
        return doSnap;
    }

    /**
     * Sets the do snap property.
     */
    public void setDoSnap (boolean doSnap)
    {
        this.doSnap = doSnap;
    }

    /**
     * Gets the graph title.
     */
    public String getGraphTitle ()
    {
        return graphTitle;
    }

    /**
     * Sets the graph title.
     */
    public void setGraphTitle (String graphTitle)
    {
        this.graphTitle = graphTitle;
    }
    
    /**
     * Gets the "num clicks for curve" property.
     */
    public int getNumClicksForCurve ()
    {
        return numClicksForCurve;
    }

    /**
     * Sets the "num clicks for curve" property.
     */
    public void setNumClicksForCurve (int numClicksForCurve)
    {
    	this.numClicksForCurve = numClicksForCurve;
    }
    
    /**
     * Sets the "is quadarant" property.
     */
    public void setIsQuadrant (boolean isQuadrant)
    {
    	this.isQuadrant = isQuadrant;
    }
    
    /**
     * Gets the "is quadarant" property.
     */
    public boolean getIsQuadrant ()
    {
    	return isQuadrant;
    }
    
    public void setQuadrantType (int qudrantType)
    {
    	this.qudrantType = qudrantType;
    }
    
    public int getQuadrantType ()
    {
        return qudrantType;
    }
     
    /**
     * Sets up and starts a thread that controls repainting this
     * graph plotter panel.
     */
    void startRepainting ()
    {
    	// Any running repainter is stopped first, so at most one repainter thread exists at a
    	// time. setupPanel must have supplied the repainter before this is called, or active
    	// cannot be set.
    	stopRepainting ();
        repainter.active = true;
        repainterThread = new Thread (repainter);
        repainterThread.start ();
    }

    /**
     * Stops the repainter thread that controls repainting
     * this graph plotter panel and waits for it to finish.
     */
    void stopRepainting ()
    {
        // The flag is cleared before the join, so the repainter can see it and let join return.
        repainter.active = false;
        if (repainterThread == null)
        	return;

        // Join with the previous one.
        try
        {
            repainterThread.join ();
        }
        catch (InterruptedException e)
        {
        	TestWizard.logError (e);
        	e.printStackTrace ();
        	// If the wait is interrupted, the repainter thread is interrupted as well and its
        	// reference is dropped anyway.
        	repainterThread.interrupt ();
        }
        repainterThread = null;
    }
    
    /**
     * Sets the position of the mouse hover.
     */
    void setHoverPosition (GraphPoint hoverPosition)
    {
        // The phantom point is shown only inside both axis bounds. It is snapped like an added
        // point, so it marks where a click would land.
        if (hoverPosition != null
            && xAxis.isInBounds (hoverPosition.X)
            && yAxis.isInBounds (hoverPosition.Y))
        {
            if (doSnap)
                hoverPosition = snap (hoverPosition);
            this.hoverPosition = hoverPosition;
        }
        else
            this.hoverPosition = null;
    }
    
    /**
     * Registers a listener to be notified when the number of points changes.
     */
    void addPointCountChangedListener (Runnable runnable)
    {
        pointCountChangedListeners.add (runnable);
    }
    
    /**
     * Registers a listener to be notified when the number of lines changes.
     */
    void addLineChangeCountListener (Runnable runnable)
    {
        lineCountChangeListeners.add (runnable);
    }
    
    /**
    *
    * This is called to paint the entire graph panel including title, axes, 
    * lines, data points, shades, as well as a "phantom point" at the current
    * mouse position if appropriate.
    *
    */
    @Override
	public void paintComponent (Graphics graphics)
    {
        super.paintComponent (graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);

        // Draw the graph title.
        if (!graphTitle.equals (""))
        {
            Font fontToRestore = g2.getFont ();
	        g2.setFont (GRAPH_TITLE_FONT);
	
	        FontMetrics fontMetrics = g2.getFontMetrics ();
	        Rectangle2D rect = fontMetrics.getStringBounds (getGraphTitle (), g2);
	        // The title is centred on the x axis midpoint. Its baseline sits at ascent plus
	        // padding, so the top of the text lies TEXT_PADDING pixels below the panel top.
	        g2.drawString (graphTitle,
	                       xAxis.getDrawLocationFromValue (xAxis.getMidpoint ()) - (int) (rect.getWidth () / 2),
	                       fontMetrics.getAscent () + TEXT_PADDING);
	        
	        // The caller's font is restored so that the axes and labels do not draw in the title
	        // font.
	        g2.setFont (fontToRestore); 
        }
        
        // Draw the axes
        xAxis.draw (g2);
        yAxis.draw (g2);

        // Draw lines (includes line segment curves and interpolated curves).
        for (int i=0;i<lines.size ();++i)
        	((Line) lines.get (i)).draw (this, g2);
        
        // Draw points.
        g2.setColor (POINT_COLOR);
        int pointDiameter = POINT_RADIUS * 2;
        for (int i=0;i<points.size ();++i)
        {
	        GraphPoint currentPoint = (GraphPoint) points.get (i);
	
	        int xPos = xAxis.getDrawLocationFromValue (currentPoint.X);
	        int yPos = yAxis.getDrawLocationFromValue (currentPoint.Y);
	        // fillOval takes the top-left corner of its bounding box, so subtracting the radius
	        // centres the dot on the data point.
	        g2.fillOval (xPos - (pointDiameter / 2), yPos - (pointDiameter / 2), pointDiameter, pointDiameter);
        }

        // If active, draw a "phantom point" at the mouse position.
        if (hoverPosition != null)
        {
            g2.setColor (SHADOW_POINT_COLOR);
            g2.fillOval (xAxis.getDrawLocationFromValue (hoverPosition.X) - POINT_RADIUS, yAxis.getDrawLocationFromValue (hoverPosition.Y) - POINT_RADIUS, pointDiameter, pointDiameter);
        }
        
        /*
         * Draw shade
         */
        boolean atleastOnePointPairLine = false;
        // shadingMode works once. The next paint builds and records a new shade, and the flag is
        // then reset, so later paints only refill the stored polygons. In both branches a shade is
        // drawn only while at least one straight line exists.
        if(shadingMode && !clearMode) {
        	g2.setColor(SHADOW_POINT_COLOR);
        	
        	//if atleastOnePointPairLine line is drawn
        	for(int q = 0; q < lines.size(); q++) {
        		if(lines.size() > 0 && lines.get(q) instanceof PointPairLine)
        			atleastOnePointPairLine = true;
        	}
        	if(atleastOnePointPairLine) {
        		drawShade(g2);
        	}	
        	
        	shadingMode = false;
        } else if(!clearMode){
        	//repaint all the shade if exits
        	g2.setColor(SHADOW_POINT_COLOR);
        	
        	//if atleastOnePointPairLine line is drawn
        	for(int q = 0; q < lines.size(); q++) {
        		if(lines.size() > 0 && lines.get(q) instanceof PointPairLine)
        			atleastOnePointPairLine = true;
        	}
        	if(atleastOnePointPairLine) {
        		for(int w = 0; w < shades.size(); w++) {
        			LineShade lShade = shades.get(w);
                    try
                    {
        			g2.fillPolygon(lShade.xPoints, lShade.yPoints, lShade.nPoints);
        			
                    }  
                    catch (Exception e)
                    {
                        TestWizard.logError (e);
                        JavaUtil.logSevere (logger, "Exception while redrawing already existing shade.");
                        Controller.showOkMessage ((short) 38, new OkMessageHandler ()
                        {
                            public void ok ()
                            {
                                TestEngine.getTestEngine ().pauseTest ();
                            }
                        });
                        
                        // Returning here skips the remaining stored shades for this paint.
                        return;
                    }
        		}
        	} 
        }
    }

    /**
     * This method stores the repainter, sets the component's background color
     * and adds the mouse listeners.
     */
    public void setupPanel (PlotterRepainter repainter)
    {
        this.repainter = repainter;

        setBackground (Color.WHITE);
        GraphPlotterMouseAdapter mlistener = new GraphPlotterMouseAdapter (this);
        addMouseListener (mlistener);
        addMouseMotionListener (mlistener);
    }
    
    /**
     * Creates a line from the last two clicked points.
     */
    public void makeLineFromPoints ()
    {
    	Stack <GraphPoint> cloneStack;
    	// The clone is preferred over points when it holds anything, so a click on a point already
    	// on a line can supply an endpoint. Popping a copy leaves both stacks unchanged. For
    	// example, a clone of [A, B, C] gives the end point C and the start point B.
    	if(pointsClone.size() > 0) {
    		cloneStack = (Stack <GraphPoint>) pointsClone.clone();
    	}
    	else {
    		cloneStack = (Stack <GraphPoint>) points.clone();
    	}
    	
    	if(cloneStack.size () < 2) {
    		return;
    	}
    	
    	GraphPoint endPt = (GraphPoint) cloneStack.pop ();
    	GraphPoint startPt = (GraphPoint) cloneStack.pop ();

    	// There can't be already a line between start and end point.
    	boolean gp1, gp2;
   		boolean checkForLine = false;
   		// A line counts as existing when its connecting points contain both endpoints by equals,
   		// in either order. Only straight lines are checked here.
   		for (int i = 0; i < lines.size(); i++) {
   			if((lines.get(i)) instanceof PointPairLine) {
   				ArrayList<GraphPoint> connectPoints = ((PointPairLine)lines.get(i)).getConnectingPoints();
   				gp1 = connectPoints.contains(endPt);
   				gp2 = connectPoints.contains(startPt);
   				if(gp1 && gp2) {
   					checkForLine = true;
   					break;
   				}
   			}
   		}
   		
    	if(checkForLine) {
    		JavaUtil.logInfo (logger, "There is already a line between these points. so don't draw a line.");
    		return;
    	}
    	else {
    		JavaUtil.logInfo (logger, "Trying to draw a straight line.");
    		// Put the line into the list of lines so that it gets painted.
    		constructLine (endPt, startPt, net.dalviza.graphics.GraphPlotter.POINT_PAIR_LINE);
    		numLinesChanged ();
            repaint ();
    	}
    }
    
    /**
    Draws an interpolated curve using all available graphed points.
    */
    public void makeInterpolatedCurveFromPoints ()
    {
    	if(points.size () < 2) {
    		return;
    	}
    	
    	//Removes all the already existing lines
    	lines.clear ();
    	
    	//Update the undo handler for every entry except the first one
    	int undoLength = undoManager.getUndoHandler().size();
    	// The loop runs from the top of the undo queue down to index 1, so index 0 is never
    	// passed.
    	for (int i = undoLength - 1; i > 0; i--)
        {
    		undoManager.updateUndoHandler(i);
        }
    	
    	//removes all the already existing shades
    	shades.clear ();
    	
    	//undo the shade tool
    	setIsShadeToolSelected(false);
    	
    	//Draw interpolated curve.
        Stack <GraphPoint> cloneStack = (Stack <GraphPoint>) points.clone();
        ArrayList<GraphPoint> clonePoints = new ArrayList<GraphPoint>();
        // Popping reverses the order, so the curve receives the newest point first. For example,
        // points [A, B, C] give [C, B, A].
        for (; !cloneStack.isEmpty();)
        	clonePoints.add (cloneStack.pop ());
        
        InterpolatedCurve interpolateCurve = new InterpolatedCurve(clonePoints);
        interpolateCurve.setIsDottedLineSelected(dottedLineSelected);
        lines.add(interpolateCurve);
        
        // put curve into the Undo Handler queue.
        undoManager.getUndoHandler().add (interpolateCurve);

        numLinesChanged ();
        repaint ();
    }
    
    /**
     * Connects the last two clicked points with a line segment.
    */
    public void makeLineSegmentCurveFromPoints ()
    {
    	Stack <GraphPoint> cloneStack;
    	if(pointsClone.size() > 0) {
    		cloneStack = (Stack <GraphPoint>) pointsClone.clone();
    	}
    	else {
    		cloneStack = (Stack <GraphPoint>) points.clone();
    	}
    	
    	if(cloneStack.size () < 2) {
    		return;
    	}
    	
    	//undo the shade tool
    	setIsShadeToolSelected(false);
    	
    	GraphPoint endPt = (GraphPoint) cloneStack.pop ();
    	GraphPoint startPt = (GraphPoint) cloneStack.pop ();
    	
    	// There can't be already a line between start and end point.
    	boolean gp1, gp2;
   		boolean checkForLine = false;
   		// Only line segment curves are checked. A straight line between the same two points does
   		// not block a segment.
   		for (int i = 0; i < lines.size(); i++) {
   			if((lines.get(i)) instanceof LineSegmentCurve) {
   				ArrayList<GraphPoint> connectPoints = ((LineSegmentCurve)lines.get(i)).getConnectingPoints();
   				gp1 = connectPoints.contains(endPt);
   				gp2 = connectPoints.contains(startPt);
   				if(gp1 && gp2) {
   					checkForLine = true;
   				}
   			}
   		}
    	
    	if(checkForLine) {
    		JavaUtil.logInfo (logger, "There is already a line between these points. so don't draw line.");
    		return;
    	}
    	else {
    		JavaUtil.logInfo (logger, "Trying to draw a line segment.");
    		// Put the line into the list of lines so that it gets painted.
    		constructLine (endPt, startPt, net.dalviza.graphics.GraphPlotter.LINE_SEGMENT_CURVE);
    		numLinesChanged ();
            repaint ();
    	}	
    }
    
    public void constructLine(GraphPoint start, GraphPoint end, String lineType) {
    	
    	// An interpolated curve type, or any type not listed, adds nothing and records no undo
    	// entry.
    	if (lineType.equals (net.dalviza.graphics.GraphPlotter.POINT_PAIR_LINE)) {
    		
    		//add current line's points to straightLinePts, used when
    		//shading and clearing shades.
    		straightLinePts.add(start);
    		straightLinePts.add(end);
    		
			PointPairLine ppLine = new PointPairLine(start, end);
			ppLine.setIsDottedLineSelected(dottedLineSelected);
			
			// Double division never throws here. A vertical line (equal X) gives positive or
			// negative Infinity, and two equal points give NaN. Swapping the two points leaves the
			// slope unchanged. For example, (1,2) and (3,6) give 4 / 2 = 2.
			double slope = (end.Y - start.Y) / (end.X - start.X); 
			ppLine.setSlope (slope);
			
			lines.add(ppLine);
			
			//Put the straight line in the queue of undo manager
			undoManager.getUndoHandler().add (ppLine);
		} 
		else if (lineType.equals (net.dalviza.graphics.GraphPlotter.LINE_SEGMENT_CURVE)) {
			ArrayList<GraphPoint> gpoints = new ArrayList<GraphPoint>();
			gpoints.add(start);
			gpoints.add(end);
			
			LineSegmentCurve lineSegment = new LineSegmentCurve(gpoints);
			lineSegment.setIsDottedLineSelected (dottedLineSelected);
			
			lines.add(lineSegment);
			
			//Put the line segment curve in the queue of undo manager
			undoManager.getUndoHandler().add (lineSegment);
		}
		else if (lineType.equals (net.dalviza.graphics.GraphPlotter.INTERPOLATED_CURVE)) {
				// Interpolated curves are not built here.
		}
    }
    
    public void clear() {
    	points.clear();
    	pointsClone.clear();
    	lines.clear();
        shades.clear();
        // prevLinePt and straightLinePts are emptied too, so the next line or shade starts without
        // reference points.
        prevLinePt.clear();
        straightLinePts.clear();
        undoManager.getUndoHandler().clear();
        
        // Listeners run after every collection is emptied, so they see zero points and zero lines.
        numPointsChanged ();
        numLinesChanged ();
        setIsShadeToolSelected (false);
        repaint();
    }
    
    public void undo () {
    	undoManager.undo();
    	repaint ();
    }
    
    public void updatePointsClone (ArrayList<GraphPoint> points) {
		GraphPoint s = null, r = null;
	
		// When prevLinePt is not empty it must hold at least two points, because get(1) is read
		// below. Every pointsClone entry equal to each endpoint is removed. The last matching
		// instance is then pushed back, the last point first and the first point last. This leaves
		// the last line's first point on top of the clone.
		if(prevLinePt.size () > 0) {
			
		//find the position in pointsClone of last line's first point 
		int k= 0;
		while (k < pointsClone.size ()) {
			if(pointsClone.get (k).equals (prevLinePt.get(0))) {
				s = pointsClone.get (k);
				pointsClone.remove (k);
			}	
			k++;
		}
		
		//find the position in pointsClone of last line's last point 
		k = 0;
		while (k < pointsClone.size ()) {
			if(pointsClone.get (k).equals (prevLinePt.get(1))) {
				r = (GraphPoint) pointsClone.get (k);
				pointsClone.remove (k);
			}	
			k++;
		}	
		
			if(r != null) {
				pointsClone.add (r);
			}

			if(s != null) {
				pointsClone.add (s);
			}
		}
    }
    
    private void updateCurve ()
    {
        // Rebuilding only happens when the first line is an interpolated curve. Point changes
        // never create a curve that did not already exist.
        if (lines.size() > 0 && lines.get(0) instanceof InterpolatedCurve)
        {
        	makeInterpolatedCurveFromPoints ();
        }
    }
    
    /**
     * This method removes all the existing shades, also from the undo manager.
     */
    public void updateShade () {
    	
    	//remove all the already existing shades
    	if(shades.size () > 0) {
    		JavaUtil.logInfo (logger, "Clearing a shade.");
    		shades.clear();
    	}
    	
    	//remove all the shades from undo manager
    	for(int p = 0; p < undoManager.getUndoHandler().size (); p++) {
    		if(undoManager.getUndoHandler().get (p) instanceof LineShade) {
    			undoManager.getUndoHandler().remove (p);
    			p--;
    		}
    	}
    }
    
    /**
     * This method shades the graph on the side of the line given by
     * lineSlope and yIntercept that contains the shade point.
     */
    public void drawShade(Graphics2D g) {
    	// lineSlope, yIntercept and shadePoint must already be set by the caller, since they alone
    	// define the line and the side to fill.
    	ShadeCoordinates sc = new ShadeCoordinates (net.dalviza.graphics.GraphPlotter.this);
    	sc.findXYMeetPositions (lineSlope, yIntercept);
    	
    	//gets the sorted list points to draw the shade
    	TreeMap <Double, GraphPoint> shadeCoordinates = sc.findShadeCoordinates (shadePoint, lineSlope, yIntercept);
    	
    	// The point that produced the current shade is kept for getGraphResult.
    	actualShadePoint = shadePoint;
    	shadePosition = sc.getShadePosition ();
    	
    	//using the coordinates given to us by Shade Coordinates class 
    	int[] xp, yp;
    	// TreeMap iterates in ascending key order, so the polygon vertices follow the keys chosen
    	// by ShadeCoordinates.
    	xp = new int[shadeCoordinates.size ()];
    	yp = new int[shadeCoordinates.size ()];
    	int q = 0;
    	Iterator<Double> it = shadeCoordinates.keySet ().iterator ();
    	while (it.hasNext ()) {
    		GraphPoint gp = shadeCoordinates.get (it.next ());
    		xp[q] = xAxis.getDrawLocationFromValue(gp.X);
    		yp[q] = yAxis.getDrawLocationFromValue (gp.Y);
    		q++;
    	}
    	shade = new LineShade(xp, yp, shadeCoordinates.size (), shadePosition);
    	
    	//check if previous shades are equal or not
    	if(shades.size () > 0) {
    		LineShade lShade = shades.get (0);
    		//check freshly drawn shade against existing shade
    		if(!shade.equals (lShade)) {
    			shades.clear ();
    			
    			//remove all existing ones and add the newly drawn shade.
    	    	for(int w = 0; w < undoManager.getUndoHandler().size (); w++) {
    	    		if(undoManager.getUndoHandler().get (w) instanceof LineShade) {
    	    			undoManager.getUndoHandler().remove (w);
    	    			w--;
    	    		}
    	    	}
    	    	shades.add(shade);
    		}
    	}
    	else {
    		shades.add(shade);
    	}
    	
    	//store the shade in the queue of undo manager.
    	int shadeIndex;
    	int totalUndos;
    	
    	//search if undo queue has a shade entry already
    	boolean foundShade = undoManager.getUndoHandler().contains (shades.get (0));
    	
    	if(foundShade) {
    		totalUndos = undoManager.getUndoHandler().size ();
    		shadeIndex = undoManager.getUndoHandler().search (shades.get (0));
    		
    		undoManager.getUndoHandler().remove (shades.get (0));
    		undoManager.getUndoHandler().add (totalUndos - shadeIndex		, shade);
    	}
    	else {
    		undoManager.getUndoHandler().add (shade);
    	}
    	
    	//fill graph with the recently created polygon or shade
        try
        {
            // The shade and its undo entry are already recorded, so a failed fill still leaves the
            // shade stored for later paints.
            g.fillPolygon(xp, yp, shadeCoordinates.size ());
        }
        catch (Exception e)
        {
            TestWizard.logError (e);
            JavaUtil.logSevere (logger, "Exception while drawing a shade.");
            Controller.showOkMessage ((short) 39, new OkMessageHandler ()
            {
                public void ok ()
                {
                    TestEngine.getTestEngine ().pauseTest ();
                }
            });
        }
    }

    /**
     * This method is called when we click clear tool. it removes the shade
     * if the clicked point lies on the shaded side of the line.
     */
    public void clearShade(GraphPoint shadePoint) {
    	this.shadePoint = shadePoint; 
    	double x1 = this.shadePoint.X, y1 = this.shadePoint.Y, dy;
    	int newPoint = 0;
    	if(shades.size () > 0 && shadeToolSelected) {
    		//line slope and yintercept remain static in this context.
            LineShade enclosedShade = shades.get (0);
            // A NaN slope means the side cannot be worked out from slope and intercept. The side
            // is then found from the first two stored straight-line points. Only a horizontal or a
            // vertical pair sets a side, and any other pair leaves newPoint at 0.
            if(!Double.isNaN (lineSlope)) {
                // A point strictly above the line is side 1, and a point on or below it is side 2.
                // This must use the same numbering as the position that drawShade stored in the
                // shade.
                if(y1 > lineSlope * x1 + yIntercept) {
                	newPoint = 1;
                }
                else {
                	newPoint = 2;
                }
            }
            else {
            	GraphPoint gp1 = (GraphPoint) straightLinePts.get(0);
            	GraphPoint gp2 = (GraphPoint) straightLinePts.get(1);
            	dy = gp2.Y-gp1.Y;
            	if(dy == 0) {
            		if(y1 > gp1.Y) {
                    	newPoint = 1;
                    }
            		else {
                    	newPoint = 2;
                    }
            	}
            	else {
            		if(gp2.X-gp1.X == 0) {
            			// For a vertical line, a point left of it is side 1, and a point on it or
            			// to its right is side 2.
            			if(x1 < gp1.X) {
                        	newPoint = 1;
                        }
                		else {
                        	newPoint = 2;
                        }
            		}
            	}
            }

            // Only the first shade is compared. The shade is removed only when the click is on the
            // same side that the shade covers.
            if(newPoint == enclosedShade.position) {
            	shades.clear ();
                
            	//remove all the existing shades from undo manager
            	for(int w = 0; w < undoManager.getUndoHandler().size (); w++) {
            		if(undoManager.getUndoHandler().get (w) instanceof LineShade) {
            			undoManager.getUndoHandler().remove (w);
            			w--;
            		}
            	}
            	
            	// While clearMode is true, paintComponent draws no shades at all. It stays set
            	// until clearShade runs with no shades or with the shade tool off.
            	clearMode = true;
            }   
        }
        else {
        	clearMode = false;
        }
    }
    
    /**
     * Snaps a point to the nearest visible tic, or to a whole number if
     * the tics are hidden.
     */
    public GraphPoint snap (GraphPoint point)
    {
        GraphPoint snappedPt = new GraphPoint (point.X, point.Y);
        
        if (!xAxis.getHideMinorTic ())
        {
            // Rounding down counts whole tics below the point, also below zero. For example, X = 2.7
            // with a minor tic of 0.5 gives 5 tics, so the candidates are 2.5 and 3.0. The distances
            // are 0.2 and 0.3, so X snaps to 2.5. An exact tie goes to the upper tic because the
            // test is strict.
            double minorTicsSinceStart = Math.floor (point.X / xAxis.getMinorTic ());
            double minorTicLocationBelow = minorTicsSinceStart * xAxis.getMinorTic ();
            double minorTicLocationAbove = minorTicLocationBelow + xAxis.getMinorTic ();
	        if (point.X - minorTicLocationBelow < (minorTicLocationAbove - point.X))
	            snappedPt.X = minorTicLocationBelow;
	        else
	            snappedPt.X = minorTicLocationAbove;
        }
        else if (!xAxis.getHideMajorTic ())
        {
            double majorTicsSinceStart = Math.floor (point.X / xAxis.getMajorTic ());
            double majorTicLocationBelow = majorTicsSinceStart * xAxis.getMajorTic ();
            double majorTicLocationAbove = majorTicLocationBelow + xAxis.getMajorTic ();
	        if (point.X - majorTicLocationBelow < (majorTicLocationAbove - point.X))
	            snappedPt.X = majorTicLocationBelow;
	        else
	            snappedPt.X = majorTicLocationAbove;
        }
        else
        {
            snappedPt.X = (double) Math.round (point.X);
        }

        if (!yAxis.getHideMinorTic ())
        {
            double minorTicsSinceStart = Math.floor (point.Y / yAxis.getMinorTic ());
            double minorTicLocationBelow = minorTicsSinceStart * yAxis.getMinorTic ();
            double minorTicLocationAbove = minorTicLocationBelow + yAxis.getMinorTic ();
	        if (point.Y - minorTicLocationBelow < (minorTicLocationAbove - point.Y))
	            snappedPt.Y = minorTicLocationBelow;
	        else
	            snappedPt.Y = minorTicLocationAbove;
        }
        else if (!yAxis.getHideMajorTic ())
        {
            double majorTicsSinceStart = Math.floor (point.Y / yAxis.getMajorTic ());
            double majorTicLocationBelow = majorTicsSinceStart * yAxis.getMajorTic ();
            double majorTicLocationAbove = majorTicLocationBelow + yAxis.getMajorTic ();
	        if (point.Y - majorTicLocationBelow < (majorTicLocationAbove - point.Y))
	            snappedPt.Y = majorTicLocationBelow;
	        else
	            snappedPt.Y = majorTicLocationAbove;
        }
        else
        {
            snappedPt.Y = (double) Math.round (point.Y);
        }
        return snappedPt;
    }

    /**
     * Adds a point to the graph - snapping it to the tics if we are in
     * snap mode. At most 10 points can be added.
     */
    public void addPoint (GraphPoint point)
    {
    	// The limit is checked before snapping, so a click on the eleventh point is refused even
    	// if it would snap onto an existing point.
    	if(points.size() == 10) {
    		messagePane.showErrorMessage("You cannot add more than 10 points.");
    		return;
    	}
    	
        // Snap the point if necessary.
        if (doSnap)
        	point = snap (point);
        
        // Add the new point to the points stack.
        points.add (point);
        pointsClone.add(point);
        
        // Put the point in the Undo Handler queue.
        undoManager.getUndoHandler().add (point);

        // Update the curve (really this is just updating points
        // in an interpolated curve that already exists).
        updateCurve ();

        // Notify interested clients of the number of points changing.
        numPointsChanged ();
        
        // Repaint.
        repaint ();
    }
    
    // Distance in pixels within which a click matches an existing point.
    private static final int POINT_TO_REMOVE_BUFFER = 5;
    
    /**
     * This method will remove a point from graph plotter  
     */
    public void removePoint (GraphPoint point)
    {
        // Are we on top of a point covered by a line segment curve?
        boolean isGraphed = false;
        // gp is null when no point is close to the click. In that case nothing is removed, but
        // listeners are still notified and the panel repaints.
        GraphPoint gp = getExistingPointCloseToPoint (point);
        for(int i = 0; i < lines.size (); i++) {
        	
        	//Check existence of a line segment curve over this point.
        	if((lines.get (i) instanceof LineSegmentCurve) && 
        			(((LineSegmentCurve)lines.get (i)).getConnectingPoints ().contains (gp))) {
        		isGraphed = true;
        		
        		//add this point to the pointsClone if it is not same as last point in the clone
        		if(pointsClone.size () > 1 && pointsClone.get (pointsClone.size () - 1).equals (gp)) {
        			JavaUtil.logInfo (logger, "The last point and the clicked points are same. So don't add another point.");
        		}
        		else {
        			pointsClone.add (gp);
        		}
        		break;
        	}
        	else if((lines.get (i) instanceof PointPairLine) && 
        			(((PointPairLine)lines.get (i)).getConnectingPoints ().contains (gp))) {
        		
        		//add this point to the pointsClone if clicked on top of a straight line
        		//but, only if it is not same as last point in the clone.
        		isGraphed = true;
        		if(pointsClone.size () > 1 && pointsClone.get (pointsClone.size () - 1).equals (gp)) {
        			JavaUtil.logInfo (logger, "The last point and the clicked points are same. So don't add another point.");
        		}
        		else {
        			pointsClone.add (gp);
        		}
        		break;
        	}	
        }
        
        //clicked on top of a point covered by a line. so nothing is removed.
        if(isGraphed) {
        	JavaUtil.logInfo (logger, "clicked on top of another point that forms a line segment.");
        }
        else {
        	// Remove the point from the various points stacks if it exists there.
            points.remove (gp);
            pointsClone.remove(gp);
            
            for(int i = 0; i < straightLinePts.size (); i++) {
            	if(((GraphPoint)straightLinePts.get (i)).equals (gp)) {
            	straightLinePts.remove (i);
            	}
            }

            for(int i = 0; i < undoManager.getUndoHandler().size (); i++) {
            	if(undoManager.getUndoHandler().get (i) instanceof GraphPoint && 
            		(GraphPoint) undoManager.getUndoHandler().get (i) == gp) {
            		undoManager.getUndoHandler().remove (i);
            	}
            }

        	if(gp != null) {
        		JavaUtil.logInfo (logger, "clicked on top of a standalone point, removes that point.");
        	}
            
        	numPointsChanged();
        }

        // Update the curve (really this is just updating points
        // in an interpolated curve that already exists).
        updateCurve ();
        
        // Repaint.
        repaint ();
    }
    
    /**
     * Determines whether the given point exists in the graph plotter.
     * If snapping is turned on, we check for the exact snapped point
     * location, whereas if it is turned off, we also accept a point that
     * is sufficiently close.
     * @param point The point to check for.
     * @return      true if a point matches or false if none matched.
     */
    public boolean hasPoint (GraphPoint point)
    {
        if (doSnap) {
        	// Due to snapping, the exact point location will be in points.
        	point = snap (point);
            return points.contains (point);
        }
        else
        {
        	// If the point is contained in points, or a point that is
        	// sufficiently close is contained, then we return true.
        	boolean pointExists = points.contains (point);
        	if(!pointExists) {
	        	GraphPoint gp = getExistingPointCloseToPoint (point);
	        	pointExists = (gp != null);
        	}
        	return pointExists;
        }
    }
    
    /**
     * This returns an existing point in the graph plotter close to the given point.
     *
     * @param xPosition            A point in graph coordinates.
     * @return                     A point close to xPosition in graph coordinates,
     *                             or null if there is none.
     */
    public GraphPoint getExistingPointCloseToPoint (GraphPoint xPosition)
    {
        // Since we're doing some comparisons in pixels, calculate once
        // pixelBuffer.
        double pixelBuffer = xAxis.getLengthInUnitsFromPixels (POINT_TO_REMOVE_BUFFER) ;
        double pixelBufferY = yAxis.getLengthInUnitsFromPixels (POINT_TO_REMOVE_BUFFER) ;
        GraphPoint matchedThisPoint = null;
        
        // The first point in stack order that matches wins, so the oldest point is chosen when
        // several are close. The bounds are strict, so a point exactly at the buffer distance does
        // not match.
        for (int i=0; matchedThisPoint == null && i<points.size (); ++i)
        {
            GraphPoint pointToTest = (GraphPoint) points.get (i);
            if (xPosition.X > pointToTest.X - pixelBuffer &&
            		xPosition.X < pointToTest.X + pixelBuffer && 
            		xPosition.Y > pointToTest.Y - pixelBufferY &&
            		xPosition.Y < pointToTest.Y + pixelBufferY) {
            	matchedThisPoint = pointToTest;
            }
        }
        return matchedThisPoint;
    }
    
    
    /**
     * Constructs a string with the contents of the points and
     * lines stacks for debugging and logging purposes.
     * @return   A string representation.
     */
    @Override
	public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();
        buffer.append ("[").append (this.getClass ().getName ()).append (": ");
        buffer.append ("points=[");
        for (int i=0;i<points.size ();++i)
        {
            if (i!=0)
                buffer.append (", ");
            buffer.append ((points.get (i)).toString ());
        }
        buffer.append ("], lines=[");
        for (int i=0;i<lines.size ();++i)
        {
            if (i!=0)
                buffer.append (", ");
            buffer.append ((lines.get (i)).toString ());
        }
        buffer.append ("]]");
        return buffer.toString ();
    }
    
    public void setIsDottedLineSelected(boolean dottedLineSelected) {
    	this.dottedLineSelected = dottedLineSelected;
    }
    
    public void setIsShadeToolSelected(boolean shadeToolSelected) {
    	this.shadeToolSelected = shadeToolSelected;
    }
    
    public boolean getIsShadeToolSelected () {
    	return shadeToolSelected;
    }
    
    public void setShadingMode(boolean cond) {
    	this.shadingMode = cond;
    }
    
    /**
     * Returns the total number of straight lines currently available on the graph plotter,
     * or 0 if no line count listener is registered.
     */
    public int numStraightLines() {
    	int size = 0;
    	if(lineCountChangeListeners.size () > 0 && lines.size () > 0) {
    		for(int i = 0; i < lines.size (); i++) {
    			if(lines.get (i) instanceof PointPairLine) {
    				size++;
    			}
    		}
    	}
    	return size;
    }

    /**
     * This notifies any interested listeners that the number of lines on the
     * graph has changed.
     */
    public void numLinesChanged ()
    {
    	for (int i=0;i<lineCountChangeListeners.size ();++i)
        	((Runnable)lineCountChangeListeners.get (i)).run ();
    }
    
    /**
     * This notifies any interested listeners that the number of points on the
     * graph has changed.
     */
    public void numPointsChanged () {
    	for (int i=0;i<pointCountChangedListeners.size ();++i)
    		((Runnable)pointCountChangedListeners.get (i)).run ();

    	//Clear the pointsClone if we remove all the points 
    	if(points.size () == 0) {
    		pointsClone.clear ();
    	}
    }

    /**
     * Gets the graph's content in its entirety.
     */
    public GraphResult getGraphResult ()
    {
        return new GraphResult
            (this, points, lines, shades, undoManager.getUndoHandler(), actualShadePoint);
    }
    
    /**
     * Gets the points clone object.
     */
    public Stack <GraphPoint> getPointsClone () {
        return pointsClone;
    }

    /**
     * Sets the points clone object.
     */
    public void setPointsClone (Stack <GraphPoint> points) {
        this.pointsClone = points;
    }
}
