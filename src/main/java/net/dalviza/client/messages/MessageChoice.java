package net.dalviza.client.messages;

import java.util.Observable;

/**
 * This class is used to update and inform the keyboard listener if it has to act on the current 
 * message being displayed in the user panel.
 *
 */
public class MessageChoice extends Observable {
	
	/**
	 * The message does not have a choice associated with it.
	 */ 
	public static final short MESSAGE_CHOICE_NV = -1;

	/** The message has a Yes button associated with it. */	
	public static final short MESSAGE_CHOICE_YES = 0;
	
	/** The message has a No button associated with it. */ 
	public static final short MESSAGE_CHOICE_NO = 1;
	
	/** The message has an OK button associated with it. */
	public static final short MESSAGE_CHOICE_OK = 2;

	/** The message has a Try Again button associated with it. */
	public static final short MESSAGE_CHOICE_TRYAGAIN = 3;

	/**
	 * Set the choice
	 * @param choice a short indication of the message choice
	 * @param messageType the message type
	 */
	public void setCurrentChoice(short choice, short messageType) {
		// Observers receive a short[] of {choice, messageType}, not the Object[] that Message
		// sends.
		short[] arg = new short[2];
		arg[0] = choice;
		arg[1] = messageType;
		// Observable.notifyObservers only reaches observers after setChanged.
		setChanged();
		notifyObservers(arg);
	}//setCurrentChoice
}//MessageChoice{}
