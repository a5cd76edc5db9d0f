package net.dalviza.client.utilities.media;

import static net.dalviza.client.ClientDriver.waitFor;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.io.eResource;

/**
 * The Java Sound player reports the end of a playback once, whether the clip ran to its end or
 * was stopped.
 */
public class JavaSpiPlayerTest
{
	/** Plays the one-second clip, stopping it after stopAfter ms when that is not negative. */
	private static List<String> ends(long stopAfter) throws Exception
	{
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(jar))
		{
			zip.putNextEntry(new ZipEntry("a.wav"));
			zip.write(Files.readAllBytes(new File("stubs/data/parts/part1/audio/tone.wav").toPath()));
		}
		JavaSpiPlayer player = new JavaSpiPlayer(new eResource("a.wav", new eJarFile(jar.toByteArray(), null)));
		List<String> ends = new CopyOnWriteArrayList<String>();
		player.addListener(new AudioPlayerImpl.AudioPlayerImplListener()
		{
			public void initialized() {}
			public void started() {}
			public void paused() {}
			public void error(Exception error) { ends.add("error"); }
			public void stopped() { ends.add("stopped"); }
			public void finished() { ends.add("finished"); }
		});
		player.play(0.5f);
		if (stopAfter >= 0)
		{
			Thread.sleep(stopAfter);
			player.stop();
		}
		waitFor(() -> !ends.isEmpty());
		Thread.sleep(1500);
		return ends;
	}

	@Test
	public void theEndOfAPlaybackIsReportedOnce() throws Exception
	{
		assertEquals(1, ends(-1).size());
		assertEquals(List.of("stopped"), ends(300));
	}
}
