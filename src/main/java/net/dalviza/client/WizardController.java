package net.dalviza.client;

import java.awt.Cursor;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.dalviza.client.messages.MessageLiterals;
import net.dalviza.client.messages.MessageOptions;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.messages.YesNoMessageHandler;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.misc.SessionLoginDialog;
import net.dalviza.client.screens.misc.WaitPane;
import net.dalviza.client.screens.testpanel.TestPanelController;
import net.dalviza.client.utilities.FocusKiller;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.event.Task;
import net.dalviza.client.utilities.java.JavaUtil;

/**
 * This class is used by the individual test session screens to interact with
 * the host Wizard. This provides a clean interface between the main Wizard
 * container (TestWizard) and individual screens.
 *
 */
public class WizardController {

	/** Logger for this class. */
	private static Logger logger = Logger.getLogger(WizardController.class.getName());

	/** The TestWizard object. */
	private TestWizard wizard;

	/** A reference to the test panel controller. */
	private TestPanelController testPanel;

	/** Displays a wait pane. */
	private WaitPane waitPane;

	/** This dialog is used to allow the administrator to login. */
	private SessionLoginDialog proctorLogin;

	/** The command key and esc listener. */
	private KeyboardDispatcher myKeyboardDispatcher;
	private FocusKiller focusKiller;

	/**
	 * Initialize the controller.
	 *
	 * @param wizard
	 *            The test wizard.
	 */
	public WizardController(TestWizard wizard) {
		this.wizard = wizard;
		// One dispatcher instance is kept for the controller's lifetime so that disableKeyboard
		// removes the same object enableKeyboard added.
		myKeyboardDispatcher = new KeyboardDispatcher();
	}

	/**
	 * Save the test panel controller for later access.
	 *
	 * @param testPanel
	 *            The test panel controller.
	 */
	public void setTestPanel(TestPanelController testPanel) {
		this.testPanel = testPanel;
	}

	/**
	 * Get a pointer to the test panel controller.
	 *
	 * @return The test panel controller.
	 */
	public TestPanelController getTestPanel() {
		return testPanel;
	}

	/**
	 * Get a pointer to the server interface.
	 *
	 * @return The server interface.
	 */
	public ServerInterface getServerInterface() {
		return wizard.getServerInterface();
	}

	/**
	 * Get a list of part labels available for use.
	 *
	 * @return List of parts as <code>List</code>
	 */
	public List<String> getPartLabels() {
		return wizard.getPartLabels();
	}

	/**
	 * Get the session resources for a part label.
	 *
	 * @param partLabel
	 *            Part label
	 * @return A SessionResources object.
	 */
	public SessionResources getSessionResources(String partLabel) {
		return wizard.getSessionResources(partLabel);
	}

	/**
	 * Get the profile properties for this administrator.
	 *
	 * @return The profile properties.
	 */
	public ProfileProperties getProfilePropertes() {
		return wizard.getProfileProperties();
	}

	/**
	 * Get the current session resources.
	 *
	 * @return The current session resources.
	 */
	public SessionResources getCurrentSessionResources() {
		return wizard.getCurrentSessionResources();
	}

	/**
	 * Return an ImageIcon, or null if the path was invalid.
	 *
	 * @param path
	 *            the resource path
	 * @param description
	 *            a description of the icon, or null
	 * @return The image icon.
	 */
	public static ImageIcon createImageIcon(String path, String description) {
		// Class.getResource resolves a path without a leading "/" relative to this class's
		// package, and returns null when nothing is found.
		URL imgURL = WizardController.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		}
		return null;
	}

	/**
	 * Stop any text-to-speech audio that is playing.
	 */
	public void stopTTSAudio() {
		wizard.stopTTSAudio();
	}

	/**
	 * Show the indicated screen, specified either by screen ID or screen name.
	 *
	 * @param screenNameOrID
	 *            Screen ID or screen name to be displayed.
	 */
	public void showScreen(String screenNameOrID) {
		wizard.showScreen(screenNameOrID);
	}

	/**
	 * Set the visible screen.
	 *
	 * @param screenNameOrID
	 *            Name of the screen or its ID.
	 * @param focusScreen
	 *            At times you show the screen, but you don't want the focus, in
	 *            which case this will be false.
	 */
	public void showScreen(String screenNameOrID, boolean focusScreen) {
		wizard.showScreen(screenNameOrID, focusScreen);
	}

	/**
	 * Change to cursor of the test session window.
	 *
	 * @param cursor
	 *            The cursor to use.
	 */
	public void setWindowCursor(Cursor cursor) {
		wizard.wizardWindow().setCursor(cursor);
	}

	/**
	 * Restore the cursor to its default.
	 */
	public void setDefaultWindowCursor() {
		setWindowCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Set the focus traversal policy used.
	 *
	 * @param policy
	 *            The focus traversal policy.
	 */
	public void setFocusTraversalPolicy(FocusTraversalPolicy policy) {
		wizard.wizardWindow().setFocusTraversalPolicy(policy);
	}

	/**
	 * Used to return from various support screens.
	 */
	public void backToTest() {
		// Re-registers the key dispatcher that showStagingScreen removes. testPanel must have been
		// set through setTestPanel first, or this throws.
		enableKeyboard();
		wizard.getTestEngine().statusScreenClosed();
		showScreen(testPanel.getName());
	}

	/**
	 * Send the workstation log to the server, showing the wait pane until the
	 * task reports back.
	 */
	public void submitReadinessResults() {
		JavaUtil.logInfo(logger, "Showing wait pane.");
		// The wait pane goes up before the log task is requested, so it covers the window for the
		// whole send.
		showWaitPane();
		final Task t = getServerInterface().sendWorkstationLog();
		t.setNotifyOnEventDispatch(true);
		t.addEventListener(new GenericEventListener() {
			public void eventOccurred(GenericEvent e) {
				JavaUtil.logInfo(logger, "Hiding wait pane.");
				// Runs on every event from the task, success or not, so the wait pane is always
				// taken down.
				hideWaitPane();

				if (t.wasSuccessful()) {
				}
			}
		});
	}

	/**
	 * Return to the test selection screen.
	 */
	public void showStagingScreen() {
		JavaUtil.logInfo(logger, "Showing the staging screen.");
		/*
		 * Stop intercepting command keys while the staging screen is shown.
		 */
		disableKeyboard();
		wizard.showScreen((byte) 2);
	}

	/**
	 * Show the wait pane covering the main window.
	 */
	public void showWaitPane() {
		SwingWorker.invokeAndWait(new Runnable() {
			public void run() {
				// The pane is built on first use and reused by every later call.
				if (waitPane == null) {
						waitPane = new net.dalviza.client.screens.misc.WaitPane(
							net.dalviza.client.properties.TestResources.getString("waitPaneMessage"));
				}

				// Installing it as the glass pane lays it over the whole frame content, where it
				// can block input to the screens underneath.
				wizard.wizardWindow().setGlassPane(waitPane);
				waitPane.setVisible(true);
			}
		});
	}

	/**
	 * Hide the wait pane covering the main window.
	 */
	public void hideWaitPane() {
		SwingWorker.invokeAndWait(new Runnable() {
			public void run() {
				JFrame wizWin = wizard.wizardWindow();
				// Returns early when some other component is the glass pane, so a different
				// overlay is never removed here.
				if (wizWin.getGlassPane() != waitPane) {
					return;
				}

				// An empty, non-opaque panel replaces the wait pane, which detaches it from the
				// frame; non-opaque keeps the placeholder from painting over the content.
				JPanel dummyPane = new JPanel();
				dummyPane.setOpaque(false);
				wizWin.setGlassPane(dummyPane);
				wizWin.getGlassPane().setVisible(false);
				if (waitPane != null) {
					waitPane.setVisible(false);
				}
			}
		});
	}

	/**
	 * Show the proctor login dialog.
	 */
	public void showProctorLogin() {
		// The proctor dialog is created once and reused for later logins.
		if (proctorLogin == null) {
			proctorLogin = new SessionLoginDialog(this);
		}

		JavaUtil.logInfo(logger, "Showing proctor login screen.");
		proctorLogin.showDialog(net.dalviza.client.properties.TestResources.getString("proctorPasswordPrompt"),
			new SessionLoginDialog.Validator() {

				// The typed password argument is not used here; validateProctorPassword reads the
				// password back from the dialog.
				public void validate(String password) {
					validateProctorPassword();
				}

				// Cancelling closes the dialog and returns to the login screen.
				public void exit() {
					hideProctorLogin();
					showLoginScreen();
				}
			});

		proctorLogin.center();
	}

	/**
	 * Hide the proctor login overlay dialog.
	 */
	public void hideProctorLogin() {
		if (proctorLogin != null) {
			proctorLogin.close();
		}
	}

	/**
	 * Validate the proctor password. If valid, hide the proctor login and go on
	 * to the session password check. If invalid, notify the user.
	 */
	public void validateProctorPassword() {
		String pwd;
		// A NullPointerException while reading the password is logged, and the password is treated
		// as empty, which the check below rejects.
		try {
			pwd = proctorLogin.getPassword();
		} catch (NullPointerException e) {
			TestWizard.logError(e);
			pwd = "";
		}
		// An empty password is rejected without asking the wizard.
		if (pwd.equals("") || !wizard.validateProctorPwd(pwd)) {
			proctorLogin
				.setStatus(net.dalviza.client.properties.TestResources.getString("invalidProctorPassword"));
			// On failure the dialog stays open with a status message and a cleared field, so the
			// proctor can retry.
			proctorLogin.resetPassword();
			JavaUtil.logWarning(logger, "Invalid proctor credentials.");
		} else {
			JavaUtil.logInfo(logger, "Proctor password is valid: Start to download the test.");
			// The proctor dialog is closed before the session check, which may open a second login
			// dialog.
			hideProctorLogin();
			checkSessionPassword();
		}
	}

	/**
	 * Check for a session password. Ask for a password if one is required.
	 */
	public void checkSessionPassword() {
		if (wizard.getCurrentSessionResources().requirePassword()) {
			final SessionLoginDialog dlg = new SessionLoginDialog(this);
			dlg.showDialog(net.dalviza.client.properties.TestResources.getString("sessionPasswordPrompt"),
				new SessionLoginDialog.Validator() {

					public void validate(String password) {
						// The typed password is lowercased and then compared exactly, so it only
						// matches a stored password held in lower case.
						if (!password.toLowerCase().equals(
							wizard.getCurrentSessionResources().getPassword())) {
							dlg.setStatus(net.dalviza.client.properties.TestResources
								.getString("invalidSessionPassword"));
							dlg.resetPassword();
							JavaUtil.logWarning(logger, "Invalid session password.");
						} else {
							dlg.close();
							// The test download starts only after the correct session password
							// closes the dialog.
							wizard.downloadAndConstructTest(false);
						}
					}

					public void exit() {
						dlg.close();
						showLoginScreen();
					}
				});
		} else {
			// With no session password required, the download starts at once.
			wizard.downloadAndConstructTest(false);
		}
	}

	/**
	 * Get the test window.
	 *
	 * @return JFrame
	 */
	public JFrame getWizardWindow() {
		return wizard.wizardWindow();
	}

	/**
	 * Close the test session and exit the wizard.
	 */
	public void closeWindow() {
		TestWizard.exitWizard();
	}

	/**
	 * Merely exit the test.
	 */
	public void exitTest() {
		JavaUtil.logInfo(logger, "Test is completed.");
		wizard.showStagingScreen();
	}

	/**
	 * Show a Yes/No message.
	 *
	 * @param messageType
	 *            The message type.
	 * @param msgHandler
	 *            Agent to handle the response.
	 */
	public void showYesNoMessage(final short messageType, final YesNoMessageHandler msgHandler) {
		showYesNoMessage(MessageLiterals.getMessageLiteral(messageType), msgHandler);
	}

	/**
	 * Show a Yes/No message.
	 *
	 * @param messageDisplayResources
	 *            The Wizard display resources.
	 * @param msgHandler
	 *            Agent to handle the response.
	 */
	public void showYesNoMessage(String messageDisplayResources, final YesNoMessageHandler msgHandler) {
		wizard.showYesNoMessage(messageDisplayResources, msgHandler);
	}

	/**
	 * Show an OK message.
	 *
	 * @param messageType
	 *            The message type.
	 * @param msgHandler
	 *            Agent to handle the response.
	 */
	public void showOkMessage(final short messageType, final OkMessageHandler msgHandler) {
		showOkMessage(MessageLiterals.getMessageLiteral(messageType), msgHandler);
	}

	/**
	 * Show an OK message.
	 *
	 * @param messageDisplayResources
	 *            The Wizard display resources.
	 * @param msgHandler
	 *            Agent to handle the response.
	 */
	public void showOkMessage(String messageDisplayResources, final OkMessageHandler msgHandler) {
		wizard.showOkMessage(messageDisplayResources, msgHandler);
	}

	/**
	 * Show a proctor message.
	 *
	 * @param messageOptions
	 *            The Wizard message options.
	 */
	public void showMessage(final MessageOptions messageOptions) {
		wizard.showMessage(messageOptions);
	}

	/**
	 * Show a proctor message.
	 *
	 * @param messageType
	 *            The message type.
	 * @param messageOptions
	 *            The Wizard message options.
	 */
	public void showMessage(final short messageType, final MessageOptions messageOptions) {
		// This overwrites the message on the caller's MessageOptions object before it is shown.
		messageOptions.setMessage(MessageLiterals.getMessageLiteral(messageType));
		showMessage(messageOptions);
	}

	/**
	 * Hide a proctor message.
	 */
	public void hideMessagePanel() {
		wizard.hideMessagePanel();
	}

	/**
	 * Exit the test wizard.
	 */
	public void exitTestWizard() {
		TestWizard.exitWizard();
	}

	/**
	 * Show the login screen.
	 */
	public void showLoginScreen() {
		wizard.displayLogin();
	}

	/**
	 * Download the formula sheet for the current session.
	 *
	 * @param destHTML
	 *            The output file.
	 * @return Path to open.
	 */
	public String downloadFormulaSheet(String destHTML) {
		return wizard.downloadHTMLFormulaSheets(destHTML);
	}

	/**
	 * Pass a session open request on to the wizard.
	 *
	 * @param space
	 *            passed to the wizard
	 * @param moveToBaseZoom
	 *            passed to the wizard
	 */
	public void openSession(String space, boolean moveToBaseZoom) {
		wizard.openSession(space, moveToBaseZoom);
	}

	/**
	 * Get the label for the test session.
	 *
	 * @return The session label.
	 */
	public String getSessionName() {
		return wizard.getCurrentSessionResources().getPartLabel();
	}

	/**
	 * Clear all the display resources from the wizard.
	 */
	public void clearResources() {
		wizard.clearResources();
	}

	/**
	 * Get the pencil cursor.
	 *
	 * @return The cursor.
	 */
	public Cursor getPencilCursor() {
		return TestWizard.pencilCursor;
	}

	/**
	 * Restore the default cursor on the test window.
	 */
	public void changeToDefaultCursor() {
		wizard.wizardWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Turn the keyboard on.
	 */
	public void enableKeyboard() {
		// Registered once, however often the test panel is shown again.
		disableKeyboard();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(myKeyboardDispatcher);
		// In kiosk mode the test is paused when its window loses the focus.
		if (TestWizard.isKioskMode()) {
			focusKiller = new FocusKiller(this);
			wizard.wizardWindow().addWindowFocusListener(focusKiller);
		}
	}

	/**
	 * Turn the keyboard off.
	 */
	public void disableKeyboard() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
			.removeKeyEventDispatcher(myKeyboardDispatcher);
		wizard.wizardWindow().removeWindowFocusListener(focusKiller);
	}

	/**
	 * Get the dalviZa Wizard object.
	 *
	 * @return The current TestWizard.
	 */
	public TestWizard getTestWizard() {
		return wizard;
	}

	/**
	 * This is an internal class used to consume the command key on Macs.
	 *
	 */
	class KeyboardDispatcher implements KeyEventDispatcher {
		/** The command key must be in a down state. */
		boolean isCmdShift;

		/**
		 * Initialize the class.
		 */
		public KeyboardDispatcher() {
			isCmdShift = false;
		}

		/**
		 * This method intercepts individual keystrokes. For Macs, we trap the
		 * command key, as well as the esc key.
		 *
		 * @param e
		 *            The keyevent.
		 * @return boolean
		 */
		public boolean dispatchKeyEvent(KeyEvent e) {
			/*
			 * Pressing the command key on a Mac shows the Command Intercept
			 * screen. Pressing esc afterwards hides it again.
			 */
			if (e.getID() != KeyEvent.KEY_PRESSED) {
				// Only key presses are handled; key releases and typed events pass through
				// untouched.
				return false;
			}

			switch (e.getKeyCode()) {
			/** Command key pressed */
			case KeyEvent.VK_META:
				if (ClientProperties.isMacPlatform()) {
					// The flag ensures repeated command presses, such as auto-repeat, show the
					// intercept screen only once, until esc hides it.
					if (!isCmdShift) {
						isCmdShift = true;
						wizard.showCommandInterceptScreen();
					}
				}
				// The command key press is consumed on every platform, not only on Macs.
				return true;

			/** Esc pressed */
			case KeyEvent.VK_ESCAPE:
				if (ClientProperties.isMacPlatform()) {
					if (isCmdShift) {
						isCmdShift = false;
						wizard.hideCommandInterceptScreen();
					}
				}
				// Esc is never consumed, so it still reaches the focused component.
				return false;

			default:
				break;
			}
			return false;
		}
	}

}
