/*
 * Seeds the server with a paused run holding three seconds, then opens the part and lets the clock
 * run out unattended.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.net.URLEncoder;

import org.junit.Test;

/**
 * A timed part ends by itself when its time runs out, and is submitted.
 */
public class TimeUpTest
{
	@Test
	public void timedPartEndsAtZero() throws Exception
	{
		ClientDriver client = new ClientDriver();
		// time_left is h:m:s, so 0:0:3 leaves three seconds.
		String earlier = "<responses><session id=\"S1001\" testuserformpartid=\"TUFP-1\"/><item id=\"ITEM001\" response=\"[B]\"/>"
				+ "<last_item_viewed item=\"ITEM001\"/><time_left time=\"0:0:3\"/></responses>";
		post("insertResponse", "response=" + URLEncoder.encode(earlier, "UTF-8"));
		client.openPart("student", "student1", "Session 1");

		waitFor(() -> button("OK") != null);
		// Submission shows as partid="" in the server's profile.
		assertTrue(post("requestTest", "username=student&password=student1").contains("partid=\"\""));
	}
}
