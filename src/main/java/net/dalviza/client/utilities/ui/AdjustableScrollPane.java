/*
 * Shows a component in an inner scroll pane, sizing it so that one axis follows the space
 * available and the other axis scrolls only when needed. Sizes are kept as primary and secondary:
 * with adjustableWidth the primary axis is height and the secondary is width, otherwise the
 * reverse. setBounds records the new size and calls updateSizes, which asks the AdjustableSize
 * view for its content lengths and decides which scrollbars are needed. ComponentContainer then
 * reports those results to the viewport as its preferred size and tracking flags.
 */
package net.dalviza.client.utilities.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class AdjustableScrollPane extends JComponent {
	private static final long serialVersionUID = 1L;

	private JScrollPane innerScrollPane;
	private ComponentContainer componentContainer;
	private AdjustableSize adjustableView;
	private boolean adjustableWidth;
	private boolean scrollableTracksViewportWidth = true, scrollableTracksViewportHeight = true;

	/**
	 * Outer size along each axis, taken from the last setBounds; both stay zero until the first
	 * one.
	 */
	private int primarySize = 0, secondarySize = 0;
	/**
	 * Set by updateSizes: true when the content on that axis is longer than the room available
	 * there.
	 */
	private boolean primaryScrollbarRequired = false, secondaryScrollbarRequired = false;
	/**
	 * Content lengths reported by the view, without scroll insets; ComponentContainer adds the
	 * insets back when it reports its size.
	 */
	private int primaryContentSize = 0, secondaryContentSize = 0;

	private Insets scrollInsets = null;

	public AdjustableScrollPane(Component component) {
		this(component, true);
	}

	public AdjustableScrollPane(Component component, boolean adjustableWidth) {
		// Plain components are wrapped so the rest of the class can always treat the view as
		// AdjustableSize.
		if (!(component instanceof AdjustableSize)) {
			component = new AdjustableWrapper(component);
		}

		setBackground(Color.WHITE);
		setOpaque(true);
		this.adjustableWidth = adjustableWidth;
		this.adjustableView = (AdjustableSize) component;

		componentContainer = new ComponentContainer();
		componentContainer.setOpaque(false);
		componentContainer.setLayout(new BorderLayout());
		// Placed in the BorderLayout center, so the view fills the container at the size the
		// container reports.
		componentContainer.add(component);

		// The container, not the component, is the viewport view, so its Scrollable answers decide
		// tracking and scroll steps.
		innerScrollPane = new JScrollPane(componentContainer, 20, 30);

		innerScrollPane.setBorder(null);
		innerScrollPane.getViewport().setBackground(Color.WHITE);
		innerScrollPane.setOpaque(false);

		innerScrollPane.createHorizontalScrollBar();
		innerScrollPane.createVerticalScrollBar();

		setLayout(new BorderLayout());

		add(innerScrollPane);
	}

	public JViewport getViewport() {
		return innerScrollPane.getViewport();
	}

	public Insets getScrollInsets() {
		if (scrollInsets == null) {
			return null;
		}
		// Returns a copy, so callers cannot change the insets without going through the setter.
		return new Insets(scrollInsets.top, scrollInsets.left, scrollInsets.bottom, scrollInsets.right);
	}

	/**
	 * Copies the argument, and a null argument throws NullPointerException. New insets reach the
	 * content sizes only at the next updateSizes, run from setBounds or setViewportBorder.
	 */
	public void setScrollInsets(Insets insets) {
		this.scrollInsets = new Insets(insets.top, insets.left, insets.bottom, insets.right);
	}

	public boolean getScrollableTracksViewportWidth() {
		return scrollableTracksViewportWidth;
	}

	public void setScrollableTracksViewportWidth(boolean scrollableTracksViewportWidth) {
		this.scrollableTracksViewportWidth = scrollableTracksViewportWidth;
	}

	public boolean getScrollableTracksViewportHeight() {
		return scrollableTracksViewportHeight;
	}

	public void setScrollableTracksViewportHeight(boolean scrollableTracksViewportHeight) {
		this.scrollableTracksViewportHeight = scrollableTracksViewportHeight;
	}

	public void setViewportBorder(Border border) {
		innerScrollPane.setViewportBorder(border);
		// The viewport border's insets reduce the room left for the view, so the sizes are
		// recomputed straight away.
		updateSizes();
	}

	private class ComponentContainer extends JComponent implements Scrollable {
		private static final long serialVersionUID = 1L;

		@Override
		public Dimension getPreferredScrollableViewportSize() {

			// Maps primary and secondary back to width and height, then adds the insets; with
			// adjustableWidth, the width is secondaryContentSize plus the left and right insets.
			int insetsWidth = (scrollInsets != null) ? scrollInsets.left + scrollInsets.right : 0;
			int insetsHeight = (scrollInsets != null) ? scrollInsets.top + scrollInsets.bottom : 0;

			return new Dimension((adjustableWidth ? secondaryContentSize : primaryContentSize) + insetsWidth,
					(adjustableWidth ? primaryContentSize : secondaryContentSize) + insetsHeight);
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// True when the axis asked about is the primary one: vertical with adjustableWidth,
			// horizontal otherwise.
			boolean primaryAxis = (orientation == SwingConstants.VERTICAL) == adjustableWidth;

			boolean vertical = orientation == SwingConstants.VERTICAL;

			// Passes only the visible start and length along the axis asked about, so the view can
			// align steps to its own rows or columns.
			return adjustableView.getScrollableUnitIncrement(primaryAxis, vertical ? visibleRect.y : visibleRect.x,
					vertical ? visibleRect.height : visibleRect.width, direction);
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			boolean primaryAxis = (orientation == SwingConstants.VERTICAL) == adjustableWidth;

			boolean vertical = orientation == SwingConstants.VERTICAL;

			return adjustableView.getScrollableBlockIncrement(primaryAxis, vertical ? visibleRect.y : visibleRect.x,
					vertical ? visibleRect.height : visibleRect.width, direction);
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// When tracking, the viewport stretches the view to its own size on that axis; this is
			// done only when that axis needs no scrollbar.
			return adjustableWidth ? !secondaryScrollbarRequired : !primaryScrollbarRequired;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return adjustableWidth ? !primaryScrollbarRequired : !secondaryScrollbarRequired;
		}

		@Override
		public Dimension getPreferredSize() {
			// Equal to the viewport size, so the scroll pane lays the view out at the computed
			// content size.
			return getPreferredScrollableViewportSize();
		}

	}

	private class AdjustableWrapper extends java.awt.Container implements AdjustableSize {
		private static final long serialVersionUID = 1L;

		public AdjustableWrapper(Component component) {
			setLayout(new BorderLayout());

			add(component);

			AdjustableScrollPane.this.setOpaque(false);
		}

		/**
		 * availableSize is ignored: the wrapped component's preferred height (or width, when the
		 * primary axis is horizontal) is used whatever the room.
		 */
		public int getCalculatedSize(int availableSize) {
			return adjustableWidth ? getComponent(0).getPreferredSize().height : getComponent(0).getPreferredSize().width;
		}

		public int getAdjustedSize(int availableSize, int calculatedSize) {
			return adjustableWidth ? getComponent(0).getPreferredSize().width : getComponent(0).getPreferredSize().height;
		}

		public int getScrollableUnitIncrement(boolean primaryAxis, int visibleStart, int visibleSize, int direction) {
			return 10;
		}

		public int getScrollableBlockIncrement(boolean primaryAxis, int visibleStart, int visibleSize, int direction) {
			// One page less ten pixels, so ten pixels of the previous page stay visible.
			return visibleSize - 10;
		}

	}

	private void updateSizes() {
		// Starts with the scroll insets, then adds this component's border and the viewport
		// border, giving the room lost on each axis.
		int scrollWidth = (scrollInsets != null) ? scrollInsets.left + scrollInsets.right : 0;
		int scrollHeight = (scrollInsets != null) ? scrollInsets.top + scrollInsets.bottom : 0;

		Border border = getBorder();

		Insets borderInsets = (border != null) ? border.getBorderInsets(innerScrollPane) : null;
		int borderWidth = scrollWidth + ((borderInsets != null) ? (borderInsets.left + borderInsets.right) : 0);
		int borderHeight = scrollHeight + ((borderInsets != null) ? (borderInsets.top + borderInsets.bottom) : 0);

		Border viewportBorder = innerScrollPane.getViewportBorder();
		Insets viewportInsets = (viewportBorder != null) ? viewportBorder.getBorderInsets(innerScrollPane) : null;
		if (viewportInsets != null) {
			borderWidth += viewportInsets.left + viewportInsets.right;
			borderHeight += viewportInsets.top + viewportInsets.bottom;
		}

		// Example: with adjustableWidth, bounds of 300 wide by 200 high and no borders or insets,
		// primaryAvailableSize is 200 and secondaryAvailableSize is 300.
		int primaryAvailableSize = adjustableWidth ? (primarySize - borderHeight) : (primarySize - borderWidth);
		int secondaryAvailableSize = adjustableWidth ? (secondarySize - borderWidth) : (secondarySize - borderHeight);

		int scrollbarHeight = innerScrollPane.getHorizontalScrollBar().getPreferredSize().height;
		int scrollbarWidth = innerScrollPane.getVerticalScrollBar().getPreferredSize().width;

		int primaryScrollbarSize = adjustableWidth ? scrollbarWidth : scrollbarHeight;
		int secondaryScrollbarSize = adjustableWidth ? scrollbarHeight : scrollbarWidth;

		// The view's primary length is measured with the full secondary room; continuing the
		// example, a result of 250 is more than 200, so a vertical scrollbar is needed.
		primaryContentSize = adjustableView.getCalculatedSize(secondaryAvailableSize);
		primaryScrollbarRequired = primaryContentSize > primaryAvailableSize;

		// A primary scrollbar takes its thickness from the secondary room: with a 15-pixel
		// scrollbar, 300 becomes 285.
		int secondaryAvailableAdjusted = secondaryAvailableSize - ((primaryScrollbarRequired) ? primaryScrollbarSize : 0);

		secondaryContentSize = adjustableView.getAdjustedSize(secondaryAvailableAdjusted, primaryContentSize);
		secondaryScrollbarRequired = secondaryContentSize > secondaryAvailableAdjusted;

		// A secondary scrollbar takes room from the primary axis, which can make the primary
		// scrollbar necessary after all; if so, both lengths are measured again with the secondary
		// room narrowed by the primary scrollbar.
		if (secondaryScrollbarRequired && !primaryScrollbarRequired) {
			primaryScrollbarRequired = primaryContentSize > primaryAvailableSize - secondaryScrollbarSize;

			if (primaryScrollbarRequired) {
				primaryContentSize = adjustableView.getCalculatedSize(secondaryAvailableSize - primaryScrollbarSize);
				secondaryContentSize = adjustableView.getAdjustedSize(secondaryAvailableSize - primaryScrollbarSize,
						primaryContentSize);
			}

		} else if (primaryScrollbarRequired) {
			// The first length was measured with the full secondary room; it is measured again for
			// the room left beside the scrollbar, 285 in the example.
			primaryContentSize = adjustableView.getCalculatedSize(secondaryAvailableAdjusted);
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		primarySize = adjustableWidth ? height : width;
		secondarySize = adjustableWidth ? width : height;

		// Run before super.setBounds, so the content sizes already match the new bounds when the
		// component is laid out.
		updateSizes();

		super.setBounds(x, y, width, height);
	}

}
