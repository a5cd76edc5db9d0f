package net.dalviza.client.test.ui.response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.logging.Logger;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.testpanel.TestPanelView;
import net.dalviza.client.test.EncodedResponse;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.utilities.java.JavaUtil;

/**
 * Class to encapsulate information related to question items,
 * including: question data, question status, and references to
 * on-demand user interface elements.
 */
public abstract class ResponseItemModel
{

    /** Logger */
    private static Logger logger = Logger.getLogger(ResponseItemModel.class.getName());

    /**
     * Zero-based position taken from the sample or item sequence of the properties, or -1 when
     * there are no properties.
     */
    protected int itemIndex;
    protected TestEngine testEngine;
    protected QuestionOptions questionOptions;
    private Page page;
    
    /**
     * Initializes the model with its page and test engine.
     * @param attributes
     * @param page
     * @param testProperties
     * @param passage
     * @param testEngine
     * @throws Exception
     */
    public void initialize(HashMap<String, String> attributes, Page page, TestInitializationProperties testProperties, PassageModel passage, TestEngine testEngine) throws Exception 
    {
       
        // page must be set before isBookmarked, isViewed, isAccessible or getPassageModel is
        // called, since those read it directly.
        this.page = page;
        this.testEngine = testEngine;
    }
    
    public boolean isSample() 
    {
        return questionOptions.isSample();
    }
    
    public int getItemIndex()
    {
    	return itemIndex;
    }
    
    public String getItemId() 
    {
        return questionOptions.getItemId();
    }
    
    public Page getPage()
    {
    	return this.page; 
    }

    /**
     * Gets a list of possible status IDs. The order is predetermined, and used
     * with the EncodedResponse status in an order (low to high) to determine the
     * status of a question item when multiple texts are part of the same component.
     * @return All of the possible status IDs for this item.
     */
    public String[] getStatusIds() 
    {
        // A plain model has exactly one status ID, which matches getStatusIdCount.
        return new String[] { getStatusScreenId() };
    }
    
    /**
     * Gets the number of possible status IDs. This method exists for convenience. 
     * @return
     */
    public int getStatusIdCount()
    {
        // Must equal getStatusIds().length. A subclass that returns more IDs has to override both.
        return 1;
    }
    
    /**
     * Gets the ID to display on the status screen for this question item
     * This method is protected so that overriding classes may obtain the data.
     * @return
     */
    protected String getStatusScreenId() {
        // EITHER:
        //   "Sample " followed by the sample name
        //   OR
        //   the one-based item number
        // (based on whether this is a sample)
        if (questionOptions.isSample()) {
            return "Sample " + TestPanelView.getSampleName(itemIndex);
        }
        // Items show a one-based number, so index 0 is shown as "1".
        return Integer.toString(itemIndex + 1);
    }
    
    public QuestionOptions getQuestionOptions() {
        return questionOptions;
    }
    
    public boolean isBookmarked() {
        return page.isBookmarked();
    }

    public boolean isViewed() {
        return page.isViewed();
    }

    public boolean isAccessible() {
        return page.isAccessible();
    }

    /**
     * Gets passage model
     */
    public PassageModel getPassageModel() {
        return page.passage.getModel();
    }

    //
    // Implementation methods
    //
    
    /**
     * Constructor. Takes the next sample or item index from the properties,
     * or -1 if there are no properties.
     */
    public ResponseItemModel(QuestionOptions qo, TestInitializationProperties properties) 
    {
        questionOptions = qo;

        // Samples and items draw their indexes from separate sequences in the properties.
        if (properties != null) {
            if (qo.isSample()) {
                itemIndex = properties.getNextSampleIndex();
            } else {
                itemIndex = properties.getNextItemIndex();
            }
        } else {
            // With no properties a non-sample item's status ID becomes "0", because -1 + 1 = 0.
            itemIndex = -1;
        }
    }

    /**
     * Clears the response(s) and updates the item status.
     */
    public abstract void clearResponse() ;

    /** Gets this item's encoded response. */
    public abstract EncodedResponse getEncodedResponse();
    
    /**
     * Gets whether the response field at the given index is answered.
     * @param indexOrRespFieldName the zero-based index of the field 
     * @return true if the response field is answered
     */
    public abstract boolean isAnswered(int indexOrRespFieldName) ;

    /**
     * Log the status of the selections so that the result
     * will display properly on the Status screen.
     * @param isComplete Indicates the completeness.
     * @param futureType The ID of what to replace the complete with.
     */
    public abstract void logQuestionStatus(boolean isComplete, String futureType);
    
    /**
     * Logs the current status information for the item.
     * This method is protected so that overriding classes may obtain the data.
     * @param isAnswered true if the question is answered
     * @param futureId type ID written to the log
     */
    protected void logPanelStatus(boolean isAnswered, String futureId)
    {
        if (isAnswered)
        {
            // For example, item index 2 with futureId "X" logs "3 - Type X: Question answered."
            JavaUtil.logInfo(logger, getStatusScreenId() + " - Type "
                + futureId + ": Question answered.");
        }
        else
        {
            JavaUtil.logInfo(logger, getStatusScreenId() + "- Type "
                + futureId + ": Answer cleared.");
        }
    }
    
    public static String getEncodedValue(String text, String encoding) 
    {
        // Wrap everything in a URLEncoder
        try {
            // For example, "a b&c" in UTF-8 becomes "a+b%26c". On an unsupported encoding the
            // error is logged and the text is returned unencoded.
            text = URLEncoder.encode(text, encoding);
        } catch (UnsupportedEncodingException e) {
            TestWizard.logError(e);
        }
        return text;
    }
    
    /**
     * Gets the stem audio.
     * @return Stem audio, empty by default
     */
    public String getStemAudio()
    {
        // Default audio return for base response model which does not have audio
        return "";
    }

    /**
     * Gets the distractor audio. 
     * @return Distractor audio, empty by default
     */
    public String getDistractorAudio()
    {
        // Default audio return for base response model which does not have audio
        return "";
    }
    
    
    public String obtainName() {
        return questionOptions.getName();
    }

    public boolean showClearAnswerButton()
    {
        // Read on every call. A missing setting, or any value other than "true" (case ignored),
        // gives false.
        return Boolean.parseBoolean(TestResources.getString("showClearButton"));
    }

}
