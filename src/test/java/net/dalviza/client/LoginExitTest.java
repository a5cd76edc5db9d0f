/*
 * Starts the client, clicks Exit on the login screen and waits until exit code 0 is recorded by
 * the exit trap.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Exit on the login screen leaves the program.
 */
public class LoginExitTest
{
	@Test
	public void exitLeavesFromTheLoginScreen() throws Exception
	{
		new ClientDriver();
		JButton exit = onSwing(() -> find(JButton.class, b -> "Exit".equals(b.getText())));
		// invokeLater keeps the refused exit's SecurityException on the Swing thread instead of
		// failing the test.
		SwingUtilities.invokeLater(exit::doClick);
		waitFor(() -> exits.contains(0));
	}
}
