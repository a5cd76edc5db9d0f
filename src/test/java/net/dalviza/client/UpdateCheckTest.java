package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.dalviza.client.utilities.Updater;
import net.dalviza.client.utilities.event.Task;
import stub.TestDeliveryServer;

/**
 * The update check reads the server's update descriptor: up to date when it lists no newer
 * version, failed when the descriptor cannot be had.
 */
public class UpdateCheckTest
{
	private static Task<Boolean> check() throws Exception
	{
		Task<Boolean> task = Updater.ensureLatestVersion("Checking for updates");
		for (int i = 0; i < 300 && !task.isComplete(); i++)
			Thread.sleep(100);
		return task;
	}

	@Test
	public void updateCheckReadsTheDescriptor() throws Exception
	{
		HttpServer server = new TestDeliveryServer(PORT, new File("stubs/data")).start();
		Task<Boolean> upToDate = check();
		assertTrue(upToDate.wasSuccessful());
		assertTrue(upToDate.getResult());

		server.stop(0);
		assertFalse(check().wasSuccessful());
	}
}
