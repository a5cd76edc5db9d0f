package net.dalviza.client.tools;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.dalviza.client.WizardController;
import net.dalviza.client.tools.tts.TTSController;
import net.dalviza.client.utilities.input.KeyboardShortcutManager;

/**
 * Thin front end over ToolSurface. Popups and painters are passed on to the surface, and the TTS
 * controller may be null when audio is off.
 */
public class ToolManager {
	
	private ToolSurface toolSurface;
	private WizardController controller;
	private KeyboardShortcutManager shortcutManager;
	private TTSController ttsController;
	
	public ToolManager(ToolSurface toolSurface, WizardController controller, KeyboardShortcutManager shortcutManager, TTSController ttsController) {
		this.toolSurface = toolSurface;
		this.controller = controller;
		this.shortcutManager = shortcutManager;
		this.ttsController = ttsController;
	}
  
	public JComponent getToolSurface() {
		return toolSurface;
	}
	
	/**
	 * Add a tool painter to the tool painter stack. The painter will be assigned a tool id which is used
	 * internally for associating events with the tool.
	 * 
	 * @param painter the painter to add
	 */
	public void addTool(ToolPainter painter) {
		toolSurface.addPainter(painter);
	}
	
	/**
	 * Add a popup with a swing component to the popup stack. The newly added popup is brought to the front
	 * and receives the focus.
	 * 
	 * @param component the component to add. Subclasses of popup do not require any special interface. There
	 *                  is special handling for subclasses of FocusableTool and DisposableTool
	 * @param location the initial location of the top-left corner of the component
	 */
	public void addTool(JComponent component, Point location) {
		toolSurface.addPopup(component, location);
	}
  
	/**
	 * Same as the other addTool method for components except the component is centered on the tool surface. The
	 * component MUST have a valid size that will be used to position the component.
	 */
	public void addTool(JComponent component) {
       // If the component has not been sized yet, its size is 0x0 and its top-left corner lands at
       // the center. Example: a surface of 800x600 and a component of 200x100 give (300, 250). A
       // component larger than the surface gets negative coordinates.
       Dimension compSize = component.getSize();
       Dimension toolSurfaceSize = toolSurface.getSize();
       Point location = new Point(
      		 (toolSurfaceSize.width - compSize.width) / 2,  
      		 (toolSurfaceSize.height - compSize.height) / 2
      	  );
      toolSurface.addPopup(component, location);
    }
	
	public void displayEnlargedImage(Image image) {
	}
	
	public Dimension getScreenSize() {
		return toolSurface.getSize();
	}
	
	/**
	 * Remove all popups and painters from the stack.
	 */
	public void clearTools() {
		toolSurface.clear();
	}
   
	/**
	 * Hide the tool panel which renders all popups and tools. Calls setVisible(false) on toolSurface.
	 */
	public void hideTools() {
		toolSurface.setVisible(false);
	}
  
	/**
	 * Show the tool panel. Calls setVisible(true) on toolSurface.
	 */
	public void showTools() {
		toolSurface.setVisible(true);
	}
  
	/**
	 * Creates a popup with formatted image.
	 * 
	 * @param image the image to show
	 * @param bounds specifies the maximum size of the popup.
	 * @return a component with the formatted picture
	 */
	public PopupScreen displayImagePopup(Image image, Dimension bounds) {
		JLabel canvas1 = new JLabel(new ImageIcon(image));
		JScrollPane scrollPane = new JScrollPane(canvas1);
		// The scroll pane's preferred size is the image size plus the pane's insets.
		Dimension imageSize = scrollPane.getPreferredSize();

		// Compute the size of the scroll pane which must be less than or equal to the
		// given maximum size.
		int width = Math.min(imageSize.width, bounds.width);
		int height = Math.min(imageSize.height, bounds.height);

		// Example: a 1200x900 image with bounds of 800x600 gives an 800x600 pane that scrolls. A
		// 300x200 image keeps its own size.
		scrollPane.setPreferredSize(new Dimension(width, height));
		scrollPane.setMaximumSize(bounds);
		// Ten pixels per arrow or wheel step.
		scrollPane.getVerticalScrollBar().setUnitIncrement(10);

		Dimension size = toolSurface.getSize();
		PopupScreen popup = new PopupScreen(scrollPane, shortcutManager);
		// Centers on the clamped size, not the full image size.
		addTool(popup, new Point((size.width - width) / 2, (size.height - height) / 2));
		return popup;
	}
	
	/**
	 * Get the tts controller which provides access to the synth voice for voicing the text and other
	 * information on the screen.
	 */
	public TTSController getTTS() {
		return ttsController;
	}
	
	/**
	 * True if a tts controller is available.
	 */
	public boolean isAudioEnabled() {
		// getTTS returns null whenever this is false, so callers check here first.
		return ttsController != null;
	}
	
	/**
	 * Calculate the top left coordinate of a component relative to the enclosure of the
	 * component instance.
	 * 
	 * @param enclosure the containing window/panel for the component
	 * @param self the size of the component to be centered
	 * @return the top left coordinate of the component to center it on the enclosing window/panel
	 */
	public Point center(Dimension enclosure, Dimension self) {
		// Integer division rounds toward zero. Example: an enclosure of 801x600 and a self of
		// 200x100 give (300, 250).
		return new Point((enclosure.width - self.width)/2, (enclosure.height - self.height)/2);
	}
	
}
