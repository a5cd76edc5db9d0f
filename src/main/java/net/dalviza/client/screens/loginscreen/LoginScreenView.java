/*
 * Builds the login screen: a SwixML layout supplies the sign-in components, which are centred in
 * an absolute-layout panel, with a Test Accelerator status strip just below. Clicking the sign-in
 * panel or pressing Enter in either field sends a TESTWIZARD_SIGNIN ActionEvent to the TestWizard,
 * and the exit button sends TESTWIZARD_CLOSE. When initialization tasks are given, a list above
 * the login panel shows one label per task, marked Done or Error as each reports. That list leaves
 * the layered pane once the task list fires its event.
 */
package net.dalviza.client.screens.loginscreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.ScreenLoader;
import net.dalviza.client.screens.iTesterScreen;
import net.dalviza.client.screens.statusscreen.ImagePanel;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.Task;
import net.dalviza.client.utilities.event.TaskList;
import net.dalviza.client.utilities.input.BasicTabOrderPolicy;
import net.dalviza.client.utilities.ui.FontRegistry;

/**
 * View class for the <code>LoginScreen</code>.
 * 
 * The view displays the individual components of the <code>LoginScreen</code>
 * and forwards sign-in and close events to the <code>TestWizard</code>.
 * 
 * @see LoginScreenController
 *
 */
public class LoginScreenView extends iTesterScreen<TestWizard> implements MouseListener, KeyListener {
	private static final long serialVersionUID = 1L;
	private JButton   exitButton;
	private JTextField   loginField;
	private JPasswordField  passwordField;
	private JLabel     loginLabel;
	private JLabel     passwordLabel;
	private JLabel     statusLabel;
	private JLabel     versionLabel;
	private ImagePanel signInPanel;
	protected ImagePanel connPanel;
	private ImagePanel loginPanel;
	private JPanel taStatusPanel;
	/**
	 * Last status passed to setTestAcceleratorStatus; -1 until the first call.
	 */
	private int taStatus = -1;
	
	private JPanel progressPanel;
	private JPanel initStatusPanel;
	private JLabel[] taskLabels;

	public LoginScreenView(Dimension frameSize, final TestWizard wizard, byte id, Task<?>[] initializeTasks, final JLayeredPane layeredPane, TaskList taskList) {
		super(wizard,id);
		setName(id);

		setLayout(new BorderLayout());
		JPanel realPanel = new JPanel();
		// Null layout: every child of realPanel must be placed and sized by hand, as the
		// setLocation and setSize calls below do.
		realPanel.setLayout(null);
		realPanel.setBackground(Color.decode("#eeeeee"));
		add(realPanel);
		
		// The loader is bound to this view, so insert fills loginPanel and the other component
		// fields from the XML by id; on failure the process exits with status 1, since the code
		// below dereferences those fields.
		ScreenLoader loginScreenLoader = new ScreenLoader(this);
		URL url = getClass().getResource(TestResources.getString("loginPanelXMLFile"));
		try {
			loginScreenLoader.insert(url, loginPanel);
		} catch(Exception e) {
			TestWizard.logError(e);
			e.printStackTrace();
			System.exit(1);
		}
		
		statusLabel.setFont(FontRegistry.getRegistry().getFont(
				"Trebuchet MS-16"));
		exitButton.setFont(FontRegistry.getRegistry().getFont(
				"Trebuchet MS-BOLD-14"));
		loginLabel.setFont(FontRegistry.getRegistry().getFont(
				"Trebuchet MS-BOLD-16"));
		passwordLabel.setFont(FontRegistry.getRegistry().getFont(
				"Trebuchet MS-BOLD-16"));
		loginField.setFont(FontRegistry.getRegistry().getFont(
				"Trebuchet MS-PLAIN-13"));

		versionLabel.setText(TestResources.getString("version"));
		
		// Centres loginPanel, which must already have its size from the XML: a 1024x768 frame and
		// a 400x300 panel give location (312, 234).
		loginPanel.setLocation( ((int)frameSize.getWidth()-loginPanel.getWidth())/2, ((int)frameSize.getHeight()-loginPanel.getHeight())/2 );
		
		// Fineout where the loginPanel is stacked.
		// By defining the TestAccelerator status panel to begin 
		// from the leftmost bottom corner of the loginPanel.
		// We define the status panel almost right under the login panel.
		Dimension loginPanelSize = loginPanel.getSize();
		Point loginPanelLcation = loginPanel.getLocation();
		
		taStatusPanel = new JPanel(new BorderLayout());
		// The strip starts 25 px right of the login panel's left edge, directly under its bottom;
		// with the example above it sits at (337, 534), 400 wide and 25 high.
		taStatusPanel.setLocation(loginPanelLcation.x+25, loginPanelLcation.y+loginPanelSize.height);
		taStatusPanel.setSize(loginPanelSize.width, 25);
		taStatusPanel.setBackground(Color.decode("#eeeeee"));
		// This horizontal BoxLayout replaces the BorderLayout given to the constructor;
		// setTestAcceleratorStatus relies on it to line labels up left to right, with glue at the
		// end.
		taStatusPanel.setLayout(new BoxLayout(taStatusPanel, BoxLayout.LINE_AXIS));
		
		realPanel.add(loginPanel);
		realPanel.add(taStatusPanel);
		
		// The view listens to exitButton's mouse events, but mouseClicked reacts only to
		// signInPanel; closing goes to the wizard through the action command.
		exitButton.addMouseListener(this);
		exitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		exitButton.addActionListener(wizard);
		exitButton.setActionCommand("TESTWIZARD_CLOSE");
		
		signInPanel.addMouseListener(this);
		signInPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		Color fgColor = Color.decode(TestResources.getString("loginForegroundColor"));
		exitButton.setForeground(fgColor);
		
		// Tab order is login field, password field, then the sign-in panel.
		BasicTabOrderPolicy policy = new BasicTabOrderPolicy();
		policy.setRootComponent(this);
		policy.addComponent(loginField);
		policy.addComponent(passwordField);
		policy.addComponent(signInPanel);
		
		// Each time the view is shown, focus returns to the login field.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				loginField.requestFocusInWindow();
			}
		});
		
		initStatusPanel = new JPanel();
		initStatusPanel.setOpaque(false);
		
		progressPanel = new JPanel();
		progressPanel.setOpaque(false);
		progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.PAGE_AXIS));
		
		Font initialStatusFont = FontRegistry.getRegistry().getFont(TestResources.getString("initialStatusScreenFont"));
		
		// This local label shadows the statusLabel field; it heads the progress list and is not
		// the login status text.
		JLabel statusLabel = new JLabel(TestResources.getString("initialStatusScreenStatusMessage"));
		statusLabel.setFont(initialStatusFont);
		
		if(initializeTasks != null) {
			progressPanel.setBorder(new EmptyBorder(new Insets(100, 0, 0, 0)));
			progressPanel.add(statusLabel);
			progressPanel.add(Box.createVerticalStrut(16));
			
			taskLabels = new JLabel[initializeTasks.length];
			for(int i = 0; i < initializeTasks.length; i++) {
				final Task<?> task = initializeTasks[i];
				// A null task gets no label and leaves a null slot in taskLabels.
				if(task != null) {
					taskLabels[i] = new JLabel(String.format("%s...", task.getName()));
					taskLabels[i].setFont(initialStatusFont);
					final int index = i;
					// On the task's event the label becomes "name...  Done.", or "name...  Error."
					// in red, judged by wasSuccessful; index is a final copy so the listener can
					// use it.
					task.addEventListener(new GenericEventListener() {
						public void eventOccurred(GenericEvent e) {
							if(task.wasSuccessful()) {
								taskLabels[index].setText(taskLabels[index].getText() + "  Done.");
							} else {
								taskLabels[index].setText(taskLabels[index].getText() + "  Error.");
								taskLabels[index].setForeground(Color.RED);
							}
							invalidate();
						}
					});
					if(taskLabels[i] != null)
						progressPanel.add(taskLabels[i]);
				}
			}
			
			// The popup layer of the frame's layered pane draws the list above the login screen
			// while tasks run.
			layeredPane.add(progressPanel, JLayeredPane.POPUP_LAYER);
			Dimension size = progressPanel.getPreferredSize();
			
			// The list is centred on the login panel, with its bottom 16 px above it, and the 100
			// px top border counts in its height: a 200x180 preferred size with the panel at (312,
			// 234), 400 wide, gives x 412, y 38 and width 1024 - 412 = 612.
			int xLoc = loginPanelLcation.x + (loginPanelSize.width - size.width) / 2;
			progressPanel.setLocation(xLoc, loginPanelLcation.y - size.height - 16);
			progressPanel.setSize(frameSize.width - xLoc, size.height);
			
			taskList.addEventListener(new GenericEventListener() {
				public void eventOccurred(GenericEvent e) {
					layeredPane.remove(progressPanel);
					repaint();
				}
			});
		}
	}
	
	/**
	 * Update the displayed status of the Test Accelerator
	 * @param status 0 shows nothing, 2 shows acceleration as enabled, any other value as not available
	 */
	public void setTestAcceleratorStatus(int status) {
		taStatus = status;
		// Old contents are removed first, so repeated calls replace the labels instead of stacking
		// them; with status 0 the strip stays empty.
		taStatusPanel.removeAll();
		
		if(taStatus != 0) {
			if(taStatus == 2) {
				JLabel taLabel = new JLabel();
				taLabel.setText("Acceleration is enabled");
				taLabel.setForeground(new Color(0x00aa00));
				taLabel.setFont(FontRegistry.getRegistry().getFont("Arial", Font.PLAIN, 18.0f));
				taStatusPanel.add(taLabel);
				taStatusPanel.add(Box.createHorizontalGlue());
			} else {
				URL taWarningIconUrl = getClass().getClassLoader().getResource("resources/ta_warning.png");
				Icon taWarningIcon = new ImageIcon(taWarningIconUrl);
				JLabel taLabel = new JLabel(taWarningIcon);
				JLabel taLabel2 = new JLabel("Acceleration is not available");
				taLabel2.setForeground(new Color(0xaa0000));
				taLabel2.setFont(FontRegistry.getRegistry().getFont("Arial", Font.PLAIN, 18.0f));
				taStatusPanel.add(taLabel);
				taStatusPanel.add(Box.createHorizontalStrut(8));
				taStatusPanel.add(taLabel2);
				taStatusPanel.add(Box.createHorizontalGlue());
			}
		}
	}

	public void resetPassword() {
		passwordField.setText("");
	}

	public void focusLoginField() {
		loginField.grabFocus();
	}

	public void focusPasswordField() {
		passwordField.grabFocus();
	}

	/**
	 * Removing the key listeners stops Enter from triggering sign-in while disabled; hiding
	 * signInPanel also blocks clicks.
	 */
	public void disableButtons() {
		loginField.removeKeyListener(this);
		loginField.setBackground(Color.decode("#dddddd"));
		passwordField.removeKeyListener(this);
		passwordField.setBackground(Color.decode("#dddddd"));
		loginField.setEnabled(false);
		passwordField.setEnabled(false);
		signInPanel.setVisible(false);
	}

	public void enableButtons() {
		// Removing before adding keeps at most one copy of this listener per field however often
		// this runs, so one Enter sends one sign-in event.
		loginField.removeKeyListener(this);
		loginField.addKeyListener(this);
		loginField.setBackground(Color.WHITE);
		passwordField.removeKeyListener(this);
		passwordField.addKeyListener(this);
		passwordField.setBackground(Color.WHITE);
		loginField.setEnabled(true);
		passwordField.setEnabled(true);
		signInPanel.setVisible(true);
	}

	public void clear() {
		loginField.setText("");
		passwordField.setText("");
	}

	public void setStatus(String message) {
		statusLabel.setText(message);
	}

	public String getUsername() {
		return loginField.getText();
	}

	public String getPassword() {
		// JPasswordField returns a char array, which is turned into a String here.
		return new String(passwordField.getPassword());
	}

	public void mouseClicked(MouseEvent e) {
		// Only clicks on signInPanel count; a click from exitButton is ignored here.
		if(e.getSource()==signInPanel) {
			controller.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "TESTWIZARD_SIGNIN"));
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// Enter in either field moves focus to the sign-in panel and sends the same sign-in
		// command as a click.
		if(e.getKeyCode()==KeyEvent.VK_ENTER) {
			signInPanel.requestFocus();
			controller.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "TESTWIZARD_SIGNIN"));
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
