/*
 * Callback that is handed one DOM Element together with a list of Elements given as its path.
 */
package net.dalviza.client.utilities.java;

import java.util.List;

import org.w3c.dom.Element;

public interface ElementIteratorCallback
{
	public void processElement(List<Element> path, Element elem);
}
