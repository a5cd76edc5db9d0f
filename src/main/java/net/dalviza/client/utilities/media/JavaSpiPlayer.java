package net.dalviza.client.utilities.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.io.IOUtil;
import net.dalviza.client.utilities.io.ThreadedBufferedInputStream;
import net.dalviza.client.utilities.io.eResource;
import net.dalviza.client.utilities.java.JavaUtil;

/**
 * Plays a resource through Java Sound on a single PlayThread. The stop, paused and error flags are
 * shared with that thread and with the line listener, and are guarded by this object's monitor.
 */
public class JavaSpiPlayer extends AudioPlayerImpl {
	private AudioFormat audioFormat;
	private InputStream audioStream;
	private SourceDataLine sourceLine;
	private boolean stop;
	private boolean error;
	/**
	 * Set once the end of the current playback, stopped or finished, has been reported.
	 */
	private boolean ended;
	private FloatControl volumeCtrl;
	private PlayThread playThread;

	public JavaSpiPlayer(eResource resource) {
		super(resource);
	}

	@Override
	public void initialize() throws IOException {
		onInitialized();
	}

	@Override
	public void play(float volume) throws IOException {
		error = false;
		// Resuming reuses the open line and the play thread waiting below. Any other call builds a
		// new stream, line and thread.
		if (isPaused()) {
			synchronized (this) { // Keeps the line from being closed while it
									// is restarted.
				setPaused(false);
				stop = false;
				sourceLine.start();
				notifyAll(); // Informs playThread (there is only one) that
								// isPaused is false.
			}
		} else {
			setPaused(false);
			stop = false;
			ended = false;
			initSource();
			// The gain control is kept so that setVolume can change it during playback.
			// getScaledVolume maps the volume into the control's range.
			volumeCtrl = (FloatControl) sourceLine
					.getControl(FloatControl.Type.MASTER_GAIN);
			if (volumeCtrl != null) {
				volumeCtrl.setValue(super.getScaledVolume(volumeCtrl, volume));
			}
			sourceLine.start();
		}
	}

	@Override
	public void pause() {
		synchronized (this) { // Keeps the line from being closed while it is
								// stopped.
			setPaused(true);
			sourceLine.stop();
		}
	}

	@Override
	public void setVolume(float volume) {
		if (volumeCtrl != null) {
			volumeCtrl.setValue(super.getScaledVolume(volumeCtrl, volume));
		}
	}

	@Override
	public void stop() {
		setPaused(false);
		stop = true;
		synchronized (this) { // To prevent any thread from being locked on the
								// line while it is being closed.
			if (sourceLine != null) {
				sourceLine.close();
				sourceLine = null;
			}
			notifyAll(); // Wakes the play thread if stop is called
							// while player is paused.
		}
	}

	@Override
	public void errorStop() {
		// Joins the play thread so that it has exited before onStopped is reported here, unless
		// the end was reported already.
		stop();

		if (playThread != null) {
			JavaUtil.join(playThread);
		}

		onStopped();
	}

	/**
	 * The line's STOP event, the play thread and errorStop each see the end of a playback; only
	 * the first of them reports it.
	 */
	@Override
	protected void onStopped() {
		if (end()) {
			super.onStopped();
		}
	}

	@Override
	protected void onFinished() {
		if (end()) {
			super.onFinished();
		}
	}

	private synchronized boolean end() {
		boolean first = !ended;
		ended = true;
		return first;
	}

	private void initSource() throws IOException {
		AudioInputStream playSource;

		InputStream inputStream = new BufferedInputStream(getResource()
				.getInputStream());
		try {
			AudioInputStream sourceStream = AudioSystem
					.getAudioInputStream(inputStream);
			AudioFormat format = sourceStream.getFormat();
			// Every source is converted to 16-bit signed little-endian PCM with the source's rate
			// and channel count. The frame size is channels * 2 bytes, so stereo gives 4-byte
			// frames.
			AudioFormat newFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16,
					format.getChannels(), format.getChannels() * 2,
					format.getSampleRate(), false);
			playSource = AudioSystem.getAudioInputStream(newFormat, sourceStream);
			audioFormat = playSource.getFormat();
			sourceLine = getSourceDataLine(audioFormat);
			ThreadedBufferedInputStream bufferedSource = new ThreadedBufferedInputStream(playSource, 64);
			bufferedSource.waitUntilFull();
			audioStream = bufferedSource;
		} catch (UnsupportedAudioFileException e) {
			TestWizard.logError(e);
			IOUtil.close(inputStream);
			throw new IOException(String.format(
					"Unsupported media type (extension .%s)", getResource()
							.getExtension()));
		} catch (LineUnavailableException e) {
			TestWizard.logError(e);
			IOUtil.close(inputStream);
			throw new IOException(String.format(
					"Could not play media file (extension .%s)", getResource()
							.getExtension()));
		}

		sourceLine.addLineListener(new LineListenerImpl());
		try {
			sourceLine.open();
		} catch (LineUnavailableException e) {
			TestWizard.logError(e);
			IOUtil.close(audioStream);
			throw new IOException(e.getMessage());
		}

		playThread = new PlayThread();
		playThread.setName("JavaSpiPlayer");
		playThread.setPriority(Thread.MAX_PRIORITY);
		playThread.start();
	}

	/*
	 * Opens a source data line for the given format with a fixed buffer size.
	 */
	private static SourceDataLine getSourceDataLine(AudioFormat audioFormat)
			throws LineUnavailableException {
		DataLine.Info info = new DataLine.Info(SourceDataLine.class,
				audioFormat);
		SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
		// The line buffer is 16384 bytes, which is 4096 frames for stereo 16-bit audio.
		line.open(audioFormat, 16384);
		return line;
	}

	// =================================================
	// Inner Classes
	// =================================================

	class LineListenerImpl implements LineListener {
		@Override
		public void update(LineEvent event) {
			LineEvent.Type type = event.getType();
			// A STOP event is classified by the flags: stop means stopped, paused means paused,
			// and otherwise the data has ended. When error is set, stopped and finished are not
			// reported because onError already reported it.
			if (type == LineEvent.Type.STOP) {
				synchronized (JavaSpiPlayer.this) { // Don't want stop()
													// closing the line while
													// onPaused() or
													// onFinished() is
													// called.
					if (stop) {
						if (!error) {
							onStopped();
						} // else onError() already called
					} else if (isPaused()) {
						onPaused();
					} else {
						if (!error) {
							onFinished(); // For error don't report finished.
											// onError() already called, when
											// error occurs.
						}
					}
				}
			} else if (type == LineEvent.Type.START) {
				onStarted();
			}
		}
	}

	class PlayThread extends Thread {
		@Override
		public void run() {
			int nRead = 0;
			byte[] audioBytes = new byte[1024];
			boolean biggenIt = true;
			SourceDataLine myLine = sourceLine; // Local copy so that we have
												// reference to line in case
												// audio device is stopped
			try {
				myLine.start();
				while (!stop && !error && nRead >= 0) { // nRead < 0 if EOF
					// reached.
					nRead = audioStream.read(audioBytes);
					if (nRead > 0) {
						synchronized (JavaSpiPlayer.this) { // Waits here while
															// the player is
															// paused.
							while (isPaused() && !stop) {
								JavaUtil.wait(JavaSpiPlayer.this);
							}
						}
						try {
							myLine.write(audioBytes, 0, nRead);

							if (biggenIt) {
								audioBytes = new byte[1024];
								biggenIt = false;
							}
						} catch (Exception e) {
							TestWizard.logError(e);
							// A write that fails after stop is expected, because stop() closes the
							// line. Only other failures reach onError.
							if (!stop) {
								throw e;
							} // Else it is as expected, and just
								// end.
						}
					}
				}
				if (!stop) { // Else don't wait for drain() to finish.
					myLine.drain();
				}
				synchronized (JavaSpiPlayer.this) { // To prevent any thread
													// from being locked on the
													// line while it is being
													// closed.
					if (!stop) { // Else stop() has/will closed the line.
						myLine.close();
						myLine = null;
					}
				}
				onStopped();
			} catch (Exception e) {
				TestWizard.logError(e);
				synchronized (JavaSpiPlayer.this) {
					// Error is set under the monitor so that the STOP listener sees it and reports
					// neither stopped nor finished.
					error = true;
					setPaused(false); // Force isPaused() to false so player
										// continues, and knows that it has
										// continued (so doesn't accidentally
										// re-pause).
					if (!stop && myLine != null) { // If stopped, stop() closes
													// the line.
						try {
							myLine.close();
						} catch (Exception ignoredException) {
							TestWizard.logError(ignoredException);
						}
						myLine = null;
					}
				}
				JavaSpiPlayer.this.onError(e);
			} finally {
				// Runs on every exit path, including stop and error.
				IOUtil.close(audioStream);
			}
		}
	}
}
