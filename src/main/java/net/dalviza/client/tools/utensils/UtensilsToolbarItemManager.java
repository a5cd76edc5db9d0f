package net.dalviza.client.tools.utensils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolbarItemManager;

/**
 * A ToolbarItemManager for displaying utensils.
 */
public class UtensilsToolbarItemManager implements ToolbarItemManager {
    /**
     * The ToolBar object being managed.
     */
    private ToolBar toolbar;

    /**
     * The JToggleButton button for this manager.
     */
    private JToggleButton button;

    /**
     * The currently displayed Ruler, or null.
     */
    private Ruler ruler;

    /**
     * The currently displayed Protractor, or null.
     */
    private Protractor protractor;

    /**
     * The currently displayed DropDownMenuManager, or null.
     */
    private ToolBar.DropDownMenuManager menuManager = null;

    /**
     * Constructor for this object.
     * @param toolbar the managed ToolBar object.
     * @param button the managed JToggleButton object.
     */
    public UtensilsToolbarItemManager(ToolBar toolbar, JToggleButton button) {
        this.toolbar = toolbar;
        this.button = button;
    }

    /**
     * Close and clear the current menu.
     */
    private void clearMenu() {
        if(menuManager != null) {
            menuManager.hide();
            menuManager = null;
        }
    }

    /**
     * Display the ruler.
     * @param units The units to display them in, 0 (inches) or 1 (centimeters).
     */
    private void displayRuler(int units) {
        // When the user closes the ruler, this override clears the field and unselects the toolbar
        // button. That keeps the button state in step, and deactivated() then finds no ruler to
        // hide.
        ruler = new Ruler(units) {
            public void closed() {
                ruler = null;
                button.setSelected(false);
            }
        };
        toolbar.getToolManager().addTool(ruler);
        // Choosing a ruler from the menu also closes the menu.
        clearMenu();
    }

    /**
     * Display the protractor.
     */
    private void displayProtractor() {
        // Same close handling as the ruler: clear the field and unselect the button.
        protractor = new Protractor() {
            public void closed() {
                protractor = null;
                button.setSelected(false);
            }
        };
        toolbar.getToolManager().addTool(protractor);
    }

    /**
     * Opening the toolbar item makes a new menu manager every time. It is only shown when a menu
     * is built, but it stays in the field until clearMenu() runs.
     */
    public void activated() {
        menuManager = new ToolBar.DropDownMenuManager(toolbar, button);

        // Read the current question options
        boolean needRuler = false;
        boolean needProtractor = false;
        // A utensil is offered if any current response item asks for it, not only the first one.
        for(TestEngine.ResponseItemInfo rii : toolbar.getTestEngine().getCurrentResponseItems()) {
            needRuler = needRuler || rii.responseModel.getQuestionOptions().showRuler();
            needProtractor = needProtractor || rii.responseModel.getQuestionOptions().showProtractor();
        }

        if(needProtractor && !needRuler) {
            // Protractor only, no need for menu
            displayProtractor();
        } else {
            // Build up a menu
            boolean firstButton = true;
            if(needRuler) {
                // Ruler options
                menuManager.addMenuItem("Ruler (inches)", firstButton, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        displayRuler(0);
                    }
                });
                // Only the first menu item is passed true. If the ruler items were added, the
                // protractor item is passed false.
                firstButton = false;
                menuManager.addMenuItem("Ruler (centimeters)", firstButton, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        displayRuler(1);
                    }
                });
                firstButton = false;
            }
            if(needProtractor) {
                menuManager.addMenuItem("Protractor", firstButton, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        displayProtractor();
                    }
                });
            }
            menuManager.show();
        }
    }

    /**
     * Hides whatever utensil or menu is open and drops the references. Calling this twice does
     * nothing the second time.
     */
    public void deactivated() {
        if(ruler != null) {
            ruler.hide();
            ruler = null;
        }
        if(protractor != null) {
            protractor.hide();
            protractor = null;
        }
        clearMenu();
    }

    /**
     * Only the first response item's options are checked, so the answer is the same for the whole
     * test.
     */
    public boolean isApplicable() {
        // Determine if this tool ever applies during the test

        // Note: this method assumes that it's typical for the entire test to have
        // these options (showing a tool on some questions, but not on others, is
        // not supported)
        QuestionOptions qo = toolbar.getTestEngine().getFirstResponseItem().responseModel.getQuestionOptions();
        return qo.showRuler() || qo.showProtractor();
    }
}
