package net.dalviza.client.settings;

/**
 * User settings for accessibility.
 */
public class AccessibilitySettings {
	/**
	 * Equality and hashing use only this field.
	 */
	boolean showFocusedControl;
	
	/**
	 * Default constructor.
	 * @param showFocusedControl whether keyboard focus should be indicated.
	 */
	public AccessibilitySettings(boolean showFocusedControl) {
		this.showFocusedControl = showFocusedControl;
	}
	
	/**
	 * Creates an AccessibilitySettings object with default values.
	 */
	public AccessibilitySettings() {
		this(false);
	}
	
	/**
	 * Gets the value of the showFocusedControl hint.
	 * @return true if focused controls should be indicated.
	 */
	public boolean getShowFocusedControl() {
		return showFocusedControl;
	}
	
	/**
	 * Returns 1 or 0 from the single field, so objects that are equal by equals always share a
	 * hash code.
	 */
	public int hashCode() {
		return (showFocusedControl ? 1 : 0);
	}
	
	/**
	 * Needs an exact class match, so a subclass instance never equals a plain
	 * AccessibilitySettings.
	 */
	public boolean equals(Object o) {
		if(o == null || !getClass().equals(o.getClass()))
			return false;
		
		AccessibilitySettings other = (AccessibilitySettings)o;
		return showFocusedControl == other.showFocusedControl;
	}
}
