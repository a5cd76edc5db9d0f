/*
 * Signs in, chooses Session 2 and passes two prompts in order: the proctor password, then the
 * session password. At each prompt a wrong password must bring up its error message, shown in
 * full, before the right one is entered. The test ends once a button with the splash screen's
 * start action command appears.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JPasswordField;

import org.junit.Test;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.misc.MainTestSplashScreen;

/**
 * A part that asks for the proctor password and then the session password.
 */
public class PartPasswordsTest
{
	@Test
	public void proctorAndSessionPasswordsGuardThePart() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.signIn("student", "student1");
		waitFor(() -> label("Jane Doe") != null);
		press(onSwing(() -> find(JButton.class, b -> "Continue".equals(b.getText()))));
		waitFor(() -> label("Session 2") != null);
		click(label("Session 2"));

		waitFor(() -> label(TestResources.getString("proctorPasswordPrompt")) != null);
		enter(find(JPasswordField.class, f -> true), "guess");
		waitFor(() -> label(TestResources.getString("invalidProctorPassword")) != null);
		// fits requires the message's whole text width to lie within the label and its parent, so
		// a message cut short by the layout fails here.
		assertTrue(onSwing(() -> fits(label(TestResources.getString("invalidProctorPassword")))));
		enter(find(JPasswordField.class, f -> true), "proctor");

		waitFor(() -> label(TestResources.getString("sessionPasswordPrompt")) != null);
		enter(find(JPasswordField.class, f -> true), "guess");
		waitFor(() -> label(TestResources.getString("invalidSessionPassword")) != null);
		assertTrue(onSwing(() -> fits(label(TestResources.getString("invalidSessionPassword")))));
		enter(find(JPasswordField.class, f -> true), "sesame");

		// This button appears only after both prompts accept their passwords.
		waitFor(() -> find(JButton.class, b -> MainTestSplashScreen.ACTIONCOMMAND_START_TEST.equals(b.getActionCommand())) != null);
	}
}
