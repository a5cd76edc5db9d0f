package net.dalviza.client.test;

import javax.swing.JRootPane;

import net.dalviza.client.WizardController;
import net.dalviza.client.screens.statusscreen.StatusScreenController;
import net.dalviza.client.screens.testpanel.TestPanelController;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;

/**
 * Holds the wizard, test panel and status screen controllers for a running test. The toolbar,
 * keyboard shortcut manager and root pane are not stored; each call looks them up through the test
 * panel, so those three getters need a non-null test panel. The test panel view must also be
 * available for the shortcut manager and root pane.
 */
public class TestUiComponents {
    private WizardController wizardController;
    private TestPanelController testPanel;
    private StatusScreenController statusScreen;
    
    
    public TestUiComponents(WizardController wizardController, TestPanelController testPanel, StatusScreenController statusScreen) {
        this.wizardController = wizardController;
        this.testPanel = testPanel;
        this.statusScreen = statusScreen;
    }
    
    public WizardController getWizardController() {
        return wizardController;
    }
    
    public TestPanelController getTestPanel() {
        return testPanel;
    }
    
    public StatusScreenController getStatusScreen() {
        return statusScreen;
    }
    
    public ToolBar getToolBar() {
        return testPanel.getToolbar();
    }
    
    public KeyboardShortcutManager getShortcutManager() {
        return testPanel.getTestPanelView().getShortcutManager();
    }
    
    public JRootPane getRootPane() {
        return testPanel.getTestPanelView().getRootPane();
    }
}
