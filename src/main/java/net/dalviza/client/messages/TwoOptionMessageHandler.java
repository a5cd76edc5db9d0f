/*
 * Abstract MessageHandler base that requires subclasses to implement both option1 and option2.
 */
package net.dalviza.client.messages;

public abstract class TwoOptionMessageHandler implements MessageHandler {

    public abstract void option1();

    public abstract void option2();
}
