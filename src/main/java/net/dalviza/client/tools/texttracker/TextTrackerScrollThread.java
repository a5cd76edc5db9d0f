package net.dalviza.client.tools.texttracker;

import java.awt.Point;
import java.lang.ref.WeakReference;

import javax.swing.JScrollPane;

import net.dalviza.client.TestWizard;

/**
 * Thread that scrolls a scrollpane according to properties set by the controlling TextTrackerController.
 */
public class TextTrackerScrollThread extends Thread
{
  /**
   * Weak, so that a controller nothing else holds can be finalized, which stops this thread.
   */
  private WeakReference<TextTrackerController> controller;

  private int scrollAmount;
  private long sleepInterval;
  private boolean enabled;
  private ScrollDirection direction;
  /**
   * Read and written only inside synchronized(this), which also makes the loop see the change.
   */
  private Boolean continueRunning;

  //---------------------------------------------------------------------------
  public TextTrackerScrollThread( int scrollAmount, long sleepInterval, TextTrackerController controller )
  {
    this.controller = new WeakReference<TextTrackerController>( controller );
    this.direction = ScrollDirection.DOWN;
    this.scrollAmount = scrollAmount;
    this.sleepInterval = sleepInterval;
    enabled = false;
    continueRunning = true;

    setName( "Text-Tracker scroll thread" );
  }

  //---------------------------------------------------------------------------
  public @Override void run()
  {
    while ( true )
    {
      // The lock is held for one step and released before sleeping, so setEnabled and
      // stopExecution are not blocked for the whole interval.
      synchronized ( this )
      {
        if ( !continueRunning )
        {
          break;
        }
        if ( enabled )
        {
          TextTrackerController controller = this.controller.get();
          if ( controller != null && controller.getScrollPane() != null )
          {
            JScrollPane spane = controller.getScrollPane();
            Point spanePoint = spane.getViewport().getViewPosition();
            int amt = 0;

            if ( direction == ScrollDirection.UP )
            {
              amt -= scrollAmount;
            } else
            {
              amt += scrollAmount;
            }

            // Check whether the view would be moved outside of
            // the view component.
            if ( spanePoint.y + amt < 0 )
            {
              amt = -spanePoint.y;
            } else if ( spanePoint.y + amt > controller.getView().getParent().getHeight() - spane.getViewport().getHeight() )
            {
              amt = controller.getView().getParent().getHeight() - spane.getViewport().getHeight() - spanePoint.y;
            }
            // Change the mouse point to adjust for the scrolling.
            controller.setMouseY( controller.getMouseY() + amt );

            // Move the scroller to the new location.
            spanePoint.y += amt;
            spane.getViewport().setViewPosition( spanePoint );
            spane.repaint();


          }
        } else
        {
          try
          {
            // Waits while disabled and releases the lock meanwhile; setEnabled(true) and
            // stopExecution wake it.
            wait();
          } catch ( InterruptedException ex )
          {
            TestWizard.logError( ex );
          }
        }
      }
      try
      {
        sleep( sleepInterval );
      } catch ( InterruptedException ex )
      {
        TestWizard.logError( ex );
      }
    }

  }

  //---------------------------------------------------------------------------
  /**
   * Turns scrolling of the specified scroll pane on or off
   */
  public void setEnabled( boolean enable )
  {
    synchronized ( this )
    {
      enabled = enable;
      if ( enable )
      {
        notify();
      }
    }
  }

  //---------------------------------------------------------------------------
  public void stopExecution()
  {
    synchronized ( this )
    {
      continueRunning = false;
      notify();
    }

  }

  //---------------------------------------------------------------------------
  public void setDirection( ScrollDirection direction )
  {
    // Picked up by the thread on its next step.
    this.direction = direction;
  }

  //---------------------------------------------------------------------------
  // Represents a direction that scrolling is to occur.
  public enum ScrollDirection
  {
    UP, DOWN
  }

  //---------------------------------------------------------------------------
}
