/*
 * Shows a message with one or two option buttons over the test screens, and can read it aloud.
 * Callers pass a MessageOptions to showMessage, or use showYesNoMessage or showOkMessage, which
 * build one. showMessageImpl then sets the text, rebinds the keyboard shortcuts, adds the buttons
 * and speaks the text followed by the option labels. A button click, mnemonic or shortcut all end
 * in handleOption1 or handleOption2, which run the option's handler and then ask the controller to
 * hide the pane. The controller must be set, through a constructor or setObserver, before the pane
 * is activated or a message is shown, because both stop audio through it.
 */
package net.dalviza.client.screens.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.messages.MessageOptions;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.messages.SingleOptionMessageHandler;
import net.dalviza.client.messages.TwoOptionMessageHandler;
import net.dalviza.client.messages.YesNoMessageHandler;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.ScreenLoader;
import net.dalviza.client.screens.iTesterScreen;
import net.dalviza.client.tools.tts.NativeSpeechSynthesizer;
import net.dalviza.client.tools.tts.TTSController;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;

public class MessagePane
    extends
        iTesterScreen<WizardController>
    implements
        ActionListener
{
    /**
     * The <code>serialVersionUID</code> of this class.
     */
    private static final long serialVersionUID = 1L;

    private SmoothLabel nameLabel;

    private SmoothLabel subjectLabel;

    private SmoothLabel messageLabel;

    private JButton option1Button;

    private JButton option2Button;

    private JPanel buttonPanel;

    private JPanel floatingPanel;

    private JPanel messagePanel;

    private JPanel namePanel;

    private JPanel topPanel;

    private JPanel subjectPanel;

    private JPanel holderPanel;

    private JLabel logo;

    private Font font;

    // When true, messages are read aloud through text-to-speech.
    private boolean audioEnabled;
    // Set once a message has been sent to the speech engine; cleared
    // whenever the audio is stopped.
    private boolean speaking = false;
    /**
     * Options of the message now showing; cleared by clear() and again just before an option
     * handler runs.
     */
    private MessageOptions currentOptions = null;
    /**
     * Set to true just before an option handler runs. If the handler shows another message,
     * showMessageImpl sets it back to false, so the new message is not hidden when the handler
     * returns.
     */
    private boolean mustHide = false;

    public MessagePane(WizardController observer, byte screenId) {
        super(observer, screenId);
        setName(screenId);
        setLayout(new BorderLayout());
        setOpaque(false);
        this.setVisible(false);
        audioEnabled = false;
        init();
    }

    /**
     * Leaves the controller null, so setObserver must be called before activation, deactivation or
     * showing a message, each of which calls the controller.
     */
    public MessagePane(byte screenId) {
        super(null, screenId);
        setName(screenId);
        setLayout(new BorderLayout());
        setOpaque(false);
        this.setVisible(false);
        audioEnabled = false;
        init();
    }

    @Override
    public void activating() {
        // Stops leftover audio only when this pane has not started speaking itself, so a message
        // already being read out is not cut off when the pane activates.
        if (!speaking) {
            controller.stopTTSAudio();
        }
    }

    @Override
    public void deactivating() {
        // If a screen is switching, then reset the audio flag so we
        // can't suppress an audio cue.
        controller.stopTTSAudio();
        speaking = false;
    }
    
    /**
     * Clears the header name and subject text and turns audio off; the message label and buttons
     * are left as they are.
     */
    public void resetState() {
        // Resetting states
        nameLabel.setText("");
        subjectLabel.setText("");
        audioEnabled = false;
    }

    public void setObserver(WizardController observer) {
        super.setController(observer);
    }

    public void showMessage(MessageOptions options)
    {
        showMessageImpl(options);
    }

    // This shows the default Yes/No prompt with the ability to directly
    // override the callbacks.
    public void showYesNoMessage(String message,
        final YesNoMessageHandler yesNoHandler)
    {
        // Example: showYesNoMessage("Quit?", h) shows Yes and No buttons with mnemonics Y and N,
        // binds typed 'y' and 'n' as shortcuts, and speaks "Quit?  Yes.  No." when audio is on.
        MessageOptions opts = new MessageOptions("Yes", "No");
        opts.setMessage(message);
        opts.setOption1Mnemonic('y');
        opts.setOption2Mnemonic('n');
        // getKeyStroke(char) makes a key-typed stroke, so only the lowercase character triggers
        // it.
        opts.addOption1Shortcut(KeyStroke.getKeyStroke('y'));
        opts.addOption2Shortcut(KeyStroke.getKeyStroke('n'));
        opts.setMessageHandler(new TwoOptionMessageHandler() {
            public void option1() {
                yesNoHandler.yes();
            }

            public void option2() {
                yesNoHandler.no();
            }
        });

        showMessage(opts);
    }

    public void showOkMessage(String message,
        final OkMessageHandler okHandler)
    {
        MessageOptions opts = new MessageOptions("OK");
        opts.setMessage(message);
        opts.setOption1Mnemonic('k');
        // Enter is the only shortcut. A null okHandler is allowed, and choosing OK then just hides
        // the pane.
        opts.addOption1Shortcut(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        opts.setMessageHandler(new SingleOptionMessageHandler() {
            public void option1() {
                if (null != okHandler)
                    okHandler.ok();
            }
        });

        showMessage(opts);
	}
    
    /**
     * Speech starts only when audio is enabled; inside this block the local TTSController hides
     * the controller field. Setting speaking keeps activating() from stopping this audio.
     */
    private void speak(String message) {
        if (audioEnabled) {
            TTSController controller = new TTSController(NativeSpeechSynthesizer.getInstance());

            controller.setCurrentMessage(message);
            controller.play();
            speaking = true;
        }
    }

    private void init() {
        Color bg = Color.decode("#eeeeee");

        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBackground(bg);

        namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        namePanel.setBorder(new EmptyBorder(0, 0, 0, 35));
        namePanel.setOpaque(false);

        subjectPanel = new JPanel();
        subjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        subjectPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        subjectPanel.setOpaque(false);

        // font is reused: it holds the 32-point font for the student name, then the 18-point font
        // for the subject label.
        font = FontRegistry.getRegistry().getFont(TestResources.getString("fontName"),
                Font.PLAIN, 32.0f);

        Color nameColor = Color.decode(TestResources.getString("studentNameColor"));
        nameLabel = new SmoothLabel();
        nameLabel.setFont(font);
        nameLabel.setForeground(nameColor);

        font = FontRegistry.getRegistry().getFont(TestResources.getString("fontName"),
                Font.PLAIN, 18.0f);
        subjectLabel = new SmoothLabel();
        subjectLabel.setFont(font);
        subjectLabel.setForeground(Color.decode(TestResources.getString("subjectNameColor")));

        // An empty logoPath shows the subject text. Otherwise the logo takes its place and
        // subjectLabel is built but never added, so setSubjectSession then has no visible effect.
        if (TestResources.getString("logoPath").equals("")){
            subjectPanel.add(subjectLabel);
        }
        else{
            ImageIcon icon = WizardController.createImageIcon(TestResources.getString("logoPath"), "logo");
            logo = new JLabel(icon);
            subjectPanel.add(logo);
        }

        namePanel.add(nameLabel);

        option1Button = new JButton("");
        option1Button.addActionListener(this);
        option2Button = new JButton("");
        option2Button.addActionListener(this);
        if(ClientProperties.isMacPlatform()){
            option1Button.setContentAreaFilled(false);
            option2Button.setContentAreaFilled(false);
        }
        
        topPanel.add(subjectPanel, BorderLayout.WEST);
        topPanel.add(namePanel, BorderLayout.EAST);
        add(topPanel, BorderLayout.NORTH);
        
        
        // The loader renders the layout named by the messagePaneXMLFile resource into holderPanel;
        // failures are logged and printed rather than thrown.
        ScreenLoader loader = new ScreenLoader(this);
        URL messagePaneURL = this.getClass().getResource(TestResources.getString("messagePaneXMLFile"));        
       
        try{
        	holderPanel = (JPanel)loader.render(messagePaneURL);
        }catch(Exception ex){
        	TestWizard.logError(ex);
        	ex.printStackTrace();
        }
        
        add(holderPanel, BorderLayout.CENTER);
        
        // messagePanel, floatingPanel and buttonPanel are never assigned by this class's own code
        // but are used from here on. They must be non-null after render, or these calls throw
        // NullPointerException.
        messageLabel = new SmoothLabel();
        messageLabel.setFont(FontRegistry.getRegistry().getFont(TestResources.getString("messageLabelFont")));
       
        messagePanel.add(messageLabel);
        messagePanel.setOpaque(false);
        
       
        floatingPanel.setBorder(new MatteBorder(3, 3, 3, 3, Color.decode(TestResources.getString("messageBorderColor"))));
        
        
        // These first bindings are dropped the first time a message is shown, because
        // showMessageImpl clears the action map and re-registers Option1 and Option2 as button
        // clicks.
        ActionMap actionMap = getActionMap();
        actionMap.put("Option1", new AbstractAction() {
        		private static final long serialVersionUID = 1L;

	            public void actionPerformed(ActionEvent e) {
	                handleOption1();
	            }
        });
        actionMap.put("Option2", new AbstractAction() {
        		private static final long serialVersionUID = 1L;

	            public void actionPerformed(ActionEvent e) {
	                handleOption2();
	            }
        });
    }

    /**
     * Bindings in this map fire while this pane or any component inside it has focus, which is why
     * showMessageImpl ends with grabFocus.
     */
    private InputMap getAncestorInputMap() {
        return getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public void setStudentName(String name) {
        nameLabel.setText("<html><b>" + name + "</b></html>");
    }

    /**
     * Reads controller.getSessionName(), so the controller must be set before this is called.
     */
    public void setSubjectSession(String subjectSession) {
        subjectLabel.setText("<html>" + subjectSession + "<span style=\"font-size:16pt;\">&nbsp;&nbsp;" + controller.getSessionName() + "</span></html>");
    }

    public void setAudioEnabled(boolean enable)
    {
        audioEnabled = enable;
    }

    /**
     * clear() runs first, stopping earlier audio and dropping the previous options before the new
     * text, bindings and buttons go in. currentOptions is set only after speaking starts.
     */
    private void showMessageImpl(MessageOptions options)
    {
        clear();

        String message = options.getMessage();
        // The null check comes after clear(), so a rejected call has already stopped audio and
        // dropped the previous options.
        if (message == null)
            throw new IllegalArgumentException("Message text not provided.");
        messageLabel.setText(message);

        // sb builds the spoken text: the message, then for each option two spaces, its label and a
        // period, e.g. "Continue?  OK."
        StringBuilder sb = new StringBuilder(options.getMessage());

        InputMap map = getAncestorInputMap();
        ActionMap amap = getActionMap();

        // Remove any existing bindings
        map.clear();
        // Clearing both maps keeps shortcuts from the previous message away from the new one, and
        // leaves Option2 unbound when this message has only one option.
        amap.clear();

        // Remove any buttons previous added to the button panel.
        buttonPanel.removeAll();
        option1Button.setText(options.getOption1Text());
        option1Button.setMnemonic(options.getOption1Mnemonic());
        sb.append("  ");
        sb.append(options.getOption1Text());
        sb.append('.');
        // Add the shortcut keys to toggle each button.
        KeyStroke[] shortcuts = options.getOption1Shortcuts();
        for (int idx = 0; idx < shortcuts.length; ++idx)
            map.put(shortcuts[idx], "Option1");
        amap.put("Option1", new AbstractAction() {
            /**
             * The <code>serialVersionUID</code> of this class.
             */
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Routing the shortcut through doClick makes it act like a mouse click: the button
                // animates and actionPerformed calls handleOption1.
                option1Button.doClick();
            }
        });

        buttonPanel.add(option1Button);
        
        String option2Text = options.getOption2Text();
        // A null second label means a single-option message: option2Button is left out of the
        // panel and none of its shortcuts are bound.
        if (option2Text != null) {
            option2Button.setText(option2Text);
            option2Button.setMnemonic(options.getOption2Mnemonic());
            
            sb.append("  ");
            sb.append(options.getOption2Text());
            sb.append('.');
            // Add the shortcut keys to toggle each option2Button.
            shortcuts = options.getOption2Shortcuts();
            for (int idx = 0; idx < shortcuts.length; ++idx)
                map.put(shortcuts[idx], "Option2");
            amap.put("Option2", new AbstractAction() {
                /**
                 * The <code>serialVersionUID</code> of this class.
                 */
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                    option2Button.doClick();
                }
            });

            buttonPanel.add(option2Button);
        }
        
        speak(sb.toString());
        currentOptions = options;
        mustHide = false;

        // validate() lays out the rebuilt button panel. grabFocus then puts focus inside this pane
        // so that the ancestor-of-focused-component shortcuts take effect.
        validate();
        
        grabFocus();
    }

    /**
     * Resets per-message state and stops any speech that is playing; labels and buttons are not
     * touched.
     */
    private void clear() {
        controller.stopTTSAudio();
        speaking = false;
        mustHide = false;
        currentOptions = null;
    }

    /**
     * Handles a press of the first option button.
     */
    private void handleOption1()
    {
        // Needs a message to be showing. currentOptions is cleared before the handler runs so the
        // handler can show a new message; if it does, mustHide comes back false and the new
        // message stays on screen.
        MessageOptions options = currentOptions;
        mustHide = true;
        currentOptions = null;
        options.getMessageHandler().option1();
        if (mustHide)
            controller.hideMessagePanel();
        mustHide = false;
    }

    
    /**
     * Same sequence as handleOption1, but for the second option.
     */
    private void handleOption2()
    {
        MessageOptions options = currentOptions;
        mustHide = true;
        currentOptions = null;
        options.getMessageHandler().option2();
        if (mustHide)
            controller.hideMessagePanel();
        mustHide = false;
    }
    
    /**
     * Button clicks, including those from shortcut doClick calls, arrive here and are dispatched
     * by source.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == option1Button)
            handleOption1();
        else if (ev.getSource() == option2Button)
            handleOption2();
    }
}
