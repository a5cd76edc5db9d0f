package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.KeyStroke;

import org.junit.Test;

import net.dalviza.client.test.ui.response.radioItem.RadioResponseView;

/**
 * A computer-adaptive part, opened from the keyboard: one item at a time, Next only once
 * answered, the next item chosen from the answers, and Review on the last item submits.
 */
public class CatTest
{
	private static String item()
	{
		return TestWizard.getTestWizard().getTestEngine().getCurrentPage().responseItemIds.get(0);
	}

	private static String currentItem() throws Exception
	{
		return onSwing(CatTest::item);
	}

	@Test
	public void adaptivePartRunsToItsEnd() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.signIn("catstudent", "student2");
		waitFor(() -> button("Continue") != null);
		press(onSwing(() -> button("Continue")));
		waitFor(() -> label("Adaptive Session") != null);
		// Without a practice test the hidden sample entry is passed over: Down and Enter open the part
		key(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
		key(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		waitFor(() -> find(JButton.class, b -> b.getActionCommand().startsWith("Start")) != null);
		press(onSwing(() -> find(JButton.class, b -> b.getActionCommand().startsWith("Start"))));
		waitFor(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage() != null);
		List<String> delivered = new ArrayList<String>();
		delivered.add(currentItem());
		assertEquals("CAT001", delivered.get(0));

		// Next is refused until the item is answered
		press(onSwing(() -> button("Next")));
		waitFor(() -> button("OK") != null);
		press(onSwing(() -> button("OK")));
		assertEquals("CAT001", currentItem());

		for (int i = 0; i < 2; i++)
		{
			click(bubble(onSwing(() -> find(RadioResponseView.class, v -> true)), 0));
			press(onSwing(() -> button("Next")));
			waitFor(() -> !delivered.contains(item()));
			delivered.add(currentItem());
		}
		// CAT001 right (A), then the geometry item of the first stratum, then the second stratum
		assertEquals("CAT102", delivered.get(1));
		assertTrue(delivered.toString(), delivered.get(2).startsWith("CAT2"));

		click(bubble(onSwing(() -> find(RadioResponseView.class, v -> true)), 0));
		press(onSwing(() -> button("Review")));
		waitFor(() -> button("OK") != null);
		waitFor(() -> post("requestTest", "username=catstudent&password=student2").contains("partid=\"\""));
		assertEquals(3, serverAnswers("S2001", "TUFP-C1").size());
	}
}
