/*
 * Builds a Swing panel that edits a shared UserSettings object: an Audio group with volume and,
 * when the "useaudio" tool accommodation reads as true, a Text-to-Speech checkbox and a rate
 * slider, plus an Accessibility group with a focus-highlight checkbox. Each control's listener
 * builds a new settings object that copies the unchanged fields from the current one, passes it to
 * the setter, then calls updateControls to reload every control from the stored settings. The
 * setters notify their listeners only when the new object differs by equals. Keyboard traversal is
 * confined to the panel by a BasicTabOrderPolicy that follows the visual order.
 */
package net.dalviza.client.settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.input.BasicTabOrderPolicy;

public class UserSettingsPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private UserSettings userSettings;
	/**
	 * The checkbox and rateSlider stay null when the "useaudio" accommodation is false, so every
	 * use of them is guarded by the same flag.
	 */
	JCheckBox enableTTSCheckBox;
	JSlider volumeSlider;
	JSlider rateSlider;
	JCheckBox showFocusCheckBox;
	
	public UserSettingsPanel(UserSettings userSettings) {
		this.userSettings = userSettings;
		initialize();
	}
	
	private void updateControls() {
		// The accommodation is read again on each call; Boolean.parseBoolean gives true only for
		// the text "true", ignoring case.
		boolean tts = Boolean.parseBoolean(TestWizard.getToolAccommodations().
				getToolAccommodation("useaudio").toString());

		if(tts) {
			enableTTSCheckBox.setSelected(userSettings.getAudioSettings().isTTSEnabled());	
			rateSlider.setValue(userSettings.getAudioSettings().getRate());
			// The rate slider is enabled only while Text-to-Speech is checked.
			rateSlider.setEnabled(enableTTSCheckBox.isSelected());
		}
		// JSlider fires its ChangeListener only when the value actually changes, so the re-entrant
		// update ends: the listener stores an equal AudioSettings, no listeners fire, and the next
		// setValue is a no-op.
		volumeSlider.setValue(userSettings.getAudioSettings().getVolume());
		volumeSlider.setEnabled(true);
		showFocusCheckBox.setSelected(userSettings.getAccessibilitySettings().getShowFocusedControl());
	}
	
	private void initialize() {
		final boolean tts = Boolean.parseBoolean(TestWizard.getToolAccommodations().
				getToolAccommodation("useaudio").toString());

		JPanel audioPanel = new JPanel();
		audioPanel.setLayout(new BoxLayout(audioPanel, BoxLayout.LINE_AXIS));
		TitledBorder titleBorder = BorderFactory.createTitledBorder("Audio");
		titleBorder.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		audioPanel.setBorder(titleBorder);
	
		JPanel audioInnerPanel = new JPanel();
		audioInnerPanel.setLayout(new BoxLayout(audioInnerPanel, BoxLayout.PAGE_AXIS));
		if(tts) {
			enableTTSCheckBox = new JCheckBox("Enable Text-to-Speech");
			enableTTSCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
			enableTTSCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);

			// The range -10 to 10 matches the reading-rate scale of AudioSettings.
			rateSlider = new JSlider(-10, 10, 0);
		}
		// The starting value of 50 is replaced by the stored volume when updateControls runs at
		// the end of initialize.
		volumeSlider = new JSlider(0, 100, 50);
		showFocusCheckBox = new JCheckBox("Highlight focused control.");
		showFocusCheckBox.setSelected(userSettings.getAccessibilitySettings().getShowFocusedControl());
		
		JPanel volumePanel = new JPanel();
		volumePanel.setLayout(new BoxLayout(volumePanel, BoxLayout.LINE_AXIS));
		volumePanel.add(new JLabel("Volume"));
		volumePanel.add(Box.createHorizontalStrut(2));
		volumePanel.add(volumeSlider);
		volumePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		// This panel is always created but is added to the layout only when the TTS controls
		// exist.
		JPanel rateSliderPanel = new JPanel();
		if(tts) {
			rateSliderPanel.setLayout(new BoxLayout(rateSliderPanel, BoxLayout.LINE_AXIS));
			rateSliderPanel.add(new JLabel("Rate"));
			rateSliderPanel.add(Box.createHorizontalStrut(2));
			rateSliderPanel.add(rateSlider);
			rateSliderPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		}
		
		if(tts) {
			audioInnerPanel.add(enableTTSCheckBox);
			audioInnerPanel.add(Box.createVerticalStrut(3));
		}
		audioInnerPanel.add(volumePanel);
		if(tts) {
			audioInnerPanel.add(Box.createVerticalStrut(3));
			audioInnerPanel.add(rateSliderPanel);
		}
		audioInnerPanel.add(Box.createVerticalStrut(3));
		audioInnerPanel.add(new JLabel("Changes may take effect on the next question."));
		
		audioPanel.add(audioInnerPanel);
		audioPanel.add(Box.createHorizontalGlue());		
		
		JPanel accessibilityPanel = new JPanel();
		accessibilityPanel.setLayout(new BoxLayout(accessibilityPanel, BoxLayout.LINE_AXIS));
		titleBorder = BorderFactory.createTitledBorder("Accessibility");
		titleBorder.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		accessibilityPanel.setBorder(titleBorder);
		
		JPanel accessibilityInnerPanel = new JPanel();
		accessibilityInnerPanel.setLayout(new BoxLayout(accessibilityInnerPanel, BoxLayout.PAGE_AXIS));
		accessibilityInnerPanel.add(showFocusCheckBox);
		
		accessibilityPanel.add(accessibilityInnerPanel);
		accessibilityPanel.add(Box.createHorizontalGlue());
		
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		this.add(audioPanel);
		this.add(Box.createVerticalStrut(8));
		this.add(accessibilityPanel);
		
		if(tts) {
			enableTTSCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The current volume and rate are copied, so toggling the checkbox changes
					// only the TTS flag.
					AudioSettings audioSettings = userSettings.getAudioSettings();					
					userSettings.setAudioSettings(new AudioSettings(enableTTSCheckBox.isSelected(),
							audioSettings.getVolume(), audioSettings.getRate()));
					updateControls();
				}
			});
		}
		
		// There is no check for value adjustment, so every intermediate value during a drag is
		// stored and, if it differs, notifies the audio listeners.
		volumeSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				AudioSettings audioSettings = userSettings.getAudioSettings();
				userSettings.setAudioSettings(new AudioSettings(audioSettings.isTTSEnabled(),
						volumeSlider.getValue(), audioSettings.getRate()));
				updateControls();
			}
		});
		if(tts) {
			rateSlider.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					AudioSettings audioSettings = userSettings.getAudioSettings();
						userSettings.setAudioSettings(new AudioSettings(audioSettings.isTTSEnabled(),
								audioSettings.getVolume(), rateSlider.getValue()));
						updateControls();
				}
			});
		}
		
		showFocusCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				userSettings.setAccessibilitySettings(new AccessibilitySettings(showFocusCheckBox.isSelected()));
				updateControls();
			}
		});

		// This runs after the listeners are attached; the slider events it causes store values
		// equal to the current ones, so nothing is reported as changed.
		updateControls();
		// Making the panel a focus cycle root keeps Tab traversal inside its controls.
		super.setFocusCycleRoot(true);
		
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				grabFocus();
			}
		});
				
		// Optional controls are added only when they exist, keeping the tab order the same as the
		// on-screen order: TTS checkbox, volume, rate, focus highlight.
		BasicTabOrderPolicy ftp = new BasicTabOrderPolicy();
		if(tts) {
			ftp.addComponent(enableTTSCheckBox);
		}
		ftp.addComponent(volumeSlider);
		if(tts) {
			ftp.addComponent(rateSlider);
		} 
		ftp.addComponent(showFocusCheckBox);
		
		ftp.setFirstComponentAsDefault();
		ftp.setRootComponent(this);
		
		grabFocus();
	}

	/**
	 * Focus goes to the TTS checkbox only; when that checkbox was never created, the call does
	 * nothing and does not fall back to the inherited behaviour.
	 */
	public void grabFocus() {
		if(enableTTSCheckBox != null) {
			enableTTSCheckBox.grabFocus();
		}
	}
}
