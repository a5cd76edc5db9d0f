package net.dalviza.client.tools.highlighter;

/**
 * A component the student can highlight on while the highlighter is on.
 */
public interface Highlightable {

	/** Turns highlighting on. */
	public void enableHighlighter();

	/** Turns highlighting off; the highlights stay. */
	public void disableHighlighter();
}
