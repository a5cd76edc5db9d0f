/*
 * Lets a layout stretch the separator along its line but not beyond its preferred thickness across
 * it.
 */
package net.dalviza.client.utilities.ui;

import java.awt.Dimension;

import javax.swing.JSeparator;

/**
 * A separator that takes no spare room across its line.
 */
public class Separator extends JSeparator
{
	private static final long serialVersionUID = 1L;

	public Separator(boolean horizontal)
	{
		super(horizontal ? HORIZONTAL : VERTICAL);
	}

	@Override
	public Dimension getMaximumSize()
	{
		Dimension preferred = getPreferredSize();
		// Horizontal gives unbounded width and preferred height; vertical the reverse.
		if (getOrientation() == HORIZONTAL)
			return new Dimension(Integer.MAX_VALUE, preferred.height);
		return new Dimension(preferred.width, Integer.MAX_VALUE);
	}
}
