package net.dalviza.client.utilities.web;

/**
 * Listener for actions such as clicking on a link. It receives a reference to the link object and the command so that
 * the listener can act on where the link goes.
 */
public interface WebActionListener
{
	/**
	 * linkObject is typed Object, so each listener casts it to the link type it expects.
	 */
	public void webActionOccurred(Object linkObject, String command);
}
