/*
 * Contract for views whose length on one axis depends on the room offered on the other, with
 * scroll steps for each axis.
 */
package net.dalviza.client.utilities.ui;

public interface AdjustableSize {
	public int getCalculatedSize(int availableSize);
	public int getAdjustedSize(int availableSize, int calculatedSize);
	
	public int getScrollableUnitIncrement(boolean primaryAxis, int visibleStart, int visibleSize, int direction);
	
	public int getScrollableBlockIncrement(boolean primaryAxis, int visibleStart, int visibleSize, int direction);
	
}
