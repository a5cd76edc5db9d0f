/*
 * Holds the message to be read aloud and turns play, pause and stop requests into calls on a
 * SpeechSynthesizer. It remembers whether speech was paused so that play can resume instead of
 * restarting. The enabled switch is static and shared by every controller. It gates only play, so
 * pause, stop, volume and rate still reach the synthesizer while it is disabled.
 */
package net.dalviza.client.tools.tts;

public class TTSController {
    // commands that can be entered into messages to cause pauses in the message
    // "read out loud"
    public static final String COMMAND_SHORT_PAUSE =
        "<span class=\"voice_pause\" value=\"short\" />";

    public static final String COMMAND_MEDIUM_PAUSE =
        "<span class=\"voice_pause\" value=\"medium\" />";

    public static final String COMMAND_LONG_PAUSE =
        "<span class=\"voice_pause\" value=\"long\" />";

    public static final String ACTION_COMMAND_STOP_PLAYING_ITEMS = "Stop";

    public static final String ACTION_COMMAND_PLAY_ITEMS = "Play";

    public static final String ACTION_COMMAND_PAUSE = "Pause";

    public static final String ACTION_COMMAND_RESUME = "Resume";

    /**
     * Static, so setEnabled affects every controller at once.
     */
    private static boolean enabled = true;

    private SpeechSynthesizer synthesizer;
    
    /**
     * Tracks only requests made through this controller: pause sets it, and play and stop clear
     * it.
     */
    private boolean paused = false;

    /**
     * Starts empty; setCurrentMessage replaces it, and play speaks it.
     */
    private String currentMessage = "";

    public TTSController(SpeechSynthesizer synthesizer)
    {
        this.synthesizer = synthesizer;
    }
    
    public static void setEnabled(boolean enabled)
    {
        TTSController.enabled = enabled;
    }

    public static boolean isEnabled()
    {
        return enabled;
    }
    
    public String getCurrentMessage()
    {
        return currentMessage;
    }
    
    public void setCurrentMessage(String currentMessage)
    {
        // stop any message that is still playing
        synthesizer.stop();
        this.currentMessage = currentMessage;
    }
    
    public void play()
    {
        if (!isEnabled())
        {
            return;
        }
        
        // When not paused, stop comes first so that any speech still queued or playing ends, and
        // then currentMessage starts from the beginning; the synthesizer receives these two calls
        // in this order.
        if (!paused)
        {
            synthesizer.stop();
            synthesizer.startSpeaking(currentMessage);

            paused = false;
        }
        else
        {
            // When paused, speech continues from where it left off instead of restarting.
            synthesizer.resume();
            paused = false;
        }
    }

    public void pause()
    {
        synthesizer.pause();
        paused = true;
    }

    public void stop()
    {
        synthesizer.stop();
        paused = false;
    }

    public void setVolume(int volume)
    {
        synthesizer.setVolume(volume);
    }

    public void setRate(int rate)
    {
        synthesizer.setRate(rate);
    }
}
