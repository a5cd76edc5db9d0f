/*
 * Builds a two-stage Swing screen: first a student profile page rendered from an embedded XHTML
 * template filled with profile values, then, after Continue, a list of test sessions the student
 * can open by mouse or keyboard. initComponents lays out the components from an XML screen
 * description, fills the template and builds sessionList, whose entry 0 is the sample test and
 * whose other entries follow the controller's part labels. Button clicks, label clicks and the
 * keyboard Open action all funnel through actionPerformed, which either leaves through the
 * controller or switches views and swaps the active key actions. Each label's color comes from the
 * highlight index and the per-entry state in SessionLabelData, and showTestCompletionScreen
 * re-reads completion from the controller and rebuilds the list. When audio is enabled, speech is
 * played for the session list and stopped before leaving.
 */
package net.dalviza.client.screens.stagingscreen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.ScreenLoader;
import net.dalviza.client.tools.tts.NativeSpeechSynthesizer;
import net.dalviza.client.tools.tts.TTSController;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.io.EmbeddedResourcesCollection;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.java.ElementIteratorCallback;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.NumberUtil;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;
import net.dalviza.client.utilities.web.HtmlTidy;
import net.dalviza.client.utilities.web.eUserAgentCallback;
import net.dalviza.client.utilities.web.eXHTMLPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StagingHtmlScreenView extends StagingScreen {

    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(StagingScreenView.class.getName());
    //UI components
    private JPanel holderPanel;
    // message section
    protected JPanel stagingPanel;
    protected JPanel profilePanel;
    protected JPanel contentPanel;
    protected JPanel testCompletionPanel;
    protected JPanel sampleTestPanel;
    protected JPanel stagingContentPanel;
    protected JLabel sampleTestLabel;
    protected JLabel startTestLabel;
    protected JLabel testNameLabel;
    protected JLabel exitTestLabel;
    protected JLabel welcomeLabel;
    protected JLabel welcomeLabel2;
    protected JLabel welcomeLabel3;
    protected JLabel selectSessionLabel;
    protected JLabel testCompletionLabel;
    protected JLabel exitCompletionLabel;
    protected JButton exitButton, exitProfileButton, nextButton;
    private SmoothLabel subjectLabel;
    protected Box stagingBox;
    protected Box testPartBox;
    protected Box testCompletionBox;
    protected Box profileBox;
    private String studentName;
    private String welcomeText;
    private String audioEnabled;
    private ActionMap actionMap;
    protected final ProfileProperties profileProperties;
    /**
     * Index 0 is always the sample test entry; indexes from 1 follow getPartLabels order, which
     * showTestCompletionScreen relies on when it skips entry 0 and rebuilds stagingPanel.
     */
    private ArrayList<SessionLabelData> sessionList;
    /**
     * Position in sessionList of the keyboard highlight, or -1 when nothing is highlighted; only
     * setHighlightedLabel changes it.
     */
    private int highlightedSessionIndex = -1;
    
    /**
     * Created only in client mode, so it stays null otherwise.
     */
    private eXHTMLPanel htmlPanel;
    /**
     * Profile template after placeholder filling; it is also the source of the spoken profile
     * text.
     */
    private Document profileXhtml;

    /**
     * audioEnabled is compared case-insensitively with "true" before any speech is started or
     * stopped; any other value turns speech off.
     */
    public StagingHtmlScreenView(ProfileProperties profileProperties, WizardController controller, byte screenId, String audioEnabled, eUserAgentCallback eUACallback) throws IOException {

        super(controller, screenId);
        setName(screenId);

        this.profileProperties = profileProperties;
        this.audioEnabled = audioEnabled;

        setLayout(new BorderLayout());
        initComponents(eUACallback);
    }
    
    @Override
    public void activated()
    {
        // Focus is needed here because the key bindings are registered for
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, which fire only while this component or a descendant
        // has focus.
        grabFocus();
    }

    private void initComponents(eUserAgentCallback eUACallback) throws IOException {
        // Reads the embedded profile template, runs it through HtmlTidy so it can be parsed as
        // XML, and parses the result into a DOM.
        profileXhtml = XmlUtil.parse(new HtmlTidy().parseCustom(IOUtil.readAllText(new EmbeddedResourcesCollection().getInputStream("net/dalviza/client/screens/stagingscreen/resources/ProfileScreen.html"))));
        
        //Fill elements that carry a replacementid attribute with the matching profile value
        XmlUtil.iterateElements(profileXhtml, new ElementIteratorCallback() {
            @Override
            public void processElement(List<Element> parentTrail, Element current) {
                if (current.hasAttribute("replacementid"))
                {
                    String replacementKey = current.getAttribute("replacementid");
                    String replacementText = profileProperties.getValue(replacementKey);
                    // A missing value leaves the element untouched; a present value is appended
                    // after any existing children rather than replacing them.
                    if (replacementText != null)
                    {
                        current.appendChild(profileXhtml.createTextNode(replacementText));
                    }
                }
            }
        });
        
        ScreenLoader screenLoader = new ScreenLoader(this);
        URL xmlFile = this.getClass().getResource(TestResources.getString("stagingScreenXMLFile"));
        try {
            // The loader builds the panel tree from the XML screen description; on failure the
            // error is only logged and construction continues.
            holderPanel = (JPanel)screenLoader.render(xmlFile);
        } catch (Exception e) {
            TestWizard.logError(e);
            e.printStackTrace();
            JavaUtil.logSevere(logger, "Exception when trying to load the xml file.");
        }
        // The subject label is looked up by its id in the loaded layout and shows the test name.
        subjectLabel = (SmoothLabel) screenLoader.find("subjectName");
        subjectLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-Plain-18"));
        subjectLabel.setText(profileProperties.getTestName());

        //Set fonts for all the labels
        welcomeLabel.setFont(FontRegistry.getRegistry().getFont("Arial-PLAIN-18"));
        nextButton.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
        exitProfileButton.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
        welcomeLabel2.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-20"));
        selectSessionLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-20"));
        sampleTestLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
        exitButton.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
        welcomeLabel3.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
        testCompletionLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
        exitCompletionLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));

        // Any value other than "icons" (case ignored) gives plain text buttons instead of images.
        if (TestResources.getString("stagingScreenButtonType").equalsIgnoreCase("icons")) {
            Toolkit tk = Toolkit.getDefaultToolkit();
            nextButton.setIcon(new ImageIcon(tk.getImage(getClass().getResource("/resources/continue.png"))));
            nextButton.setPressedIcon(new ImageIcon(tk.getImage(getClass().getResource("/resources/continue_pressed.png"))));
            exitProfileButton.setIcon(new ImageIcon(tk.getImage(getClass().getResource("/resources/exit.png"))));
            exitProfileButton.setPressedIcon(new ImageIcon(tk.getImage(getClass().getResource("/resources/exit_pressed.png"))));
            exitButton.setIcon(new ImageIcon(tk.getImage(getClass().getResource("/resources/exit.png"))));
            exitButton.setPressedIcon(new ImageIcon(tk.getImage(getClass().getResource("/resources/exit_pressed.png"))));
        } else {
            nextButton.setText("Continue");
            exitProfileButton.setText("Exit");
            exitButton.setText("Exit");
        }

        sampleTestLabel.setText(TestResources.getString("stagingSampleTestLabelText"));

        this.add(holderPanel);

        // messageBorderColor must be a string Color.decode accepts, such as a #RRGGBB value; the
        // staging list starts hidden and is revealed by the Continue handler.
        stagingContentPanel.setBorder(new MatteBorder(3, 3, 3, 3, Color.decode(TestResources.getString("messageBorderColor"))));
        stagingContentPanel.setVisible(false);
        contentPanel.setBorder(new MatteBorder(3, 3, 3, 3, Color.decode(TestResources.getString("messageBorderColor"))));

        studentName = profileProperties.getStudentName();
        JavaUtil.logInfo(logger, "----Subject: " + profileProperties.getTestName() + ", Form: " + profileProperties.getForm());

        // The HTML profile view is built only in client mode, where it fills the centre of
        // profilePanel.
        if ( TestWizard.isClientMode() ) {
            htmlPanel = new eXHTMLPanel(eUACallback);
            htmlPanel.setOpaque(false);
            
            htmlPanel.setDocument(profileXhtml);

            profilePanel.setLayout(new BorderLayout());
            profilePanel.add(htmlPanel, BorderLayout.CENTER);
            profilePanel.setOpaque(false);

            htmlPanel.sizeToWidth(900);
        }

        sessionList = new ArrayList<SessionLabelData>();

        // Entry 0 stands for the sample test; its label lives in sampleTestPanel, not
        // stagingPanel. Outside client mode it gets no mouse listener but stays incomplete, so it
        // can still be reached by keyboard.
        SessionLabelData sessionData = new SessionLabelData("[Sample]", "To Sample", sampleTestLabel, false);

        selectSessionLabel.setText("<html>" + TestResources.getString("selectSessionLabel") + "</html>");

        if ( TestWizard.isClientMode() ) {
            sampleTestLabel.addMouseListener(new panelAdapter(sessionData));
            sampleTestLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            
             //if the sample test is not active hide its panel on the staging screen.
             if ( profileProperties.getPracticeConfigId() == null || profileProperties.getPracticeConfigId().equals("") )
             {
                 sampleTestPanel.setVisible(false);
                 // Marking it complete makes keyboard navigation skip the hidden entry.
                 sessionData.complete = true;
             }
        }
        sessionList.add(sessionData);
        
        // The controller's part labels drive both this list and the spoken listing, and each label
        // also keys getSessionResources.
        List<String> parts = ( (WizardController) controller).getPartLabels();
        int nParts = parts.size();

        // One row per part label, in a single column.
        GridLayout layout = new GridLayout(nParts, 1);
        stagingPanel.setLayout(layout);

        // The configured link color applies only until updateLabelColor first runs for a label on
        // hover or highlight, which then uses its own fixed colors.
        Color linkColor = Color.decode(TestResources.getString("sessionForegroundColor"));
        ImageIcon icon = WizardController.createImageIcon("resources/navBullet.gif", "nav bullet");


        // fontSize must parse as an integer, otherwise parseInt throws and construction fails.
        Font newFont = FontRegistry.getRegistry().getFont(TestResources.getString("fontName"), Font.PLAIN, Integer.parseInt(TestResources.getString("fontSize")));

        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);

        for ( String label : parts ) {
            JPanel panel = new JPanel(fl);
            panel.setOpaque(false);
            JLabel partLabel = null;
            SessionResources session_resources = controller.getSessionResources(label);

            // Icon ids 0 to 4 pick a section icon; any other id leaves icon unchanged, so it
            // reuses the previous part's icon or, for the first part, the nav bullet.
            switch (session_resources.getIconId()) {

                case 0:
                    icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/listening.png")));
                    break;
                case 2:
                    icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/reading.png")));
                    break;
                case 3:
                    icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/speaking.png")));
                    break;
                case 4:
                    icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/writing.png")));
                    break;
                case 1:
                    icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/resources/practice.png")));
                    break;
            }
            // A part with an empty part id is treated as already completed, so it is shown plain
            // and can never be clicked or highlighted.
            boolean completed = session_resources.isComplete() || session_resources.getPartId().equals("");
            if (!completed) {
                // Open parts are underlined in the link color with a hand cursor; completed ones
                // get a "(Completed)" suffix and the default color.
                partLabel = new SmoothLabel("<html><u>" + label + "</u></html>", icon, SwingConstants.LEFT);
                partLabel.setForeground(linkColor);
                partLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                partLabel = new SmoothLabel("<html>" + label + " (Completed)</html>", icon, SwingConstants.LEFT);
            }

            partLabel.setFont(newFont);

            // actionPerformed later splits this command to recover the label; for example "To
            // Staging|Reading" opens part "Reading".
            SessionLabelData partLabelData = new SessionLabelData(label, "To Staging|" + label, partLabel, completed);
            sessionList.add(partLabelData);

            // Only open parts react to the mouse; completed parts never get a listener.
            if (!completed) {
                partLabel.addMouseListener(new panelAdapter(partLabelData));
            }
            panel.add(partLabel);
            stagingPanel.add(panel);
        }


        exitProfileButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The screen itself handles all three buttons in actionPerformed, telling them apart by
        // event source.
        exitProfileButton.addActionListener(this);

        nextButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        nextButton.addActionListener(this);

        exitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        exitButton.addActionListener(this);

        // Keys are bound once here for both views; which of them do anything depends on the action
        // map installed at the time.
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        actionMap = getActionMap();

        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK), "Continue");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK), "Exit");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "MoveDown");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "MoveUp");
        inputMap.put(KeyStroke.getKeyStroke(10/*Enter*/, 0), "Open");

        // The profile page is shown first, so only Continue and Exit start out active.
        installContentPanelKeyboardActions();
    }

    private void installContentPanelKeyboardActions() {
        // Clearing drops the actions installed for the other view, so the arrow keys and Enter do
        // nothing on the profile page.
        actionMap.clear();
        actionMap.put("Continue", new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // doClick goes through the button's listeners, so the keyboard path reaches
                // actionPerformed the same way a mouse click does, and only while the button is
                // visible and enabled.
                if (nextButton.isVisible() && nextButton.isEnabled()) {
                    nextButton.doClick();
                }
            }
        });
        actionMap.put("Exit", new AbstractAction() {

            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // The profile Exit button is preferred; the staging Exit button is used when the
                // first is hidden or disabled.
                if (exitProfileButton.isVisible() && exitProfileButton.isEnabled()) {
                    exitProfileButton.doClick();
                } else if (exitButton.isVisible() && exitButton.isEnabled()) {
                    exitButton.doClick();
                }
            }
        });

    }

    private void installStagingPanelKeyboardActions() {
        // Replacing the actions means Alt+C and Alt+X stop working once the session list is shown.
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
    
    @Override
    public String getStudentProfileAudio() {
        // The spoken profile is all text of the filled template, inserted profile values included.
        return XmlUtil.getInnerText(profileXhtml.getDocumentElement());
    }
    
    /**
     * Builds the text read aloud on the session list: both heading label texts as set, then the
     * sample label, each part label and the exit button text, each of these last followed by ". ".
     */
    public String getSessionListingAudio()
    {
        StringBuilder sessionListingAudio = new StringBuilder();
        
        sessionListingAudio.append(welcomeLabel2.getText());
        sessionListingAudio.append(selectSessionLabel.getText());
        sessionListingAudio.append(sampleTestLabel.getText()).append(". ");
        
        for ( String label : ( (WizardController) controller ).getPartLabels() ) {
            sessionListingAudio.append(label).append(". ");
        }
        sessionListingAudio.append(exitButton.getText()).append(". ");
        
        return sessionListingAudio.toString();
    }

    /**
     * Sources are checked before action commands because buttons are matched by identity, while
     * label events come from panelAdapter and openHighlightedLabel with synthetic commands and
     * call this method directly.
     */
    public synchronized void actionPerformed(ActionEvent ae) {
        String ac = ae.getActionCommand();
        if (ae.getSource() == exitProfileButton) {
            // Any speech in progress is stopped before returning to the login screen.
            if (audioEnabled.equalsIgnoreCase("true")) {
                TTSController ttsController = new TTSController(NativeSpeechSynthesizer.getInstance());
                ttsController.stop();
            }
            controller.showLoginScreen();
        } else if (ae.getSource() == exitButton) {
            if (audioEnabled.equalsIgnoreCase("true")) {
                TTSController ttsController = new TTSController(NativeSpeechSynthesizer.getInstance());
                ttsController.stop();
            }
            controller.exitTestWizard();
        } else if (ae.getSource() == nextButton) {
            JavaUtil.logInfo(logger, "Clicked on the Continue button on the profile listing page.");
            // Continue switches from the profile view to the session list: the welcome line gets
            // the student name, the staging parts are shown, the profile content is hidden and the
            // key actions are replaced with list navigation.
            welcomeText = "<html>The following tests have been scheduled for <b><font color=" + TestResources.getString("studentNameColor") + ">" + studentName + "</font>.</b></html>";
            welcomeLabel2.setText(welcomeText);
            stagingBox.setVisible(true);
            stagingContentPanel.setVisible(true);
            contentPanel.setVisible(false);
            validate();

            installStagingPanelKeyboardActions();

            if (audioEnabled.equalsIgnoreCase("true")) {
                TTSController tts = new TTSController(NativeSpeechSynthesizer.getInstance());
                tts.setCurrentMessage(getSessionListingAudio());
                tts.play();
            }
            // Focus is taken back so the new arrow and Enter bindings fire.
            requestFocusInWindow();
        } else if (ac.equalsIgnoreCase("To Sample")) {
            JavaUtil.logInfo(logger, "User clicked on Practice Test link.");
            if (audioEnabled.equalsIgnoreCase("true")) {
                TTSController ttsController = new TTSController(NativeSpeechSynthesizer.getInstance());
                ttsController.stop();
            }
            // The sample is opened with no part label and the flag set to true.
            controller.openSession(null, true);
        } else if (ac.indexOf("To Staging|") > -1) {
            // Removing the panelAdapter listeners stops the label from reacting to further hovers
            // and clicks; this also happens for keyboard opens, since openHighlightedLabel passes
            // the label as source.
            if (ae.getSource() instanceof SmoothLabel) {

                SmoothLabel srcControl = (SmoothLabel) ae.getSource();

                for ( MouseListener listener : srcControl.getMouseListeners() ) {
                    if ( listener instanceof panelAdapter )
                        srcControl.removeMouseListener(listener);
                }

            }
            // Everything after the first "|" is the part label, so labels that themselves contain
            // "|" stay intact.
            String partLabel = ac.substring(ac.indexOf("|") + 1);
            controller.openSession(partLabel, false);
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    /**
     * Button hover colors match the unhighlighted session link colors in updateLabelColor: lighter
     * blue on enter, darker blue on exit. Sources other than buttons are ignored.
     */
    public void mouseEntered(MouseEvent e) {
        if (e.getSource() instanceof JButton) {
            JButton btn = (JButton) e.getSource();
            btn.setForeground(Color.decode("#1166cc"));
        }
    }

    public void mouseExited(MouseEvent e) {
        if (e.getSource() instanceof JButton) {
            JButton btn = (JButton) e.getSource();
            btn.setForeground(Color.decode("#084c9e"));
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    
    @Override
    public void showTestCompletionScreen() {
        // The list is rebuilt from sessionList rather than from the controller's labels, reusing
        // each label component; entry 0 is skipped because the sample label is not in
        // stagingPanel.
        stagingPanel.removeAll();
        JavaUtil.logInfo(logger, "Showing the staging screen after completing the test.");

        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);

        for ( int i = 1; i < sessionList.size(); i++ ) {
            SessionLabelData sessionData = sessionList.get(i);
            SessionResources sessionResources = controller.getSessionResources(sessionData.partLabel);

            // Only entries that were open and are now reported complete are relabelled; the flag
            // then makes navigation skip them and keeps them black.
            if ( !sessionData.complete && sessionResources.isComplete() ) {
                sessionData.control.setText("<html>" + sessionData.partLabel + " (Completed)</html>");
                sessionData.control.setForeground(Color.BLACK);
                sessionData.complete = true;
            }

            JPanel panel = new JPanel(fl);
            panel.setOpaque(false);

            panel.add(sessionData.control);
            stagingPanel.add(panel);
            // Update the session state
            sessionData.mouseOver = false;
            sessionData.highlighted = false;
            updateLabelColor(sessionData);
        }
        // Clears the stored index and, for the sample entry that the loop skips, also its
        // highlight flag and color.
        setHighlightedLabel(-1);
        requestFocusInWindow();
    }

    /**
     * Moves the highlight forward to the next entry that is not complete, stepping through indexes
     * with NumberUtil.circularLoop from the current one; a negative result ends the search and
     * leaves the highlight unchanged. With nothing highlighted the search starts from -1.
     */
    private void highlightNextLabel() {
        int originalIndex = highlightedSessionIndex;
        int index = highlightedSessionIndex;
        while ( (index = NumberUtil.circularLoop(index, originalIndex, sessionList.size(), true)) >= 0 ) {
            if ( !sessionList.get(index).complete )
                break;
        }
        if ( index >= 0 )
            setHighlightedLabel(index);
    }

    /**
     * Same search as highlightNextLabel, in the backward direction.
     */
    private void highlightPreviousLabel() {
        int originalIndex = highlightedSessionIndex;
        int index = highlightedSessionIndex;
        while ( (index = NumberUtil.circularLoop(index, originalIndex, sessionList.size(), false)) >= 0 ) {
            if ( !sessionList.get(index).complete )
                break;
        }
        if ( index >= 0 )
            setHighlightedLabel(index);
    }

    /**
     * Enter builds the same ActionEvent a mouse click would, with the label as source and the
     * entry's action command; nothing happens when no entry is highlighted.
     */
    private void openHighlightedLabel() {
        if ( highlightedSessionIndex < 0 )
            return;
        SessionLabelData sessionData = sessionList.get(highlightedSessionIndex);
        actionPerformed(new ActionEvent(sessionData.control, 0, sessionData.actionCommand));
    }

    /**
     * Out-of-range indexes are treated as -1, meaning no highlight. The old entry is unhighlighted
     * before the new one is highlighted and both are recolored; for example, moving from 1 to 3
     * turns entry 1 back to blue and entry 3 red.
     */
    private void setHighlightedLabel(int labelIndex) {
        if ( labelIndex < -1 || labelIndex >= sessionList.size() )
            labelIndex = -1;
        if ( labelIndex == highlightedSessionIndex )
            return;

        int oldIndex = highlightedSessionIndex;
        highlightedSessionIndex = labelIndex;
        if ( oldIndex == highlightedSessionIndex )
            return;

        if ( oldIndex >= 0 ) {
            SessionLabelData sessionData = sessionList.get(oldIndex);
            sessionData.highlighted = false;
            updateLabelColor(sessionData);
        }

        if ( highlightedSessionIndex >= 0 ) {
            SessionLabelData sessionData = sessionList.get(highlightedSessionIndex);
            sessionData.highlighted = true;
            updateLabelColor(sessionData);
        }

    }

    /**
     * Color follows state: complete entries are black; otherwise plain links are blue and the
     * highlighted one red, each in a lighter shade while the pointer is over it.
     */
    private void updateLabelColor(SessionLabelData sessionData) {
        if ( !sessionData.complete ) {
            if ( !sessionData.highlighted ) {
                if ( sessionData.mouseOver )
                    sessionData.control.setForeground(Color.decode("#1166cc"));
                else
                    sessionData.control.setForeground(Color.decode("#084c9e"));
            } else {
                if ( sessionData.mouseOver )
                    sessionData.control.setForeground(Color.decode("#ff0000"));
                else
                    sessionData.control.setForeground(Color.decode("#c30000"));
            }
        } else
            sessionData.control.setForeground(Color.BLACK);
    }

    /**
     * Per-entry state shared by the mouse adapter, the keyboard highlight and the completion
     * refresh; all fields are changed in place.
     */
    private class SessionLabelData {

        public String partLabel;
        /**
         * Either "To Sample" or "To Staging|" followed by the label; actionPerformed dispatches on
         * it.
         */
        public String actionCommand;
        public JLabel control;
        public boolean complete;
        public boolean highlighted;
        public boolean mouseOver;

        public SessionLabelData(String label, String action, JLabel c, boolean comp) {
            partLabel = label;
            actionCommand = action;
            control = c;
            complete = comp;

            highlighted = false;
            mouseOver = false;
        }
    }

    /**
     * Mouse handling for one session label: hovering updates mouseOver and the color, and a click
     * becomes an ActionEvent carrying the entry's action command, so clicks and keyboard opens
     * share actionPerformed.
     */
    class panelAdapter extends MouseAdapter {

        private SessionLabelData labelData;

        public panelAdapter(SessionLabelData _labelData) {
            labelData = _labelData;
        }

        @Override
        public void mouseEntered(MouseEvent me_) {
            labelData.mouseOver = true;
            updateLabelColor(labelData);
        }

        @Override
        public void mouseExited(MouseEvent me_) {
            labelData.mouseOver = false;
            updateLabelColor(labelData);
        }

        @Override
        public void mouseClicked(MouseEvent me_) {
            actionPerformed(new ActionEvent(me_.getSource(), 0, labelData.actionCommand));
        }
    }
}
