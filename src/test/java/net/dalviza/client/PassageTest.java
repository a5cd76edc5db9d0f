package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.Test;
import org.xhtmlrenderer.swing.LinkListener;

import net.dalviza.client.test.ui.passage.QuestionPane;
import net.dalviza.client.utilities.io.IOUtil;

/**
 * A passage shows its text and image; its enlarge link opens the large image in a popup. A
 * resource whose reading fails part way is a failure, not a shorter resource.
 */
public class PassageTest
{
	@Test
	public void enlargeLinkOpensTheImage() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");
		QuestionPane pane = onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().passage.getView().getQuestionPane());
		onSwing(() -> {
			for (Object listener : pane.getMouseTrackingListeners())
				if (listener instanceof LinkListener)
					((LinkListener) listener).linkClicked(pane, "enlargeImage=images/garden_big.png");
			return null;
		});
		JLabel image = onSwing(() -> find(JLabel.class, l -> l.getIcon() instanceof ImageIcon && l.getIcon().getIconWidth() == 900));
		assertNotNull(image);
	}

	@Test(expected = IOException.class)
	public void aReadThatFailsPartWayIsAFailure() throws Exception
	{
		// 2048 bytes arrive, then the connection breaks
		InputStream broken = new InputStream()
		{
			private int left = 2048;

			@Override
			public int read() throws IOException
			{
				if (left-- <= 0)
					throw new IOException("connection reset");
				return 'x';
			}
		};
		IOUtil.getBytesFromStream(broken);
	}
}
