package net.dalviza.client.utilities.media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.dalviza.client.TestWizard;
import net.dalviza.client.settings.UserSettings;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.io.eResource;

/**
 * Serializes playback of one resource at a time through a state machine. Each request either acts
 * at once or records the name in nextResource, and the pending name is started once the
 * implementation reports a stop. Implementation calls are queued to SwingWorker, and state changes
 * only under this object's lock.
 */
public class AudioPlayer {

	private eResource currentResource = null;
	private String nextResource = null;
	private eJarFile resourceJar = null;
	private UserSettings userSettings;
	private AudioPlayerImpl currentAudioPlayer = null;
	private float volume = 0.75F;
	private int state = IDLE;

	private HashMap<String, ArrayList<AudioPlayerListener>> listenerMap =
		new HashMap<String, ArrayList<AudioPlayerListener>>();


	/**
	 * Creates an audio player that loads its resources from the specified jar and follows
	 * the user's audio settings.
	 * 
	 * @param resourceJar The jar file containing the audio resources.
	 * @param userSettings The user settings providing the global volume.
	 */
	public AudioPlayer(eJarFile resourceJar, UserSettings userSettings) {
		this.resourceJar = resourceJar;
		this.userSettings = userSettings;
		userSettings.addAudioSettingsListener(
				new GenericEventListener() {
					public void eventOccurred(GenericEvent event) {
						// Reads the field into a local once so a concurrent change to null between
						// the check and the use cannot throw.
						eResource currentResource = AudioPlayer.this.currentResource;
						if (currentResource != null) {
							updateVolume(currentResource.getResourceName());
						}
					}
				});
	}


	/**
	 * Prepares the JMF library for use.
	 */
	public static void initializeAudio() {
		JmfAudioPlayerImpl.registerAudioCodecs();
	}


	/**
	 * Registers a listener for events of the specified resource.
	 * 
	 * @param resourceName The resource to listen to.
	 * @param listener The listener to add.
	 */
	public void addListener(String resourceName, AudioPlayerListener listener) {
		synchronized (listenerMap) {
			ArrayList<AudioPlayerListener> typeListeners = listenerMap.get(resourceName);
			if (typeListeners == null) {
				// Creates the list on first registration for a name. The same listener added twice
				// is kept twice and notified twice.
				listenerMap.put(resourceName, typeListeners = new ArrayList<AudioPlayerListener>());
			}
			typeListeners.add(listener);
		}
	}


	/**
	 * Removes a listener from the specified resource.
	 * 
	 * @param resourceName The resource the listener was registered for.
	 * @param listener The listener to remove.
	 */
	public synchronized void removeListener(String resourceName, AudioPlayerListener listener) {
		synchronized (listenerMap) {
			ArrayList<AudioPlayerListener> typeListeners = listenerMap.get(resourceName);
			if (typeListeners != null) {
				typeListeners.remove(listener);
				// Empty lists are dropped, so the map holds only names with at least one listener.
				if (typeListeners.size() == 0) {
					listenerMap.remove(resourceName);
				}
			}
		}
	}


	/*
		Main Player Functionality
	*/

	/**
	 * Plays an audio file.
	 * 
	 * @param resourceName The name of the file to play. This file is assumed to be embedded in
	 *        a Jar file.
	 * @param volume The volume at which to play the file. This is a value between 0.0 and 1.0.
	 *        It is only taken over when the player is idle.
	 */
	public void play(String resourceName, float volume) throws IOException {
		synchronized(this) {
			// A pending name, if there is one, is what a new request is compared with. Otherwise
			// it is compared with the loaded resource.
			boolean sameName =
				nextResource != null && nextResource.equals(resourceName) ||
				nextResource == null && currentResource != null &&
				currentResource.getResourceName().equals(resourceName);

			switch (state) {
			case IDLE:
				initializeImpl(resourceName);
				break;

			case PLAYING:
				// Asking again for the resource already playing does not restart it.
				if (!sameName) {
					nextResource = resourceName;
					// The stop runs asynchronously; the stopped callback then starts nextResource.
					stopImpl(WAITING_FOR_STOP);
				}
				return;

			case STARTING:
				if (!sameName) {
					nextResource = resourceName;
					// A stop cannot be issued until playback has started, so it is deferred to
					// onStarted.
					state = WAITING_FOR_PLAY_AND_STOP;
				}
				return;

			case STOPPING:
				nextResource = resourceName;
				// The stop is already in flight; the new name turns it into a switch rather than a
				// return to idle.
				state = WAITING_FOR_STOP;
				return;

			case WAITING_FOR_STOP:
				nextResource = resourceName;
				return;

			case PAUSED:
				// Playing a paused resource by the same name resumes it instead of reloading it.
				if (sameName) {
					resumeImpl();
				} else {
					nextResource = resourceName;
					stopImpl(WAITING_FOR_STOP);
				}
				return;

			case INITIALIZING:
				if (!sameName) {
					nextResource = resourceName;
					// The stop is deferred until onInitialized reports the implementation ready.
					state = WAITING_FOR_INITIALIZE_AND_STOP;
				}
				return;

			case WAITING_FOR_PLAY_AND_STOP:
				nextResource = resourceName;
				return;

			case WAITING_FOR_INITIALIZE_AND_STOP:
				nextResource = resourceName;
				return;

			case PAUSING:
				if (!sameName) {
					nextResource = resourceName;
					state = WAITING_FOR_PAUSE_AND_STOP;
				}
				return;

			case WAITING_FOR_PAUSE_AND_STOP:
				nextResource = resourceName;
				return;

			case STOPPING_ON_ERROR:
				nextResource = resourceName;
				state = WAITING_FOR_STOP_ON_ERROR;
				return;

			case WAITING_FOR_STOP_ON_ERROR:
				nextResource = resourceName;
				return;
			}

			// Only reached from IDLE, since every other case returns; in those states the volume
			// argument is ignored.
			this.volume = volume;
		}
	}


	/**
	 * Stops playback of the current audio file. If there are no files in the player, this function
	 * does nothing.
	 */
	public void stop() {
		synchronized (this) {
			if (nextResource != null) {
				stop(nextResource);
			} else if (currentResource != null) {
				stop(currentResource.getResourceName());
			}
		}
	}


	/**
	 * Stops playback of the specified resource only if the specified resource is currently loaded
	 * in the player. If the specified resource is not currently loaded, this function does
	 * nothing.
	 * 
	 * @param resourceName the name of the resource for which to stop.
	 */
	public void stop(String resourceName) {
		synchronized (this) {
			// Acts only if the name matches the pending resource (when one exists) and also the
			// loaded resource.
			if (nextResource == null || nextResource.equals(resourceName)) {
				if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
					switch (state) {
					case PLAYING:
					case PAUSED:
						stopImpl(STOPPING);
						break;

					case STARTING:
						// Marks a stop to be issued once the start or initialize in progress
						// completes, instead of interrupting it.
						state = WAITING_FOR_PLAY_AND_STOP;
						break;

					case INITIALIZING:
						state = WAITING_FOR_INITIALIZE_AND_STOP;
						break;

					case PAUSING:
						state = WAITING_FOR_PAUSE_AND_STOP;
						break;

					case WAITING_FOR_STOP:
					case WAITING_FOR_INITIALIZE_AND_STOP:
					case WAITING_FOR_PLAY_AND_STOP:
					case WAITING_FOR_PAUSE_AND_STOP:
					case WAITING_FOR_STOP_ON_ERROR:
						// Already stopping; clearing the pending name drops the queued switch.
						nextResource = null;
						break;
					}
				}
			}
		}
	}
	

	/**
	 * Pauses playback of the specified resource only if the specified resource is currently loaded
	 * in the player and playing. If the specified resource is not loaded in the player, this
	 * function does nothing.
	 * 
	 * @param resourceName The name of the resource for which to pause.
	 */
	public void pause(String resourceName) {
		synchronized (this) {
			// When a switch is pending and the name matches it, the pending resource is dropped
			// and the in-flight stop is reported as a plain stop.
			if (nextResource != null) {
				if (nextResource.equals(resourceName)) {
					nextResource = null;
					if (state == WAITING_FOR_STOP) {
						state = STOPPING;
					}
				}
			} else if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
				switch (state) {
				// Only a playing resource can be paused; all other states ignore the request.
				case PLAYING:
					pauseImpl();
					break;
				}
			}
		}
	}


	/**
	 * Enters the specified state and stops the current audio player asynchronously.
	 * 
	 * @param state The state to enter.
	 */
	private void stopImpl(int state) {
		// State is set before the job is queued, so callbacks triggered by the stop see the new
		// state.
		this.state = state;
		final AudioPlayerImpl player = currentAudioPlayer;
		final String resourceName = currentResource.getResourceName();
		SwingWorker.queueJob(new Runnable() {
			public void run() {
				try {
					// Uses the player that was current when the job was queued.
					player.stop();
				} catch (Exception error) {
					TestWizard.logError(error);
					onError(resourceName, error);
				}
			}
		});
	}

	/**
	 * Enters the specified state and stops the current audio player asynchronously in
	 * response to an error.
	 * 
	 * @param state The state to enter.
	 */
	private void errorStopImpl(int state) {
		this.state = state;
		SwingWorker.queueJob(new Runnable() {
		public void run() {
			try {
				currentAudioPlayer.errorStop();
			} catch (Exception error) {
				TestWizard.logError(error);
				onError(currentResource.getResourceName(), error);
			}
		}});
	}


	/**
	 * Initializes the player implementation with the specified resource.
	 * 
	 * @param resource The name of the resource to play.
	 */
	private void initializeImpl(final String resource) {
		try {
			// State changes before the implementation exists, so play calls made meanwhile queue
			// behind initialization.
			state = INITIALIZING;
			currentResource = new eResource(resource, resourceJar);

			String extension = currentResource.getExtension();
			currentAudioPlayer = null;
			// mp3, ogg and wav go to the Java Sound SPI player; any other extension goes to JMF.
			if (extension.equals("mp3") || extension.equals("ogg") || extension.equals("wav")) {
				currentAudioPlayer = new JavaSpiPlayer(currentResource);
			} else {
				currentAudioPlayer = new JmfAudioPlayerImpl(currentResource);
			}
			if (currentAudioPlayer != null) {
				// Callbacks carry the resource name, so events from an implementation whose
				// resource is no longer current are ignored by the handlers.
				currentAudioPlayer.addListener(new AudioListener(currentResource.getResourceName()));
				SwingWorker.queueJob(new Runnable() {
					public void run() {
						try {
							// Runs in the queued job; onInitialized then moves on to play or to a
							// deferred stop.
							currentAudioPlayer.initialize();
						} catch(Exception error) {
							TestWizard.logError(error);
							onError(resource, error);
						}
					}
				});
			} else {
				onError(
						currentResource.getResourceName(),
						new Exception("Unsupported media type with extension '" + extension + "'"));
			}
		} catch (Exception error) {
			TestWizard.logError(error);
			onError(resource, error);
		}
	}


	/**
	 * Starts playback of the current resource.
	 */
	private void playImpl() {
		state = STARTING;
		SwingWorker.queueJob(new Runnable() {
			public void run() {
				try {
					currentAudioPlayer.play(getCombinedVolume());
				} catch (Exception error) {
					TestWizard.logError(error);
					onError(currentResource.getResourceName(), error);
				}
			}
		});
	}


	/**
	 * Pauses the currently loaded file.
	 */
	private void pauseImpl() {
		state = PAUSING;
		SwingWorker.queueJob(new Runnable() {
			public void run() {
				try {
					currentAudioPlayer.pause();
				} catch (Exception error) {
					TestWizard.logError(error);
					onError(currentResource.getResourceName(), error);
				}
			}
		});
	}


	/**
	 * Resumes the playback of a file that was previously paused.
	 */
	private void resumeImpl() {
		state = STARTING;
		SwingWorker.queueJob(new Runnable() {
			public void run() {
				try {
					currentAudioPlayer.play(getCombinedVolume());
				} catch (IOException error) {
					TestWizard.logError(error);
					onError(currentResource.getResourceName(), error);
				}
			}
		});
	}


	/**
	 * Returns the properly scaled volume level based on the player's global volume and
	 * the user's volume settings.
	 * 
	 * @return the combined volume level of the player and the global settings value.
	 */
	private float getCombinedVolume() {
		// this is okay because the user settings percentage is a linear scale
		// on the range [0,100]
		return volume * (userSettings.getAudioSettings().getVolume() / 100.0f);
	}


	/*
		Media Player Listener
	*/

	/**
	 * Forwards the events of an implementation object to this player, tagged with its resource.
	 */
	private class AudioListener implements AudioPlayerImpl.AudioPlayerImplListener {

		private String resource;

		public AudioListener(String resource) {
			this.resource = resource;
		}

		public void initialized() {
			AudioPlayer.this.onInitialized();
		}

		public void started() {
			AudioPlayer.this.onStarted(resource);
		}

		public void paused() {
			AudioPlayer.this.onPaused();
		}

		public void stopped() {
			AudioPlayer.this.onStopped(resource);
		}

		public void finished() {
			AudioPlayer.this.onFinished(resource);
		}

		public void error(Exception error) {
			AudioPlayer.this.onError(resource, error);
		}
	}

	
	/*
		Queued Events
	*/

	/**
	 * An event waiting to be dispatched to the listeners.
	 */
	private static class EventItem {
		public final int event;
		public final String resource;
		public final Object parameter;
		
		public EventItem(int event, String resource, Object parameter) {
			this.event = event;
			this.resource = resource;
			this.parameter = parameter;
		}
	}

	
	/**
	 * Queues a channel event.
	 * 
	 * @param event The type of event.
	 * @param resourceName The resource to which this event applies.
	 * @param parameter An event-specific parameter value.
	 */
	private synchronized void queueEvent(int event,
														final String resourceName,
														Object parameter) {
		// Dispatch goes through SwingWorker.queueJob instead of calling listeners here while the
		// player lock is held.
		final EventItem eventItem = new EventItem(event, resourceName, parameter);
		SwingWorker.queueJob(new Runnable() {
			public void run() {
				dispatchEvent(eventItem);
			}
		});
	}


	/**
	 * Invokes all listeners waiting for the specified type and resource.
	 * 
	 * @param item The event which occurred.
	 */
	private void dispatchEvent(EventItem item) {
		// Iterates over a copy, so listeners may add or remove listeners during dispatch.
		for (AudioPlayerListener listener : getListeners(item.resource)) {
			try {
				switch (item.event) {
				case STARTING:
					listener.playbackStarting(item.resource);
					break;

				case PAUSED:
					listener.playbackPaused(item.resource);
					break;

				case STOPPED:
					listener.playbackStopped(item.resource);
					break;

				case PLAYING:
					listener.playbackStarted(item.resource);
					break;

				case FINISHED:
					listener.playbackEnded(item.resource);
					break;

				case ERROR:
					listener.playbackError(item.resource, (Exception)item.parameter);
					break;
				}
			} catch (Exception e) {
				// A failing listener is logged and the remaining listeners are still called.
				TestWizard.logError(e);
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Returns a copy of the listeners registered for the specified resource.
	 * 
	 * @param resourceName The resource whose listeners are requested.
	 * 
	 * @return The listeners, or an empty list if there are none.
	 */
	private List<AudioPlayerListener> getListeners(String resourceName) {
		synchronized (listenerMap) {
			ArrayList<AudioPlayerListener> typeListeners = listenerMap.get(resourceName);
			if (typeListeners == null) {
				return new ArrayList<AudioPlayerListener>(0);
			} else {
				// A copy is returned so callers iterate without holding the map lock.
				return new ArrayList<AudioPlayerListener>(typeListeners);
			}
		}
	}


	/**
	 * Updates the volume of the specified resource.
	 * 
	 * @param resourceName The resource to update.
	 */
	private void updateVolume(String resourceName) {
		synchronized (this) {
			if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
				// Only a playing resource is updated directly. Otherwise the new level takes
				// effect at the next play or resume, which reads getCombinedVolume.
				if (state == PLAYING) {
					final AudioPlayerImpl player = currentAudioPlayer;
					SwingWorker.queueJob(new Runnable() {
						public void run() {
							player.setVolume(getCombinedVolume());
						}
					});
				}
			}
		}
	}


	/**
	 * Sets the volume to play a resource at. The volume change will only take effect
	 * on files already being played.
	 * 
	 * @param resourceName The name of the resource to set.
	 * @param volume The volume at which to play the resource. This range is 0.0 to 1.0.
	 */
	public void setVolume(String resourceName, float volume) {
		synchronized (this) {
			// Ignored unless the name is the loaded resource, including when the player is idle.
			if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
				this.volume = volume;
				updateVolume(resourceName);
			}
		}
	}


	/**
	 * Handles the initialization of the current implementation object.
	 */
	private void onInitialized() {
		synchronized (this) {
			switch (state) {
			case INITIALIZING:
				playImpl();
				break;

			// A stop was requested during initialization; it is issued now that the implementation
			// can accept it.
			case WAITING_FOR_INITIALIZE_AND_STOP:
				stopImpl(WAITING_FOR_STOP);
				break;
			}
		}
	}


	/**
	 * Handles the start of playback of the specified resource.
	 * 
	 * @param resourceName The resource that started.
	 */
	private void onStarted(String resourceName) {
		synchronized (this) {
			if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
				switch (state) {
				case STARTING:
					state = PLAYING;
					queueEvent(PLAYING,
										currentResource.getResourceName(),
										null);
					break;

				// A stop was requested while starting; it is issued now that playback has begun.
				case WAITING_FOR_PLAY_AND_STOP:
					stopImpl(WAITING_FOR_STOP);
					queueEvent(STOPPING,
										currentResource.getResourceName(),
										null);
					break;
				}
			}
		}
	}


	/**
	 * Handles the pause of the current resource.
	 */
	private void onPaused() {
		synchronized (this) {
			switch (state) {
			case PAUSING:
				state = PAUSED;
				queueEvent(PAUSED,
									currentResource.getResourceName(),
									null);
				break;

			case WAITING_FOR_PAUSE_AND_STOP:
				stopImpl(WAITING_FOR_STOP);
				queueEvent(STOPPING,
									currentResource.getResourceName(),
									null);
				break;
			}
		}
	}


	/**
	 * Handles the stop of the specified resource and starts the next resource if one is waiting.
	 * 
	 * @param resourceName The resource that stopped.
	 */
	private void onStopped(String resourceName) {
		synchronized (this) {
			if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
				switch (state) {
				case IDLE:
					break;

				case STARTING:
				// A stop this player did not request is reported to listeners as the end of
				// playback.
				case PLAYING:
				case PAUSING:
				case PAUSED:
					state = IDLE;
					currentResource = null;
					currentAudioPlayer = null;
					queueEvent(FINISHED, resourceName, null);
					break;

				case STOPPING:
				case STOPPING_ON_ERROR:
					state = IDLE;
					currentResource = null;
					currentAudioPlayer = null;
					queueEvent(STOPPED, resourceName, null);
					break;

				case WAITING_FOR_STOP:
				case WAITING_FOR_PLAY_AND_STOP:
				case WAITING_FOR_PAUSE_AND_STOP:
				case WAITING_FOR_STOP_ON_ERROR:
					// The stop was part of a switch: report it, then load the pending resource, which
					// starts once it is initialized.
					queueEvent(STOPPED, resourceName, null);
					if (nextResource != null) {
						String next = nextResource;
						nextResource = null;
						initializeImpl(next);
					} else {
						state = IDLE;
						currentResource = null;
						currentAudioPlayer = null;
					}
					break;

				case WAITING_FOR_INITIALIZE_AND_STOP:
					// Stopped before initialization finished; handled as an error stop.
					errorStopImpl(WAITING_FOR_STOP_ON_ERROR);
					break;

				default:
					state = IDLE;
					currentResource = null;
					currentAudioPlayer = null;
					break;
				}
			}
		}
	}


	/**
	 * Handles the end of playback of the specified resource and starts the next resource if
	 * one is waiting.
	 * 
	 * @param resourceName The resource that finished.
	 */
	private void onFinished(String resourceName) {
		synchronized (this) {
			if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
				switch (state) {
				case IDLE:
					break;

				case STARTING:
				case PLAYING:
				case PAUSING:
				case PAUSED:
					state = IDLE;
					currentResource = null;
					currentAudioPlayer = null;
					queueEvent(FINISHED, resourceName, null);
					break;

				case STOPPING:
				case STOPPING_ON_ERROR:
					state = IDLE;
					currentResource = null;
					queueEvent(STOPPED, resourceName, null);
					break;

				case WAITING_FOR_STOP:
				// Natural end during a pending switch: the pending resource is loaded and then
				// started.
				case WAITING_FOR_PLAY_AND_STOP:
				case WAITING_FOR_PAUSE_AND_STOP:
				case WAITING_FOR_STOP_ON_ERROR:
					String next = nextResource;
					nextResource = null;
					queueEvent(STOPPED, resourceName, null);
					if (next != null) {
						initializeImpl(next);
					} else {
						state = IDLE;
						currentResource = null;
						currentAudioPlayer = null;
					}
					break;

				case WAITING_FOR_INITIALIZE_AND_STOP:
					errorStopImpl(WAITING_FOR_STOP_ON_ERROR);
					break;

				default:
					state = IDLE;
					currentResource = null;
					currentAudioPlayer = null;
					break;
				}
			}
		}
	}


	/**
	 * Handles a resource error event.
	 * 
	 * @param resourceName The resource the error belongs to.
	 * @param error The error which occurred.
	 */
	private void onError(String resourceName, Exception error) {
		synchronized (this) {
			if (currentResource != null && currentResource.getResourceName().equals(resourceName)) {
				switch (state) {
				case STARTING:
				case PLAYING:
				case PAUSING:
				case PAUSED:
				case INITIALIZING:
				case STOPPING:
					// The first error for the loaded resource forces a stop through errorStop.
					errorStopImpl(STOPPING_ON_ERROR);
					break;

				case WAITING_FOR_STOP:
				case WAITING_FOR_PLAY_AND_STOP:
				case WAITING_FOR_PAUSE_AND_STOP:
				case WAITING_FOR_INITIALIZE_AND_STOP:
					errorStopImpl(WAITING_FOR_STOP_ON_ERROR);
					break;

				case STOPPING_ON_ERROR:
					// A further error while already stopping on error gives up and returns to
					// IDLE.
					state = IDLE;
					break;

				case WAITING_FOR_STOP_ON_ERROR:
					// An error during a switch skips the wait and starts the pending resource
					// directly.
					String nextName = nextResource;
					nextResource = null;
					initializeImpl(nextName);
					break;
				}

				// Every error for the loaded resource is reported after the state handling. Errors
				// for any other resource are not reported.
				queueEvent(ERROR, resourceName, error);
			}
		}
	}


	/*
		State Values
	*/

	// The AudioPlayer states; PLAYING, STOPPING, PAUSED, STARTING, STOPPED, FINISHED and
	// ERROR also serve as event types.
	private static final int IDLE = 0;
	private static final int INITIALIZING = 1;
	private static final int PLAYING = 2;
	private static final int STOPPING = 3;
	private static final int PAUSING = 4;
	private static final int PAUSED = 5;
	private static final int STARTING = 6;
	private static final int WAITING_FOR_STOP = 7;
	private static final int WAITING_FOR_PLAY_AND_STOP = 8;
	private static final int WAITING_FOR_PAUSE_AND_STOP = 9;
	private static final int WAITING_FOR_INITIALIZE_AND_STOP = 10;
	private static final int STOPPING_ON_ERROR = 11;
	private static final int WAITING_FOR_STOP_ON_ERROR = 12;
	private static final int STOPPED = 11;
	private static final int FINISHED = 12;
	private static final int ERROR = 13;

}
