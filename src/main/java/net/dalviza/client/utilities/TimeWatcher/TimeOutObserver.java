package net.dalviza.client.utilities.TimeWatcher;

/** This form is to be implemented by any objects which wish to observe a TimeWatcher.
 */
public interface TimeOutObserver
{
	/** called when the related TimeWatcher times out.
	 */
	public void timeoutOccured();
}
