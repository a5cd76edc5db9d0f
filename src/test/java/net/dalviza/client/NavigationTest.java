package net.dalviza.client;

import static net.dalviza.client.ClientDriver.*;
import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.junit.Test;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.statusscreen.RowPanel;
import net.dalviza.client.test.TestEngine;

/**
 * Next and Back, bookmarks, the progress screen and its go-to, and leaving a section, which
 * closes it.
 */
public class NavigationTest
{
	private static TestEngine engine()
	{
		return TestWizard.getTestWizard().getTestEngine();
	}

	private static int page() throws Exception
	{
		return onSwing(() -> engine().getCurrentPage().pageIndex);
	}

	@Test
	public void movesBetweenPagesAndSections() throws Exception
	{
		ClientDriver client = new ClientDriver();
		client.openPart("student", "student1", "Session 1");
		next();
		press(onSwing(() -> button("Back")));
		waitFor(() -> engine().getCurrentPage().pageIndex == 0);

		// Bookmark the first page
		press(onSwing(() -> find(JToggleButton.class, b -> "Bookmark".equals(b.getText()))));
		assertTrue(onSwing(() -> engine().getCurrentPage().isBookmarked()));

		// The progress screen lists the items; a row goes to its page
		press(onSwing(() -> button("Progress")));
		waitFor(() -> find(JButton.class, b -> b.getText().contains("Back to Test")) != null);
		// The column headings show whole
		assertTrue(onSwing(() -> fits(find(JLabel.class, l -> TestResources.getString("bookmarkedLiteral").equals(l.getText())))));
		click(onSwing(() -> javax.swing.SwingUtilities.getAncestorOfClass(RowPanel.class, find(javax.swing.JLabel.class, l -> "3".equals(l.getText())))));
		waitFor(() -> engine().getCurrentPage().pageIndex == 2);

		// Back from the progress screen, then No to a change of section stays on the test
		press(onSwing(() -> button("Progress")));
		waitFor(() -> find(JButton.class, b -> b.getText().contains("Back to Test")) != null);
		press(onSwing(() -> find(JButton.class, b -> b.getText().contains("Back to Test"))));
		press(onSwing(() -> button("Next")));
		waitFor(() -> button("No") != null);
		press(onSwing(() -> button("No")));
		assertEquals(2, page());
		assertNotNull(onSwing(() -> button("Next")));

		// Yes leaves the section, which then cannot be visited again
		next();
		assertEquals(3, page());
		assertNull(onSwing(() -> button("Back")));
	}
}
