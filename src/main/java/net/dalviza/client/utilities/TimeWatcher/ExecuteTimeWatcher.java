/*
 * Pauses the wizard's running test when a TimeWatcher reports a timeout. This object registers
 * itself as the watcher's timeout observer, and start and stop add and remove that registration
 * along with starting and stopping the watcher.
 */
package net.dalviza.client.utilities.TimeWatcher;

import net.dalviza.client.WizardController;

public class ExecuteTimeWatcher implements TimeOutObserver
{
	private WizardController controller;
	private TimeWatcher timeWatcher;
	private boolean isWatching = false;

	public ExecuteTimeWatcher(long timer, WizardController controller)
	{
		this.controller = controller;
		timeWatcher = new TimeWatcher(timer);
		timeWatcher.addTimeoutObserver(this);
		isWatching = false;
	}

	public synchronized void start()
	{
		// Re-registers this observer after a stop has removed it; removing first avoids a second
		// registration when start is called while already registered.
		timeWatcher.removeTimeoutObserver(this);
		timeWatcher.addTimeoutObserver(this);
		timeWatcher.start();
		isWatching = true;
	}

	public synchronized void stop()
	{
		timeWatcher.stop();
		timeWatcher.removeTimeoutObserver(this);
		isWatching = false;
	}

	public synchronized boolean isWatching()
	{
		return isWatching;
	}

	public synchronized void timeoutOccured()
	{
		controller.getTestWizard().getTestEngine().pauseTest();
	}
}
