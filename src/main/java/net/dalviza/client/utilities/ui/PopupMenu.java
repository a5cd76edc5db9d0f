package net.dalviza.client.utilities.ui;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A drop-down list of MenuItems on the layered pane. A click outside it hides it and reports
 * the menu as canceled; picking an item hides it without that report.
 */
public class PopupMenu
{
	private final JLayeredPane layeredPane;
	private final Point location;
	private final JPanel menu = new JPanel();
	private final JPanel catcher = new JPanel();
	private final List<PopupMenuListener> listeners = new ArrayList<PopupMenuListener>();

	public PopupMenu(JLayeredPane layeredPane, Point location)
	{
		this.layeredPane = layeredPane;
		this.location = location;
		menu.setLayout(new BoxLayout(menu, BoxLayout.PAGE_AXIS));
		catcher.setOpaque(false);
		catcher.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				hide();
				for (PopupMenuListener listener : new ArrayList<PopupMenuListener>(listeners))
					listener.popupMenuCanceled(new PopupMenuEvent(PopupMenu.this));
			}
		});
	}

	public void addPopupMenuListener(PopupMenuListener l)
	{
		listeners.add(l);
	}

	public void setBorderColor(Color c)
	{
		menu.setBorder(BorderFactory.createLineBorder(c));
	}

	/**
	 * Adds an item at the top when prepend is true, else at the bottom.
	 */
	public void add(MenuItem item, boolean prepend)
	{
		item.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, item.getPreferredSize().height));
		item.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				hide();
			}
		});
		menu.add(item, prepend ? 0 : -1);
	}

	public void show()
	{
		catcher.setBounds(0, 0, layeredPane.getWidth(), layeredPane.getHeight());
		menu.setSize(menu.getPreferredSize());
		menu.setLocation(location);
		layeredPane.add(catcher, JLayeredPane.POPUP_LAYER);
		layeredPane.add(menu, JLayeredPane.POPUP_LAYER, 0);
		layeredPane.revalidate();
		layeredPane.repaint();
	}

	/**
	 * Removes the menu; does nothing when it is not shown.
	 */
	public void hide()
	{
		if (menu.getParent() == null)
			return;
		layeredPane.remove(menu);
		layeredPane.remove(catcher);
		layeredPane.repaint();
	}
}
