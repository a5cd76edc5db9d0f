package net.dalviza.client.tools.tts;

/**
 * Implementations return at once; the work happens later.
 */
public interface SpeechSynthesizer {
    // all methods are asynchronous and thus return immediately
    public void startSpeaking(String message);
    public void pause();
    public void resume();
    public void stop();

    /**
     * Units and ranges are left to the implementation.
     */
    public void setVolume(int volume);
    public void setRate(int rate);
}
