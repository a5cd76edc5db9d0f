package net.dalviza.client.screens.statusscreen;

public interface StatusListener {

	/**
	 * Called when the active row changes 
	 * @param newStatus which row becomes active, or null if no row should be active
	 * @param oldStatus which row was active, or null if no row was active.
	 */
	public void activeRowChanged(QuestionStatus newStatus, QuestionStatus oldStatus);
	/**
	 * Receives the replacement instance after a question's flags change.
	 */
	public void questionStatusChanged (QuestionStatus newStatus);
	/**
	 * Called once per status id as questions are added, in index order.
	 */
	public void questionAdded (QuestionStatus addedStatus);
	public void cleared();
}
