package net.dalviza.client.utilities.ui;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComponent;

/**
 * General utilities for UI issues such as drawing, etc.
 */
public class UIUtil
{

	/**
	 * Creates a vertical strut with height <code>pixels</code> and an <code>alignment</code>.
	 * 
	 * @param pixels
	 * @param alignment
	 * @return Component
	 */
	public static Component createVerticalStrut(int pixels, float alignment)
	{

		// Box.createVerticalStrut returns a Box.Filler, which is a JComponent, so the cast holds
		// and the alignment can be set.
		javax.swing.JComponent component = (JComponent) Box.createVerticalStrut(pixels);
		component.setAlignmentX(alignment);
		return component;
	}

}
