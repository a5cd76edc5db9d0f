/*
 * Offers a menu of two interactive activities that run in a scene. Picking one runs the chosen
 * script in that scene and shows the scene in a centred popup. Deactivation hides the popup and
 * the menu.
 */
package net.dalviza.client.tools.misc;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import manip.interfaces.IManip;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.tools.ToolbarItemManager;

import org.jfxtras.scene.JXScene;

public class InteractivesToolbarItemManager implements ToolbarItemManager {
    
    private ToolBar toolbar;
    private PopupScreen popup = null;
    private ToolBar.DropDownMenuManager menuManager = null;
    /**
     * The field is static, so every instance shares one scene. It is created on first display and
     * reused afterwards.
     */
    @SuppressWarnings("restriction")
	private static JXScene<IManip> jxscene = null;
 	
    JToggleButton button;
 
   
    public InteractivesToolbarItemManager(ToolBar toolbar, JToggleButton button) {
        this.toolbar = toolbar;
        this.button = button;
    }
    
    private void clearMenu() {
        if (menuManager != null) {
            menuManager.hide();
            menuManager = null;
        }
    }
      
    /**
     * Each call closes the menu, runs the given script on the shared scene's script object, and
     * wraps the scene in a new popup linked to the button.
     */
    private void display(String script) {
        clearMenu();
        if (jxscene == null) {
        	// The scene is built from manip.Main with a fixed preferred size of 640 by 480, which
        	// also sets the popup size.
        	jxscene = new JXScene<IManip>("manip.Main");
 
        	jxscene.setPreferredSize(new Dimension(640,480));
        }
        
        ((IManip) jxscene.getScriptObject()).run(script);
      
        popup = new PopupScreen(jxscene, toolbar.getTestEngine().getTestUiComponents().getShortcutManager());
        jxscene.setOpaque(true);
        ToolManager toolManager = toolbar.getToolManager();
        toolManager.addTool(popup,
                toolManager.center(toolManager.getScreenSize(), popup.getPreferredSize()));
        new ToolBar.PopupCloseListener(button, popup);
      
       
    }
    
    @Override
    public void activated() {
       // The menu has two fixed entries, Coins and Tangrams, which pass the scripts coins and
       // tangram. Coins is marked as the initial choice.
       menuManager = new ToolBar.DropDownMenuManager(toolbar, button);
       menuManager.addMenuItem("Coins", true, new ActionListener() {
                 public void actionPerformed(ActionEvent ae) {
                    display("coins");
                 }
         });
         menuManager.addMenuItem("Tangrams", false, new ActionListener() {
             public void actionPerformed(ActionEvent ae) {
                 display("tangram");
             }
         });    
      
         menuManager.show();
 
    }
    
    @Override
    public void deactivated() {
        if (popup != null) {
            popup.setVisible(false);
            popup = null;
        }
         clearMenu();
    }
    
    @Override
    public boolean isApplicable() {
      
        // The button's availability is controlled by the enableJavafx property.
        return TestResources.getBoolean("enableJavafx");
    }

}
