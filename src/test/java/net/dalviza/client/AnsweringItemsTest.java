package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.dalviza.client.test.ui.response.gridinItem.BubbleGridinResponse;
import net.dalviza.client.test.ui.response.radioItem.RadioBubbledIcon;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseView;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.graphics.GraphPlotter;
import net.dalviza.graphics.GraphPoint;

/**
 * Each item type of the sample part takes an answer, which reaches the server; answers come back
 * on revisit and Clear empties them.
 */
public class AnsweringItemsTest
{
	/**
	 * Every toolbar button of the page lies within the part of the toolbar that is shown.
	 */
	private static void assertToolbarShown() throws Exception
	{
		assertTrue(onSwing(() -> {
			ToolBar toolbar = find(ToolBar.class, t -> true);
			java.awt.Rectangle shown = toolbar.getVisibleRect();
			return all(AbstractButton.class, toolbar).stream().filter(b -> b.isVisible())
					.allMatch(b -> shown.contains(SwingUtilities.convertRectangle(b.getParent(), b.getBounds(), toolbar)));
		}));
	}

	/**
	 * Next, once the page's toolbar is checked.
	 */
	private static void nextPage() throws Exception
	{
		assertToolbarShown();
		next();
	}

	@Test
	public void everyItemTypeTakesAnAnswer() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");
		java.awt.Container window = TestWizard.getTestWizard().wizardWindow();

		// Multiple choice: one selection, stored as the option label
		RadioResponseView radio = onSwing(() -> find(RadioResponseView.class, v -> true));
		click(bubble(radio, 1));
		assertTrue(onSwing(() -> bubble(radio, 1).getIcon() instanceof RadioBubbledIcon));
		nextPage();

		// Grid-in: a keystroke that breaks the number pattern is refused
		type(field(0), "5x");
		assertEquals("5", onSwing(() -> field(0).getText()));
		nextPage();

		// Bubble grid-in: 6 in the first column, 0 in the second
		BubbleGridinResponse grid = onSwing(() -> find(BubbleGridinResponse.class, g -> true));
		click(bubble(grid, 9 * "-./0123456789".indexOf('6')));
		click(bubble(grid, 9 * "-./0123456789".indexOf('0') + 1));
		assertEquals("60", onSwing(grid::getResults));
		nextPage();

		// A page of nested items: a choice with feedback, a single-line answer, a choice
		RadioResponseView feedbackItem = onSwing(() -> find(RadioResponseView.class, v -> true));
		click(bubble(feedbackItem, 1));
		onSwing(() -> {
			field(0).setText("triangle");
			return null;
		});
		click(bubble(window, 4));
		press(onSwing(() -> button("Next")));
		// The chosen option's feedback is shown once, and the student stays on the page
		waitFor(() -> button("OK") != null);
		assertEquals("ITEM004", onSwing(() -> TestWizard.getTestWizard().getTestEngine().getCurrentPage().responseItemIds.get(0)));
		// Enter answers OK and closes the popup
		onSwing(() -> {
			java.awt.Component focus = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			focus.dispatchEvent(new KeyEvent(focus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			return null;
		});
		waitFor(() -> button("OK") == null);
		nextPage();

		// Styled open-ended answer
		JTextPane editor = onSwing(() -> find(JTextPane.class, p -> p.isEditable()));
		onSwing(() -> {
			editor.replaceSelection("Nine rows of ten");
			return null;
		});
		nextPage();

		// Split open-ended answer
		onSwing(() -> {
			field(0).setText("9");
			field(1).setText("10");
			return null;
		});
		nextPage();

		// Split grid-in answer, then Clear
		type(field(0), "3");
		type(field(1), "30");
		press(onSwing(() -> button("Clear")));
		assertEquals("", onSwing(() -> field(0).getText() + field(1).getText()));
		type(field(0), "9");
		type(field(1), "10");
		nextPage();

		// Graph: two points
		GraphPlotter plotter = onSwing(() -> find(GraphPlotter.class, p -> true));
		onSwing(() -> {
			plotter.addPoint(new GraphPoint(2, 4));
			plotter.addPoint(new GraphPoint(4, 8));
			// Below zero, a point goes to the nearest tic too
			plotter.addPoint(new GraphPoint(-1.8, -4.2));
			return null;
		});
		assertTrue(onSwing(() -> plotter.getPoints().stream().anyMatch(p -> p.X == -2 && p.Y == -4)));
		assertToolbarShown();
		press(onSwing(() -> button("Back")));

		// Back on the split grid-in, its answer is shown again
		waitFor(() -> "9".equals(field(0).getText()));
		Map<String, String> answers = serverAnswers("S1001", "TUFP-1");
		for (int i = 0; i < 100 && !answers.containsKey("ITEM010"); i++)
		{
			Thread.sleep(100);
			answers = serverAnswers("S1001", "TUFP-1");
		}
		assertEquals("[B]", answers.get("ITEM001"));
		assertEquals("5", answers.get("ITEM002"));
		assertEquals("60", answers.get("ITEM003"));
		assertEquals("[B]", answers.get("ITEM004"));
		assertEquals("triangle", answers.get("ITEM005"));
		assertEquals("[A]", answers.get("ITEM006"));
		assertTrue(answers.get("ITEM007"), answers.get("ITEM007").contains("Nine rows of ten"));
		assertEquals("9", answers.get("ITEM008A"));
		assertEquals("10", answers.get("ITEM009B"));
		assertTrue(answers.get("ITEM010"), answers.get("ITEM010").contains("[2"));
	}
}
