/*
 * Builds the media object for one element of its media type.
 */
package net.dalviza.client.utilities.media;

import org.w3c.dom.Element;

public interface MediaTypeObjectFactory {
	MediaObject getMediaObject(Element element);
}
