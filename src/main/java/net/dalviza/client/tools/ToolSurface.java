package net.dalviza.client.tools;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.dalviza.client.WizardController;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;

/**
 * ToolSurface manages one or more popups or graphical tools over the core layer of the wizard surface. 
 * This object is organized as a stack of visual elements and has some special features to deal with keyboard 
 * focus management within the stack. Each element is either a Swing component added as a popup or a
 * ToolPainter which is hosted by a surface component that delivers events to the painter in its own coordinates.
 */
public class ToolSurface extends JPanel implements AWTEventListener {
  private static final long serialVersionUID = 1L;
  
  /**
   * Each time a tool is created a new ToolData object describes the state managed for the tool. 
   */
  private static class ToolData {
    /** the index of the tool in the tools list */
    public int id;
    
    // painter bounds and origin; only set for painters by updatePainterBounds
    public Rectangle bounds = null;
    public Point origin = null;
    
    // painter is null for popups; component is the popup or the painter's hosting surface
    public ToolPainter painter;
    /**
     * Set by Surface.registerForShortcuts. removeTool unregisters only when this is true.
     */
    public boolean registeredForShortcuts = false;
    public FocusableTool focusable = null;
    public JComponent component;
    /**
     * Only popups get a listener. For painters this stays null, and removing a null listener does
     * nothing.
     */
    public ComponentListener componentListener = null;

    public boolean isPainter() {
      return painter != null;
    }
    
    /**
     * Also true for painters once addPainter has set component to the hosting Surface. isPainter
     * is the test that tells the two kinds apart.
     */
    public boolean isPopup() {
      return component != null;
    }
    
    /**
     * Origin is not checked here; callers read origin.x and origin.y right after.
     */
    public void updatePainterBounds() {
      origin = painter.getOrigin();
      bounds = painter.getBounds();
      if (bounds == null) throw new RuntimeException("Painter did not return a valid bounds.");
    }
    
  }
  
  /**
   * Indexed by tool id. Null slots are free ids that addNewTool hands out again.
   */
  private ArrayList<ToolData> tools = new ArrayList<ToolData>();
  
  // tools and/or surfaces are added to the beginning of zOrder list so the first item is
  // always on top; each renderer is a separate component
  private ArrayList<ToolData> zOrder = new ArrayList<ToolData>();
  /**
   * focus order is determined from zOrder
   */
  private ArrayList<ToolData> focusOrder = new ArrayList<ToolData>();
  private JComponent defaultFocusComponent;
  /**
   * Index into focusOrder, or -1 when no tool has focus.
   */
  private int focusIndex;
  private ToolData focusedTool = null;
  private KeyboardShortcutManager shortcutManager;
  private WizardController wizardController;
  
  public ToolSurface(JComponent defaultFocusComponent, WizardController wizardController) {
	  this.defaultFocusComponent = defaultFocusComponent;
	  this.wizardController = wizardController;
	  
	  // Lets the layer beneath show through wherever no tool is drawn.
	  setOpaque(false);
	  
	  // No layout manager: every child is placed explicitly with setLocation or setBounds.
	  setLayout(null);
	  
	  // Makes the panel a mouse target. The contains override limits that to the tools' areas.
	  super.enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	  // Sees mouse events for every component in the application, not just this panel. This is how
	  // presses elsewhere clear tool focus.
	  Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	  setCursor(Cursor.getDefaultCursor()); 
  }
  
  /**
   * Must be set before a painter registers for shortcuts or a registered tool is removed.
   */
  public void setShortcutManager(KeyboardShortcutManager shortcutManager) {
	  this.shortcutManager = shortcutManager;
  }
  
  public void addPainter(ToolPainter painter) {
	  ToolData tool = addNewTool(painter, null);
	  Surface ps = new Surface(tool);
	  painter.setId(tool.id);
	  tool.component = ps;
	  tool.focusable = (painter instanceof FocusableTool) ? (FocusableTool) painter : null;
	  painter.setPaintingSurface(ps);
      
	  // add the component to the top of the z-order stack
	  add(ps, 0);
      zOrder.add(0, tool);
      // Must run before setBounds, which reads origin and bounds. Example: origin (100, 50) and
      // bounds (10, 20, 200, 80) place the host at (110, 70), size 200x80.
      tool.updatePainterBounds();
      ps.setBounds(tool.origin.x + tool.bounds.x, tool.origin.y + tool.bounds.y, tool.bounds.width, tool.bounds.height);
      
      // shows the tool and hides the focus indicator on last tool
      resetFocusOrder(true);
  }
  
  /**
   * Add a popup to the surface. The newly added popup will be focused. When the popup's component is hidden,
   * the popup is removed from the surface and the focus order is reset.
   */
  public void addPopup(JComponent component, Point pt) {
	  ToolData tool = addNewTool(null, component);
      tool.focusable = (component instanceof FocusableTool) ? (FocusableTool) component : null;
      // Hiding the component removes the tool. removeActiveTool closes popups this way.
      tool.componentListener = new ComponentAdapter() {
	      @Override
	      public void componentHidden(ComponentEvent event) {
	    	  removeTool(tool);
	      }
      };
      zOrder.add(0, tool);
      add(component, 0);
      component.addComponentListener(tool.componentListener);
      
      component.setLocation(pt);
      
      // The popup's size is taken from its preferred size, so a component without one ends up 0x0.
      component.setSize(component.getPreferredSize());
      
      // make sure the popup's layout is computed before it is first shown
      component.invalidate();
      component.doLayout();
      
      // shows the tool and hides the focus indicator on last tool
      resetFocusOrder(true);
      
      validate();
  }
  
  /**
   * This method closes the currently active tool, or does nothing in the case there is no tool active.
   * 
   * @return true if a tool was closed; otherwise, false.
   */
  public boolean removeActiveTool() {
	  if (focusedTool == null) return false;
	  // Painters are removed at once through Surface.hide. A popup is removed only when its
	  // listener receives the hidden event, not within this call.
	  if (focusedTool.isPainter()) focusedTool.painter.getPaintingSurface().hide();
	  else focusedTool.component.setVisible(false);
	  return true;
  }
  
  /**
   * Allows iteration of the tools to set a new focus on one of the tools.
   * 
   * @param reverse moves the focus backwards through the focus list
   * @return true if a tool has the focus afterwards
   */
  public boolean cycleFocus(boolean reverse) {
	  // The cycle includes a "no tool" stop. With 3 tools, forward goes 0, 1, 2, none, 0; reverse
	  // from 0 goes to none, then 2.
	  return focus(reverse ? focusIndex - 1 : focusIndex + 1);
  }
  
  public boolean isToolInFocus() {
	  return focusedTool != null;
  }
  
  /**
   * Determine if the component belongs to the currently focused tool, i.e. it is part of the
   * containment hierarchy of the tool's root component.
   */
  public boolean isComponentActive(Component c) {
	  if (focusedTool == null) return false;
	  // Also true when c is the tool's root component itself.
	  return SwingUtilities.isDescendingFrom(c, focusedTool.component);
  }
  
  /** 
   * Rebuilds the focus order list from the z-order and focuses either the top-most tool or none.
   */
  private boolean resetFocusOrder(boolean select) {
	  // A copy, because focus() calls moveToFront, which reorders zOrder. Indices here stay fixed
	  // until the next rebuild.
	  focusOrder = new ArrayList<ToolData>(zOrder.size());
	  for (ToolData tool : zOrder) focusOrder.add(tool);
      
      return focus(select ? 0 : -1);
  }
  
  /** 
   * This method sets focus based on expecting the focusIndex to be in range or contain a negative
   * value which is used to clear the currently focused popup.
   */
  private boolean focus(int index) {
      // ensure the target index will remain in bounds by wrapping around if necessary
      if (index >= focusOrder.size()) {
    	  index = -1;
      } else if (index < -1) {
    	  // With an empty list this yields -1, i.e. no focus.
    	  index = focusOrder.size() - 1;
      } else if (index < 0) {
    	  index = -1;
      }
      
      // set the new focused tool
      ToolData newFocusTool = (index >= 0) ? focusOrder.get(index) : null;
      // Refocusing the same tool skips setFocused and moveToFront.
      if ((newFocusTool != null) && (focusedTool != null) && (newFocusTool.id == focusedTool.id)) {
    	  return true;
      }
      
      // clear the focused status on the previously focused tool
      if ((focusedTool != null) && (focusedTool.focusable != null)) {
    	  focusedTool.focusable.setFocused(false);
      }
      
      // notify the new focused tool
      if ((newFocusTool != null) && (newFocusTool.focusable != null)) {
    	  newFocusTool.focusable.setFocused(true);
      } else if ((newFocusTool == null) && (focusedTool != null)) {
    	  // try to restore the focus to the default component, unless it is somewhere else
    	  Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    	  // Takes focus back only if nobody holds it or the tool losing focus held it, so focus
    	  // owned elsewhere is left alone.
    	  if ((component == null) || SwingUtilities.isDescendingFrom(component, focusedTool.component)) {
        	  defaultFocusComponent.grabFocus();
    	  }
      }
      
      focusIndex = index;
      focusedTool = newFocusTool;
      moveToFront(focusedTool);
      return index >= 0;
  }
  
  private void removeTool(ToolData tool) {
      // Frees the id for reuse by addNewTool.
      tools.set(tool.id, null);
      
      // Ids are unique in zOrder, so at most one entry matches.
      for (int zOrderIndex = 0; zOrderIndex < zOrder.size(); zOrderIndex++) {
    	  if (zOrder.get(zOrderIndex).id == tool.id) {
    		  zOrder.remove(zOrderIndex);
    	  }
      }
      
      tool.component.removeComponentListener(tool.componentListener);
      remove(tool.component);
      repaint();
      
      // For painters the component is the Surface, so this applies to popups. Painters are told
      // through closed().
      if (tool.component instanceof DisposableTool) {
    	  ((DisposableTool) tool.component).disposeTool();
      }
      
      if (tool.registeredForShortcuts) {
    	  shortcutManager.unregisterComponent(tool.component);
      }
      
      // if any tool had the focus, the top-most remaining tool receives it
      boolean hadFocus = focusedTool != null;
      if ((focusedTool != null) && (focusedTool.id == tool.id)) {
    	  // Cleared first, so focus() neither calls setFocused(false) on the removed tool nor
    	  // returns keyboard focus to the default component for it.
    	  focusedTool = null;
      }
      
      resetFocusOrder(hadFocus);
  }
  
  /**
   * Clear all tools from the surface.
   */
  public void clear() {
	  // Removes components and listeners only. disposeTool, closed() and shortcut unregistration
	  // are not called, and the entries stay in tools.
	  for (ToolData tool : tools) {
	      if ((tool != null) && tool.isPopup()) {
	        remove(tool.component);
	        tool.component.removeComponentListener(tool.componentListener);
	      }
	   }
       
	  zOrder.clear();
	  focusOrder.clear();
	  focusedTool = null;
	  repaint();
  }
  
  public boolean isOptimizedDrawingEnabled() {
	  // Children overlap, so Swing must not assume a child can be painted alone.
	  return false;
  }
  
  protected void paintChildren(Graphics g) {
	  super.paintChildren(g);
  }
  
  private void moveToFront(ToolData tool) {
	  if (tool == null) return;
	  
	  int index = -1;
	  for (int i = 0; i < zOrder.size(); i++) {
		  if (zOrder.get(i).id == tool.id) {
			  index = i;
			  break;
		  }
	  }
	  
	  // Index 0 is already in front; -1 means the tool is not in zOrder.
	  if (index > 0) {
		  for (int i = index; i > 0; i--) {
			  zOrder.set(i, zOrder.get(i - 1));
		  }
		  zOrder.set(0, tool);
		  // Keeps the container's painting order matching zOrder. focusOrder is left as it was.
		  setComponentZOrder(tool.component, 0);
		  tool.component.repaint();
	  }
  }

  public void eventDispatched(AWTEvent event) {
	  if (!(event instanceof MouseEvent)) return;
	  
	  // a mouse press focuses the tool that contains the source, or clears the focus
	  switch (((MouseEvent) event).getID()) {
	  case MouseEvent.MOUSE_PRESSED : 
		  
		  if (event.getSource() != this) {
			  Component component = (Component) event.getSource();
			  Component parent = component.getParent();
			  // Walks up to this panel's direct child. A source outside the panel ends at its
			  // root, which matches no tool, so the press clears focus.
			  while ((parent != null) && (parent != this)) {
				  component = parent;
				  parent = component.getParent();
			  }
			  
			  // search for a tool to receive focus for this component (may be null)
			  ToolData focusTool = null;
			  for (int i = 0; i < zOrder.size(); i++) {
				  ToolData tool = zOrder.get(i);
				  if (tool.component == component) {
					  focusTool = tool;
					  break;
				  }
			  }
			  
			  if (focusTool != null) {
				  moveToFront(focusTool);
				  // Rebuilt after moveToFront, so the pressed tool is at index 0 and receives
				  // focus.
				  resetFocusOrder(true);
			  } else {
				  focus(-1);
			  }
		  } else {
			  focus(-1);
		  }
		  break;
	  default :
		  break;
	  }
  }

  /**
   * The surface only contains the points that lie within one of its tools.
   */
  public boolean contains(int x, int y) {
	  int zSize = zOrder.size();
	  while (zSize > 0) {
	      ToolData tool = zOrder.get(zSize - 1);
	      int cx = x - tool.component.getX();
	      int cy = y - tool.component.getY();
	      // Coordinates are moved into the tool component's space. For painters, Surface.contains
	      // then asks the painter's shape.
	      if (tool.component.contains(cx, cy)) return true;
	      zSize--;
	  }
	  return false;
  }
  
  private ToolData addNewTool(ToolPainter painter, JComponent popup) {
      ToolData tool = new ToolData();
      tool.painter = painter;
      tool.component = popup;
      
      // assign a free id; if no free id is found, the tool is simply added at the end of the current tools list
      int i = 0;
      // First null slot wins. Example: tools [A, null, C] gives the new tool id 1.
      while (i < tools.size()) {
    	  if (tools.get(i) == null) break;
    	  i++;
      }
      
      if (i >= tools.size()) {
	      tool.id = tools.size();
	      tools.add(tool);
      } else {
    	  tool.id = i;
    	  tools.set(i, tool);
      }
      
      return tool;
  }
  
  private class Surface extends JComponent implements PaintingSurface, MouseListener, MouseMotionListener {
	  private static final long serialVersionUID = 1L;
	  
	  /** Each instance of ToolPainter and Surface pair are associated with a specific tool.*/
	  private ToolSurface.ToolData tool;
	  
	  public Surface(ToolSurface.ToolData tool) {
		  this.tool = tool;
		  setOpaque(false);
		  addMouseListener(this);
		  addMouseMotionListener(this);
	  }
	  
	  public Dimension getSize() {
		  // Reports the whole tool surface's size, not this component's own size.
		  return ToolSurface.this.getSize();
	  }
	  
	  public void repaintTool() {
		  if (tool == null) throw new RuntimeException("The tool has been removed from the tool surface.");
		  super.repaint();
	  }
	  
	  public boolean contains(int x, int y) {
		  if (tool.bounds == null) return false;
		  
		  // Local to painter coordinates. Example: bounds (10, 20, 200, 80) and local (5, 5) give
		  // (15, 25). The checks below accept only 0 <= x < width and 0 <= y < height.
		  int px = x + tool.bounds.x;
		  int py = y + tool.bounds.y;
		  if ((px < tool.bounds.x) || (py < tool.bounds.y)) return false;
		  if ((px >= (tool.bounds.x + tool.bounds.width)) || (py >= (tool.bounds.y + tool.bounds.height))) {
			  return false;
		  }
		  
		  return tool.painter.contains(px, py);
	  }
	  
	  /**
	   * Re-reads the painter's bounds and origin and moves this surface accordingly.
	   */
	  public void boundsChanged() {
		  if (tool == null) throw new RuntimeException("The tool has been removed from the tool surface.");
		  if (tool.bounds == null) return;
		  
		  // update rectangles to track updated tool offsets
		  tool.updatePainterBounds();
		  setBounds(tool.origin.x + tool.bounds.x, tool.origin.y + tool.bounds.y, tool.bounds.width, tool.bounds.height);
		  repaint();
	  }
	  
	  public void bringToFront() {
		  if (tool == null) throw new RuntimeException("The tool has been removed from the tool surface.");
		  moveToFront(tool);
	  }
	  
	  /**
	   * Coordinates are in the painter's coordinate system.
	   */
	  public void repaintTool(int x, int y, int w, int h) {
		  if (tool == null) throw new RuntimeException("The tool has been removed from the tool surface.");
		  // Painter coordinates are converted back to this component's local space.
		  repaint(x - tool.bounds.x, y - tool.bounds.y, w, h);
	  }
	  
	  @Override
	  public void hide() {
	      if (tool == null) return;
	      // Removal runs while tool is still set, since removeTool uses it. closed() runs last.
	      // super.hide() is never called; the component is taken off the surface instead.
	      removeTool(tool);
	      ToolPainter painter = tool.painter;
	      tool = null;
	      painter.closed();
	  }

	  protected void paintComponent(Graphics g) {
	      super.paintComponent(g);
	      // Lets the painter draw in its own coordinates: the bounds origin maps to local (0, 0).
	      g.translate(-tool.bounds.x, -tool.bounds.y);
	      tool.painter.paint((Graphics2D) g);
	  }
	  
	  public void mouseClicked(MouseEvent event) {
	  }
	  
	  public void mouseEntered(MouseEvent event) {
	      Point pt = translatePt(event.getPoint());
	      tool.painter.mouseEntered(pt, event.getModifiersEx());
	  }
	  
	  public void mouseExited(MouseEvent event) {
	      tool.painter.mouseExited(event.getModifiersEx());
	  }
	  
	  public void mousePressed(MouseEvent event) {
	      Point pt = translatePt(event.getPoint());
	      tool.painter.mousePressed(pt, event.getModifiersEx());
	  }
	  
	  public void mouseReleased(MouseEvent event) {
	      Point pt = translatePt(event.getPoint());
	      tool.painter.mouseReleased(pt, event.getModifiersEx());
	  }
	  
	  public void mouseDragged(MouseEvent event) {
	      Point pt = translatePt(event.getPoint());
	      tool.painter.mouseDragged(pt, event.getModifiersEx());
	  }
	  
	  public void mouseMoved(MouseEvent event) {
	      Point pt = translatePt(event.getPoint());
	      tool.painter.mouseMoved(pt, event.getModifiersEx());
	  }
	  
	  private Point translatePt(Point screenPt) {
		  // getPoint returns a fresh Point, so adjusting it in place leaves the event unchanged.
		  screenPt.x = screenPt.x + tool.bounds.x;
		  screenPt.y = screenPt.y + tool.bounds.y;
		  return screenPt;
	  }
	  
	  public void registerForShortcuts(String name) {
	      // Only one registration per tool. registerShortcut requires it to have happened first.
	      if (tool.registeredForShortcuts) {
	          throw new RuntimeException("Tool painter is already registered to receive shortcuts.");
	      }
	      shortcutManager.registerComponent(tool.component, name);
	      tool.registeredForShortcuts = true;
	  }
	  
	  public void registerShortcut(KeyStroke stroke, ActionListener listener) {
	      if (!tool.registeredForShortcuts) {
	          throw new RuntimeException("Tool painter is not registered to receive shortcuts.");
	      }
	      shortcutManager.registerShortcut(tool.component, stroke, listener);
	  }
	  
	  public void unregisterShortcut(KeyStroke stroke) {
	      shortcutManager.unregisterShortcut(tool.component, stroke);
	  }
	  
	  public void setShortcutActiveLevel(int level) {
		  shortcutManager.setActiveLevel(tool.component, level);
	  }
	  
	  public void setCursor(Cursor cursor) {
		  super.setCursor(cursor);
	  }
	  
  }
  
}
