package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.misc.MainTestSplashScreen;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseView;

/**
 * The program's start: login screen, sign-in statuses, staging, opening a part, Begin.
 */
public class StartAndSignInTest
{
	@Test
	public void signsInOpensAPartAndShowsTheFirstItem() throws Exception
	{
		ClientDriver client = new ClientDriver();
		// The rolling client log goes to the storage folder given by --stordir
		File logs = new File(client.storage, "Logs/" + System.getProperty("user.name"));
		assertTrue(logs.list((dir, name) -> name.endsWith("-iTesterLog0.log")).length == 1);
		// --debugMode with the debugMode setting's value turns debug mode on
		assertTrue(TestWizard.isDebugMode());
		String invalid = TestResources.getString("invalidCredentials");

		// Blank credentials are refused without asking the server
		client.signIn(" ", " ");
		assertNotNull(onSwing(() -> label(invalid)));
		onSwing(() -> {
			label(invalid).setText("");
			return null;
		});
		// A wrong password comes back from the server with the same status
		client.signIn("student", "wrong");
		waitFor(() -> label(invalid) != null && find(JPasswordField.class, JTextField::isEnabled) != null);

		client.signIn("student", "student1");
		waitFor(() -> label("Jane Doe") != null);
		press(onSwing(() -> button("Continue")));
		waitFor(() -> label("Session 1") != null);
		// Each part is listed with its bullet
		assertNotNull(onSwing(() -> label("Session 1").getIcon()));
		click(label("Session 1"));

		// The splash screen with the part's directions, then Begin
		waitFor(() -> find(JButton.class, b -> MainTestSplashScreen.ACTIONCOMMAND_START_TEST.equals(b.getActionCommand())) != null);
		press(onSwing(() -> find(JButton.class, b -> MainTestSplashScreen.ACTIONCOMMAND_START_TEST.equals(b.getActionCommand()))));

		waitFor(() -> find(RadioResponseView.class, v -> true) != null);
		assertEquals("ITEM001", onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().responseItemIds.get(0)));
	}
}
