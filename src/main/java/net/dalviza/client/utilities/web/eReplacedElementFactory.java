/*
 * Creates replaced elements for an XHTML page: audio elements become HtmlAudioPlayer controls tied
 * to the media object named by their src, and, when the enableJavafx setting is true, javafx
 * elements become a panel holding one shared JavaFX scene run with the element's argument. Each
 * created component is added to the layout canvas. Every other tag falls through to the Swing
 * factory's own handling.
 */
package net.dalviza.client.utilities.web;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import manip.interfaces.IManip;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.testpanel.TestPanelModel;
import net.dalviza.client.utilities.Pointer;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.media.AudioMediaObject;
import net.dalviza.client.utilities.media.AudioPlayer;
import net.dalviza.client.utilities.media.MediaNode;
import net.dalviza.client.utilities.media.MediaObject;

import org.jfxtras.scene.JXScene;
import org.w3c.dom.Element;
import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.swing.SwingReplacedElement;
import org.xhtmlrenderer.swing.SwingReplacedElementFactory;

public class eReplacedElementFactory extends SwingReplacedElementFactory
{
	AudioPlayer audioPlayer;
	/**
	 * Static, so one scene is created and reused by every factory instance and every javafx
	 * element.
	 */
	public static JXScene<IManip> jxscene = null;
	private boolean initializedFx = false;
	private MediaNode mediaNode;
	/**
	 * Key under which the JavaFX element is registered with TestPanelModel.
	 */
	private String name;
	
	public eReplacedElementFactory(AudioPlayer audioPlayer, MediaNode mediaNode, String name)
	{
		this.audioPlayer = audioPlayer;
		this.mediaNode = mediaNode;
		this.name = name;
	}
	
	@Override
	public ReplacedElement createReplacedElement(final LayoutContext layoutContext, final BlockBox box, final UserAgentCallback uac, final int cssWidth, final int cssHeight)
	{
		final Element element = box.getElement();
		if (element.getTagName().equals("audio"))
		{
			// A missing src aborts rendering of the page with an exception.
			if (!element.hasAttribute("src"))
			{
				throw new RuntimeException("<audio> tag must have a 'src' attribute.");
			}
			String src = element.getAttribute("src");
			// The media object found for src must be an AudioMediaObject, or the cast on the next
			// line fails.
			MediaObject mediaObject = mediaNode.getMediaObject(src);
			final HtmlAudioPlayer p = new HtmlAudioPlayer(element, (AudioMediaObject) mediaObject);
			// Links the media object back to the player control that shows it.
			mediaObject.setReplacedElement(p);
			layoutContext.getCanvas().add(p.getJComponent());
			return p;
		}
		// parseBoolean yields true only for "true" in any letter case, and false for a missing
		// setting.
		if (Boolean.parseBoolean(TestResources.getString("enableJavafx")) && element.getTagName().equals("javafx"))
		{
			// Holder that carries the element created inside the Runnable out to the return
			// statement.
			final Pointer<JavaFXReplacedElement> rep = new Pointer<JavaFXReplacedElement>();
			// Build the JavaFX scene in the Swing thread
			SwingWorker.invokeAndWait(new Runnable()
			{
				public void run()
				{
					if (!eReplacedElementFactory.this.initializedFx)
					{
						eReplacedElementFactory.this.initializedFx = true;
					}
					
					// Create the shared scene once and run it with this element's argument
					if (jxscene == null)
						jxscene = new JXScene<IManip>("manip.Main");
					IManip manip = jxscene.getScriptObject();
					String argument = element.getAttribute("argument");
					// The same scene object is run again with each element's argument.
					manip.run(argument);
					
					// Get dimensions for the scene, defaulting to 640x480
					int width = -1, height = -1;
					// Non-positive CSS sizes fall back to 640 by 480, e.g. cssWidth 300 with
					// cssHeight -1 gives 300 by 480.
					if (cssWidth > 0)
						width = cssWidth;
					if (cssHeight > 0)
						height = cssHeight;
					if (width < 0)
						width = 640;
					if (height < 0)
						height = 480;
					
					/* Put it all together */
					Dimension dimension = new Dimension(width, height);
					jxscene.setPreferredSize(dimension);
					jxscene.setSize(dimension);
					
					// Simple container for the scene
					JPanel panel = new JPanel(new BorderLayout());
					panel.setSize(dimension);
					panel.add(jxscene, BorderLayout.CENTER);
					// The scene is resized to the panel's size, which is the chosen dimension.
					jxscene.setSize(panel.getSize());
					
					// Add to the screen
					layoutContext.getCanvas().add(panel);
					
					rep.value = new JavaFXReplacedElement(panel, element.getAttribute("argument"));
					TestPanelModel.putJFXReplacedElement(name, rep.value);
				}
			});
			 
			// Returns whatever element the Runnable stored in the holder.
			return rep.value;
		}

		return super.createReplacedElement(layoutContext, box, uac, cssWidth, cssHeight);
	}
	
	/**
	 * Replaced element wrapping the JavaFX panel that also keeps the argument the scene was run
	 * with, readable through getArgument.
	 */
	public static class JavaFXReplacedElement extends SwingReplacedElement
	{
        private String argument;

		/**
		 * Creates a replaced element showing the given component.
		 * @param comp The component for the replaced element.
		 * @param argument The argument the JavaFX scene was run with.
		 */
		public JavaFXReplacedElement(JComponent comp, String argument)
		{
			super(comp);
			this.argument = argument;
		}

		/* (non-Javadoc)
		 * @see org.xhtmlrenderer.extend.ReplacedElement#getIntrinsicHeight()
		 */
		public int getIntrinsicHeight()
		{
			// The intrinsic size is the panel's preferred size, in height here and width below.
			return this.getJComponent().getPreferredSize().height;
		}

		/* (non-Javadoc)
		 * @see org.xhtmlrenderer.extend.ReplacedElement#getIntrinsicWidth()
		 */
		public int getIntrinsicWidth()
		{
			return this.getJComponent().getPreferredSize().width;
		}

        public String getArgument()
        {
            return argument;
        }
	}
}
