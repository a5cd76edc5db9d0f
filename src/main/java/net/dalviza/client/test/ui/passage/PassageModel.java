/*
 * Holds the response items of one passage and maps test-engine pages to them. Items are added
 * first. initialize then registers pages with the test engine: one shared page for all items when
 * the passage is single-page-nested, or else one page per item, recorded in pageMap. display(page)
 * turns a page into the shown item index and tells the view when that index changes. The item
 * label and the speech text are built from the items and that index.
 */
package net.dalviza.client.test.ui.passage;

import java.util.ArrayList;
import java.util.HashMap;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.testpanel.TestPanelModel;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.PassageOptions;
import net.dalviza.client.test.SectionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.utilities.java.WrappedArrayList;

public class PassageModel {
	// Component objects.
	private ArrayList<ResponseItemModel> responseItems;
	private PassageController controller;
	private PassageView view;

	// The model's context objects.
	private TestPanelModel testPanelModel;
	private TestEngine testEngine; // Set during initialization

	private boolean isSinglePageNested; // Set during initialization
	private Page singlePageNestedPage;
	private SectionOptions section;
	private boolean displayed;
	private int displayedIndex;
	private PassageOptions passageOptions;
	/**
	 * Maps a test-engine page index to the position of its item in responseItems; it is only
	 * filled when the passage is not single-page-nested.
	 */
	private HashMap<Integer, Integer> pageMap;

	/**
	 * Construct the model. The <code>Page</code> instances are set later during
	 * initialization.
	 */
	public PassageModel(TestPanelModel testPanelModel, SectionOptions section,
			PassageOptions passageOptions) {
		super();
		this.testPanelModel = testPanelModel;
		this.section = section;
		this.passageOptions = passageOptions;
		displayed = false;
		// -1 means no item has been shown yet, so the first display() always differs from it and
		// notifies the view.
		displayedIndex = -1;
		responseItems = new ArrayList<ResponseItemModel>();
		pageMap = new HashMap<Integer, Integer>();
	}

	public boolean isAccessible() {
		// True when the test's current page is in this section or an earlier one, or when the
		// section can be repeated; e.g. current section 3 and this section 2 give false unless
		// repeatable. Needs initialize() first, since testEngine is set there.
		return testEngine.getCurrentPage().section.getSectionIndex() <= section
				.getSectionIndex()
				|| section.isRepeatable();
	}

	public void setController(PassageController controller) {
		this.controller = controller;
	}

	public void setView(PassageView view) {
		this.view = view;
	}

	public ResponseItemModel getResponseModel(int index) {
		return responseItems.get(index);
	}

	public PassageOptions getPassageOptions() {
		return passageOptions;
	}

	public void display(Page page) {
		if (singlePageNestedPage != null) {
			// In single-page-nested mode only the shared page is accepted, and the shown index is
			// left unchanged.
			if (singlePageNestedPage.pageIndex != page.pageIndex) {
				throw new RuntimeException(
						"Requested page does not match the single-page-nested page.");
			}
		} else {
			int oldIndex = displayedIndex;
			// The page must be one registered by initialize(); for any other page the lookup is
			// null and unboxing it throws.
			displayedIndex = pageMap.get(page.pageIndex);
			if (displayedIndex != oldIndex) {
				view.displayStateChanged();
			}
		}
	}

	/**
	 * Call this when the entire passage is displayed.
	 */
	public void displaying() {
		displayed = true;
	}

	public void hiding() {
		displayed = false;
	}

	/**
	 * @see #displaying()
	 */
	public boolean isDisplayed() {
		return displayed;
	}

	/**
	 * This is the index of the current item, which would be the first item in
	 * the group when single-page-nested.
	 */
	public int getDisplayedItemIndex() {
		return displayedIndex;
	}

	public void addItem(ResponseItemModel model) {
		responseItems.add(model);
	}

	public void initialize(HashMap<String, String> questionImageMap,
			TestInitializationProperties testProperties, TestEngine testEngine)
			throws Exception {
		// All items must be added before this runs, since their ids are read now to build the
		// pages, and the controller must already be set because it is passed to every new page.
		this.testEngine = testEngine;
		isSinglePageNested = passageOptions.isSinglePageNested();
		if (isSinglePageNested) {
			ArrayList<String> itemIds = new ArrayList<String>(responseItems
					.size());
			for (ResponseItemModel model : responseItems) {
				itemIds.add(model.getItemId());
			}
			singlePageNestedPage = testEngine
					.addPage(controller, section, itemIds);
		} else {
			// Reset the page map.
			pageMap = new HashMap<Integer, Integer>();
		}

		// When single-page-nested, this for loop will call ieModel.initialize()
		// repeatedly, however using the same page each time, so everything
		// happens in the same page.
		for (int i = 0; i < responseItems.size(); i++) {
			ResponseItemModel ieModel = responseItems.get(i);
			Page page;
			if (singlePageNestedPage != null) {
				page = singlePageNestedPage;
			} else {
				page = testEngine.addPage(controller, section,
						new WrappedArrayList<String>(new String[] { ieModel
								.getItemId() }));
				// Records page index to item position, e.g. the third item's page maps to 2, which
				// display() and getTtsMessage() read back.
				pageMap.put(page.pageIndex, i);
			}
			ieModel.initialize(questionImageMap, page, testProperties, this,
					testEngine);
		}
	}

	public int getResponseItemCount() {
		return responseItems.size();
	}

	public boolean isSinglePageNested() {
		return isSinglePageNested;
	}

	public boolean hasSampleItems() {
		// Decided by the first item alone, so the list must not be empty.
		return responseItems.get(0).isSample();
	}

	public boolean allowClear() {
		if (isSinglePageNested) {
			// The clear button is only shown when single-response-per-page.
			return false;
		} else {
			// Reads the shown item, so display() must have set displayedIndex first.
			ResponseItemModel model = responseItems.get(displayedIndex);
			return model.showClearAnswerButton();
		}
	}

	public String getDisplayedItemLabel() {
		ResponseItemModel firstModel = responseItems.get(0);
		boolean isSample = firstModel.isSample();
		if (!isSinglePageNested) {
			ResponseItemModel displayedModel = responseItems
					.get(displayedIndex);
			if (isSample) {
				// Sample items show a letter name; other items show one-based numbers, e.g. item
				// index 4 shows as 5.
				return getSampleName(displayedModel.getItemIndex());
			} else {
				return String.format(TestResources
						.getString("currentItemLabel"), displayedModel
						.getItemIndex()
						+ 1);
			}
		} else {
			// The first %d of the resource string is replaced by a range, e.g. three items
			// starting at index 2 give 3-5, or, for samples starting at index 0, A-C.
			if (isSample) {
				return String.format(TestResources.getString(
						"currentItemLabel").replaceFirst("%d", "%s-%s"),
						getSampleName(firstModel.getItemIndex()),
						getSampleName(firstModel.getItemIndex()
								+ responseItems.size() - 1));
			} else {
				return String.format(TestResources.getString(
						"currentItemLabel").replaceFirst("%d", "%d-%d"),
						firstModel.getItemIndex() + 1, firstModel
								.getItemIndex()
								+ responseItems.size());
			}
		}
	}

	/**
	 * Letter name of a sample item.
	 */
	public static String getSampleName(int itemNumber) {
		// 0 to 25 map straight to A to Z, e.g. 2 gives C.
		if (itemNumber < 26) {
			return Character.toString((char) (65 + itemNumber));
		}
		StringBuilder sb = new StringBuilder();
		int itemNum = itemNumber;
		// Larger numbers take base-26 digits from lowest to highest and then reverse them, e.g. 30
		// gives E, then B, read as BE.
		while (itemNum > 0) {
			sb.append(Character.toString((char) (65 + (itemNum % 26))));
			itemNum = itemNum / 26;
		}
		sb.reverse();
		return sb.toString();
	}

	/**
	 * This message does not include directions when there are two or more
	 * response items.
	 */
	public String getTtsMessage(Page page) {
		StringBuilder sb = new StringBuilder();
		// With several items the speech is distractor audio: that of the item on the given page,
		// or that of all items joined with pauses when they share one page. A single item speaks
		// the directions and then the passage text.
		if (responseItems.size() > 1) {
			if (!isSinglePageNested) {
				int itemIndex = pageMap.get(page.pageIndex);
				ResponseItemModel ieModel = responseItems.get(itemIndex);
				return ieModel.getDistractorAudio();
			} else {
				for (int i = 0; i < responseItems.size(); i++) {
					ResponseItemModel ieModel = responseItems.get(i);
					if (i > 0) {
						// Add a pause before all but the first distractor.
						sb.append("<span class=\"voice_pause\" value=\"medium\" />");
					}
					sb.append(ieModel.getDistractorAudio());
				}
			}
		} else {
			// There is only one response item.
			String directions = passageOptions.getDirections();
			if (directions != null) {
				sb.append(directions);
				// Add a pause after the directions.
				sb.append("<span class=\"voice_pause\" value=\"long\" />");
			}
			sb.append(passageOptions.getPassageText());
		}
		return sb.toString();
	}
}
