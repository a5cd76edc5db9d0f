package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.jfxtras.scene.JXScene;
import org.junit.Test;

import net.dalviza.client.tools.PopupScreen;
import net.dalviza.client.tools.ToolSurface;
import net.dalviza.client.tools.calculator.view.CalculatorView;
import net.dalviza.client.tools.magnifier.MagnifierView;
import net.dalviza.client.tools.scratchpad.ScratchPad;
import net.dalviza.client.utilities.web.eXHTMLPanel;

/**
 * The tools that open from the toolbar on the first item: calculator, ruler, formula sheet,
 * directions, scratch pad, magnifier, interactives and Options; a new page resets the toolbar.
 */
public class ToolbarToolsTest
{
	private static void pressIn(java.awt.Container in, String text) throws Exception
	{
		press(onSwing(() -> find(JButton.class, b -> text.equals(b.getText()) && SwingUtilitiesHelper.inside(b, in))));
	}

	/** Whether a component lies inside a container. */
	static class SwingUtilitiesHelper
	{
		static boolean inside(java.awt.Component c, java.awt.Container in)
		{
			return javax.swing.SwingUtilities.isDescendingFrom(c, in);
		}
	}

	@Test
	public void toolsOpenFromTheToolbar() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");

		// Ruler in inches, from the utensils menu, drawn over the middle of the screen
		ToolSurface surface = onSwing(() -> find(ToolSurface.class, t -> true));
		assertFalse(onSwing(() -> surface.contains(surface.getWidth() / 2, surface.getHeight() / 2)));
		press(onSwing(() -> tool("rulerToolTip")));
		waitFor(() -> label("Ruler (inches)") != null);
		click(label("Ruler (inches)"));
		waitFor(() -> surface.contains(surface.getWidth() / 2, surface.getHeight() / 2));

		// Calculator: the menu offers the modes, the default first
		press(onSwing(() -> tool("calculatorToolTip")));
		waitFor(() -> label("Basic (Default)") != null);
		click(label("Basic (Default)"));
		CalculatorView calculator = onSwing(() -> find(CalculatorView.class, v -> true));
		for (String key : new String[] { "2", "+", "3", "=" })
			pressIn(calculator, key);
		assertEquals("5", onSwing(() -> find(JTextField.class, f -> SwingUtilitiesHelper.inside(f, calculator)).getText()));
		for (String key : new String[] { "1", "\u00f7", "0", "=" })
			pressIn(calculator, key);
		assertEquals("undefined", onSwing(() -> find(JTextField.class, f -> SwingUtilitiesHelper.inside(f, calculator)).getText()));

		// Formula sheets: a menu of the part's sheets, each shown as a page
		press(onSwing(() -> tool("formulasToolTip")));
		waitFor(() -> label("Geometry") != null);
		click(label("Geometry"));
		waitFor(() -> find(eXHTMLPanel.class, p -> SwingUtilitiesHelper.inside(p, find(PopupScreen.class, s -> true))) != null);

		press(onSwing(() -> tool("notepadToolTip")));
		waitFor(() -> find(ScratchPad.class, p -> true) != null);

		press(onSwing(() -> tool("magnifierToolTip")));
		waitFor(() -> find(MagnifierView.class, v -> true) != null);

		// Interactives: the stand-in scene runs the chosen script
		press(onSwing(() -> tool("interactivesTooltip")));
		waitFor(() -> label("Coins") != null);
		click(label("Coins"));
		waitFor(() -> find(JXScene.class, s -> true) != null);
		assertNotNull(onSwing(() -> label("coins")));

		// Options: the volume and read-aloud switch reach the read-aloud controller
		press(onSwing(() -> find(javax.swing.JToggleButton.class, b -> "Options".equals(b.getText()))));
		waitFor(() -> find(JSlider.class, s -> true) != null);
		onSwing(() -> {
			find(JSlider.class, s -> true).setValue(20);
			return null;
		});
		// Turning read-aloud off and on again starts reading the page
		javax.swing.JCheckBox tts = onSwing(() -> find(javax.swing.JCheckBox.class, c -> c.getText().contains("Text-to-Speech")));
		press(tts);
		File wav = new File(System.getenv("TTS_WAV_OUT"));
		wav.delete();
		press(tts);
		waitFor(() -> wav.length() > 1000);

		// A new page resets the toolbar: the tools close
		next();
		assertFalse(onSwing(() -> surface.contains(surface.getWidth() / 2, surface.getHeight() / 2)));
		assertNull(onSwing(() -> find(MagnifierView.class, v -> true)));
	}
}
