/*
 * Draws a focus highlight over whichever Swing component gains focus, using a transparent overlay
 * placed in the root pane's layered pane. As a FocusListener it attaches the overlay on
 * focusGained and removes it on focusLost. The overlay follows the component's moves and resizes
 * and paints only while the painter is enabled. Components implementing FocusHighlightable supply
 * their own bounds and drawing; others get a red rectangle at their own bounds. The listener must
 * be added to each component whose focus should be shown.
 */
package net.dalviza.client.utilities.input;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * FocusPainter paints the hightlights around the component with focus while
 * it is enabled.
 */
public class FocusPainter implements FocusListener 
{
	private Painter painter;
        /**
         * Checked at paint time, so turning it off hides the highlight on the next repaint without
         * detaching the overlay.
         */
        private boolean enabled;

	public FocusPainter() 
        {
		painter = new Painter();
	}
        
        public boolean getEnabled()
        {
            return enabled;
        }
        
        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            // Repaint is needed because the overlay may already be attached while drawing was
            // suppressed.
            if (enabled)
                painter.repaint();
        }

	@Override
	public void focusGained(FocusEvent e) 
        {
            Component source = e.getComponent();
            // Non-Swing components are ignored, since the overlay is placed through a root pane.
            if (source instanceof JComponent)
                painter.attach((JComponent) source);
	}

	@Override
	public void focusLost(FocusEvent e) 
        {
            painter.detach();
	}

	/**
	 * Painter component to do the drawing of the component 
         * with focus on another layer.
	 */
    private class Painter extends JComponent
    {
        private static final long serialVersionUID = 1L;
        public FocusHighlightable highlightable;
        public JComponent component = null;
        private MovementListener movementListener = new MovementListener();
        
        @Override
        protected void paintComponent(Graphics g) 
        {
            super.paintComponent(g);
            // Nothing is drawn while detached or disabled.
            if(component == null || !enabled)
                return;
            
            if(highlightable != null)
                highlightable.paintFocusHighlights((Graphics2D) g);
            else
            {
                g.setColor(Color.RED);
                // Width - 1 and height - 1 keep the one-pixel outline inside the overlay, whose
                // bounds equal the component's.
                g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
            }    
        }

        /**
         * Adds the painter to the root layer and sets the size to be the same
         * as the component being attached to
         * @param component
         */
        public void attach(JComponent component)
        {
            JLayeredPane lp = component.getRootPane().getLayeredPane();
            // PALETTE_LAYER sits above the default layer, so the outline appears over ordinary
            // content.
            lp.add(this, JLayeredPane.PALETTE_LAYER);
            highlightable = (component instanceof FocusHighlightable) 
                            ? (FocusHighlightable) component : null;
            this.component = component;
            // The movement listener keeps the overlay bounds in sync; detach removes it again.
            component.addComponentListener(movementListener);
            
            updateBounds();
        }

        public void updateBounds()
        {
            JLayeredPane lp = component.getRootPane().getLayeredPane();
            Rectangle r;       
            if(highlightable != null)
            {
                r = highlightable.getFocusHighlightBounds(lp);
            }
            else
            {
                r = component.getBounds();
                // getBounds is relative to the parent, so the rectangle is converted from the
                // parent into layered-pane coordinates.
                r = SwingUtilities.convertRectangle(component.getParent(), r, lp);
            }
            setBounds(r);
            setVisible(true);
        }

        public void detach(JComponent component)
        {
            // Ignores a request for any component other than the attached one, and does nothing
            // when nothing is attached.
            if(this.component != component || component == null)
                return;

            Container lp = getParent();
            if (lp != null)
                lp.remove(this);
            setVisible(false);
            // Repainting the former parent redraws the area the overlay covered, now without the
            // highlight.
            if (lp != null)
                lp.repaint();
            component.removeComponentListener(movementListener);
            
            this.component = null;
            highlightable = null;
        }
        
        public void detach()
        {
            detach(component);
        }

        @Override
        public boolean contains(int x, int y)
        {
            // Reporting no hit points lets mouse events go to the components beneath the overlay.
            return false;
        }

        private class MovementListener extends ComponentAdapter
        {
            @Override
            public void componentMoved(ComponentEvent e)
            {
                // Keeps the overlay aligned when the focused component moves or changes size.
                updateBounds();
            }

            @Override
            public void componentResized(ComponentEvent e)
            {
                updateBounds();
            }
        }
    }
}
