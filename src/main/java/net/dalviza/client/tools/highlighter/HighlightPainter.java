/*
 * Keeps a list of highlight rectangles for one component and draws them when that component's
 * paint code calls paintComponent. While enabled, a press adds a new band, dragging reshapes that
 * same rectangle in place, and release ends it. Bands are never removed from the list.
 * enableHighlighter and disableHighlighter add and remove the one shared listener.
 */
package net.dalviza.client.tools.highlighter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import net.dalviza.client.WizardController;

/**
 * Paints highlight bands over a component. While enabled, each mouse drag on the target adds a
 * band at least the minimum thickness high; the bands stay when it is disabled.
 */
public class HighlightPainter {

    private final WizardController controller;
    private final JComponent target;
    private final Color color;
    private final int minimumThickness;
    private final List<Rectangle> marks = new ArrayList<Rectangle>();
    /**
     * This is the band being dragged. It is null between drags, so stray drag events change
     * nothing.
     */
    private Rectangle current;
    private int startX;
    private int startY;

    private final MouseAdapter mouse = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            startX = e.getX();
            startY = e.getY();
            current = band(e.getX(), e.getY());
            marks.add(current);
            target.repaint();
        }

        public void mouseDragged(MouseEvent e) {
            if (current != null) {
                // setBounds reshapes the rectangle already in the list rather than adding another.
                current.setBounds(band(e.getX(), e.getY()));
                target.repaint();
            }
        }

        public void mouseReleased(MouseEvent e) {
            current = null;
        }
    };

    public HighlightPainter(WizardController controller, JComponent target, Color color, int minimumThickness) {
        this.controller = controller;
        this.target = target;
        this.color = color;
        this.minimumThickness = minimumThickness;
    }

    private Rectangle band(int x, int y) {
        int top = Math.min(startY, y);
        // A drag shorter than the minimum gets the minimum height, shifted up by half of it. For
        // example, a press at (10,100), a drag to (60,102) and a minimum of 8 give x 10, y 96,
        // width 50, height 8.
        int height = Math.max(minimumThickness, Math.abs(y - startY));
        return new Rectangle(Math.min(startX, x), top - (height == minimumThickness ? minimumThickness / 2 : 0),
                Math.abs(x - startX), height);
    }

    /**
     * Fills every highlight band.
     */
    public void paintComponent(Graphics g) {
        g.setColor(color);
        for (Rectangle mark : marks)
            g.fillRect(mark.x, mark.y, mark.width, mark.height);
    }

    public void enableHighlighter() {
        target.addMouseListener(mouse);
        target.addMouseMotionListener(mouse);
        target.setCursor(controller.getPencilCursor());
    }

    public void disableHighlighter() {
        target.removeMouseListener(mouse);
        target.removeMouseMotionListener(mouse);
        target.setCursor(null);
        // Clearing current ends any band still being dragged.
        current = null;
    }
}
