/*
 * Empty progress callbacks; subclasses override only what they need.
 */
package net.dalviza.client.utilities.event;

public abstract class ProgressAdapter
	implements ProgressListener
{
	public void begin(int total){}
	public void progress(int current, int total){}
	public void complete(){}
}
