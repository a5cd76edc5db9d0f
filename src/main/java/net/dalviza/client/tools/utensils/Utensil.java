package net.dalviza.client.tools.utensils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.KeyStroke;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.FocusableTool;
import net.dalviza.client.tools.PaintingSurface;
import net.dalviza.client.tools.ToolPainter;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;
import net.dalviza.client.utilities.java.PointF;

/**
 * Common superclass for solid object tools that can be dragged and rotated.
 */
public abstract class Utensil extends ToolPainter implements FocusableTool {
	private static final int DEFAULT_ROTATION_CIRCLE_RADIUS = 10;
	private static final int MINIMUM_SHOWING_PIXELS = 50;
	private static final int CLOSE_SQUARE_SIZE = 11;
	private Point origin = null;
	private Rectangle bounds = null;
	private Point rotationCircleLocation = null;
	private int rotationCircleRadius = DEFAULT_ROTATION_CIRCLE_RADIUS;
	private Point closeSquareLocation = null;
	private int closeSquareRadius = CLOSE_SQUARE_SIZE / 2;
	private boolean draggable, rotatable;
	private BufferedImage image;
	private Dimension imageSize;
	private Point imageOrigin = null;
	private PaintingSurface paintingSurface;
	private boolean dragging = false, rotating = false;
	private Point dragPoint = null;
	private double currentRotation = 0;
	private boolean mouseInRotationCircle = false, mouseInCloseSquare = false;
	private boolean focused = false;
	
	/**
	 * Constructor
	 * 
	 * @param image the image of the utensil
	 * @param draggable true if the utensil is draggable
	 * @param rotatable true if the utensil is rotatable
	 */
	protected Utensil(Image image, boolean draggable, boolean rotatable) {
		origin = new Point(0, 0);
		this.draggable = draggable;
		this.rotatable = rotatable;
		// The image must be fully loaded. getWidth(null) returns -1 until then, and the
		// BufferedImage below rejects sizes that are not positive.
		imageSize = new Dimension(image.getWidth(null), image.getHeight(null));
		// These overridable methods run from this constructor, before a subclass's own fields are
		// initialised, so overrides must not rely on them. imageSize must already be set because
		// getImageOrigin receives it.
		imageOrigin = getImageOrigin(imageSize);
		rotationCircleLocation = getRotationCircleLocation();
		closeSquareLocation = getCloseSquareLocation();
		rotationCircleRadius = DEFAULT_ROTATION_CIRCLE_RADIUS;
		if (!(image instanceof BufferedImage)) {
			// Other Image types are copied into an ARGB buffer so that getRGB and its alpha are
			// available for hit tests and bounds.
			this.image = new BufferedImage(imageSize.width, imageSize.height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = this.image.createGraphics();
			try {
				g.drawImage(image, 0, 0, null);
			} finally {
				g.dispose();
			}
		} else {
			// A BufferedImage is kept as is, not copied, so later changes to it affect hit tests
			// and bounds.
			this.image = (BufferedImage) image;
		}
		updateBounds();
	}
	
	/**
	 * Hides the utensil.
	 */
	public void hide() {
		if (paintingSurface != null) {
			paintingSurface.hide();
		}
	}
	
	/**
	 * Set wether this tool is focused
	 * 
	 * @param focused true if the tool is focused
	 */
	public void setFocused(boolean focused) {
		this.focused = focused;
		// The circle color depends on focus.
		repaintCircle();
		// Requires a painting surface to be set. There is no null check here.
		getPaintingSurface().setShortcutActiveLevel(focused ? KeyboardShortcutManager.ACTIVE : KeyboardShortcutManager.BACKGROUND);
	}
	
	/**
	 * Is this tool focused
	 *
	 * @return true if tool is focused
	 */
	public boolean isFocused() {
		return focused;
	}

	public void mouseEntered(Point point, int modifiersEx) {
		mouseMoved(point, modifiersEx);
	}

	public void mouseExited(int modifiers) {
		// Clears hover states, since no further move events arrive to reset them.
		if (mouseInRotationCircle) {
			mouseInRotationCircle = false;
			Rectangle bounds = naturalToScreen(getRotationCircleBounds());
			repaint(bounds.x, bounds.y, bounds.width, bounds.height);
		}
		if (mouseInCloseSquare) {
			mouseInCloseSquare = false;
			paintingSurface.setCursor(Cursor.getDefaultCursor());
		}
	}

	public void mouseMoved(Point point, int modifiersEx) {
		screenToNatural(point);
		updateMouseInCircle(point.x, point.y);
		updateMouseInCloseSquare(point.x, point.y);
	}

	public void mouseDragged(Point point, int modifiersEx) {
		screenToNatural(point);
		if (rotating) {
			// Exact angles on the axes. A straight-down drag gives 270 rather than -90, which has
			// the same sine and cosine. Other points come from atan2 in (-180, 180].
			if (point.y == 0 && point.x >= 0) {
				currentRotation = 0;
			} else if (point.y == 0 && point.x < 0) {
				currentRotation = 180;
			} else if (point.x == 0 && point.y > 0) {
				currentRotation = 90;
			} else if (point.x == 0 && point.y < 0) {
				currentRotation = 270;
			} else {
				currentRotation = Math.toDegrees(Math.atan2(point.y, point.x));
			}
			updateBounds();
		} else if (dragging) {
			origin.x += point.x - dragPoint.x;
			// origin is in screen orientation (y down) while point and dragPoint are natural,
			// hence the negated y delta. dragPoint stays fixed for the whole drag.
			origin.y += -(point.y - dragPoint.y);
			ensureOnScreen();
			paintingSurface.boundsChanged();
		}
	}
	
	/**
	 * Ensures that the utensil is sufficiently on the screen so as to be usable.
	 */
	private void ensureOnScreen() {
		Dimension size = paintingSurface.getSize();
		Rectangle bounds = getQuickImageBounds();
		// Keeps at least MINIMUM_SHOWING_PIXELS (50) of the quick bounds inside the surface.
		// Example: a non-rotatable 200x30 image, imageOrigin (0,0), on an 800x600 surface keeps
		// origin.x in [-150, 750] and origin.y in [21, 551]. If the range is empty the upper limit
		// wins, because min is applied last.
		origin.x = Math.min(Math.max(origin.x, -bounds.x
				+ MINIMUM_SHOWING_PIXELS - bounds.width), size.width
				- MINIMUM_SHOWING_PIXELS - bounds.x - imageOrigin.x);
		origin.y = Math.min(Math.max(origin.y, imageOrigin.y
				+ MINIMUM_SHOWING_PIXELS - -bounds.y), size.height
				- MINIMUM_SHOWING_PIXELS + (bounds.height + bounds.y)
				- imageOrigin.y);
	}

	public void mousePressed(Point point, int modifiersEx) {
		screenToNatural(point);
		if (paintingSurface != null) {
			paintingSurface.bringToFront();
		}
		// The rotation circle takes precedence over dragging. A press there rotates even when the
		// utensil is draggable.
		if (isInRotationCircle(point.x, point.y)) {
			rotating = true;
		} else if (draggable) {
			dragging = true;
			// Stores the point after its y has been negated, so dragPoint is natural.
			dragPoint = point;
		}
	}

	public void mouseReleased(Point point, int modifiersEx) {
		// While any of buttons 1 to 3 is still held, the release of another button does not end
		// the drag or rotation.
		if ((modifiersEx
				& (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) != 0) {
			return;
		}
		screenToNatural(point);
		// rotating must be cleared before updateBounds. While it is true, updateBounds uses the
		// corner-based quick bounds, so clearing it first makes the final bounds the exact
		// per-pixel ones.
		boolean wasRotating = rotating;
		rotating = false;
		dragging = false;
		dragPoint = null;
		if (wasRotating) {
			ensureOnScreen();
			updateBounds();
		}
		updateMouseInCircle(point.x, point.y);
		updateMouseInCloseSquare(point.x, point.y);
		// The circle color depends on rotating, but updateMouseInCircle repaints only when the
		// hover state changes. Without this the pressed color would remain.
		if (wasRotating && !mouseInRotationCircle) {
			repaintCircle();
		}
		if (mouseInCloseSquare) {
			paintingSurface.setCursor(Cursor.getDefaultCursor());
			paintingSurface.hide();
		}
	}
	
	/**
	 * Turns screen coordinates into natural ones.
	 * 
	 * @param point the screen coordinates
	 */
	private void screenToNatural(Point point) {
		// Converts in place, so the caller's Point is changed. Every mouse handler relies on this
		// before testing hits.
		point.y = -point.y;
	}

	/**
	 * Derived classes will override this to specify a location for the rotation
	 * circle here in natural co-ordinates.
	 * 
	 * @return the location
	 */
	protected abstract Point getRotationCircleLocation();
	
	/**
	 * Derived classes will override this to specify a location for the close
	 * square here in natural co-ordinates.
	 * 
	 * @return the location
	 */
	protected abstract Point getCloseSquareLocation();
	
	/**
	 * Rotation origin is origin
	 * 
	 * @return the rotation origin location
	 */
	Point getRotationOrigin() {
		return new Point(0, 0);
	}

	/**
	 * {@inheritDoc}
	 */
	public Point getOrigin() {
		// Returns the live Point, not a copy. Drags and shortcuts change it in place.
		return origin;
	}

	/**
	 * Sets the origin of the utensil.
	 * 
	 * @param origin the origin
	 */
	protected void setOrigin(Point origin) {
		this.origin = origin;
		if (paintingSurface != null) {
			paintingSurface.boundsChanged();
		}
	}

	/**
	 * Gets the image origin relative to the rotation origin.
	 * 
	 * @param imageSize the size of the image
	 * @return the image origin
	 */
	protected Point getImageOrigin(Dimension imageSize) {
		return new Point(0, 0);
	}
	
	/**
	 * Gets a copy of the image size.
	 * 
	 * @return the image size
	 */
	protected Dimension getImageSize() {
		return new Dimension(imageSize);
	}
	
	/**
	 * Gets the image width.
	 * 
	 * @return the image width
	 */
	protected int getImageWidth() {
		return imageSize.width;
	}
	
	/**
	 * Gets the image height.
	 * 
	 * @return the image height
	 */
	protected int getImageHeight() {
		return imageSize.height;
	}
	
	/**
	 * Gets the radius for the rotation/location circle.
	 * 
	 * @return the radius
	 */
	protected int getRotationCircleRadius() {
		return rotationCircleRadius;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean contains(int x, int y) {
		// Maps a point given relative to the rotation origin (y down) back into image pixels. It
		// negates y into natural form, rotates by -currentRotation, negates y back to pixel rows
		// and adds imageOrigin.
		int xOld = x, yOld = y;
		x = (int) Math.round(xOld
				* Math.cos(-Math.toRadians(currentRotation)) - -yOld
				* Math.sin(-Math.toRadians(currentRotation)));
		y = (int) Math.round(-(xOld
				* Math.sin(-Math.toRadians(currentRotation)) + -yOld
				* Math.cos(-Math.toRadians(currentRotation))));
		x += imageOrigin.x;
		y += imageOrigin.y;
		if (x >= 0 && x < imageSize.width && y >= 0 && y < imageSize.height) {
			// Any pixel with nonzero alpha counts as part of the utensil. Fully transparent pixels
			// are not hits.
			if ((image.getRGB(x, y) & 0xff000000) != 0) {
				return true;
			}
		}
		// The circle and square tests take natural coordinates and undo the rotation themselves,
		// so they get the original point with only y negated.
		if (isInRotationCircle(xOld, -yOld) || isInCloseSquare(xOld, -yOld)) {
			return true;
		}
		return false;
	}

	/**
	 * Updates the bounding box for the utensil.
	 */
	private void updateBounds() {
		Rectangle bounds;

		if (rotating) {
			bounds = getQuickImageBounds();
		} else {
			bounds = getImageBounds();
		}

		// Now add the circle to it
		Rectangle rotationCircleBounds = getRotationCircleBounds();
		// bounds are natural, so y is the bottom edge and y + height - 1 the top.
		int l = bounds.x, r = bounds.x + bounds.width - 1, b = bounds.y + bounds.height
				- 1, t = bounds.y;
		l = Math.min(l, rotationCircleBounds.x);
		r = Math.max(r, rotationCircleBounds.x + rotationCircleBounds.width);
		b = Math.max(b, rotationCircleBounds.y + rotationCircleBounds.height
				- 1);
		t = Math.min(t, rotationCircleBounds.y);
		
		// Now add the close square to it
		Rectangle closeSquareBounds = getCloseSquareBounds();
		l = Math.min(l, closeSquareBounds.x);
		r = Math.max(r, closeSquareBounds.x + closeSquareBounds.width);
		b = Math.max(b, closeSquareBounds.y + closeSquareBounds.height);
		t = Math.min(t, closeSquareBounds.y);
		
		int fx = l, fy = t;
		int fw = r - fx + 1, fh = b - fy + 1;
		// Notifies the surface only when the rectangle really changes. In the constructor no
		// surface is set yet.
		if (this.bounds == null || this.bounds.x != fx || this.bounds.y != fy
				|| this.bounds.width != fw || this.bounds.height != fh) {
			this.bounds = new Rectangle(fx, fy, fw, fh);
			if (paintingSurface != null) {
				paintingSurface.boundsChanged();
			}
		}
	}

	/**
	 * Gets the bounds of the image.
	 * 
	 * @return the bounds
	 */
	private Rectangle getImageBounds() {
		Rectangle bounds;
		if (!rotatable) {
			bounds = new Rectangle(-imageOrigin.x, imageOrigin.y
					- imageSize.height + 1, imageSize.width, imageSize.height);
		} else {
			// Scans every pixel with nonzero alpha, which costs width times height getRGB calls.
			// That is why rotation drags use the quick bounds instead. Pixel centres (+0.5) are
			// converted to natural y-up coordinates before rotating. At least one such pixel is
			// needed, or the extremes keep their Double.MAX_VALUE starting values.
			double very_left = Double.MAX_VALUE, very_right = -Double.MAX_VALUE, very_bottom = Double.MAX_VALUE, very_top = -Double.MAX_VALUE;
			for (int left = 0; left < imageSize.width; ++left) {
				for (int bottom = 0; bottom < imageSize.height; ++bottom) {
					if ((image.getRGB(left, bottom) & 0xff000000) != 0) {
						double newX = rotateX(left - imageOrigin.x + 0.5, -(bottom - imageOrigin.y + 0.5),
								currentRotation);
						double newY = rotateY(left - imageOrigin.x + 0.5, -(bottom - imageOrigin.y + 0.5),
								currentRotation);
						if (newX < very_left) {
							very_left = newX;
						}
						if (newX > very_right) {
							very_right = newX;
						}
						if (newY < very_bottom) {
							very_bottom = newY;
						}
						if (newY > very_top) {
							very_top = newY;
						}
					}
				}
			}
			bounds = new Rectangle((int) Math.floor(very_left),
					(int) Math.ceil(very_bottom), (int) Math.ceil(very_right
							- very_left + 1), (int) Math.ceil(very_top
							- very_bottom + 1));
		}
		return bounds;
	}

	/**
	 * Gets the quick and dirty image bounds.
	 * 
	 * @return the bounds
	 */
	private Rectangle getQuickImageBounds() {
		Rectangle bounds;
		if (!rotatable) {
			bounds = new Rectangle(-imageOrigin.x, imageOrigin.y
					- imageSize.height + 1, imageSize.width, imageSize.height);
		} else {
			int l = -imageOrigin.x;
			int r = -imageOrigin.x + imageSize.width;
			int b = imageOrigin.y;
			int t = imageOrigin.y - imageSize.height;
			// Rotates the four image corners, giving a box that may include transparent pixels. At
			// rotation 0, with a 200x30 image and imageOrigin (0,0), this yields (0,-30,201,31),
			// one pixel larger each way than the unrotated (0,-29,200,30).
			int X[] = new int[] { l, r, r, l }, Y[] = new int[] { b, b, t, t };
			
			double very_left = Double.MAX_VALUE, very_right = -Double.MAX_VALUE, very_bottom = Double.MAX_VALUE, very_top = -Double.MAX_VALUE;
			for (int i = 0; i < X.length; ++i) {
				double newX = rotateX(X[i], Y[i], currentRotation);
				double newY = rotateY(X[i], Y[i], currentRotation);
				if (newX < very_left) {
					very_left = newX;
				}
				if (newX > very_right) {
					very_right = newX;
				}
				if (newY < very_bottom) {
					very_bottom = newY;
				}
				if (newY > very_top) {
					very_top = newY;
				}
			}
			bounds = new Rectangle((int) Math.floor(very_left),
					(int) Math.floor(very_bottom),
					(int) Math.ceil(very_right - very_left + 1),
					(int) Math.ceil(very_top - very_bottom + 1));
		}
		return bounds;
	}

	public Rectangle getBounds() {
		// Converts the stored natural rectangle to screen orientation. Natural (0,-29,200,30)
		// becomes (0,0,200,30).
		return new Rectangle(bounds.x, -(bounds.y + bounds.height - 1),
				bounds.width, bounds.height);
	}
	
	/**
	 * Gets a coordinate which is rotated by a certain angle.
	 * 
	 * @param x the current x-coordinate
	 * @param y the current y-coordinate
	 * @param rotation the rotation angle, in decimal degrees
	 * @return the new location after rotation
	 */
	private double rotateX(double x, double y, double rotation) {
		return x * Math.cos(Math.toRadians(rotation)) - y
				* Math.sin(Math.toRadians(rotation));
	}

	/**
	 * Gets a coordinate which is rotated by a certain angle.
	 * 
	 * @param x the current x-coordinate
	 * @param y the current y-coordinate
	 * @param rotation the rotation angle, in decimal degrees
	 * @return the new location after rotation
	 */
	private double rotateY(double x, double y, double rotation) {
		return x * Math.sin(Math.toRadians(rotation)) + y
				* Math.cos(Math.toRadians(rotation));
	}

	/**
	 * Determines if a given point is within the rotation circle.
	 * 
	 * @param x the x-coordinate
	 * @param y the y-coordinate
	 * @return true if in the rotation circle, false otherwise
	 */
	private boolean isInRotationCircle(int x, int y) {
		if (!rotatable) {
			return false;
		}
		// Undoes the utensil's rotation so the point can be compared with the unrotated circle
		// location. The radius test is inclusive.
		double rotatedX = rotateX(x, y, -currentRotation);
		double rotatedY = rotateY(x, y, -currentRotation);
		double dx = rotatedX - rotationCircleLocation.x;
		double dy = rotatedY - rotationCircleLocation.y;
		return dx * dx + dy * dy <= rotationCircleRadius * rotationCircleRadius;
	}
	
	/**
	 * Determines if a given point is within the close square.
	 * 
	 * @param x the x-coordinate
	 * @param y the y-coordinate
	 * @return true if in the close square, false otherwise
	 */
	private boolean isInCloseSquare(int x, int y) {
		double rotatedX = rotateX(x, y, -currentRotation);
		double rotatedY = rotateY(x, y, -currentRotation);
		double dx = rotatedX - closeSquareLocation.x;
		double dy = rotatedY - closeSquareLocation.y;
		// closeSquareRadius is 11 / 2 = 5, so the inclusive ±5 test covers an 11-pixel square.
		return dx >= -closeSquareRadius && dx <= closeSquareRadius
				&& dy >= -closeSquareRadius && dy <= closeSquareRadius;
	}

	public PaintingSurface getPaintingSurface() {
		return paintingSurface;
	}

	public void setPaintingSurface(PaintingSurface paintingSurface) {
		this.paintingSurface = paintingSurface;
		paintingSurface.registerForShortcuts("Ruler");
		paintingSurface
				.registerShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
						InputEvent.CTRL_DOWN_MASK), new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Steps of one degree, wrapped so 180 + 1 becomes -179. The minus key
						// wraps -180 - 1 to 179.
						if (!rotatable) {
							return;
						}
						if ((currentRotation += 1) > 180) {
							currentRotation -= 360;
						}
						ensureOnScreen();
						updateBounds();
					}
				});
		paintingSurface.registerShortcut(KeyStroke.getKeyStroke(
				KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!rotatable) {
					return;
				}
				if ((currentRotation -= 1) < -180) {
					currentRotation += 360;
				}
				ensureOnScreen();
				updateBounds();
			}
		});
		paintingSurface
				.registerShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,
						InputEvent.CTRL_DOWN_MASK), new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						origin.x -= 2;
						ensureOnScreen();
						Utensil.this.paintingSurface.boundsChanged();
					}
				});
		paintingSurface.registerShortcut(KeyStroke.getKeyStroke(
				KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				origin.x += 2;
				ensureOnScreen();
				Utensil.this.paintingSurface.boundsChanged();
			}
		});
		paintingSurface.registerShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
				InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Up decreases origin.y because origin is in screen orientation.
				origin.y -= 2;
				ensureOnScreen();
				Utensil.this.paintingSurface.boundsChanged();
			}
		});
		paintingSurface.registerShortcut(KeyStroke.getKeyStroke(
				KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				origin.y += 2;
				ensureOnScreen();
				Utensil.this.paintingSurface.boundsChanged();
			}
		});
		paintingSurface.registerShortcut(KeyStroke.getKeyStroke(
				KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Utensil.this.paintingSurface.hide();
			}
		});
	}

	public void paint(Graphics2D g) {
		Graphics2D drawObjectGraphics = (Graphics2D) g.create();
		try {
			drawObjectGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			if (rotatable && currentRotation != 0) {
				// Graphics2D angles turn toward screen y (down), so a positive natural angle is
				// applied negated.
				drawObjectGraphics.rotate(Math.toRadians(-currentRotation));
			}
			// Translate after rotating so the image is offset by imageOrigin within the rotated
			// frame. It is undone before the circle, which is drawn at its unrotated location in
			// that frame.
			drawObjectGraphics.translate(-imageOrigin.x, -imageOrigin.y);
			if (rotatable && currentRotation != 0) {
				drawObjectGraphics.setRenderingHint(
						RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				drawObjectGraphics.setPaint(new TexturePaint(image,
						new Rectangle2D.Float(0, 0, imageSize.width, imageSize.height)));
				drawObjectGraphics.fillRect(0, 0, imageSize.width, imageSize.height);
			} else {
				drawObjectGraphics.drawImage(image, 0, 0, null);
			}
			drawObjectGraphics.translate(imageOrigin.x, imageOrigin.y);
			if (rotatable) {
				int fx = rotationCircleLocation.x, fy = -rotationCircleLocation.y; // Because natural->Java
				drawObjectGraphics
						.setColor(mouseInRotationCircle || rotating ? Color
								.decode(TestResources.getString("rulerCircleColorPressed"))
								: (isFocused() ? Color
										.decode(TestResources.getString("rulerCircleColor"))
										: Color
												.decode(TestResources.getString("rulerNoFocusCircleColor"))));
				drawObjectGraphics.fillOval(fx - rotationCircleRadius, fy
						- rotationCircleRadius, rotationCircleRadius * 2,
						rotationCircleRadius * 2);
			}
		} finally {
			drawObjectGraphics.dispose();
		}
		
		// From here on the caller's g itself is changed. Its clip is narrowed to the close square,
		// and its color, stroke and antialiasing stay changed after return, so this drawing has to
		// stay last.
		Rectangle closeSquareBounds = getCloseSquareBounds();
		// getCloseSquareBounds is in natural coordinates with y as the lowest edge. This flips it
		// to a Java top edge, drawn without rotation on the unrotated g.
		closeSquareBounds.y = -closeSquareBounds.y - closeSquareBounds.height;
		// One extra pixel on the right and bottom so the outline drawn by g.draw is not clipped
		// away.
		g.clipRect(closeSquareBounds.x, closeSquareBounds.y, closeSquareBounds.width + 1, closeSquareBounds.height + 1);
		g.setColor(Color.WHITE);
		g.fill(closeSquareBounds);
		g.setColor(Color.RED);
		g.draw(closeSquareBounds);
		g.setStroke(new BasicStroke(2));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.RED);
		g.drawLine(closeSquareBounds.x, closeSquareBounds.y, closeSquareBounds.x + closeSquareBounds.width, closeSquareBounds.y + closeSquareBounds.height);
		g.drawLine(closeSquareBounds.x, closeSquareBounds.y + closeSquareBounds.height, closeSquareBounds.x + closeSquareBounds.width, closeSquareBounds.y);
	}

	/**
	 * Checks if the mouse is in the rotation circle.
	 * 
	 * @param x the x-coordinate
	 * @param y the y-coordinate
	 */
	private void updateMouseInCircle(int x, int y) {
		if (rotatable) {
			boolean old = mouseInRotationCircle;
			mouseInRotationCircle = isInRotationCircle(x, y);
			if (mouseInRotationCircle != old) {
				Rectangle bounds = naturalToScreen(getRotationCircleBounds());
				repaint(bounds.x, bounds.y, bounds.width, bounds.height);
			}
		}
	}
	
	/**
	 * Checks if the mouse is in the close square.
	 * 
	 * @param x the x-coordinate
	 * @param y the y-coordinate
	 */
	private void updateMouseInCloseSquare(int x, int y) {
		boolean old = mouseInCloseSquare;
		mouseInCloseSquare = isInCloseSquare(x, y);
		if (mouseInCloseSquare != old) {
			if (mouseInCloseSquare) {
				paintingSurface.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				paintingSurface.setCursor(Cursor.getDefaultCursor());
			}
		}
	}
	
	/**
	 * Gets the bounding rectangle for the rotation circle.
	 * 
	 * @return the rectangle
	 */
	public Rectangle getRotationCircleBounds() {
		PointF rotatedLocation = getRotatedLocation(rotationCircleLocation);
		// For a circle of radius 10 centred at natural (100,20) at rotation 0, this gives
		// (90,10,21,21), with y as the lowest natural row.
		int l = (int) Math.floor(rotatedLocation.x) - rotationCircleRadius;
		int r = (int) Math.ceil(rotatedLocation.x) + rotationCircleRadius;
		int t = (int) Math.floor(rotatedLocation.y) - rotationCircleRadius;
		int b = (int) Math.ceil(rotatedLocation.y) + rotationCircleRadius;
		return new Rectangle(l, t, r - l + 1, b - t + 1);
	}
	
	/**
	 * Gets the bounding rectangle for the close square.
	 * 
	 * @return the rectangle
	 */
	public Rectangle getCloseSquareBounds() {
		PointF rotatedLocation = getRotatedLocation(closeSquareLocation);
		int l = (int) Math.floor(rotatedLocation.x) - closeSquareRadius;
		int r = (int) Math.ceil(rotatedLocation.x) + closeSquareRadius;
		int t = (int) Math.floor(rotatedLocation.y) - closeSquareRadius;
		int b = (int) Math.ceil(rotatedLocation.y) + closeSquareRadius;
		return new Rectangle(l, t, r - l + 1, b - t + 1);
	}
	
	/**
	 * Converts natural rectangle to Java (on-screen) rectangle.
	 * 
	 * @param rotationCircleBounds the rectangle in natural coordinates, converted in place
	 * @return the resulting rectangle
	 */
	private Rectangle naturalToScreen(Rectangle rotationCircleBounds) {
		// Changes the argument in place. Natural (90,10,21,21), for example, becomes
		// (90,-30,21,21).
		rotationCircleBounds.y = -(rotationCircleBounds.y
				+ rotationCircleBounds.height - 1);
		return rotationCircleBounds;
	}

	/**
	 * Repaints the current tool.
	 * 
	 * @param x the x-coordinate
	 * @param y the y-coordinate (Java - top)
	 * @param width the width
	 * @param height the height (Java - from top to bottom)
	 */
	private void repaint(int x, int y, int width, int height) {
		if (paintingSurface != null) {
			paintingSurface.repaintTool(x, y, width, height);
		}
	}
	
	/**
	 * Gets the rotated location.
	 * 
	 * @param rotationCircleLocation the location relative to the rotation origin
	 * @return the location rotated by the tool
	 */
	public PointF getRotatedLocation(Point rotationCircleLocation) {
		return new PointF(rotateX(rotationCircleLocation.x,
				rotationCircleLocation.y, currentRotation), rotateY(
				rotationCircleLocation.x, rotationCircleLocation.y,
				currentRotation));
	}
	
	/**
	 * Repaints the circle.
	 */
	private void repaintCircle() {
		PointF rotatedLocation = getRotatedLocation(rotationCircleLocation);
		int x = (int)Math.floor(rotatedLocation.x - rotationCircleRadius);
		int r = (int)Math.ceil(rotatedLocation.x + rotationCircleRadius);
		// Negating y swaps which side needs ceil and which needs floor, giving a Java top-down
		// rectangle.
		int t = -(int)Math.ceil(rotatedLocation.y + rotationCircleRadius);
		int b = -(int)Math.floor(rotatedLocation.y - rotationCircleRadius);
		repaint(x, t, r - x, b - t);
	}
}
