/*
 * Provides a protractor drawing tool built on Utensil from a bundled image. It is placed centered
 * on the painting surface it is given, with its rotation and close handles to the right of the
 * image.
 */
package net.dalviza.client.tools.utensils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.dalviza.client.TestWizard;
import net.dalviza.client.tools.PaintingSurface;

public class Protractor extends Utensil
{
    public Protractor()
    {
        // The image is loaded before the superclass constructor runs. A read failure throws, so no
        // protractor is ever built without its image.
        super(getImageResource(), true, true);
    }

    public void setPaintingSurface(PaintingSurface paintingSurface)
    {
        super.setPaintingSurface(paintingSurface);

        Dimension size = paintingSurface.getSize();

        // The vertical term adds the image height because the image is anchored at its lower-left
        // corner. For example, an 800x600 surface and a 400x200 image give origin (200, 400), the
        // lower edge of a centered image.
        super.setOrigin(
            new Point(
                (size.width - getImageWidth())/2,
                (size.height + getImageHeight())/2
            )
        );
    }

    protected Point getRotationCircleLocation()
    {
        // Truncation happens after scaling: an image width of 400 and a radius of 9 give 400 +
        // (int)22.5 = 422, so (422, 0).
        return new Point(
            getImageWidth() + (int)(getRotationCircleRadius()*2.5F), 
            0
        );            
    }

    protected Point getCloseSquareLocation()
    {
        // Uses twice the circle's offset, so the close square sits further right: a width of 400
        // and a radius of 9 give (445, 0).
        return new Point(
            getImageWidth() + (int)(getRotationCircleRadius()*5F),
            0
        );            
    }

    Point getRotationOrigin()
    {
        // The negative height mirrors the positive height of the lower-left anchor used by
        // getImageOrigin.
        return new Point(0, - getImageHeight());
    }

    protected Point getImageOrigin(Dimension canvasSize)
    {
        // anchor to the lower-left corner
        return new Point(0, getImageHeight());
    }

    private static Image getImageResource()
    {
        // load the protractor image from the class resources
        String resourceName = "resources/protractor.png";
        
        try
        {
            // The path is resolved relative to the Ruler class's package, which is also this
            // class's package.
            return ImageIO.read(Ruler.class.getResourceAsStream(resourceName));
        }
        catch (IOException e)
        {
            TestWizard.logError(e); 
            throw new RuntimeException("Protractor image could not be read.");
        }
    }
}
