/*
 * Two checks of audio playback. The first zips the same WAV bytes under two names into an
 * in-memory jar and gives it to an AudioPlayer. Listener events then show that starting the second
 * clip while the first plays still runs the second to its end. The second opens a part in the
 * client, presses the passage's play button and polls the saved XML of the passage's media node
 * until it reports one play.
 */
package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import net.dalviza.client.settings.UserSettings;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.media.AudioPlayer;
import net.dalviza.client.utilities.media.AudioPlayerListener;

/**
 * Audio: a clip from the part's jar plays to its end; the passage's player plays its clip, whose
 * play count is kept for the responses.
 */
public class AudioTest
{
	/**
	 * Saves the passage's media state under a fresh "audio" root element and returns its XML text,
	 * so a caller can search it for attributes such as playcount. Each waitFor poll builds a new
	 * document.
	 */
	private static String playCounts(PassageView view)
	{
		Document doc = XmlUtil.newDocument();
		Element audio = XmlUtil.createRootElement(doc, "audio");
		view.getMediaNode().save(audio);
		return XmlUtil.toString(audio);
	}

	/** Records the player's events for a clip as "clip:event". */
	private static void listen(AudioPlayer player, String clip, List<String> events)
	{
		// Each listener is registered for one clip and tags events with that clip's name rather
		// than the resource argument, so the shared list shows which clip each event came from.
		player.addListener(clip, new AudioPlayerListener.Adapter()
		{
			public void playbackStarted(String resource)
			{
				events.add(clip + ":started");
			}

			public void playbackEnded(String resource)
			{
				events.add(clip + ":ended");
			}

			public void playbackError(String resource, Exception error)
			{
				events.add(clip + ":error");
			}
		});
	}

	@Test
	public void clipsPlayToTheirEnd() throws Exception
	{
		byte[] tone = Files.readAllBytes(new File("stubs/data/parts/part1/audio/tone.wav").toPath());
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// Try-with-resources closes the zip before toByteArray is read, so the archive's central
		// directory is written and the bytes form a complete jar.
		try (ZipOutputStream zip = new ZipOutputStream(jar))
		{
			for (String clip : new String[] { "a.wav", "b.wav" })
			{
				zip.putNextEntry(new ZipEntry(clip));
				zip.write(tone);
			}
		}
		AudioPlayer player = new AudioPlayer(new eJarFile(jar.toByteArray(), null), new UserSettings());
		// Player callbacks may arrive on other threads while waitFor reads the list on the Swing
		// thread, hence a concurrent list.
		List<String> events = new CopyOnWriteArrayList<String>();
		listen(player, "a.wav", events);
		listen(player, "b.wav", events);
		player.play("a.wav", 0.5f);
		waitFor(() -> events.contains("a.wav:started"));
		// Switching to another clip while one plays starts the other one
		player.play("b.wav", 0.5f);
		// Stopping on either ended or error ends the wait as soon as b.wav's outcome is known; the
		// assertion then prints the whole event list if it did not start and end.
		waitFor(() -> events.contains("b.wav:ended") || events.contains("b.wav:error"));
		assertTrue(events.toString(), events.contains("b.wav:started") && events.contains("b.wav:ended"));
	}

	@Test
	public void passagePlayerCountsThePlay() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");
		PassageView view = onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().passage.getView());
		// The play button is the first showing JButton with an icon inside the passage's question
		// pane.
		JButton play = onSwing(() -> find(JButton.class, b -> SwingUtilities.isDescendingFrom(b, view.getQuestionPane()) && b.getIcon() != null));
		press(play);
		waitFor(() -> playCounts(view).contains("playcount=\"1\""));
	}
}
