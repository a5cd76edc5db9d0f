/*
 * A compact toggle button that shows one icon when off and another when selected, with a raised
 * bevel border when off and a lowered one when on. It listens to its own item events so the border
 * follows selection however it changes, and clicking it does not take keyboard focus.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

// A simple JToggleButton subclass that can be turned on/off
class SmallToggleButton extends JToggleButton implements ItemListener
{
	private static final long serialVersionUID = 1L;
	protected Border m_raised;
	protected Border m_lowered;

	public SmallToggleButton(boolean state, ImageIcon imageUp, ImageIcon imageDown, String toolTip)
	{
		super(imageUp,state);
		setHorizontalAlignment(CENTER);
		setBorderPainted(true);
		m_raised  = new BevelBorder(BevelBorder.RAISED);
		m_lowered = new BevelBorder(BevelBorder.LOWERED);
		// The initial border is picked from state here, because the listener is registered
		// afterwards and sees no event for the starting state.
		setBorder(state ? m_lowered : m_raised);
		setMargin(new Insets(1, 1, 1, 1));
		setToolTipText(toolTip);
		setRequestFocusEnabled(false);
		setSelectedIcon(imageDown);
		addItemListener(this);
	}

//Vertically centered.
	public float getAlignmentY()
	{
		return CENTER_ALIGNMENT;
	}

	public void itemStateChanged(ItemEvent e)
	{
		setBorder(isSelected() ? m_lowered : m_raised);
	}
}
