/*
 * Draws the captured image stretched over the whole component, which produces the magnification,
 * for example 75x75 pixels shown at 150x150. While the view is attached it registers the
 * controller for application-wide mouse, motion and wheel events, and it removes that registration
 * when detached.
 */
package net.dalviza.client.tools.magnifier;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class MagnifierView  extends JComponent {

	private static final long serialVersionUID = 8640443129305865731L;

	private MagnifierController controller;
	
	private boolean paintEnabled = true;
	
	private BufferedImage buffer = null;
	
	MagnifierView(MagnifierController controller) {
		this.controller = controller;
	}

	public boolean isPaintingEnabled() {
		return paintEnabled;
	}

	public void setPaintingEnabled(boolean paintEnabled) {
		this.paintEnabled = paintEnabled;
	}

	@Override
	public boolean contains(int x, int y) {
	  // Reporting no hit lets clicks and mouse movement pass through to the components under the
	  // lens.
	  return false;
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		
		int diameter = controller.getRenderDiameter();
		setSize(new Dimension(diameter, diameter));

		Toolkit.getDefaultToolkit().addAWTEventListener(controller, 
				AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK 
				| AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}
	
	@Override
	public void removeNotify() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(controller);
		super.removeNotify();
	}

	@Override
	public void paint(Graphics g) {
		if (paintEnabled) {
			super.paint(g);
		}
	}
	
	public BufferedImage getBuffer(Dimension size) {
		// The image is reused while its size matches and replaced only when the capture size
		// changes.
		if (buffer == null || buffer.getWidth() != size.width || buffer.getHeight() != size.height) {
			buffer = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		}
		return buffer;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (paintEnabled) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;
			if (buffer != null) {
				// Drawing scales the buffer from its own size to the component's width and height.
				g2d.drawImage(buffer, 0, 0, getWidth(), getHeight(),
						0, 0, buffer.getWidth(), buffer.getHeight(),  null);
			}
		}
	}
}
