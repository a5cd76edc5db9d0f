package net.dalviza.client.test.ui.response;

import java.util.ArrayList;

import net.dalviza.client.screens.testpanel.TestPanelView;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestInitializationProperties;

/**
 * Groups the ResponseItemModels shown on one page, kept in the order addModel received them.
 */
public class SinglePageNestedResponseModel 
{

    ArrayList<ResponseItemModel> models = new ArrayList<ResponseItemModel>();

    /**
     * Constructor to handle item groups.
     * Submodels are added through addModel.
     * @throws Exception 
     */
    public SinglePageNestedResponseModel(QuestionOptions subitems, TestInitializationProperties testProps) throws Exception
    {
    }

    /**
     * Gets whether this is a sample question
     * @return true if sample, false if not
     */
    public boolean isSample() {
        // If the item group contains a single sample question, assume that
        // both questions must be samples.
        if (models.size() > 0)
            return models.get(0).isSample();
        else
            return false;
    }

    /**
     * Gets the ID(s) of the item(s) in the group to display on the status screen
     * @return
     */
    public String getStatusScreenId() {
        // An empty group has an empty status ID.
        if (models.size() == 0)
            return "";

        // Assumes the models have consecutive indexes starting from the first. For example, three
        // items starting at index 2 give "Items 3-5".
        final int firstSampleIndex = models.get(0).getItemIndex();
        if (models.size() == 1) {
            // Use the standard ID generation for one item group entry
            return models.get(0).getStatusScreenId();
        }
        else if (isSample()) {
            // Samples Q - S
            return String.format("Samples %s-%s", 
                    TestPanelView.getSampleName(firstSampleIndex), 
                    TestPanelView.getSampleName(firstSampleIndex + models.size() - 1));
        }
        else {
            // Items 3 - 6
            return String.format("Items %d-%d", 
                    firstSampleIndex + 1, firstSampleIndex + models.size());
        }
    }

    public void addModel(ResponseItemModel model) {
        models.add(model);            
    }

    public void clearResponse()
    {
    }
        
    /**
     * Log the status of all questions
     * @param isComplete
     * @param futureType
     */
    public void logQuestionStatus(boolean isComplete, String futureType)
    {
        // Each sub-model logs its own status with the same arguments.
        for (ResponseItemModel model : models) {
            model.logQuestionStatus(isComplete, futureType);
        }
    }

    /**
     * Gets whether the panel should show the "Clear Answer"
     * button.
     * @return Always false
     */
    protected boolean showClearAnswerButton() {
        return false;
    }
}
