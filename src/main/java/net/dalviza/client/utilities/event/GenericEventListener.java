/*
 * Callback that receives a GenericEvent from a source.
 */
package net.dalviza.client.utilities.event;

public interface GenericEventListener {
	public void eventOccurred(GenericEvent e);
}
