package net.dalviza.client.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;
import net.dalviza.client.utilities.ui.Separator;

/**
 * Provides the tools necessary to support a "popup screen". This also handles
 * operations like drag and close so that tools added to this screen follow the
 * paradigms of the desktop environment.
 */
public class PopupScreen extends JPanel implements MouseListener, MouseMotionListener, FocusableTool, DisposableTool {
	private static final long serialVersionUID = 1L;

	/** Toolcomponent being shown */
	private JComponent toolComponent;
	/** Controller for shortcut keystrokes */
	private KeyboardShortcutManager shortcutManager;
	/** Panel of popup */
	private JPanel closePanel;

	private JButton closeButton;

	/** Color of the panel */
	private Color closePanelColor;
	/** Color of the panel when focus is lost */
	private Color closePanelUnfocusedColor;
	/** Color of the button foreground */
	private Color closePanelButtonColor;
	/** Color of the button foreground when focus is lost */
	private Color closePanelButtonUnfocusedColor;
	/** State fo whether the popup has focus */
	private boolean focused = false;
	/** A listener to trap button presses if necessary to handle */
	private ActionListener closeButtonListener = null;
	/** Record of start-point when starting a drag */
	private Point dragPoint;

	/**
	 * Everything, including the shortcut registration, is set up during construction.
	 */
	public PopupScreen(JComponent toolComponent, KeyboardShortcutManager shortcutManager) {
		this.toolComponent = toolComponent;
		this.shortcutManager = shortcutManager;

		initComponents();
	}

	@Override
	public void disposeTool() {
		// Undoes the registration made in initComponents, then disposes the shown component if it
		// supports it before detaching it.
		shortcutManager.unregisterComponent(this);
		if (toolComponent instanceof DisposableTool) {
			((DisposableTool) toolComponent).disposeTool();
		}
		remove(toolComponent);
	}

	public ActionListener getCloseButtonListener() {
		return closeButtonListener;
	}

	public void setCloseButtonListener(ActionListener closeButtonListener) {
		this.closeButtonListener = closeButtonListener;
	}

	/**
	 * Layouts that honor maximum size never stretch the popup past its preferred size.
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public void setFocused(boolean focused) {
		// Repeated calls with the same state do nothing. Colors, child focus and shortcut level
		// change only on a real transition.
		if (focused != this.focused) {
			this.focused = focused;

			updateColors();

			// A component that is not focus-aware is given keyboard focus only on gaining focus.
			// Nothing is done on losing it.
			if (toolComponent instanceof FocusableTool) {
				((FocusableTool) toolComponent).setFocused(focused);
			} else {
				if (focused) {
					toolComponent.grabFocus();
				}
			}

			// Shortcuts stay registered while unfocused but drop to background level.
			shortcutManager.setActiveLevel(this, focused ? KeyboardShortcutManager.ACTIVE : KeyboardShortcutManager.BACKGROUND);
		}
	}

	/**
	 * Determine if the Tool currently has focus.
	 * 
	 * @return Focus state of the Tool
	 */
	public boolean isFocused() {
		return focused;
	}

	/**
	 * Updates the colors based on the current focus state
	 */
	private void updateColors() {
		if (focused) {
			closePanel.setBackground(closePanelColor);
			closeButton.setForeground(closePanelButtonColor);
		} else {
			closePanel.setBackground(closePanelUnfocusedColor);
			closeButton.setForeground(closePanelButtonUnfocusedColor);
		}
	}

	/**
	 * Ensures that the location specified is within the bounds of the parent
	 * panel and corrects the value so that it will stay on-screen
	 * 
	 * @param loc
	 *            Location to ensure
	 */
	private Point ensureOnScreen(Point loc) {
		// Clamps each coordinate to the range 0 to (parent size − popup size). For example, parent
		// 800 wide, popup 300, x = 520 gives 500. If the popup is larger than the parent, the edge
		// is pinned at 0.
		Dimension parentSize = getParent().getSize();
		Dimension size = getSize();

		loc.x = Math.max(0, Math.min(parentSize.width - size.width, loc.x));
		loc.y = Math.max(0, Math.min(parentSize.height - size.height, loc.y));

		return loc;
	}

	/**
	 * Support method for initializing the display components
	 */
	public void initComponents() {
		setOpaque(true);
		setBackground(new Color(255, 255, 255, 255));
		setAlignmentX(0.0f);

		// Each color string must be decodable by Color.decode, or it throws NumberFormatException.
		closePanelColor = Color.decode(TestResources.getString("closePanelColor"));
		closePanelUnfocusedColor = Color.decode(TestResources.getString("closePanelUnfocusedColor"));
		closePanelButtonColor = Color.decode(TestResources.getString("closePanelButtonColor"));
		closePanelButtonUnfocusedColor = Color.decode(TestResources.getString("closePanelButtonUnfocusedColor"));

		closeButton = new JButton("Close");
		closeButton.setContentAreaFilled(false);
		closeButton.setFocusPainted(false);
		closeButton.setBorderPainted(false);

		Map<TextAttribute, Object> attributeMap = new HashMap<TextAttribute, Object>();
		attributeMap.put(TextAttribute.FAMILY, "SansSerif");
		attributeMap.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR);
		attributeMap.put(TextAttribute.SIZE, 16.0f);

		closeButton.setFont(new Font(attributeMap));
		closeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		closeButton.setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 5));

		closePanel = new JPanel();
		closePanel.setLayout(new BoxLayout(closePanel, BoxLayout.LINE_AXIS));        
		closePanel.add(Box.createHorizontalGlue());
		closePanel.add(closeButton);

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));  

		this.add(closePanel);
		this.add(new Separator(true));
		this.add(toolComponent);     

		this.setBorder(BorderFactory.createLineBorder(Color.black, 2));


		// A close listener, when set, replaces the default hide. That listener must hide the popup
		// itself if that is wanted.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if( closeButtonListener == null ) {
					setVisible(false);
				}
				else {
					closeButtonListener.actionPerformed(ae);
				}
			}
		});

		addMouseListener(this);
		addMouseMotionListener(this);

		// The popup starts unfocused, so this applies the unfocused colors.
		updateColors();

		shortcutManager.registerComponent(this, "Popup");
		// Ctrl+F4 hides only the focused popup and does not consult the close listener.
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (focused) {
					setVisible(false);
				}
			}
		});

		// Ctrl+arrow keys nudge the popup 2 pixels, clamped to stay inside the parent.
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLocation(ensureOnScreen(new Point(getX() - 2, getY())));
			}
		});

		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLocation(ensureOnScreen(new Point(getX() + 2, getY())));
			}
		});

		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLocation(ensureOnScreen(new Point(getX(), getY() - 2)));
			}
		});

		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLocation(ensureOnScreen(new Point(getX(), getY() + 2)));
			}
		});
	}

	@Override
	public void mouseClicked(MouseEvent e) {     
	}

	@Override
	public void mouseEntered(MouseEvent e) {     
	}

	@Override
	public void mouseExited(MouseEvent e) {     
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// The press point is kept in popup coordinates. Because the popup follows the pointer,
			// this point stays under it, and each drag event's offset from it is the movement
			// since the last event.
			dragPoint = e.getPoint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			dragPoint = null;
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Dragging moves the popup only after a left-button press on the popup itself.
		if (dragPoint != null) {
			Point p = e.getPoint();
			Point loc = this.getLocation();
			Dimension size = this.getSize();
			Dimension pSize = this.getParent().getSize();

			// The popup is clamped so its left and top edges stay within the parent's width and
			// height minus the popup size, and are pinned at 0 if the popup is larger than the parent.
			this.setLocation(Math.max(0, Math.min(pSize.width - size.width, loc.x + (p.x - dragPoint.x))),
					Math.max(0, Math.min(pSize.height - size.height, loc.y + (p.y - dragPoint.y))));
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {     
	}
}
