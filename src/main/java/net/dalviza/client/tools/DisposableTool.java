package net.dalviza.client.tools;

/**
 * {@linkplain Tool Tools} implementing {@linkplain DisposableTool} are able to support
 * the clean removal of attached listeners and References associated to the {@linkplain Tool} that
 * might otherwise cause leaks.
 */
public interface DisposableTool {
	/**
	 * Dispose the {@linkplain Tool} (and all attached {@linkplain Tool Tools}) removing all references to attach objects
	 */
	void disposeTool();
}
