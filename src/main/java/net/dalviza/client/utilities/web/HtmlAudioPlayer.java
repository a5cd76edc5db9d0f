/*
 * Builds the Swing control panel that stands in for an audio element in a rendered XHTML page and
 * forwards its clicks to one AudioMediaObject. The constructor reads the element's controls,
 * allowPause and volume attributes to pick the buttons and slider, then lays them out left to
 * right. The listeners share the enabled flag, which enablePlayback and disablePlayback toggle, so
 * play, pause and volume changes reach the media object only while it is true; updateControls
 * swaps the play icons to match. The icons are loaded once for all instances in a static block.
 */
package net.dalviza.client.utilities.web;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.java.WrappedArrayList;
import net.dalviza.client.utilities.media.AudioManager;
import net.dalviza.client.utilities.media.AudioMediaObject;

import org.w3c.dom.Element;
import org.xhtmlrenderer.swing.SwingReplacedElement;

/**
 * Audio player control that is shown in a web page in place of an <code>audio</code> element. Its controls are hooked
 * up to the given media object.
 */
public class HtmlAudioPlayer extends SwingReplacedElement
{
	private boolean playing = false;
	private boolean paused = false;

	/**
	 * Stays null when the volume control is not shown, and the play handler then uses
	 * defaultVolume instead.
	 */
	private JSlider volumeSlider;
	// The volume of the volume attribute, used when no slider is shown
	private int defaultVolume;

	/**
	 * Shared by the listeners: while false, play, pause and slider changes are ignored.
	 */
	private boolean enabled = true;

	/**
	 * Read once when the class loads; it chooses between the opaque black panel with padding and a
	 * transparent, borderless one.
	 */
	private static boolean showAudoPlayerPanel = TestResources.getBoolean("showAudoPlayerPanel");

	/**
	 * Each icon stays null if its resource is not found on the class path.
	 */
	private static ImageIcon playImage;
	private static ImageIcon playPressedImage;
	private static ImageIcon playDisabledImage;
	private static ImageIcon pauseImage;
	private static ImageIcon pausePressedImage;
	private static ImageIcon stopImage;
	private static ImageIcon stopPressedImage;
	/**
	 * Null when the matching control is not requested; updateControls relies on playButton being
	 * null in that case.
	 */
	JButton playButton = null;
	JButton pauseButton = null;
	JButton stopButton = null;

	static
	{
		// initialize icons
		try
		{
			// One try block covers all the loads, so an IOException on one image leaves that icon
			// and every later one null.
			URL imgUrl = HtmlAudioPlayer.class.getClassLoader().getResource("net/dalviza/client/utilities/web/resources/play.png");
			if (imgUrl != null)
			{
				playImage = new ImageIcon(ImageIO.read(imgUrl));
			}
			imgUrl = HtmlAudioPlayer.class.getClassLoader().getResource("net/dalviza/client/utilities/web/resources/play_pressed.png");
			if (imgUrl != null)
			{
				playPressedImage = new ImageIcon(ImageIO.read(imgUrl));
			}
			imgUrl = HtmlAudioPlayer.class.getClassLoader().getResource("net/dalviza/client/utilities/web/resources/play_disabled.png");
			if (imgUrl != null)
			{
				playDisabledImage = new ImageIcon(ImageIO.read(imgUrl));
			}
			imgUrl = HtmlAudioPlayer.class.getClassLoader().getResource("net/dalviza/client/utilities/web/resources/pause.png");
			if (imgUrl != null)
			{
				pauseImage = new ImageIcon(ImageIO.read(imgUrl));
			}
			imgUrl = HtmlAudioPlayer.class.getClassLoader().getResource("net/dalviza/client/utilities/web/resources/pause_pressed.png");
			if (imgUrl != null)
			{
				pausePressedImage = new ImageIcon(ImageIO.read(imgUrl));
			}
			imgUrl = HtmlAudioPlayer.class.getClassLoader().getResource("net/dalviza/client/utilities/web/resources/stop.png");
			if (imgUrl != null)
			{
				stopImage = new ImageIcon(ImageIO.read(imgUrl));
			}
			imgUrl = HtmlAudioPlayer.class.getClassLoader().getResource("net/dalviza/client/utilities/web/resources/stop_pressed.png");
			if (imgUrl != null)
			{
				stopPressedImage = new ImageIcon(ImageIO.read(imgUrl));
			}
		}
		catch (IOException ex)
		{
			TestWizard.logError(ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Main constructor for the audio player.
	 * 
	 * @param element
	 * @param mediaObject
	 */
	@SuppressWarnings("serial")
	public HtmlAudioPlayer(final Element element, final AudioMediaObject mediaObject)
	{
		// The panel is handed to the superclass first and then fetched back through getJComponent
		// so it can be filled.
		super(new JPanel());
		final JPanel panel = (JPanel) this.getJComponent();

		// TODO: Background and text color of this panel should be set with CSS
		// properties of the audio tag, not in Java. Border and background should
		// also be set this way if we don't show the panel.
		if (showAudoPlayerPanel)
		{
			panel.setBackground(Color.BLACK);
			panel.setOpaque(true);
			panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		}
		else
		{
			// TODO: Remove, and transfer all this stuff to CSS.
			panel.setOpaque(false);
			panel.setBorder(BorderFactory.createEmptyBorder());
		}
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));

		// Figure out which controls to show
		boolean showPlayButton;
		boolean showPauseButton;
		boolean showStopButton;
		boolean showVolumeSlider;
		if (element.hasAttribute("controls"))
		{
			// Names are lowercased and split on commas with no trimming, e.g. "Play,VOLUME" gives
			// {play, volume}, and duplicates collapse in the set; each remove below reports
			// whether its name was present.
			HashSet<String> controlNames = new HashSet<String>(new WrappedArrayList<String>(element.getAttribute("controls").toLowerCase().split(",")));
			showPlayButton = controlNames.remove("play");
			showPauseButton = controlNames.remove("pause");
			showStopButton = controlNames.remove("stop");
			showVolumeSlider = controlNames.remove("volume");
			// Anything left over is not a known control, e.g. " pause" with a leading space lands
			// here and aborts construction.
			if (controlNames.size() > 0)
			{
				throw new RuntimeException(String.format("Unknown audio player control type '%s'.", controlNames.iterator().next()));
			}
		}
		else
		{
			// Without a controls attribute, play-in-order mode shows only the play button;
			// otherwise all four controls appear.
			if (AudioManager.playInOrder)
			{
				showPlayButton = true;
				showPauseButton = false;
				showStopButton = false;
				showVolumeSlider = false;
			}
			else
			{
				showPlayButton = true;
				showPauseButton = true;
				showStopButton = true;
				showVolumeSlider = true;
			}
		}

		// Play button and event handler
		// ----------------------------------------------------------
		boolean addedButton = false;
		if (showPlayButton)
		{
			playButton = new JButton();
			playButton.setBorder(null);
			playButton.setIcon(playImage);
			playButton.setPressedIcon(playPressedImage);
			playButton.setFocusPainted(false);
			playButton.setBorderPainted(false);
			playButton.setContentAreaFilled(false);
			playButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (enabled)
					{
						// Turns the 0 to 100 volume into a fraction, e.g. 50 becomes 0.5F, and
						// starts playback at that level.
						mediaObject.play((volumeSlider != null ? volumeSlider.getValue() : defaultVolume) / 100.0F);
					}
				}
			});
			panel.add(playButton);
			addedButton = true;
		}

		// Pause button and event handler
		// ----------------------------------------------------------
		if (showPauseButton)
		{
			pauseButton = new JButton();
			pauseButton.setBorder(null);
			pauseButton.setIcon(pauseImage);
			pauseButton.setPressedIcon(pausePressedImage);
			pauseButton.setFocusPainted(false);
			pauseButton.setBorderPainted(false);
			pauseButton.setContentAreaFilled(false);
			// Pause is clickable when allowPause is absent or exactly "true"; any other value,
			// including "TRUE", disables it.
			pauseButton.setEnabled(!element.hasAttribute("allowPause") || element.getAttribute("allowPause").equals("true"));
			pauseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (enabled)
					{
						mediaObject.pause();
					}
				}
			});
			// The 6-pixel gap goes only between controls, never before the first one.
			if (addedButton)
				panel.add(Box.createHorizontalStrut(6));
			panel.add(pauseButton);
			addedButton = true;
		}

		// Stop button and event handler
		// ----------------------------------------------------------
		if (showStopButton)
		{
			stopButton = new JButton();
			stopButton.setBorder(null);
			stopButton.setIcon(stopImage);
			stopButton.setPressedIcon(stopPressedImage);
			stopButton.setFocusPainted(false);
			stopButton.setBorderPainted(false);
			stopButton.setContentAreaFilled(false);
			stopButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Stop is forwarded whether or not playback is enabled.
					mediaObject.stop();
				}
			});
			if (addedButton)
				panel.add(Box.createHorizontalStrut(6));
			panel.add(stopButton);
			addedButton = true;
		}

		// Volume control
		// ----------------------------------------------------------
		defaultVolume = 50;
		// The volume attribute replaces the default of 50 and sets both the slider's starting
		// position and the level used when there is no slider.
		if (element.hasAttribute("volume"))
		{
			String volumeString = element.getAttribute("volume");
			try
			{
				defaultVolume = Integer.parseInt(volumeString);
				// This exception is not a NumberFormatException, so it passes the catch below;
				// e.g. volume="150" fails with the range message.
				if (defaultVolume < 0 || defaultVolume > 100)
				{
					throw new RuntimeException(String.format("Illegal volume value %d - must be in the range [0, 100].", defaultVolume));
				}
			}
			catch (NumberFormatException ex)
			{
				// Non-numeric text such as "loud" is logged and then rethrown with the original
				// string in the message.
				TestWizard.logError(ex);
				throw new RuntimeException(String.format("Illegal volume value '%s'.", volumeString));
			}
		}
		if (showVolumeSlider)
		{

			volumeSlider = new JSlider(0, 100);
			// Only the width is fixed at 60 pixels; the height keeps the slider's own preferred
			// height.
			volumeSlider.setPreferredSize(new Dimension(60, volumeSlider.getPreferredSize().height));
			volumeSlider.setValue(defaultVolume);
			volumeSlider.setOpaque(false); // Transparent
			volumeSlider.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					if (enabled)
					{
						// While enabled, each slider change goes straight to the media object,
						// whether or not it is playing.
						mediaObject.setVolume(volumeSlider.getValue() / 100.0F);
					}
				}
			});
			if (addedButton)
			{
				panel.add(Box.createHorizontalStrut(6));
			}
			panel.add(volumeSlider);
		}

		// Adjust size of panel
		Dimension d = panel.getPreferredSize();
		// Sizing the panel to its preferred size gives it bounds before the renderer lays it out;
		// getIntrinsicWidth and getIntrinsicHeight report the same preferred size.
		panel.setSize(d.width, d.height);
	}

	/**
	 * Enables playback and shows the normal play icon.
	 */
	public void enablePlayback()
	{
		enabled = true;
		// Only the play icons change here; the other controls keep their look.
		updateControls();
	}

	/**
	 * Disables playback and shows the disabled play icon.
	 */
	public void disablePlayback()
	{
		enabled = false;
		updateControls();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return getJComponent().getPreferredSize().height;
	}

	@Override
	public int getIntrinsicWidth()
	{
		return getJComponent().getPreferredSize().width;
	}

	private void updateControls()
	{
		// Without a play button there is no icon to change.
		if (playButton == null)
			return;
		if (enabled)
		{
			playButton.setIcon(playImage);
			playButton.setPressedIcon(playPressedImage);
		}
		else
		{
			// The disabled icon also serves as the pressed icon, so a click while disabled shows
			// no press feedback.
			playButton.setIcon(playDisabledImage);
			playButton.setPressedIcon(playDisabledImage);
		}

	}
}
