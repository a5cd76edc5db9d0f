/*
 * Paints its background colour as an anti-aliased rectangle filling the panel, with 20-pixel
 * corner arcs.
 */
package net.dalviza.client.utilities.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A panel whose background is a rounded rectangle.
 */
public class RoundedPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private static final int ARC = 20;

	public RoundedPanel()
	{
		// Not opaque, so the parent shows through the corners the fill leaves bare.
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// A copy, so the hint and colour do not reach later painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), ARC, ARC);
		g2.dispose();
	}
}
