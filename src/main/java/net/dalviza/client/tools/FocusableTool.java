package net.dalviza.client.tools;

/**
 * Tools with this interface will be notified when their focus state is changed, 
 * causing the tool to change it's visual representation.
 */
public interface FocusableTool {
	/**
	 * Sets the focused state of the tool
	 */
	void setFocused(boolean focused);
}
