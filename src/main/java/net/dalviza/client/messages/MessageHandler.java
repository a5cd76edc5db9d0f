package net.dalviza.client.messages;

/**
 * Callbacks for the first and second option a message offers.
 */
public interface MessageHandler {
	/**
	 * This is used to handle the first option of a message.
	 */
	void option1();
	
	/**
	 * This is used to handle the second option of a message.
	 */
	void option2();
}//MessageHandler{}
