package net.dalviza.client.tools.scratchpad;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import net.dalviza.client.TestWizard;

/**
 * Class that exists solely as a MouseListener for the DrawingPad class
 */
class DrawingListener extends MouseInputAdapter
{
    DrawingPad drawingPad;
    /**
     * Last point reached by the drag. Each drag event draws a segment from here and then moves it
     * forward, so the segments join into one stroke.
     */
    Point startPt;

    /**
     * DrawingListener constructor
     * 
     * @param drawingPad DrawingPad that this listener will control
     */
    public DrawingListener(DrawingPad drawingPad)
    {
        this.drawingPad = drawingPad;
    }


    /**
     * When the mouse button is released, mark the end of a line
     */
    public @Override void mouseReleased(MouseEvent e)
    {
        drawingPad.setCursor(TestWizard.pencilCursor);
    }


    /**
     * When the mouse button is pressed, mark the beginning of a line
     */
    public @Override void mousePressed(MouseEvent e)
    {
        // A press starts a new stroke, so the next drag does not join onto the end of the previous
        // one.
        startPt = e.getPoint();

        drawingPad.setCursor(TestWizard.pencilCursor);
    }


    /**
     * Calculate the line to be drawn
     */
    public @Override void mouseDragged(MouseEvent e)
    {
        Point endPt = e.getPoint();

        drawingPad.draw(startPt, endPt);

        // The end of this segment becomes the start of the next one; without this every segment
        // would fan out from the press point.
        startPt = endPt;

        drawingPad.setCursor(TestWizard.pencilCursor);
    }

    /**
     * Change the shape of the cursor to a pencil drawing
     */
    public @Override void mouseEntered(MouseEvent me)
    {
        drawingPad.setCursor(TestWizard.pencilCursor);
    }

    /**
     * Change the shape of the cursor to the default shape
     */
    public @Override void mouseExited(MouseEvent me)
    {
        drawingPad.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
