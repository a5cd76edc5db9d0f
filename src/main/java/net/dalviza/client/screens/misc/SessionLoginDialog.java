/*
 * Asks for the examiner password in a popup over the wizard window and passes the result to a
 * Validator supplied by the caller. showDialog must be called first, because it stores the
 * validator that the Enter button, the Return key in the password field and the Exit button all
 * use. Submitting passes the SHA-1 hex digest of the typed text to validate(), and Exit calls
 * exit(). The dialog never decides whether the password is right; callers report back through
 * setStatus and resetPassword.
 */
package net.dalviza.client.screens.misc;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.PopupDialog;

public class SessionLoginDialog
    extends
        PopupDialog
    implements
        FocusListener,
        KeyListener,
        ActionListener
{
    /**
     * The <code>serialVersionUID</code> of this class.
     */
    private static final long serialVersionUID = 1L;

    protected RenderingHints hints = null;    

    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JButton submitButton;
    private JLabel statusLabel;
    private JButton exitButton;

    /**
     * Set by showDialog and null until then, so submitting or exiting before the first showDialog
     * call throws NullPointerException.
     */
    private Validator validator;
    
    private Font textFont;
    private Font exitFont;
    
    /**
     * actionPerformed matches these commands ignoring case.
     */
    public static final String ACTIONCOMMAND_SUBMIT_PROCTOR_PASSWORD = "Submit Proctor Password";
    public static final String ACTIONCOMMAND_EXIT_TO_LOGINPAGE = "Exit to Login Page";

    public SessionLoginDialog(WizardController controller)
    {
        super(controller.getTestWizard().wizardWindow().getRootPane());
        
        addFocusListener(this);
        init();
    }

    private void init()
    {
    	textFont = FontRegistry.getRegistry().getFont(
                "Trebuchet MS", Font.PLAIN, 16.0f);
    	
    	exitFont = FontRegistry.getRegistry().getFont(
                "Trebuchet MS", Font.PLAIN, 22.0f);
    	
        passwordLabel = new JLabel("Please enter the Test Examiner Password:");
        passwordLabel.setFont( WizardFont.subtitleFont());
        
        // A single space gives the label a non-zero preferred height before any status is set. Its
        // width is fixed at 225 so later messages do not shift the row.
        statusLabel = new JLabel(" ");
        statusLabel.setFont(textFont);
        statusLabel.setForeground(Color.RED);
        statusLabel.setPreferredSize(new Dimension(225, 
        		statusLabel.getPreferredSize().height));
        statusLabel.setMaximumSize(statusLabel.getPreferredSize());
        statusLabel.setMinimumSize(statusLabel.getPreferredSize());
        
        setFont(textFont);
        passwordField = new JPasswordField();
        passwordField.setPreferredSize(new Dimension(125, 23));
        passwordField.setMaximumSize(passwordField.getPreferredSize());
        passwordField.setMinimumSize(passwordField.getPreferredSize());
        
        submitButton = new JButton("Enter");
      
        exitButton = new JButton("Exit");
        exitButton.setForeground(Color.decode("#084c9e"));
        exitButton.setContentAreaFilled(false);
        exitButton.setFocusPainted(false);
        exitButton.setBorderPainted(false);
        exitButton.setFont(exitFont);
        
        Box labelBox = Box.createHorizontalBox();
        labelBox.add(Box.createHorizontalGlue());
        labelBox.add(passwordLabel);
        labelBox.add(Box.createHorizontalGlue());
                
        JPanel pwPanel = new JPanel();
        // The 234-pixel rigid area on the left roughly balances the 8-pixel strut plus the
        // 225-pixel status label on the right (233), keeping the field and button near the middle.
        JComponent strut = (JComponent)Box.createRigidArea(new Dimension(234, 5));
        pwPanel.setLayout(new BoxLayout(pwPanel, BoxLayout.LINE_AXIS));
        pwPanel.add(Box.createHorizontalGlue());
        pwPanel.add(strut);
        pwPanel.add(passwordField);
        pwPanel.add(Box.createHorizontalStrut(5));
        pwPanel.add(submitButton);
        pwPanel.add(Box.createHorizontalStrut(8));
        pwPanel.add(statusLabel);
        pwPanel.add(Box.createHorizontalGlue());
        
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(exitButton);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 8));
        
        Box dialogBox = Box.createVerticalBox();
        dialogBox.add( Box.createVerticalGlue() );
        dialogBox.add(labelBox);
        dialogBox.add(pwPanel);
        dialogBox.add( Box.createVerticalGlue() );
        
        JPanel dialogPanel = new JPanel();
        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.PAGE_AXIS));
        
        setBorder(BorderFactory.createLineBorder(new Color(0, 170, 0, 255), 3));
        setPreferredSize(new Dimension(643, 273));
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        // The top strut matches the exit row: the exit button's height plus the 10-pixel top and
        // bottom borders of buttonBox. This keeps the prompt centred between them.
        add(Box.createVerticalStrut( 20 + exitButton.getPreferredSize().height) );
        add(dialogBox);
        add(buttonBox);

        
        submitButton.setActionCommand(ACTIONCOMMAND_SUBMIT_PROCTOR_PASSWORD);
        submitButton.addActionListener(this);
        
        // Only the password field listens for keys, so Return submits only while that field has
        // focus.
        passwordField.addKeyListener(this);
        
        exitButton.setActionCommand(ACTIONCOMMAND_EXIT_TO_LOGINPAGE);
        exitButton.addActionListener(this);
        exitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /**
     * Show the dialog with the given text and validator. The validator
     * will be called when an operator enters the password and hits
     * the RETURN key or presses the <b>Enter</b> button.
     */
    public void showDialog(String label, Validator validator)
    {
        // The validator is stored before the dialog appears, since any submit or exit uses it.
        this.validator = validator;
        passwordLabel.setText(label);
        super.showDialog();
    }

    @Override
    protected void onShown()
    {
        // Focus goes to the password field once the dialog is shown, so typing starts there.
        passwordField.requestFocusInWindow();
    }
    
    /**
     * Returns the SHA-1 hex digest of the entered password, or the
     * entered text itself if hashing fails.
     */
    public String getPassword()
    {
    	// The field returns a char array; it is turned into a String and encoded as UTF-8 before
    	// hashing.
    	String pw = new String(passwordField.getPassword());
    	byte pwBytes[];
    	try {
			pwBytes = pw.getBytes("UTF-8");
			MessageDigest md;
			md = MessageDigest.getInstance("SHA1");
			md.reset();
	    	md.update(pwBytes);
	    	byte shaResult[] = md.digest();
	    	
	    	StringBuilder sb = new StringBuilder();
	    	for(byte b : shaResult)
	    	{
	    		// Each digest byte becomes two lowercase hex digits, and masking with 0xff stops a
	    		// negative byte from sign-extending. Example: byte -85 (0xab) gives upper 10,
	    		// which becomes 'a', and lower 11, which becomes 'b', so "ab". A 20-byte SHA-1
	    		// digest gives 40 characters.
	    		int upper = (0xff & b) >> 4;
	    		int lower = 0x0f & b;
	    		char upperChar = (upper < 10) ? (char)('0' + upper) : (char)('a' + (upper - 10));
	    		char lowerChar = (lower < 10) ? (char)('0' + lower) : (char)('a' + (lower - 10));
	    		sb.append(upperChar);
	    		sb.append(lowerChar);
	    	}
	    	return sb.toString();
		} catch (UnsupportedEncodingException e) {
			TestWizard.logError(e);
		} catch (NoSuchAlgorithmException e) {
			TestWizard.logError(e);
		}
    	return pw;
    }
    
    public void resetPassword() {
    	passwordField.setText("");
    }
    
    public void setStatus(String status) {
    	statusLabel.setText(status);
    }

    @Override
    public void close()
    {
        super.close();
    }
    
    public void actionPerformed(ActionEvent event) {
    	if (event.getActionCommand().equalsIgnoreCase(ACTIONCOMMAND_SUBMIT_PROCTOR_PASSWORD))
        {	
    		// validate receives the result of getPassword, normally the hex digest, not the typed
    		// text.
    		validator.validate(getPassword());
        }
        else if(event.getActionCommand().equalsIgnoreCase(ACTIONCOMMAND_EXIT_TO_LOGINPAGE))
        {
        	validator.exit();
        }
    }
    
    public void focusLost(FocusEvent evt) {	
	}

	public void focusGained(FocusEvent evt) {	
	}

	public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // Focus moves to the Enter button first. The submit action then runs directly rather
            // than through a button click, reusing the key event's source and id.
            submitButton.requestFocus();
            actionPerformed(new ActionEvent(e.getSource(), e.getID(), ACTIONCOMMAND_SUBMIT_PROCTOR_PASSWORD));
        }
		
	}

	public void keyReleased(KeyEvent e) {	
	}

	public void keyTyped(KeyEvent e) {	
	}    

    /**
     * Callbacks for the dialog's two outcomes: validate gets the hashed password on each submit,
     * and exit is called when Exit is pressed.
     */
    public interface Validator
    {
        void validate(String password);
        void exit();
    }
}
