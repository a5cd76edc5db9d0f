/*
 * Lets subclasses implement only yes(), because no() is final and does nothing.
 */
package net.dalviza.client.messages;

public abstract class YesMessageHandler implements YesNoMessageHandler {

    public final void no() {}

    public abstract void yes();

}
