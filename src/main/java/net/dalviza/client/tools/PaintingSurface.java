package net.dalviza.client.tools;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.KeyStroke;

/**
 * Provides access to the surface on which {@linkplain Tool Tools} are drawn, including
 * support for shortcuts on a per-surface basis.
 */
public interface PaintingSurface {
	/**
	 * @return The size of the drawing surface.
	 */
	Dimension getSize();

	/**
	 * Called When the utility components of the tool have been changed and requires updating
	 */
	void repaintTool();

	/**
	 * Repaint the Tool area bounded by the the specified region.  Each dimension is specified in pixels and relative to the Tool.
	 * @param x X-Offset from the left edge of the Tool.
	 * @param y Y-Offset from the top edge of the Tool.
	 * @param width Width of the region to be repainted in pixels.
	 * @param height Height of the region to be repainted in pixels.
	 */
	void repaintTool(int x, int y, int width, int height);

	/**
	 * Called when the bounds of the Tool has been changed
	 */
	void boundsChanged();


	/**
	 * Requests that the surface areas occupied by the tool be moved to the front of the drawing stack
	 */
	void bringToFront();

	/**
	 * Requests that the surface areas occupied by the tool are no longer displayed
	 */
	void hide();

	/**
	 * Set the active level of the shortcuts from this Tool.
	 * @param shortcutActiveLevel Active level of the shortcut
	 */
	void setShortcutActiveLevel(int shortcutActiveLevel);

	/**
	 * Registers the Tool for receiving shortcuts under the specified name.
	 * @param name The name of the component being registered.
	 */
	void registerForShortcuts(String name);

	/**
	 * Binds a keystroke to an action within this surface's shortcuts, which fire according to the
	 * level set through setShortcutActiveLevel.
	 */
	void registerShortcut(KeyStroke key, ActionListener action);

	/**
	 * Removes the binding made for this keystroke by registerShortcut.
	 */
	void unregisterShortcut(KeyStroke key);

	/**
	 * Sets the cursor shown while the pointer is over the tool's area of the surface.
	 */
	void setCursor(Cursor cursor);
}
