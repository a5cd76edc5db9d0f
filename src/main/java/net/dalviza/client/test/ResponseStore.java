/*
 * Keeps a test taker's answers, the time spent on each item, the time left and the last item
 * viewed in memory, and uploads them to the server as a "responses" XML document. Callers record
 * state through the setters. sendResponses runs on a worker thread and compares each answer with
 * the last value the server accepted, so it sends only changed answers, plus audio and the last
 * item viewed when those changed; pausing or completing the test also sends the elapsed times and
 * the time left. saveResponseBackup builds a full snapshot through a separate server call. The
 * responses map is the lock for the in-memory state, and processingResponses is the lock that lets
 * only one send batch run at a time.
 */
package net.dalviza.client.test;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import net.dalviza.client.ServerInterface;
import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.SwingWorker;
import net.dalviza.client.utilities.event.Task;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.TimeSpan;
import net.dalviza.client.utilities.java.TryRunnable;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.media.MediaNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResponseStore  {
    private static final Logger logger = Logger.getLogger(ResponseStore.class.getName());
    /**
     * Latest answer per item id as set by the UI; this map is also the monitor guarding timeSpent,
     * timeLeft and lastItemViewed.
     */
    private HashMap<String, String> responses;
    /**
     * Answer per item id as last accepted by the server; an item is sent again only when its entry
     * here is missing or differs from responses.
     */
    private HashMap<String, String> sentResponses;
    /**
     * Batch of item answers waiting to be sent; it keeps its entries after a failed send so the
     * next send retries them, and its monitor lets only one send run at a time.
     */
    private HashMap<String, String> processingResponses;
    /**
     * Accumulated seconds per item id, sent only when pausing or completing and in backups.
     */
    private HashMap<String, TimeSpan> timeSpent;
    private TimeSpan timeLeft;
    private String lastItemViewed = null;
    /**
     * Last item viewed value the server has accepted, compared against lastItemViewed to decide
     * whether to send it again.
     */
    private String lastItemViewedSent = null;
    private MediaNode rootMediaNode;
    /**
     * Serialized audio XML as last sent, or null when there were no media files; used to detect
     * audio changes between sends.
     */
    private String audioStorageString;
    private ServerInterface serverInterface;
    private ProfileProperties profileProperties;
    private SessionResources sessionResources;
    private TestOptions testOptions;
    private byte testType;
    private boolean isSurvey;
    /**
     * False while a send worker runs, so routine sends requested meanwhile are skipped instead of
     * queued.
     */
    private boolean executeSendResponse = true;
    /**
     * Set once a pause or completion send starts, after which routine sends exit without sending
     * anything.
     */
    private boolean stop = false;
    
    
    /**
     * Null responses or timeSpent maps become empty maps, and both are copied, so the caller's
     * maps are not shared; sessionResources must be non-null.
     */
    public ResponseStore(ServerInterface serverInterface, ProfileProperties profileProperties, SessionResources sessionResources, TestOptions testOptions, byte testType, boolean isSurvey,
            HashMap<String,String> responses, HashMap<String,TimeSpan> timeSpent, TimeSpan timeLeft, MediaNode rootMediaNode) {
        if(responses == null)
            responses = new HashMap<String,String>();
        
        if(timeSpent == null)
            timeSpent = new HashMap<String,TimeSpan>();
        
        this.serverInterface = serverInterface;
        this.profileProperties = profileProperties;
        this.testOptions = testOptions;
        this.sessionResources = sessionResources;
        this.testType = testType;
        this.isSurvey = isSurvey;
        this.responses = new HashMap<String,String>(responses);
        // Seeding sentResponses with the initial answers marks them as already on the server, so
        // the first send includes only answers changed after construction.
        sentResponses = new HashMap<String,String>(responses);
        processingResponses = new HashMap<String,String>();
        this.timeSpent = new HashMap<String,TimeSpan>(timeSpent);
        lastItemViewed = sessionResources.getLastItemViewed();
        lastItemViewedSent = sessionResources.getLastItemViewed();
        this.timeLeft = timeLeft;
        
        this.rootMediaNode = rootMediaNode;
    }
    
    /**
     * An empty or null answer for an item with no entry yet is ignored, but an existing item can
     * be overwritten with empty or null and that change will be sent.
     */
    public void setResponse(String itemId, String response) {
        synchronized(responses) {
            if((response == null || response.equals("")) && !responses.containsKey(itemId))
                return;
            
            responses.put(itemId, response);
        }
    }
    
    /**
     * Takes the locks in the same order as the send worker, so it waits for any send in progress;
     * it stores the value as already sent, so it is not uploaded unless changed later.
     */
    public void setInitialResponse(String itemId, String response) {
        synchronized(processingResponses) {
            synchronized(responses) {
                responses.put(itemId, response);
                sentResponses.put(itemId, response);
            }
        }
    }
    
    /**
     * Adds the new time to any earlier total for the item; an item with no entry starts from 0
     * seconds.
     */
    public void addTimeSpentOnItem(String itemId, TimeSpan time) {
        synchronized(responses) {
            TimeSpan timeSpentOnItem = timeSpent.get(itemId);
            double prevSeconds = (timeSpentOnItem != null ? timeSpentOnItem.getTotalSeconds() : 0);
            // For example, 1.231 s rounds up to 1.24 s; with a previous total of 2.0 s the new
            // total is 3.24 s.
            double currentSeconds = new BigDecimal(time.getTotalSeconds()).setScale(2, RoundingMode.UP).doubleValue();     // round to 2 digits to prevent inaccurate representations of decimals caused by floating point
            double seconds = prevSeconds + currentSeconds;
            
            // Seconds are multiplied by 10,000,000 before building the TimeSpan, so 3.24 s becomes
            // roughly 32,400,000 units; the cast to long drops any fraction.
            timeSpent.put(itemId, new TimeSpan((long)(seconds * 1000*1000*10)));
        }
    }
    
    public void setTimeLeft(TimeSpan timeLeft) {
        synchronized(responses) {
            this.timeLeft = timeLeft;
        }
    }
    
    public void setLastItemViewed(String itemViewed) {
        synchronized(responses) {
            lastItemViewed = itemViewed;
        }
    }
    
    /**
     * Records the current audio XML as the baseline; without this call the baseline stays null, so
     * the first send treats any existing audio as changed.
     */
    public void initialize() {
        audioStorageString = generateAudioStorageString(generateAudioStorageElement(XmlUtil.newDocument()));
    }
    
    /**
     * Returns a task that completes when the worker finishes, with an error set when the server
     * rejects the send; completeTest or pausingTest forces a send even when nothing changed.
     */
    public Task<?> sendResponses(final boolean completeTest, final boolean pausingTest) {
        // A routine send requested while another is running returns an already empty task and
        // sends nothing; pause and complete sends are never skipped here.
        if(!executeSendResponse && !pausingTest && !completeTest)
            return Task.createEmptyTask("Send responses task <empty>");
        
        final Task sendResponseTask = Task.create("Send responses task");
        SwingWorker.invokeOnWorker("Send responses", new TryRunnable() {
            @Override
            public void run() {
                synchronized(processingResponses) {
                    try {
                        // After a pause or completion send has started, later routine sends stop
                        // here; the finally block still resets the flag and completes the task.
                        if(stop && !completeTest && !pausingTest)
                            return;
                        
                        if(completeTest || pausingTest)
                            stop = true;
                        
                        // Cleared while this worker runs so sendResponses skips overlapping
                        // routine sends; reset in the finally block.
                        executeSendResponse = false;
                        
                        HashMap<String, TimeSpan> timeSpentClone = null;
                        TimeSpan timeLeftClone = null;
                        String lastItemViewedClone = null;
                        
                        synchronized(responses) {
                            String itemId, response, sent;
                            for(Iterator iter = responses.keySet().iterator(); iter.hasNext();) {
                                itemId = (String)iter.next();
                                response = responses.get(itemId);
                                sent = sentResponses.get(itemId);
                                // Adds each item that was never sent or whose answer differs from
                                // the sent value, and removes items left over from a failed send
                                // whose answer now matches again.
                                if(itemId == null || sent == null || !JavaUtil.equals(response, sent))
                                    processingResponses.put(itemId, response);
                                else
                                    processingResponses.remove(itemId);
                            }
                            
                            if(pausingTest || completeTest) {
                                // The times are copied only for pause or completion sends, the
                                // only case that writes them, so the XML can be built after the
                                // responses lock is released.
                                timeSpentClone = new HashMap<String, TimeSpan>(timeSpent);
                            }
                            
                            timeLeftClone = timeLeft;
                            lastItemViewedClone = lastItemViewed;
                        }
                        
                        // Audio XML is generated outside the responses lock, and its string form
                        // is compared with the last sent string to detect changes.
                        Document xmlDom = XmlUtil.newDocument();
                        Element audioStorage = generateAudioStorageElement(xmlDom);
                        String audioStorageStringClone = generateAudioStorageString(audioStorage);
                        
                        boolean audioChanged = !JavaUtil.equals(audioStorageString, audioStorageStringClone);
                        boolean lastItemViewedChanged = !JavaUtil.equals(lastItemViewedClone, lastItemViewedSent);
                        
                        // return if no responses changed since last time
                        if(processingResponses.isEmpty() && !completeTest && !pausingTest && !audioChanged && !lastItemViewedChanged) {
                            JavaUtil.logInfo(logger, "No new responses found. So didn't send any responses.");
                            return;
                        }
                        
                        // From here on, responses names the XML root element, not the answer map
                        // field.
                        Element responses = XmlUtil.createRootElement(xmlDom, "responses");
                        
                        Element session = XmlUtil.createElement(responses, "session");
                        XmlUtil.createAttribute(session, "id", profileProperties.getSessionId());
                        XmlUtil.createAttribute(session, "testuserformpartid", sessionResources.getTestUserFormPartId());
                        
                        // A completion send also writes a disable element carrying the session's
                        // part id.
                        if(completeTest) {
                            Element disabledPart = XmlUtil.createElement(responses, "disable");
                            XmlUtil.createAttribute(disabledPart, "partxml", sessionResources.getPartId());
                        }
                        
                        Iterator iter = processingResponses.entrySet().iterator();
                        Map.Entry entry;
                        for(int i = 0; i < processingResponses.size(); i++) {
                            entry = (Map.Entry)iter.next();
                            Element item = XmlUtil.createElement(responses, "item");
                            XmlUtil.createAttribute(item, "id", (String)entry.getKey());
                            XmlUtil.createAttribute(item, "response", (String)entry.getValue());
                        }
                        
                        // The last item viewed is written only when it changed and testType is 0,
                        // but lastItemViewedSent is updated after any successful send in which it
                        // changed.
                        if(lastItemViewedChanged && testType == 0) {
                            Element lastViewedItem = XmlUtil.createElement(responses, "last_item_viewed");
                            XmlUtil.createAttribute(lastViewedItem, "item", lastItemViewedClone);
                        }
                        
                        if(completeTest || pausingTest) {
                            // save the elapsed times
                            Element time = XmlUtil.createElement(responses, "time");
                            addElapsedTimeXml(timeSpentClone, time);
                            
                            // save the time left
                            if(testType == 0 && testOptions.useTimer()) {
                                int hours = timeLeftClone.getHours();
                                int minutes = timeLeftClone.getMinutes();
                                int seconds = timeLeftClone.getSeconds();
                                
                                Element timeLeftXml = XmlUtil.createElement(responses, "time_left");
                                // Fields are written without zero padding, so 1 h 5 min 9 s
                                // becomes "1:5:9".
                                XmlUtil.createAttribute(timeLeftXml, "time", String.format("%d:%d:%d", hours, minutes, seconds));
                            }
                        }
                        
                        // The audio element was created in this document but not attached, so it
                        // is appended under the root only when it changed and exists.
                        if(audioChanged && audioStorageStringClone != null)
                            responses.appendChild(audioStorage);
                        
                        try {
                            String method = (isSurvey ? "insertSurveyResponse" : "insertResponse");
                            String responseString = XmlUtil.toString(responses);
                            responseString = XmlUtil.stripXmlDeclaration(responseString);
                            
                            // The last argument is true for pause and completion sends; the survey
                            // flag selects the method name passed to the server interface.
                            serverInterface.sendResponse(responseString, profileProperties.getSessionId(), sessionResources.getTestUserFormPartId(), method, completeTest || pausingTest);
                            
                            if(lastItemViewedChanged)
                                lastItemViewedSent = lastItemViewedClone;
                            
                            String itemId, response;
                            // Only after the server call returns are the sent answers recorded as
                            // accepted and the batch cleared, so a failure leaves the batch for
                            // the next send.
                            for(Iterator iter2 = processingResponses.keySet().iterator(); iter2.hasNext();) {
                                itemId = (String)iter2.next();
                                response = processingResponses.get(itemId);
                                sentResponses.put(itemId, response);
                            }
                            processingResponses.clear();
                            
                            audioStorageString = audioStorageStringClone;
                        }
                        catch(ServerInterface.SendResponseException e) {
                            TestWizard.logError(e);
                            sendResponseTask.setError(e);
                        }
                    }
                    finally {
                        // Runs on every exit path, including the early returns, so later routine
                        // sends are allowed again and waiting callers see the task complete.
                        executeSendResponse = true;
                        sendResponseTask.setComplete();
                    }
                }
            }
        });
        
        return sendResponseTask;
    }
    
    /**
     * Builds the xml of all current responses, elapsed times, time left and audio
     * and passes it to the server interface to be saved as a response backup.
     **/
    public Task<?> saveResponseBackup() {
        // Unlike sendResponses, this sends every current answer, always includes the elapsed
        // times, and takes no processingResponses lock, so it can run alongside a send without
        // touching the sent or pending state.
        final Task saveResponseTask = Task.create("Save response backup task");
        SwingWorker.invokeOnWorker("Save responses", new TryRunnable() {
            @Override
            public void run() {
                // make a copy of the cached responses
                HashMap<String, String> cachedResponsesClone = new HashMap<String, String>();
                try {
                    HashMap<String, TimeSpan> timeSpentClone = null;
                    TimeSpan timeLeftClone = null;
                    String lastItemViewedClone = null;
                    
                    // The answers, times, time left and last item viewed are copied under the
                    // responses lock so the XML is built from one consistent snapshot.
                    synchronized(responses) {
                        String itemId;
                        for(Iterator iter = responses.keySet().iterator(); iter.hasNext();) {
                            itemId = (String)iter.next();
                            cachedResponsesClone.put(itemId, responses.get(itemId));
                        }
                        
                        timeSpentClone = new HashMap<String, TimeSpan>(timeSpent);
                        timeLeftClone = timeLeft;
                        lastItemViewedClone = lastItemViewed;
                    }
                    
                    Document xmlDom = XmlUtil.newDocument();
                    Element audioStorage = generateAudioStorageElement(xmlDom);
                    String audioStorageStringClone = generateAudioStorageString(audioStorage);
                    
                    // add responses to element
                    Element responses = XmlUtil.createRootElement(xmlDom, "responses");
                    
                    Element session = XmlUtil.createElement(responses, "session");
                    XmlUtil.createAttribute(session, "id", profileProperties.getSessionId());
                    XmlUtil.createAttribute(session, "testuserformpartid", sessionResources.getTestUserFormPartId());
                    
                    Iterator iter = cachedResponsesClone.entrySet().iterator();
                    Map.Entry entry;
                    for(int i = 0; i < cachedResponsesClone.size(); i++) {
                        entry = (Map.Entry)iter.next();
                        Element item = XmlUtil.createElement(responses, "item");
                        XmlUtil.createAttribute(item, "id", (String)entry.getKey());
                        XmlUtil.createAttribute(item, "response", (String)entry.getValue());
                    }
                    
                    // For testType 0 the last item viewed is always written here, whether or not
                    // it changed.
                    if(testType == 0) {
                        Element lastViewedItem = XmlUtil.createElement(responses, "last_item_viewed");
                        XmlUtil.createAttribute(lastViewedItem, "item", lastItemViewedClone);
                    }
                    
                    // save the elapsed times
                    Element time = XmlUtil.createElement(responses, "time");
                    addElapsedTimeXml(timeSpentClone, time);
                    
                    // save the time left
                    if(testType == 0 && testOptions.useTimer()) {
                        int hours = timeLeftClone.getHours();
                        int minutes = timeLeftClone.getMinutes();
                        int seconds = timeLeftClone.getSeconds();
                        
                        Element timeLeft = XmlUtil.createElement(responses, "time_left");
                        XmlUtil.createAttribute(timeLeft, "time", String.format("%d:%d:%d", hours, minutes, seconds));
                    }
                    
                    // Audio is attached whenever media files exist; the audio baseline used by
                    // sendResponses is not updated here.
                    if(audioStorageStringClone != null)
                        responses.appendChild(audioStorage);
                    
                    String responseString = XmlUtil.toString(responses);
                    responseString = XmlUtil.stripXmlDeclaration(responseString);
                    
                    serverInterface.saveResponseBackup(responseString);
                }
                finally {
                    // The task is marked complete even when building or saving throws; such
                    // exceptions propagate out of run and no error is set on the task.
                    saveResponseTask.setComplete();
                }
            }
        });
        
        
        return saveResponseTask;
    }
    
    /**
     * Asks the server interface to clean up the response backup files
     **/
    public void cleanupResponseBackupFiles() {
        serverInterface.cleanupResponseBackupFiles();
    }
    
    /**
     * Adds all the items' time spent info to the passed in element
     * <br>returns the same info as an xml string
     * @param timeSpan - map of the item id and it's time spent
     */
    protected String addElapsedTimeXml(HashMap<String,TimeSpan> timeSpan, Element element) {
        StringBuffer buffer   = new StringBuffer();
        
        for(Map.Entry<String, TimeSpan> entry : timeSpan.entrySet()){
            String response = entry.getKey();
            Element responseElement = XmlUtil.createElement(element, "item");
            XmlUtil.createAttribute(responseElement, "id", response);
            // Each entry becomes an item element whose text is the total seconds from
            // Double.toString, for example "3.24".
            XmlUtil.createText(responseElement, Double.toString(entry.getValue().getTotalSeconds()));
          
             
             buffer.append("<item id=\""+response+"\">" + Double.toString(entry.getValue().getTotalSeconds()) +"</item>");
        }
        
        return buffer.toString();
    }
    
    /**
     * Returns null for a null element, which happens when there are no media files, and otherwise
     * the XML text without its declaration.
     */
    public String generateAudioStorageString(Element audioStorage) {
        if(audioStorage == null)
            return null;
        
        String audioStorageString = XmlUtil.toString(audioStorage);
        return XmlUtil.stripXmlDeclaration(audioStorageString);
    }
    
    /**
     * Returns null when the root media node holds no files; otherwise it returns an "audio"
     * element created in the given document but not attached to it, so the caller decides where it
     * goes.
     */
    public Element generateAudioStorageElement(Document xmlDom) {
        if(rootMediaNode.getMediaFileCount() == 0)
            return null;
        
        Element audioStorage = xmlDom.createElement("audio");
        rootMediaNode.save(audioStorage);
        return audioStorage;
    }
}
