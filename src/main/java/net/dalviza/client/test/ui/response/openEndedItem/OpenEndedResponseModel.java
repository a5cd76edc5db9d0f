/*
 * Holds the single free-text answer of an open-ended item as a string, read at initialize from the
 * saved response set under the question's name. The view writes edits in through setResponse,
 * which reports real changes to the status log and the test engine. clearResponse goes through the
 * view, so the panel and the stored string are cleared together.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.util.HashMap;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.EncodedResponse;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.utilities.java.JavaUtil;

public class OpenEndedResponseModel extends ResponseItemModel {

	private String response;

	OpenEndedResponseView view;

	public OpenEndedResponseModel(QuestionOptions questionOptions,
			TestInitializationProperties initProperties) throws Exception {
		super(questionOptions, initProperties);

	}

	public void setView(OpenEndedResponseView view) {
		this.view = view;
	}

	public void initialize(HashMap<String, String> responseSet,
			Page parentPage, TestInitializationProperties initProperties,
			PassageModel passageModel, TestEngine testEngine)
			throws Exception {
		super.initialize(responseSet, parentPage, initProperties, passageModel,
				testEngine);
		// initialize must run before isAnswered or setResponse, which call equals on response.
		response = JavaUtil.value(responseSet.get(questionOptions.getName()),
				"");
	}

	/**
	 * There is one part only, so idx is ignored.
	 */
	public boolean isAnswered(int idx) {
		return !response.equals("");
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		// Identical text is a no-op, so the engine and the status log see only real edits.
		if (!this.response.equals(response)) {
			this.response = response;
			logQuestionStatus(isAnswered(0), "a");
			testEngine.responseChanged(getItemId());
		}
	}

	public EncodedResponse getEncodedResponse() {
		return new EncodedResponse(getItemId(), response);
	}

	public void clearResponse() {
		// Clears the panel first, then saves its now-empty text back through setResponse, which
		// logs the change and notifies the engine.
		view.clearResponse();
		view.saveResponse();
	}
	
	public void logQuestionStatus(boolean answered, String questionSubPart) {
		// questionSubPart is ignored, and every call is logged as "OpenEnded".
		logPanelStatus(answered,"OpenEnded");
	}

	public boolean showClearAnswerButton() {
		return TestResources.getBoolean("showOEClearButton");
	}

}
