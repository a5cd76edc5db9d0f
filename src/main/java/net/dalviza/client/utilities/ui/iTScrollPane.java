package net.dalviza.client.utilities.ui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane that uses the same unit increment for both scroll bars.
 */
public class iTScrollPane extends JScrollPane
{

	private static final long serialVersionUID = 1L;

	/**
	 * Convenience constructor - view and a unit increment
	 */
	public iTScrollPane(Component view, int unitIncrement)
	{
		super(view);
		// Both bars share one increment. With 16, each arrow click scrolls 16 pixels either way.
		getHorizontalScrollBar().setUnitIncrement(unitIncrement);
		getVerticalScrollBar().setUnitIncrement(unitIncrement);
	}
}
