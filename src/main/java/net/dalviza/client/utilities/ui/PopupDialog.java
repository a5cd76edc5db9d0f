package net.dalviza.client.utilities.ui;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A panel shown as a modal overlay on the window's layered pane, centred.
 */
public class PopupDialog extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLayeredPane layeredPane;

	public PopupDialog(JRootPane rootPane)
	{
		layeredPane = rootPane.getLayeredPane();
	}

	/**
	 * Adds the dialog to the layered pane if needed, centres it and shows it.
	 */
	public void showDialog()
	{
		if (getParent() != layeredPane)
			layeredPane.add(this, JLayeredPane.MODAL_LAYER);
		setSize(getPreferredSize());
		center();
		setVisible(true);
		layeredPane.repaint();
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				onShown();
			}
		});
	}

	/**
	 * Called once the dialog is on screen.
	 */
	protected void onShown()
	{
	}

	/**
	 * Hides and removes the dialog; safe to call again.
	 */
	public void close()
	{
		setVisible(false);
		if (getParent() == layeredPane)
			layeredPane.remove(this);
		layeredPane.repaint();
	}

	public void center()
	{
		setLocation((layeredPane.getWidth() - getWidth()) / 2, (layeredPane.getHeight() - getHeight()) / 2);
	}
}
