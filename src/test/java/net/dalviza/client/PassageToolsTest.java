package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.KeyStroke;

import org.junit.Test;

import net.dalviza.client.test.ui.passage.QuestionPane;
import net.dalviza.client.test.ui.response.radioItem.RadioIcon;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseModel;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseView;
import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.texttracker.TextTrackerController;
import net.dalviza.client.utilities.ui.AdjustableScrollPane;
import net.dalviza.client.utilities.web.eXHTMLPanel;

/**
 * The tools that act on the page: highlighter, cross-off, text tracker, directions, and
 * read-aloud through the speech stand-in. A text tracker that nothing holds any more ends its
 * scroll thread.
 */
public class PassageToolsTest
{
	private static int pixel(QuestionPane pane, int x, int y) throws Exception
	{
		return onSwing(() -> {
			BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
			pane.paint(image.getGraphics());
			return image.getRGB(x, y);
		});
	}

	private static void mouse(QuestionPane pane, int id, int x, int y) throws Exception
	{
		onSwing(() -> {
			pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	@Test
	public void toolsActOnThePage() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");
		QuestionPane pane = onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().passage.getView().getQuestionPane());

		// Highlighter: a drag over the passage leaves a mark that stays after the tool is off
		int before = pixel(pane, 60, 10);
		press(onSwing(() -> tool("highlightToolTip")));
		mouse(pane, MouseEvent.MOUSE_PRESSED, 20, 10);
		mouse(pane, MouseEvent.MOUSE_DRAGGED, 120, 10);
		mouse(pane, MouseEvent.MOUSE_RELEASED, 120, 10);
		press(onSwing(() -> tool("defaultCursorToolTip")));
		assertNotEquals(before, pixel(pane, 60, 10));

		// Cross-off: a click strikes an option instead of choosing it
		RadioResponseView radio = onSwing(() -> find(RadioResponseView.class, v -> true));
		JLabel optionA = onSwing(() -> find(JLabel.class, l -> l.getIcon() instanceof RadioIcon && javax.swing.SwingUtilities.isDescendingFrom(l, radio)));
		press(onSwing(() -> tool("crossoffToolTip")));
		click(optionA);
		assertTrue(onSwing(() -> ((RadioResponseModel) radio.getModel()).getSelection().isEmpty()));
		press(onSwing(() -> tool("defaultCursorToolTip")));
		click(optionA);
		assertFalse(onSwing(() -> ((RadioResponseModel) radio.getModel()).getSelection().isEmpty()));

		// Text tracker: a bar across the passage at the pointer's height, kept through the
		// passage's next layout, following the pointer, gone with another tool
		int right = onSwing(() -> pane.getWidth() - 5);
		int plain = pixel(pane, right, 40), plainTop = pixel(pane, right, 10);
		press(onSwing(() -> tool("textTrackerToolTip")));
		mouse(pane, MouseEvent.MOUSE_ENTERED, 60, 10);
		mouse(pane, MouseEvent.MOUSE_MOVED, 60, 10);
		onSwing(() -> {
			java.awt.Component scroll = javax.swing.SwingUtilities.getAncestorOfClass(AdjustableScrollPane.class, pane);
			scroll.setBounds(scroll.getBounds());
			return null;
		});
		assertNotEquals(plainTop, pixel(pane, right, 10));
		mouse(pane, MouseEvent.MOUSE_MOVED, 60, 40);
		assertNotEquals(plain, pixel(pane, right, 40));
		assertEquals(plainTop, pixel(pane, right, 10));
		press(onSwing(() -> tool("defaultCursorToolTip")));
		assertEquals(plain, pixel(pane, right, 40));

		press(onSwing(() -> tool("directionsToolTip")));
		waitFor(() -> find(eXHTMLPanel.class, p -> javax.swing.SwingUtilities.isDescendingFrom(p, find(PopupScreen.class, s -> true))) != null);

		// Read-aloud: Stop (F9), then Play (F11) reads the page through the speech stand-in
		File wav = new File(System.getenv("TTS_WAV_OUT"));
		key(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		wav.delete();
		key(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
		waitFor(() -> wav.length() > 1000);
	}

	private static long scrollThreads()
	{
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Text-Tracker scroll thread")).count();
	}

	@Test
	public void aDroppedTrackerEndsItsScrollThread() throws Exception
	{
		long before = scrollThreads();
		for (int i = 0; i < 3; i++)
			new TextTrackerController();
		for (int i = 0; i < 100 && scrollThreads() > before; i++)
		{
			System.gc();
			System.runFinalization();
			Thread.sleep(100);
		}
		assertTrue(scrollThreads() <= before);
	}
}
