package net.dalviza.client.tools.texttracker;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This tracker displays a tool designed to help the user follow along with extensive amounts of text.
 */
public class TextTrackerController implements HierarchyBoundsListener, AWTEventListener
{
  private TextTrackerView view;

  private TextTrackerModel model;

  private TextTrackerScrollThread scroller;

  // These values determine what the default thickness
  // of the tracker will be. These values can be overridden using the
  // setTrackerThickness method.
  public static final int DEFAULT_TRACKER_THICKNESS = 3;

  // These values determine what the default color
  // of the tracker will be. These values can be overridden using the
  // setTrackerColor method.
  public static final Color DEFAULT_TRACKER_COLOR = Color.RED;

  /**
   * Each step moves the view 10 pixels and steps are 125 ms apart, so edge scrolling runs at about
   * 80 pixels per second.
   */
  private static final int SCROLL_AMOUNT = 10;
  private static final long SCROLL_SLEEP_INTERVAL = 125;

  //---------------------------------------------------------------------------
  /**
   * Create instance of TextTrackerController
   */
  public TextTrackerController()
  {
    view = new TextTrackerView( this );
    model = new TextTrackerModel( this );

    // set the y position of the text tracker to zero
    // until we know better where the mouse is
    model.setMouseY( 0 );

    // set the tracker thickness
    model.setTrackerThickness( DEFAULT_TRACKER_THICKNESS );

    // set the tracker color
    model.setTrackerColor( DEFAULT_TRACKER_COLOR );

    // Hidden until the pointer is over the tracker's parent; enabled and mouseEntered show it.
    view.setVisible( false );

    // Create a scroll thread for this controller to trigger
    // for us.
    scroller = new TextTrackerScrollThread( SCROLL_AMOUNT, SCROLL_SLEEP_INTERVAL, this );
    // The thread starts here but stays idle in wait() until performScroll enables it.
    scroller.start();
  }

  //---------------------------------------------------------------------------
  @Override
  public void finalize()
  {
    // Stop the tracker.
    scroller.stopExecution();
  }

  //---------------------------------------------------------------------------
  public TextTrackerView getView()
  {
    return view;
  }

  //---------------------------------------------------------------------------
  public int getMouseY()
  {
    return model.getMouseY();
  }

  //---------------------------------------------------------------------------
  public void setMouseY( int mouseY )
  {
    model.setMouseY( mouseY );
    setBounds();
  }

  //---------------------------------------------------------------------------
  void enabled()
  {
    Container parent = view.getParent();

    // getMousePosition returns null when the pointer is not over the parent. The bar then stays
    // hidden until the next mouse event.
    Point mouse = parent.getMousePosition();

    if ( mouse != null && parent.contains( mouse ) )
    {
      // The scroll check runs first, so a pointer already resting in an edge band starts scrolling
      // without needing a move.
      performScroll( mouse );
      setMousePoint( mouse );
      view.setVisible( true );
    }
  }

  //---------------------------------------------------------------------------
  void disabled()
  {
  }

  //---------------------------------------------------------------------------
  private void setMousePoint( Point p )
  {
    setMouseY( p.y );
  }

  //---------------------------------------------------------------------------
  public int getTrackerThickness()
  {
    return model.getTrackerThickness();
  }

  //---------------------------------------------------------------------------
  public void setTrackerThickness( int thickness )
  {
    model.setTrackerThickness( thickness );
  }

  //---------------------------------------------------------------------------
  public Color getTrackerColor()
  {
    return model.getTrackerColor();
  }

  //---------------------------------------------------------------------------
  public void setTrackerColor( Color c )
  {
    model.setTrackerColor( c );
  }

  //---------------------------------------------------------------------------
  void setScrollPane( JScrollPane scrollPane )
  {
    model.setScrollPane( scrollPane );
  }

  //---------------------------------------------------------------------------
  JScrollPane getScrollPane()
  {
    return model.getScrollPane();
  }

  //---------------------------------------------------------------------------
  private void setBounds()
  {
    // get the Glass Pane.
    Component glassPane = view.getRootPane().getGlassPane();

    // set the bounds of the text tracker
    // according to the size of the glass pane.
    view.setBounds( 0,
      getMouseY() - getTrackerThickness() / 2,
      glassPane.getSize().width,
      getTrackerThickness() );

  }

  //---------------------------------------------------------------------------
  private void performScroll( Point point )
  {
    if ( model.getScrollPane() != null )
    {
      JScrollPane spane = model.getScrollPane();

      // convert point to the perspective of the scroller.
      point = SwingUtilities.convertPoint( view.getParent(), point, spane );

      int scrollerHeight = spane.getHeight();

      // Number of pixels in the top/bottom 10% of the pane.
      int scrollTop = (int) Math.round( scrollerHeight * .1 );
      int scrollBottom = (int) Math.round( scrollerHeight * .9 );

      boolean outOfRange = false;
      if ( point.y >= 0 && point.y <= scrollTop )
      {
        // If the point is in the scrollTop, scroll up.
        scroller.setDirection( TextTrackerScrollThread.ScrollDirection.UP );
        outOfRange = true;
      } else if ( point.y >= scrollBottom && point.y <= scrollerHeight )
      {
        // If the point is in the scrollBottom, scroll down.
        scroller.setDirection( TextTrackerScrollThread.ScrollDirection.DOWN );
        outOfRange = true;
      }

      // Set the scrolling thread accordingly
      scroller.setEnabled( outOfRange & point.x >= 0 && point.x <= spane.getWidth() );
    }
  }

  //---------------------------------------------------------------------------
  public void mouseDragged( MouseEvent e )
  {
    // Event points are relative to the component that fired them. They are converted to the
    // parent's coordinates, in which the bar's row is stored.
    Point point = SwingUtilities.convertPoint( (java.awt.Component) e.getSource(), e.getPoint(), view.getParent() );
    performScroll( point );
    setMousePoint( point );
  }

  //---------------------------------------------------------------------------
  public void mouseMoved( MouseEvent e )
  {
    Point point = SwingUtilities.convertPoint( (java.awt.Component) e.getSource(), e.getPoint(), view.getParent() );
    performScroll( point );
    setMousePoint( point );
  }

  //---------------------------------------------------------------------------
  public void mouseEntered( MouseEvent e )
  {
    view.setVisible( true );
  }

  //---------------------------------------------------------------------------
  public void mouseExited( MouseEvent e )
  {
    view.setVisible( false );
    // Leaving the parent also stops edge scrolling, since no further move events would arrive to
    // switch it off.
    scroller.setEnabled( false );
  }

  //---------------------------------------------------------------------------
  public void ancestorMoved( HierarchyEvent e )
  {
    // Keeps the bar's width matched to the glass pane when an ancestor moves or is resized.
    setBounds();
  }

  //---------------------------------------------------------------------------
  public void ancestorResized( HierarchyEvent e )
  {
    setBounds();
  }

  //---------------------------------------------------------------------------
  public void eventDispatched( java.awt.AWTEvent event )
  {
    // Registered with the toolkit, this listener sees mouse events for every component. Only
    // events whose source is the tracker's parent are handled.
    if ( !( event instanceof MouseEvent ) || event.getSource() != view.getParent() )
    {
      // Do nothing.
    } else
    {
      MouseEvent me = (MouseEvent) event;
      switch ( me.getID() )
      {
        case MouseEvent.MOUSE_MOVED:
          mouseMoved( me );
          break;
        case MouseEvent.MOUSE_ENTERED:
          mouseEntered( me );
          break;
        case MouseEvent.MOUSE_EXITED:
          mouseExited( me );
          break;
        case MouseEvent.MOUSE_DRAGGED:
          mouseDragged( me );
          break;
        // Presses, releases, clicks and wheel events reach here and are ignored.
        default:
          // Do nothing.
          break;
      }
    }
  }
  //---------------------------------------------------------------------------

}
