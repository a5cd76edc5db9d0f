package net.dalviza.client.utilities;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import net.dalviza.client.TestWizard;

/**
 * The system clipboard, as far as the test needs it.
 */
public final class Clipboard
{
	private Clipboard()
	{
	}

	/**
	 * Empties the system clipboard, so nothing is pasted into or out of a test.
	 */
	public static void clear()
	{
		try
		{
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
		}
		catch (IllegalStateException | HeadlessException ex)
		{
			TestWizard.logError(ex);
		}
	}
}
