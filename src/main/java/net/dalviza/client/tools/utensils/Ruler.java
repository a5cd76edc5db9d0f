/*
 * Provides a ruler drawing tool built on Utensil, in inches or centimeters. The constructor
 * argument picks which bundled image is loaded. The ruler is centered on the painting surface, and
 * its rotation and close handles sit to the right of the image at the same offsets the protractor
 * uses.
 */
package net.dalviza.client.tools.utensils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.dalviza.client.TestWizard;
import net.dalviza.client.tools.PaintingSurface;

public class Ruler extends Utensil
{
    /**
     * Values for the constructor's measure argument; each one selects one image in
     * getImageResource.
     */
    public static final int RULER_IN_INCHES = 0;
    public static final int RULER_IN_CENTIMETERS = 1;

    public Ruler(int measure)
    {
        super(getImageResource(measure), true, true);
    }

    public void setPaintingSurface(PaintingSurface paintingSurface)
    {
        super.setPaintingSurface(paintingSurface);

        Dimension size = paintingSurface.getSize();

        // Centers the image's box with half of the spare space on each axis. For example, an
        // 800x600 surface and a 400x50 image give (200, 275).
        super.setOrigin(
            new Point(
                (size.width - getImageWidth())/2,
                (size.height - getImageHeight())/2
            )
        );
    }

    protected Point getRotationCircleLocation()
    {
        // A width of 600 and a radius of 10 give 600 + 25, so (625, 0).
        return new Point(
            getImageWidth() + (int)(getRotationCircleRadius()*2.5F), 
            0
        );            
    }

    protected Point getCloseSquareLocation()
    {
        // The same width and radius give 600 + 50, so (650, 0), beyond the rotation circle.
        return new Point(
            getImageWidth() + (int)(getRotationCircleRadius()*5F),
            0
        );            
    }

    private static Image getImageResource(int measure)
    {
        // load the ruler image for the requested unit from the class resources
        String resourceName = null;
        
        switch(measure)
        {
            case RULER_IN_INCHES:
                resourceName = "resources/ruler_in.png";
                break;

            case RULER_IN_CENTIMETERS:
                resourceName = "resources/ruler_cm.png";
                break;
        }

        try
        {
            // Resolved relative to this class's package. A read failure is logged and then
            // rethrown as an unchecked exception, so the constructor fails.
            return ImageIO.read(Ruler.class.getResource(resourceName));
        }
        catch (IOException e)
        {
            TestWizard.logError(e); 
            throw new RuntimeException("Ruler image could not be read.");
        }
    }
}
