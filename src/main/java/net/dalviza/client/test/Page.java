package net.dalviza.client.test;

import java.util.Collection;
import java.util.List;

import net.dalviza.client.test.ui.passage.PassageController;
import net.dalviza.client.utilities.java.ReadOnlyList;

/**
 * Encapsulates information about a page in a test.
 *
 */
public class Page
{
	/**
	 * Unique Index that identifies the page.
	 */
	public final int pageIndex;

	/**
	 * Controller for the passage displayed on the page. Null if passage is not displayed.
	 */
	public final PassageController passage;

	/**
	 * The SectionOptions object this page pertains to.
	 */
	public final SectionOptions section;

	/**
	 * List of item ids that can have responses on this page.
	 */
	public final List<String> responseItemIds;
	
	/**
	 * Reference to the TestEngine notified when the page status changes.
	 */
	private TestEngine testEngine;
	
	/**
	 * Flag used to track if the page was viewed.
	 */
	private boolean viewed = false;
	
	/**
	 * Flag used to track if the page is accessible.
	 */
	private boolean accessible = true;

	/**
	 * Flag used to track if the page has been bookmarked.
	 */
	private boolean bookmarked = false;
	
	/**
	 * Contructor.
	 * @param pageIndex The page index unique to the test.
	 * @param testEngine The TestEngine object managing the test pageIndex belongs to.
	 * @param passage The passage controller if a passage is shown on the page. Can be null.
	 * @param section The SectionOptions object for the section the page belongs to.
	 * @param responseItemIds The ids of the items with response areas on the page.
	 */
	public Page(int pageIndex, TestEngine testEngine, PassageController passage, SectionOptions section, Collection<String> responseItemIds)
	{
		this.pageIndex = pageIndex;
		this.testEngine = testEngine;
		this.passage = passage;
		this.section = section;
		this.responseItemIds = new ReadOnlyList<String>(responseItemIds);
	}
	
	/**
	 * Checks the flag used to keep track of if the page has been viewed.
	 * @return Returns true if the page was accessed since it was made available.
	 */
	public boolean isViewed()
	{
		return viewed;
	}
	
	/**
	 * Sets the flag used to keep track of if the page has been viewed.
	 * @param viewed Set to true if the user is viewing the page.
	 */
	public void setViewed(boolean viewed)
	{
		if (viewed != this.viewed)
		{
			this.viewed = viewed;
			this.testEngine.pageStatusChanged(this);
		}
	}
	
	/**
	 * Checks if this page has been bookmarked for later review.
	 * @return True if page is currently bookmarked.
	 */
	public boolean isBookmarked()
	{
		return bookmarked;
	}
	
	/**
	 * Bookmarks this page for later review.
	 * @param bookmarked Whether or not the page should be bookmarked.
	 */
	public void setBookmarked(boolean bookmarked)
	{
		if (bookmarked != this.bookmarked)
		{
			this.bookmarked = bookmarked;
			this.testEngine.pageStatusChanged(this);
		}
	}

	/**
	 * Checks whether the is page is available based on directions and test rules.
	 */
	public boolean isAccessible()
	{
		return accessible;
	}

	/**
	 * Sets the accessibly of this page.
	 * @param accessible True to make page accessible.
	 */
	public void setAccessible(boolean accessible)
	{
		if (accessible != this.accessible)
		{
			this.accessible = accessible;
			this.testEngine.pageStatusChanged(this);
		}
	}
}
