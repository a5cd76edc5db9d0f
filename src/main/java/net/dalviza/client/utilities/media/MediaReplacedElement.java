/*
 * Contract for loading and saving an element's state as XML.
 */
package net.dalviza.client.utilities.media;

import org.w3c.dom.Element;

public interface MediaReplacedElement {

	void load(Element element);

	boolean save(Element element);
}
