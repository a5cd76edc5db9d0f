/*
 * Coordinates the test screen by wiring a WizardController, a status screen controller, a view, a
 * model and a TestEngine, and forwarding most calls to one of them: widget changes go to the view,
 * page options and accommodation flags to the model, and question status lookups to the status
 * screen. The view, model and engine arrive through setters after construction, so methods that
 * use them only work once setView, setModel and setTestEngine have run. Sectional navigation wraps
 * the engine's sectionalNavigationClosed in a callback. It then asks the user through either a
 * full-window stop screen or a yes/no prompt, and the answer flows back to the engine.
 */
package net.dalviza.client.screens.testpanel;

import java.awt.Dimension;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JLayeredPane;
import javax.swing.JToggleButton;

import net.dalviza.client.TestWizard;
import net.dalviza.client.WizardController;
import net.dalviza.client.messages.YesNoMessageHandler;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.misc.StopScreen;
import net.dalviza.client.screens.statusscreen.QuestionStatus;
import net.dalviza.client.screens.statusscreen.StatusScreenController;
import net.dalviza.client.settings.UserSettings;
import net.dalviza.client.test.Page;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.ui.passage.PassageController;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.tools.ToolBar;
import net.dalviza.client.tools.ToolManager;
import net.dalviza.client.utilities.event.GenericEvent;
import net.dalviza.client.utilities.event.GenericEventListener;
import net.dalviza.client.utilities.java.Callback;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.media.AudioPlayer;

public class TestPanelController {
	private static final Logger logger = Logger.getLogger(TestPanelController.class.getName());

	private TestPanelView view;
	private TestPanelModel model;
	private TestEngine testEngine;
	private WizardController controller;
	private StatusScreenController statusDialog;
	
	//Action commands for the test panel
	public static final String TEST_PANEL_ACTIONCOMMAND_RULER_INCHES = "Ruler_Inches";
	public static final String TEST_PANEL_ACTIONCOMMAND_FORMULA_SHAPES = "Formula_Shapes";
	public static final String TEST_PANEL_ACTIONCOMMAND_FORMULA_FIGURES = "Formula_Figures And Conversions";
	public static final String TEST_PANEL_ACTIONCOMMAND_RULER_CM = "Ruler_cm";
	public static final String TEST_PANEL_ACTIONCOMMAND_BACK = "Back";
	public static final String TEST_PANEL_ACTIONCOMMAND_NEXT = "Next";
	public static final String TEST_PANEL_ACTIONCOMMAND_FINISH = "Finish";
	public static final String TEST_PANEL_ACTIONCOMMAND_BOOKMARK = "Bookmark";
	public static final String TEST_PANEL_ACTIONCOMMAND_OPTIONS = "Options";
	public static final String TEST_PANEL_ACTIONCOMMAND_CLEAR_OPTIONS = "Clear";
	public static final String TEST_PANEL_ACTIONCOMMAND_HIDE_CALCULATOR = "Hide Calculator";
	public static final String TEST_PANEL_ACTIONCOMMAND_DIRECTIONS = "Directions";
	public static final String TEST_PANEL_FINAL_RESPONSE_EXCEPTION = "FINAL_RESPONSE_EXCEPTION";
	public static final String TEST_PANEL_ACTIONCOMMAND_PAUSE = "Pause Test";
	public static final String TEST_PANEL_ACTIONCOMMAND_VIEW_STATUS = "View Status";	
	

	/**
	 * Public, static and not final, so any code can change it, and the one value is shared by
	 * every controller instance.
	 */
	public static float DIVIDER_LOC = 0.50f;

	/**
	 * Construction has side effects: the wizard controller is pointed at this instance before any
	 * view or model exists, and the status screen item numbering restarts, so each new controller
	 * begins counting status items afresh.
	 */
	public TestPanelController(WizardController controller, StatusScreenController statusDialog) throws Exception{
		super();
		this.controller = controller;
		this.statusDialog = statusDialog;
		controller.setTestPanel(this);
		this.statusDialog.resetNextStatusScreenItemNumber();
	}

	public TestEngine getTestEngine() {
		return testEngine;
	}

	public void setTestEngine(TestEngine testEngine) {
		this.testEngine = testEngine;
	}

	/**
	 * The model stores all ten values and then calls view.optionsChanged(), so the model must
	 * already have its view set when this runs.
	 */
	public void setOptions(String pageLabel,
			boolean showNext,
			boolean allowNext,
			boolean showPrevious,
			boolean allowPrevious,
			boolean allowProgress,
			boolean allowReview,
			boolean allowClear,
			boolean allowBookmark,
			boolean bookmarkSet) {
		model.setOptions(pageLabel, showNext, allowNext, showPrevious, allowPrevious, allowProgress, allowReview, allowClear, allowBookmark, bookmarkSet);
	}

	/**
	 * The parameter shadows the controller field; the passage's model becomes the model's active
	 * passage and its view is placed in the panel.
	 */
	public void displayPassage(PassageController controller) {
		model.setActivePassage(controller.getModel());
		view.displayPassage(controller.getView());
	}

	public void showSectionalNavigation(final Page requestedPage, final String requestedItemId) {
		// Both prompt styles report through this single callback, so the engine gets the requested
		// page and item back together with the user's yes or no.
		Callback<Boolean> callback = new Callback<Boolean>() {
			@Override
			public void invoke(Boolean confirmed) {
				testEngine.sectionalNavigationClosed(requestedPage, requestedItemId, confirmed);
			}
		};		
		
		// The match ignores case, so "StopScreen" also selects the overlay; any other value falls
		// through to the yes/no prompt.
		if (TestResources.getString("sectionalNavigationType").equalsIgnoreCase("stopscreen"))
		{
			showStopScreen(callback);
		}
		else
		{
			// The wording flag is true only when the requested page directly follows the current
			// one, e.g. current index 4 and requested 5 gives the "next item" text, while 7 or 3
			// gives the "selected item" text.
			showBasicSectionalNavigationPrompt(requestedPage.pageIndex == testEngine.getCurrentPage().pageIndex + 1, callback);
		}
	}

	/**
	 * The model returns whether the write succeeded, but that result is dropped here.
	 */
	public void _SaveResponseLocally(String responseKey) {
		model._SaveResponseLocally( responseKey );
	}

	/**
	 * Status queries read from the status screen controller, not from the model.
	 */
	public QuestionStatus getQuestionStatus(String itemId) {
		return statusDialog.getQuestion(itemId);
	}
	
	public int getNextStatusScreenItemNumber() {
		return statusDialog.getNextStatusScreenItemNumber();
	}

	public Dimension getContentPanelSize() {
		return view.getContentPanelSize();
	}

	public boolean getHighlight() {
		return model.getHighlight();
	}

	public String getName() {
		return view.getName();
	}

	protected String getSessionName() {
		return model.getSessionName();
	}

	protected String getStudentName() {
		return model.getStudentName();
	}

	protected String getTestName() {
		return model.getTestName();
	}

	public TestPanelView getTestPanelView() {
		return view;
	}

	protected String getTestType() {
		return model.getTestType();
	}

	public ToolBar getToolbar() {
		return view.getToolbar();
	}

	public ToolManager getToolManager() {
		return view.getToolManager();
	}
	
	/**
	 * Counted by the status screen, so it reflects that screen's tracked items.
	 */
	protected int getUnansweredCount() {
		return statusDialog.getUnansweredCount();
	}

	public WizardController getWizardController() {
		return controller;
	}

	protected void setBookmarkVisible(boolean visible) {
		view.setBookmarkVisible(visible);
	}

	public void setHighlight(boolean highlight) {
		model.setHighlight(highlight);
	}

	public void setModel(TestPanelModel model) {
		this.model = model;
	}

	public void setResponsePanelSize(Dimension size) {
		view.setResponsePanelSize(size);
	}

	public void setView(TestPanelView view) {
		this.view = view;
	}

	protected void showFormulaButton(boolean visible) {
		view.showFormulaButton(visible);
	}

	protected void toggleDefaultCursor(JToggleButton source) {
		view.toggleDefaultCursor(source);
	}

	public void updateToolbar(ResponsePanelView responsePanel) {
		view.updateToolbar(responsePanel);
	}

	public TestPanelModel getTestPanelModel() {
		return model;
	}

	public void setTimeLabel(String str) {
		view.setTimeLabel(str);
	}

	public void enableTimeLabel(boolean enable) {
		view.enableTimeLabel(enable);
	}

	public void disableBackButton() {
		view.disableBackButton();
	}

	public void enableBackButton() {
		view.enableBackButton();
	}

	/**
	 * The yes/no handler maps Yes to true and No to false; only the message text depends on
	 * nextItem.
	 */
	private void showBasicSectionalNavigationPrompt(boolean nextItem, final Callback<Boolean> callback) {
    	JavaUtil.logInfo(logger, "Showing warning message that the next item belongs to a different section.");
    	String msg;
    	if (nextItem) {
    		msg = "<html><p align=\"center\">The next item is in a different section of test. <br>Once you visit that item, you won't be able to revisit the items in the current section.<br>Are you sure you want to move to the next question?</p></html>";
    	}
    	else {
    		msg = "<html><p align=\"center\">The selected item is in a different section of test. <br>Once you visit that item, you won't be able to revisit the items in the current section.<br>Are you sure you want to move to the selected question?</p></html>";
    	}

		controller.showYesNoMessage(msg, new YesNoMessageHandler() {
			@Override
			public void yes() {
				callback.invoke(true);
			}
			
			@Override
			public void no() {
				callback.invoke(false);
			}
		});		
	}
	
	/**
	 * The stop screen is placed on the root pane's POPUP_LAYER so it covers the whole window above
	 * the normal content until the user picks next or previous.
	 */
	private void showStopScreen(final Callback<Boolean> callback)
	{
		try {
			final StopScreen stopScreen = new StopScreen();
			final JLayeredPane layeredPane = view.getRootPane().getLayeredPane();
	
			// Next removes the overlay and reports true; the callback is only invoked when it is
			// non-null.
			stopScreen.addNextListener(new GenericEventListener() {
				@Override
				public void eventOccurred(GenericEvent e) {
					// The overlay is removed and repainted before the callback runs, so the
					// engine's navigation happens with the stop screen already gone.
					layeredPane.remove(stopScreen);
					layeredPane.repaint();
					if (callback != null) {
						callback.invoke(true);
					}
				}
			});
			// Previous also removes the overlay, then reports false so the engine stays where it
			// was.
			stopScreen.addPrevListener(new GenericEventListener() {
				@Override
				public void eventOccurred(GenericEvent e) {
					layeredPane.remove(stopScreen);
					layeredPane.repaint();
					callback.invoke(false);
				}
			});
			
			// JLayeredPane has no layout manager by default, so the overlay needs an explicit size
			// and position; it takes the pane's size at the time it is shown.
			stopScreen.setSize(layeredPane.getSize());
			stopScreen.setLocation(0, 0);
			layeredPane.add(stopScreen, JLayeredPane.POPUP_LAYER);
			layeredPane.repaint();
			// Keyboard shortcuts are installed only after the screen is added and painted.
			stopScreen.installShortcuts();
		} catch (IOException ex) {
			// If the stop screen cannot be built, nothing is shown and the callback reports
			// false, as for previous.
			TestWizard.logError(ex);
			// The error goes both to the wizard's log and to standard error.
			ex.printStackTrace();
			callback.invoke(false);
		}
	}

	/**
	 * Both accommodation flags come from the model's tool accommodation lookup and are false when
	 * no value is configured.
	 */
	public boolean getCalcAccommodation(){
		return model.getCalcAccommodation();
	}
	
	public boolean getAudioAccommodation(){
		return model.getAudioAccommodation();
	}
	
	public UserSettings getUserSettings()
	{
		return model.getUserSettings();
	}
	
	public AudioPlayer getAudioPlayer()
	{
		return model.getAudioPlayer();
	}
	
	/**
	 * The review screen setting is held by the view, and isTestReviewScreenDisabled reads it back
	 * from there.
	 */
	public void disableTestReviewScreen(boolean disable)
	{
		view.disableTestReviewScreen(disable);
	}
	
	protected boolean isTestReviewScreenDisabled(){
		return view.getDisableTestReviewScreen();
	}
	
}
