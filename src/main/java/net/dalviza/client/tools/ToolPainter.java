package net.dalviza.client.tools;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class allows objects to draw themselves directly on the tool surface. The hosting surface
 * forwards all of its mouse events to the painter. This is simpler to implement than providing custom
 * Swing components and is useful for painting graphic shapes drawn using Java2D classes.
 */
public abstract class ToolPainter {
	/**
	 * The tool-id assigned by the tool surface.
	 */
	private int id;
	
	/**
	 * The surface on which the item is drawn.
	 */
	private PaintingSurface ps;
	
	/**
	 * Get the tool id assigned to the painter by the tool surface.
	 */
	public int getId() {
		// Holds 0 until setId is called, and 0 is also the id of the first tool added. Ids are
		// reused once a tool is removed.
		return id;
	}
  
	/**
	 * Invoked by the tool surface when the painter is added.
	 *
	 * @param id the tool id associated with the painter.
	 */
	public void setId(int id) {
		// ToolSurface.addPainter calls this before setPaintingSurface and before the bounds are
		// read.
		this.id = id;
	}
	
	/**
	 * Called to paint the graphical item. The graphics context is translated so that painting
	 * uses the same coordinate system as the bounds returned by getBounds.
	 *
	 * @param g instance of Graphics2D where the item draws itself.
	 */
	public abstract void paint(Graphics2D g);
  
	/**
	 * Return a rectangle which is a subset of the rendering surface which is used to clip
	 * the host area. The origin of the returned rectangle represents the top-left coordinate
	 * that is applied to translate the surface coordinates to a popup local coordinate system
	 * for painting.
	 */
	public abstract Rectangle getBounds();
	
	/**
	 * Called to determine the shape of the tool; things that fall inside the popup bounds
	 * might define a clipping path that is smaller than the popup bounds.
	 * 
	 * @param x the x coordinate in the painter's coordinate system
	 * @param y the y coordinate in the painter's coordinate system
	 * @return true if the coordinate has interaction with the popup surface; otherwise, false
	 */
	public abstract boolean contains(int x, int y);
	
	/**
	 * Method used to get the offset applied to the tool bounds. This implementation returns null.
	 * 
	 * @return the origin
	 */
	public Point getOrigin() {
		// ToolSurface adds the origin to the bounds offset when placing the hosting component. A
		// painter given to addPainter therefore overrides this with a non-null point. Example:
		// origin (100, 50) and bounds (10, 20, 200, 80) put the host at (110, 70).
		return null;
	}
  
	/**
	 * Called after the painter has been removed from the surface so it can release resources.
	 */
	public void closed() {
	}
  
	/**
	 * All mouse event coordinates are translated to the origin of the bounds rectangle specified
	 * for the painter.
	 *
	 * @param pt the mouse coordinate
	 * @param mods the extended modifier flags
	 */
	public void mousePressed(Point pt, int mods) {
	}

	/**
	 * All mouse event coordinates are translated to the origin of the bounds rectangle specified
	 * for the painter.
	 *
	 * @param pt the mouse coordinate
	 * @param mods the extended modifier flags
	 */
	public void mouseReleased(Point pt, int mods) {
	}
  
	/**
	 * All mouse event coordinates are translated to the origin of the bounds rectangle specified
	 * for the painter.
	 *
	 * @param pt the mouse coordinate
	 * @param mods the extended modifier flags
	 */
	public void mouseDragged(Point pt, int mods) {
	}

	/**
	 * All mouse event coordinates are translated to the origin of the bounds rectangle specified
	 * for the painter.
	 *
	 * @param pt the mouse coordinate
	 * @param mods the extended modifier flags
	 */
	public void mouseMoved(Point pt, int mods) {
	}
  
	/**
	 * All mouse event coordinates are translated to the origin of the bounds rectangle specified
	 * for the painter.
	 *
	 * @param pt the mouse coordinate
	 * @param mods the extended modifier flags
	 */
	public void mouseEntered(Point pt, int mods) {
	}
  
	/**
	 * @param mods the extended modifier flags
	 */
	public void mouseExited(int mods) {
	}
	
	/**
	 * Get the painting surface for the painter.
	 */
	public PaintingSurface getPaintingSurface() {
		// Null until the painter is added. Once the painter has been hidden, the surface's
		// repaint, bounds and front methods throw.
		return ps;
	}
  
	/**
	 * Invoked by the tool surface when the painter is added.
	 *
	 * @param ps the PaintingSurface instance associated with the painter.
	 */
	public void setPaintingSurface(PaintingSurface ps) {
		// The surface passed in is the hosting component itself. Its getSize reports the size of
		// the whole tool surface.
		this.ps = ps;
	}
	
}
