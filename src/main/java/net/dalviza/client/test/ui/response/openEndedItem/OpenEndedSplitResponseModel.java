/*
 * Holds a two-part open-ended answer that is saved as one string with both parts and their option
 * labels in it. initialize splits that string into response1 and response2, while
 * getEncodedResponse sends them as two values keyed by the labels. Each part has its own
 * status-screen id, and setResponse logs each changed part on its own but notifies the engine
 * once.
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

public class OpenEndedSplitResponseModel extends ResponseItemModel {

	private String responseID1;
	private String responseID2;
	private String statusScreenItemNumbera;
	private String statusScreenItemNumberb;

	private String response1;
	private String response2;

	OpenEndedSplitResponseView view;

	public OpenEndedSplitResponseModel(QuestionOptions questionOptions,
			TestInitializationProperties initProperties) throws Exception {
		super(questionOptions, initProperties);

	}

	public void setView(OpenEndedSplitResponseView view) {
		this.view = view;
	}

	public void initialize(HashMap<String, String> responseSet,
			Page parentPage, TestInitializationProperties initProperties,
			PassageModel passageModel, TestEngine testEngine)
			throws Exception {
		super.initialize(responseSet, parentPage, initProperties, passageModel,
				testEngine);
		// Example: a base id "7" gives "7a" and "7b", or "7 (a)" and "7 (b)" for a sample item.
		String baseStatusID = getStatusScreenId();
		if (isSample()) {
			statusScreenItemNumbera = baseStatusID + " (a)";
			statusScreenItemNumberb = baseStatusID + " (b)";
		} else {
			statusScreenItemNumbera = baseStatusID + "a";
			statusScreenItemNumberb = baseStatusID + "b";
		}

		// The labels of the first two options are the part IDs, so the question needs at least two
		// options.
		this.responseID1 = questionOptions.getOption(0).GetLabel();
		this.responseID2 = questionOptions.getOption(1).GetLabel();

		// The stored form is "<!--(ID1)--><br />" + part1 + "<br />&lt;---CR-BREAK---&gt;<br
		// /><!--(ID2)--><br />" + part2. Part 1 starts at the prefix length, which is not checked
		// against the string. If the separator is absent, endInex1 is -1 and substring throws.
		String response1n2 = responseSet.get(questionOptions.getName());
		if (response1n2 != null) {
			int beginIndex1a = ("<!--(" + responseID1 + ")--><br />").length();
			int endInex1 = response1n2
					.indexOf("<br />&lt;---CR-BREAK---&gt;<br /><!--("
							+ responseID2 + ")--><br />");
			// Part 2 starts just past the whole separator and runs to the end of the string.
			int beginIndex2a = response1n2
					.indexOf("<br />&lt;---CR-BREAK---&gt;<br /><!--("
							+ responseID2 + ")--><br />")
					+ ("<br />&lt;---CR-BREAK---&gt;<br /><!--("
							+ responseID2 + ")--><br />").length();
			response1 = response1n2.substring(beginIndex1a, endInex1);
			response2 = response1n2.substring(beginIndex2a);

		} else {
			// With no saved entry, both parts are empty, so neither counts as answered.
			response2 = "";
			response1 = "";
		}
	}

	public String[] getStatusIds() {
		return new String[] { statusScreenItemNumbera, statusScreenItemNumberb };
	}

	public int getStatusIdCount() {
		return 2;
	}

	public boolean isAnswered(int idx) {
		// Any idx other than 0 reads part 2.
		if (idx == 0) {
			return !response1.equals("");
		} else {
			return !response2.equals("");
		}
	}

	public EncodedResponse getEncodedResponse() {
		EncodedResponse response = new EncodedResponse();
		response.addValue(this.responseID1,
				response1);
		response.addValue(this.responseID2,
				response2);
		return response;
	}

	public void setResponse(String response1, String response2) {
		// Both flags are computed before either field changes, so each compares against the old
		// value.
		boolean item1changed = !this.response1.equals(response1);
		boolean item2changed = !this.response2.equals(response2);
		if (item1changed || item2changed) {
			this.response1 = response1;
			this.response2 = response2;
			if (item1changed){
				logQuestionStatus(isAnswered(0), "a");
			}
			if (item2changed){
				logQuestionStatus(isAnswered(1), "b");
			}
			// One engine notification per call, even when both parts changed.
			testEngine.responseChanged(getItemId());
		}
	}

	public String getResponse1() {
		return response1;
	}

	public String getResponse2() {
		return response2;
	}

	public void clearResponse() {
		view.clearResponse();
		view.saveResponse();
	}
	
	public void logQuestionStatus(boolean answered, String questionSubPart) {
		// Parts are logged as "SplitOE-a" and "SplitOE-b".
		logPanelStatus(answered,"SplitOE-" + questionSubPart);
	}
	
	public boolean showClearAnswerButton() {
		return TestResources.getBoolean("showOEClearButton");
	}


}
