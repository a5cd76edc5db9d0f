package net.dalviza.client.tools.texttracker;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import net.dalviza.client.TestWizard;

public class TextTrackerView extends JComponent
{
    private TextTrackerController controller;

    private static final long serialVersionUID = 4942089166113898546L;

    // These values determine what the default thickness
    // of the tracker will be. These values can be overridden using the
    // setTrackerThickness method.
    public static final int DEFAULT_TRACKER_THICKNESS = 3;

    // These values determine what the default color
    // of the tracker will be. These values can be overridden using the
    // setTrackerColor method.
    public static final Color DEFAULT_TRACKER_COLOR = Color.RED;

    TextTrackerView(TextTrackerController controller)
    {
        this.controller = controller;
    }

    public @Override void addNotify()
    {
        super.addNotify();

        // hand the nearest scroll pane that contains
        // this tracker to the controller
        for ( Container containingParent=getParent(); containingParent != getTopLevelAncestor(); containingParent = containingParent.getParent() )
        {
            if ( containingParent instanceof JScrollPane )
            {
                controller.setScrollPane((JScrollPane)containingParent);
                break;
            }
        }

        // Add listeners to all the necessary items to
        // enable the tracker to work.
        addHierarchyBoundsListener( controller );
        // The listener is registered toolkit-wide, so removeNotify must remove it again. Otherwise
        // the controller would keep getting events after the view leaves.
        Toolkit.getDefaultToolkit().addAWTEventListener(controller, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
        // Called after the listeners are in place, so a pointer already over the parent shows the
        // bar at once.
        controller.enabled();
    }
    public @Override void removeNotify()
    {
        controller.disabled();
        removeHierarchyBoundsListener( controller );
        // stop listening for mouse events
        Toolkit.getDefaultToolkit().removeAWTEventListener(controller);
        super.removeNotify();
    }

    /**
     * The paintComponent method.
     * 
     * @param g The Graphics object
     */
    protected @Override void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            Dimension size = getSize();

            g2.setColor( controller.getTrackerColor() );

            //Fill a rectangle the size of this pane.
            g2.fillRect( 0, 0, size.width, size.height );
        }
        catch ( Exception e )
        {
            TestWizard.logError( e );
            e.printStackTrace();
        }
        finally
        {
            g2.dispose();
        }
    }

    /**
     * Containing no point at all means the bar never becomes the target of mouse events, so
     * hovering and clicks reach the text beneath it.
     */
    public @Override boolean contains( int x, int y )
    {
        return false;
    }
}
