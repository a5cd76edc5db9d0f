package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.net.URLEncoder;

import org.junit.Test;

import net.dalviza.client.test.ui.response.radioItem.RadioResponseModel;

/**
 * Signing in again brings a paused part back with its answers, its last item and its time.
 */
public class ResumeTest
{
	@Test
	public void signingInAgainResumesThePart() throws Exception
	{
		ClientDriver client = new ClientDriver();
		// What an earlier, paused run of this part sent
		String earlier = "<responses><session id=\"S1001\" testuserformpartid=\"TUFP-1\"/><item id=\"ITEM001\" response=\"[C]\"/>"
				+ "<last_item_viewed item=\"ITEM002\"/><time_left time=\"0:10:0\"/></responses>";
		post("insertResponse", "response=" + URLEncoder.encode(earlier, "UTF-8"));

		client.openPart("student", "student1", "Session 1");
		assertEquals("ITEM002", onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().responseItemIds.get(0)));
		RadioResponseModel first = (RadioResponseModel) onSwing(() -> TestWizard.getTestWizard().getTestEngine().getResponseItem("ITEM001").responseModel);
		assertEquals(2, first.getSelection().getSelection(0));
		long timeLeft = onSwing(() -> TestWizard.getTestWizard().getTestEngine().getTimeLeft());
		assertTrue(String.valueOf(timeLeft), timeLeft <= 600000 && timeLeft > 590000);
	}
}
