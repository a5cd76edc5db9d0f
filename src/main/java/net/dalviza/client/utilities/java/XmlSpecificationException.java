/*
 * Checked exception that carries only a message string.
 */
package net.dalviza.client.utilities.java;

public class XmlSpecificationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public XmlSpecificationException(String message)
	{
		super(message);
	}
}
