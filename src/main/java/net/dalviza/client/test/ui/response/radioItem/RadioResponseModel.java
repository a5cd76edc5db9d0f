package net.dalviza.client.test.ui.response.radioItem;

import java.util.ArrayList;
import java.util.HashMap;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.EncodedResponse;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.eselections.eSelectionOption;
import net.dalviza.eselections.eSelectionOptionGroup;

/**
 * Single-choice item model: the answer is a RadioSelectionSet of option indexes, and feedback
 * attempts count down per item.
 */
public class RadioResponseModel extends ResponseItemModel {

  // whether there are feedback responses to evaluate
  private boolean hasFeedback;
  // number of feedback attempts remaining for this item
  private int feedbackAttemptsRemaining;
  // reference to the view
  private RadioResponseView view;
  // labels of the response options for this item
  private ArrayList<String> responseOptions; 
  //reference to the data item model
  private eSelectionOptionGroup itemModel;
  // the student's current answer selection
  private RadioSelectionSet selection;
  // the student's last feedback selection 
  private RadioSelectionSet lastFeedbackSelection=null;
  // whether student has shown the correct feedback chained response for this item
  private boolean shownCorrectResponseFeedback;
  
  public RadioResponseModel(QuestionOptions options, TestInitializationProperties testInitializationProperties) throws Exception {
    super(options, testInitializationProperties);
    responseOptions = new ArrayList<String>();
    // The feedbackLimit resource must be an integer, or construction fails with
    // NumberFormatException.
    feedbackAttemptsRemaining = Integer.parseInt(TestResources.getString("feedbackLimit"));
    hasFeedback = options.hasFeedback();
    itemModel = options.getOptionGroup();
  }
  
  public void initialize(HashMap<String, String> storedAnswers,
      Page passage, TestInitializationProperties testInitializationProperties, PassageModel passageModel, TestEngine testEngine)
    throws Exception {
    
    String responseString;
    
    super.initialize(storedAnswers, passage, testInitializationProperties, passageModel, testEngine);
       
    // create the responses       
    for(int i = 0; i < questionOptions.getOptionCount(); i++) {
      eSelectionOption resp = questionOptions.getOption(i);
      responseOptions.add(resp.GetLabel());
    }
   
    // Stored answers are keyed by question name and hold labels, e.g. "[B]"; an unknown label
    // throws IllegalArgumentException, and no entry gives an empty selection.
    responseString = storedAnswers.get(questionOptions.getName());
    if(responseString != null)
      selection = new RadioSelectionSet(responseString, responseOptions);
    else
      selection = new RadioSelectionSet(new int[0]);
  }
  
  public void setView(RadioResponseView view) {
    this.view = view;
  }

  public boolean feedbackSelectionChanged() {
    return ! JavaUtil.equals(selection, lastFeedbackSelection);
  }
  
  public void updateFeedbackSelection() {
    // Keeping the reference is enough because setSelection swaps in a new set instead of changing
    // the current one.
    lastFeedbackSelection = selection;
  }

  public String getFeedback() {
    if(selection.getSelectionCount() == 0)
      return null;
    // Only the first selection's feedback is shown, with the correctness marker removed.
    return questionOptions.getFeedback(selection.getSelection(0)).replace("&#0000;","");
  }

  public boolean isCorrectFeedback() {
    if(selection.getSelectionCount() == 0)
      return false;
    String fb = questionOptions.getFeedback(selection.getSelection(0));
    // The marker in an option's feedback flags that option as correct; getFeedback strips it
    // before display.
    if(fb != null && fb.contains("&#0000;"))
      return true;
    else
      return false;
  }
  
  // see if we have responded correctly, so we no longer need to show feedback
  public boolean haveShownCorrectResponseFeedback() {
    return shownCorrectResponseFeedback;
  }
  
  // mark whether correct response feedback has been shown for this item
  public void setShownCorrectResponseFeedback(boolean shown) {
    shownCorrectResponseFeedback = shown;
  }

  /**
   * @return the number of feedback attempts remaining for this item before this attempt is used
   */
  public int useFeedbackAttempt() {
    // Returns the count before decrementing: 3 returns 3 and leaves 2; at 0 it returns 0 and the
    // count never goes negative.
    if(feedbackAttemptsRemaining <= 0)
      return 0;
    return feedbackAttemptsRemaining--;
  }
  
  /**
   * @return the number of feedback attempts remaining for this item
   */
  public int getFeedbackAttemptsRemaining() {
    return feedbackAttemptsRemaining;
  }

  /**
   * @return whether there are feedback attempts remaining for this item
   */
  public boolean hasFeedbackAttemptRemaining() {
    return (feedbackAttemptsRemaining > 0);
  }

  public boolean hasFeedback() {
    return hasFeedback;
  }
  
  /**
   * @return the selection(s) for this item
   */
  public RadioSelectionSet getSelection() {
    return selection;
  }
  
  /**
   * @param selection the selection to set
   */
  public void setSelection(RadioSelectionSet selection) {
    // Only a real change logs, refreshes the view and notifies the engine; initialize and setView
    // must have run first.
    if (!this.selection.equals(selection)) {
      this.selection=selection;
      logQuestionStatus(isAnswered(0), "a");
      view.selectionChanged();
      testEngine.responseChanged(getItemId());
    }
  }

  /**
   * Returns an encoded representation of the student's response.
   *
   * @return an encoded representation of the student's response
   */
  public EncodedResponse getEncodedResponse()
  {
    try
    {
      // Encodes by label in the option group's order; a failure is logged and rethrown unchecked.
      String encodedResponse = selection.toStringFromOptions(questionOptions.getOptionGroup().GetOptionObjects());
      return new EncodedResponse(getItemId(), encodedResponse);
    }
    catch (Exception ex)
    {
      TestWizard.logError(ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Clears the student's response.
   */
  public void clearResponse()
  {
      // Goes through setSelection so clearing also updates the view and engine; it does nothing
      // when already empty.
      setSelection(new RadioSelectionSet(new int[0]));
  }

  public boolean isAnswered(int responseIndex) {
    return ! selection.isEmpty();
  }
  
  // status panel logging  
  public void logQuestionStatus(boolean animate,String text){
    logPanelStatus(animate,"Radio");
  }    

  public String getStemAudio() {
    String retStr = "";

    try {
      retStr = (String)itemModel.GetAttribute("text");
    }
    catch (Exception ex) {
      TestWizard.logError(ex);
      ex.printStackTrace();
    }

    return retStr;
  }

  public String getDistractorAudio() {

    StringBuilder sb = new StringBuilder();

    // Entries read letter, pause, text, pause, with letters from A in option order; a failed text
    // lookup still emits the letter and pauses.
    char optionIndex = 'A';

    for (eSelectionOption option : itemModel.GetOptionObjects()) {
      sb.append(optionIndex).append(".").append("<span class=\"voice_pause\" value=\"medium\" />");
      try {
        Object distractorText = option.GetAttribute("text");

        sb.append(distractorText);
      }
      catch (Exception ex) {
        TestWizard.logError(ex);
        ex.printStackTrace();
      }
      sb.append("<span class=\"voice_pause\" value=\"medium\" />");

      optionIndex++;
    }

    return sb.toString();
  }

}
