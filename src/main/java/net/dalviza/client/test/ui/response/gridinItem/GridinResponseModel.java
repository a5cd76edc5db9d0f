/*
 * Model for a single grid-in answer held as one string. initialize loads the saved text for the
 * question name, the view pushes edits through setResponse, and getEncodedResponse reports the
 * text under the item id. setResponse acts only on a real change: it logs the answered status and
 * tells the test engine. Clearing is handed to the view so that the emptied field flows back
 * through the same path.
 */
package net.dalviza.client.test.ui.response.gridinItem;

import java.util.HashMap;

import net.dalviza.client.test.EncodedResponse;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.utilities.java.JavaUtil;

public class GridinResponseModel extends ResponseItemModel {

	private String response;
	GridinResponseView view;

	public GridinResponseModel(QuestionOptions questionOptions, TestInitializationProperties testProperties) {
		super(questionOptions, testProperties);
	}

	public void setView(GridinResponseView view) {
		this.view = view;
	}

	public void initialize(HashMap<String, String> responseMap, Page page, TestInitializationProperties testProperties,
			PassageModel modelPassage, TestEngine engine) throws Exception {
		super.initialize(responseMap, page, testProperties, modelPassage, engine);
		// A missing saved answer becomes the empty string, which isAnswered treats as unanswered;
		// response stays null until this runs.
		response = JavaUtil.value(responseMap.get(questionOptions.getName()), "");
	}

	public String[] obtainItemIds(){
		return new String[] { getStatusScreenId() };
	}

	@Override
	public boolean isAnswered(int number) {
		return response.length() != 0;
	}

	@Override
	public void clearResponse() {
		// Clear before save, so the empty field text is what reaches setResponse.
		view.clearResponse();
		view.saveResponse();
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String value) {
		if (!response.equals(value)) {
			response = value;
			// Log answer status
			logQuestionStatus(isAnswered(0), "a");
			// Notify listeners that the response changed
			testEngine.responseChanged(getItemId());
		}
	}

	@Override
	public EncodedResponse getEncodedResponse() {
		return new EncodedResponse(getItemId(), response);
	}

	@Override
	public void logQuestionStatus(boolean isAnswered, String logKey) {
		logPanelStatus(isAnswered, "Gridin");
	}

}
