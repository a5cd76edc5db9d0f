package net.dalviza.client.test.ui.response;

/**
 * Operations of a response interface controller.
 *
 */
public interface ResponseInterfaceController
{
    /**
     * Saves the student's response.
     */
    public abstract void saveResponse();

    /**
     * Clear all selections so that the user is unanswered for the related question item.
     */
    public abstract void clearResponse();

    /**
     * Log the status of the selections so that the result
     * will display properly on the Status screen.
     * @param isComplete Indicates the completeness.
     * @param futureType The ID of what to replace the complete with.
     */
    public abstract void logQuestionStatus(boolean isComplete, String futureType);

    /**
     * Gets a list of possible status IDs. The order is predetermined, and used
     * with the EncodedResponse status in an order (low to high) to determine the
     * status of a question item when multiple texts are part of the same component.
     * @return All of the possible status IDs for this item.
     */
    public abstract String[] getStatusIds();

    /**
     * Gets the name of the question item.
     * @return Question item name
     */
    public abstract String obtainName();

    /**
     * Gets the bookmark state of the question item this model represents.
     * @return Boolean checked as true if the question item is bookmarked.
     */
    public abstract boolean isBookmarked();

    /**
     * Bookmarks or removes the bookmark from this question item.
     * @return Boolean checked as true if the question item is bookmarked.
     */
    public abstract boolean toggleBookmark();
    
    /**
     * Gets whether the "Clear Answer" button should be shown.
     * @return true if the button should be shown.
     */
    public abstract boolean showClearAnswerButton();
    
    /**
     * @return The audio resource name for the item distractor audio.
     */
    public abstract String getDistractorAudio();
    
    /**
     * @return The audio resource name for the item stem audio.
     */
    public abstract String getStemAudio();

}
