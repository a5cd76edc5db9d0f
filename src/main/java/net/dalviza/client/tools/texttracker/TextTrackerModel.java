/*
 * Holds the text tracker's state for TextTrackerController: the tracker's vertical mouse position,
 * its thickness and color, and the scroll pane found around the view. It only stores values; the
 * controller writes through to it and recomputes the view's bounds after each mouseY change.
 */
package net.dalviza.client.tools.texttracker;

import java.awt.Color;

import javax.swing.JScrollPane;

public class TextTrackerModel
{
  private TextTrackerController controller;

  /**
   * Y coordinate in the space of the view's parent; the controller centers the bar on it, so
   * mouseY 100 with thickness 3 gives a top edge of 100 - 3/2 = 99 in integer arithmetic.
   */
  private int mouseY;
  private int trackerThickness;
  private Color trackerColor;
  /**
   * Null until the view is added beneath a JScrollPane; while null, the controller skips
   * auto-scrolling and the scroll thread does nothing.
   */
  private JScrollPane scrollPane;

  //---------------------------------------------------------------------------
  TextTrackerModel( TextTrackerController controller )
  {
    this.controller = controller;
  }

  //---------------------------------------------------------------------------
  int getMouseY()
  {
    return mouseY;
  }

  //---------------------------------------------------------------------------
  void setMouseY( int mouseY )
  {
    this.mouseY = mouseY;
  }

  //---------------------------------------------------------------------------
  void setTrackerThickness( int trackerThickness )
  {
    this.trackerThickness = trackerThickness;
  }

  //---------------------------------------------------------------------------
  int getTrackerThickness()
  {
    return trackerThickness;
  }

  //---------------------------------------------------------------------------
  void setTrackerColor( Color trackerColor )
  {
    this.trackerColor = trackerColor;
  }

  //---------------------------------------------------------------------------
  Color getTrackerColor()
  {
    return trackerColor;
  }

  //---------------------------------------------------------------------------
  JScrollPane getScrollPane()
  {
    return scrollPane;
  }

  //---------------------------------------------------------------------------
  void setScrollPane( JScrollPane scrollPane )
  {
    this.scrollPane = scrollPane;
  }

  //---------------------------------------------------------------------------
}
