/*
 * Keeps a graph item's answer as one string, read from the stored response map by the question's
 * name in initialize and replaced through setResponse when the view saves. A changed string logs
 * the panel status and notifies the engine; an unchanged one does nothing. Clearing goes through
 * the view. So setView and initialize must both run before clearResponse, isAnswered or
 * setResponse.
 */
package net.dalviza.client.test.ui.response.graphItem;

import java.util.HashMap;

import net.dalviza.client.test.EncodedResponse;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.utilities.java.JavaUtil;

/**
 * Graph item model: the answer is the graph's response string, as GraphResult writes it.
 */
public class GraphResponseModel extends ResponseItemModel {

	private String response;
	private GraphResponseView view;

	public GraphResponseModel(QuestionOptions questionOptions, TestInitializationProperties testProperties) {
		super(questionOptions, testProperties);
	}

	public void setView(GraphResponseView view) {
		this.view = view;
	}

	public void initialize(HashMap<String, String> responseMap, Page page, TestInitializationProperties testProperties,
			PassageModel modelPassage, TestEngine engine) throws Exception {
		super.initialize(responseMap, page, testProperties, modelPassage, engine);
		response = JavaUtil.value(responseMap.get(questionOptions.getName()), "");
	}

	@Override
	public boolean isAnswered(int number) {
		// The number argument is ignored; any non-empty string counts as answered.
		return response.length() != 0;
	}

	@Override
	public void clearResponse() {
		// The view first empties the plotter, then saveResponse copies the plotter's now-empty
		// string back through setResponse.
		view.clearResponse();
		view.saveResponse();
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String value) {
		if (!response.equals(value)) {
			response = value;
			logQuestionStatus(isAnswered(0), "a");
			testEngine.responseChanged(getItemId());
		}
	}

	@Override
	public EncodedResponse getEncodedResponse() {
		return new EncodedResponse(getItemId(), response);
	}

	@Override
	public void logQuestionStatus(boolean isAnswered, String logKey) {
		// logKey is not used; the status is always logged under "Graph".
		logPanelStatus(isAnswered, "Graph");
	}
}
