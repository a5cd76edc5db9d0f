/*
 * Passes status-screen requests on to a StatusScreenModel and a StatusScreenView, and keeps no
 * state beyond those two references. Questions, counts, active-row moves and listener registration
 * go to the model; the name and the status texts go to the view. setModel and setView must be
 * called before any method that uses these fields.
 */
package net.dalviza.client.screens.statusscreen;

import net.dalviza.client.test.TestEngine;
import net.dalviza.client.utilities.ProfileProperties;

public class StatusScreenController {
	private StatusScreenView statusScreenView;
	private StatusScreenModel statusScreenModel; 

	public void setModel (StatusScreenModel model) {
		statusScreenModel = model;
	}
	
	public void setView (StatusScreenView view) {
		statusScreenView = view;
	}
	
	/**
	 * Initializes the model with the engine before the view, which also receives the test profile.
	 */
	public void initialize(TestEngine testEngine, ProfileProperties testProfile) {
		statusScreenModel.initialize(testEngine);
		statusScreenView.initialize(testEngine, testProfile);
	}

	public void testStarting() {
		statusScreenModel.testStarting();
	}
	
	public void responseItemUpdated (TestEngine.ResponseItemInfo itemInfo) {
		statusScreenModel.refreshItem(itemInfo);
	}

	/**
	 * Refreshes every status of the item that owns this index, not only this one row.
	 */
	public void refreshItem(int questionStatusIndex) {
		statusScreenModel.refreshItem(questionStatusIndex);		
	}
	
	public String getName() {
		return statusScreenView.getName();
	}
	
	public void showFinalStatus(String text) {
		statusScreenView.showFinalStatus(text);
	}

	public void showCurrentStatus(String text) {
		statusScreenView.showCurrentStatus(text);
	}
	
	public void rowClicked (RowPanel row) {
	}

	public void clear() {
		statusScreenModel.clear();
	}
	
	public QuestionStatus getQuestion ( String statusItemId ) {
		return statusScreenModel.getQuestion( statusItemId) ;
	}
	
	/**
	 * Throws for any index out of range, whereas getQuestionByIndex returns null for a negative
	 * index.
	 */
	public QuestionStatus getQuestion ( int index ) {
		return statusScreenModel.getQuestion( index );	
	}
	
	public QuestionStatus getQuestionByIndex ( int index ) {
		return statusScreenModel.getQuestionByIndex ( index );	
	}
	
	public int getQuestionCount() {
		return statusScreenModel.getQuestionCount();
	}
	
	public int getUnansweredCount() {
		return statusScreenModel.getUnansweredCount();
	}
	
	/**
	 * Returns the current number and then advances it, so successive calls give 1, 2, 3 until
	 * resetNextStatusScreenItemNumber sets it back to 1.
	 */
	public int getNextStatusScreenItemNumber() {
		return statusScreenModel.getNextStatusScreenItemNumber();
	}
	
	public void resetNextStatusScreenItemNumber() {
		statusScreenModel.resetNextStatusScreenItemNumber();
	}
	
	public void addStatusListener (StatusListener listener) {
		statusScreenModel.addStatusListener(listener);
	}
	
	public void removeStatusListener (StatusListener listener) {
		statusScreenModel.removeStatusListener(listener);
	}
	
	public QuestionStatus getActiveRow() {
		return statusScreenModel.getActiveRow();
	}
	
	public int getActiveRowIndex() {
		return statusScreenModel.getActiveRowIndex();
	}
	
	/**
	 * An index outside -1 to count-1 leaves no row active; listeners are notified only if the
	 * active row actually changes.
	 */
	public void setActiveRow(int index) {
		statusScreenModel.setActiveRow(index);
	}
	
	public void setActiveRow(String statusItemId) {
		statusScreenModel.setActiveRow(statusItemId);
	}
	
	public boolean isActive (int questionIndex) {
		return statusScreenModel.isActive(questionIndex);
	}
	
	/** 
	 * Wraps around to top if at bottom 
	 */
	public void moveActiveRowDown() {
		statusScreenModel.moveActiveRowDown();
	}
	
	/**
	 * Wraps around to bottom if at top
	 */
	public void moveActiveRowUp() {
		statusScreenModel.moveActiveRowUp();
	}
}
