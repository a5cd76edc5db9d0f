/*
 * Subclasses supply option1 only, and calling option2 throws UnsupportedOperationException.
 */
package net.dalviza.client.messages;

public abstract class SingleOptionMessageHandler implements MessageHandler {

    public abstract void option1();

    public void option2() {
        throw new UnsupportedOperationException();
    }
}
