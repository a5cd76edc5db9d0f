package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.KeyStroke;

import org.junit.Test;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.misc.MainTestSplashScreen;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseView;

/**
 * The practice link opens the practice part without passwords or activation, and without pause;
 * it ends on the main menu.
 */
public class PracticeLinkTest
{
	@Test
	public void practiceLinkOpensThePracticePart() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.signIn("student", "student1");
		waitFor(() -> label("Jane Doe") != null);
		press(onSwing(() -> find(JButton.class, b -> "Continue".equals(b.getText()))));
		waitFor(() -> label(TestResources.getString("stagingSampleTestLabelText")) != null);
		click(label(TestResources.getString("stagingSampleTestLabelText")));

		waitFor(() -> find(JButton.class, b -> MainTestSplashScreen.ACTIONCOMMAND_START_SAMPLE_TEST.equals(b.getActionCommand())) != null);
		press(onSwing(() -> find(JButton.class, b -> MainTestSplashScreen.ACTIONCOMMAND_START_SAMPLE_TEST.equals(b.getActionCommand()))));
		waitFor(() -> find(RadioResponseView.class, v -> true) != null);
		assertEquals("PRITEM001", onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().responseItemIds.get(0)));
		// Pause belongs to a real test: its shortcut does nothing here
		key(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_DOWN_MASK));
		assertNull(onSwing(() -> button("Yes")));

		// The practice ends back on the main menu, with nothing sent
		press(onSwing(() -> button("Review")));
		waitFor(() -> find(JButton.class, b -> b.getText().contains("Back to Main Menu")) != null);
		press(onSwing(() -> find(JButton.class, b -> b.getText().contains("Back to Main Menu"))));
		waitFor(() -> label("Session 1") != null);
		assertTrue(serverAnswers("S1001", "").isEmpty());
	}
}
