package net.dalviza.client.utilities.input;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.dalviza.client.properties.TestResources;

/**
 * Keystroke parsing and the shortcuts that the test blocks (the ';'-separated blockedShortcuts
 * setting).
 */
public class InputUtil
{
	private static Set<KeyStroke> blockedKeys;

	/**
	 * @return the keystroke in AWT syntax, such as "ctrl C"; null for null, blank or unparsable text
	 */
	public static KeyStroke getKeyStroke(String spec)
	{
		return spec == null ? null : KeyStroke.getKeyStroke(spec.trim());
	}

	private static synchronized Set<KeyStroke> getBlockedKeys()
	{
		if (blockedKeys == null)
		{
			blockedKeys = new HashSet<KeyStroke>();
			for (String spec : TestResources.getString("blockedShortcuts").split(";"))
			{
				KeyStroke stroke = getKeyStroke(spec);
				if (stroke != null)
					blockedKeys.add(stroke);
			}
		}
		return blockedKeys;
	}

	public static boolean isKeyBlocked(KeyStroke ks)
	{
		return getBlockedKeys().contains(ks);
	}

	/**
	 * Unbinds every blocked keystroke from the component, so its own copy and paste do nothing.
	 */
	public static void disableBlockedKeys(JComponent c)
	{
		for (KeyStroke stroke : getBlockedKeys())
			c.getInputMap(JComponent.WHEN_FOCUSED).put(stroke, "none");
	}

	public static void moveFocus(boolean forward, Component c)
	{
		if (forward)
			c.transferFocus();
		else
			c.transferFocusBackward();
	}
}
