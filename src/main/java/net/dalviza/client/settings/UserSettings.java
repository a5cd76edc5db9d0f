package net.dalviza.client.settings;

import java.util.ArrayList;

import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;

/**
 * Manages the global user settings that may need to be available to components
 * that are unrelated in the hierarchy of the running engine.
 */
public class UserSettings {
	private AudioSettings audioSettings = new AudioSettings();
	private ArrayList<GenericEventListener> audioSettingsListeners = new ArrayList<GenericEventListener>();
	private AccessibilitySettings accessibilitySettings = new AccessibilitySettings();
	private ArrayList<GenericEventListener> accessibilitySettingsListeners = new ArrayList<GenericEventListener>();
	
	/**
	 * Gets the current audio settings.
	 * @return audio settings.
	 */
	public AudioSettings getAudioSettings() {
		return audioSettings;
	}
	
	/**
	 * Sets all the audio settings at once.
	 * @param audioSettings the new audio settings.
	 */
	public void setAudioSettings(AudioSettings audioSettings) {
		// Listeners fire only when the new object differs by equals. An equal object is ignored
		// and the old reference is kept, which stops the panel's control refresh from looping.
		if(!this.audioSettings.equals(audioSettings)) {
			this.audioSettings = audioSettings;
			fireListeners(audioSettingsListeners);
		}
	}
	
	/**
	 * Adds a listener for any change to the audio settings.
	 * @param listener event listener.
	 */
	public void addAudioSettingsListener(GenericEventListener listener) {
		// Duplicates are not rejected: a listener added twice is notified twice per change.
		audioSettingsListeners.add(listener);
	}
	
	/**
	 * Gets the accessibility settings.
	 * @return accessibility settings.
	 */
	public AccessibilitySettings getAccessibilitySettings() {
		return accessibilitySettings;
	}
	
	/**
	 * Sets all the accessibility settings at once.
	 * @param accessibilitySettings the new accessibility settings.
	 */
	public void setAccessibilitySettings(AccessibilitySettings accessibilitySettings) {
		if(!this.accessibilitySettings.equals(accessibilitySettings)) {
			this.accessibilitySettings = accessibilitySettings;
			fireListeners(accessibilitySettingsListeners);
		}
	}

	/**
	 * Adds a listener for any change to the accessibility settings.
	 * @param listener event listener.
	 */
	public void addAccessibilitySettingsListener(GenericEventListener listener) {
		accessibilitySettingsListeners.add(listener);
	}
	
	/**
	 * Listeners run in registration order on the calling thread, and each one gets its own event
	 * with this object as the source. If one throws, the listeners after it are not called. Adding
	 * a listener from inside a callback breaks the iteration with ConcurrentModificationException.
	 */
	private void fireListeners(ArrayList<GenericEventListener> listeners) {
		for(GenericEventListener listener : listeners) {
			listener.eventOccurred(new GenericEvent(this));
		}
	}
}
