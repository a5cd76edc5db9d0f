package net.dalviza.client.screens.statusscreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.dalviza.client.WizardController;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.iTesterScreen;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;
import net.dalviza.client.utilities.ui.iTScrollPane;

/**
 * Status screen.
 * 
 * Gives a summary of the user's responses and asks if he wishes to
 * continue to scoring the test.
 * 
 */
public class StatusScreenView extends iTesterScreen<WizardController> implements ActionListener, StatusListener {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(StatusScreenView.class.getName());
	private WizardController wizardController;
	private StatusScreenController statusScreenController;
	private static final String ACTIONCOMMAND_SUBMIT_TEST = "Submit Test";
	private static final String ACTIONCOMMAND_BACK_TO_TEST = "Back to Test";
	private static final String ACTIONCOMMAND_TO_STAGING = "To Staging";
		
	private static final String SUBMIT_TEST_LITERAL = "Score My Test";
	private static final String SUBMIT_SAMPLE_TEST_LITERAL = "Back to Main Menu";
	private static final String BACK_TO_TEST_REVIEW_SCREEN_LITERAL = "Not Yet";
	/**
	 * This is read once, when the class loads, so TestResources must already be usable at that
	 * point.
	 */
	private static final String BACK_TO_SAMPLE_TEST_LITERAL = "Back to " + TestResources.getString("SampleTestLiteral");
	private static final String BACK_TO_TEST_GOTO_SCREEN_LITERAL = "Back to Test";
	
	private byte type;
	
	private JLabel numQuestionsLabel;
	private JLabel infoLabel;
	private JPanel contentPanel;
	
	private JButton exitYesButton;
    private JButton exitNoButton;
    
    private SmoothLabel nameLabel;
	private SmoothLabel subjectLabel;
	
	private iTScrollPane scrollPane;
	
	protected Box itemPanel;
	
	private ComponentListener requestFocusListener;
	

	// row panels
	private ArrayList<RowPanel> rowPanels;
	private RowPanelListener rowPanelListener;
	
	private TestEngine testEngine;
	
	/**
	 * Constructor.
	 * 
	 * @param wizardController test wizard controller instance
	 * @param id screen identifier
	 * @param statusScreenController status screen controller
	 * @param type test type. When it is zero then this is the actual test. Otherwise it is the sample test
	 */
	public StatusScreenView(final WizardController wizardController, final byte id, StatusScreenController statusScreenController, byte type) {
		super(wizardController, id);
		
		// set the screen name.
		setName(id);
		
		// save the wizard controller instance.
		this.wizardController = wizardController;
		
		// save the status screen controller instance.
		this.statusScreenController = statusScreenController;
		
		// save the screen type.
		this.type = type;
		
		// create an array list of row panels.
		rowPanels = new ArrayList<RowPanel>();
		
		// create a row panel listener.
		rowPanelListener = new RowPanelListener();
		
		setBackground(Color.decode("#eeeeee"));

		setLayout(new BorderLayout());
		
		// add component listener that requests focus for the
		// scroll pane when the screen is shown.
		requestFocusListener = new ComponentAdapter() {

			public void componentShown(ComponentEvent e) {
				// scrollPane is created in initialize, so this relies on initialize having run
				// before the screen is first shown.
				scrollPane.requestFocusInWindow();
			}
		};
		
		// set the action mappings.
		ActionMap actionMap = getActionMap();
		// Only the actions are registered here, without clearing. Keys are bound later by
		// showCurrentStatus and showFinalStatus.
		addActions(actionMap, false);
				
	}

	/**
	 * Executes when this screen becomes active.
	 */
	public void activating() {
		
		// request focus when shown.
		addComponentListener(requestFocusListener);
		
		controller.stopTTSAudio();							
	}

	/**
	 * Executes whenever this screen is deactivated.
	 */
	public void deactivating() {
		
		// stop requesting focus when shown.
		removeComponentListener(requestFocusListener);

	}
	
	protected void addToItemPanel(RowPanel rowPanel) {
		itemPanel.add(rowPanel);
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// Commands come from the constants set on the buttons. The sample test's main button uses
		// TO_STAGING, which clears resources before showing the staging screen.
		if (e.getActionCommand().equalsIgnoreCase(ACTIONCOMMAND_TO_STAGING)) { 
			// back to staging screen
			wizardController.clearResources();
			wizardController.showStagingScreen();	
		}	
		else if (e.getActionCommand().equalsIgnoreCase(ACTIONCOMMAND_SUBMIT_TEST)) {
			// submit responses and exit test.
			JavaUtil.logInfo(logger, "Clicked on '" + ACTIONCOMMAND_SUBMIT_TEST + "' button. Number of questions unanswered is " + statusScreenController.getUnansweredCount() + ".");
			TestEngine.getTestEngine().userRequestedCompleteTest();
			
		}		
		else if (e.getActionCommand().equalsIgnoreCase(ACTIONCOMMAND_BACK_TO_TEST)) {
			
			JavaUtil.logInfo(logger, "Clicked on the '" + BACK_TO_TEST_REVIEW_SCREEN_LITERAL + "' button.");
			wizardController.backToTest();
		}
	}

	
	public void initialize(TestEngine testEngine, ProfileProperties properties) {
		this.testEngine = testEngine;
		
		// create top panel. this panel will contain the subject name
		// and possibly a logo.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		topPanel.setBorder(new EmptyBorder(0,10,0,0));
		topPanel.setOpaque(false);
		
		// create name label. this label will contain the student name.
		Font studentNameFont = FontRegistry.getRegistry().getFont(TestResources.getString("studentNameLabelFont"));
		Color studentNameColor = Color.decode(TestResources.getString("studentNameColor"));

		nameLabel = new SmoothLabel();
		nameLabel.setFont(studentNameFont);
		nameLabel.setForeground(studentNameColor);
		setStudentName(properties.getStudentName());
		
		// create name panel. this panel will contain the student name label.
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		namePanel.setBorder(new EmptyBorder(0,0,0,35));
		namePanel.setOpaque(false);
		namePanel.add(nameLabel);
		
		Font subjectNameFont = FontRegistry.getRegistry().getFont(TestResources.getString("subjectNameLabelFont"));
		Color subjectNameColor = Color.decode(TestResources.getString("subjectNameColor"));
		subjectLabel = new SmoothLabel();
		subjectLabel.setFont(subjectNameFont);
		subjectLabel.setForeground(subjectNameColor);
		setTestSession(properties.getTestName());

		
		// An empty logoPath shows the session name instead of a logo. In that case subjectLabel is
		// never added, although its text has still been set.
		if(TestResources.getString("logoPath").equals("")) {
		// in case a logo path is not specified; display the session name.
			topPanel.add(subjectLabel);
		}
		else {
			// in case a logo path is specified in the configuration file
			// display the logo.
			ImageIcon logo = WizardController.createImageIcon(TestResources.getString("logoPath"), "logo");
			JLabel logoLabel = new JLabel(logo);
			topPanel.add(logoLabel);
		}

		JPanel headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(namePanel, BorderLayout.EAST);
		headerPanel.add(topPanel, BorderLayout.WEST);
		headerPanel.setOpaque(false);
		add(headerPanel, BorderLayout.NORTH);
				
		// create actual content panel.
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(false);
		add(centerPanel, BorderLayout.CENTER);
		
		// create the main label; this will tell the user how many 
		// questions are unanswered.
		Font  labelFont = FontRegistry.getRegistry().getFont(TestResources.getString("testStatusLabelFont"));
		numQuestionsLabel = new JLabel();
		numQuestionsLabel.setFont(labelFont);
		numQuestionsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		numQuestionsLabel.setBackground(Color.WHITE);
		numQuestionsLabel.setOpaque(false);
		centerPanel.add(numQuestionsLabel, BorderLayout.NORTH);
		
		 //create question review exit panel. this contains buttons that 
        // tell the user whether to quit or go back to the test.
		JPanel exitPanel = new JPanel(new BorderLayout());
		exitPanel.setOpaque(false);
		exitPanel.setBorder(new MatteBorder(1, 0, 0, 0, Color.decode(TestResources.getString("reviewExitPanelBorderColor"))));
		
		 // create exit buttons.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        
        // the "NO" button.
        exitNoButton = new JButton();
        exitNoButton.setActionCommand(ACTIONCOMMAND_BACK_TO_TEST);
        exitNoButton.setOpaque(false);
        exitNoButton.addActionListener(this);
        // Both buttons stay hidden until showCurrentStatus or showFinalStatus decides which ones
        // apply.
        exitNoButton.setVisible(false); // hide it.
        buttonPanel.add(exitNoButton);
        
        // status info label.
		infoLabel = new JLabel();
		infoLabel.setOpaque(false);

        
        // the "YES" button.
		if (type == 0) {
			exitYesButton = new JButton("<html><strong style=\"font-size:18pt;\">" + SUBMIT_TEST_LITERAL + "</strong></html>");
			exitYesButton.setActionCommand(ACTIONCOMMAND_SUBMIT_TEST);
		}
		else {
			exitYesButton = new JButton("<html><strong style=\"font-size:18pt;\">" + SUBMIT_SAMPLE_TEST_LITERAL + "</strong></html>");
			exitYesButton.setActionCommand(ACTIONCOMMAND_TO_STAGING);
		}
        // showFinalStatus sets the same mnemonic again when the button becomes visible.
        exitYesButton.setMnemonic(KeyEvent.VK_S);
        exitYesButton.addActionListener(this);
        exitYesButton.setVisible(false); // hide it.
        exitYesButton.setOpaque(false);
        buttonPanel.add(exitYesButton);
		
		infoLabel.setFont(labelFont);
		infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		exitPanel.add(infoLabel);
		exitPanel.add(buttonPanel, BorderLayout.SOUTH);
		centerPanel.add(exitPanel, BorderLayout.SOUTH);
		
			
		// create content panels.
		contentPanel = new JPanel(new BorderLayout());
		
		// create the row header panel.
		RowHeaderPanel rowHeaderPanel = new RowHeaderPanel();
		// This width matches the 600 preferred width of contentPanel, so the header lines up over
		// the rows.
		rowHeaderPanel.setPreferredSize(new Dimension(600, 30));
		JPanel rowHeaderPanelHolder = new JPanel(new FlowLayout(FlowLayout.CENTER));
		rowHeaderPanelHolder.setBackground(Color.WHITE);
		rowHeaderPanelHolder.add(rowHeaderPanel);
		contentPanel.add(rowHeaderPanelHolder, BorderLayout.NORTH);
		contentPanel.setBorder(new MatteBorder(1, 0, 0, 0, Color.decode(TestResources.getString("reviewTopPanelBorderColor"))));
		
		itemPanel = new Box(BoxLayout.Y_AXIS);
		
		scrollPane = new iTScrollPane(itemPanel, 12);
		scrollPane.getViewport().setBackground(Color.WHITE);
		Border emptyBorder = new EmptyBorder(0,0,0,0);
		scrollPane.setBorder(emptyBorder);
		// remove the up and down arrow bindings so they are not
		// consumed by the underlying scroll pane.
		scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
		contentPanel.add(scrollPane);
		// The height of 0 only affects the parent's preferred size. The center region still
		// stretches the panel to the space that is available.
		contentPanel.setPreferredSize(new Dimension(600, 0));			
		centerPanel.add(contentPanel);
				
		// listen to all status update events coming from the status
		// screen controller.
		statusScreenController.addStatusListener(this);
	}
	
	private void setStudentName(String studentName) {
		nameLabel.setText("<html><b>" + studentName + "</b></html>");
	}
	
	private void setTestSession(String testName) {
		// Only types 0 and 1 set text, so any other type leaves the subject label empty.
		if(type == 0) {
			subjectLabel.setText("<html>" + testName + "<span style=\"font-size:16pt;\">&nbsp;&nbsp;" + controller.getSessionName() + "</span></html>");
		}
		else if (type == 1) {
			subjectLabel.setText("<html>" + testName + "<span style=\"font-size:16pt;\">&nbsp;&nbsp;" + TestResources.getString("SampleTestLiteral") + "</span></html>");
		}
			
	}
	
	/**
	 * Clears the items panel. This will remove any 
	 * review questions that have been previously added to
	 * review panel.
	 */
	protected void clear() {
		itemPanel.removeAll();		
	}

	/**
	 * Displays the current status of the test with a button to go back
	 * to the current question.
	 */
	protected void showCurrentStatus(String status) {
		
		String exitNoMsg = null, infoMsg = null;;
		if(isMainTest()) {
			exitNoMsg = "<html><div style=\"font-size:18pt;\">" + BACK_TO_TEST_GOTO_SCREEN_LITERAL + "</div></html>";
			infoMsg = "<html><table width=\"100%\"><tr><td align=\"center\"><tr><td align=\"center\">Click on the button '" + BACK_TO_TEST_GOTO_SCREEN_LITERAL + "' to go back to the current question.</td></tr></table></html>";
		}
		else {
			exitNoMsg = "<html><div style=\"font-size:18pt;\">" + BACK_TO_SAMPLE_TEST_LITERAL + "</div></html>";
			infoMsg = "<html><table width=\"100%\"><tr><td align=\"center\"><tr><td align=\"center\">Click on the button '" + BACK_TO_SAMPLE_TEST_LITERAL + "' to go back to the current question.</td></tr></table></html>";
		}

		exitYesButton.setVisible(false);
		exitNoButton.setVisible(true);
		exitNoButton.setText(exitNoMsg);
		infoLabel.setText(infoMsg);
		infoLabel.setVisible(true);
		numQuestionsLabel.setText(status);
		
		// This clears the screen's bindings and the item panel's actions, then rebuilds them.
		// Bindings left over from showFinalStatus ('n', 's') are therefore dropped.
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.clear();
		itemPanel.getActionMap().clear();
		
		// initialize input mappings.
		addSharedShortcuts(inputMap, true);
		// The scroll pane is the component that takes focus when the screen is shown, so its own
		// maps need the navigation keys as well. This also rebinds the up and down keys that
		// initialize removed.
		addSharedShortcuts(scrollPane.getInputMap(), true);
		addSharedShortcuts(scrollPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT), true);
		addActions(scrollPane.getActionMap(), true);
		// KeyStroke.getKeyStroke(char) matches the typed character only, so 'B' does not trigger
		// this binding.
		inputMap.put(KeyStroke.getKeyStroke('b'), "exitNo");
		exitNoButton.setMnemonic(KeyEvent.VK_B);		
	}

	/**
	 * Displays the final status of the test with buttons to submit the
	 * test or to go back to the questions.
	 */
	protected void showFinalStatus(String status) {
				
		String exitNoMsg = null, infoMsg = null;
		
		if(isMainTest()) {
			exitNoMsg = "<html><div style=\"font-size:18pt;\">" + BACK_TO_TEST_REVIEW_SCREEN_LITERAL + "</div></html>";
			infoMsg = "<html><table width=\"100%\">" +
							"<tr><td align=\"center\">" +
								"Once you finish taking the test, " + 
								"click on the button '" + SUBMIT_TEST_LITERAL + "' to submit your test for scoring." + 
							"</td></tr>" +
							"<tr><td align=\"center\">" +
								"Click on the button '" + BACK_TO_TEST_REVIEW_SCREEN_LITERAL + "' to go back to questions." + 
							"</td></tr>" +
							"<tr><td align=\"center\">" +
								"Are you sure you are ready to score your test?" +
							"</td></tr>" +							
						"</table></html>";
		}
		else {
			exitNoMsg = "<html><div style=\"font-size:18pt;\">" + BACK_TO_SAMPLE_TEST_LITERAL + "</div></html>";
			infoMsg = "<html><table width=\"100%\">" +
							"<tr><td align=\"center\">" +
								"Click on the button '" + BACK_TO_SAMPLE_TEST_LITERAL + "' to continue with the " + TestResources.getString("SampleTestLiteral").toLowerCase() + "." + 
							"</td></tr>" +
							"<tr><td align=\"center\">" +
								"Click on the button '" + SUBMIT_SAMPLE_TEST_LITERAL + "' to go to the main menu and start the actual test." + 
							"</td></tr>" +
					   "</table></html>";
		}
		
		exitYesButton.setVisible(true);
		exitNoButton.setVisible(true);
		exitNoButton.setText(exitNoMsg);
		infoLabel.setText(infoMsg);
		infoLabel.setVisible(true);
		numQuestionsLabel.setText(status);
		
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// With clear set to true this wipes the screen's map, including an earlier 'b' binding.
		// The scroll pane maps and the item panel actions are left as they are.
		addSharedShortcuts(inputMap, true);
		inputMap.put(KeyStroke.getKeyStroke('n'), "exitNo");
		exitNoButton.setMnemonic(KeyEvent.VK_N);
		// 's' is bound only here, while the submit button is visible. doClick still fires even on
		// a hidden button.
		inputMap.put(KeyStroke.getKeyStroke('s'), "exitYes");
		exitYesButton.setMnemonic(KeyEvent.VK_S);		
	}
	
	/**
	 * Adds shared input map shortcuts.
	 * 
	 * @param inputMap
	 * @param clear
	 */
	private void addSharedShortcuts(InputMap inputMap, boolean clear) {
		
		if (clear) {
			inputMap.clear();
		}
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "moveUp");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "moveDown");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "openActiveRow");
		inputMap.put(KeyStroke.getKeyStroke('u'), "moveUp");
		inputMap.put(KeyStroke.getKeyStroke('d'), "moveDown");
	}
		
	private void addActions(ActionMap actionMap, boolean fromScratch) {
		
		if (fromScratch) {
			actionMap.clear();
		}
		
		actionMap.put("exitYes", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// doClick sends the shortcut through the button's own action listener, so a key
				// press follows the same path as a mouse click.
				exitYesButton.doClick();
			}
		});
		
		
		actionMap.put("exitNo", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				exitNoButton.doClick();
			}
		});
		
		actionMap.put("moveUp", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				statusScreenController.moveActiveRowUp();
			}
		});
		
		actionMap.put("moveDown", new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				statusScreenController.moveActiveRowDown();
			}
		});
		
		actionMap.put("openActiveRow", new AbstractAction() {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					openQuestion(statusScreenController.getActiveRow());
				}
		});
	}
	
	private boolean isMainTest() {
		return (type == 0);
	}
	
	//===========================================================================
	// Implementation of StatusListener
	//===========================================================================
	
	public void activeRowChanged(QuestionStatus newRow, QuestionStatus prevRow) {
		
		// The previous row is unhighlighted before the new one is highlighted, so when both are
		// the same row it ends up highlighted. Null on either side means there is no row.
		if (prevRow != null) {
			RowPanel rp = rowPanels.get(prevRow.getIndex());
			rp.setHighlighted(false);
		}
		if (newRow != null) {			
			RowPanel rp = rowPanels.get(newRow.getIndex());
			rp.setHighlighted(true);

			// make sure the highlighted row panel is visible.
			Dimension sz = rp.getSize();
			// The rectangle is in the row's own coordinates, so the whole row is scrolled into
			// view. A row that has not been laid out yet has zero size, so nothing scrolls.
			rp.scrollRectToVisible(new Rectangle(0, 0, sz.width, sz.height));
		}
	}

	public void questionAdded(QuestionStatus status) {
		RowPanel rp = new RowPanel(status, wizardController);
		
		// Rows must arrive in index order 0, 1, 2 and so on, so that a question's index is also
		// its position in rowPanels. activeRowChanged and questionStatusChanged depend on this
		// when they call get(index). Any gap or repeat throws, but only after the RowPanel has
		// been built.
		if (status.getIndex() != rowPanels.size()) {
			throw new RuntimeException("Question index is not valid.");
		}
		// Odd indices get the alternate style. For example, rows 0 and 2 are plain and row 1 is
		// alternate.
		rp.setAlternateRow(status.getIndex() % 2 == 1);
		rp.addMouseListener(rowPanelListener);
		rp.addActionListener(rowPanelListener);
		rowPanels.add(rp);
		
		itemPanel.add(rp);
	}

	public void questionStatusChanged(QuestionStatus status) {
		// The index is assumed to belong to a row that has already been added.
		rowPanels.get(status.getIndex()).setQuestionStatus(status);

	}

	/**
	 * Both lists are emptied together so the next questionAdded has to start again at index 0.
	 */
	public void cleared() {
		itemPanel.removeAll();
		rowPanels.clear();		
	}
	
	private void openQuestion(QuestionStatus questionStatus) {
		
		// Null when there is no active row, for example when Enter is pressed before any row has
		// been selected.
		if (questionStatus == null) {
			return;
		}
		// Rows that are not accessible ignore requests to open them.
		if (questionStatus.isAccessible()) {
			wizardController.getTestWizard().getTestEngine().userRequestedStatusNavigation(null, questionStatus.getItemId());
		}
	}
	
	private class RowPanelListener extends MouseAdapter implements ActionListener {

		public void mouseEntered(MouseEvent e) {
			RowPanel rp = (RowPanel) e.getSource();
						
			// Hovering makes only accessible rows active, so the highlight never rests on a row
			// that cannot be opened.
			if (rp.getQuestionStatus().isAccessible()) {
				statusScreenController.setActiveRow(rp.getIndex());
			};
		}

		public void actionPerformed(ActionEvent e) {
			RowPanel rp = (RowPanel) e.getSource();
			openQuestion(rp.getQuestionStatus());			
		}
	}
	
}
