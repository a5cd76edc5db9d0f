/*
 * Stand-in for the install4j launcher API (no registry serves it). The installer host is not
 * rebuilt: no installer is started, and the callback is told that it exited unfinished.
 */
package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Starts an installer application by its id.
 */
public class ApplicationLauncher
{
	/**
	 * Told how the launched application ended.
	 */
	public interface Callback
	{
		void exited(int exitValue);

		void prepareShutdown();
	}

	public static void launchApplication(String id, String[] args, boolean wait, Callback callback) throws IOException
	{
		callback.exited(1);
	}
}
