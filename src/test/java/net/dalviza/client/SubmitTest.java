/*
 * Answers the first item, pages to the end and scores the part. It then checks that the score
 * screen shows the server's result, that staging lists the part as completed, and that the
 * server's profile has an empty partid.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import javax.swing.JButton;

import org.junit.Test;
import org.w3c.dom.Element;

import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.web.eXHTMLActionPanel;

/**
 * Review and submit: the confirmations, the server's score, then staging with the part completed.
 */
public class SubmitTest
{
	@Test
	public void submittedPartIsScoredAndCompleted() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");
		click(bubble(TestWizard.getTestWizard().wizardWindow(), 1));
		// Seven page turns, counting from page 1, bring the run to page 8 before Review.
		for (int page = 1; page < 8; page++)
			next();
		press(onSwing(() -> button("Review")));
		waitFor(() -> find(JButton.class, b -> b.getText().contains("Score My Test")) != null);
		press(onSwing(() -> find(JButton.class, b -> b.getText().contains("Score My Test"))));
		// Two Yes confirmations in turn, each awaited before it is pressed.
		for (int confirmation = 0; confirmation < 2; confirmation++)
		{
			waitFor(() -> button("Yes") != null);
			press(onSwing(() -> button("Yes")));
		}
		waitFor(() -> button("OK") != null);
		press(onSwing(() -> button("OK")));

		// The score screen shows what the server scored
		waitFor(() -> find(eXHTMLActionPanel.class, p -> true) != null);
		// The panel is fetched again on the Swing thread so its document is read there.
		eXHTMLActionPanel score = onSwing(() -> find(eXHTMLActionPanel.class, p -> true));
		String text = onSwing(() -> XmlUtil.getInnerText((Element) score.getDocument().getDocumentElement()));
		assertTrue(text, text.contains("Correct1"));
		onSwing(() -> {
			// Fires the panel's "ok" action directly with a null event to leave the score screen.
			score.getActionMap().get("ok").actionPerformed(null);
			return null;
		});

		waitFor(() -> label("Session 1 (Completed)") != null);
		// The server's profile now carries partid="".
		assertTrue(post("requestTest", "username=student&password=student1").contains("partid=\"\""));
	}
}
