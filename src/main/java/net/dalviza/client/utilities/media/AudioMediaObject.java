package net.dalviza.client.utilities.media;

import net.dalviza.client.utilities.web.HtmlAudioPlayer;

import org.w3c.dom.Element;
import org.xhtmlrenderer.swing.SwingReplacedElement;

/**
 * Audio playback media object.
 */
public class AudioMediaObject implements MediaObject {
    
    /**
     * The resource that should be played.
     */
    private String resource;
    
    /**
     * Indicates whether or not this clip is allowed to be played an unlimited number of times or not.
     */
    private boolean unlimitedPlays = true;
    
    /**
     * The number of times the object has been played.
     */
    private int playcount = 0;
    
    /**
     * The maximum number of times that this object is allowed to be played.
     */
    private int maxPlaycount = 0;
    
    /**
     * Indicates whether or not the object should be played back automatically.
     */
    private boolean autoplays;
    
    /**
     * Central manager for handling media playback.
     */
    private AudioManager audioManager;
    
    /**
     * Indicates whether this object is enabled for playing or if it's always disabled for playing.
     */
    private boolean enabled = true;
    
    /**
     * The HtmlAudioPlayer that was rendered for this object's XML.
     */
    private HtmlAudioPlayer replacedElement;
    
    /**
     * Creates a new instance for the specified element.
     */
    public AudioMediaObject(AudioManager audioManager, Element audio) {

        this.audioManager = audioManager;
        
        // Get the resource name
        this.resource = audio.getAttribute("src");
        
        // Get the maximum playcount
        if (audio.hasAttribute("playcount")) {
            // Integer.parseInt throws NumberFormatException for a non-numeric playcount attribute.
            this.maxPlaycount = Integer.parseInt(audio.getAttribute("playcount"));
        }
        
        // Plays are unlimited if there is no maximum or if audio isn't played in order.
        this.unlimitedPlays = ((this.maxPlaycount <= 0) || !AudioManager.playInOrder);
        
        // Get the autoplays value, if it's set.
        if (audio.hasAttribute("autoplays")) {
            this.autoplays = Boolean.parseBoolean(audio.getAttribute("autoplays"));
        }
        
        // Registers into the manager's current last group, which ties this object to the question
        // set being built.
        audioManager.addAudioObject(this);
        
    } // AudioMediaObject()
    
    
    @Override
    public String getName() {
        return (this.resource);
    }


    /**
     * {@inheritDoc}
     */
    public boolean autoplays() {
        return (this.autoplays);
    } // autoplays()


    public boolean hasUnlimitedPlays() {
        return (this.unlimitedPlays);
    } // hasUnlimitedPlays()


    public int getPlaycount() {
        return (this.playcount);
    } // getPlaycount()

    
    /**
     * {@inheritDoc}
     */
    public void autoplay() {
        // Play at the default volume
        audioManager.play(resource, 0.5f, this);
    } // autoplay()


    public void play(float volume) {
        audioManager.play(resource, volume, this);
    } // play()


    public void pause() {
        audioManager.pause(resource);
    } // pause()

	
    public void stop() {
        audioManager.stop(resource);
    } // stop()

	
    public void setVolume(float volume) {
        audioManager.setVolume(resource, volume);
    } // setVolume()
	
	
    /**
     * Any completed playback counts here, including one that was stopped or ended with an error.
     */
    public boolean hasPlayed() {
    	return (this.playcount > 0);
    } // hasPlayed()


    public void disablePlayback() {
        this.enabled = false;
        this.refreshEnableState();
    } // disablePlayback()


    public void enablePlayback() {
        this.enabled = true;
        this.refreshEnableState();
    } // enablePlayback()


    public String getResourceName() {
    	return (this.resource);
    }
	
    
    /**
     * Gets:
     * 1. the attribute "playcount"
     */
    public void load(Element element) {
        
        // Get the number of times the user has played the content
        this.playcount = element.hasAttribute("playcount") ? Integer.parseInt(element.getAttribute("playcount")) : 0;

        this.refreshEnableState();
    }
    
    
    /**
     * Sets:
     * 1. the attribute "playcount"
     */
    public boolean save(Element element) {

        element.setAttribute("playcount", Integer.toString(playcount));
        
        return true;
    }

    
    public void setReplacedElement(SwingReplacedElement element) {
    
        // The element must be an HtmlAudioPlayer, otherwise the cast throws ClassCastException.
        // The current state is applied to it straight away.
        this.replacedElement = (HtmlAudioPlayer) element;
        this.refreshEnableState();
    
    } // setReplacedElement()
    
    
    /**
     * Called when this object is displayed to the test candidate. If the object autoplays,
     * its play limit allows another play and it hasn't been played yet, it is placed in the
     * playback queue.
     */
    public void displaying() {
    
        if (autoplays) {

            // Play it if there is no play count maximum or if the maximum has yet to be met,
            // or if the maximum has been met and order isn't the issue (which means they're
            // allowed to replay it whenever they want).
            if ((this.unlimitedPlays || (this.playcount < this.maxPlaycount))) {
                
                // Ok, now we're officially ready to add it to the queue of things to be
                // played.
                if (!this.hasPlayed()) {
                    // Autoplay queues the object only while its count is 0, so redisplaying it
                    // after any play does not queue it again.
                    audioManager.enqueue(resource, this);
                }
            }
            
        } // if
        
    } // displaying()
    
    
    /**
     * The count is raised before the refresh, so a limit of 1 disables the player as soon as its
     * first play ends.
     */
    public void playbackComplete() {

        // Count this play, then update this object and the playable state of all audio
        this.playcount++;
        this.refreshEnableState();
        audioManager.updatePlayableItems();

    } // playbackComplete()
    
    
    private void refreshEnableState() {
    
        if (this.replacedElement != null) {
        	// Playback is disabled when a finite limit is reached (max 2, count 2) or when the
        	// manager has disabled this object's group. Without a rendered player this does
        	// nothing; setReplacedElement applies the state later.
        	if (((!this.unlimitedPlays && (this.playcount >= this.maxPlaycount)) || !this.enabled)) {
        		this.replacedElement.disablePlayback();
        	} else {
        		this.replacedElement.enablePlayback();
            }
        } // if

    } // refreshEnableState()
    
    
} // class AudioMediaObject
