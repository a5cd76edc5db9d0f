/*
 * Builds a program folder holding a small jar and an executable file. It first checks that launch
 * rejects arguments lacking --appDir. It then launches with every flag and, after the recorded
 * exit 0, checks that the copy in java.io.tmpdir has the same jar bytes and a still executable
 * file.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import net.dalviza.client.utilities.NetworkLauncher;

/**
 * The network launch copies the program folder into the temporary folder, programs staying
 * executable, and starts the copy; a missing required flag is refused.
 */
public class NetworkLaunchTest
{
	@Test
	public void copiesTheProgramAndStartsTheCopy() throws Exception
	{
		trapExits();
		File app = Files.createTempDirectory("app").toFile();
		Files.write(new File(app, "itester.jar").toPath(), new byte[] { 1, 2, 3 });
		File program = new File(app, "run");
		program.createNewFile();
		program.setExecutable(true);
		// nanoTime gives each run its own destination, so a copy left by an earlier run cannot
		// satisfy the checks.
		String dest = "itester-launch-" + System.nanoTime();

		try
		{
			NetworkLauncher.launch(new String[] { "--jarFile=itester.jar", "--destDir=" + dest });
			fail("a missing --appDir is refused");
		}
		catch (IllegalArgumentException expected)
		{
		}

		// Run on its own thread because this launch ends by exiting, and the refused exit throws
		// there rather than on the test thread.
		new Thread(() -> NetworkLauncher.launch(new String[] { "--appDir=" + app, "--jarFile=itester.jar", "--destDir=" + dest })).start();
		waitFor(() -> exits.contains(0));
		File copy = new File(System.getProperty("java.io.tmpdir"), dest);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(copy, "itester.jar").toPath()));
		assertTrue(new File(copy, "run").canExecute());
	}
}
