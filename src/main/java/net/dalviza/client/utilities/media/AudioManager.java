package net.dalviza.client.utilities.media;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.swing.JPanel;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.misc.WaitPane;
import net.dalviza.client.screens.testpanel.TestPanelView;
import net.dalviza.client.utilities.SwingWorker;

/**
 * Audio clips are only played one at a time. Any audio clips currently displaying will be
 * queued for playing in the order they were added to the queue. Whenever any audio resource
 * finishes playing the next one will be started. Multiple audio resources can be paused or
 * stopped.
 */
public class AudioManager {
    
    /**
     * The underlying implementation to use to play the individual audio resources.
     */
    private AudioPlayer audioPlayer;
    
    /**
     * The glass pane shown during playback. It is created the first time it is needed.
     */
    private WaitPane transPanel;
    
    /**
     * Queue for holding audio resources that are waiting to be played.
     */
    private Queue<QueueItem> queue;
    
    /**
     * The item of the current audio resource being played.
     */
    private QueueItem currentItem = null;
    
    /**
     * Indicates whether or not an audio resource is currently in the process of playing.
     */
    private boolean playing = false;
    
    /**
     * Indicates whether or not the playback int he currently displayed pane is shown or not.
     */
    private boolean playbackPaneShown = false;
    
    /**
     * Indicates if audio should be played in order or not.
     */
    public static boolean playInOrder = TestResources.getBoolean("orderedAudio");
    
    /**
     * A list of lists containing all the AudioMediaObjects in the test. These objects grouped
     * together into lists based on which question set they are in. For example, the first list
     * would contain all the audio objects in the first question set. The second list would
     * contain all the audio objects in the second question set. Etc... This allows us to know
     * if an audio object is ready to play based on all the previous question sets being
     * completed.
     * This will be null until audio objects are added.
     */
    private List<List<AudioMediaObject>> audioObjectGroups;
   
    
    /**
     * Creates a new instance with the specified underlyinglying implementation.
     */
    public AudioManager(AudioPlayer audioPlayer) {
    
        this.audioPlayer = audioPlayer;
        queue = new LinkedList<QueueItem>();

    } // AudioManager()


    /**
     * Drops a trailing empty group so that every group left holds at least one object. If the
     * groups are [A, B] and [], only [A, B] remains. The first group is never empty here, because
     * addAudioObject creates it and fills it in the same call. Playable states are then applied
     * once.
     */
    public void initialize() {
        if (audioObjectGroups != null) {
            int size = audioObjectGroups.size();
            if (audioObjectGroups.get(size - 1).size() == 0) {
                // Remove the last group because it's empty. this.newAudioGroup() makes
                // sure not to create an empty group as the last group so this will only
                // happen if this next group is empty because has no audio objects
                audioObjectGroups.remove(size - 1);
            }
        }
        this.updatePlayableItems();
    }


    /**
     * Enables every group up to and including the first group that still has an unplayed object,
     * and disables all later groups. With g0 fully played, g1 partly played and g2 untouched, g0
     * and g1 are enabled and g2 is disabled. If every object has played, all are enabled. This
     * does nothing when audio is unordered or no objects exist.
     */
    public void updatePlayableItems() {
        if (playInOrder && audioObjectGroups != null) {
            // Loop through the groups till we find the first group that hasn't been fully
            // played through yet. The audio objects in this group and in all previous
            // groups are made playable, and the audio objects in all later groups are
            // disabled.
            
            for (int i = 0; i < audioObjectGroups.size(); i++) {
                List<AudioMediaObject> group = audioObjectGroups.get(i);
                boolean playedAll = true;
                // First loop through the group and find if they've all been played through
                // yet and set them all to playable.
                for (AudioMediaObject audioObject : group) {
                    if (!audioObject.hasPlayed()) {
                        playedAll = false;
                    }
                    audioObject.enablePlayback();
                }
                
                if (!playedAll) {
                    // At least one of the audio object in this group still hasn't been fully
                    // played through so go thought the rest of the groups and disable them.
                    // don't modify this group.
                    for (int j = i + 1; j < audioObjectGroups.size(); j++) {
                        List<AudioMediaObject> groupToDisable = audioObjectGroups.get(j);
                        for (AudioMediaObject audioObject : groupToDisable) {
                            audioObject.disablePlayback();  
                        } // for
                    } // for
                    // All groups have been updated so get out of the method
                    return;
                } // if
            } // for
        } // if
    } // updatePlayableItems()


    /**
     * Does nothing before the first addAudioObject, because that call creates the first group
     * itself. An empty last group is reused rather than followed by another, so repeated calls add
     * at most one group.
     */
    public void newAudioGroup() {
        if (audioObjectGroups != null) {
            // First make sure that the current last group isn't empty. Creating a new
            // group when the last one is empty would be wrong.
            int size = audioObjectGroups.size();
            if ((size == 0) || (audioObjectGroups.get(size - 1).size() != 0)) {
                audioObjectGroups.add(new ArrayList<AudioMediaObject>());
            }
        }
    }


    /**
     * Construction order decides grouping: each object joins whichever group is last at the time
     * it is added.
     */
    public void addAudioObject(AudioMediaObject audioObject) {
        if (audioObjectGroups == null) {
            audioObjectGroups = new ArrayList<List<AudioMediaObject>>();
            audioObjectGroups.add(new ArrayList<AudioMediaObject>());
        }

        // Get the last audio group and add the AudioMediaObject to it
        audioObjectGroups.get(audioObjectGroups.size() - 1).add(audioObject);
    }


    /**
     * Places the specified resource name and audio object in a queue of all the audio
     * objects that are waiting to be played.
     */
    public void enqueue(String resourceName, AudioMediaObject audioObject) {
        // The queue monitor also guards playing and currentItem, which playNext and the listener's
        // next() read and change.
        synchronized (queue) {
            queue.add(new QueueItem(resourceName, audioObject));
        } // synchronized
        
        // Now see if we can play this new audio item
        this.playNext();
        
    } // enqueue()


    /**
     * Plays the specified audio resource. If the wait pane is to be shown, this is done by
     * placing the item in the queue for audio resources that are waiting to be played;
     * otherwise the resource is played right away.
     * 
     * @param resourceName The name of the audio resource to play.
     * @param volume The volume to use when playing the audio resource. This is a floating
     *      point value between 0.0 and 1.0 0.0 will set the volume to completely silent
     *      and 1.0 will set the volume to the maximum volume value supported by the
     *      underlying audio service.
     * @param audioObject The audio object associated with this playback request.
     */
    public void play(String resourceName, float volume, AudioMediaObject audioObject) {

        try {
            // A queued resource always plays at 0.5f, so the volume argument only takes effect on
            // the direct path.
            if (TestResources.getBoolean("showAudioWaitPane")) {
                // Put the sound in the queue for it to be played
                this.enqueue(resourceName, audioObject);

            } else {
                // They want to play the item without the wait pane so just play it
                audioPlayer.play(resourceName, volume);
            }
        } catch (IOException e) {
            TestWizard.logError(e);
            e.printStackTrace();
        }
    } // play()


    /**
     * 	Immediately pauses the specified audio resource, if it is currently being played.
     */

    public void pause(String resourceName) {
        audioPlayer.pause(resourceName);
    } // pause()


    /**
     * Immediately stops the specified audio resource, if it is currently being played.
     */
    public void stop(String resourceName) {
        audioPlayer.stop(resourceName);
    } // stop()


    /**
     * Sets the volume for the specified audio resource to the specified level.
     *
     * @param resourceName The name of the audio resource to set the volume on.
     * @param volume The amount of volume to set it to. This is a floating point value
     *      between 0.0 and 1.0 0.0 will set the volume to completely silent and 1.0
     *      will set the volume to the maximum volume value supported by the underlying
     *      audio service.
     */
    public void setVolume(String resourceName, float volume) {
        audioPlayer.setVolume(resourceName, volume);
    } // setVolume()


    /**
     * Shows the glass pane during the audio playback, provided that it is not already
     * being shown. This pane prevents user activity while any audio resource is being
     * played.
     */
    private void showPlaybackPane() {
        // Wrap this in a Runnable in case this method is called from another thread.
        SwingWorker.invokeAndWait(new Runnable() {
            public void run() {
                // The flag makes repeated calls a no-op while the pane is up. The WaitPane is
                // built once and reused afterwards.
                if (!playbackPaneShown) {
                    // If the playback glass pane is null, create it using the value from
                    // the test wizard's properties.
                    if (transPanel == null) {
                        transPanel = new WaitPane(
                    		TestResources.getString("audioWaitText"), 
                    		TestResources.getString("audioWaitColor"), 
                    		TestResources.getString("audioWaitOpacity"));
                    }
                    
                    TestWizard.getTestWizard().wizardWindow().setGlassPane(transPanel);
                    transPanel.setVisible(true);
                    // Forces a layout so the newly installed glass pane is sized and painted
                    // straight away.
                    transPanel.getRootPane().doLayout();
                    
                    // Disable global shortcuts
                    TestPanelView.getTestPanelView().getShortcutManager().setEnabled(false);
                    
                    playbackPaneShown = true;
                } // if
            } // run()
        });
    } // showPlaybackPane()


    /**
     * Hides the playback pane and restores the default glass pane for the test wizard.
     * This enables user activity that was disabled when playback started.
     */
    private void hidePlaybackPane() {
        // Wrap this in a Runnable in case this method is called from another thread.
        SwingWorker.invokeAndWait(new Runnable() {
            public void run() {
                if (playbackPaneShown) {

                    // A hidden, non-opaque panel replaces the wait pane as the glass pane, so it
                    // no longer blocks input.
                    JPanel defaultPane = new JPanel();
                    defaultPane.setOpaque(false);
                    
                    TestWizard.getTestWizard().wizardWindow().setGlassPane(defaultPane);
                    TestWizard.getTestWizard().wizardWindow().getGlassPane().setVisible(false);
                    
                    if (transPanel != null) {
                        transPanel.setVisible(false);                        
                    }
                                        
                    // Re-enable global shortcuts
                    TestPanelView.getTestPanelView().getShortcutManager().setEnabled(true);

                    playbackPaneShown = false;
                }
            }
        });
    } // hidePlaybackPane()


    /**
     * Start playback on the next audio resource in the queue, if a resource is not
     * currently being played and is still queued. Showing and hiding the playback
     * pane is also handled here accordingly. If no audio resources remain in the queue,
     * the playback pane will be hidden.
     */
    private void playNext() {
        final QueueItem nextItem;

        synchronized (queue) {
            // Only one resource plays at a time. Setting playing inside the lock keeps a
            // concurrent enqueue from starting a second resource. An empty queue leaves the pane
            // as it is.
            if (playing || (queue.size() == 0)) {
                return;
            }

            playing = true;
            nextItem = queue.remove();
            currentItem = nextItem;
            
        } // synchronized

        // Show the glass panel that disables user activity while the audio file
        // is playing.
        this.showPlaybackPane();
        
        // Start playback of the next queue item right away
        try {
            // Add a listener for the next resources that are about to be played.
            audioPlayer.addListener(nextItem.resource, new AudioPlayerListener() {

                public void playbackStarting(String resource) {
                }

                public void playbackStarted(String resource) {
                }

                public void playbackPaused(String resource) {
                }

                public void playbackStopped(String resource) {
                    // Stopped, ended and error events all finish the item the same way, so each
                    // one counts as a play for the media object.
                    this.next();
                }

                public void playbackEnded(String resource) {
                    this.next();
                }

                public void playbackError(String resource, Exception e) {
                    e.printStackTrace();
                    this.next();
                }

                private void next() {

                    // Detaching the listener keeps later events for the same resource name from
                    // advancing the queue again.
                    if (currentItem != null) {
                        audioPlayer.removeListener(currentItem.resource, this);
                    }
                    
                    // This runs before the lock is taken. As a result, the play count and the
                    // enabled groups are updated before the next item starts.
                    nextItem.mediaObject.playbackComplete();
                    
                    playbackFinished();
                } // next()
            });

            audioPlayer.play(nextItem.resource, 0.5f);
        } catch (IOException e) {
            TestWizard.logError(e);
            e.printStackTrace();
            // Moves on to the next queued item after the current one fails to start.
            playbackFinished();
        }
    } // playNext()


    /**
     * Ends the current item: playing is cleared, then the next queued item starts, or the playback
     * pane is hidden when the queue is empty.
     */
    private void playbackFinished() {
        boolean queueEmpty;
        synchronized (queue) {
            // playing is cleared and the queue is checked under one lock. This means
            // an enqueue in between either sees playing false and starts the item
            // itself, or leaves it for the playNext below.
            playing = false;
            queueEmpty = (queue.size() == 0);
            if (queueEmpty) {
                currentItem = null;
            } // if
        } // synchronized
        if (queueEmpty) {
            // Now that playback is finished, and there are no more items
            // in the queue, we no longer need the glass pane to be active.
            // Get this on the UI thread and have it run.
            hidePlaybackPane();
            // No audio are waiting so this method is finished
            return;
        } // if
        
        // There are audio files waiting in the queue to be played, so play
        // the next one.
        playNext();
    } // playbackFinished()


    /**
     * Class for queueing up audio resources to be played later.
     */
    private static class QueueItem {
        /**
         * Immutable pairing of a resource name with the object that is told when its playback
         * completes.
         */
        public final String resource;
        public final AudioMediaObject mediaObject;
        
        public QueueItem(String resource, AudioMediaObject mediaObject) {
            this.resource = resource;
            this.mediaObject = mediaObject;
        }
    } // QueueItem


} // class AudioManager
