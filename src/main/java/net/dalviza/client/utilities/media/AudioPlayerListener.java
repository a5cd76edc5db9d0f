/*
 * Receives playback notifications for one audio resource: AudioPlayer runs them on queued jobs,
 * only for listeners added under that resource's name, and passes the name back to each callback.
 */
package net.dalviza.client.utilities.media;

public interface AudioPlayerListener {

	public void playbackStarting(String resource);


	public void playbackStarted(String resource);


	public void playbackPaused(String resource);


	public void playbackStopped(String resource);


	public void playbackEnded(String resource);


	/**
	 * Adapter leaves this callback abstract, so every subclass must still handle errors.
	 */
	public void playbackError(String resource, Exception error);


	/**
	 * Provides empty implementations of all events except playbackError.
	 */
	abstract class Adapter implements AudioPlayerListener {
		public void playbackStarting(String resource) {
		}

		public void playbackStarted(String resource) {
		}

		public void playbackPaused(String resource) {
		}

		public void playbackStopped(String resource) {
		}

		public void playbackEnded(String resource) {
		}
	}

}
