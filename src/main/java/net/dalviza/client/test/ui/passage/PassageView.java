/*
 * Builds and switches the Swing layout of one passage: a split pane with the passage text, under
 * optional directions, on one side and the response panels on the other. Response panel views are
 * added before initialize(), which sizes both sides, builds the media tree and audio groups, and
 * initializes every response view. Afterwards the model calls displayStateChanged() to swap in the
 * shown response panel, unless the passage is single-page-nested and all panels sit together in
 * one nested view. displaying() and hiding() then pass the show state on to the visible panels and
 * rebuild the tab order.
 */
package net.dalviza.client.test.ui.passage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import net.dalviza.client.TestWizard;
import net.dalviza.client.messages.OkMessageHandler;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.screens.testpanel.TestPanelController;
import net.dalviza.client.test.PassageOptions;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.test.ui.response.SinglePageNestedResponseModel;
import net.dalviza.client.test.ui.response.SinglePageNestedResponseView;
import net.dalviza.client.tools.highlighter.HighlightPainter;
import net.dalviza.client.tools.scratchpad.ScratchPad;
import net.dalviza.client.utilities.SessionResources;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.input.FocusPainter;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.NumberUtil;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.media.AudioManager;
import net.dalviza.client.utilities.media.AudioTypeObjectFactory;
import net.dalviza.client.utilities.media.MediaNode;
import net.dalviza.client.utilities.media.MediaObjectFactory;
import net.dalviza.client.utilities.ui.AdjustableScrollPane;
import net.dalviza.client.utilities.web.HtmlTidy;
import net.dalviza.client.utilities.web.eReplacedElementFactory;
import net.dalviza.client.utilities.web.eXHTMLPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xhtmlrenderer.swing.BasicPanel;
import org.xhtmlrenderer.swing.LinkListener;

public class PassageView extends JPanel {
	private static final long serialVersionUID = 1L;
	private TestEngine testEngine;

	/**
	 * Response panels in the order they were added, matching the model's item positions.
	 */
	private ArrayList<ResponsePanelView> responseViews;
	/**
	 * Non-null only in single-page-nested mode; displayStateChanged(), displaying() and hiding()
	 * use that as their mode test.
	 */
	private SinglePageNestedResponseModel singlePageNestedModel;
	private SinglePageNestedResponseView singlePageNestedView;
	private static final int MARGIN_TOP = 2;
	private static final int MARGIN_RIGHT = 5;

	private static Logger logger = Logger.getLogger(PassageView.class
			.getName());

	private eXHTMLPanel directionsPane = null;
	private JPanel questionPanel;
	private QuestionPane questionPane;
	private JPanel responsePanel;
	private AdjustableScrollPane textScrolls;

	private PassageController controller;
	private PassageModel model;

	private boolean displayed; // when displaying
	/**
	 * The response panel chosen by the last displayStateChanged(); it is null before the first
	 * call.
	 */
	private ResponsePanelView displayedResponseView;
	// The components of the shown response views, in tab order
	private final ArrayList<Component> responseTabOrder = new ArrayList<Component>();

	// Initialized in initialize().
	private JSplitPane splitPane;

	private AudioManager audioManager;
	private MediaObjectFactory mediaFactory;

	private MediaNode mediaNode;

	public PassageView(TestEngine testEngine, TestPanelController tpController) {
		super();
		this.testEngine = testEngine;
		responseViews = new ArrayList<ResponsePanelView>();
	}

	public void setController(PassageController controller) {
		this.controller = controller;
	}

	public void setModel(PassageModel model) {
		this.model = model;
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public MediaObjectFactory getMediaFactory() {
		return mediaFactory;
	}

	public MediaNode getMediaNode() {
		return mediaNode;
	}

	/**
	 * 
	 * @return false if the user cancels and the view cannot progress.
	 */
	public boolean userRequestedProgress(int showMessage) {
		boolean ret = true;

		// Asks each response view in order and stops at the first refusal, so later views are not
		// asked; with no views the answer is true.
		for (ResponsePanelView view : responseViews) {
			ret = view.userRequestedProgress(showMessage);
			if (!ret) {
				break;
			}
		}

		return ret;
	}

	/**
	 * @see #userRequestedProgress(int)
	 */
	public boolean userRequestedNavigate(int messageId) {
		boolean ret = true;

		// Same first-refusal rule as userRequestedProgress().
		for (ResponsePanelView view : responseViews) {
			ret = view.userRequestedNavigate(messageId);
			if (!ret) {
				break;
			}
		}

		return ret;
	}

	/**
	 * 
	 * @return false if any response view declines ending the test.
	 */
	public boolean userRequestedEndTest(int showMessage) {
		boolean ret = true;

		// Stops at the first view that declines, leaving the rest unasked.
		for (ResponsePanelView view : responseViews) {
			ret = view.userRequestedEndTest(showMessage);
			if (!ret) {
				break;
			}
		}

		return ret;
	}

	/**
	 * Initialize the question.
	 * 
	 * @param questionDimension
	 *            The total size available to the question and response panes.
	 * @throws Exception
	 */
	public void initialize(TestEngine testEngine,
			TestInitializationProperties testProperties,
			TestUiComponents testComponents,
			TestInitializationComponents initializationComponents,
			eJarFile jarFile, Dimension questionDimension) throws Exception {
		// Requires setModel() and every addItem() call beforehand, since the options come from the
		// model and the loop below initializes only the views added so far.
		this.testEngine = testEngine;
		PassageOptions passageOptions = model.getPassageOptions();
		// Layout, divider and stem size are all taken from the passage's first question.
		QuestionOptions question = passageOptions.getQuestion(0);

		// Layout 0 puts the question and responses side by side; any other value stacks them.
		splitPane = new JSplitPane(
				question.getQuestionLayout() == 0 ? JSplitPane.HORIZONTAL_SPLIT
						: JSplitPane.VERTICAL_SPLIT);
		splitPane.setOpaque(true);
		splitPane.setBackground(Color.WHITE);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		// Stays 0 when the divider is hidden, so no space is taken from the response side below.
		int dividerSize = 0;
		if (question.showDivider()) {
			dividerSize = TestResources.getInt("dividerSize");
			splitPane.setDividerSize(dividerSize);
			initializeDivider();
		} else {
			splitPane.setDividerSize(0);
		}

		// Set the size of the stem pane.
		float stemPercent = TestPanelController.DIVIDER_LOC;
		// A stem percent of 0.5 or 0.0 keeps the default divider location; any other value is read
		// as a percentage, e.g. 40 becomes 0.4.
		if (question.getStemPercent() != 0.5 && question.getStemPercent() != 0.0) {
			stemPercent = (float) (question.getStemPercent() / 100.0);
		}

		int responseHeight, responseWidth;
		int questionLength, questionWidth, questionHeight;
		if (question.isEastWestLayout()) {
			// E.g. width 1000 at 0.4 gives a 400-pixel question side and, with an 8-pixel divider,
			// a 592-pixel response side.
			questionLength = (int) Math.ceil(questionDimension.width
					* stemPercent);
			questionWidth = questionLength;
			questionHeight = questionDimension.height;
			// The divider size is subtracted from the response side only.
			responseHeight = questionDimension.height;
			responseWidth = questionDimension.width - questionLength
					- dividerSize;
		} else {
			questionLength = (int) Math.ceil(questionDimension.height
					* stemPercent);
			questionWidth = questionDimension.width;
			// In the stacked layout the question height is two pixels less than its share, while
			// the response side loses the divider height.
			questionHeight = questionLength - 2;
			responseWidth = questionDimension.width;
			responseHeight = questionDimension.height - questionLength
					- dividerSize;
		}

		// Root of the passage's media tree; directions, question and response groups are added as
		// children only when they hold media files.
		mediaNode = new MediaNode(passageOptions.getName());

		// Set up directions and other sections.
		String directionsString = passageOptions.getDirections();
		int questionTextWidth = questionWidth;
		int questionTextHeight = questionHeight;

		mediaFactory = new MediaObjectFactory();
		// Media of type audio is built by a factory that holds this audio manager.
		audioManager = new AudioManager(initializationComponents
				.getAudioPlayer());
		mediaFactory.addMediaTypeFactory("audio", new AudioTypeObjectFactory(
				audioManager));

		directionsPane = null;
		if (directionsString != null) {

			// The directions are parsed the same way as the passage text and get their own media
			// node and replaced-element factory, so their audio forms a group separate from the
			// question's.
			directionsPane = new eXHTMLPanel(initializationComponents
					.getUserAgentCallback());

			Document dirDoc = XmlUtil.parse(HtmlTidy
					.Parse(directionsString));
			MediaNode directionsMedia = new MediaNode("directions");
			// Start a new audio group for the directions.
			audioManager.newAudioGroup();
			directionsMedia.loadMedia(dirDoc.getDocumentElement(),
					mediaFactory);
			if (directionsMedia.getMediaFileCount() > 0) {
				mediaNode.addChild(directionsMedia);
			}

			directionsPane
					.getSharedContext()
					.setReplacedElementFactory(
							new eReplacedElementFactory(
									initializationComponents
											.getAudioPlayer(), directionsMedia,
									passageOptions.getName()));
			directionsPane
					.setFont(WizardFont
							.questionFont(Boolean.parseBoolean(TestResources
									.getString("overwritefonts"))));
			directionsPane.setDocument(dirDoc, null,
					initializationComponents.getXhtmlNamespaceHandler());

			// Leave space on the right for the scrollbar.
			directionsPane.setBorder(new EmptyBorder(0, 0, 0, 10));
			// Sizing to the question width first gives the directions' preferred height, which is
			// then taken from the height left for the question text.
			directionsPane.sizeToWidth(questionWidth);
			questionTextHeight -= directionsPane.getPreferredSize().height;
		}

		Dimension questionPaneDimension = new Dimension(questionTextWidth,
				questionTextHeight);
		Dimension responseDimension = new Dimension(responseWidth,
				responseHeight);

		initializeQuestionPane(questionPaneDimension, testComponents,
				initializationComponents);

		questionPanel = new JPanel(new BorderLayout());
		questionPanel.setOpaque(false);

		questionPanel.setBorder(new EmptyBorder(new Insets(MARGIN_TOP, 0, 0,
				MARGIN_RIGHT)));

		questionPanel.setMinimumSize(questionDimension);
		if (directionsPane != null) {
			questionPanel.add(directionsPane, BorderLayout.NORTH);
		}

		questionPanel.add(textScrolls, BorderLayout.CENTER);

		responsePanel = new JPanel(new BorderLayout());
		responsePanel.setOpaque(false);

		// The divider sits at questionLength, the first side's computed share.
		splitPane.setDividerLocation(questionLength);
		splitPane.setLeftComponent(questionPanel);
		splitPane.setRightComponent(responsePanel);

		// Set up highlighting
		HighlightPainter hp = new HighlightPainter(testComponents
				.getTestPanel()
				.getWizardController(), questionPane, NumberUtil
				.decodeColor(TestResources.getString("highlighterColor")), Integer
				.parseInt(TestResources.getString("highlighterMinimumThickness")));
		// The highlight colour and minimum thickness come from the test resources, and the painter
		// is attached to the question pane only.
		questionPane.setHighlightPainter(hp);

		// Initialize the response panels.
		MediaNode panelMedia = new MediaNode("responses");
		for (int i = 0; i < responseViews.size(); i++) {
			ResponsePanelView panel = responseViews.get(i);
			MediaNode nRespNode = new MediaNode(panel.getModel()
					.getQuestionOptions().getItemId());

			// Every response panel gets the same response-side size and this view as its parent.
			responseViews.get(i).initialize(testEngine, this, testProperties,
					testComponents, initializationComponents, jarFile,
					responseDimension);

			if (nRespNode.getMediaFileCount() > 0) {
				// Only add groups which have media.
				panelMedia.addChild(nRespNode);
			}
		}
		if (panelMedia.getMediaFileCount() > 0) {
			mediaNode.addChild(panelMedia);
		}

		// In single-page-nested mode the models and panels are grouped in one nested view, which
		// is added to the response side now; otherwise the response side stays empty until
		// displayStateChanged() fills it.
		if (model.isSinglePageNested()) {
			QuestionOptions nestedQuestion = passageOptions
					.getQuestion(0);

			singlePageNestedModel = new SinglePageNestedResponseModel(
					nestedQuestion, testProperties);
			singlePageNestedView = new SinglePageNestedResponseView();
			for (int i = 0; i < responseViews.size(); i++) {
				singlePageNestedModel.addModel(model.getResponseModel(i));
				singlePageNestedView.addResponsePanel(responseViews.get(i));
			}
			singlePageNestedView.initialize(this, responseDimension);
			responsePanel.add(singlePageNestedView, BorderLayout.CENTER);
		}
		// Every view has loaded its media: later audio groups wait for the earlier ones
		audioManager.initialize();
	}

	public void addItem(ResponsePanelView view) {
		responseViews.add(view);
	}

	public void displayStateChanged() {
		// The model's shown index must be 0 or more here; the model only calls this after setting
		// the index from its page map.
		int displayedIndex = model.getDisplayedItemIndex();
		ResponsePanelView oldDisplayedResponseView = displayedResponseView;
		displayedResponseView = responseViews.get(displayedIndex);
		if (displayedResponseView == oldDisplayedResponseView) {
			return;
		}
		// In nested mode all panels already sit in the nested view, so only the reference is
		// updated.
		if (singlePageNestedModel != null) {
			return;
		}
		// Replaces the previous panel with the shown one; revalidate makes the layout pick up the
		// swap.
		responsePanel.removeAll();
		responsePanel.add(displayedResponseView, BorderLayout.CENTER);
		responsePanel.revalidate();
		// While hidden, only the panel swap happens; displaying() later shows the current panel
		// and fills the tab order.
		if (displayed) {
			// Only call hiding() and displaying() while the entire view is
			// displayed.
			if (oldDisplayedResponseView != null) {
				oldDisplayedResponseView.hiding();
			}
			responseTabOrder.clear();
			displayedResponseView.displaying(responseTabOrder, true);
			repaint();
		}
	}

	/**
	 * Call this when the entire view is displaying.
	 */
	public void displaying() {
		// mediaNode is null until initialize() runs.
		if (mediaNode != null) {
			mediaNode.displaying();
		}
		// The tab order is rebuilt from scratch each time: every nested panel in order, or just
		// the shown panel.
		responseTabOrder.clear();
		if (singlePageNestedModel != null) {
			for (ResponsePanelView view : responseViews) {
				view.displaying(responseTabOrder, false);
			}
		} else {
			if (displayedResponseView != null) {
				displayedResponseView.displaying(responseTabOrder, true);
			}
		}
		displayed = true;
		repaint();
	}

	public void hiding() {
		// Mirrors displaying(): nested mode hides every panel, otherwise only the shown one is
		// hidden.
		if (singlePageNestedModel != null) {
			for (ResponsePanelView view : responseViews) {
				view.hiding();
			}
		} else {
			if (displayedResponseView != null) {
				displayedResponseView.hiding();
			}
		}
		displayed = false;
	}

	/**
	 * Adds the components of this view that take part in tab traversal.
	 * 
	 * @param components
	 *            The list the question pane is added to.
	 */
	public void addTabComponents(ArrayList<Component> components) {

		components.add(questionPane);
	}

	/**
	 * @return the components of the shown response views, in tab order
	 */
	public List<Component> getResponseTabOrder() {
		// The same list instance is cleared and refilled by displaying() and
		// displayStateChanged(), so holders of it see later changes.
		return responseTabOrder;
	}

	public QuestionPane getQuestionPane() {
		return questionPane;
	}

	/**
	 * Initialize the question pane.
	 * @param questionDimension
	 * @param testComponents
	 *            The user interface components specific to the test.
	 * @param initializationComponents
	 *            Components from the initialization step.
	 */
	private void initializeQuestionPane(Dimension questionDimension,
			final TestUiComponents testComponents,
			TestInitializationComponents initializationComponents)
			throws Exception {
		PassageOptions passageOptions = model.getPassageOptions();
		FocusPainter fp = testComponents.getTestPanel().getTestPanelView()
				.getFocusPainter();

		questionPane = new QuestionPane(initializationComponents
				.getUserAgentCallback(), initializationComponents
				.getAudioPlayer());

		// Passage text is cleaned by HtmlTidy and parsed into a DOM before rendering.
		Document questionDoc = XmlUtil.parse(HtmlTidy
				.Parse(passageOptions.getPassageText()));
		Element docElement = questionDoc.getDocumentElement();

		Element replacementBody = questionDoc.createElement("div");
		replacementBody.setAttribute("style", WizardFont
				.questionFontAsCss(Boolean
				.parseBoolean(TestResources.getString("overwritefonts"))));

		// Move the root's child elements into a div carrying the font style.
		for (Element element : XmlUtil.getChildElements(docElement)) {
			// appendChild moves each element out of the root, so after the loop the root's element
			// children sit inside the div, which is then appended back to the root.
			replacementBody.appendChild(element);
		}
		docElement.appendChild(replacementBody);

		MediaNode text = new MediaNode("question");
		// Start a new audio group for the question text.
		audioManager.newAudioGroup();
		text.loadMedia(docElement, mediaFactory);
		if (text.getMediaFileCount() > 0) {
			mediaNode.addChild(text);
		}

		questionPane.addFocusListener(fp);

		questionPane.setOpaque(false);

		questionPane
				.setFont(WizardFont
						.questionFont(Boolean.parseBoolean(TestResources
								.getString("overwritefonts"))));
		questionPane
				.getSharedContext()
				.setReplacedElementFactory(
						new eReplacedElementFactory(
								initializationComponents.getAudioPlayer(),
								text, passageOptions.getName()));

		// Relative references in the passage resolve against the given base URI.
		questionPane.setDocument(questionDoc, "http://resource/",
				initializationComponents.getXhtmlNamespaceHandler());

		// Links of the form "enlargeImage=<path>" open the image in a popup.
		questionPane.addMouseTrackingListener(new LinkListener() {
			public void linkClicked(BasicPanel panel, String uri) {
				if (uri == null) {
					return;
				}

				if (uri.startsWith("enlargeImage=")) {
					if (uri != null && uri.startsWith("enlargeImage=")) {

						// The path is everything after the prefix, e.g. enlargeImage=img/a.png
						// yields img/a.png, and it is opened as a session resource.
						String filePath = uri.substring(uri
								.indexOf("enlargeImage=")
								+ "enlargeImage=".length());
						InputStream resourceStream = SessionResources
								.getResourceStream(filePath);
						// A missing resource is logged and shown as an error message whose OK
						// button returns to the login screen.
						if (resourceStream == null) {
							JavaUtil
									.logSevere(logger,
											"Failed to load the enlarged image.");
							testComponents
									.getTestPanel()
									.getWizardController()
									.showOkMessage(
											(short) 46,
											new OkMessageHandler() {
												public void ok() {
													testComponents
															.getTestPanel()
															.getWizardController()
															.showLoginScreen();
												}
											});
						} else {
							try {
								// The image is shown in the tool manager's popup at a fixed size;
								// a read failure takes the same error route with a different
								// message code.
								BufferedImage bi = ImageIO
										.read(resourceStream);
								testComponents.getTestPanel().getToolManager()
										.displayImagePopup(
												bi,
												new Dimension(965, 550));
							} catch (Exception e) {
								TestWizard.logError(e);
								JavaUtil
										.logSevere(logger,
												"Failed to load the enlarged image.");
								testComponents
										.getTestPanel()
										.getWizardController()
										.showOkMessage(
												(short) 47,
												new OkMessageHandler() {
													public void ok() {
														testComponents
																.getTestPanel()
																.getWizardController()
																.showLoginScreen();
													}
												});
							} finally {
								// The stream is closed whether or not the read succeeded; a
								// failure to close is only logged.
								try {
									resourceStream.close();
								} catch (IOException e) {
									TestWizard.logError(e);
								}
							}
						}

						return;
					}
				}
			}
		});

		addKeyboardShortcuts();

		// The question pane is wrapped in a scroll pane, which is what initialize() adds to the
		// question panel.
		textScrolls = new AdjustableScrollPane(questionPane);
		textScrolls.setBorder(new EmptyBorder(new Insets(5, 0, 0, 0)));

		// Allow space for the borderless scrollbar
		textScrolls.setScrollInsets(new Insets(0, 0, 0, 10));
	}

	/**
	 * Change divider's borders to make it look like a line.
	 */
	private void initializeDivider() {

		// The divider is reached through the split pane's UI, cast to BasicSplitPaneUI.
		BasicSplitPaneDivider divider = ((BasicSplitPaneUI) splitPane.getUI())
				.getDivider();
		divider.setBackground(Color.BLUE);
		Border divBorderLeft = null, divBorderBottom = null;
		int dividerSize = splitPane.getDividerSize();

		// A matte border of dividerSize thickness on the top and left edges only, in the
		// configured divider colour, draws the divider as a line.
		divider.setBorder(BorderFactory.createMatteBorder(dividerSize,
				dividerSize, 0, 0, Color
						.decode(TestResources.getString("dividerColor"))));
	}

	/**
	 * No keyboard shortcuts are registered for the passage.
	 */
	private void addKeyboardShortcuts() {
	}

	public ScratchPad getCurrentScratchPad() {
		// In nested mode all items share one page, so the first panel's scratch pad is used;
		// otherwise the shown item's scratch pad is used.
		int index = model.isSinglePageNested() ? 0 : model
				.getDisplayedItemIndex();
		return responseViews.get(index).getScratchPad();
	}
}
