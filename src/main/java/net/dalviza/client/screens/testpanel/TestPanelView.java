/*
 * Builds and runs the test-taking screen. initComponents loads the static layout from an XML
 * resource, centres the panels in the frame and wires up the buttons, keyboard shortcuts, toolbar,
 * tab order and settings listeners. It also puts a tool surface over the whole window. Button
 * clicks and shortcuts both end in private command methods that ask the test engine to navigate,
 * pause, bookmark, clear, review or show progress; the navigation, progress and review commands
 * first check that the matching button is visible and enabled. The controller then feeds state in
 * through setModel and optionsChanged, displayPassage and the setters, all of which need the
 * components initComponents creates. clearResources detaches what was added to the frame.
 */
package net.dalviza.client.screens.testpanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.MatteBorder;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.ScreenLoader;
import net.dalviza.client.screens.iTesterScreen;
import net.dalviza.client.settings.AccessibilitySettings;
import net.dalviza.client.settings.AudioSettings;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.tools.ToolSurface;
import net.dalviza.client.tools.misc.OptionsToolbarItemManager;
import net.dalviza.client.tools.tts.TTSController;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.input.BasicTabOrderPolicy;
import net.dalviza.client.utilities.input.FocusPainter;
import net.dalviza.client.utilities.input.InputUtil;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.RoundedPanel;

/**
 * The student is presented a question to answer.
 */
public class TestPanelView extends iTesterScreen<WizardController> implements
		ActionListener {

	private static final Logger logger = Logger.getLogger(TestPanelView.class
			.getName());

	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the page label and the show/allow flags for the buttons; only optionsChanged reads
	 * it, so setModel must be called before that.
	 */
	private TestPanelModel model;
	private TestPanelController testPanelController;
	/**
	 * Holds the most recently constructed view for getTestPanelView; it is null until a view is
	 * built and is overwritten by each new one.
	 */
	private static TestPanelView self;

	private ToolBar toolbar;
	private ToolManager toolManager;
	private ToolSurface toolSurface;
	private KeyboardShortcutManager shortcutManager;
	/**
	 * When true, the bookmark button is hidden; it is set by disableTestReviewScreen and read back
	 * by getDisableTestReviewScreen.
	 */
	private boolean disableTestReviewScreen;

	// UI Components
	private RoundedPanel mainPanel; // holds all screen components
	private JPanel contentPanel; // holds question
	/**
	 * Null-layout layered pane inside mainPanel that holds contentPanel, leaving the ip insets
	 * around it.
	 */
	private JLayeredPane contentPanel1;
	private JButton backButton;
	private JButton nextButton;
	private JButton reviewButton;
	private JButton clearButton;
	private JButton pauseButton;
	private JButton viewProgressButton;
	private JToggleButton bookmarkButton;
	private JToggleButton optionsButton;
	private JLabel pageLabel;
	private JLabel nameLabel;
	private JLabel formName;
	private JLabel subjectName;
	private JLabel timeLabel;
	private JPanel subjectNamePanel;
	/**
	 * Logged as panelIndex + 1, so the pause and status log lines show a one-based number.
	 */
	private int panelIndex;
	private PassageView activePassageView;

	/**
	 * Only stored and returned here, through setResponsePanelSize and getResponsePanelSize.
	 */
	private Dimension responsePanelSize;
	private BasicTabOrderPolicy tabOrderPolicy;
	private FocusPainter focusPainter;

	/**
	 * Stored and returned unchanged by its setter and getter; nothing else in this class reads it.
	 */
	private boolean clickedForFeedback = false;


	/**
	 * Uses a BorderLayout for the screen and publishes this instance for the static lookup; the
	 * components themselves are created later by initComponents.
	 */
	public TestPanelView(WizardController controller, byte screenId,
			TestPanelController testPanelController) {
		super(controller, screenId);
		this.setName(screenId);
		this.testPanelController = testPanelController;
		this.setLayout(new BorderLayout());
		self = this;

	}

	public void setModel(TestPanelModel model) {
		this.model = model;
	}

	/**
	 * Refreshes the screen from the model, wrapping the page label in html so Swing renders it as
	 * HTML. Because nextCommand and previousCommand check the same visible and enabled flags set
	 * here, this also decides whether Alt+Right and Alt+Left do anything.
	 */
	public void optionsChanged() {

		pageLabel.setText("<html>" + model.getPageLabel() + "</html>");
		nextButton.setVisible(model.showNext());
		nextButton.setEnabled(model.allowNext());
		backButton.setVisible(model.showPrevious());
		backButton.setEnabled(model.allowPrevious());

		viewProgressButton.setVisible(model.allowProgress());

		reviewButton.setVisible(model.allowReview());

		clearButton.setVisible(model.allowClear());

		bookmarkButton.setVisible(model.allowBookmark());
		bookmarkButton.setSelected(model.isBookmarkSet());

	}

	/**
	 * initComponents calls this last, so no text shows until the controller sets the page or time.
	 */
	public void clearLabels() {

		pageLabel.setText("");
		timeLabel.setText("");
	}

	/**
	 * Makes the given passage the only child of contentPanel and rebuilds tab groups 1 (passage)
	 * and 2 (responses) from it; groups 0 and 3, filled once in initComponents, are left alone. It
	 * needs initComponents first, because tabOrderPolicy is created there.
	 */
	public void displayPassage(PassageView activePassageView) {

		contentPanel.removeAll();
		contentPanel.add(activePassageView, BorderLayout.CENTER);
		this.activePassageView = activePassageView;
		// Tab goes through the passage (group 1), then the answers (group 2)
		ArrayList<Component> passageTabOrder = new ArrayList<Component>();
		activePassageView.addTabComponents(passageTabOrder);
		tabOrderPolicy.clearComponents(1);
		tabOrderPolicy.addComponents(1, passageTabOrder);
		tabOrderPolicy.clearComponents(2);
		tabOrderPolicy.addComponents(2, activePassageView.getResponseTabOrder());
		// The children changed after layout, so without revalidate and repaint the old passage
		// could stay on screen.
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	public PassageView getActivePassageView() {
		return activePassageView;
	}

	/**
	 * Returns the last view the constructor registered, or null if no view has been built yet.
	 */
	public static TestPanelView getTestPanelView() {

		return (self);

	}

	@Override
	public void activated() {
		// Runs when the screen becomes active; the grabFocus override below moves focus to the
		// toolbar's default cursor button.
		this.grabFocus();

	}

	public KeyboardShortcutManager getShortcutManager() {
		return shortcutManager;}


	/**
	 * Matches the button's action command, ignoring case. Finish, Next and View Status go through
	 * handleFeedback to review, next and progress; Back, Bookmark, Clear and Pause Test call their
	 * commands directly.
	 */
	public void actionPerformed(ActionEvent evt) {

		if (evt.getActionCommand().equalsIgnoreCase("Finish")) {
			handleFeedback(false, true, false);
		}

		else if (evt.getActionCommand().equalsIgnoreCase("Next")) {
			handleFeedback(true, false, false);
		}

		else if (evt.getActionCommand().equalsIgnoreCase("Back")) {
			previousCommand();
		}

		else if (evt.getActionCommand().equalsIgnoreCase("Bookmark")) {
			bookmarkCommand();
		}

		else if (evt.getActionCommand().equalsIgnoreCase("Clear")) {
			clearCommand();
		}

		else if (evt.getActionCommand().equalsIgnoreCase("Pause Test")) {

			JavaUtil.logInfo(logger, "Clicked on the Pause button "
					+ (panelIndex + 1));
			pauseCommand();
		}

		else if (evt.getActionCommand().equalsIgnoreCase("View Status")) {

			JavaUtil.logInfo(logger, "Clicked on the Review button "
					+ (panelIndex + 1));
			handleFeedback(false, false, true);
		}

	}


	/**
	 * Passes -1 as the panel argument.
	 */
	private void handleFeedback(boolean next, boolean review, boolean progress) {

		handleFeedback(next, review, progress, -1);
	}

	/**
	 * Runs the first flag that is true, in the order next, review, progress; with all three false
	 * nothing happens. The Runnable is run directly on the calling thread, so the command has
	 * finished when this method returns.
	 */
	public void handleFeedback(final boolean next, final boolean review,
			final boolean progress, int panelToBlink) {

		Runnable t = new Runnable() {
			public void run() {
				if (next)
					nextCommand();
				else if (review)
					reviewCommand();
				else if (progress) {
					viewProgressCommand();
				}
			}
		};
		t.run();

	}

	/**
	 * The tool surface lives in the frame's layered pane, not in this panel, so it would stay over
	 * the window unless removed here. With toolbar set to null, grabFocus does nothing afterwards.
	 */
	protected void clearResources() {
		toolbar = null;
		contentPanel.removeAll();
		testPanelController.getWizardController().getWizardWindow()
				.getLayeredPane().remove(toolSurface);
		shortcutManager.dispose();
	}

	/**
	 * Turns an index into letters: 0 to 25 give A to Z, and larger values are written as base-26
	 * digits with A as zero, so 26 gives "BA" and 27 gives "BB".
	 */
	public static String getSampleName(int num) {
		final int baseChar = (int) 'A';
		if (num < 26) {
			return Character.toString((char) (baseChar + num));
		}
		StringBuilder builder = new StringBuilder();
		int currentNum = num;

		// base-26 digits, least significant first
		while (currentNum > 0) {
			builder.append(Character.toString((char) (baseChar + currentNum
					% 26)));
			currentNum /= 26;
		}

		// The digits were appended least significant first; for 26 the builder holds "AB", and
		// reversing it gives "BA".
		builder.reverse();
		return builder.toString();

	}


	protected Dimension getContentPanelSize() {

		return contentPanel.getSize();
	}

	protected int getPanelIndex() {

		return panelIndex;
	}

	protected Dimension getResponsePanelSize() {
		return responsePanelSize;
	}

	protected ToolBar getToolbar() {
		return toolbar;
	}

	public ToolManager getToolManager() {
		return toolManager;
	}
	
	public FocusPainter getFocusPainter () {
		return focusPainter;
	}
	
	/**
	 * Sends focus to the toolbar's default cursor button instead of this panel; the null check
	 * covers the time after clearResources.
	 */
	@Override
	public void grabFocus() {
		if(toolbar != null)
			toolbar.getDefaultCursorButton().grabFocus();
	}

	/**
	 * Builds the whole screen and must run once before any other method that touches components.
	 * The order matters: the XML load comes first because later steps fetch its components by
	 * name, and the shortcut manager must exist before the shortcuts and the ToolManager that
	 * receive it.
	 */
	public void initComponents(Dimension frameSize, TestEngine testEngine, TestInitializationComponents initComponents,
			TestUiComponents uiComponents,
			final String title) {

		// loads the static screen components from XML file
		ScreenLoader sl = new ScreenLoader(this);
		URL xmlLocation = this.getClass().getResource(
				TestResources.getString("testPanelXMLFile"));

		// A failed XML load is logged and printed, and the method carries on.
		try {
			sl.insert(xmlLocation, this);
		} catch (Exception e1) {

			TestWizard.logError(e1);
			e1.printStackTrace();
		}

		// Space reserved above and below mainPanel: the top 80 pixels hold topPanel (35) and
		// toolPanel (45), and the bottom 80 hold buttonPanel.
		int verticalGapTop = 80;
		int verticalGapBottom = 80;
		Insets ip = new Insets(10, 20, 10, 22);

		// Panel sizes come from the configured minimum screen size; the frame size is used only to
		// centre them.
		int screenWidth = Integer.parseInt(TestResources.getString("minimumScreenWidth"));
		int screenHeight = Integer.parseInt(TestResources.getString("minimumScreenHeight"));

		int frameWidth = frameSize.width;
		int frameHeight = frameSize.height;

		// Display the Options button if enabled in the configuration file
		boolean showOptionsButton = Boolean.parseBoolean(TestResources.getString("enableOptions"));

		// Display the Clear button if enabled in the configuration file
		boolean showClearButton = Boolean
				.parseBoolean(TestResources.getString("showClearButton"));

		// the contentPanel is where the question is displayed
		contentPanel1 = new JLayeredPane();

		// With a null layout, children are placed only by their own setLocation and setSize, as
		// contentPanel is below.
		contentPanel1.setLayout(null);

		int mainPanelWidth = screenWidth;
		int mainPanelHeight = screenHeight;

		contentPanel1.setLocation(ip.left, ip.top);

		// With a 1024 by 768 minimum, this pane is 1024 - 20 - 22 = 982 wide and 768 - 80 - 80 -
		// 10 - 10 = 588 high, placed at (20, 10).
		contentPanel1.setSize(mainPanelWidth - ip.left - ip.right,
				mainPanelHeight - verticalGapTop - verticalGapBottom - ip.top
						- ip.bottom);

		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.setLocation(0, 0);
		contentPanel.setSize(contentPanel1.getSize());

		contentPanel1.add(contentPanel, JLayeredPane.MODAL_LAYER);

		// User information at the top, the question in the middle, and the
		// toolbar/buttons at the bottom
		mainPanel = (RoundedPanel) sl.find("mainPanel");
		// For a 1280 by 1024 frame and a 1024 by 768 screen size, x = (1280 - 1024) / 2 = 128 and
		// y = (1024 - 768) / 2 + 80 = 208; the height is 768 - 160 = 608.
		mainPanel.setLocation((frameWidth - mainPanelWidth) / 2, (frameHeight
				- mainPanelHeight)
				/ 2 + verticalGapTop);
		mainPanel.setSize(mainPanelWidth, mainPanelHeight - verticalGapTop
				- verticalGapBottom);

		mainPanel.add(contentPanel1);

		JPanel buttonPanel = (JPanel) sl.find("buttonPanel");
		// Sits directly under mainPanel: with the numbers above, y = 208 + 608 = 816, and the
		// height is 80.
		buttonPanel.setLocation((frameWidth - mainPanelWidth) / 2, mainPanel
				.getHeight()
				+ mainPanel.getLocation().y);
		buttonPanel.setSize(mainPanelWidth, verticalGapBottom);
		buttonPanel.setBorder(new MatteBorder(1, 1, 1, 1, Color
				.decode("#00aa00")));

		// put the global actions Layer into the TopLevel Container
		JFrame f = testPanelController.getWizardController().getWizardWindow();
		InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// the Tool Surface responds to the same input maps as the TestPanelView
		// but takes precedence
		toolSurface = new ToolSurface(this,
				testPanelController.getWizardController());

		// With the view's map as its parent, the tool surface looks up its own bindings first and
		// then falls back to the view's, so the shared shortcuts still work while a tool has
		// focus.
		toolSurface.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).setParent(
				inputMap);
		// At MODAL_LAYER and sized to the whole frame, the surface lies above the normal screen
		// content; clearResources takes it out again.
		f.getLayeredPane().add(toolSurface, JLayeredPane.MODAL_LAYER);

		toolSurface.setSize(frameSize);

		ArrayList inputMapList = new ArrayList();
		inputMapList.add(this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
		inputMapList
				.add(toolSurface
						.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
		ArrayList components = new ArrayList();
		components.add(this);
		components.add(toolSurface);

		// register components to shortcut manager
		shortcutManager = new KeyboardShortcutManager(components);
		shortcutManager.registerComponent(this, "Test Form");

		// Added below as a focus listener on the bottom buttons, and enabled or disabled by the
		// accessibility listener.
		focusPainter = new FocusPainter();

		// create tab order
		tabOrderPolicy = new BasicTabOrderPolicy(4);

		toolSurface.setShortcutManager(shortcutManager);

		// Pause
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				pauseCommand();
			}
		});

		// Flag
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// A mouse click on a toggle button flips its selection before firing, so the
				// shortcut flips it by hand to show the same state before the engine toggles the
				// bookmark.
				bookmarkButton.setSelected(!bookmarkButton.isSelected());
				bookmarkCommand();
			}
		});

		// Options
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// doClick runs whatever listeners the button has, so Alt+O acts like a mouse
				// click.
				optionsButton.doClick();
			}
		});

		// Clear
		if (showClearButton) {
			shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
					KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK), new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					clearCommand();
				}
			});
		}

		// previous
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				previousCommand();
			}
		});

		// next
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				nextCommand();
			}
		});

		// view progress
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_S, InputEvent.ALT_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				viewProgressCommand();
			}
		});

		// review
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_R, InputEvent.ALT_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				reviewCommand();
			}
		});

		// cycle tools
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_COMMA, InputEvent.CTRL_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// When cycleFocus returns false, focus goes back to the toolbar's default cursor
				// button.
				if (!toolSurface.cycleFocus(true)) {
					toolbar.getDefaultCursorButton().grabFocus();
				}

			}
		});

		// cycle tools back
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_PERIOD, InputEvent.CTRL_DOWN_MASK), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// Same fallback as Ctrl+Comma, with false passed to cycleFocus.
				if (!toolSurface.cycleFocus(false)) {
					toolbar.getDefaultCursorButton().grabFocus();
				}

			}
		});

		// deactivate tools when pressing escape
		shortcutManager.registerShortcut(this, KeyStroke.getKeyStroke(
				KeyEvent.VK_ESCAPE, 0), new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// When removeActiveTool returns false, focus returns to the default cursor button.
				if (!toolSurface.removeActiveTool()) {
					toolbar.getDefaultCursorButton().grabFocus();
				}

			}

		});

		ActionListener noAction = new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// do nothing.
			}
		};

		// Block specified key shortcuts
		String blockedShortcuts[] = TestResources.getString("blockedShortcuts")
				.split(";");
		for (String accel : blockedShortcuts) {

			KeyStroke stroke = InputUtil.getKeyStroke(accel);
			shortcutManager.registerShortcut(this, stroke, noAction);

		}

		toolManager = new ToolManager(toolSurface,
				testPanelController.getWizardController(), shortcutManager,
				initComponents.getTtsController());

		toolbar = new ToolBar(testEngine, title, toolManager, focusPainter);

		JPanel jpTop = (JPanel) sl.find("topPanel");

		// topPanel starts at the top of the reserved gap: with the earlier numbers, y = 128 and
		// the height is 35. toolPanel follows at y = 128 + 35 = 163 with a height of 45, and
		// together they fill the 80-pixel gap.
		jpTop.setLocation((frameWidth - mainPanelWidth) / 2,
				(frameHeight - mainPanelHeight) / 2);

		jpTop.setSize(mainPanelWidth, 35);

		int toolbarVerticalGap = 45;

		JPanel jp = (JPanel) sl.find("toolPanel");
		jp.setLocation((frameWidth - mainPanelWidth) / 2, (frameHeight
				- mainPanelHeight)
				/ 2 + jpTop.getHeight());
		jp.setSize(mainPanelWidth, toolbarVerticalGap);
		jp.add(toolbar, BorderLayout.CENTER);

		// the time label is hidden by default
		timeLabel = (JLabel) sl.find("timeLabel");
		timeLabel.setVisible(false);

		backButton = (JButton) sl.find("backButton");
		backButton.setBorderPainted(false);

		// Each action command must match one of the strings tested in actionPerformed.
		backButton.setActionCommand("Back");

		backButton.setToolTipText(TestResources
				.getString("backButtonToolTip"));

		backButton.addActionListener(this);

		nextButton = (JButton) sl.find("nextButton");
		nextButton.setBorderPainted(false);

		nextButton.setActionCommand("Next");

		nextButton.setToolTipText(TestResources
				.getString("nextButtonToolTip"));

		nextButton.addActionListener(this);

		viewProgressButton = (JButton) sl.find("statusButton");
		viewProgressButton.setBorderPainted(false);
		viewProgressButton.setActionCommand("View Status");
		viewProgressButton.setToolTipText(TestResources
				.getString("viewStatusToolTip"));
		viewProgressButton.addActionListener(this);
		viewProgressButton.setVisible(false);

		// The component named finishButton is kept as reviewButton; its "Finish" command reaches
		// reviewCommand through handleFeedback.
		reviewButton = (JButton) sl.find("finishButton");
		reviewButton.setBorderPainted(false);
		reviewButton.setActionCommand("Finish");

		reviewButton.setToolTipText(TestResources
				.getString("endTestToolTip"));

		reviewButton.addActionListener(this);

		pauseButton = (JButton) sl.find("pauseButton");
		pauseButton.setBorderPainted(false);
		pauseButton.setActionCommand("Pause Test");

		pauseButton.setToolTipText(TestResources
				.getString("pauseTestToolTip"));

		pauseButton.addActionListener(this);

		// Pause is hidden when the engine is not in test mode; pauseCommand repeats this check for
		// Alt+P.
		if (!testPanelController.getTestEngine().isTest())
			pauseButton.setVisible(false);

		bookmarkButton = (JToggleButton) sl.find("bookmarkButton");
		bookmarkButton.setBorderPainted(false);
		bookmarkButton.setActionCommand("Bookmark");

		bookmarkButton.setToolTipText(TestResources
				.getString("bookmarkToolTip"));

		bookmarkButton.addActionListener(this);

		optionsButton = (JToggleButton) sl.find("optionsButton");
		optionsButton.setBorderPainted(false);
		optionsButton.setActionCommand("Options");

		optionsButton.setToolTipText(TestResources
				.getString("optionsToolTip"));

		optionsButton.setVisible(Boolean
				.parseBoolean(TestResources.getString("enableOptions")));

		clearButton = (JButton) sl.find("clearButton");

		// Set up only when find returned a clear button.
		if (clearButton != null) {
			clearButton.setBorderPainted(false);
			clearButton.setActionCommand("Clear");
			clearButton.setToolTipText(TestResources
					.getString("clearAnswerToolTip"));
			clearButton.addActionListener(this);
		}

		// hide the Formula Reference button
		showFormulaButton(false);

		nameLabel = (JLabel) sl.find("nameLabel");

		subjectNamePanel = (JPanel) sl.find("subjectNamePanel");
		subjectName = (JLabel) sl.find("subjectName");
		subjectName.setFont(FontRegistry.getRegistry().getFont(
				"Trebuchet MS-Plain-18"));

		nameLabel
				.setFont(FontRegistry.getRegistry()
						.getFont("Trebuchet MS-Plain-24"));
		timeLabel.setFont(FontRegistry.getRegistry().getFont(
				"Trebuchet MS-Plain-24"));

		// The student name is shown in bold. In test mode the session name follows the test name;
		// otherwise the configured sample literal does.
		nameLabel.setText("<html><b>"
				+ testPanelController.getStudentName() + "</b></html>");
		if (testPanelController.getTestEngine().isTest())
			subjectName.setText("<html>" + testPanelController.getTestName()
					+ "<span style=\"font-size:16pt;\">&nbsp;&nbsp;"
					+ testPanelController.getSessionName() + "</span></html>");
		else
			subjectName.setText("<html>"
					+ testPanelController.getTestName()
					+ "<span style=\"font-size:16pt;\">&nbsp;&nbsp;"
					+ TestResources.getString("SampleTestLiteral") + "</span></html>");
		subjectName.setVisible(true);
		ImageIcon icon = null;

		// Icon ids 0 to 4 each pick one image; any other id leaves icon null, and no icon label is
		// added.
		switch (testPanelController.getWizardController()
				.getCurrentSessionResources().getIconId()) {
		case 0:
			icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource(
							"/resources/listening.png"))); // listening icon
			break;
		case 1:
			icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource(
							"/resources/practice.png"))); // practice icon
			break;
		case 2:
			icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource(
							"/resources/reading.png"))); // reading icon
			break;
		case 3:
			icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource(
							"/resources/speaking.png"))); // speaking icon
			break;
		case 4:
			icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(
					this.getClass().getResource(
							"/resources/writing.png"))); // writing icon
			break;
		}

		if (icon != null)
			subjectNamePanel.add(new JLabel(icon));

		// on/off specific tool buttons
		toolbar.showHighlightButton(Boolean
				.parseBoolean(TestResources.getString("showHighlightButton")));
		toolbar.showDirectionsButton(Boolean
				.parseBoolean(TestResources.getString("showDirectionsButton")));
		toolbar.showTTSControls(testPanelController.getAudioAccommodation());
		toolbar.showCalcButton(testPanelController.getCalcAccommodation());
		toolbar.showInteractivesButton(Boolean
				.parseBoolean(TestResources.getString("enableJavafx")));

		toolbar.showNotepadButton(Boolean
				.parseBoolean(TestResources.getString("enableNotepad")));

		toolbar.showTextTrackerButton(Boolean
				.parseBoolean(TestResources.getString("enableTextTracker")));
		toolbar.showMagnifierButton(Boolean
				.parseBoolean(TestResources.getString("enableMagnifier")));
		toolbar.showCrossOffButton(Boolean
				.parseBoolean(TestResources.getString("enableCrossOff")));

		// Tab order: toolbar node (0) first, then the button node (3)
		tabOrderPolicy.addComponents(0, toolbar
				.getTabOrder());

		// Bottom buttons join group 3 in this sequence; Options and Clear join only when
		// configured.
		tabOrderPolicy.addComponent(3,
				viewProgressButton);
		tabOrderPolicy
				.addComponent(3, pauseButton);
		tabOrderPolicy.addComponent(3,
				bookmarkButton);

		if (showOptionsButton)
			tabOrderPolicy.addComponent(3,
					optionsButton);

		tabOrderPolicy.addComponent(3, reviewButton);

		if (showClearButton)
			tabOrderPolicy.addComponent(3,
					clearButton);

		tabOrderPolicy.addComponent(3, backButton);
		tabOrderPolicy.addComponent(3, nextButton);

		// make sure these buttons always paint focused border
		viewProgressButton.addFocusListener(focusPainter);
		pauseButton.addFocusListener(focusPainter);
		bookmarkButton.addFocusListener(focusPainter);

		if (showOptionsButton)
			optionsButton.addFocusListener(focusPainter);

		reviewButton.addFocusListener(focusPainter);

		if (showClearButton)
			clearButton.addFocusListener(focusPainter);

		backButton.addFocusListener(focusPainter);
		nextButton.addFocusListener(focusPainter);

		tabOrderPolicy.setFirstComponentAsDefault();

		tabOrderPolicy.setRootComponent(this);

		// Listen to accessibility settings changes
		testPanelController.getUserSettings().addAccessibilitySettingsListener(
				new GenericEventListener() {

					public void eventOccurred(GenericEvent evt) {

						// Re-reads the whole accessibility settings on each event and turns focus
						// borders on or off to match.
						AccessibilitySettings setting = testPanelController
								.getUserSettings().getAccessibilitySettings();
						focusPainter.setEnabled(setting.getShowFocusedControl());

					}

				});

		// Listen to audio settings changes
		testPanelController.getUserSettings().addAudioSettingsListener(
				new GenericEventListener() {

					public void eventOccurred(GenericEvent evt) {

						AudioSettings setting = testPanelController
								.getUserSettings().getAudioSettings();

						TTSController controller = testPanelController
								.getToolManager().getTTS();
						// Volume and rate are applied on every audio event, whatever the enabled
						// state; without read-aloud there is no controller.
						if (controller != null) {
							controller.setVolume(setting.getVolume());
							controller.setRate(setting.getRate());
						}

						// The previous state makes speech start only on an off-to-on change and
						// stop only on an on-to-off change; repeated events with the same state
						// just set the flag and toolbar again.
						boolean was = TTSController.isEnabled();

						if (setting.isTTSEnabled()) {
							TTSController.setEnabled(true);
							toolbar.enableTtsControls(true);

							if (!was)
								testEngine.playTts();

						} else {

							if (was) {
								// stopTts runs while TTS is still flagged as enabled, before the
								// flag is cleared below.
								testEngine.stopTts();

							}
							TTSController.setEnabled(false);
							toolbar.enableTtsControls(false);

						}

					}

				});

		// Appears only if options is enabled in the settings file.
		if (showOptionsButton)
			toolbar.addIndependentToolButton(optionsButton,
					new OptionsToolbarItemManager(toolbar, optionsButton));

		clearLabels();
		
		// Installs the tab policy on the frame, so traversal follows the groups built above.
		f.setFocusTraversalPolicy(tabOrderPolicy);

	}

	protected void setBookmarkVisible(boolean visible) {
		bookmarkButton.setVisible(visible);
	}

	protected void setFormName(String formName) {
		this.formName.setText(formName);
	}

	protected void setResponsePanelSize(Dimension responsePanelSize) {
		this.responsePanelSize = responsePanelSize;
	}

	/**
	 * Needs the toolbar, so it works only after initComponents has created it; initComponents
	 * hides the button this way.
	 */
	protected void showFormulaButton(boolean showFormulaReference) {
		toolbar.showFormulaButton(showFormulaReference);

	}

	/**
	 * While cross-off is selected, the default cursor is deselected in its favour; deselecting
	 * cross-off selects the default cursor again.
	 */
	public void toggleCrossOff(JToggleButton crossOffButton) {
		if (crossOffButton.isSelected()) {
			toolbar.unSelectDefaultCursor(crossOffButton);
		} else
			toolbar.selectDefaultCursor();
	}

	/**
	 * Turns highlighting off in the controller before selecting the default cursor again.
	 */
	protected void toggleDefaultCursor(JToggleButton button) {

		testPanelController.setHighlight(false);
		toolbar.selectDefaultCursor();
	}

	protected void updateToolbar(ResponsePanelView responsePanelView) {
		toolbar.updateTools(responsePanelView);
	}

	protected void setTimeLabel(String timeString) {
		timeLabel.setText(timeString);
	}

	/**
	 * viewProgressCommand returns early while this button is hidden, so this also turns Alt+S on
	 * or off.
	 */
	protected void enableGoTo(boolean enable) {

		viewProgressButton.setVisible(enable);
	}

	protected void enableTimeLabel(boolean enable) {
		timeLabel.setVisible(enable);
	}

	/**
	 * Hiding the review screen also hides the bookmark button.
	 */
	protected void disableTestReviewScreen(boolean disableTestReviewScreen) {
		this.disableTestReviewScreen = disableTestReviewScreen;

		setBookmarkVisible(!this.disableTestReviewScreen);
	}

	/**
	 * previousCommand checks isEnabled, so this also turns off Alt+Left.
	 */
	protected void disableBackButton() {
		backButton.setEnabled(false);
	}

	protected void enableBackButton() {
		backButton.setEnabled(true);
	}

	/**
	 * While a tool has focus, the tool surface decides which component counts as active; otherwise
	 * only this view does.
	 */
	public boolean isComponentActive(Component c) {

		if (toolSurface.isToolInFocus())
			return toolSurface.isComponentActive(c);
		return c == this;
	}

	/**
	 * Adds or removes shortcuts on this view through the manager built in initComponents, so it
	 * needs that method to have run.
	 */
	public void registerShortcut(KeyStroke accel, ActionListener action) {
		shortcutManager.registerShortcut(this, accel, action);
	}

	public void unregisterShortcut(KeyStroke accel) {
		shortcutManager.unregisterShortcut(this, accel);
	}

	/**
	 * Reached from the Pause Test button and Alt+P.
	 */
	private void pauseCommand() {

		// Pause is offered only in a real test, so the shortcut does nothing in sample mode.
		if (!testPanelController.getTestEngine().isTest()) {
			return;
		}

		testPanelController.getTestEngine().userRequestedPause();
	}

	/**
	 * Bookmark and clear go to the engine without checking any button state, unlike navigation.
	 */
	private void bookmarkCommand() {
		testPanelController.getTestEngine().userRequestedTogglePageBookmark();
	}

	private void clearCommand() {

		testPanelController.getTestEngine().userRequestedClearResponse();

	}

	/**
	 * Returns without acting while Next is disabled or hidden, so Alt+Right follows the state
	 * optionsChanged set from the model.
	 */
	private void nextCommand() {

		if (!nextButton.isEnabled() || !nextButton.isVisible()) {
			return;
		}

		testPanelController.getTestEngine().userRequestedNavigateNext();

	}

	public void setClickedForFeedback(boolean clickedForFeedback) {

		this.clickedForFeedback = clickedForFeedback;
	}

	public boolean getClickedForFeedback() {
		return (clickedForFeedback);
	}


	/**
	 * Back and Alt+Left reach the engine only while the back button is visible and enabled.
	 */
	private void previousCommand() {

		if (!backButton.isEnabled() || !backButton.isVisible()) {
			return;
		}

		testPanelController.getTestEngine().userRequestedNavigatePrevious();
	}

	private void viewProgressCommand() {

		// Same gate for Alt+S: no progress view while the progress button is hidden or disabled.
		if (!viewProgressButton.isEnabled() || !viewProgressButton.isVisible()) {
			return;
		}

		testPanelController.getTestEngine().userRequestedViewProgress();

	}

	/**
	 * The Finish click and Alt+R both stop here unless reviewButton is visible and enabled.
	 */
	private void reviewCommand() {

		if (!reviewButton.isEnabled() || !reviewButton.isVisible()) {

			return;
		}

		testPanelController.getTestEngine().userRequestedReview();

	}

	public boolean getDisableTestReviewScreen() {
		return (disableTestReviewScreen);
	}

}
