package net.dalviza.client.tools.scratchpad;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * class that provides the drawing pad in the notepad
 */
public class DrawingPad extends JPanel
{
    private static final long serialVersionUID = -1878948105740109641L;
    /**
     * Off-screen copy of everything drawn. paintComponent only copies it to the screen, so strokes
     * survive repaints. It keeps the size the panel had at its first paint.
     */
    BufferedImage bImage; // where we'll put the sketched image


    /**
     * DrawingPad constructor, registers the mouse listener.
     */
    public DrawingPad()
    {
        DrawingListener myListener = new DrawingListener(this);
        addMouseListener(myListener);
        addMouseMotionListener(myListener);
    }


    /**
     * Paint the drawing pad, creating the image on first use.
     * 
     * @param g The Graphics context for the drawing pad.
     */
    protected @Override void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // Created at first paint rather than in the constructor, because the panel only has its
        // laid-out width and height by then.
        if (bImage == null) initializeImage();

        g.drawImage(bImage, 0, 0, this);
    }


    /**
     * Initialize the drawing image.
     */
    private void initializeImage()
    {
        // get the component's size
        int w = this.getWidth();
        int h = this.getHeight();

        // create the buffer
        bImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

        Graphics2D g2d = bImage.createGraphics();

        // clear the image
        g2d.setPaint(this.getBackground());
        g2d.fillRect(0, 0, w, h);

        // clean up
        g2d.dispose();
    }


    /**
     * Callback used by DrawingListener to draw a line onto the image.
     * 
     * @param startPt Starting point of the line to be drawn
     * @param endPt Ending point of the line to be drawn
     */
    public void draw(Point startPt, Point endPt)
    {
        Graphics2D g2d = bImage.createGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(Color.blue);
        g2d.draw(new Line2D.Double(startPt, endPt));
        g2d.dispose();

        // The line goes only into the image; repaint is what copies it onto the screen.
        repaint();
    }


    /**
     * method to clear the drawing pad.
     */
    public void clearDrawing()
    {
        // Fills with the current background instead of creating a new image, so the size fixed at
        // first paint is kept.
        Graphics g = bImage.getGraphics();
        g.setColor(this.getBackground());
        g.fillRect(0, 0, bImage.getWidth(), bImage.getHeight());
        g.dispose();

        repaint();
    }
}
