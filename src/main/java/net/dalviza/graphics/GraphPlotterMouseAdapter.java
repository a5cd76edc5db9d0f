package net.dalviza.graphics;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * Mouse handling for a {@link GraphPlotter}: tracks the hover position,
 * starts and stops repainting, and adds or removes points on click.
 */
class GraphPlotterMouseAdapter extends MouseAdapter implements MouseMotionListener {
	
	private GraphPlotter plotter;
	/**
	 * Off unless the resource value is "true", in any letter case.
	 */
	private boolean verbose = Boolean.valueOf(GraphicsResources.getString("verbose"));
	GraphPlotterMouseAdapter(GraphPlotter graphPlotter){
		plotter = graphPlotter;
	}
	public void mouseMoved(MouseEvent e){
		// Pixel positions are converted to axis values. While the shade tool is selected the hover
		// position is null, so no moving line is drawn.
		if(!plotter.getIsShadeToolSelected()) //if the shade tool is selected, dont set for the moving line
			plotter.setHoverPosition(new GraphPoint(plotter.getXAxis().getValueFromDrawLocation(e.getX()), plotter.getYAxis().getValueFromDrawLocation(e.getY())));
		else
			plotter.setHoverPosition(null);
	}
	public void mouseDragged(MouseEvent e){
	}
	public void mouseEntered(MouseEvent e){
		plotter.startRepainting();
		
	}
	public void mouseExited(MouseEvent e){
		plotter.stopRepainting();
		//need to clear this position info in case we entered point and then moved out.
		plotter.setHoverPosition(null);
		// Repainting has already stopped, so one repaint is queued to remove the hover drawing
		// left on screen.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				plotter.repaint();
			}
		});
	}
	public void mousePressed(MouseEvent e){
		VerticalAxis yaxis = plotter.getYAxis();
		HorizontalAxis xaxis = plotter.getXAxis();
		double newX = xaxis.getValueFromDrawLocation(e.getX());
		double newY = yaxis.getValueFromDrawLocation(e.getY());
		// Clicks outside the bounds of either axis are ignored.
		if(xaxis.isInBounds(newX) && yaxis.isInBounds(newY)){ //determine if click was on grid.
			GraphPoint clickLocation = new GraphPoint(newX, newY);
			//take care of shading mode here
			plotter.clearShade(clickLocation);
			// clearShade runs on every in-bounds click, before the mode is chosen. Shading mode
			// needs both at least one line and the shade tool selected.
			if((plotter.getLines().size() > 0) && plotter.getIsShadeToolSelected()){
				plotter.setShadingMode(true);
				return;
			}
			// Outside shading mode a click toggles a point: a point already at that location is
			// removed, otherwise a new one is added.
			plotter.setShadingMode(false);
			//otherwise we're not shading
			if(plotter.hasPoint(clickLocation))  //if the point exists, remove it.   
			{
				if (verbose) {
				}
				plotter.removePoint(clickLocation);
			}
			else{ //otherwise we want to add a point.
				if (verbose) {
				}
				plotter.addPoint(clickLocation);
			}
		}
	}
}
