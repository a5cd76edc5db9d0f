/*
 * Panel for a two-part grid-in question: an optional XHTML prompt across the top, then two
 * scrollable rows stacked vertically. Each row holds an optional label, a numeric text field and
 * an optional label after it. Sizes follow the passage size given to initialize, less fixed
 * margins. saveResponse hands both field texts to the model in one call, loadResponse fills the
 * fields from the model's two answers, and clearResponse only empties the fields. The model must
 * be set before initialize.
 */
package net.dalviza.client.test.ui.response.gridinItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.test.ui.response.ResponseUI;
import net.dalviza.client.test.ui.response.layouts.GridinWrappingLayout;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.input.InputUtil;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.ui.iTScrollPane;
import net.dalviza.client.utilities.web.HtmlTidy;
import net.dalviza.client.utilities.web.eXHTMLPanel;

import org.w3c.dom.Document;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

public class GridinSplitResponseView extends ResponsePanelView {

	private static final long serialVersionUID = 1L;
	private static final int MARGIN_LEFT = 10;
	private static final int MARGIN_RIGHT = 10;
	private static final int MARGIN_TOP = 20;
	private static final int MARGIN_BOTTOM = 20;
	GridinSplitResponseModel model;
	private JTextField inputField1;
	private JTextField inputField2;

	public GridinSplitResponseView() throws Exception {
	}

	public GridinSplitResponseModel getModel() {
		return model;
	}

	public void setModel(GridinSplitResponseModel model) {
		this.model = model;
	}

	public void initialize(TestEngine engine, PassageView view, TestInitializationProperties testInitializationProperties,
			TestUiComponents testUiComponents, TestInitializationComponents testInitializationComponents, eJarFile jarFile,
			Dimension passageSize) throws Exception {
		//Initialize Panel.
		super.initialize(engine, view, testInitializationProperties, testUiComponents, testInitializationComponents, jarFile, passageSize);
		// The prompt goes in the north slot and the stacked rows fill the center.
		setLayout(new BorderLayout());
		//Set Margins for Panel
		setBorder(new EmptyBorder(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT));
		setOpaque(false);
		//Add Prompt.
		QuestionOptions questionOptions = model.getQuestionOptions();
		String prompt = questionOptions.getPrompt();
		if (prompt != null) {
		    // Prompt width is the passage width less both side margins, so a width of 800 gives
		    // 780.
		    int promptWidth = passageSize.width - MARGIN_RIGHT - MARGIN_LEFT;
		    // Create prompt panel
            eXHTMLPanel promptPanel = new eXHTMLPanel(testInitializationComponents.getUserAgentCallback());
            // A threshold of zero applies text smoothing at every font size.
            promptPanel.getSharedContext().getTextRenderer().setSmoothingThreshold(0);
            // The prompt is passed through HtmlTidy and the result is parsed as XML, then given an
            // empty body margin and a styled div.
            Document xhtmlDoc = XmlUtil.parse(HtmlTidy.Parse(prompt));
            // add empty margin to document body
            xhtmlDoc = ResponseUI.addEmptyBodyMargin(xhtmlDoc);
            // add styled div to document body
            ResponseUI.createStyledHtmlDiv(xhtmlDoc);
            // Add Response HTML Panel
            promptPanel.setDocument(xhtmlDoc, null, new XhtmlNamespaceHandler());
            // Sets the panel to the computed width before it is placed.
            promptPanel.sizeToWidth(promptWidth);
            add(promptPanel, BorderLayout.NORTH);
		}
		//Create Container to position split response Panels 
		Box boxContainer = new Box(BoxLayout.Y_AXIS);
		boxContainer.setOpaque(false);
		//Create first Response Container
		JPanel inputContainer1 = new JPanel(new GridinWrappingLayout(5));
		// First row preferred size: the passage width less the margins and 30 more, and half the
		// passage height less 80; an 800 by 600 passage gives 750 by 220.
		inputContainer1.setPreferredSize(new Dimension(passageSize.width - MARGIN_LEFT - MARGIN_RIGHT-30,
				passageSize.height / 2 - MARGIN_TOP - MARGIN_BOTTOM - 40));
		inputContainer1.setOpaque(false);
		String posttext1="", text1="";
		//Get Prompt Text.
		String newPrompt1 =  questionOptions.getOption(0).GetAttribute("pretext");
		posttext1 =  questionOptions.getOption(0).GetAttribute("posttext");
		inputField1 = new JTextField();
		inputField1.setOpaque(false);
		inputField1.setFont(WizardFont.answerFont(true));
		// Field size comes from the same gridinWidth and gridinHeight resources as the single
		// grid-in field.
		inputField1.setPreferredSize(new Dimension(Integer.parseInt(TestResources.getString("gridinWidth")),Integer.parseInt(TestResources.getString("gridinHeight"))));
		InputUtil.disableBlockedKeys(inputField1);
		GridinKeyFilter.AddFilter(inputField1,questionOptions.getOptionGroup());
		// For the first answer an empty pretext adds no label, so the field starts the row.
		if (newPrompt1.equals(""))
			text1 = "Type your answer here:";
		else {
			GridinLabel prompt1 = new GridinLabel("<html>" + newPrompt1 + "</html>");
			prompt1.setName("PreLabel");
			prompt1.setFont(WizardFont.answerFont(Boolean.parseBoolean(TestResources.getString("overwritefonts"))));
			inputContainer1.add(prompt1);
		}
		inputContainer1.add(inputField1);
		
		if (!posttext1.equals("")) {
			GridinLabel posttext1Label = new GridinLabel("<html>" + posttext1 + "</html>");
			posttext1Label.setName("PostLabel");
			posttext1Label.setFont(WizardFont.answerFont(Boolean.parseBoolean(TestResources.getString("overwritefonts"))));
			inputContainer1.add(posttext1Label);
		}
		// Each row sits in its own scroll pane with a white viewport and no border, so a row can
		// scroll within its slot.
		iTScrollPane scroll = new iTScrollPane(inputContainer1,12);
		scroll.getViewport().setBackground(Color.WHITE);
		scroll.setBorder(new EmptyBorder(0,0,0,0));
		boxContainer.add(scroll);

		// Thirty pixels separate the two answer rows.
		boxContainer.add(Box.createVerticalStrut(30));

		//Create Second Response Container
		JPanel inputContainer2 = new JPanel(new GridinWrappingLayout(5));
		// The second row is wider and taller than the first: the width less the margins only, and
		// half the passage height less the top margin; 800 by 600 gives 780 by 280.
		inputContainer2.setPreferredSize(new Dimension(passageSize.width - MARGIN_LEFT - MARGIN_RIGHT,
				passageSize.height / 2 - MARGIN_TOP));
		inputContainer2.setOpaque(false);
		String posttext2="", text2="";
		//Get Prompt Text.
		String newPrompt2 =  questionOptions.getOption(1).GetAttribute("pretext");
		posttext2 =  questionOptions.getOption(1).GetAttribute("posttext");
		inputField2 = new JTextField();
		inputField2.setOpaque(false);
		inputField2.setFont(WizardFont.answerFont(true));
		inputField2.setPreferredSize(new Dimension(Integer.parseInt(TestResources.getString("gridinWidth")),Integer.parseInt(TestResources.getString("gridinHeight"))));
		InputUtil.disableBlockedKeys(inputField2);
		GridinKeyFilter.AddFilter(inputField2,questionOptions.getOptionGroup());
		// Unlike the first answer, an empty pretext here is replaced by a default prompt, so the
		// second row always shows a label before its field.
		if (newPrompt2.equals(""))
			text2 = "Type your answer here:";
		else
			text2 = newPrompt2;
		if (!text2.equals("")) {
			GridinLabel prompt2 = new GridinLabel("<html>" + text2 + "</html>");
			prompt2.setName("PreLabel");
			prompt2.setFont(WizardFont.answerFont(Boolean.parseBoolean(TestResources.getString("overwritefonts"))));
			inputContainer2.add(prompt2);
		}
		inputContainer2.add(inputField2);
		
		if (!posttext2.equals("")) {
			GridinLabel posttext2Label = new GridinLabel("<html>" + posttext2 + "</html>");
			posttext2Label.setName("PostLabel");
			posttext2Label.setFont(WizardFont.answerFont(Boolean.parseBoolean(TestResources.getString("overwritefonts"))));
			inputContainer2.add(posttext2Label);
		}
		iTScrollPane scroll2 = new iTScrollPane(inputContainer2,12);
		scroll2.getViewport().setBackground(Color.WHITE);
		scroll2.setBorder(new EmptyBorder(0,0,0,0));
		boxContainer.add(scroll2);
		add(boxContainer);
		// Runs last, once both fields exist.
		loadResponse();
	}

	public void saveResponse() {
		// Both texts go in one call, so the model notifies the engine at most once even when both
		// answers changed.
		model.setResponse(inputField1.getText(), inputField2.getText());
	}

	private void loadResponse() {
		inputField1.setText(model.getResponse1());
		inputField2.setText(model.getResponse2());
	}

	public void clearResponse() {
		// Only the fields change; the model keeps its answers until saveResponse runs.
		inputField1.setText("");
		inputField2.setText("");
	}

}
