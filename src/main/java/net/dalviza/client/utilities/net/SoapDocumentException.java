/*
 * Unchecked exception that SOAPDocument throws when a named parameter is missing or lacks a single
 * XML element.
 */
package net.dalviza.client.utilities.net;

public class SoapDocumentException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SoapDocumentException() {
	}

	public SoapDocumentException(String message) {
		super(message);
	}

	public SoapDocumentException(Throwable cause) {
		super(cause);
	}

	public SoapDocumentException(String message, Throwable cause) {
		super(message, cause);
	}
}
