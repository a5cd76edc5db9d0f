/*
 * Lets callers register a GenericEventListener with an event source.
 */
package net.dalviza.client.utilities.event;

public interface GenericEventGenerator
{
	public void addEventListener(GenericEventListener l);
}
