package net.dalviza.client.screens.statusscreen;

/**
 * One question's state as a set of flags. Fields are only set in the constructor, so a change is
 * made by building a new instance.
 */
public class QuestionStatus {
	private int index;
	private String itemID;
	private String statusId;
	private boolean viewed, bookmarked, answered, accessible;
	
	/**
	 * @param index - unique for each question, starting at 0.  
	 * This value does not get reordered when questions are accessed out of order.
	 * 
	 * @param itemID - unique for each item on a test-delivery.
	 * 
	 * @param statusId - unique for each question on a page.
	 */
	public QuestionStatus(int index, String itemID, String statusId, boolean viewed, boolean bookmarked, boolean answered, boolean accessible) {
		this.index = index;
		this.itemID = itemID;
		this.statusId = statusId;
		this.bookmarked = bookmarked;
		this.viewed = viewed;
		this.answered = answered;
		this.accessible = accessible;
	}

	/**
	 * Returns the unique index for the status item, this is which question should be displayed when asked to display a row.
	 * 
	 * Do NOT assume the index value corresponds to the current, visual location on the page.
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * @return the itemID.  Note that if there are questionsA and questionsB in the item, its possible
	 * questionA could be unanswered, while questionB could be answered or been bookmarked.
	 */
	public String getItemId() {
		return itemID;
	}
	
	
	/**
	 *@return Returns the status ID, which is unique for each question on a page.
	 */
	public String getStatusId () {
		return statusId;
	}
	
	
	public boolean isAnswered () {
		return answered;
	}
	
	public boolean isBookmarked () {
		return bookmarked;
	}
	
	public boolean isViewed() {
		return viewed;
	}

	public boolean isAccessible () {
		return accessible;
	}
	
	/**
	 * Compares only the four flags, not index, itemID or statusId. Two different questions with
	 * the same flags are equal. Callers use this to tell whether one question's flags changed.
	 */
	public boolean equals (Object other) {
		if (other!=null && getClass().equals (other.getClass())) {
			QuestionStatus otherStatus = (QuestionStatus)other;
			return ((viewed == otherStatus.viewed) && (bookmarked == otherStatus.bookmarked)
			&& (answered == otherStatus.answered) && (accessible == otherStatus.accessible));
		}
		
		return false;
	}
	
	/**
	 * Consistent with equals: every unviewed status hashes to 0, and viewed ones give 1..8.
	 * Example: viewed, answered, accessible, not bookmarked gives (2|4)+1 = 7.
	 */
	public int hashCode () {
		if (viewed) {
			return ((bookmarked ? 0x0001 : 0x0000) | (answered ? 0x0002 : 0x0000) | (accessible ? 0x0004 : 0x0000)) + 1;
		}
		return 0; //the case for all unviewed questions.
	}

}
