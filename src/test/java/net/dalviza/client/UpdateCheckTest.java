/*
 * Starts a delivery server on a fresh data folder and rewrites its update descriptor between
 * checks. Each check runs Updater's task and waits for it to end.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.dalviza.client.utilities.Updater;
import net.dalviza.client.utilities.event.Task;
import stub.TestDeliveryServer;

/**
 * The update check reads the server's update descriptor: up to date when it lists no version
 * newer than the client's, not when it does, failed when the descriptor cannot be had.
 */
public class UpdateCheckTest
{
	private static Task<Boolean> check() throws Exception
	{
		Task<Boolean> task = Updater.ensureLatestVersion("Checking for updates");
		// Polls at most 300 times with 100 ms sleeps, about 30 s, and returns the task even if it
		// never completed.
		for (int i = 0; i < 300 && !task.isComplete(); i++)
			Thread.sleep(100);
		return task;
	}

	@Test
	public void updateCheckReadsTheDescriptor() throws Exception
	{
		File data = Files.createTempDirectory("updates").toFile();
		File descriptor = new File(data, "updates.xml");
		// users.xml and an empty parts folder are what the delivery server is given to serve
		// besides the descriptor.
		Files.copy(new File("stubs/data/users.xml").toPath(), new File(data, "users.xml").toPath());
		new File(data, "parts").mkdir();
		HttpServer server = new TestDeliveryServer(PORT, data).start();
		// Neither 0.9.0 nor 1.0 may count as newer, so the result is true.
		Files.write(descriptor.toPath(), "<updateDescriptor><entry newVersion=\"0.9.0\"/><entry newVersion=\"1.0\"/></updateDescriptor>".getBytes());
		Task<Boolean> upToDate = check();
		assertTrue(upToDate.wasSuccessful());
		assertTrue(upToDate.getResult());

		// 1.0.1 is newer, so the task succeeds with false.
		Files.write(descriptor.toPath(), "<updateDescriptor><entry newVersion=\"1.0.1\"/></updateDescriptor>".getBytes());
		Task<Boolean> newer = check();
		assertTrue(newer.wasSuccessful());
		assertFalse(newer.getResult());

		// With the server stopped the descriptor cannot be fetched, so the task fails instead of
		// returning a result.
		server.stop(0);
		assertFalse(check().wasSuccessful());
	}
}
