package net.dalviza.client.screens.stagingscreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.MatteBorder;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.ScreenLoader;
import net.dalviza.client.tools.tts.NativeSpeechSynthesizer;
import net.dalviza.client.tools.tts.TTSController;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.NumberUtil;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;
import net.dalviza.client.utilities.web.eUserAgentCallback;

/**
 * A screen which displays the relevant information about a test session and a
 * list of sub test labels which can be navigated to by the user. Reached after
 * the login screen.
 */
public class StagingScreenView extends StagingScreen {

	
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(StagingScreenView.class.getName());

	private JPanel holderPanel;
	protected JPanel stagingPanel,exitPanel,exitProfilePanel,profilePanel,contentPanel,testCompletionPanel, sampleTestPanel, stagingContentPanel;
	
	protected  JLabel sampleTestLabel, startTestLabel, testNameLabel, exitTestLabel, welcomeLabel, 
				welcomeLabel2, welcomeLabel3, selectSessionLabel, testCompletionLabel, exitCompletionLabel,
			profileStartLabel, profileInfoLabel, profileCorrectLabel, profileNotCorrectLabel, audioEnabledLabel;
	
	private SmoothLabel  subjectLabel;
	protected Box stagingBox, testPartBox, testCompletionBox, profileBox;
	protected  JButton exitButton, exitProfileButton, nextButton;
	private String studentName, testName,STN, dob, gender, grade, schoolName, teacherName, classNo;
	private String welcomeText;
	private ActionMap actionMap;
	
	private int highlightedSessionIndex;
	
	/**
	 * List of labels which can be navigated to. Associated data of each label is
	 * stored in {@link SessionLabelData}.
	 */
	private ArrayList<SessionLabelData> sessionList;

	/** 
	 * Constructor.
	 * 
	 * @param profileProperties
	 * @param controller
	 * @param screenId
	 * @param audioEnabled
	 * @param callback
	 * @throws IOException
	 */
	public StagingScreenView(ProfileProperties profileProperties, WizardController controller, byte screenId,
			String audioEnabled, eUserAgentCallback callback) throws IOException {
		super(controller, screenId);
		// -1 means no session label is highlighted; setHighlightedLabel and openHighlightedLabel
		// treat any negative index that way.
		this.highlightedSessionIndex = -1;
		setName(screenId);
		// initComponents reads profileProperties and audioEnabled, so both must be assigned before
		// it is called.
		this.profileProperties = profileProperties;
		// Only "true", in any case, turns speech on. The value must be non-null, since every check
		// calls equalsIgnoreCase on it.
		this.audioEnabled = audioEnabled;
		setLayout(new BorderLayout());
		initComponents();
	}
	
	@Override
	public void activated() {
		// grab focus so the keyboard actions respond
		grabFocus();
	}
	
	protected final ProfileProperties profileProperties;
	private String audioEnabled;

	/**
	 * Initializes the visual components.
	 * 
	 */
	private void initComponents(){
		
		// Builds the screen from the XML layout, fills in the profile view and the session list,
		// then binds the keys. The label, panel, box and button fields used below are never
		// assigned here, so they must be non-null once render returns.
		ScreenLoader screenLoader = new ScreenLoader(this);
		URL xmlURI = this.getClass().getResource(TestResources.getString("stagingScreenXMLFile"));
		try {
			holderPanel = (JPanel) screenLoader.render(xmlURI);
		} catch (Exception e) {
			TestWizard.logError(e);
			e.printStackTrace();
			JavaUtil.logSevere(logger, "Exception when trying to load the xml file.");
		}
		
		subjectLabel = (SmoothLabel) screenLoader.find("subjectName");
		subjectLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-Plain-18"));
		subjectLabel.setText(profileProperties.getTestName());
		welcomeLabel.setFont(FontRegistry.getRegistry().getFont("Arial-PLAIN-18"));
		profileStartLabel.setFont(FontRegistry.getRegistry().getFont("Arial-PLAIN-18"));
		profileInfoLabel.setFont(FontRegistry.getRegistry().getFont("Arial-PLAIN-18"));
		profileCorrectLabel.setFont(FontRegistry.getRegistry().getFont("Arial-PLAIN-18"));
		profileNotCorrectLabel.setFont(FontRegistry.getRegistry().getFont("Arial-PLAIN-18"));
		audioEnabledLabel.setFont(FontRegistry.getRegistry().getFont("Arial-PLAIN-18"));
		nextButton.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		exitProfileButton.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		welcomeLabel2.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-20"));
		selectSessionLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-20"));
		sampleTestLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		exitButton.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		welcomeLabel3.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		testCompletionLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		exitCompletionLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		
		//If the type is icon, set the icon
		if (TestResources.getString("stagingScreenButtonType").equalsIgnoreCase("icons")) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			nextButton.setIcon(new ImageIcon(toolkit.getImage(getClass().getResource("/resources/continue.png"))));
			nextButton.setPressedIcon(new ImageIcon(toolkit.getImage(getClass().getResource("/resources/continue_pressed.png"))));
			
			exitProfileButton.setIcon(new ImageIcon(toolkit.getImage(getClass().getResource("/resources/exit.png"))));
			exitProfileButton.setPressedIcon(new ImageIcon(toolkit.getImage(getClass().getResource("/resources/exit_pressed.png"))));
			
			exitButton.setIcon(new ImageIcon(toolkit.getImage(getClass().getResource("/resources/exit.png"))));
			exitButton.setPressedIcon(new ImageIcon(toolkit.getImage(getClass().getResource("/resources/exit_pressed.png"))));
		} 
		//if the type is text, set the text
		else {
			
			// Any stagingScreenButtonType other than "icons", in any case, gives text buttons.
			nextButton.setText("Continue");
			exitProfileButton.setText("Exit");
			exitButton.setText("Exit");
		}
		
		sampleTestLabel.setText(TestResources.getString("stagingSampleTestLabelText"));
		add(holderPanel);

		// set border
		stagingContentPanel.setBorder(new MatteBorder(3, 3, 3, 3, Color.decode(TestResources.getString("messageBorderColor"))));
		// The session list stays hidden until Continue is clicked; actionPerformed then shows it
		// in place of contentPanel.
		stagingContentPanel.setVisible(false);
		contentPanel.setBorder(new MatteBorder(3, 3, 3, 3, Color.decode(TestResources.getString("messageBorderColor"))));
		
		// Outside client mode these profile fields stay null. The profile grid and the
		// teacher/school part of the info text are then left out.
		if (TestWizard.isClientMode()) {
			STN = profileProperties.getStudentId();
			dob = profileProperties.getStudentDob();
			gender = profileProperties.getStudentGender();
			grade = profileProperties.getStudentGrade();
			schoolName = profileProperties.getSchoolName();
			teacherName = profileProperties.getTeacher();
			classNo = profileProperties.getGroupName();
		}
		studentName = profileProperties.getStudentName();
		testName = profileProperties.getTestName();
		JavaUtil.logInfo(logger, "----Session ID: " + profileProperties.getSessionId() + ", Subject: " + testName + ", Form: " + profileProperties.getForm());
		// on first load of the screen set the welcome label's HTML text
		// including the student name
		StringBuffer welcomeText = new StringBuffer();
		welcomeText.append("<html>Welcome <b><font color=" + TestResources.getString("welcomeMsgColor")
				+ ">" + studentName + "</b>!<br><br>");
		welcomeText.append(TestResources.getString("welcomeLabel1")
				+ "<br></font></html>");

		// set the welcome label's HTML text
		welcomeLabel.setText(welcomeText.toString());
		// set the profile starting message
		profileStartLabel.setText(TestResources.getString("profileStartLabel"));
		// set the profile info message
		String info = "<html>You are logging in to complete a(n)"
			    +"<b><font color="+TestResources.getString("welcomeMsgColor")+"> "+testName+ "</b></font> test";

		// In client mode the text ends "... test for <teacher>/<group> at <school>."; otherwise it
		// ends with a plain period.
		info += TestWizard.isClientMode() ? " for "
				+"<b><font color="+TestResources.getString("welcomeMsgColor")+">"+teacherName+"/"+classNo+"</b></font>"
				+" at "
				+"<b><font color="+TestResources.getString("welcomeMsgColor")+">"+schoolName+"</b></font>"
				+".</html>" : ".";
		profileInfoLabel.setText(info);
		
		//Add the student on-screen info
		Font font = FontRegistry.getRegistry().getFont(TestResources.getString("welcomeScreenFontName"), Font.PLAIN, 18f);
		// Four rows of label/value pairs with a 5 pixel vertical gap, matching the four pairs
		// added in client mode.
		GridLayout gridLayout = new GridLayout(4, 2, 0, 5);
		profilePanel.setLayout(gridLayout);
		if (TestWizard.isClientMode()) {
			//Create the appropriate labels
			SmoothLabel traitLabel1 = new SmoothLabel(TestResources.getString("stnLiteral"));
			SmoothLabel answerLabel1 = new SmoothLabel(STN);
			SmoothLabel traitLabel2 = new SmoothLabel("Date of Birth:");
			SmoothLabel answerLabel2 = new SmoothLabel(dob);
			SmoothLabel traitLabel3 = new SmoothLabel("Gender:");
			SmoothLabel answerLabel3 = new SmoothLabel(gender);
			SmoothLabel traitLabel4 = new SmoothLabel("Grade:");
			SmoothLabel answerLabel4 = new SmoothLabel(grade);

			//set the fonts
			traitLabel1.setFont(font);
			answerLabel1.setFont(font);
			traitLabel2.setFont(font);
			answerLabel2.setFont(font);
			traitLabel3.setFont(font);
			answerLabel3.setFont(font);
			traitLabel4.setFont(font);
			answerLabel4.setFont(font);

			//Set the colors of all data labels
			answerLabel1.setForeground(Color.decode(TestResources.getString("welcomeMsgColor")));
			answerLabel2.setForeground(Color.decode(TestResources.getString("welcomeMsgColor")));
			answerLabel3.setForeground(Color.decode(TestResources.getString("welcomeMsgColor")));
			answerLabel4.setForeground(Color.decode(TestResources.getString("welcomeMsgColor")));

			//Add the text and the appropriate labels to the panle boxes
			traitLabel1.setText("Your " + TestResources.getString("stnLiteral") + " is:");
			profilePanel.add(traitLabel1);
			profilePanel.add(answerLabel1);
			traitLabel2.setText("Your Date of Birth is:");
			profilePanel.add(traitLabel2);
			profilePanel.add(answerLabel2);
			traitLabel3.setText("Your gender is:");
			profilePanel.add(traitLabel3);
			profilePanel.add(answerLabel3);
			traitLabel4.setText("Your grade is:");
			profilePanel.add(traitLabel4);
			profilePanel.add(answerLabel4);		
		
			} // end of client mode creation
		
		// set if student data is correct
		profileCorrectLabel.setText("<html>"+TestResources.getString("profileCorrectLabel")+"</html>");
		
		// set if speech is enabled
		if (audioEnabled.equalsIgnoreCase("true")) {
			audioEnabledLabel.setVisible(true);
			audioEnabledLabel.setText(TestResources.getString("speechEnabledLabel"));
			audioEnabledLabel.setForeground(Color.decode(TestResources.getString("speechEnabledLabelColor")));
		}
		
		// set if student data is not correct
		profileNotCorrectLabel.setText("<html>"+TestResources.getString("profileNotCorrectLabel")+"</html>");
		
		// Index 0 is always the sample entry, and part labels follow in getPartLabels order.
		// showTestCompletionScreen relies on this by starting at 1.
		sessionList = new ArrayList<SessionLabelData>();
		
		//Add the sample test
		SessionLabelData sampleData = new SessionLabelData("[Sample]", "To Sample", sampleTestLabel, false);
		
		// set the text
		selectSessionLabel.setText("<html>"+TestResources.getString("selectSessionLabel")+"</html>");
		
		// The sample label is clickable only in client mode. It still sits at index 0 for keyboard
		// navigation either way; when hidden it is marked complete, so the keys skip it.
		if(TestWizard.isClientMode()){
			sampleTestLabel.addMouseListener(new panelAdapter(sampleData));
			sampleTestLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			if(profileProperties.getPracticeConfigId() == null || profileProperties.getPracticeConfigId().equals("")){
				sampleTestPanel.setVisible(false);
				sampleData.complete = true;
			}
		}
		sessionList.add(sampleData);
		
		// set the labels for the test sessions available
		List<String> sessionLabels = ((WizardController)controller).getPartLabels();
		int partsCount = sessionLabels.size();
		// set the stagingPanel's layout
		GridLayout layout = new GridLayout(partsCount, 1);
		stagingPanel.setLayout(layout);
		
		Color sessionForeground = Color.decode(TestResources.getString("sessionForegroundColor"));
		ImageIcon bulletIcon = WizardController.createImageIcon("resources/navBullet.gif", "nav bullet");
		Font font1 = FontRegistry.getRegistry().getFont(
				TestResources.getString("fontName"), Font.PLAIN,
				Integer.parseInt(TestResources.getString("fontSize")));
		
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);

		for (String sessionLabel : sessionLabels) {

			JPanel panelContainer = new JPanel(flowLayout);
			panelContainer.setOpaque(false);

			boolean completed;
			SmoothLabel label;

			// A part with an empty part id is treated like a completed one: it is not underlined,
			// not clickable and skipped by arrow navigation.
			completed = controller.getSessionResources(sessionLabel).isComplete()
					|| controller.getSessionResources(sessionLabel).getPartId().equals("");

			if (!completed) {
				label = new SmoothLabel("<html><u>" + sessionLabel + "</u></html>", bulletIcon, JLabel.LEFT);
				label.setForeground(sessionForeground);
				label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			} else {
				label = new SmoothLabel("<html>" + sessionLabel + " (Completed)</html>", bulletIcon, JLabel.LEFT);
			}

			label.setFont(font1);

			// The action command carries the part label after a '|', e.g. "To Staging|Reading"
			// opens the part "Reading".
			SessionLabelData sessionLabelData = new SessionLabelData(sessionLabel, "To Staging|" + sessionLabel, label, completed);
			sessionList.add(sessionLabelData);
			
			// Completed labels get no listener, so clicking them does nothing.
			if (!completed) label.addMouseListener(new panelAdapter(sessionLabelData));

			panelContainer.add(label);
			stagingPanel.add(panelContainer);
		}
		exitProfileButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		exitProfileButton.addActionListener(this);
		
		nextButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		nextButton.addActionListener(this);
		
		exitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		exitButton.addActionListener(this);
		
		// All five keys are bound once here. Which ones respond depends on the actions currently
		// in actionMap, and the install methods swap those.
		InputMap inputMap = getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		actionMap = getActionMap();
		
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK), "Continue");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_DOWN_MASK), "Exit");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "MoveDown");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "MoveUp");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Open");
		
		// The profile view comes first, so only Alt+C and Alt+X are active at start.
		installContentPanelKeyboardActions();
	}
	
	private void installContentPanelKeyboardActions() {
		// Clearing drops the arrow and Enter actions, so each view responds only to its own keys.
		actionMap.clear();
		actionMap.put("Continue", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The shortcut clicks only a button that is shown and enabled.
				if (nextButton.isVisible() && nextButton.isEnabled()) {
					nextButton.doClick();
				}
			}
		});
		
		actionMap.put("Exit", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// The profile Exit button is tried first; the session list Exit button is used
				// when the profile one is hidden or disabled.
				if (exitProfileButton.isVisible() && exitProfileButton.isEnabled()) {
					exitProfileButton.doClick();
				} else if (exitButton.isVisible() && exitButton.isEnabled()) {
					exitButton.doClick();
				}
			}
		});	
	}
	
	private void installStagingPanelKeyboardActions() {
		// Clearing removes Continue and Exit, so Alt+C and Alt+X do nothing once the session list
		// is shown.
		actionMap.clear();

		actionMap.put("MoveDown", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				highlightNextLabel();
			}
		});

		actionMap.put("MoveUp", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				highlightPreviousLabel();
			}
		});

		actionMap.put("Open", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				openHighlightedLabel();
			}
		});
		
	}
	
	/**
	 * Returns the exact audio text that should be read for the student profile screen.
	 */
	@Override
	public String getStudentProfileAudio(){
	    // Follows the on-screen order of the profile view. Label text is appended as is, including
	    // any HTML markup.
	    StringBuilder audio = new StringBuilder();
	    
	    audio.append(welcomeLabel.getText());
	    audio.append(profileStartLabel.getText());
	    audio.append(profileInfoLabel.getText());
	    if (TestWizard.isClientMode()) {
	    audio.append("Your ").append(TestResources.getString("stnLiteral")).append(" is: ").append(STN).append(". ");
	    audio.append("Your Date of Birth is: ").append(dob).append(". ");
	    audio.append("Your gender is: ").append(gender).append(". ");
	    audio.append("Your grade is: ").append(grade).append(". ");
	    }
	    audio.append(profileCorrectLabel.getText()).append(" ");
	    audio.append(profileNotCorrectLabel.getText()).append(" ");
	    if(audioEnabled.equalsIgnoreCase("true")){
		audio.append(audioEnabledLabel.getText()).append(" ");
	    }
	    audio.append(nextButton.getText()).append(". ");
	    audio.append(exitProfileButton.getText()).append(". ");
	    return audio.toString();
	}
	
	/**
	 * Returns the exact audio text that should be read for the session listing screen.
	 */
	public String getSessionListingAudio(){
	    StringBuilder audio = new StringBuilder();
	    
	    audio.append(welcomeLabel2.getText());
	    audio.append(selectSessionLabel.getText());
	    audio.append(sampleTestLabel.getText()).append(". ");	    
	    // Reads every part label, including completed ones, without the "(Completed)" suffix shown
	    // on screen.
	    List<String> partLabels = ((WizardController)controller).getPartLabels();
	    for (String partLabel : partLabels) {
		audio.append(partLabel).append(". ");
	    }
	    audio.append(exitButton.getText()).append(". ");
	    return audio.toString();
	}
	
	/**
	 * Button sources are matched first. Only other sources fall through to the action command,
	 * which for labels comes from SessionLabelData.
	 */
	public synchronized void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		if (e.getSource() == exitProfileButton) {
			// Stops any speech before leaving the screen.
			if (audioEnabled.equalsIgnoreCase("true")) {
				TTSController audioController = new TTSController(NativeSpeechSynthesizer.getInstance());
				audioController.stop();
			}
			controller.showLoginScreen();
		} else if (e.getSource() == exitButton) {
			if (audioEnabled.equalsIgnoreCase("true")) {
				TTSController audioController = new TTSController(NativeSpeechSynthesizer.getInstance());
				audioController.stop();
			}
			controller.exitTestWizard();
		} else if (e.getSource() == nextButton) {
			
			JavaUtil.logInfo(logger, "Clicked on the Continue button on the profile listing page.");
			//Change a portion of text on the web screen
			welcomeText = "<html>The following tests have been scheduled for <b><font color="
					+ TestResources.getString("studentNameColor")
					+ ">" + studentName + "</font>.</b></html>";
			welcomeLabel2.setText(welcomeText);
			
			// Shows the session list in place of the profile content. validate lays the screen out
			// again after the visibility changes.
			stagingBox.setVisible(true);
			stagingContentPanel.setVisible(true);
			contentPanel.setVisible(false);
			validate();
			
			// Keys are switched to arrows and Enter before focus is requested, so the new bindings
			// work as soon as focus lands.
			installStagingPanelKeyboardActions();
			
			if (audioEnabled.equalsIgnoreCase("true")) {
				TTSController audioController = new TTSController(NativeSpeechSynthesizer.getInstance());
				audioController.setCurrentMessage(getSessionListingAudio());
				audioController.play();
			}
			
			// set focus so the keyboard actions respond
			requestFocusInWindow();
		}
		
		// set the action for the practice test link
		else if (actionCommand.equalsIgnoreCase("To Sample")) {
			JavaUtil.logInfo(logger,"User clicked on Practice Test link.");
			if (audioEnabled.equalsIgnoreCase("true")) {
				TTSController audioController = new TTSController(NativeSpeechSynthesizer.getInstance());
				audioController.stop();
			}
			((WizardController)controller). openSession(null,true); // no session label for the sample test
		}
		
		// set the action for the session links
		else if (actionCommand.indexOf("To Staging|") > -1) {

				String endQuote = actionCommand;
				// Takes everything after the first '|', so a part label that itself contains '|'
				// stays whole.
				String sessionLabel = endQuote.substring(endQuote.indexOf("|") + 1);
				
				// Removing the label's first mouse listener stops a second click from opening the
				// same part again. A label with no mouse listener left is opened without removing one.
				if (e.getSource() instanceof SmoothLabel) {
					SmoothLabel label = (SmoothLabel)e.getSource();
					MouseListener[] listeners = label.getMouseListeners();
					if (listeners.length > 0) label.removeMouseListener(listeners[0]);
				}
				((WizardController)controller).openSession(sessionLabel,false);
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * These hover colors match the unhighlighted label colors in updateLabelColor.
	 */
	public void mouseEntered(MouseEvent e) {
		if (e.getSource() instanceof JButton) {
			((JButton)e.getSource()).setForeground(Color.decode("#1166cc"));
		}
	}

	public void mouseExited(MouseEvent e) {
		if (e.getSource() instanceof JButton) {
			((JButton)e.getSource()).setForeground(Color.decode("#084c9e"));
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
	
	/**
	 * Showed after the completion of a test.
	 */
	@Override
	public void showTestCompletionScreen(){
		
		// Rebuilds the list from sessionList, reusing the same label controls. Entry 0, the
		// sample, is skipped because it lives in its own panel.
		stagingPanel.removeAll();

		JavaUtil.logInfo(logger, "Showing the staging screen after completing the test.");
		
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		
		SessionResources sessionResources;
		SessionLabelData sessionData;
		JPanel panelContainer;
		
		for (int i = 1; i < sessionList.size(); i++) {
			sessionData = sessionList.get(i);
			
			sessionResources = controller.getSessionResources(sessionData.partLabel);
			// Completion goes one way only: an entry already marked complete is never reverted.
			if (!sessionData.complete && sessionResources.isComplete()) {
				// the session is now complete: set the text to complete and set the foreground color to black
				sessionData.control.setText("<html>" + sessionData.partLabel + " (Completed)</html>");
				sessionData.control.setForeground(Color.BLACK);
				sessionData.complete = true;
			}
			
			panelContainer = new JPanel(flowLayout);
			panelContainer.setOpaque(false);
			
			panelContainer.add(sessionData.control);
			stagingPanel.add(panelContainer);
			
			// Hover and highlight state is reset because the labels have just been re-added.
			sessionData.mouseOver = false;
			sessionData.highlighted = false;
			
			updateLabelColor(sessionData);

		}

		// Clears highlightedSessionIndex so the next arrow key starts from no selection.
		setHighlightedLabel(-1);
		
		requestFocusInWindow();
		
	}
	
	/**
	 * Stores relevant data about a session label for keyboard navigation.
	 */
	private class SessionLabelData {

		/**
		 * Test part label.
		 */
		public String partLabel;

		/**
		 * Action command associated with the control such as a SmoothLabel.
		 */
		public String actionCommand;

		/**
		 * Graphic control associated with the label such as a SmoothLabel.
		 */
		public JLabel control;

		/**
		 * Indicates if the test session is complete. When the test session is
		 * complete it cannot be opened again.
		 */
		public boolean complete;

		/**
		 * Indicates if the label is highlighted from arrow navigation.
		 */
		public boolean highlighted;

		/**
		 * Indicates if the user has the mouse cursor over this session label
		 * from a MouseOver event.
		 */
		public boolean mouseOver;

		public SessionLabelData(String partLabel, String actionCommand, JLabel control, boolean complete) {
			this.partLabel = partLabel;
			this.actionCommand = actionCommand;
			this.control = control;
			this.complete = complete;

			this.highlighted = false;
			this.mouseOver = false;
		}
	}
	
	/**
	 * Highlight the next session in the session list management. Only looks at
	 * test parts which can be opened, that is, test parts which are not
	 * complete.
	 */
	private void highlightNextLabel() {

		// Walks forward from the current index, wrapping around, until it reaches an entry that is
		// not complete. A negative result from circularLoop ends the search and leaves the
		// highlight unchanged.
		int startIndex = highlightedSessionIndex;
		int currentIndex = highlightedSessionIndex;

		do {
			currentIndex = NumberUtil.circularLoop(currentIndex, startIndex, sessionList.size(), true);

			// if we looped all test parts without finding an open part, exit
			if (currentIndex < 0) {
				break;
			}

		} while (sessionList.get(currentIndex).complete);

		if (currentIndex >= 0) {
			setHighlightedLabel(currentIndex);
		}
	}

	/**
	 * Highlight the previous session in the session list management. Only looks
	 * at test parts which can be opened, that is, test parts which are not
	 * complete.
	 */
	private void highlightPreviousLabel() {

		// Same search as highlightNextLabel, walking backward.
		int startIndex = highlightedSessionIndex;
		int currentIndex = highlightedSessionIndex;

		do {
			currentIndex = NumberUtil.circularLoop(currentIndex, startIndex, sessionList.size(), false);

			// if we looped all labels without finding a open part, exit
			if (currentIndex < 0) {
				break;
			}

		} while (sessionList.get(currentIndex).complete);

		if (currentIndex >= 0) {
			setHighlightedLabel(currentIndex);
		}
	}

	/**
	 * Open the highlighted session label.
	 */
	private void openHighlightedLabel() {
		
		// if no highlighted label, exit
		if (highlightedSessionIndex < 0) return;
		
		// Reuses actionPerformed with the label as source, so Enter and a mouse click take the
		// same path.
		SessionLabelData sessionData = sessionList.get(highlightedSessionIndex);
		
		// open the session
		actionPerformed(new ActionEvent(sessionData.control, 0, sessionData.actionCommand));
	}
	
	/**
	 * Set the highlighted session label by its index in the session list. If
	 * session index is -1, no session label is highlighted.
	 * 
	 * @param sessionIndex
	 */
	private void setHighlightedLabel(int sessionIndex) {

		// if index is not valid, set it to -1 (no highlighted element)
		if (sessionIndex < -1 || sessionIndex >= sessionList.size()) sessionIndex = -1;
		
		// if the session index is already highlighted, exit
		if (sessionIndex == highlightedSessionIndex) return;
		
		// The old entry is unhighlighted before the new one is highlighted, so at most one entry
		// has highlighted set.
		int previousHighlightedIndex = highlightedSessionIndex;
		
		highlightedSessionIndex = sessionIndex;
		
		if (previousHighlightedIndex != highlightedSessionIndex) {
			// if there was a previous highlighted session label, dehighlight it
			if (previousHighlightedIndex >= 0) {
				SessionLabelData highlightedSessionData = sessionList.get(previousHighlightedIndex);
				highlightedSessionData.highlighted = false;

				// update the label's foreground color
				updateLabelColor(highlightedSessionData);
			}

			// if the new index is valid, highlight it
			if (highlightedSessionIndex >= 0) {
				SessionLabelData highlightedSessionData = sessionList.get(highlightedSessionIndex);
				highlightedSessionData.highlighted = true;

				// update the label's foreground color
				updateLabelColor(highlightedSessionData);
			}
		}
	
	}
	
	/**
	 * Update the label foreground color given session label data. If the session
	 * is complete, set to black. If the label is highlighted, set to red-ish. If
	 * no highlighted, set blue-ish.
	 * 
	 * @param sessionData
	 */
	private void updateLabelColor(SessionLabelData sessionData) {
		// Complete wins over both highlight and hover. Among open labels, each of the four
		// highlighted/mouseOver combinations gets its own shade.
		if (sessionData.complete) {
			sessionData.control.setForeground(Color.BLACK);
		} else {
			if (!sessionData.highlighted) {
				if (sessionData.mouseOver) {
					sessionData.control.setForeground(Color.decode("#1166cc"));
				} else {
					sessionData.control.setForeground(Color.decode("#084c9e"));
				}
			} else {
				if (sessionData.mouseOver) {
					sessionData.control.setForeground(Color.decode("#ff0000"));
				} else {
					sessionData.control.setForeground(Color.decode("#c30000"));
				}
			}
		}
	}
	
	/**
	 * Mouse adapter for clickable session labels.
	 */
	class panelAdapter extends MouseAdapter {
		
		private SessionLabelData labelData;
		
		public panelAdapter(SessionLabelData labelData){
			this.labelData = labelData;
		}
		
        @Override
        public void mouseEntered(MouseEvent e) {
        	labelData.mouseOver = true;
        	
        	// update the label's foreground color
        	updateLabelColor(labelData);
        }

        @Override
        public void mouseExited(MouseEvent e) {
        	labelData.mouseOver = false;
        	
        	// update the label's foreground color
        	updateLabelColor(labelData);
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        	// Routes the click through actionPerformed with the label as source; for part entries
        	// that call removes the label's first listener.
        	actionPerformed(new ActionEvent(e.getSource(), 0, labelData.actionCommand));
        }
    }


}
