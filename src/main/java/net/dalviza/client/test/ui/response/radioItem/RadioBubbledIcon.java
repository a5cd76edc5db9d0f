package net.dalviza.client.test.ui.response.radioItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

import net.dalviza.client.properties.TestResources;

/**
 * Icon that is used for bubbled response options.
 */
public class RadioBubbledIcon implements Icon {

	// Geometry
	private int width = 25;
	private int height = 18;
	// The identifier of the bubble option, e.g. A, B, C
	private String bubbleIdentifier;
  // The shade color of the bubble 
	private String shadeColor="#666666";
	// The font that will be used to display the bubble identifier (e.g. null - default)
	private Font identifierFont;
	// The pen that will be used to draw the icon.
	private BasicStroke stroke = new BasicStroke(3.0f); 
	

	/**
	 * Constructs a new Bubbled Icon.
	 * 
	 * @param text
	 *            The text that will be displayed with the icon (e.g. A, B, or C)
	 * @param iconWidth
	 * @param iconHeight
	 * 
	 */
	public RadioBubbledIcon(String text, int iconWidth, int iconHeight,
			Font iconFont) {
		super();

		bubbleIdentifier = text;
		width = iconWidth;
		height = iconHeight;
		identifierFont = iconFont;
	}

	/**
	 * Paints the icon. Called when item is rendered.
	 * 
	 * @param c
	 *            The component into which the item is being are drawn
	 * @param g
	 *            The current graphics stream
	 * @param x
	 *            The horizontal start point to begin drawing
	 * @param y
	 *            The vertical start point to begin drawing
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {

		// Draws on a copy so the stroke, colour, hints and font set here do not leak into the
		// caller's Graphics; the copy is released at the end.
		Graphics2D g2 = (Graphics2D) g.create();

		// Set the line color
		g2.setColor(Color.BLACK);

		// Use a thick line to show selected option
		g2.setStroke(stroke);

		// Turn on anti-aliasing so the outline is "smooth"
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Now draw the unselected (empty) circle itself
		g2.drawOval(x, y, width, height);
				
		// Now draw the fill
		if (!TestResources.getString("bubbleShadeColor").equals("")) {
			// A non-empty bubbleShadeColor resource replaces the default and stays in the field
			// for later paints; Color.decode throws on a value it cannot parse.
			shadeColor = TestResources.getString("bubbleShadeColor");
		}

		// Fill the bubble with the shade color, one pixel larger than the outline
		g2.setColor(Color.decode(shadeColor));
		// Filled after the outline, so the shade paints over the inner part of the stroke.
		g2.fillOval(x,y,width+1,height+1);

		// Draw the bubble code - ensure it is visible (against the gray radio button).
		g2.setColor(Color.BLACK);

		if (!bubbleIdentifier.equals("")) {

			g2.setFont(identifierFont);
			// Fixed offsets rather than font metrics: a 25x18 icon at (0,0) starts the text
			// baseline at (9,14).
			g2.drawString(bubbleIdentifier, x + (width/3) + 1, y + height - 4);
		}

		g2.dispose();
	}

	/**
	 * Gets the icon width.
	 * 
	 * @return The icon width
	 */
	public int getIconWidth() {
		return width;
	}

	/**
	 * Gets the icon height.
	 * 
	 * @return The icon height
	 */
	public int getIconHeight() {
		return height;
	}
}
