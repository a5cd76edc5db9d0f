/*
 * Shows the highlight colour while the mouse is over the label and restores the last colour given
 * to setBackground when it leaves. Each click sends the listeners, in the order added, an
 * ActionEvent whose command is the label text.
 */
package net.dalviza.client.utilities.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * One row of a PopupMenu: highlighted under the mouse, firing its listeners on a click.
 */
public class MenuItem extends JLabel
{
	private static final long serialVersionUID = 1L;

	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private Color highlightColor;
	private Color normalColor;

	public MenuItem(String text)
	{
		super(text);
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				// With no highlight colour set, hovering leaves the background as it is.
				if (highlightColor != null)
					MenuItem.super.setBackground(highlightColor);
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				// Calls the superclass directly so the override does not overwrite normalColor.
				// Before any setBackground call, this sets the background to null.
				MenuItem.super.setBackground(normalColor);
			}

			@Override
			public void mouseClicked(MouseEvent e)
			{
				ActionEvent event = new ActionEvent(MenuItem.this, ActionEvent.ACTION_PERFORMED, getText());
				// Iterates over a copy, so a listener may add listeners during the click.
				for (ActionListener listener : new ArrayList<ActionListener>(listeners))
					listener.actionPerformed(event);
			}
		});
	}

	/**
	 * Adds a listener for clicks; null is ignored.
	 */
	public void addActionListener(ActionListener l)
	{
		if (l != null)
			listeners.add(l);
	}

	@Override
	public void setBackground(Color bg)
	{
		// This is the colour that mouseExited restores.
		normalColor = bg;
		super.setBackground(bg);
	}

	public void setHighlightColor(Color highlightColor)
	{
		this.highlightColor = highlightColor;
	}
}
