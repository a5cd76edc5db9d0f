/*
 * Translucent overlay panel that fills its whole area with one color at a set alpha and, if given
 * text, draws it centered in the subtitle font. Init sets up rendering hints and registers the
 * panel as its own mouse, motion and focus listener, whose handlers do nothing; paintComponent
 * reads the stored color, opacity and text on every repaint.
 */
package net.dalviza.client.screens.misc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import net.dalviza.client.utilities.WizardFont;

public class WaitPane extends JPanel implements MouseListener, MouseMotionListener, FocusListener, KeyListener
{
    private static final long serialVersionUID = 1L;
	
	protected RenderingHints hints = null;
	private String text;
	private String colorString;
	/**
	 * Alpha from 0 to 255 for the fill; a value outside that range makes the Color constructor
	 * throw when painting.
	 */
	private int opacity;
	
	public WaitPane(String text)
	{
		this.text = text;
		this.colorString = "#FFFFFF";  /** Default Color */
		this.opacity = 175;            /** Default Opacity */
		Init();
	}
	
	public WaitPane(String text, String colorString, String opacityString)
	{
		this.text = text;
		
		if(colorString != null)
		 this.colorString = colorString;
		else
		 this.colorString = "#FFFFFF";
		
		// Null or empty falls back to 175; any other non-numeric string throws
		// NumberFormatException here.
		if(opacityString != null && !opacityString.equals(""))
		 this.opacity = Integer.parseInt(opacityString);
		else 
		 this.opacity = 175;
		
		Init();
	}
	
	private void Init()
	{
		hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		
		// Non-opaque, so Swing paints whatever lies beneath and the translucent fill lets it show
		// through.
		setOpaque(false);
		
    	addMouseListener(this);
    	addMouseMotionListener(this);
    	addFocusListener(this);
	}

	public void focusLost(FocusEvent event) {}
	public void focusGained(FocusEvent event) {}

	public void mouseDragged(MouseEvent event) {}
	public void mouseMoved(MouseEvent event) {}

	public void mouseClicked(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {}
	public void mouseExited(MouseEvent event) {}
	public void mousePressed(MouseEvent event) {}   
	public void mouseReleased(MouseEvent event) {}

	public void keyTyped(KeyEvent event) {}
	public void keyPressed(KeyEvent event) {}      
	public void keyReleased(KeyEvent event) {}

	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHints(hints);
		
		// For example, the default "#FFFFFF" with opacity 175 gives white at about 69% coverage
		// (175/255).
		Color color = Color.decode(colorString);
		g2.setColor(new Color( color.getRed(), color.getGreen(), color.getBlue(), opacity) );
		g2.fillRect( 0, 0, getWidth(), getHeight() );
		
		if(text != null && text.length() > 0)
		{
		    FontRenderContext frc = g2.getFontRenderContext();
		    // Set before the layout is built so getFont returns the subtitle font.
		    setFont(WizardFont.subtitleFont());
		    TextLayout layout = new TextLayout(text, getFont(), frc);	          
		    Rectangle2D bounds = layout.getBounds();
		    g2.setColor(getForeground());
		    // Bounds Y is the negative offset above the baseline, so subtracting it centers the
		    // box: with height 100, bounds height 20 and Y -15, the baseline lands at 55 and the
		    // text spans 40 to 60.
		    layout.draw(g2, 
		                (float)(getWidth() - bounds.getWidth()) / 2.0F, 
		                (float)((getHeight() - bounds.getHeight()) / 2.0 - bounds.getY())
		    );
	    }
	}
}
