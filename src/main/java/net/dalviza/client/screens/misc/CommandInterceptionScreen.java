package net.dalviza.client.screens.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.dalviza.client.WizardController;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.iTesterScreen;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;

/**
 * @descriptions
 *     A screen that shows the student name, subject and session and
 *     asks the user to press the Escape key to continue the test.
 *   
 */
public class CommandInterceptionScreen extends iTesterScreen<WizardController> {
		
	private static final long serialVersionUID = 1L;
	
	//components 		
 	private SmoothLabel messageLabel;
 	
	private JPanel namePanel;
	private JPanel topPanel;
	private JPanel subjectPanel;
	private JPanel holderPanel;
	private JPanel floatingPanel;
	
	private Font font;
 	private SmoothLabel nameLabel;
	private SmoothLabel subjectLabel;
	
	/**Color used for painting strings*/
    private Color color;
    
    /**Container*/
    private Box holderBox;
 	
    
	/**
	 * @parameters controller
	 * 		       screenName
	 * @descriptions
	 *     creates an instance of CommandInterceptionScreen
	 */
	public  CommandInterceptionScreen(WizardController controller, byte screenName){
		//set controller object and screen name
		super(controller, screenName);
		
		//set name
		setName(screenName);
		
		//set layout of this panel
		setLayout(new BorderLayout());
		
	    //create and add components
	    this.init();
	}
	
	
	/**
	 * Builds the layout: subject on the west and student name on the east along the top, with the
	 * bordered Escape message below.
	 */
	private  void init(){

		//create top panel
		topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setBackground(Color.decode("#eeeeee"));
		
		//create panel for student Name
		namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// A 35px right inset keeps the name clear of the window edge, while the subject panel gets
		// a 10px left inset.
		namePanel.setBorder(new EmptyBorder(0,0,0,35));
		namePanel.setOpaque(false);
		
		//create panel for Subject and session names
		subjectPanel = new JPanel();
		subjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		subjectPanel.setBorder(new EmptyBorder(0,10,0,0));
		subjectPanel.setOpaque(false);
		
		//get font from resource file
		font = FontRegistry.getRegistry().getFont(TestResources.getString("fontName"), Font.PLAIN, 32F);
		//set color
		color = Color.decode(TestResources.getString("studentNameColor"));
		//create label for student Name
		nameLabel = new SmoothLabel();
		nameLabel.setFont(font);
		nameLabel.setForeground(color);
		
		//create label for Subject and session names
		subjectLabel = new SmoothLabel();
		// The font field is reused here. nameLabel keeps the 32pt font already set on it, while
		// the field now holds the 18pt subject font.
		font = FontRegistry.getRegistry().getFont(TestResources.getString("fontName"), Font.PLAIN, 18F);
		subjectLabel.setFont(font);
		subjectLabel.setForeground(Color.decode(TestResources.getString("subjectNameColor")));
		
		
		//add subject label to panel
		subjectPanel.add(subjectLabel);
		
		//add student Name label to panel
		namePanel.add(nameLabel);
		
		//add panels to top panel
		topPanel.add(subjectPanel, BorderLayout.WEST);
		topPanel.add(namePanel, BorderLayout.EAST);
		
		//add top panel to main panel
		this.add(topPanel,BorderLayout.NORTH);
		
		holderPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Uses the same grey as the top panel so the screen reads as one background.
		holderPanel.setBackground(Color.decode("#eeeeee"));
		
		holderBox=new Box(BoxLayout.X_AXIS);
		holderBox.setOpaque(false);

		holderBox.setAlignmentX(0.5f);
		holderBox.setAlignmentY(0.5f);
		floatingPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Color.decode throws NumberFormatException when the resource value is not a valid colour
		// number.
		floatingPanel.setBorder(new MatteBorder(3,3,3,3,Color.decode(TestResources.getString("messageBorderColor"))));	
		
		
	
		//intialize message label
		messageLabel = new SmoothLabel();
		
		//set label font
		messageLabel.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
		
		//set label text
		messageLabel.setText("<html>Please press the <b>Escape</b> key to continue the test.</html>");
		
		floatingPanel.add(messageLabel);
		// Left transparent so the grey holder background shows inside the matte border.
		floatingPanel.setOpaque(false);
		holderBox.add(floatingPanel);
		
		//add to core panel
		holderPanel.add(holderBox);
		
		//add to main panel
		this.add(holderPanel);
		
	}//end init
	
	/**
	 * @parameters studentName
	 * @descriptions
	 *    Sets the student name for the screen
	 */
 	public  void setStudentName(String studentName){
		// The name is wrapped in HTML so it renders bold; a null name is shown as the text "null".
		nameLabel.setText("<html><b>"+ studentName + "</b></html>"); 
	}//end setStudentName
 	
 	
 	/**
 	 * @parmeters subjectName
 	 * @descriptions
 	 *    sets the subject Name followed by the controller's session name
 	 */
 	
 	public void setSubjectSession(String subjectName){
 	   // The session name is read from the controller on each call, so call this once the session
 	   // is known. Two spaces separate it from the subject, and a null subject shows as "null".
 	   this.subjectLabel.setText(subjectName + "  " + this.controller.getSessionName()); 
 	}

 }
