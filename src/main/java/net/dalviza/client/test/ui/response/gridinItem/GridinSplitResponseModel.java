/*
 * Model for a grid-in question split into two answers, a and b, each with its own status id and
 * its own key in the encoded response. initialize derives both status ids, takes the keys from the
 * labels of the first two options, and splits the saved value at the first bar into the two
 * answers. setResponse compares each half, logs only the halves that changed, and notifies the
 * test engine once per call.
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

public class GridinSplitResponseModel extends ResponseItemModel {

	private String response1;
	private String response2;
	private String response;
	private String responseID1;
	private String responseID2;
	private String statusScreenItemNumbera;
	private String statusScreenItemNumberb;
	GridinSplitResponseView view;

	public GridinSplitResponseModel(QuestionOptions questionOptions, TestInitializationProperties testProperties)
			throws Exception {
		super(questionOptions, testProperties);
	}

	public void setView(GridinSplitResponseView view) {
		this.view = view;
	}

	public void initialize(HashMap<String, String> responseMap, Page page, TestInitializationProperties testProperties,
			PassageModel modelPassage, TestEngine engine) throws Exception {
		super.initialize(responseMap, page, testProperties, modelPassage, engine);
		String statusScreenId = getStatusScreenId();
		// Sample items get a spaced suffix: status id 7 becomes 7 (a) and 7 (b), otherwise 7a and
		// 7b.
		if (isSample()) {
			statusScreenItemNumbera = statusScreenId + " (a)";
			statusScreenItemNumberb = statusScreenId + " (b)";
		} else {
			statusScreenItemNumbera = statusScreenId + "a";
			statusScreenItemNumberb = statusScreenId + "b";
		}
		// Requires at least two options; their labels key the two values in getEncodedResponse.
		responseID1 = questionOptions.getOption(0).GetLabel();
		responseID2 = questionOptions.getOption(1).GetLabel();
		// Get saved response
		response = JavaUtil.value(responseMap.get(questionOptions.getName()), "");
		if(response==null||response.equals("")){
			response1="";
			response2="";
		} else {
			// The stored form is first|second, split at the first bar: 12|3.5 gives 12 and 3.5,
			// and a|b|c gives a and b|c.
			int split = response.indexOf("|");
			response1 = response.substring(0, split);
			response2 = response.substring(split + 1);
		}
	}

	@Override
	public EncodedResponse getEncodedResponse() {
		EncodedResponse encoded = new EncodedResponse();
		encoded.addValue(responseID1, response1);
		encoded.addValue(responseID2, response2);
		return encoded;
	}

	@Override
	public boolean isAnswered(int fieldNum) {
		if (fieldNum == 0)
			return !response1.equals("");
		else
			return !response2.equals("");
	}
	
	@Override
	public String[] getStatusIds(){
		return new String[]{
				statusScreenItemNumbera,
				statusScreenItemNumberb};
	}
	
	/**
	 * Must match the length of the array returned by getStatusIds.
	 */
	@Override
	public int getStatusIdCount(){
		return 2;
	}

	@Override
	public void clearResponse() {
		view.clearResponse();
		view.saveResponse();
	}
	
	public void setResponse(String value1, String value2) {
		boolean changed1 = !response1.equals(value1);
		boolean changed2 = !response2.equals(value2);
		// Both halves are stored before logging, so isAnswered reads the new values.
		if (changed1 || changed2) {
			response1 = value1;
			response2 = value2;
			if (changed1) {
				// Log answer status
				logQuestionStatus(isAnswered(0), "a");
			}
			if (changed2) {
				// Log answer status
				logQuestionStatus(isAnswered(1), "b");
			}
			// Notify listeners that the response changed
			testEngine.responseChanged(getItemId());
		}
	}
	
	public String getResponse1(){
		return response1;
	}
	
	public String getResponse2(){
		return response2;
	}

	@Override
	public void logQuestionStatus(boolean isAnswered, String logKey) {
		// Log key a or b becomes GridinSplit-a or GridinSplit-b, which tells the two halves apart.
		logPanelStatus(isAnswered, "GridinSplit-" + logKey);
	}

}
