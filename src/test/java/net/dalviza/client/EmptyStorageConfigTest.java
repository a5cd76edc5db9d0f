/*
 * Starts the client with a zero-length response_location.cfg and user.home pointed at a new
 * temporary folder, then checks that the default storage directory is iTester under that folder.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JPasswordField;

import org.junit.Test;

import stub.TestDeliveryServer;

/**
 * An empty response_location.cfg names no folder: the program starts and stores in the profile's
 * folder, as without the file.
 */
public class EmptyStorageConfigTest
{
	@Test
	public void anEmptyConfigFileStoresInTheProfile() throws Exception
	{
		trapExits();
		new TestDeliveryServer(PORT, new File("stubs/data")).start();
		File home = Files.createTempDirectory("home").toFile();
		// Redirecting user.home fixes the expected profile folder and keeps the run out of the
		// real profile.
		System.setProperty("user.home", home.getPath());
		File config = new File("response_location.cfg");
		Files.write(config.toPath(), new byte[0]);
		try
		{
			TestWizard.launch(new String[0], false);
		}
		finally
		{
			config.delete();
		}
		waitFor(() -> find(JPasswordField.class, f -> f.isShowing()) != null);
		assertEquals(new File(home, "iTester").getPath(), TestWizard.getDefaultStorageDirectory());
	}
}
