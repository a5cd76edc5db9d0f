/*
 * Connects the toolbar's stop button and pause/play toggle to the test engine's speech requests.
 * Either button may be null, and a null button gets no listener. The engine is looked up through
 * the toolbar on every click, not at construction.
 */
package net.dalviza.client.tools.tts;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import net.dalviza.client.tools.ToolBar;

public class TtsToolbarItemManager {
    private ToolBar toolbar;
    private JButton ttsStopButton;
    private JButton ttsPausePlayButton;

    public TtsToolbarItemManager(
        ToolBar toolbar,
        JButton tts_stop,
        JButton tts_pause_play)
    {
        this.toolbar = toolbar;
        ttsStopButton = tts_stop;
        ttsPausePlayButton = tts_pause_play;
        
        if (ttsStopButton != null)
        {
            ttsStopButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Forwards every click on stop, whatever the toggle's current state.
                        TtsToolbarItemManager.this.
                                toolbar.getTestEngine().userRequestedStopTts();
                    }
                }
            );
        }

        if (ttsPausePlayButton != null)
        {
            ttsPausePlayButton.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // The toggle's selection after the click decides what happens: selected
                        // asks the engine to play, and cleared asks it to pause. For example, a
                        // click that selects the button calls userRequestedPlayTts.
                        if (ttsPausePlayButton.isSelected())
                        {
                            TtsToolbarItemManager.this.
                                    toolbar.getTestEngine().userRequestedPlayTts();                
                        }
                        else
                        {
                            TtsToolbarItemManager.this.
                                    toolbar.getTestEngine().userRequestedPauseTts();
                        }
                    }
                }
            );
        }
    }
}
