package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import stub.TestDeliveryServer;

/**
 * Preview mode, as the README runs it: settings with clientMode=false ahead on the class path and
 * the profile as the argument; the part opens at once, with no sign-in.
 */
public class PreviewTest
{
	@Test
	public void previewOpensThePartFromTheProfile() throws Exception
	{
		new TestDeliveryServer(PORT, new File("stubs/data")).start();
		// A profile with a single part, which the preview opens at once
		String profile = post("requestTest", "username=student&password=student1").replaceAll("^<xml>|</xml>$", "")
				.replaceAll("<option[^>]*Session 2[^>]*/>", "");

		File home = Files.createTempDirectory("preview").toFile();
		// The preview logs into iTester in the user's home
		new File(home, "iTester").mkdir();
		File settings = new File(home, "net/dalviza/client/properties/resources/SWizardResources.properties");
		settings.getParentFile().mkdirs();
		Files.write(settings.toPath(), ("clientMode=false\nconnectionURL=http://127.0.0.1:" + PORT + "/Service.asmx\n").getBytes(StandardCharsets.ISO_8859_1));

		Process preview = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
				"--add-opens", "java.desktop/javax.swing.text=ALL-UNNAMED",
				"-cp", home + File.pathSeparator + System.getProperty("java.class.path"), "net.dalviza.client.EntryPoint$LaunchWithoutUpdateCheck",
				profile).inheritIO().start();
		try
		{
			File log = new File(home, "iTester/TestViewerLog0.log");
			waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("'Initialize Test' has completed"));
			assertTrue(preview.isAlive());
		}
		finally
		{
			preview.destroyForcibly();
		}
	}
}
