/*
 * Draws one row of the status list for a single QuestionStatus: its status id on the left, a
 * coloured status phrase in the centre, and a checkmark image on the right when the question is
 * bookmarked. update() derives all visible state from the status together with the highlighted and
 * alternateRow flags, and each setter calls it only when its value actually changes. Clicks are
 * turned into ActionEvents for the registered ActionListeners, but the mouse listener is attached
 * only while the question is accessible and the row is enabled.
 */
package net.dalviza.client.screens.statusscreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.dalviza.client.WizardController;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;

/**
 * Row Panel is only a viewer for QuestionStatus.  
 * It, and the Status Screen, should never modify the status quo through this panel.
 *
 */
public class RowPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	protected WizardController controller;
	
	private JPanel itemNumberPanel;
	private JPanel itemStatusPanel;
	private JPanel bookmarkStatusPanel;

	private JLabel statusLabel;
	private ImagePanel reviewLabel;
	
	private Color backgroundColor;
	/**
	 * Shared by every row, and used both by update() when highlighted is true and by
	 * highlighted().
	 */
	protected static Color highlightedColor = new Color (190,190,230);
	/**
	 * Loaded from a resources folder next to this class; ImagePanel blocks until the image is
	 * fully loaded and sizes itself to it.
	 */
	private Image checkmark = (new ImageIcon(this.getClass().getResource("resources/checkmark.gif"))).getImage();

	private boolean alternateRow = false;
	private boolean highlighted = false;
	private QuestionStatus status;
	
	ArrayList<ActionListener> actionListeners;
	private MouseListener mouseListener = null;
	
	private static String NotAnsweredLiteral = "Unanswered";
	private static String AnsweredLiteral = "Answered";
	private static String NotViewedLiteral = "Not Yet Viewed";
	private static String NotAccessibleLiteral = "Not Accessible";
	
	public RowPanel (QuestionStatus status, WizardController controller) {
		actionListeners = new ArrayList<ActionListener>(1);
		setLayout (new BorderLayout());
		this.status = status;
		// This reads only status and isEnabled(), so it does not depend on the child components
		// built below.
		updateMouseListener();
		setMaximumSize (new Dimension (600, 30));

		//JLabel for the item number/label:
		JLabel numberLabel = new SmoothLabel (this.status.getStatusId());
		numberLabel.setOpaque(false); //so we can see the background of the row
		numberLabel.setFont (FontRegistry.getRegistry().getFont("Arial", Font.PLAIN, 18.0F));
		itemNumberPanel = new JPanel();
		itemNumberPanel.setOpaque(false); //so you can see the color of the stripe
		itemNumberPanel.setPreferredSize (new Dimension (100, 30));
		itemNumberPanel.add(numberLabel);
		add (itemNumberPanel, BorderLayout.WEST);
		
		statusLabel = new SmoothLabel (NotViewedLiteral);
		statusLabel.setForeground (Color.decode(TestResources.getString("notViewedLiteralColor")));
		statusLabel.setFont (FontRegistry.getRegistry().getFont("Arial", Font.PLAIN, 18.0F));
		statusLabel.setOpaque(false);
		itemStatusPanel = new JPanel ();
		itemStatusPanel.setPreferredSize (new Dimension (400, 30));
		itemStatusPanel.setOpaque (false);
		itemStatusPanel.add(statusLabel);		
		add (itemStatusPanel, BorderLayout.CENTER);
		
		reviewLabel = new ImagePanel (checkmark);
		reviewLabel.setVisible (false);
		reviewLabel.setOpaque (false);
		bookmarkStatusPanel = new JPanel();
		bookmarkStatusPanel.setOpaque (false);
		bookmarkStatusPanel.add (reviewLabel);
		bookmarkStatusPanel.setPreferredSize (new Dimension (100, 30));
		add (bookmarkStatusPanel, BorderLayout.EAST);
		// Replaces the placeholder text and colour set above with values derived from the real
		// status, and also sets the background, the checkmark and the cursor.
		update();
	}
	
	public void addActionListener(ActionListener actionListener) {
		actionListeners.add(actionListener);
	}
	public void removeActionListener(ActionListener actionListener) {
		actionListeners.remove(actionListener);
	}
	
	public int getIndex() {
		return status.getIndex();
	}
	
	public QuestionStatus getQuestionStatus() {
		return status;
	}
	
	public void setQuestionStatus(QuestionStatus status) {
		// QuestionStatus.equals compares only the viewed, bookmarked, answered and accessible
		// flags, so a new status with the same flags is ignored and nothing is updated.
		if (this.status == null || !this.status.equals (status)) {
			// A row stays tied to one question: the replacement must keep the same item id, status
			// id and index, or IllegalArgumentException is thrown.
			if (!status.getItemId().equals(this.status.getItemId()) || 
			!status.getStatusId().equals(this.status.getStatusId()) || 
			status.getIndex() != this.status.getIndex()) {
				throw new IllegalArgumentException();
			}
			this.status = status;
			update();
		}
	}
	
	public boolean isHighlighted () {
		return highlighted;
	}
	
	public void setHighlighted (boolean highlighted) {
		if (this.highlighted != highlighted) {
			this.highlighted = highlighted;
			update();
		}
	}
	
	public boolean isAlternateRow() {
		return alternateRow;
	}

	public void setAlternateRow(boolean b) {
		if (this.alternateRow != b) {
			this.alternateRow = b;
			update();
		}		
	}

	private void update() { //refreshes the label, colors, bookmark and cursor from the current state
		StringBuilder sb = new StringBuilder();
		
		// The colour is set in stages and the last setForeground wins; for example, a viewed,
		// unanswered, inaccessible question first gets the unanswered colour, then the not-viewed
		// colour below, and shows "Unanswered (Not Accessible)".
		if (!status.isViewed() || !status.isAccessible()) {
			statusLabel.setForeground (Color.decode(TestResources.getString("notViewedLiteralColor")));
		}
		
		if (!status.isViewed()) {
			sb.append (NotViewedLiteral);
		}
		else if (!status.isAnswered()) {
			sb.append (NotAnsweredLiteral);
			statusLabel.setForeground (Color.decode(TestResources.getString("unansweredLiteralColor")));
		}
		else { //everything's fine...
			sb.append (AnsweredLiteral);
			statusLabel.setForeground (Color.decode(TestResources.getString("answeredLiteralColor")));
		}

		//inaccessible questions are marked as such in the status text.
		if (!status.isAccessible()) {
			sb.append(" (");
			sb.append (NotAccessibleLiteral);
			sb.append(")");
			statusLabel.setForeground (Color.decode(TestResources.getString("notViewedLiteralColor")));
		}
		
		statusLabel.setText(sb.toString());
		
		// Highlighting takes precedence over striping; otherwise rows alternate between a pale
		// lavender (244,244,255) and white.
		if (highlighted) {
			setBackground(highlightedColor);
		}
		else if (!alternateRow) {
			setBackground (new Color (244, 244, 255));
		}
		else {
			setBackground (new Color (255, 255, 255));
		}
		
		reviewLabel.setVisible (status.isBookmarked());
		// The cursor tracks accessibility on every update, while the click listener changes only
		// through updateMouseListener.
		setCursor (status.isAccessible() ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
	}
	
	/**
	 * Changes the enabled state and refreshes the click listener.
	 */
	public void setEnabled(boolean enabled) {
		// Acts only on a real change, then attaches or detaches the click listener to match the
		// new state.
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			updateMouseListener();
		}
	}
	
	/**
	 * Called from the constructor and from setEnabled. A single MouseAdapter is created once and
	 * kept in mouseListener so that it can be removed later; null means no listener is attached.
	 */
	private void updateMouseListener() {
		if (status.isAccessible() && isEnabled()) { //respond to clicks if question is accessible and row enabled
			if (mouseListener == null) {
				mouseListener = new MouseAdapter() {
					public void mouseClicked (MouseEvent e) {
						// The event's source is this row and its command is "click", with the
						// mouse event's time and modifiers carried over.
						ActionEvent actionEvent = new ActionEvent (RowPanel.this, ActionEvent.ACTION_PERFORMED, "click", e.getWhen(), e.getModifiers());
						
						// Listeners must not be added or removed from inside actionPerformed,
						// because the ArrayList iterator would then throw
						// ConcurrentModificationException.
						Iterator<ActionListener> i = actionListeners.iterator();
						while (i.hasNext()) {
							ActionListener actionListener = i.next();
							actionListener.actionPerformed(actionEvent);
						}
					}
				};
				addMouseListener(mouseListener);
			}
		}
		else { //take away the listener if it was there:
			if (mouseListener != null) {
				removeMouseListener(mouseListener);
			}
			mouseListener = null;		
		}
	}
	
	
	/**
	 * Paints the highlight colour without changing the highlighted flag, so the next update(), for
	 * example from unhighlighted(), restores the background the flags call for.
	 */
	public void highlighted() {
		setBackground (highlightedColor);
	}
	
	
	public void unhighlighted() {
		update();
	}
}
