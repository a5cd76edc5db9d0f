package net.dalviza.client.tools.calculator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.tools.ToolbarItemManager;
import net.dalviza.client.tools.calculator.view.CalculatorView;

/**
 * Class for tracking the state of the calculator tool.
 *
 */
public class CalculatorToolbarItemManager implements ToolbarItemManager{

	private ToolBar        toolbar;
	private JToggleButton  button;
	
	private CalculatorView calculator = null;
	private CalculatorKeyboardShortcutManager calcShortcutManager = null;
	
	private PopupScreen    popup      = null;
	
	private ToolBar.DropDownMenuManager menuManager = null;
	
	/**
	 * Define the calculator tool.
	 * 
	 * @param toolbar
	 * @param button
	 */
	public CalculatorToolbarItemManager(ToolBar toolbar, JToggleButton button) {
		this.toolbar = toolbar;
		this.button  = button;
	}

	private void clearMenu(){
		if(menuManager!=null){
			menuManager.hide();
			menuManager = null;
		}
	}

	
	/**
	 * At most one calculator exists at a time. While one is shown, further calls do nothing, so
	 * the first mode chosen stays until deactivated() clears calculator.
	 */
	private void display(CalculatorController.DisplayMode displayMode){		
		if(calculator!=null){
			return; //	Already created 
		}
		
		// This is reached from a menu item's action, so the mode menu is closed before the popup
		// appears.
		clearMenu();
		
		//	Create the calculator
		CalculatorController calculatorController = new CalculatorController(displayMode);
		calculator = calculatorController.getView();
		
		//	Create the popup container and embed the calculator
		JPanel container = new JPanel();
		container.setOpaque(true);
		container.setBackground(Color.WHITE);
		container.add(calculator);
	
		//	Create the popup
		popup = new PopupScreen(container, toolbar.getTestEngine().getTestUiComponents().getShortcutManager());		
		
		// add the popup to the toolManager, in the center of the screen
		ToolManager toolManager = toolbar.getToolManager();
		// Centering uses the popup's preferred size, so the calculator must already be in the
		// container at this point.
		toolManager.addTool(popup, toolManager.center(toolManager.getScreenSize(), popup.getPreferredSize()));
		
		//	Listener for on-screen close button to deselect the toggle button
		new ToolBar.PopupCloseListener(button, popup);
		
		//	Register the shortcut listener
		calcShortcutManager = new CalculatorKeyboardShortcutManager(calculatorController, toolbar.getTestEngine().getTestUiComponents().getShortcutManager());
	}
	
	/*
	 * (non-Javadoc)
	 * @see net.dalviza.client.tools.ToolbarItemManager#activated()
	 */
	public void activated() {
		//	Show the calculator when the tool bar button is selected.
		CalculatorModes calculatorModes = toolbar.getTestEngine().getFirstResponseItem().responseModel.getQuestionOptions().getCalculatorModes();
		boolean basic = 	   calculatorModes.isBasicModeAvailable();
		boolean scientific =   calculatorModes.isScientificModeAvailable();
		boolean graphing = 	   calculatorModes.isGraphingModeAvailable();
		// When exactly one mode is available, the menu is skipped. With no flag set, as when the
		// tool is enabled only through the "usecalc" accommodation, a basic calculator is shown.
		if(!basic && !scientific && !graphing){
			//	No mode allowed by the item.  Show as a basic calculator directly.
			display(CalculatorController.DisplayMode.BASIC);
		}
		else if(basic && !scientific && !graphing){
			//	Only basic mode.  Show as a basic calculator directly.  
			display(CalculatorController.DisplayMode.BASIC);
		}
		else if(!basic && scientific && !graphing){
			//	Only scientific mode.  Show as a scientific calculator directly.
			display(CalculatorController.DisplayMode.SCIENTIFIC);
		}
		else if(!basic && !scientific && graphing){
			//	Only graphing mode.
			display(CalculatorController.DisplayMode.GRAPHING);
		}
		else{
			//	Support selection of multiple.
			menuManager = new ToolBar.DropDownMenuManager(toolbar, button); 
		
			if(basic){
				// The default mode is marked both in its label and by the second argument of
				// addMenuItem.
				String label = calculatorModes.isBasicModeDefault()?"Basic (Default)":"Basic";
				menuManager.addMenuItem(label, calculatorModes.isBasicModeDefault(), 
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								display(CalculatorController.DisplayMode.BASIC);
							}
						});	
			}
			if(scientific){
				String label = calculatorModes.isScientificModeDefault()?"Scientific (Default)":"Scientific";
				menuManager.addMenuItem(label, calculatorModes.isScientificModeDefault(), 
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								display(CalculatorController.DisplayMode.SCIENTIFIC);
							}
						});	
			}
			if(graphing){
				String label = calculatorModes.isGraphingModeDefault()?"Graphing (Default)":"Graphing";
				menuManager.addMenuItem(label, calculatorModes.isGraphingModeDefault(), 
						new ActionListener(){
							public void actionPerformed(ActionEvent e) {
								display(CalculatorController.DisplayMode.GRAPHING);
							}
						});
			}
			
			menuManager.show();
		}
	}

	
	/*
	 * (non-Javadoc)
	 *   @see net.dalviza.client.tools.ToolbarItemManager#deactivated()
	 */
	public void deactivated() {
		//	Hide the calculator when the tool bar button is deselected.
		if(calculator!=null){
			// The popup is hidden but not removed from the tool manager. The next activation
			// builds a new controller, view and popup.
			popup.setVisible(false);
			calculator = null;
			// The shortcut manager is released together with the calculator, so the next display()
			// registers a fresh one.
			if(calcShortcutManager!=null){
				calcShortcutManager.dispose();
			}
			calcShortcutManager = null;
		}
		
		// The menu is also cleared when no calculator was created, for example when the button is
		// deselected while the mode menu is open.
		clearMenu();
	}


	/*
	 * (non-Javadoc)
	 *   @see net.dalviza.client.tools.ToolbarItemManager#isApplicable()
	 */
	public boolean isApplicable() {
		// The tool applies when the first response item allows any calculator mode, or when the
		// "usecalc" accommodation reads "true" in any case.
		return !toolbar.getTestEngine().getFirstResponseItem().responseModel.getQuestionOptions().getCalculatorModes().isDisabled() 
				|| toolbar.getTestEngine().getToolAccommodations().getToolAccommodation("usecalc").toString().equalsIgnoreCase("true");	
	}

}
