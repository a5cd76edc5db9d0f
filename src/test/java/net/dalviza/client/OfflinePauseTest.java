package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;
import net.dalviza.client.utilities.event.Task;
import stub.TestDeliveryServer;

/**
 * Answers are backed up encrypted on disk; when the server is away at pause they are saved
 * encrypted in the folder response_location.cfg names, with a message saying so, and the next
 * start sends them.
 */
public class OfflinePauseTest
{
	private static File[] files(File dir, String extension)
	{
		File[] found = dir.listFiles((d, name) -> name.endsWith(extension));
		return found == null ? new File[0] : found;
	}

	/**
	 * The text of the newest backup, decrypted with the student's key; "" when there is none yet.
	 */
	private static String backup(File dir) throws Exception
	{
		File[] backups = files(dir, ".bak");
		if (backups.length == 0)
			return "";
		java.util.Arrays.sort(backups, java.util.Comparator.comparingLong(File::lastModified));
		try
		{
			String text = new String(Files.readAllBytes(backups[backups.length - 1].toPath()), StandardCharsets.UTF_8);
			byte[] plain = TripleDESEncryptorDecryptor.decrypt(java.util.Base64.getMimeDecoder().decode(text),
					TripleDESEncryptorDecryptor.createKey("0123456789ABCDEFGHIJKLMN".getBytes(StandardCharsets.US_ASCII)));
			return new String(plain, StandardCharsets.UTF_8);
		}
		catch (java.io.IOException | IllegalArgumentException ex)
		{
			// still being written
			return "";
		}
	}

	@Test
	public void answersSavedOnDiskAreSentAtTheNextStart() throws Exception
	{
		// The storage folder comes from response_location.cfg
		ClientDriver client = new ClientDriver(false);
		client.openPart("student", "student1", "Session 1");
		// The server goes away before the answer, so no background send can deliver it
		client.server.stop(0);
		click(bubble(TestWizard.getTestWizard().wizardWindow(), 3));

		// The periodic backup holds the answer, encrypted with the student's key
		File responses = new File(client.storage, "responses");
		waitFor(() -> backup(new File(responses, "backup")).contains("response=\"[D]\""));

		press(onSwing(() -> button("Pause")));
		waitFor(() -> button("Yes") != null);
		press(onSwing(() -> button("Yes")));
		waitFor(() -> button("OK") != null);
		assertEquals(1, files(responses, ".dat").length);
		javax.swing.JButton ok = onSwing(() -> button("OK"));
		javax.swing.SwingUtilities.invokeLater(ok::doClick);
		waitFor(() -> !exits.isEmpty());

		// The next start finds the saved answers and sends them
		new TestDeliveryServer(PORT, new File("stubs/data")).start();
		Task<?> resend = TestWizard.getTestWizard().getServerInterface().handleStoredResponses("Sending saved responses");
		waitFor(resend::isComplete);
		assertTrue(resend.wasSuccessful());
		assertEquals("[D]", serverAnswers("S1001", "TUFP-1").get("ITEM001"));
		assertEquals(0, files(responses, ".dat").length);
	}
}
