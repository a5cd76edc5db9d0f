/*
 * Picks the factory registered for an element's tag name and lets it build the media object; a tag
 * with no factory yields null, and registering a tag again replaces its factory.
 */
package net.dalviza.client.utilities.media;

import java.util.HashMap;

import org.w3c.dom.Element;

public class MediaObjectFactory {
	private HashMap<String, MediaTypeObjectFactory> mediaFactories = new HashMap<String, MediaTypeObjectFactory>();

	public void addMediaTypeFactory(String mediaType, MediaTypeObjectFactory mediaTypeFactory) {
		mediaFactories.put(mediaType, mediaTypeFactory);
	}

	MediaObject loadMedia(Element element) {
		MediaObject mediaObject = null;
		MediaTypeObjectFactory mediaFactory = mediaFactories.get(element.getTagName());
		if (mediaFactory != null) {
			mediaObject = mediaFactory.getMediaObject(element);
		}
		return mediaObject;
	}
}
