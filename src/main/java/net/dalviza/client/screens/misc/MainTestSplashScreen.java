package net.dalviza.client.screens.misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.properties.ClientProperties;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.ScreenLoader;
import net.dalviza.client.screens.iTesterScreen;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.event.ProgressListener;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.ui.AdjustableScrollPane;
import net.dalviza.client.utilities.ui.FontRegistry;
import net.dalviza.client.utilities.ui.SmoothLabel;
import net.dalviza.client.utilities.web.eXHTMLPanel;

/**
 * This screen shows the test directions and the progress of loading the test.
 * Once loading completes, the user can begin the test (in client mode) or the
 * test is started directly.
 *
 **/
public class MainTestSplashScreen extends iTesterScreen<WizardController> implements ActionListener, MouseListener  {
  private static final long serialVersionUID = 1L;
	
  /**Start Button press action command*/
  public static final String ACTIONCOMMAND_START_TEST = "StartTest";
  
  /**Start sample test button press action command*/
  public static final String ACTIONCOMMAND_START_SAMPLE_TEST = "StartSampleTest";
	
  /**Exit button press action command*/
  public static final String ACTIONCOMMAND_EXIT = "Exit";
 
  /**
   * Logger for reporting activity
   */
  private static Logger         logger         = Logger.getLogger(MainTestSplashScreen.class.getName());
  
  /**Progress bar used while test questions are being downloaded/loaded*/
  private JProgressBar progressBar;

  /**button to begin test*/
  private JButton startTestBtn;

  /**button to exit/cancel the test*/
  private JButton exitButton;
  
  /**Student name label*/
  private SmoothLabel nameLabel;

  /**Subject name label*/
  private SmoothLabel subjectLabel;
  
  /**Container for progress bars and associated labels*/
  private Box progressPanel;

  /**Top panel used for showing student name and subject name labels*/
  private JPanel topPanel;
  
  /**Panel holding directions*/
  private JPanel directionsPanel;

  /**Panel holding start and cancel buttons*/
  private JPanel buttonPanel;
    
  /**Container for various components*/
  private JPanel holderPanel;
  
  /**Panel used for showing test directions*/
  private JPanel directionsContentPanel;
  
  /**Image icon containing logo*/
  private JLabel logo;
  
  /** to denote whether test or sample test*/
  private byte type;
  
  /** String contatining the directions html*/
  private String directions;
  

  /**Test engine used to start the test*/
  private TestEngine testEngine;
  
 
  public MainTestSplashScreen(WizardController controller, String studentName, String subjectName, 
                   	        byte screenName, String directions, byte type) {
    super(controller, screenName);

    //set name of the screen
    setName(screenName);
    
    //set type
    this.type = type;
               
    // The directions HTML is kept for getDirections and is also rendered into the directions
    // panel.
    this.directions = directions;
    
    //initialize components
    initComponents(studentName, subjectName, directions, controller);
  }

  /**
   * Returns null once loading has completed.
   */
  public JProgressBar getProgressBar()
  {
    return progressBar;

  }
  
  /**
   * This must be set before loading completes outside client mode, or before the start button can
   * be clicked. Otherwise testEngine is null when used.
   */
  public void setTestEngine(TestEngine engine)
  {
    testEngine = engine;
  }
  
  /**
   * Returns Progress listener
   */
  public ProgressListener getProgressListener(){
	  //create anonymous implemetation of ProgressListener
	  return new ProgressListener(){
		  
		  /**
		   * Runs inside the event dispacth thread in order to
		   * update progress bar
		   */
		  public void progress(final int completed,  final int total ){		  
			  //make call into event dispatch thread to change progress bar values
			  SwingWorker.invokeAndWait(new Runnable(){
				  // invokeAndWait holds the loading thread until the bar shows the new value.
				  public void run(){
					  //update progress bar
					  progressBar.setValue(completed);
				  }
			  });
		  }

		  /**
		   * Runs inside the event dispacth thread when all the test questions are downloaded
		   */
		  public void complete(){
			  //Run code inside the event dispatch thread
			  SwingWorker.invokeAndWait(new Runnable(){
				  // Once loading finishes, progressBar is set to null. After that, getProgressBar
				  // returns null and no further progress or begin calls may reach this listener.
				  public void run(){
					  //Remove progress bar
					  progressBar.setVisible(false);
			  
					   //Dereference the progress bar
			  		   progressBar = null;
			  		  
			  	  //If working in client mode, show start button
				    if(TestWizard.isClientMode())
				    {
				      // In client mode the progress area is swapped for the start button. validate
				      // re-lays out the screen after the visibility change. Focus is requested so
				      // the Alt+B and Alt+X bindings, registered for
				      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, can fire.
				      progressPanel.setVisible(false);
				      startTestBtn.setVisible(true);

				      //revalidate and made sure of the focus
				      validate();
				      requestFocusInWindow();
				      
				    }else{
				    	//begin the test
				      testEngine.beginTest(false);
				    }
				  }
			  });
		  }
		  
		  // Switches the bar from the indeterminate mode set at creation to a determinate range of
		  // 0..max. It must arrive before complete, which clears progressBar.
		  public void begin( final int max) {
			  //make call into event dispatch thread to change progress bar range
			  SwingWorker.invokeAndWait(new Runnable(){
				  public void run(){
					  progressBar.setMaximum(max);
					  progressBar.setIndeterminate(false);
				  }
			  });
		  }
	  };
  }


  public String getDirections()
  {
      return directions;
  }

  /**
   * Create and layout all UI components.
   * 
   * @param studentName
   *          Student name
   * @param subjectName
   *          Subject name
   * @param directionsHtml
   *          Test direction as HTML
   */
  private void initComponents(String studentName, String subjectName, String directionsHtml,
  		                      final WizardController controller) {
    //set the layout
    this.setLayout(new BorderLayout());
 
	// The top panel is left non-opaque so this grey shows through behind the name row.
	this.setBackground(Color.decode("#eeeeee"));

    //***********************************************************
    // create informational panel
    //***********************************************************
    //create panel for student Name
	JPanel namePanel = new JPanel();
    namePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    namePanel.setBorder(new EmptyBorder(0,0,0,35));
    namePanel.setOpaque(false);
	  
	//create panel for Subject and session names
    JPanel subjectPanel = new JPanel();
    subjectPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    subjectPanel.setBorder(new EmptyBorder(0,10,0,0));
    subjectPanel.setOpaque(false);
    
	//get font from resource file
    Font   font       = FontRegistry.getRegistry().getFont(TestResources.getString("studentNameLabelFont"));
    
	//set color
    Color  color      = Color.decode(TestResources.getString("studentNameColor"));
    
	//create label for student Name
	nameLabel = new SmoothLabel();
	nameLabel.setFont(font);
	nameLabel.setForeground(color);
	// A null student name is shown as the text "null".
	nameLabel.setText("<html><b>"+ studentName + "</b></html>");
	nameLabel.setOpaque(false);

	//get font from resource file
	font = FontRegistry.getRegistry().getFont(TestResources.getString("subjectNameLabelFont"));

	//set color
	color = Color.decode(TestResources.getString("subjectNameColor"));

	//create label for subject name
	subjectLabel = new SmoothLabel();
	subjectLabel.setFont(font);
	subjectLabel.setForeground(color);
  
	// type 0 is the real test and type 1 the sample test. Any other value leaves the subject label
	// empty.
	if(this.type==0){
		//set subject and  session name text
		subjectLabel.setText("<html>" + subjectName + "<span style=\"font-size:16pt;\">&nbsp;&nbsp;" + 
		this.controller.getSessionName() +"</span></html>");
	}else if(this.type==1){
		//set subject and  session name text
		subjectLabel.setText("<html>" + subjectName + "<span style=\"font-size:16pt;\">&nbsp;&nbsp;" + 
		  TestResources.getString("SampleTestLiteral")+"</span></html>");    
	}
	subjectLabel.setOpaque(false);
  
	//if logo path is empty
	if(TestResources.getString("logoPath").equals("")){
		//add subject Name label to panel
		subjectPanel.add(subjectLabel);
	}else{
		//use logo instead of subject name
		ImageIcon icon = WizardController.createImageIcon(TestResources.getString("logoPath"), "logo");
		//set image
		logo = new JLabel(icon);
		//add logo label to panel
		subjectPanel.add(logo);
	}
	
	//add student Name label to panel
    namePanel.add(nameLabel);
	  
	//create top panel and add children components to it
	 topPanel = new JPanel();
	 topPanel.setLayout(new BorderLayout());
	 topPanel.setOpaque(false);
	 topPanel.add(subjectPanel,BorderLayout.WEST);
	 topPanel.add(namePanel,BorderLayout.EAST);
    
	 //add panel to the screen
	 this.add(topPanel,BorderLayout.NORTH);

    //***********************************************************
    // create panel for test directions and load GUI
    //***********************************************************
    //create and load panel from xml file
    ScreenLoader screenLoader = new ScreenLoader(this);
    
  
    // getResource returns null when the named XML file is not on the classpath.
    URL xmlResource = this.getClass().getResource(TestResources.getString("mainTestSplashScreenXMLFile"));
    
    try {
    	// The code below uses exitButton, directionsPanel, progressPanel, buttonPanel and
    	// directionsContentPanel without creating them, so they must be non-null once this render
    	// returns. The loader is given this screen for that reason.
    	holderPanel  = (JPanel)screenLoader.render(xmlResource);
    }catch(Exception e){
        TestWizard.logError(e); 
        e.printStackTrace();
    }
    
    
    //*******************NON-DATA-REFERENCING-CODE SECTION***************************
    
    //check if button type is icons
    if(TestResources.getString("mainTestSplashScreenButtonType").equalsIgnoreCase("icons")){
      //set icons for exit button
      Toolkit tk = java.awt.Toolkit.getDefaultToolkit();
       
      exitButton.setIcon(new ImageIcon(tk.getImage(this.getClass().
          getResource("/resources/exit.png"))));
       
      exitButton.setPressedIcon(new ImageIcon(tk.getImage(this.getClass().
          getResource("/resources/exit_pressed.png"))));
        
    }else{
      //set text for exit button
      exitButton.setText("Exit");
    }
    
    //set button font
    exitButton.setFont(FontRegistry.getRegistry().getFont("Trebuchet MS-PLAIN-22"));
    
    //********************************************************************
    
    //add panel to the screen
    this.add(holderPanel,BorderLayout.CENTER);
    
          
    //***********************************************************
    // create directions panel
    //***********************************************************
    AdjustableScrollPane scrollPane = eXHTMLPanel.createHtmlScrollPane(directionsHtml,
    			  controller.getTestWizard().getUserAgentCallback(), 
    			  controller.getTestWizard().getXHTMLNamespacehandler());

    // The scroll pane prefers 700x450, but its 10x10 minimum lets it shrink on small windows.
    scrollPane.setPreferredSize(new Dimension(700,450));
    scrollPane.setMinimumSize(new Dimension(10,10));
    scrollPane.setBorder(new LineBorder(Color.BLACK,1));
    scrollPane.setOpaque(true);
    scrollPane.setBackground(Color.WHITE);
    
    //add scrollable pane to panel
    directionsPanel.add(scrollPane);
    
    //***********************************************************
    // config components
    //***********************************************************
    //create progress bar
    progressBar = new JProgressBar();
    progressBar.setForeground(Color.BLUE);
    // The bar stays indeterminate until begin supplies the total.
    progressBar.setIndeterminate(true);
    

    //add components
    progressPanel.add(Box.createVerticalStrut(30));
    
    font = FontRegistry.getRegistry().getFont(TestResources.getString("progressLabelFont"));
    
    JLabel progressLabel = new JLabel(TestResources.getString("progressLabelLiteral"));
    progressLabel.setAlignmentY(0.5f);
    progressLabel.setAlignmentX(0.5f);
    progressLabel.setFont(font);
    progressPanel.add(progressLabel);
    
    progressPanel.add(Box.createVerticalStrut(5));
    
    progressPanel.add(progressBar,BorderLayout.CENTER);
    
    //config start button
    font = FontRegistry.getRegistry().getFont(TestResources.getString("BeginTestLblFont"));
    
    this.startTestBtn = new JButton();
    startTestBtn.setBorderPainted(false);
    startTestBtn.setContentAreaFilled(false);
    startTestBtn.setFocusPainted(false);
    startTestBtn.setIcon(new ImageIcon(this.getClass().getResource("/resources/begin_test.png")));
    startTestBtn.setPressedIcon(new ImageIcon(this.getClass().getResource("/resources/begin_test_pressed.png")));
    startTestBtn.setMnemonic('b');
    startTestBtn.setFont(font);
    // Any type other than 0 gets the sample-test command.
    if (this.type==0)
        startTestBtn.setActionCommand(MainTestSplashScreen.ACTIONCOMMAND_START_TEST);
    else
        startTestBtn.setActionCommand(MainTestSplashScreen.ACTIONCOMMAND_START_SAMPLE_TEST);
    startTestBtn.addActionListener(this);
    
    if(ClientProperties.isMacPlatform()){
      //on Mac, keep the content area unfilled
      startTestBtn.setContentAreaFilled(false);
     }
    
    buttonPanel.add(this.startTestBtn);
    
    //make it invisible
    this.startTestBtn.setVisible(false);
    

    //config exit button
    exitButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    exitButton.addMouseListener(this);
    exitButton.addActionListener(this);
    exitButton.setActionCommand(MainTestSplashScreen.ACTIONCOMMAND_EXIT);
    exitButton.setMnemonic('x');
   
    //if type is sample test then exit button shouldn't be visible
    if(this.type==1)
      this.exitButton.setVisible(false);
    
    //set border for directions panel
    this.directionsContentPanel.setBorder(new MatteBorder(3,3,3,3,Color.decode(TestResources.getString("messageBorderColor"))));
    
    /*Alt+B and Alt+X shortcuts for the begin and exit buttons*/
    InputMap  inputMap  = this.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = this.getActionMap();

    
    // These mirror the button mnemonics 'b' and 'x' and are bound on this panel, so they work
    // wherever focus sits inside the screen.
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK),"Begin");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_DOWN_MASK),"Exit");
    
    //Action when KeyStroke(KeyEvent.VK_B,InputEvent.ALT_DOWN_MASK) is pressed
    actionMap.put("Begin",new AbstractAction(){
		  private static final long  serialVersionUID = 1L;

		/* (non-Javadoc)
		 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent arg0) {
			//check if start button is visible and enabled
			if(startTestBtn.isVisible()&& startTestBtn.isEnabled()){
				startTestBtn.doClick();
			}
		}
	});
    
    //Action when KeyStroke(KeyEvent.VK_X,InputEvent.ALT_DOWN_MASK) is pressed
    actionMap.put("Exit",new AbstractAction(){
		  private static final long serialVersionUID = 1L;

		/* (non-Javadoc)
		* @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent arg0) {
			//check if exit button is visible and enabled
			if(exitButton.isVisible()&& exitButton.isEnabled()){
				exitButton.doClick();
			}
		}
	});
	
		//allow this screen to take focus
        this.setFocusable(true);
        this.setRequestFocusEnabled(true);

  }

  
  /**
   * @params ActionEvent
   *         actionCommand is "Exit", "StartTest" or "StartSampleTest"
   * @descriptions
   *    Registered as Action Listener for the exit and start buttons.
   *    - if Exit button is clicked, resources are cleared and the test wizard exits.
   *    - if start button is clicked, the test is begun.
   *    - if start button is clicked for a sample test, the practice test is begun.
   *          
   */
  public void actionPerformed(ActionEvent ev) {
    
    //check if button is clicked for exiting form
    if( ev.getActionCommand().equalsIgnoreCase(
        MainTestSplashScreen.ACTIONCOMMAND_EXIT) )
    {
      // Resources are cleared before the wizard exits; reversing the order would leave them
      // uncleared.
      controller.clearResources();
      controller.exitTestWizard();
    }
    
    
    //check if button is clicked for starting the test
    else if( ev.getActionCommand().equalsIgnoreCase(
        MainTestSplashScreen.ACTIONCOMMAND_START_TEST) )
    {
       JavaUtil.logInfo(logger,"User clicked on the 'Begin the Test' button");
  	
  	  //begin the test
  	  testEngine.beginTest(false);
      
    }else if( ev.getActionCommand().equalsIgnoreCase(
        MainTestSplashScreen.ACTIONCOMMAND_START_SAMPLE_TEST) )
    {
        JavaUtil.logInfo(logger,"User clicked on the 'Begin the Test' button to launch practice test");
    	  
    	  //a sample test is being launched
    	  testEngine.beginTest(true);
    } 
  
  }//end actionPerformed
  

  
  public void mouseClicked(MouseEvent mouseevent) {}
  
  /**
   * Hover colours apply only to the exit button, the one component this screen listens to for
   * mouse events.
   */
  public void mouseEntered(MouseEvent e) {
	  //change foreground color of the exit button
	   exitButton.setForeground(Color.decode("#1166cc"));
  }

  public void mouseExited(MouseEvent e) {
	  //change foreground color of the exit button   
	  exitButton.setForeground(Color.decode("#084c9e"));

  }

public void mousePressed(MouseEvent e) {

}

public void mouseReleased(MouseEvent e) {

}

}
