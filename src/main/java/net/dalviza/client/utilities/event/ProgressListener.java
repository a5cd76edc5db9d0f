/*
 * Progress callbacks reporting a start total, steps, and completion.
 */
package net.dalviza.client.utilities.event;

public interface ProgressListener
{
	public void begin(int total);
	public void progress(int current, int total);
	public void complete();
}
