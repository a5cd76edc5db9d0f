/*
 * Undoes the latest drawing action on a GraphPlotter by popping undoHandler and removing the
 * matching object from the points, lines and shades collections, which are shared with the plotter
 * by reference. undo compares the top entry with the last point, then the last line, then the last
 * shade, and acts on the first match only; when none matches, nothing changes. Point and line
 * undos also prune pointsClone or straightLinePts and notify the plotter.
 */
package net.dalviza.graphics;

import java.util.ArrayList;
import java.util.Stack;

public class UndoManager {
	
	private GraphPlotter plotter;
	private Stack<GraphPoint> points;
	private ArrayList<Object> lines;
	private Stack<LineShade> shades;
	private Stack<Object> undoHandler;
	private Stack<GraphPoint> pointsClone;
	private Stack<GraphPoint> straightLinePts;
	private ArrayList<GraphPoint> prevLinePt;
	
	public UndoManager( GraphPlotter plotter, 
						Stack<GraphPoint> points, 
						Stack<GraphPoint> pointsClone, 
						Stack<GraphPoint> straightLinePts, 
						Stack<LineShade> shades, 
						ArrayList<Object> lines, 
						ArrayList<GraphPoint> prevLinePt ) 	{
		
		this.plotter=plotter;
		this.points=points;
		this.lines=lines;
		this.shades=shades;
		this.pointsClone=pointsClone;
		this.straightLinePts=straightLinePts;
		undoHandler = new Stack<Object>();
	}
	
	@SuppressWarnings("unchecked")
	protected void undo() {

		if (!undoHandler.isEmpty()) {
			//if point is most recent
			if (!points.isEmpty() && undoHandler.get(undoHandler.size()-1).equals(points.get(points.size()-1))) {

				// Iterating a copy lets entries be removed from pointsClone without shifting the
				// loop's indices; each match removes the first equal entry, so every copy of the
				// undone point goes.
				Stack<GraphPoint> tmpClone = (Stack<GraphPoint>) pointsClone.clone();

				for (int i=0; i < tmpClone.size(); i++) {
					if (tmpClone.get(i).equals(points.get(points.size()-1))) {
						int index = pointsClone.indexOf(tmpClone.get(i));
						pointsClone.remove(index);
					}
				}
				// If the removal leaves two equal points at the end, the later one is dropped as
				// well.
				if (pointsClone.size() > 1 && pointsClone.get(pointsClone.size()-1).equals(pointsClone.get(pointsClone.size()-2)) ) {
					pointsClone.remove(pointsClone.size()-1);
				}
				// Walking backward keeps the indices valid while every equal straight-line point
				// is removed.
				for (int i=straightLinePts.size()-1; i >= 0; i--) {
					if (straightLinePts.get(i).equals(points.get(points.size()-1))) {
						straightLinePts.remove(i);
					}
				}
				points.remove(points.size()-1);
				undoHandler.remove(undoHandler.size()-1);
				plotter.numPointsChanged();
			}
			//if a line is the most recent
			else if (!lines.isEmpty() && undoHandler.get(undoHandler.size()-1).equals(lines.get(lines.size()-1))) {
				if (lines.get(lines.size()-1) instanceof LineSegmentCurve) {
					prevLinePt = ((LineSegmentCurve)(lines.get(lines.size()-1))).getConnectingPoints();
					plotter.updatePointsClone(prevLinePt);
				}
				if (lines.get(lines.size()-1) instanceof PointPairLine) {
					ArrayList<GraphPoint> tmpPoints = ((PointPairLine)(lines.get(lines.size()-1))).getConnectingPoints();	
					if (straightLinePts.contains(tmpPoints.get(0))) {
						straightLinePts.remove(tmpPoints.get(0));
					}
					if (straightLinePts.contains(tmpPoints.get(1))) {
						straightLinePts.remove(tmpPoints.get(1));
					}
				}
				lines.remove(lines.get(lines.size()-1));
				undoHandler.remove(undoHandler.size()-1);
				plotter.numLinesChanged();
				// The shade tool stays selected only when exactly one point-pair line remains;
				// zero, two or more lines turn it off.
				int count=0;
				for (int i=0; i<lines.size(); i++) {
					if (lines.get(i) instanceof PointPairLine) {
						count++;
					}
				}
				if ( count!= 1) {
					plotter.setIsShadeToolSelected(false);
				}
			}
			//lastly, must be a shade
			else if (!shades.isEmpty() && undoHandler.get(undoHandler.size()-1).equals(shades.get(shades.size()-1))) {
				shades.remove(shades.get(shades.size()-1));
				undoHandler.remove(undoHandler.size()-1);
			}
		}
	}
	
	/**
	 * Removes entry i only if it is one of the five drawable types; any other object stays, and an
	 * i outside the stack throws.
	 */
	protected void updateUndoHandler(int i) {
		if (undoHandler.get(i) instanceof LineSegmentCurve) {
			undoHandler.remove(i);
		}
		else if (undoHandler.get(i) instanceof InterpolatedCurve) {
			undoHandler.remove(i);
		}
		else if (undoHandler.get(i) instanceof PointPairLine) {
			undoHandler.remove(i);
		}
		else if (undoHandler.get(i) instanceof LineShade) {
			undoHandler.remove(i);
		}
		else if (undoHandler.get(i) instanceof GraphPoint) {
			undoHandler.remove(i);
		}
	}
	
	/**
	 * The stack itself is returned, so changes made through it are what undo later sees.
	 */
	protected Stack<Object> getUndoHandler() {
		return undoHandler;
	}
}
