package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A test accelerator named in test_accelerator.cfg: the login screen says acceleration is on,
 * and the part's files, its activation and its answers go through the accelerator.
 */
public class AcceleratorTest
{
	@Test
	public void accelerationRoutesThePartThroughTheAccelerator() throws Exception
	{
		File config = new File("test_accelerator.cfg");
		Files.write(config.toPath(), ("http://127.0.0.1:" + PORT + "/accel").getBytes());
		try
		{
			ClientDriver client = new ClientDriver();
			waitFor(() -> label("Acceleration is enabled") != null);
			client.openPart("student", "student1", "Session 1");
			click(bubble(TestWizard.getTestWizard().wizardWindow(), 1));
			next();
			for (int i = 0; i < 100 && !"[B]".equals(serverAnswers("S1001", "TUFP-1").get("ITEM001")); i++)
				Thread.sleep(100);
			assertEquals("[B]", serverAnswers("S1001", "TUFP-1").get("ITEM001"));
		}
		finally
		{
			config.delete();
		}
	}
}
