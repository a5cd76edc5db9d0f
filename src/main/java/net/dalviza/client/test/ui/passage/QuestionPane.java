package net.dalviza.client.test.ui.passage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.tools.highlighter.HighlightPainter;
import net.dalviza.client.tools.highlighter.Highlightable;
import net.dalviza.client.tools.texttracker.TextTrackerView;
import net.dalviza.client.utilities.input.FocusHighlightable;
import net.dalviza.client.utilities.media.AudioPlayer;
import net.dalviza.client.utilities.web.eUserAgentCallback;
import net.dalviza.client.utilities.web.eXHTMLPanel;

import org.xhtmlrenderer.swing.CursorListener;
import org.xhtmlrenderer.swing.FSMouseListener;

/**
 * An XHTML panel to display the question passage.
 * 
 */
public class QuestionPane extends eXHTMLPanel
        implements Highlightable, FocusHighlightable {

    private static final long serialVersionUID = 1L;

    /** HighlightPainter for the underlying highlight painting mechanism */
    private HighlightPainter highlighter;

    /**
     * Mouse tracking listeners taken off by enableHighlighter and held here until
     * disableHighlighter puts them back.
     */
    private ArrayList<FSMouseListener> mouseListeners;

    /**
     * Constructs a new QuestionPane.
     * @param sharedUserAgent Shared user agent callback
     * @param audioPlayer Audio player (not used by this pane)
     */
    public QuestionPane(eUserAgentCallback sharedUserAgent,
            AudioPlayer audioPlayer) {
        super(sharedUserAgent);
        
        // Replace the default mouse tracking listeners with a cursor listener
        for (FSMouseListener listener : (List<FSMouseListener>) (List) getMouseTrackingListeners())
            super.removeMouseTrackingListener(listener);
        addMouseTrackingListener(new CursorListener());

        mouseListeners = new ArrayList<FSMouseListener>();

        setOpaque(true);
    }

    /**
     * Overridden method to return false, so that no key bindings
     * are processed by this pane.
     */
    @Override
    protected boolean processKeyBinding(
            KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return false;
    }
    
    /**
     * Paints the question passage.
     */
    @Override
    public void paintComponent(Graphics g) {
        // In "under" mode the highlights are painted first, so the passage text draws over them.
        // Any other value paints the highlights on top of the text.
        if (TestResources.getString("highlightRenderMode")
                .equals("under"))
        {
            if (highlighter != null)
                highlighter.paintComponent(g);
            super.paintComponent(g);
        }
        else
        {
            super.paintComponent(g);
            if (highlighter != null)
                highlighter.paintComponent(g);
        }
    }

    /**
     * Lays the passage out again. The layout takes every child off the pane, so a text tracker
     * that was on it is put back on top.
     */
    @Override
    public void doDocumentLayout(Graphics g) {
        Component[] children = getComponents();
        super.doDocumentLayout(g);
        for (Component child : children)
            if (child instanceof TextTrackerView)
                add(child, 0);
    }

    /**
     * Sets the HighlightPainter
     * @param highlighter HighlightPainter
     */
    public void setHighlightPainter(HighlightPainter highlighter) {
        this.highlighter = highlighter;
    }

    /**
     * Gets the HighlightPainter
     * @return HighlightPainter
     */
    public HighlightPainter getHighlightPainter() {
        return highlighter;
    }

    /** Sets the highlighter ON */
    public void enableHighlighter() {
        // Remove the mouse tracking listeners while highlighting is ON
        if (highlighter != null)
            highlighter.enableHighlighter();
        // The listeners are copied into mouseListeners first and removed in a second pass, so
        // removing them does not change the list being read.
        for (Object listener : super.getMouseTrackingListeners())
            mouseListeners.add((FSMouseListener) listener);
        for (FSMouseListener listener : mouseListeners)
            super.removeMouseTrackingListener(listener);
    }

    /** Sets the highlighter OFF */
    public void disableHighlighter() {
        // Restore the removed mouse tracking listeners when highlighting is OFF
        if (highlighter != null)
            highlighter.disableHighlighter();
        // Restores whatever enableHighlighter removed, then empties the store so the next enable
        // starts from nothing.
        for (FSMouseListener listener : mouseListeners)
            super.addMouseTrackingListener(listener);
        mouseListeners.clear();
    }

//===========================================================================
// FOCUS HIGHLIGHT METHODS
//===========================================================================

    private Component getFocusHighlightComponent() {
        Container parent = getParent();
        Container grandparent = parent != null ? parent.getParent() : null;
        // When the pane sits in a viewport inside a JScrollPane, the focus outline goes around the
        // scroll pane and not the scrolled content.
        return grandparent instanceof JScrollPane ? grandparent : this;
    }

    public Rectangle getFocusHighlightBounds(Component refComponent) {
        Component component = getFocusHighlightComponent();
        Dimension size = component.getSize();
        // The box is 2 pixels wider on each side and shifted down 3, in the focus component's
        // coordinates. For example, a 300x200 component gives (-2, 3, 304, 204).
        Rectangle rect = new Rectangle(-2, 3, size.width + 4, size.height + 4);
        return SwingUtilities.convertRectangle(component, rect, refComponent);
    }

    public void paintFocusHighlights(Graphics2D g) {
        Dimension size = getFocusHighlightComponent().getSize();
        g.setColor(Color.RED);
        g.setStroke(new BasicStroke(2));
        // Drawn in this pane's own coordinates with a 2-pixel red stroke, sized from the focus
        // component. For 300x200 the rectangle is (1, 1, 302, 197).
        g.drawRect(1, 1, size.width + 2, size.height - 3);
    }
}
