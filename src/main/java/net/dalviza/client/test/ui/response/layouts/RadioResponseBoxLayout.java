/*
 * Lays out a single column. Horizontal offsets and widths come from BoxLayout's aligned
 * SizeRequirements math over the inner width. Vertically, each child gets exactly its minimum
 * height, and 5 pixels separate one child from the next. The per-child requirements are cached
 * until invalidateLayout clears them. Both the cache rebuild and invalidation run while holding
 * this layout's lock. Its own copies of target and axis back the sharing check and orientation
 * logic.
 */
package net.dalviza.client.test.ui.response.layouts;

import java.awt.AWTError;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.SizeRequirements;

public class RadioResponseBoxLayout extends BoxLayout {

	private static final long serialVersionUID = 1L;

	private Container target;
	private transient SizeRequirements[] xChildren;
	private transient SizeRequirements[] yChildren;
	private transient SizeRequirements xTotal;
	/**
	 * Set only in the constructor, always Y_AXIS.
	 */
	private int axis;
	
	public RadioResponseBoxLayout(Container target) {
		super(target, BoxLayout.Y_AXIS);
		this.target = target;
		this.axis = BoxLayout.Y_AXIS;
	}
	
	/**
	 * Throws AWTError when asked to lay out any container other than the one given to the
	 * constructor.
	 */
	private void checkContainerNotShared(Container target) {
        if (this.target != target) {
            throw new AWTError("BoxLayout can't be shared");
        }
    }

	/**
	 * Nulling the caches makes the next checkSizeRequests call rebuild them from the current
	 * children.
	 */
	@Override
	public synchronized void invalidateLayout(Container target) {
		super.invalidateLayout(target);
		xChildren = null;
		yChildren = null;
		xTotal = null;
	}

	/**
	 * Computed lazily and cached until invalidateLayout clears the arrays, so child additions,
	 * size changes and visibility changes are picked up on the next layout.
	 */
	private void checkSizeRequests() {
        if (xChildren == null || yChildren == null) {
        	
            // The requests have not yet been computed.
            int n = target.getComponentCount();
            xChildren = new SizeRequirements[n];
            yChildren = new SizeRequirements[n];
                        
            for (int i = 0; i < n; i++) {
                Component c = target.getComponent(i);

                // Hidden children get zero requirements. They take no width, and in
                // layoutContainer they add only the 5 pixel gap to y.
                if (!c.isVisible()) {
                    xChildren[i] = new SizeRequirements(0,0,0,
                                                        c.getAlignmentX());
                    yChildren[i] = new SizeRequirements(0,0,0,
                                                        c.getAlignmentY());
                    continue;
                }
                        
                /* Get the raw size requests from the components. */
                Dimension min = c.getMinimumSize();
                Dimension typ = c.getPreferredSize();
                Dimension max = c.getMaximumSize();
                xChildren[i] = new SizeRequirements(min.width, typ.width,
                                                    max.width,
                                                    c.getAlignmentX());
                yChildren[i] = new SizeRequirements(min.height, typ.height,
                                                    max.height,
                                                    c.getAlignmentY());
            }

            // Only a horizontal total is kept, because vertical positions are summed directly from
            // minimum heights.
            xTotal = SizeRequirements.getAlignedSizeRequirements(xChildren);
        }
    }
	
    /**
     * Maps LINE_AXIS and PAGE_AXIS to X_AXIS or Y_AXIS according to the orientation. X_AXIS and
     * Y_AXIS pass through unchanged.
     */
    private int resolveAxis(int axis, ComponentOrientation o) {
        int absoluteAxis;
        if (axis == LINE_AXIS) {
            absoluteAxis = (o.isHorizontal()) ? X_AXIS : Y_AXIS;
        } else if (axis == PAGE_AXIS) {
            absoluteAxis = (o.isHorizontal()) ? Y_AXIS : X_AXIS;
        } else {
            absoluteAxis = axis;
        }
        return absoluteAxis;
    }

	@Override
	public void layoutContainer(Container target) {
		checkContainerNotShared(target);
		int nChildren = target.getComponentCount();
		int[] xOffsets = new int[nChildren];
		int[] xSpans = new int[nChildren];
        // Vertical placement starts at 0, not at the top inset.
        int y = 0;

        Dimension alloc = target.getSize();
		Insets in = target.getInsets();

		// Leaves the inner width as the space that calculateAlignedPositions divides among the
		// children.
		alloc.width -= in.left + in.right;
		alloc.height -= in.top + in.bottom;
        
        /* determine the child placements */
        ComponentOrientation orientation = target.getComponentOrientation();
        boolean ltr;
        // With axis fixed at Y_AXIS, resolveAxis returns it unchanged, so ltr is always true here.
        if (resolveAxis(this.axis, orientation) != this.axis) {
            ltr = orientation.isLeftToRight();
        } else {
            ltr = true;
        }
        // Holding the same lock as invalidateLayout keeps the caches from being cleared while they
        // are rebuilt and used for positioning.
        synchronized (this) {
			checkSizeRequests();
			SizeRequirements.calculateAlignedPositions(alloc.width, xTotal, xChildren, xOffsets, xSpans, ltr);
        }
        
		// Do the real layout work
		for (int i = 0; i < nChildren; i++) {
			Component c = target.getComponent(i);
			// x is the left inset plus the aligned offset, summed as long and capped at
			// Integer.MAX_VALUE so it cannot overflow. Minimum heights 20 and 30 put the children
			// at y 0 and 25, and the next one at 60.
			c.setBounds((int)Math.min((long)in.left + (long)xOffsets[i], Integer.MAX_VALUE), y, xSpans[i], yChildren[i].minimum);
			y += yChildren[i].minimum + 5;
		}
	}

}
