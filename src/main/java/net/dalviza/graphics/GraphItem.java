/*
 * Builds a Swing panel for a graph plotter: a plotting area in a layered pane on the left and a
 * vertical column of tool buttons on the right. The constructor first works out the plot size from
 * the given area. It then creates a message pane and a plotter that shares that pane, and
 * registers listeners so the button icons follow the plotter's point count and straight-line
 * count. Each drawing button checks those counts, copies the dashed-line toggle into the plotter
 * and asks it to draw. initializePlotter then applies optional attributes from an option group to
 * the plotter and its two axes.
 */
package net.dalviza.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.eselections.eSelectionOptionGroup;

public class GraphItem extends JPanel {
	public final static long serialVersionUID = 1L;
	/**
	 * The one plotter this panel wraps; every button handler, both count listeners and the public
	 * accessors act on it.
	 */
	private final GraphPlotter plotter;
	private final JButton interpolatedCurveBtn; 
	private final JButton lineSegmentCurveBtn; 
	private final JButton straightLineBtn;
	private final JToggleButton dottedLineBtn;
	private final JToggleButton shadeButton;
	/**
	 * Shared with the plotter and laid over it in a higher layer, so validation messages from the
	 * buttons appear on top of the graph.
	 */
	GraphicsMessagePane messagePane; 
	private JLayeredPane contentPane;
	private int plotterWidth;
	private int plotterHeight;
	
	/**
	 * Sixteen icons are loaded once when the class is initialised and shared by all instances;
	 * getResource resolves each path relative to this class's package.
	 */
	private static final ImageIcon ENABLED_INTERPOLATE_ICON;
	private static final ImageIcon DISABLED_INTERPOLATE_ICON;
	private static final ImageIcon PRESSED_INTERPOLATE_ICON; 
	private static final ImageIcon ENABLED_SEGMENT_ICON;
	private static final ImageIcon DISABLED_SEGMENT_ICON;
	private static final ImageIcon PRESSED_SEGMENT_ICON;
	private static final ImageIcon ENABLED_LINE_ICON;
	private static final ImageIcon DISABLED_LINE_ICON;
	private static final ImageIcon PRESSED_LINE_ICON;
	private static final ImageIcon UNDO_ICON;
	private static final ImageIcon PRESSED_UNDO_ICON;
	private static final ImageIcon DASHED_LINE_ICON;
	private static final ImageIcon PRESSED_DASHED_LINE_ICON;
	private static final ImageIcon ENABLED_SHADE_ICON;
	private static final ImageIcon PRESSED_SHADE_ICON;
	private static final ImageIcon DISABLED_SHADE_ICON;
	
	static{
		Toolkit toolKit = Toolkit.getDefaultToolkit();
		ENABLED_INTERPOLATE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_curve.png")));
		DISABLED_INTERPOLATE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_curve_disabled.png")));
		PRESSED_INTERPOLATE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_curve_pressed.png")));
		ENABLED_SEGMENT_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_segment.png")));
		DISABLED_SEGMENT_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_segment_disabled.png")));
		PRESSED_SEGMENT_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_segment_pressed.png")));
		ENABLED_LINE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_line.png")));
		DISABLED_LINE_ICON= new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_line_disabled.png")));
		PRESSED_LINE_ICON= new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graph_line_pressed.png")));	
		UNDO_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graphUndo.png")));
		PRESSED_UNDO_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graphUndo_pressed.png")));
		DASHED_LINE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graphDashed.png")));
		PRESSED_DASHED_LINE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graphDashed_pressed.png")));
		ENABLED_SHADE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graphShade.png")));
		PRESSED_SHADE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graphShade_pressed.png")));
		DISABLED_SHADE_ICON = new ImageIcon(toolKit.getImage(GraphItem.class.getResource("resources/graphShade_disabled.png")));
	}

	public GraphItem(int width, int height) {
		// Used only to size the plotter; the button panel itself takes its width from its 60-pixel
		// buttons.
		final int BUTTON_PANEL_WIDTH = 83; // width reserved for the button panel
		
		// size the plotter according to the available area
		if(height > width){
			// (height - width) is subtracted from height, which leaves width - 83; for 400 by 500
			// that is 500 - 100 - 83 = 317, and plotterHeight is also 317, so the plot is square.
			plotterWidth = height - (int)((double)(height - width)) - BUTTON_PANEL_WIDTH;
			plotterHeight = width - BUTTON_PANEL_WIDTH;
		}
		else if(width > height){
			double diff = width - height;
			// Both subtracted terms use BUTTON_PANEL_WIDTH / 2 in integer arithmetic (41), so the
			// width works out near height - 21; for 600 by 400, diff 200 gives 69 per term and 600
			// - 69 - 69 - 83 = 379 beside a height of 380.
			plotterWidth = width - (int)((diff / 2) - (BUTTON_PANEL_WIDTH / 2) + 10) - (int)((diff / 2) - (BUTTON_PANEL_WIDTH / 2) + 10) - BUTTON_PANEL_WIDTH;
			plotterHeight = height - 20;
		}
		else{
			// A square area loses 80 pixels on each side.
			plotterWidth = width - 80;
			plotterHeight = height - 80;
		}
		
		messagePane = new GraphicsMessagePane(plotterWidth, plotterHeight);
		plotter = new GraphPlotter(messagePane);
		// The repainter is built before setupPanel because setupPanel takes it as its argument.
		PlotterRepainter repainter = new PlotterRepainter(plotter, 100);
		plotter.setupPanel(repainter);
		
		//listener that keeps the buttons up to date with the number of points entered
		plotter.addPointCountChangedListener(new Runnable(){
			public void run(){
				// Two points are the same minimum the segment and straight-line handlers check;
				// the interpolated button is enabled at two as well, and its own handler reports
				// any further points it needs.
				if(plotter.getPoints().size() >= 2){
					interpolatedCurveBtn.setIcon(ENABLED_INTERPOLATE_ICON);
					interpolatedCurveBtn.setPressedIcon(PRESSED_INTERPOLATE_ICON);
					lineSegmentCurveBtn.setIcon(ENABLED_SEGMENT_ICON);
					lineSegmentCurveBtn.setPressedIcon(PRESSED_SEGMENT_ICON);
					straightLineBtn.setIcon(ENABLED_LINE_ICON);
					straightLineBtn.setPressedIcon(PRESSED_LINE_ICON);
					
				}
				else{
					// In the disabled state the pressed icon is the disabled one, so clicking
					// shows no pressed look while the handler shows its error.
					interpolatedCurveBtn.setIcon(DISABLED_INTERPOLATE_ICON);
					interpolatedCurveBtn.setPressedIcon(DISABLED_INTERPOLATE_ICON);
					lineSegmentCurveBtn.setIcon(DISABLED_SEGMENT_ICON);
					lineSegmentCurveBtn.setPressedIcon(DISABLED_SEGMENT_ICON);
					straightLineBtn.setIcon(DISABLED_LINE_ICON);
					straightLineBtn.setPressedIcon(DISABLED_LINE_ICON);
					
				}
				return;
			}
		});
		
		//listener that keeps the shade button up to date with the number of lines entered
		plotter.addLineChangeCountListener(new Runnable(){
			public void run(){
				// Shading is offered only with exactly one straight line.
				if(plotter.numStraightLines() == 1){
					shadeButton.setIcon(ENABLED_SHADE_ICON);
					shadeButton.setSelectedIcon(PRESSED_SHADE_ICON);
					
				}
				else{
					shadeButton.setIcon(DISABLED_SHADE_ICON);
					shadeButton.setSelectedIcon(DISABLED_SHADE_ICON);
					// setSelected does not fire the toggle's action listener, so the plotter's
					// shade flag is cleared directly as well.
					shadeButton.setSelected(false);
					plotter.setIsShadeToolSelected(false);
					
				}
				// Whenever the count is not exactly one, the plotter is asked to refresh its
				// shading.
				if(plotter.numStraightLines()!=1){
					plotter.updateShade();
				}
			}
		});
		
		contentPane = new JLayeredPane();
		contentPane.setOpaque(true);
		// With a null layout nothing is positioned automatically, so the plotter must get its
		// location and size explicitly, as the next two lines do.
		contentPane.setLayout(null);
		plotter.setLocation(0,0);
		plotter.setSize(plotterWidth,plotterHeight);
		// POPUP_LAYER sits above MODAL_LAYER, so the message pane paints over the plotter.
		contentPane.add(plotter, JLayeredPane.MODAL_LAYER);
		contentPane.add(messagePane, JLayeredPane.POPUP_LAYER);
		// The layered pane goes in the centre and the buttons go east, with a 10-pixel horizontal
		// gap between them.
		setLayout(new BorderLayout(10,0));
		setBackground(Color.WHITE);
		add(contentPane);
		
		JPanel buttonPanel = new JPanel(); //Panel that holds buttons, which is displayed off to right side
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		buttonPanel.setBackground(Color.WHITE); 
		add(buttonPanel, BorderLayout.EAST);
		
		//creating undo button
		final JButton undoBtn = new JButton(UNDO_ICON);
		undoBtn.setPressedIcon(PRESSED_UNDO_ICON);
		undoBtn.setToolTipText(GraphicsResources.getString("undoBtnToolTip"));
		undoBtn.setContentAreaFilled(false); //keeps the button from painting the default down state
		undoBtn.setBorderPainted(false); //keeps the button from painting the default down state 
		// Not focusable, so clicking a tool does not take keyboard focus from other components.
		undoBtn.setFocusable(false); 
		undoBtn.setBorder(null);
		undoBtn.setPreferredSize(new Dimension(60, 60));
		undoBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				plotter.undo();
			}});
		buttonPanel.add(undoBtn);
		
		interpolatedCurveBtn = new JButton(DISABLED_INTERPOLATE_ICON);
		interpolatedCurveBtn.setPressedIcon(DISABLED_INTERPOLATE_ICON);
		interpolatedCurveBtn.setToolTipText(GraphicsResources.getString("interpolatedCurveBtnToolTip"));
		interpolatedCurveBtn.setContentAreaFilled(false); //keeps the button from painting the default down state
		interpolatedCurveBtn.setBorderPainted(false); //keeps the button from painting the default down state 		
		interpolatedCurveBtn.setFocusable(false); 
		interpolatedCurveBtn.setBorder(null);
		interpolatedCurveBtn.setPreferredSize(new Dimension(60, 60));
		interpolatedCurveBtn.addActionListener(new ActionListener(){			
			public void actionPerformed(ActionEvent e){
				// Example: with a minimum of 4 and 3 points entered, missing is 1 and the message
				// reads "Please enter 1 more point."; with 2 entered it reads "2 more points".
				if(plotter.getNumClicksForCurve()>plotter.getPoints().size()){
					int numberOfPointsMissing  = plotter.getNumClicksForCurve() - plotter.getPoints().size();
					String ending = "points";
					if(numberOfPointsMissing == 1)
						ending = "point";
					messagePane.showErrorMessage("<html>Please enter " + Integer.toString(numberOfPointsMissing) + " more " + ending + ".</html>");
					return;
				}
				// The dashed setting is copied at each draw, so the new curve uses the toggle's
				// current state.
				plotter.setIsDottedLineSelected(dottedLineBtn.isSelected());  //set the dotted line
				plotter.makeInterpolatedCurveFromPoints();
			}});
		buttonPanel.add(interpolatedCurveBtn);
		// The comparison ignores case, so "TRUE" also hides the button; it is still created and
		// its icons are still updated by the point listener.
		if(GraphicsResources.getString("hideInterpolatedCurveButton").equalsIgnoreCase("true")){
			interpolatedCurveBtn.setVisible(false);
		}
		//lineSegmentCurveBtn
		lineSegmentCurveBtn = new JButton(DISABLED_SEGMENT_ICON);
		lineSegmentCurveBtn.setPressedIcon(DISABLED_SEGMENT_ICON);
		lineSegmentCurveBtn.setToolTipText(GraphicsResources.getString("lineSegmentCurveBtnToolTip"));
		lineSegmentCurveBtn.setContentAreaFilled(false); //keeps the button from painting the default down state
		lineSegmentCurveBtn.setBorderPainted(false); //keeps the button from painting the default down state 
		lineSegmentCurveBtn.setFocusable(false); 
		lineSegmentCurveBtn.setBorder(null);
		lineSegmentCurveBtn.setPreferredSize(new Dimension(60, 60));
		lineSegmentCurveBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Fewer than two points cannot define a segment, so the error is shown and nothing
				// is drawn.
				if(plotter.getPoints().size()<2){
					messagePane.showErrorMessage("Please enter at least two points to draw a line.");
					return;
				}
				plotter.setIsDottedLineSelected(dottedLineBtn.isSelected()); //set the dotted line
				plotter.makeLineSegmentCurveFromPoints();
			}});
		buttonPanel.add(lineSegmentCurveBtn);
		
		//straightLineBtn
		straightLineBtn = new JButton(DISABLED_LINE_ICON);
		straightLineBtn.setPressedIcon(DISABLED_LINE_ICON);
		straightLineBtn.setToolTipText(GraphicsResources.getString("straightLineBtnToolTip"));
		straightLineBtn.setContentAreaFilled(false); //keeps the button from painting the default down state
		straightLineBtn.setBorderPainted(false); //keeps the button from painting the default down state 
		straightLineBtn.setFocusable(false); 
		straightLineBtn.setBorder(null);
		straightLineBtn.setPreferredSize(new Dimension(60, 60));
		straightLineBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The same two-point minimum applies to a straight line.
				if(plotter.getPoints().size()<2){
					messagePane.showErrorMessage("Please enter at least two points to draw a line.");
					return;
				}
				plotter.setIsDottedLineSelected(dottedLineBtn.isSelected()); //set the dotted line
				plotter.makeLineFromPoints();
			}
		});
		buttonPanel.add(straightLineBtn);
		//end straightLineBtn
		
		//dottedLineBtn
		dottedLineBtn = new JToggleButton(DASHED_LINE_ICON);
		dottedLineBtn.setSelectedIcon(PRESSED_DASHED_LINE_ICON);
		dottedLineBtn.setToolTipText(GraphicsResources.getString("dashedLineBtnToolTip"));
		dottedLineBtn.setContentAreaFilled(false); //keeps the button from painting the default down state
		dottedLineBtn.setBorderPainted(false); //keeps the button from painting the default down state 
		dottedLineBtn.setFocusable(false); 
		dottedLineBtn.setBorder(null);
		dottedLineBtn.setPreferredSize(new Dimension(60, 60));
		dottedLineBtn.addActionListener(new ActionListener() {

			// By the time this runs the toggle has already flipped its own selection; both
			// branches restore that same state and forward it to the plotter.
			public void actionPerformed(ActionEvent e) {
				//change state, toggle between straight line and dotted dash 
				if (dottedLineBtn.isSelected()) { 
					dottedLineBtn.setSelected(true);
					plotter.setIsDottedLineSelected(dottedLineBtn.isSelected());
				} else { 
					dottedLineBtn.setSelected(false);
					plotter.setIsDottedLineSelected(dottedLineBtn.isSelected());
				} 
			} 


		}); 
		buttonPanel.add(dottedLineBtn);
		//shadeButton
		shadeButton = new JToggleButton(DISABLED_SHADE_ICON);
		shadeButton.setSelectedIcon(DISABLED_SHADE_ICON);
		shadeButton.setToolTipText(GraphicsResources.getString("shadeBtnToolTip"));
		shadeButton.setContentAreaFilled(false); //keeps the button from painting the shade state
		shadeButton.setBorderPainted(false); //keeps the button from painting the default shade state 
		shadeButton.setFocusable(false); 
		shadeButton.setBorder(null);
		shadeButton.setPreferredSize(new Dimension(60, 60));
		shadeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no straight line there is nothing to shade, so the toggle's automatic
				// selection is undone.
				if(plotter.numStraightLines() < 1){
					messagePane.showErrorMessage("Please enter a straight line.");
					shadeButton.setSelected(false);
					return;
				}
				else if(plotter.numStraightLines() > 1){
					plotter.updateShade();
					shadeButton.setSelected(false);
					messagePane.showErrorMessage("Please enter only one straight line.");
					return;
				}
				// Reached only with exactly one line, so the plotter's shade flag follows the new
				// toggle state.
				if (shadeButton.isSelected()){ 
					shadeButton.setSelected(true);
					plotter.setIsShadeToolSelected(shadeButton.isSelected());
				} else {  
					shadeButton.setSelected(false);
					plotter.setIsShadeToolSelected(shadeButton.isSelected());
				} 


			}
		}); 

		buttonPanel.add(shadeButton);
		
		// Queued on the event thread so the first repaint happens after the constructor has
		// finished building the component tree.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){plotter.repaint();}
		});
	}
	
	public void updateButtons(){

		// doClick runs the toggle's action listener, which deselects it and passes the cleared
		// dashed flag on to the plotter.
		if(dottedLineBtn.isSelected())
			dottedLineBtn.doClick();
		
		// setSelected does not fire the action listener, so the plotter's shade tool flag is
		// cleared here as well.
		if(shadeButton.isSelected()){
			shadeButton.setSelected(false);
			plotter.setIsShadeToolSelected(false);
		}
	}
	
	/**
	 * Must be called after construction, because it sizes this panel from the plotter's current
	 * size.
	 */
	public void initializePlotter(eSelectionOptionGroup opts) {

		try{

			// Leaves 70 pixels beside the plot for the buttons and 15 below it.
			setSize(plotter.getWidth() + 70, plotter.getHeight() + 15);
			
			// Each attribute is optional and read as a String. Booleans come from Boolean.valueOf,
			// so any text other than a case-insensitive "true" gives false. Numbers use parseInt
			// or parseFloat, so text such as "abc" throws.
			if(opts.HasAttribute("GraphTitle"))
				plotter.setGraphTitle((String)opts.GetAttribute("GraphTitle"));
			if(opts.HasAttribute("MinimumCurvePoints"))
				plotter.setNumClicksForCurve(Integer.parseInt((String)opts.GetAttribute("MinimumCurvePoints")));
			if(opts.HasAttribute("SnapToGrid"))
				plotter.setDoSnap(Boolean.valueOf((String)opts.GetAttribute("SnapToGrid")));
			if(opts.HasAttribute("IsQuadrant"))
				plotter.setIsQuadrant(Boolean.valueOf((String)opts.GetAttribute("IsQuadrant")));
			if(opts.HasAttribute("WhichQuadrant"))
				plotter.setQuadrantType(Integer.parseInt((String)opts.GetAttribute("WhichQuadrant")));
			if(opts.HasAttribute("MinimumX"))
				plotter.getXAxis().setMinimum(Float.parseFloat((String)opts.GetAttribute("MinimumX")));
			if(opts.HasAttribute("MaximumX"))
				plotter.getXAxis().setMaximum(Float.parseFloat((String)opts.GetAttribute("MaximumX")));
			// XLocation is passed to the horizontal axis's setYLocation, and YLocation below goes
			// to the vertical axis's setXLocation.
			if(opts.HasAttribute("XLocation"))
				plotter.getXAxis().setYLocation(Float.parseFloat((String)opts.GetAttribute("XLocation")));
			if(opts.HasAttribute("XMajorTicInterval"))
				plotter.getXAxis().setMajorTic(Float.parseFloat((String)opts.GetAttribute("XMajorTicInterval")));
			if(opts.HasAttribute("XMinorTicInterval"))
				plotter.getXAxis().setMinorTic(Float.parseFloat((String)opts.GetAttribute("XMinorTicInterval")));
			if(opts.HasAttribute("HasGridLinesX"))
				plotter.getXAxis().setShowGridLines(Boolean.valueOf((String)opts.GetAttribute("HasGridLinesX")));
			if(opts.HasAttribute("XAxisLabel"))
				plotter.getXAxis().setLabel((String)opts.GetAttribute("XAxisLabel"));
			if(opts.HasAttribute("LabelAtopXAxis"))
				plotter.getXAxis().setTicLabelsOnTop(Boolean.valueOf((String)opts.GetAttribute("LabelAtopXAxis")));
			if(opts.HasAttribute("XTicsFromMidpoint"))
				plotter.getXAxis().setTicFromMidpoint(Boolean.valueOf((String)opts.GetAttribute("XTicsFromMidpoint")));
			if(opts.HasAttribute("XTicLabelsVisible"))
				plotter.getXAxis().setShowTicLabels(Boolean.valueOf((String)opts.GetAttribute("XTicLabelsVisible")));
			if(opts.HasAttribute("LabelLocationX"))
				plotter.getXAxis().setXAxisLabelPosition((String)opts.GetAttribute("LabelLocationX"));
			if(opts.HasAttribute("MinimumY"))
				plotter.getYAxis().setMinimum(Float.parseFloat((String)opts.GetAttribute("MinimumY")));
			if(opts.HasAttribute("MaximumY"))
				plotter.getYAxis().setMaximum(Float.parseFloat((String)opts.GetAttribute("MaximumY")));
			if(opts.HasAttribute("YLocation"))
				plotter.getYAxis().setXLocation(Float.parseFloat((String)opts.GetAttribute("YLocation")));
			if(opts.HasAttribute("YMajorTicInterval"))
				plotter.getYAxis().setMajorTic(Float.parseFloat((String)opts.GetAttribute("YMajorTicInterval")));
			if(opts.HasAttribute("YMinorTicInterval"))
				plotter.getYAxis().setMinorTic(Float.parseFloat((String)opts.GetAttribute("YMinorTicInterval")));
			if(opts.HasAttribute("HasGridLinesY"))
				plotter.getYAxis().setShowGridLines(Boolean.valueOf((String)opts.GetAttribute("HasGridLinesY")));
			if(opts.HasAttribute("YAxisLabel"))
				plotter.getYAxis().setLabel((String)opts.GetAttribute("YAxisLabel"));
			if(opts.HasAttribute("LabelRightOfYAxis"))
				plotter.getYAxis().setTicLabelsToRight(Boolean.valueOf((String)opts.GetAttribute("LabelRightOfYAxis")));
			if(opts.HasAttribute("YTicsFromMidpoint"))
				plotter.getYAxis().setTicFromMidpoint(Boolean.valueOf((String)opts.GetAttribute("YTicsFromMidpoint")));
			if(opts.HasAttribute("YTicLabelsVisible"))
				plotter.getYAxis().setShowTicLabels(Boolean.valueOf((String)opts.GetAttribute("YTicLabelsVisible")));
			if(opts.HasAttribute("LabelLocationY"))
				plotter.getYAxis().setYAxisLabelPosition((String)opts.GetAttribute("LabelLocationY"));
			
	
		}
		catch(Exception ex){
			TestWizard.logError(ex);
			// The error text replaces the title, so a configuration problem shows on the graph
			// itself.
			plotter.setGraphTitle("Error in graph item config.");
		}
	}

	/**
	 * Forwarded to the plotter, which uses the controller directly; this panel keeps no reference
	 * to it.
	 */
	public void setController(WizardController controller){
		plotter.setController(controller);
	}
	
	/**
	 * Returns the live plotter, not a copy, so callers change the same state the buttons use.
	 */
	public GraphPlotter getPlotter(){
		return plotter;
	}
	
	@Override
	public String toString(){
		// The text form of this panel is entirely the plotter's.
		return plotter.toString();
	}
}
