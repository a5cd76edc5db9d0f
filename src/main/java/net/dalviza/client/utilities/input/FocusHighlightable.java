package net.dalviza.client.utilities.input;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * FocusHighlightable interface used to determine if as component is being used 
 * as a focus surogate. When a component uses a surrogate for focus event 
 * handling that component implements the FocusHighlightable. 
 */
public interface FocusHighlightable 
{
    /**
     * The bounds must be in rootComponent's coordinates; FocusPainter passes its layered pane
     * here.
     */
    Rectangle getFocusHighlightBounds(Component rootComponent);
    void paintFocusHighlights(Graphics2D g);
}
