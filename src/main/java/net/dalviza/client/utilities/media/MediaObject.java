/*
 * Contract for one media item in a pane: its name, display hook, replaced element and XML
 * persistence.
 */
package net.dalviza.client.utilities.media;

import org.w3c.dom.Element;
import org.xhtmlrenderer.swing.SwingReplacedElement;

public interface MediaObject {
	String getName();
	void setReplacedElement(SwingReplacedElement replacedElement);
	void load(Element element);
	boolean save(Element element);
	void displaying();
}
