/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package net.dalviza.client.test.ui.response;

public class ResponseComponentException extends Exception
{
    private static final long serialVersionUID = 1L;
}
