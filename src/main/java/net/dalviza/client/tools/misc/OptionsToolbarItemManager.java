/*
 * Opens the user settings panel in a centred popup when activated. It records whether
 * text-to-speech was on at that moment, so that closing the popup can play speech if the user
 * turned it on meanwhile.
 */
package net.dalviza.client.tools.misc;

import javax.swing.JToggleButton;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.settings.UserSettings;
import net.dalviza.client.settings.UserSettingsPanel;
import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.tools.ToolbarItemManager;

public class OptionsToolbarItemManager implements ToolbarItemManager {
    
    private ToolBar toolbar;
    private JToggleButton button;
    private PopupScreen popup;
    /**
     * Captured in activated and read in deactivated, so the comparison only covers changes made
     * while the popup was open.
     */
    private boolean wasTtsEnabled;
    private UserSettings settings;
    
    public OptionsToolbarItemManager(ToolBar toolbar, JToggleButton button) {
        this.toolbar = toolbar;
        this.button = button;
    }

    @Override
    public void activated() {
        // The settings object from the test panel is handed straight to the settings panel, so
        // changes made in the popup act on that object.
        settings = toolbar.getTestEngine().getTestUiComponents().getTestPanel().getUserSettings();
        wasTtsEnabled = settings.getAudioSettings().isTTSEnabled();
        UserSettingsPanel panel = new UserSettingsPanel(settings);
        popup = new PopupScreen(panel, toolbar.getTestEngine().getTestUiComponents().getShortcutManager());
        ToolManager toolManager = toolbar.getToolManager();
        toolManager.addTool(popup,
           toolManager.center(toolManager.getScreenSize(), popup.getPreferredSize()));
        new ToolBar.PopupCloseListener(button, popup);
    }

    @Override
    public void deactivated() {
        // Speech check and popup cleanup run only when a popup is open. A deactivation without an
        // activation does nothing.
        if (popup != null) {
            popup.setVisible(false);
            popup = null;
            // Speech plays only on an off-to-on change. Leaving it on, or turning it off, plays
            // nothing.
            if (!wasTtsEnabled && settings.getAudioSettings().isTTSEnabled()) {
                toolbar.getTestEngine().playTts();
            }
        }
    }

    @Override
    public boolean isApplicable() {
        return TestResources.getBoolean("enableOptions");
    }

}
