/*
 * Declares a single no-argument ok() callback for implementers to supply.
 */
package net.dalviza.client.messages;

public interface OkMessageHandler {

    public void ok();

}
