/*
 * Hands out consecutive indices for samples and items while a test is built. Each getNext call
 * returns the current counter and then increments it, so the first calls return 0 and then 1; the
 * count getters return how many indices have been handed out so far.
 */
package net.dalviza.client.test;

import net.dalviza.client.screens.testpanel.TestPanelController;
import net.dalviza.client.utilities.media.AudioPlayer;
import net.dalviza.client.utilities.web.eNamespaceHandler;
import net.dalviza.client.utilities.web.eUserAgentCallback;

public class TestInitializationProperties {
    private int nextSampleIndex = 0;
    private int nextItemIndex = 0;
    
    public int getNextSampleIndex() {
        return nextSampleIndex++;
    }
    
    public int getNextItemIndex() {
        return nextItemIndex++;
    }
    
    public TestPanelController getTestPanel() {
        return null;
    }
    
    public AudioPlayer getAudioPlayer() {
        return null;
    }
    
    public eUserAgentCallback getXhtmlUserAgent() {
        return null;
    }
    
    public eNamespaceHandler getXhtmlNamespaceHandler() {
        return null;
    }
    
    public int getItemCount() {
        return nextItemIndex;
    }
    
    public int getSampleCount() {
        return nextSampleIndex;
    }
}
