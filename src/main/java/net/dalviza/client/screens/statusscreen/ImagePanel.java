package net.dalviza.client.screens.statusscreen;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.util.logging.Logger;

import javax.swing.JPanel;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.java.JavaUtil;

/**
 * Draws one image centred in the panel, scaled to myWidth x myHeight. Those fields only change
 * through setSize, so the drawn size can differ from the panel's laid-out size.
 */
public class ImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(ImagePanel.class.getName());
	private Image myImage;
	private int myWidth, myHeight;

	
	public ImagePanel () {
		
	}
	
	/**
	 * Waits until the image is fully loaded before reading its size. Until then
	 * Image.getWidth/getHeight may still return -1.
	 */
	public ImagePanel (Image image) {
		this.myImage = image;
		loadImageCompletely();
		
		//initialize the size of the panel to the size of our image:
		setSize (myImage.getWidth(this), myImage.getHeight(this));
	}
	
	/**
	 * The explicit size replaces the image's own size, so the image is drawn stretched to width x
	 * height.
	 */
	public ImagePanel (Image image, int width, int height) {
		this (image);
		setSize (width, height);
	}
	
	public void setImage (Image image) {
		this.myImage = image;
		loadImageCompletely();
		
		//initialize the size of the panel to the size of our image:
		setSize (myImage.getWidth(this), myImage.getHeight(this));
	}
	
	/**
	 * Also sets the preferred size so layout managers keep it, and records the size paintComponent
	 * draws at.
	 */
	public void setSize (int width, int height) {
		this.myWidth = width;
		this.myHeight = height;
		setPreferredSize (new Dimension (width,height));
		super.setSize (width, height);
	}
	
	private void loadImageCompletely () {
		//ensure that the image is completely loaded:
		MediaTracker tracker = new MediaTracker (this);
		tracker.addImage(myImage, 0);
		boolean loadFinished = false;
		// An interrupt is logged and the wait is retried, so this returns only once the tracker
		// reports loading finished.
		while (!loadFinished) {
			try {
				tracker.waitForAll();
				loadFinished = true;
				} 
			catch (InterruptedException e) {
				TestWizard.logError(e);
				JavaUtil.logWarning (logger, "Interrupted Exception when trying to load all the images.");
				}
			}

		tracker.removeImage(myImage);
	}
	
	protected void paintComponent (Graphics g) {
		super.paintComponent(g);
		//draw the panel (our background):
		
		//figure out the placement and scaling of the image:
		int x = (getWidth() - myWidth) / 2; //note that since getWidth() could be zero, x may be negative.
		// Centring example: panel 100 wide, image 60 wide gives x = 20.
		int y = (getHeight() - myHeight) / 2;
		g.drawImage (myImage, x,y,myWidth,myHeight, this);
	}
	
	
}
