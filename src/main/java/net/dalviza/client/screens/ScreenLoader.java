/*
 * Extends the SwixML SwingEngine so XML layouts can use custom component tags: the first two
 * constructors register RoundedPanel, SmoothLabel, ImagePanel and mytoolbar, while the third
 * registers whatever a tag-to-class table holds. Registration errors are logged through TestWizard
 * and printed, not rethrown, so construction still completes.
 */
package net.dalviza.client.screens;

import java.util.Enumeration;
import java.util.Hashtable;

import net.dalviza.client.TestWizard;
import net.dalviza.client.screens.statusscreen.ImagePanel;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.utilities.ui.RoundedPanel;
import net.dalviza.client.utilities.ui.SmoothLabel;

import org.swixml.SwingEngine;

public class ScreenLoader extends SwingEngine {
	public ScreenLoader() {
		try {
			getTaglib().registerTag("RoundedPanel", RoundedPanel.class);
			getTaglib().registerTag("SmoothLabel", SmoothLabel.class);
			getTaglib().registerTag("ImagePanel", ImagePanel.class);
			getTaglib().registerTag("mytoolbar", ToolBar.class);
		} catch (Exception e) {
			TestWizard.logError(e);
			e.printStackTrace();
		}
	}

	public ScreenLoader(Object client) {
		super(client);

		try {
			getTaglib().registerTag("RoundedPanel", RoundedPanel.class);
			getTaglib().registerTag("SmoothLabel", SmoothLabel.class);
			getTaglib().registerTag("ImagePanel", ImagePanel.class);
			getTaglib().registerTag("mytoolbar", ToolBar.class);
		} catch (Exception e) {
			TestWizard.logError(e);
			e.printStackTrace();
		}
	}

	public ScreenLoader(Object client,
			Hashtable<String, Class<?>> customTagTable) {
		// Only the entries of customTagTable are registered here, not the four default tags; an
		// exception stops the loop at that entry, and earlier tags stay registered.
		super(client);
		try {
			Enumeration<String> tagKeys = customTagTable.keys();
			while (tagKeys.hasMoreElements()) {
				String currentTagKey = tagKeys.nextElement();
				getTaglib().registerTag(currentTagKey,
						customTagTable.get(currentTagKey));
			}
		} catch (Exception e) {
			TestWizard.logError(e);
			e.printStackTrace();
		}
	}
}
