/*
 * Builds an AudioMediaObject for each media element it is given, and hands every one the
 * AudioManager supplied at construction.
 */
package net.dalviza.client.utilities.media;

import org.w3c.dom.Element;

public class AudioTypeObjectFactory implements MediaTypeObjectFactory {

	private AudioManager audioManager;


	public AudioTypeObjectFactory(AudioManager audioManager) {
		this.audioManager = audioManager;
	}


	/* (non-Javadoc)
	 * @see net.dalviza.client.utilities.media.MediaTypeObjectFactory#getMediaObject(org.w3c.dom.Element)
	 */
	public MediaObject getMediaObject(Element element) {
		// Each call creates a new object; nothing is cached.
		return new AudioMediaObject(audioManager, element);
	}

}
