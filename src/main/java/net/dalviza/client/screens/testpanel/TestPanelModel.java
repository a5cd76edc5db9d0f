/*
 * Holds the test panel's state: the navigation options for the current page, the active passage, a
 * highlight flag, per-model user settings, names drawn from the profile and session resources, and
 * accommodation flags read from a key lookup. setOptions writes every option and then tells the
 * view to refresh, so setView must come first. A static map, shared by all instances, caches
 * JavaFX replaced elements by source string.
 */
package net.dalviza.client.screens.testpanel;

import java.util.HashMap;
import java.util.logging.Logger;

import net.dalviza.client.TestWizard;
import net.dalviza.client.settings.UserSettings;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.ui.passage.PassageModel;
import net.dalviza.client.utilities.ProfileProperties;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.ToolAccommodations;
import net.dalviza.client.utilities.TripleDESEncryptorDecryptor;
import net.dalviza.client.utilities.media.AudioPlayer;
import net.dalviza.client.utilities.web.eReplacedElementFactory;
import net.dalviza.eselections.eSelections;

public class TestPanelModel {
	private static final Logger logger = Logger.getLogger(TestPanelModel.class.getName());
	
	private TestPanelView view;
	private TestEngine testEngine;
	private TestPanelController testPanelController;
	private ProfileProperties profileProperties;
	private SessionResources sessionResources;
	private boolean highlight;
	private StringBuffer failedResponse;
	private AudioPlayer audioPlayer;
	/**
	 * Protected, so it is reachable from subclasses and from other classes in this package.
	 */
	protected eSelections panelSelections;
	/**
	 * Static, so one cache serves every model for as long as the class is loaded, and entries are
	 * never removed here.
	 */
	private static HashMap<String,eReplacedElementFactory.JavaFXReplacedElement> javafxMap = new HashMap<String,eReplacedElementFactory.JavaFXReplacedElement>();
	
	/**
	 * Page options are written only by setOptions; until the first call the label is null and
	 * every flag is false.
	 */
	private String pageLabel;
	private boolean showNext;
	private boolean allowNext;
	private boolean showPrevious;
	private boolean allowPrevious;
	private boolean allowClear;
	private boolean allowBookmark;
	private boolean bookmarkSet;
	private boolean allowReview;
	private boolean allowProgress;

	private PassageModel activePassage;
	UserSettings userSettings;
	private ToolAccommodations toolAccommodations;

	/**
	 * Highlight starts off and each model gets its own new UserSettings; the view is not set here
	 * and has to be supplied through setView.
	 */
	public TestPanelModel(ProfileProperties profileProperties,
						  SessionResources sessionResources,
						  TestEngine testEngine,
						  TestPanelController testPanelController,
						  ToolAccommodations toolAccommodations) {
		super();
		this.profileProperties = profileProperties;
		this.sessionResources = sessionResources;
		this.testEngine = testEngine;
		this.testPanelController = testPanelController;
		this.toolAccommodations = toolAccommodations;
		highlight = false;
		this.userSettings = new UserSettings();
	}

	public void setView(TestPanelView view) {
		this.view = view;
	}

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
		
		this.pageLabel = pageLabel;
		this.showNext = showNext;
		this.allowNext = allowNext;
		this.showPrevious = showPrevious;
		this.allowPrevious = allowPrevious;
		this.allowProgress = allowProgress;
		this.allowReview = allowReview;
		this.allowClear = allowClear;
		this.allowBookmark = allowBookmark;
		this.bookmarkSet = bookmarkSet;
		
		// The view is notified only after all ten fields are written, so optionsChanged reads one
		// consistent set of options.
		view.optionsChanged();
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public boolean showNext() {
		return showNext;
	}

	public boolean allowNext() {
		return allowNext;
	}

	public boolean showPrevious() {
		return showPrevious;
	}

	public boolean allowPrevious() {
		return allowPrevious;
	}

	public boolean allowProgress() {
		return allowProgress;
	}

	public boolean allowReview() {
		return allowReview;
	}

	public boolean allowClear() {
		return allowClear;
	}

	public boolean allowBookmark() {
		return allowBookmark;
	}

	public boolean isBookmarkSet() {
		return bookmarkSet;
	}

	public PassageModel getActivePassage() {
		return activePassage;
	}

	public void setActivePassage(PassageModel activePassage) {
		this.activePassage = activePassage;
	}

	/**
	 * Encrypts the buffered failed response under responseKey with the profile's cipher; any
	 * exception thrown while building or encrypting is caught and logged. The method returns true
	 * only if encrypt returns without throwing.
	 */
	protected boolean _SaveResponseLocally(String responseKey) {

		boolean keyWritten = true;

		try {
			TripleDESEncryptorDecryptor.encrypt(responseKey, failedResponse.toString(), this.profileProperties.getCipher() );
		} catch (Exception e) {
			TestWizard.logError(e);
			keyWritten = false;
		}

		return keyWritten;
	}

	public UserSettings getUserSettings()
	{
		return userSettings;
	}

	public AudioPlayer getAudioPlayer()
	{
		return audioPlayer;
	}

	protected boolean getHighlight() {
		return highlight;
	}

	protected String getSessionName() {
		return sessionResources.getSessionName();
	}

	protected String getStudentName() {
		return profileProperties.getStudentName();
	}

	protected String getTestName() {
		return profileProperties.getTestName();
	}

	protected String getTestType() {
		return profileProperties.getContentArea();
	}

	protected void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	/**
	 * A missing "usecalc" entry gives false; otherwise the value's text is parsed with
	 * Boolean.parseBoolean, so "TRUE" gives true and "yes" or "1" gives false.
	 */
	public boolean getCalcAccommodation() {
		Object tempObj;
		boolean accomValue = false;
		
		if(toolAccommodations.getToolAccommodation("usecalc")!=null){
			tempObj = toolAccommodations.getToolAccommodation("usecalc");
			accomValue = Boolean.parseBoolean(tempObj.toString());
		}
		return accomValue;
	}

	/**
	 * Same rules as the calculator flag, for the "useaudio" key.
	 */
	public boolean getAudioAccommodation() {
		Object tempObj;
		boolean accomValue = false;
		
		if(toolAccommodations.getToolAccommodation("useaudio")!=null){
			tempObj = toolAccommodations.getToolAccommodation("useaudio");
			accomValue = Boolean.parseBoolean(tempObj.toString());
		}
		return accomValue;		
	}

	/**
	 * Returns null when nothing has been cached for this source string.
	 */
	public static eReplacedElementFactory.JavaFXReplacedElement getJFXReplacedElement(String src) {
		return javafxMap.get(src);
	}

	/**
	 * A second put for the same source string replaces the earlier element.
	 */
	public static void putJFXReplacedElement(String src, eReplacedElementFactory.JavaFXReplacedElement elem) {
		javafxMap.put(src, elem);
	}
}
