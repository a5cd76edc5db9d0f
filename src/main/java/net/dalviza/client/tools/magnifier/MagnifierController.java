/*
 * Shows a round-free square lens that follows the mouse and displays an enlarged copy of the
 * window content under it. MagnifierModel holds the geometry (capture size, render size, scale,
 * point), and MagnifierView draws a captured image stretched to the render size. The view must be
 * added to a container before enable() is called, because enable reads the parent's mouse
 * position. While enabled, a 200 ms timer and every global mouse event both call redrawBuffer and
 * then repaint the view.
 */
package net.dalviza.client.tools.magnifier;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;

/**
 * This controller represents the interface to the outside world.  It orchestrates
 * the model and view.  The timing for the capture of the magnified image also 
 * happens here.
 * 
 */
public class MagnifierController implements AWTEventListener {
	
	/**
	 * The model and the view both keep a reference back to this controller. The model keeps only
	 * numbers and the point; the view keeps the captured image.
	 */
	private MagnifierModel model = new MagnifierModel(this);
	private MagnifierView view = new MagnifierView(this);
	
	private Timer timer;
	
	private KeyboardShortcutManager shortcutManager;
	private ToolBar toolbar;
	
	public static final double DEFAULT_SCALE = 2.0;
	public static final int DEFAULT_RENDER_DIAMETER = 150;

	public MagnifierController(KeyboardShortcutManager shortcutManager, ToolBar toolbar) {
		this.shortcutManager = shortcutManager;
		this.toolbar = toolbar;
		
		// The render diameter must be set before the scale, because the scale is turned into a
		// capture diameter from it. With the defaults, 150 / 2.0 gives a capture diameter of 75
		// and a capture radius of 37.
		model.setRenderDiameter(DEFAULT_RENDER_DIAMETER);
		model.setScale(DEFAULT_SCALE);
		model.setMagnificationPoint(new Point(0, 0));
		
		view.setVisible(false);
		view.setOpaque(true);
		view.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		view.setVisible(true);

		// The capture is refreshed even when the mouse is still, so changes under the lens appear
		// within about 200 ms.
		timer = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				redrawBuffer();
				view.repaint();
			}
		});
		
		shortcutManager.registerComponent(view, "Magnifier");
		// The view's shortcuts stay inactive until enable() and become inactive again after
		// disable(). While they are active, Escape switches the toolbar back to its default
		// cursor.
		shortcutManager.setActiveLevel(view, KeyboardShortcutManager.INACTIVE);
		
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		shortcutManager.registerShortcut(view, ks, new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				MagnifierController.this.toolbar.selectDefaultCursor();
			}
		});
		
	}
	
	public void enable() {
		timer.start();
		// getMousePosition returns null when the pointer is outside the parent. In that case the
		// lens keeps its previous point until the next mouse event.
		Point p = view.getParent().getMousePosition();
		if (p != null) {
			setMagnificationPoint(p);
			redrawBuffer();
			view.repaint();
		}
		shortcutManager.setActiveLevel(view, KeyboardShortcutManager.ACTIVE);
	}
	
	public void disable() {
		timer.stop();
		shortcutManager.setActiveLevel(view, KeyboardShortcutManager.INACTIVE);
	}
	
	public MagnifierView getView() {
		return this.view;
	}
	
	/**
	 * Builds a square of the capture diameter centred on the magnification point, converted from
	 * glass pane to content pane coordinates. For example, a point at (200,100) with diameter 75
	 * and radius 37 gives x=163, y=63, width and height 75.
	 */
	public Rectangle getCaptureRectangle() {
		Component glassPane = view.getRootPane().getGlassPane();
		Container contentPane = view.getRootPane().getContentPane();
		
		Point outerPoint = model.getMagnificationPoint();
		Point innerPoint = SwingUtilities.convertPoint(glassPane, outerPoint, contentPane); 
		
		int diameter = model.getCaptureDiameter();
		int radius = model.getCaptureRadius();
		
		Rectangle r = new Rectangle();
		r.x = innerPoint.x - radius;
		r.y = innerPoint.y - radius;
		r.width = diameter;
		r.height = diameter;
		return r;
	}

	/**
	 * This square is where the view itself is placed, so the enlarged image is centred on the
	 * point being magnified.
	 */
	public Rectangle getRenderRectangle() {
		Component glassPane = view.getRootPane().getGlassPane();
		Container contentPane = view.getRootPane().getContentPane();
		
		Point outerPoint = model.getMagnificationPoint();
		Point innerPoint = SwingUtilities.convertPoint(glassPane, outerPoint, contentPane); 
		
		int diameter = model.getRenderDiameter();
		int radius = model.getRenderRadius();
		
		Rectangle r = new Rectangle();
		r.x = innerPoint.x - radius;
		r.y = innerPoint.y - radius;
		r.width = diameter;
		r.height = diameter;
		return r;
	}

	/**
	 * The capture diameter is not recomputed here, so the effective scale changes until setScale
	 * is called again.
	 */
	public void setRenderDiameter(int diameter) {
		model.setRenderDiameter(diameter);
		view.setSize(new Dimension(diameter, diameter));
	}
	
	public int getRenderDiameter() {
		return model.getRenderDiameter();
	}

	/**
	 * Only the capture diameter is stored, and the model then recomputes the scale from it. For
	 * example, with render diameter 150, a scale of 4.0 gives round(37.5) = 38, and getScale then
	 * returns about 3.95.
	 */
	public void setScale(double scale) throws IllegalArgumentException {
		if (scale < 1.0) {
			throw new IllegalArgumentException("Scale must be 1.0 or greater.");
		}
		model.setCaptureDiameter((int) Math.round(getRenderDiameter() / scale));
		if (view.getRootPane() != null) {
			view.repaint();
		}
	}

	public double getScale() {
		return model.getScale();
	}
	
	/**
	 * The model is always updated, but the view is only moved once it sits inside a root pane.
	 */
	public void setMagnificationPoint(Point p) {
		model.setMagnificationPoint(p);
		if (view.getRootPane() != null) {
			Rectangle r = getRenderRectangle();
			view.setLocation(r.x, r.y);
		}
	}
	
	public Point getMagnificationPoint() {
		return model.getMagnificationPoint();
	}
	
	/**
	 * Paints the root pane into the reusable buffer. The graphics are translated so that the
	 * capture square's corner lands at the image origin, and paintComponent later stretches the
	 * buffer to the render size.
	 */
	private void redrawBuffer() {
		Rectangle bounds = getCaptureRectangle();
		
		BufferedImage buffer = view.getBuffer(new Dimension(bounds.width, bounds.height));
		Graphics g = buffer.getGraphics();
		try {
			Container rootPane = view.getRootPane();

			g.translate(-bounds.x, -bounds.y);

			// The lens is hidden while the root pane paints, so it does not capture itself. The
			// finally block makes sure it is shown again even if painting throws.
			view.setVisible(false);
			try {
				rootPane.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
				rootPane.paint(g);
			}
			finally {
				view.setVisible(true);
			}
		}
		finally {
			g.dispose();
		}
	}

	/**
	 * This is called for mouse events anywhere in the application while the view is attached. The
	 * event point is converted from its source component into the view's parent coordinates before
	 * the lens is moved.
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		if (event instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) event; 
			Point innerPoint = me.getPoint();
			Container parent = view.getParent();
			Point outerPoint = SwingUtilities.convertPoint(
					((Component) me.getSource()), innerPoint, parent);
			setMagnificationPoint(outerPoint);
			redrawBuffer();
			view.repaint();
		}
	}
}
