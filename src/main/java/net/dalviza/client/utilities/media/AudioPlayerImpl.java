package net.dalviza.client.utilities.media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.FloatControl;

import net.dalviza.client.utilities.io.eResource;

/**
 * Base for a playback backend bound to one resource. Subclasses do the work and report progress
 * through the protected on* methods.
 */
abstract class AudioPlayerImpl {

	protected eResource resource;
	protected boolean paused;

	private ArrayList<AudioPlayerImplListener> listeners = new ArrayList<AudioPlayerImplListener>();


	/**
	 * Creates an implementation object for the specified resource.
	 * 
	 * @param resource The resource to play.
	 */
	public AudioPlayerImpl(eResource resource) {
		this.resource = resource;
	}


	/**
	 * Adds a listener for the events of this implementation object.
	 * 
	 * @param listener The listener to add.
	 */
	public synchronized void addListener(AudioPlayerImplListener listener) {
		listeners.add(listener);
	}


	/**
	 * Returns a copy of the listener list so that listeners can be notified in a thread-safe way.
	 */
	private synchronized List<AudioPlayerImplListener> getListeners() {
		// Listeners are called on the reporting thread, in registration order, outside this
		// object's lock.
		return new ArrayList<AudioPlayerImplListener>(listeners);
	}


	/**
	 * Called when the implementation object has started playing a file.
	 */
	protected void onStarted() {
		for (AudioPlayerImplListener listener : getListeners()) {
			listener.started();
		}
	}


	/**
	 * Called when the implementation object's file playback has been paused.
	 */
	protected void onPaused() {
		for (AudioPlayerImplListener listener : getListeners()) {
			listener.paused();
		}
	}


	/**
	 * Called when playback of the implementation objects file has stopped.
	 */
	protected void onStopped() {
		for (AudioPlayerImplListener listener : getListeners()) {
			listener.stopped();
		}
	}


	/**
	 * Called when the end of a media file has been reached.
	 */
	protected void onFinished() {
		for (AudioPlayerImplListener listener : getListeners()) {
			listener.finished();
		}
	}


	/**
	 * Called when the implementation object has been initialized.
	 */
	protected void onInitialized() {
		for (AudioPlayerImplListener listener : getListeners()) {
			listener.initialized();
		}
	}


	/**
	 * Called when an error occurs with this AudioPlayerImpl's file.
	 * 
	 * @param error The detailed error which occurred.
	 */
	protected void onError(Exception error) {
		for (AudioPlayerImplListener listener : getListeners()) {
			listener.error(error);
		}
	}


	/**
	 * Returns the loaded resource for this player.
	 * 
	 * @return The loaded resource.
	 */
	protected eResource getResource() {
		return resource;
	}


	/**
	 * Sets the new pause state.
	 * 
	 * @param paused The new pause state to set.
	 */
	protected void setPaused(boolean paused) {
		this.paused = paused;
	}


	/**
	 * Returns whether or not the player is currently paused.
	 * 
	 * @return Whether or not the player is currently paused.
	 */
	protected boolean isPaused() {
		return paused;
	}


	/**
	 * Initializes the implementation object with its resource.
	 */
	public abstract void initialize() throws IOException;


	/**
	 * Begins playback of the resource. This function must be made thread-safe.
	 */
	public abstract void play(float volume) throws IOException;


	/**
	 * Pauses the currently playing file. This function must be made thread-safe.
	 */
	public abstract void pause();


	/**
	 * Stops the currently playing file. This function must be made thread-safe.
	 */
	public abstract void stop();


	/**
	 * Sets the volume for the audio file. This function must be made thread-safe.
	 * 
	 * @param volume The volume to set.
	 */
	public abstract void setVolume(float volume);

	/**
	 * Stops the currently playing file from an error condition. This function must be made
	 * thread-safe. The default implementation simply calls stop(); subclasses may override it.
	 */
	public void errorStop() {
		stop();
	}


	/**
	 * Returns a scaled volume for logarithmic volume controls.
	 * 
	 * @param control The control object to use to scale the volume.
	 * @param volume The current volume to scale, on the range [0.0, 1.0].
	 */
	protected float getScaledVolume(FloatControl control, float volume) {
    // The gain factor cancels out: volume 0 yields the control's minimum and 1 its maximum, linear
    // in amplitude between. With a range of -80 to 6 dB, 0.5 gives about -0.02 dB and 0.25 about
    // -6.04 dB.
    double gain = 0.4;
    double vRange = Math.pow(10, control.getMaximum() / 20f) * gain;
    double vMin = Math.pow(10, control.getMinimum() / 20f) * gain;
    double value = volume * (vRange - vMin) + vMin;
    // Converts the amplitude back to decibels, the unit the division by 20 above assumes for the
    // control limits.
    return (float)Math.log10(value / gain) * 20f;
	}


	/*
		Implementation-Specific Listener
	*/
	
	/**
	 * Defines special events for an audio player implementation object.
	 *
	 */
	public interface AudioPlayerImplListener {
		void initialized();
		void started();
		void paused();
		void error(Exception error);
		void stopped();
		void finished();
	}

}
