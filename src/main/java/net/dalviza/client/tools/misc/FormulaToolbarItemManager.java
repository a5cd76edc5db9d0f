/*
 * Shows the test's formula sheets in a centred popup. When the test has several formula resources,
 * activation opens a drop-down menu whose items each call display; with exactly one, it is
 * displayed at once; with none, nothing happens and isApplicable returns false. Display turns the
 * resource into HTML, wraps it in a scroll pane inside a padded panel, and registers the popup
 * with the ToolManager. Deactivation hides the popup and the menu.
 */
package net.dalviza.client.tools.misc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.FormulaResource;
import net.dalviza.client.test.TestOptions;
import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.tools.ToolbarItemManager;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.ui.AdjustableScrollPane;
import net.dalviza.client.utilities.web.eXHTMLPanel;

/**
 * Manages the display and behavior of the formula list item on the toolbar.
 */
public class FormulaToolbarItemManager implements ToolbarItemManager {
    
    private ToolBar toolbar;
    private JToggleButton button;
    /**
     * The popup is non-null only while a formula is shown, and display uses that to refuse to open
     * a second one.
     */
    private PopupScreen popup = null;
    private ToolBar.DropDownMenuManager menuManager = null;
    
    public FormulaToolbarItemManager(ToolBar toolbar, JToggleButton button) {
        this.toolbar = toolbar;
        this.button = button;
    }
    
    /**
     * Hides the drop-down and drops it, so that a later activation builds a new menu.
     */
    private void clearMenu() {
        if (menuManager != null) {
            menuManager.hide();
            menuManager = null;
        }
    }
    
    /**
     * Picks one of three routes by the resource string. A name ending in .html is read from the
     * jar. A name with an image extension is wrapped in an img tag. Anything else is treated as
     * inline markup.
     */
    private void display(FormulaResource formula) {
        if (popup != null) {
            return;
        }
        
        // The menu is closed before the popup appears, both when display is chosen from the menu
        // and on the direct path.
        clearMenu(); 
        
        try {
            String html;
            String resource = formula.getResource();
            if (resource.endsWith(".html")) {
                try {
                    InputStream is = SessionResources.getJarStream(resource);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sbBuffer = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sbBuffer.append(line + "\n");
                    }
                    is.close();
                    html = sbBuffer.toString();
                }
                catch (IOException ioe) {
                    // If reading fails, the error is logged and no popup is opened, so popup stays
                    // null and a later attempt is possible.
                    TestWizard.logError(ioe);
                    ioe.printStackTrace();
                    return;
                }
            }
            else if (Pattern.compile(".+(\\.(?i)(jpg|png|gif))$").matcher(
                    resource.toLowerCase()).matches()) {
                // The match runs on the lowercased name, so chart.PNG qualifies, but the original
                // spelling is used in src. At least one character must come before the dot.
                html = "<html><img src=\"" + resource + "\"/></html>";
            } else {
                // Text that already contains <html> is used as it is. Otherwise it is wrapped so
                // the HTML panel renders it.
                if (resource.indexOf("<html>") == -1) {
                    html = "<html>" + resource + "</html>";
                }
                else {
                    html = resource;
                }
            }
            
            AdjustableScrollPane p = eXHTMLPanel.createHtmlScrollPane(
                    html, toolbar.getTestEngine().getTestInitializationComponents().getUserAgentCallback(),
                    toolbar.getTestEngine().getTestInitializationComponents().getXhtmlNamespaceHandler());
            p.setPreferredSize(new Dimension(
                    Integer.parseInt(TestResources.getString("formulaScreenWidth")), 
                    Integer.parseInt(TestResources.getString("formulaScreenHeight"))));

            JPanel panel = new JPanel(new BorderLayout());
            Dimension size = p.getPreferredSize();
            // The outer panel is 10 pixels larger than the scroll pane in each direction, leaving
            // a margin around it.
            panel.setPreferredSize(new Dimension((int) (size.getWidth() + 10.0), 
                    (int) (size.getHeight() + 10.0)));
            panel.setOpaque(false);
            panel.add(p, BorderLayout.CENTER);
            popup = new PopupScreen(panel, toolbar.getTestEngine().getTestUiComponents().getShortcutManager());
            ToolManager toolManager = toolbar.getToolManager();

            toolManager.addTool(popup,
                    toolManager.center(toolManager.getScreenSize(), popup.getPreferredSize()));
            new ToolBar.PopupCloseListener(button, popup);
        }
        catch (Exception e) {
            // Any failure while building the popup is logged and printed, not thrown, so the
            // toolbar keeps working.
            TestWizard.logError(e);
            e.printStackTrace();
        }
    }
    
    @Override
    public void activated() {
        TestOptions testOptions = toolbar.getTestEngine().getTestOptions();
        if (testOptions.getFormulaResourceCount() > 1) {
            menuManager = new ToolBar.DropDownMenuManager(toolbar, button);           
            for (int i = 0; i < testOptions.getFormulaResourceCount(); i++) {
                final FormulaResource formula = testOptions.getFormulaResource(i);
                // Only the first item, i == 0, is passed true, which marks it as the initial
                // choice.
                menuManager.addMenuItem(formula.getMenuLabel(), i == 0, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        display(formula);
                    }
                });
            }
            menuManager.show();
        } 
        else if (testOptions.getFormulaResourceCount() == 1) {
            FormulaResource formula = testOptions.getFormulaResource(0);
            display(formula);
        }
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
        // The formula button appears only when the test options list at least one formula
        // resource.
        return toolbar.getTestEngine().getTestOptions().getFormulaResourceCount() >= 1;
    }

}
