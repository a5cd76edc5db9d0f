/*
 * Answers one item, turns a page and confirms Pause, then asks the server what it kept: the
 * answer, where to resume and the time left.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;


/**
 * Pause sends the answers, the last item and the time left, then leaves.
 */
public class PauseTest
{
	@Test
	public void pauseSendsTheStateAndExits() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");
		click(bubble(TestWizard.getTestWizard().wizardWindow(), 2));
		next();
		press(onSwing(() -> button("Pause")));
		waitFor(() -> button("Yes") != null);
		press(onSwing(() -> button("Yes")));
		// The checks wait until exit code 0 has been recorded.
		waitFor(() -> exits.contains(0));

		assertEquals("[C]", serverAnswers("S1001", "TUFP-1").get("ITEM001"));
		String profile = post("requestTest", "username=student&password=student1");
		// Either form of resume point passes: part1 marked for prefill, or ITEM002 as the last
		// item viewed.
		assertTrue(profile, profile.matches(".*prefill=\"1\"[^>]*partid=\"part1\".*|.*lastitemviewed=\"ITEM002\".*"));
		// Accepts minute 29 or 30 with any seconds, since the clock runs during the test.
		assertTrue(profile, profile.matches(".*timeleft=\"0:(29|30):\\d+\".*"));
	}
}
