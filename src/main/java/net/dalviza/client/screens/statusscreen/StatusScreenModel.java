/*
 * Keeps the ordered list of QuestionStatus records, one for each status id of each response item,
 * plus a map from status id to record and the active row index, where -1 means none. testStarting
 * fills the list page by page from the TestEngine, refreshItem rebuilds records from the engine's
 * response models, and both tell the StatusListeners what was added or changed. A record's index
 * always equals its position in the list, because it is taken from the list size on add and reused
 * on refresh. initialize must run before testStarting or any refresh, and setStatusScreenView must
 * run before clear.
 */
package net.dalviza.client.screens.statusscreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import net.dalviza.client.WizardController;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.ui.passage.PassageController;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.utilities.java.NumberUtil;

public class StatusScreenModel {
	private ArrayList<QuestionStatus> questions;
	private ArrayList<StatusListener> listeners;
	private int activeRow = -1;
	private HashMap<String,QuestionStatus> questionMap;
	private StatusScreenView view;
	
	private TestEngine testEngine;
	/**
	 * The counter handed out by getNextStatusScreenItemNumber; clear() does not reset it.
	 */
	public int nextStatusScreenItemNumber = 1;
	
	public StatusScreenModel(WizardController controller, StatusScreenController statusScreenController) {
		questions = new ArrayList<QuestionStatus>();
		listeners = new ArrayList<StatusListener>(1);
		questionMap = new HashMap<String,QuestionStatus>();
	}

	public void setStatusScreenView (StatusScreenView view) {
		this.view = view;
	}
	
	public void initialize(TestEngine testEngine) {
		this.testEngine = testEngine;		
	}

	public void testStarting() {
		for (int i=0;i<testEngine.getPageCount();i++) {
			Page page = testEngine.getPage(i);
			for (int j=0;j<page.responseItemIds.size();j++) {
				addQuestion(testEngine.getResponseItem(page.responseItemIds.get(j)));
			}
		}
	}
	
	public void refreshPassage (PassageController passageController) {
		PassageModel passageModel = passageController.getModel();
		for (int i=0;i<passageModel.getResponseItemCount();i++) {
			refreshItem(testEngine.getResponseItem(passageModel.getResponseModel(i).getItemId()));
		}
	}
	
	public void refreshItem (TestEngine.ResponseItemInfo responseItemInfo) {
		String[] statusIds = responseItemInfo.responseModel.getStatusIds();
		for (int i=0;i<statusIds.length;i++) {
			String statusId = statusIds[i];
			QuestionStatus existingStatus = questionMap.get(statusId);
			if (existingStatus != null) {
				// Viewed, bookmarked and accessible are read for the whole item, while answered is
				// read for status id position i, so two questions of the same item can differ only
				// in answered.
				QuestionStatus newStatus = new QuestionStatus(existingStatus.getIndex(), responseItemInfo.responseModel.getItemId(), statusId, 
						responseItemInfo.responseModel.isViewed(), responseItemInfo.responseModel.isBookmarked(), 
						responseItemInfo.responseModel.isAnswered(i), responseItemInfo.responseModel.isAccessible());
				
				// Because equals compares only the four flags, listeners are notified only when a
				// flag has changed; for example, answering the second of an item's two questions
				// fires one questionStatusChanged.
				if (!newStatus.equals(existingStatus)) {
					questionMap.put (statusId, newStatus); //overwrite the old value.
					// The list and the map are both updated so that lookups by index and by status
					// id return the same record.
					questions.set (newStatus.getIndex(), newStatus);
					fireQuestionStatusChanged (newStatus);
				}
			}
		}
	}

	public void refreshItem (int questionStatusIndex) {
		QuestionStatus status = questions.get (questionStatusIndex);
		refreshItem (testEngine.getResponseItem(status.getItemId()));
	}
	
	
	public int getNextStatusScreenItemNumber() {
		return nextStatusScreenItemNumber++;
	}

	public void resetNextStatusScreenItemNumber() {
		nextStatusScreenItemNumber = 1;
	}
	
	public void addQuestion (TestEngine.ResponseItemInfo responseItemInfo) {
		String[] statusIds = responseItemInfo.responseModel.getStatusIds();
		for (int i=0;i<statusIds.length;i++) {
			String statusId = statusIds[i];
			// The index is the list size before the add, so the first record gets 0, the next 1,
			// and so on.
			QuestionStatus status = new QuestionStatus(questions.size(), responseItemInfo.responseModel.getItemId(), statusId, 
					responseItemInfo.responseModel.isViewed(), responseItemInfo.responseModel.isBookmarked(), 
					responseItemInfo.responseModel.isAnswered(i), responseItemInfo.responseModel.isAccessible());

			questions.add(status);			
			questionMap.put(statusId, status);
			fireQuestionAdded(status);
			}
	}
	
	public void clear() {
		questions.clear();
		questionMap.clear();
		// The view is told directly rather than through the StatusListeners, and the active row is
		// reset to -1 without firing activeRowChanged.
		view.cleared();
		activeRow = -1;
	}
	
	/** Usually you should use getQuestion(String statusItemId) or getQuestion(int index), depending on the context */
	public QuestionStatus getQuestionByIndex ( int index ) {
		// A negative index, such as -1 for no active row, gives null; an index at or past the end
		// still throws IndexOutOfBoundsException.
		return (index >= 0) ? questions.get(index) : null;
	}
	
	public QuestionStatus getQuestion ( String statusItemId ) {
		return questionMap.get(statusItemId);
	}

	public QuestionStatus getQuestion ( int index ) {
		return questions.get(index);
	}

	public int getQuestionCount() {
		return questions.size();
	}
	
	public void addStatusListener (StatusListener listener) {
		listeners.add(listener);
	}
	
	public void removeStatusListener (StatusListener listener) {
		listeners.remove(listener);
	}
	
	public int getUnansweredCount() {
		// Counts the distinct status ids of unanswered records; for example, records 2 and 5
		// unanswered out of five gives 2.
		HashSet<String> unansweredItems = new HashSet<String>();
		Iterator<QuestionStatus> i =  questions.iterator();
		while (i.hasNext()) {
			QuestionStatus status = i.next();
			if (!status.isAnswered()) {
				unansweredItems.add(status.getStatusId());
			}
		}
		
		return unansweredItems.size();
	}

	public QuestionStatus getActiveRow() {
		return getQuestionByIndex(activeRow);
	}

	public int getActiveRowIndex() {
		return activeRow;
	}

	public void setActiveRow(String statusItemId) {
		// The id must be known, because getQuestion returns null for an unknown id and this call
		// then throws NullPointerException.
		setActiveRow(getQuestion(statusItemId).getIndex());
	}
	
	public void setActiveRow(int activeRow) {
		// Any value below -1, or at or beyond the question count, is treated as -1, so the call
		// clears the active row.
		if (activeRow < -1 || activeRow >= questions.size()) {
			activeRow = -1;
		}
		
		if (activeRow == this.activeRow) {
			return;
		}
		else {
			int previousRowIndex = this.activeRow;
			this.activeRow = activeRow;
			if (previousRowIndex != this.activeRow) {
				// An index of -1 becomes null for listeners, which matches the StatusListener
				// contract for no active row.
				fireActiveRowChanged(getQuestionByIndex(this.activeRow),getQuestionByIndex(previousRowIndex));
			}
		}
	}
	
	public boolean isActive (int questionIndex) {
		return (questionIndex >= 0 && questionIndex < questions.size()) ? questionIndex == activeRow : false;
	}
	
	/** Wraps around to top if at bottom */
	public void moveActiveRowDown() {
		int startRow = activeRow;
		int previousRow = activeRow;
		// Steps row by row from the active row through NumberUtil.circularLoop and stops at the
		// first accessible question; a negative result ends the search and leaves the active row
		// as it is.
		while ((previousRow = NumberUtil.circularLoop(previousRow, startRow, questions.size(), true)) >= 0) {
			if (questions.get(previousRow).isAccessible()) {
				break; //successful
			}
		}
		
		if (previousRow >= 0) {
			setActiveRow(previousRow);
		}
		
	}
	/** Wraps around to bottom if at top */
	public void moveActiveRowUp() {
		int startRow = activeRow;
		int nextRow = activeRow;
		// The same search as moveActiveRowDown, run in the other direction.
		while ((nextRow = NumberUtil.circularLoop(nextRow, startRow, questions.size(), false)) >= 0) {
			if (questions.get(nextRow).isAccessible()) {
				break; //successful
			}
		}
		
		if (nextRow >= 0) {
			setActiveRow(nextRow);
		}
	}
	
	public void fireActiveRowChanged(QuestionStatus newStatus, QuestionStatus oldStatus) {
		// Listeners must not be added or removed during dispatch, because the ArrayList iterator
		// would then throw ConcurrentModificationException.
		Iterator<StatusListener> i = listeners.iterator();
		while (i.hasNext()) {
			StatusListener statusListener = i.next();
			statusListener.activeRowChanged(newStatus, oldStatus);
		}
	}
	
	public void fireQuestionStatusChanged (QuestionStatus newStatus) {
		Iterator<StatusListener> i = listeners.iterator();
		while (i.hasNext()) {
			StatusListener statusListener = i.next();
			statusListener.questionStatusChanged(newStatus);
		}
	}
	
	private void fireQuestionAdded (QuestionStatus addedStatus) {
		Iterator<StatusListener> i = listeners.iterator();
		while (i.hasNext()) {
			StatusListener statusListener = i.next();
			statusListener.questionAdded(addedStatus);
		}
		
	}
	
}
