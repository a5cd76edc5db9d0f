package net.dalviza.client.utilities;

import java.util.logging.Logger;

import net.dalviza.client.ServerInterface;
import net.dalviza.client.utilities.event.Task;

/**
 * The client's update check, through the server interface's install4j check.
 */
public class Updater
{
	private static final Logger logger = Logger.getLogger(Updater.class.getName());

	/**
	 * The update-only run: checks, and starts the installer when a newer version is offered.
	 */
	public static void checkForUpdate()
	{
		ensureLatestVersion("Check for updates");
	}

	/**
	 * Checks in the background.
	 *
	 * @return a task whose result is true when the client is up to date, false when a newer
	 *         version is offered; its error tells that the check failed
	 */
	public static Task<Boolean> ensureLatestVersion(String taskName)
	{
		return new ServerInterface(null, logger).checkForUpdate(taskName);
	}
}
