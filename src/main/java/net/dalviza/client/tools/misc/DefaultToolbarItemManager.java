package net.dalviza.client.tools.misc;

import net.dalviza.client.tools.ToolbarItemManager;

/**
 * Used as a default implementation for a toolbar item that does not
 * have any additional (side) effects.
 */
public class DefaultToolbarItemManager implements ToolbarItemManager {

	/**
	 * Has no side effects on activation or deactivation, and is always applicable.
	 */
	@Override
	public void activated() {}

	@Override
	public void deactivated() {}

	@Override
	public boolean isApplicable() {
		return true;
	}
}
