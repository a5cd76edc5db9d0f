/*
 * Opens a popup showing the test directions as HTML when the toolbar button is activated, and
 * hides it on deactivation. The popup's size comes from resource properties, the ToolManager
 * centres it on the screen, and a PopupCloseListener links it to the toggle button.
 */
package net.dalviza.client.tools.misc;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.tools.ToolbarItemManager;
import net.dalviza.client.utilities.web.eXHTMLPanel;

/**
 * Manages the display and hiding of the directions toolbar item.
 * 
 */
public class DirectionsToolbarItemManager implements ToolbarItemManager {
	
	ToolBar toolbar;
	JToggleButton button;
	private String directions;
	private PopupScreen popup;

	public DirectionsToolbarItemManager(ToolBar toolbar, JToggleButton button, String directions) {
		this.toolbar = toolbar;
		this.button = button;
		this.directions = directions;
	}

	@Override
	public void activated() {
		JPanel p = new JPanel(new BorderLayout());
		p.setPreferredSize(new Dimension(Integer.parseInt(
		        TestResources.getString("directionScreenWidth")), 
				Integer.parseInt(TestResources.getString("directionScreenHeight"))));
		// The panel is transparent so that only the HTML scroll pane is visible inside the popup.
		p.setOpaque(false);
		p.add(eXHTMLPanel.createHtmlScrollPane(directions, 
		        toolbar.getTestEngine().getTestInitializationComponents().getUserAgentCallback(),
		        toolbar.getTestEngine().getTestInitializationComponents().getXhtmlNamespaceHandler()), 
				BorderLayout.CENTER);
		popup = new PopupScreen(p, toolbar.getTestEngine().getTestUiComponents().getShortcutManager());
		ToolManager toolManager = toolbar.getToolManager();

		// The popup is centred by passing the screen size and the popup's preferred size to the
		// ToolManager.
		toolManager.addTool(popup,
				toolManager.center(toolManager.getScreenSize(), popup.getPreferredSize()));
		new ToolBar.PopupCloseListener(button, popup);
	}

	@Override
	public void deactivated() {
		// The null check covers a deactivation with no earlier activation. Clearing the field lets
		// the next activation build a fresh popup.
		if (popup != null) {
			popup.setVisible(false);
			popup = null;
		}
	}

	@Override
	public boolean isApplicable() {
		// The button's availability is controlled by the showDirectionsButton property.
		return TestResources.getBoolean("showDirectionsButton");
	}
}
