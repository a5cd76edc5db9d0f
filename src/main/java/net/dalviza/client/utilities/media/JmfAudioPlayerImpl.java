/*
 * Plays an audio resource through the Java Media Framework. The constructor builds a pull data
 * source whose content type comes from the resource's file extension and whose single stream reads
 * the resource through a StreamLoader. initialize creates a Player over that source and realizes
 * it, and the controller listener turns the player's realize, start, end-of-media and stop events
 * into the initialized, started, finished and paused or stopped callbacks. pause and stop both
 * stop the player, so the paused flag each sets beforehand decides which callback the resulting
 * stop event reports.
 */
package net.dalviza.client.utilities.media;

import com.sun.media.renderer.audio.JavaSoundRenderer;
import com.sun.media.renderer.audio.device.AudioOutput;
import com.sun.media.renderer.audio.device.JavaSoundOutput;

import java.io.IOException;
import java.util.Vector;

import javax.media.ControllerAdapter;
import javax.media.EndOfMediaEvent;
import javax.media.Format;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PlugInManager;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.media.Time;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;
import javax.media.protocol.Seekable;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.io.StreamLoader;
import net.dalviza.client.utilities.io.eResource;

public class JmfAudioPlayerImpl extends AudioPlayerImpl {
	private JmfDataSource dataSource;
	private Player player = null;

	public JmfAudioPlayerImpl(eResource resource) throws IOException {
		super(resource);
		dataSource = new JmfDataSource();
	}

	/**
	 * Changes the JMF renderer registry shared by the whole process, not just this player.
	 */
	public static void registerAudioCodecs() {
		JavaSoundRendererWorkaround.insertFix();
	}

	@Override
	public void initialize() throws IOException {
		try {
			// JMF throws NoPlayerException when it has no player for the data source's content
			// type; that is rethrown as an IOException.
			player = Manager.createPlayer(dataSource);
			setPaused(false); // Initialize value.
		} catch (NoPlayerException e) {
			TestWizard.logError(e);
			throw new IOException("Unsupported media type - " + e.getMessage());
		}
		// The listener is attached before realize so that the RealizeCompleteEvent it turns into
		// onInitialized is not missed.
		player.addControllerListener(new ControllerListenerImpl());
		player.realize(); // Will cause onInitialized() to be called.
	}

	@Override
	public void play(float volume) throws IOException {
		setPaused(false);
		// The volume is set before start so that playback begins at the requested level.
		setVolume(volume);
		player.start();
	}

	@Override
	public void pause() {
		// The flag must be set before player.stop, because the StopByRequestEvent that follows
		// reads it to report onPaused instead of onStopped.
		setPaused(true);
		player.stop();
	}

	@Override
	public void stop() {
		setPaused(false); // Otherwise pause event could be called.
		player.stop();
		// Releases the player and closes the stream; once player is null, setVolume returns
		// without effect.
		player.deallocate();
		dataSource.close();
		player = null; // Void player.
	}

	@Override
	public void setVolume(float volume) {
		if (player == null) {
			return;
		}
		try {
			// A null gain control or any other failure here is logged, not thrown.
			player.getGainControl().setLevel(volume);

		} catch (Exception e) {
			TestWizard.logError(e);
			e.printStackTrace();
		}
	}

	private class JmfDataSource extends PullDataSource {
		private JmfPlayerStream stream = null;
		private String contentType;
		private StreamLoader streamLoader;

		public JmfDataSource() throws IOException {
			// Content type is derived from the resource's file extension.
			String extension = resource.getExtension();
			// Matching is exact and case-sensitive, so an extension such as 'WAV' falls through to
			// the IOException, and the StreamLoader is only created once a type is found.
			if (extension.equals("au") || extension.equals("snd")) {
				contentType = "audio.basic";
			} else if (extension.equals("mid") || extension.equals("rmi")) {
				contentType = "audio.mid";
			} else if (extension.equals("mp3")) {
				contentType = "audio.mpeg";
			} else if (extension.equals("aif") || extension.equals("aifc")
					|| extension.equals("aiff")) {
				contentType = "audio.x_aiff";
			} else if (extension.equals("ra") || extension.equals("ram")) {
				contentType = "audio.x_pn_realaudio";
			} else if (extension.equals("wav")) {
				contentType = "audio.x_wav";
			} else if (extension.equals("ogg") || extension.equals("oga")
					|| extension.equals("spx")) {
				contentType = "audio.ogg";
			} else if (extension.equals("flac")) {
				contentType = "audio.flac";
			} else if (extension.equals("axa")) {
				contentType = "audio.annodex";
			} else if (extension.equals("ac3")){
				contentType = "audio.ac3";
			} else {
				throw new IOException(String.format(
						"Unknown media type with extension '.%s'.", extension));
			}

			streamLoader = new StreamLoader(resource.getInputStream());
		}

		/**
		 * The stream is served straight from the StreamLoader, so connect, disconnect, start and
		 * stop have nothing to do.
		 */
		@Override
		public void connect() throws IOException {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public void start() throws IOException {
		}

		@Override
		public void stop() throws IOException {
		}

		@Override
		public Object getControl(String arg0) {
			return null;
		}

		@Override
		public Object[] getControls() {
			return new Object[0];
		}

		@Override
		public Time getDuration() {
			return DURATION_UNKNOWN;
		}

		@Override
		public String getContentType() {
			return contentType;
		}

		public void close() {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					TestWizard.logError(e);
					e.printStackTrace();
				}
				stream = null;
			}
		}

		@Override
		public PullSourceStream[] getStreams() {
			// The stream is created on first request, and the same instance is returned until
			// close drops it.
			if (stream == null) {
				stream = new JmfPlayerStream(streamLoader);
			}
			return new PullSourceStream[] { stream };
		}
	}

	private static class JmfPlayerStream implements PullSourceStream, Seekable {
		private int nextByteIndex = 0;
		private StreamLoader streamLoader;

		public JmfPlayerStream(StreamLoader streamLoader) {
			this.streamLoader = streamLoader;
		}

		@Override
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			// Each read first moves the loader to this stream's own offset, so seek only has to
			// update nextByteIndex.
			streamLoader.seek(nextByteIndex);
			// Clamps the length to the room left in the buffer: with a 1024-byte buffer, offset
			// 1000 and length 100, only 24 bytes are requested.
			if (offset + length > buffer.length) {
				length = buffer.length - offset;
			}
			// A negative result marks the end of the data and leaves the position unchanged.
			int readLength = streamLoader.read(buffer, offset, length);
			// Increase nextByteIndex by the amount of data read.
			if (readLength >= 0) {
				nextByteIndex += readLength;
			}
			return readLength;
		}

		@Override
		public boolean willReadBlock() {
			return true;
		}

		@Override
		public boolean endOfStream() {
			return streamLoader.endOfStream();
		}

		@Override
		public ContentDescriptor getContentDescriptor() {
			return null;
		}

		@Override
		public long getContentLength() {
			return LENGTH_UNKNOWN;
		}

		@Override
		public Object getControl(String arg0) {
			return null;
		}

		@Override
		public Object[] getControls() {
			return new Object[0];
		}

		@Override
		public long seek(long position) {
			nextByteIndex = (int) position;
			return position;
		}

		@Override
		public long tell() {
			return nextByteIndex;
		}

		@Override
		public boolean isRandomAccess() {
			return true;
		}

		public void close() throws IOException {
			streamLoader.close();
		}
	}

	private class ControllerListenerImpl extends ControllerAdapter {
		@Override
		public void start(StartEvent evt) {
			onStarted();
		}

		@Override
		public void endOfMedia(EndOfMediaEvent evt) {
			JmfAudioPlayerImpl.this.onFinished();
		}

		@Override
		public void stopByRequest(StopByRequestEvent evt) {
			// stop clears the paused flag before stopping the player, so only a pause reaches
			// onPaused here.
			if (isPaused()) {
				onPaused();
			} else {
				onStopped();
			}
		}

		@Override
		public void realizeComplete(RealizeCompleteEvent evt) {
			onInitialized();
		}

	}

	// =======================================================================
	// Inner Classes
	// =======================================================================

	// Replaces the registered JMF renderers with a JavaSoundRenderer whose
	// output device scales the requested gain into the control's range.
	public static class JavaSoundRendererWorkaround extends JavaSoundRenderer {
		@Override
		protected AudioOutput createDevice(AudioFormat format) {
			return new JavaSoundOutput() {
				@Override
				public void setGain(double level) {
					double reference = 0.4;

					// Linear scaling of nominal gain.
					double nominalGain = Math.pow(10, level / 20) * reference;
					double gainMax = Math.pow(10, gc.getMaximum() / 20.0F) * reference;
					double gainMin = Math.pow(10, gc.getMinimum() / 20.0F) * reference;
					// Maps the requested level onto the span between the control's minimum and
					// maximum linear gains, then converts back to decibels. For example, level 0
					// gives nominalGain 0.4; with a control range of -80 to 0 dB, gainMax is 0.4
					// and gainMin is 0.00004, so scaleGain is about 0.16 and the gain set is about
					// -7.96 dB.
					double scaleGain = nominalGain * (gainMax - gainMin)
							+ gainMin;

					super.setGain(20 * Math.log10(scaleGain / reference));
				}
			};
		}

		public static void insertFix() {
			Vector<String> v;
			// The original renderer's formats must be read before the loop below unregisters it.
			String rendererName = JavaSoundRenderer.class.getName();

			// copy formats from JavaSoundRenderer
			Format[] in = PlugInManager.getSupportedInputFormats(rendererName,
					PlugInManager.RENDERER);
			Format[] out = PlugInManager.getSupportedOutputFormats(rendererName,
					PlugInManager.RENDERER);

			// Every registered renderer is removed, the original JavaSoundRenderer included, and
			// the list is rebuilt with only the workaround, which leaves it as the sole renderer
			// JMF tries.
			v = PlugInManager.getPlugInList(null, null, PlugInManager.RENDERER);
			for (int j = 0; j < v.size(); j++) {
				PlugInManager.removePlugIn((String) (v.get(j)),
						PlugInManager.RENDERER);
			}
			v.clear();
			v.insertElementAt(JavaSoundRendererWorkaround.class.getName(), 0);

			// add new renderer with the same formats
			PlugInManager.addPlugIn(JavaSoundRendererWorkaround.class.getName(),
					in, out, PlugInManager.RENDERER);
			PlugInManager.setPlugInList(v, PlugInManager.RENDERER);

		}
	}
}
