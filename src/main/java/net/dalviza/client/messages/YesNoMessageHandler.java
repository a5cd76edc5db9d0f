/*
 * Callback interface declaring yes() and no() for two-answer messages.
 */
package net.dalviza.client.messages;

public interface YesNoMessageHandler {

    public void yes();

    public void no();

}
