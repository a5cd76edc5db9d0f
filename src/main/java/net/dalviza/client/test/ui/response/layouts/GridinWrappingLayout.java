/*
 * Places children left to right in rows within the parent's inner width. A child that is too wide
 * for the rest of the row starts a new line and is treated as wrapped text spanning several line
 * heights. When that child is an already sized GridinLabel, the next child continues from the
 * label's last character. The reported preferred and minimum sizes come from the parent's own
 * preferred and current sizes, not from the children. Label line heights are recorded by component
 * name on the first size pass only, and layoutContainer reuses them so wrapped lines keep a steady
 * height.
 */
package net.dalviza.client.test.ui.response.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JLabel;

import net.dalviza.client.test.ui.response.gridinItem.GridinLabel;

/**
 * Designed to emulate the wrapped text function in GridinLabels.
 *
 */
public class GridinWrappingLayout implements LayoutManager {

	private int vgap;
	private int hgap = 0;

	private int minWidth = 0;
	private int minHeight = 0;
	private int preferredWidth = 0;
	private int preferredHeight = 0;
	/**
	 * Either size query clears this, after which layoutContainer no longer calls setSizes itself.
	 */
	private boolean sizeUnknown = true;
	/**
	 * Once setSizes has run, this stays true, so labelDefaultHeights keeps the heights from that
	 * first pass.
	 */
	private boolean unWrappedTextSizeKnown = false;
	
	//Hash of the default heights for labels to keep lines from having undue variation in heights
	private Hashtable<String, Integer> labelDefaultHeights; 
	
	/**
	 * A horzontal flow layout that allows multiple rows
	 * 
	 * @param hgap
	 *            the gap used both horizontally and vertically between
	 *            components
	 */
	public GridinWrappingLayout(int hgap) {
		this(hgap, hgap);
	}

	/**
	 * A horzontal flow layout that allows multiple rows
	 * 
	 * @param vgap
	 *            the vertical gap between rows
	 * @param hgap
	 *            the horizontal gap between components
	 */
	public GridinWrappingLayout(int vgap, int hgap) {
		this.vgap = vgap;
		this.hgap = hgap;
		labelDefaultHeights = new Hashtable<String, Integer>();
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	private void setSizes(Container parent) {
		Component c;
		int nMembers = parent.getComponentCount();

		preferredWidth = 0;
		preferredHeight = 0;
		minWidth = 0;
		minHeight = 0;

		// Set up the right default heights
		for (int i = 0; i < nMembers; i++) {
			c = parent.getComponent(i);
			// Only visible JLabels are recorded, keyed by getName(), holding their preferred
			// height while still unwrapped.
			if (c.isVisible() && c instanceof JLabel && !unWrappedTextSizeKnown) {
				Dimension prefSize = c.getPreferredSize();
				labelDefaultHeights.put(c.getName(), prefSize.height);
			}
		}
		
		// The smaller of the parent's preferred and current size is taken on each axis: preferred
		// 400x200 with size 300x250 gives 300x200. The minimum size is then the same value.
		preferredWidth = Math.min(parent.getPreferredSize().width, parent.getSize().width); 
		preferredHeight = Math.min(parent.getPreferredSize().height, parent.getSize().height);
		
		minWidth = preferredWidth;
		minHeight = preferredHeight;

		unWrappedTextSizeKnown = true;
	}

	public Dimension preferredLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);

		setSizes(parent);

		Insets insets = parent.getInsets();
		dim.width = preferredWidth + insets.left + insets.right;
		dim.height = preferredHeight + insets.top + insets.bottom;

		sizeUnknown = false;

		return dim;
	}

	public Dimension minimumLayoutSize(Container parent) {
		Dimension dim = new Dimension(0, 0);

		Insets insets = parent.getInsets();
		dim.width = minWidth + insets.left + insets.right;
		dim.height = minHeight + insets.top + insets.bottom;

		sizeUnknown = false;

		return dim;
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int maxwidth = parent.getWidth() - (insets.left + insets.right);
		int nmembers = parent.getComponentCount();
		int x = insets.left;
		int y = insets.top;
		int rowWidthRemaining = maxwidth;
		boolean toNextLine =  false;
		int rowh = 0;

		if (sizeUnknown) {
			setSizes(parent);
		}

		for (int i = 0; i < nmembers; i++) {
			Component c = parent.getComponent(i);
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				
				// Keeps the remaining width from going above the inner width after a wrap reset it
				// from a wider component.
				rowWidthRemaining = Math.min(rowWidthRemaining, maxwidth);
				// Fits case: the child keeps its preferred size. With 300 remaining, width 100 and
				// hgap 5, x moves 105 right and 195 remains.
				if (d.width <= rowWidthRemaining) {
					c.setBounds(x, y, d.width, d.height);
					rowh = Math.max(rowh, d.height);
					x += (d.width + hgap);
					rowWidthRemaining = rowWidthRemaining - d.width - hgap;
				} else if(d.width > rowWidthRemaining){
					// Wrap case: the new line gets the full inner width, or the child's current
					// width if that is larger.
					rowWidthRemaining = Math.max(maxwidth, c.getSize().width);
					int widthToRender = d.width;
					int preRender = 0;
					int heightToRender = d.height;
					// One line of a named label uses its recorded unwrapped height. Otherwise the
					// whole preferred height counts as one line.
					if(c.getName() != null && labelDefaultHeights.containsKey(c.getName())){
						heightToRender = labelDefaultHeights.get(c.getName());
					}
					int lineHeight = heightToRender;
					int potentialAdditionalHeight = heightToRender;
					int potentialAdditionalWidth = Math.min(maxwidth, d.width);
					x = insets.left;
					// The first child gets no vertical gap above it.
					if(i == 0){
						y += rowh;
					} else {
						y = y + rowh + vgap;
					}
					
					// Counts the full lines the child spills over. For width 650 with 300 per
					// line: 650 becomes 350, then 50, so preRender is two line heights and
					// potentialAdditionalHeight is three.
					while(widthToRender > rowWidthRemaining) { 
						widthToRender = widthToRender - rowWidthRemaining ;
						preRender += heightToRender;
						potentialAdditionalHeight += heightToRender;
					}
					
					toNextLine = false;
					
					// A child that has never been sized gets a box as wide as one line at most and
					// as tall as all its lines.
					if(c.getSize().width == 0){
						c.setBounds(x, y, potentialAdditionalWidth, potentialAdditionalHeight);
					} else {
						c.setBounds(x,y,c.getSize().width,c.getSize().height);
						// For a GridinLabel that is already sized, x and y come from the bounds of
						// character index getCharCount(), so the next child follows the label's
						// last character.
						if(c instanceof GridinLabel) {
							int lastChIndex = ((GridinLabel)c).getCharCount();
							Rectangle replaceRectangle = ((GridinLabel)c).getCharacterBounds(lastChIndex);
							x = replaceRectangle.x + hgap + replaceRectangle.width;
							y = replaceRectangle.y;
							rowWidthRemaining = rowWidthRemaining - x;
							toNextLine  = true;
						}
					}
					// Otherwise the next child starts just past the overflow on the last line: x
					// becomes the leftover width plus hgap, and y moves down by the lines already
					// filled.
					if(!toNextLine) {
						x = (widthToRender) + hgap;
						rowWidthRemaining = rowWidthRemaining - widthToRender - hgap;
						y += preRender;
					}
					// The row height becomes one line, so the next wrap steps down by a single
					// line height.
					rowh = lineHeight;
				}
			}
		}
	}
}
