package net.dalviza.client.utilities.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * This is a pretty simple, smooth <code>JLabel</code>, all we do is implement the paintComponent method and turn on anti-aliasing.
 */
public class SmoothLabel extends JLabel
{

	static final long serialVersionUID = 1;

	public SmoothLabel()
	{
		super();
	}

	public SmoothLabel(String text)
	{
		super(text);
	}

	public SmoothLabel(String text, Icon icon, int horizontalAlignment)
	{
		super(text, icon, horizontalAlignment);
	}

	public SmoothLabel(String text, int horizontalAlignment)
	{
		super(text, horizontalAlignment);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g)
	{

		( (Graphics2D) g ).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The hint must be set before the superclass paints, or the label text would be drawn
			// without anti-aliasing.
			super.paintComponent(g);
	}
}
