/*
 * Groups the services a test needs at setup: the server interface, the audio player, the
 * text-to-speech controller and the XHTML user agent callback and namespace handler. The
 * constructor stores each argument as given without checks, and the getters return those same
 * references, so any of them may be null if passed as null.
 */
package net.dalviza.client.test;

import net.dalviza.client.ServerInterface;
import net.dalviza.client.tools.tts.TTSController;
import net.dalviza.client.utilities.media.AudioPlayer;
import net.dalviza.client.utilities.web.eNamespaceHandler;
import net.dalviza.client.utilities.web.eUserAgentCallback;

public class TestInitializationComponents {
    private ServerInterface serverInterface;
    private AudioPlayer audioPlayer;
    private TTSController ttsController;
    private eUserAgentCallback userAgentCallback;
    private eNamespaceHandler xhtmlNamespaceHandler;
    
    public TestInitializationComponents(ServerInterface serverInterface, AudioPlayer audioPlayer, TTSController ttsController,
            eUserAgentCallback userAgentCallback, eNamespaceHandler xhtmlNamespaceHandler) {
        this.serverInterface = serverInterface;
        this.audioPlayer = audioPlayer;
        this.ttsController = ttsController;
        this.userAgentCallback = userAgentCallback;
        this.xhtmlNamespaceHandler =xhtmlNamespaceHandler;
    }
    
    public ServerInterface getServerInterface() {
        return serverInterface;
    }
    
    public AudioPlayer getAudioPlayer() {
        return audioPlayer;
    }
    
    public TTSController getTtsController() {
        return ttsController;
    }
    
    public eUserAgentCallback getUserAgentCallback() {
        return userAgentCallback;
    }
    
    public eNamespaceHandler getXhtmlNamespaceHandler() {
        return xhtmlNamespaceHandler;
    }
}
