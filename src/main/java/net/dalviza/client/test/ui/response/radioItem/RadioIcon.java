package net.dalviza.client.test.ui.response.radioItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * Icon for regular unbubbled response options.
 */ 
public class RadioIcon implements Icon {

  // The geometry.
  private int width=25;
  private int height=18;
  
  // The identifier of the option, e.g. A, B, C
  private String bubbleIdentifier;
  
  // The font that will be used to display the bubble identifier (e.g. null - default).
  private Font identifierFont;
  
  // The pen that will be used to draw the icon.
  private BasicStroke stroke=new BasicStroke(2.0f);
      
  /**
   * Constructs a new radio icon.
   *
   * @param text
   *           The text that will be displayed with the icon (e.g. A, B, or C)
   * @param iconWidth
   * @param iconHeight
   *
   */
  public RadioIcon(String text, int iconWidth, int iconHeight, Font iconFont)
  {
    super();
    
    // Trimmed, so whitespace-only text draws no label; null text throws here.
    bubbleIdentifier = text.trim();
    
    width = iconWidth;
    height = iconHeight;    
    identifierFont = iconFont;    
  }
    
  /**
   * Paints the icon. Called when item is rendered.
   *
   * @param c
   *           The component into which the item is being are drawn
   * @param g
   *           The current graphics stream
   * @param x
   *           The horizontal start point to begin drawing
   * @param y
   *           The vertical start point to begin drawing
   */
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    // Drawn on a copy so stroke, colour, hints and font do not leak to the caller.
    Graphics2D g2=(Graphics2D)g.create();

    // Set the line color.
    g2.setColor(Color.BLACK);

    // Use a thick line to show selected option.
    g2.setStroke(stroke);
        
    // Turn on anti-aliasing so the outline is "smooth".
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Now draw the unselected (empty) circle itself.
    g2.drawOval(x, y, width, height);
    
    if (!bubbleIdentifier.equals(""))
    {
      // Compute how much we have to move the text to center it in the radio button.
      FontMetrics fm;
      Rectangle2D  rf;
      fm = g2.getFontMetrics(identifierFont != null ? identifierFont : g2.getFont());
      
      // The font is set before measuring so the bounds come from the same font and graphics
      // context used to draw.
      if (identifierFont != null)
        g2.setFont(identifierFont);
      rf = fm.getStringBounds(bubbleIdentifier,g2);
      
      // Centres the string box in the icon, then adds the ascent to turn its top into a baseline.
      // For 25x18 at (0,0), bounds 8x15 and ascent 12: x = 1+12-4 = 9, y = 9-7+12 = 14.
      g2.drawString(bubbleIdentifier,(x+1) + ((width/2)-((int)rf.getWidth()/2)), (y + ((height/2)-((int)rf.getHeight()/2) + fm.getAscent())));
    }

    g2.dispose();
  }

  /**
   * Gets the icon width.
   *
   * @return The icon width
   */
  public int getIconWidth()
  {
    return width;
  }

  /**
   * Gets the icon height.
   *
   * @return The icon height
   */
  public int getIconHeight()
  {
    return height;
  }
  
}
