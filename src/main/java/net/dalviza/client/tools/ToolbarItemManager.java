/*
 * Declares an applicability check plus activation and deactivation callbacks for implementers.
 */
package net.dalviza.client.tools;

public interface ToolbarItemManager {

	public boolean isApplicable();

	public void activated();
	
	public void deactivated();
	
}
