package net.dalviza.client.messages;

import java.util.Observable;

import net.dalviza.client.screens.misc.MessagePane;

/**
 * This class is used to update and inform the user panels when a message changes.
 * Observers receive the message constant, the message type and optional data.
 *
 */
public class Message extends Observable {
	
	/** The constant for the message type to display. */
	private short message;
	
	/** The constant indicating the subject of the message to display. */
	private short messageType;
	
	/**
	 * Creates a new instance of <code>Message</code>
	 * @param messageType the constant for the message type to display
	 * @param subjectType the constant indicating the subject of the message to display
	 * @param mp the message panel associated with this message
	 */	
	public Message(short messageType, short subjectType, MessagePane mp){
		// The messageType argument is stored in message, and subjectType is stored in messageType.
		message = messageType;
		this.messageType = subjectType;
	
	}
	
	/**
	 * Update the message and notify the observers.
	 * @param message the constant for the message type to display
	 * @param messageType the constant indicating the subject of the message to display
	 */
	public void updateMessage(short message, short messageType){
		this.message = message;
		this.messageType = messageType;
		// Observers receive an Object[] of {message, messageType} as Short values. The
		// three-argument overload adds the data string as a third element.
		Object[] arg = new Object[2];
		arg[0] = Short.valueOf(message);
		arg[1] = Short.valueOf(messageType);
		// Without setChanged, Observable.notifyObservers does nothing.
		setChanged();
		notifyObservers(arg);
	}//updateMessage
	
	/**
	 * Update the message and notify the observers.
	 * @param message the constant for the message type to display
	 * @param messageType the constant indicating the subject of the message to display
	 * @param data the data for the message pane whiteboard
	 */
	public void updateMessage(short message, short messageType, String data){
		this.message = message;
		this.messageType = messageType;
		Object[] arg = new Object[3];
		arg[0] = Short.valueOf(message);
		arg[1] = Short.valueOf(messageType);
		arg[2] = data;
		setChanged();
		notifyObservers(arg);
	}//updateMessage
}//Message{}
