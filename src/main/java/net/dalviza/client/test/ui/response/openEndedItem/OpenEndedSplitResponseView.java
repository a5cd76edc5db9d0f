/*
 * Builds a response panel that shows an optional HTML prompt, then two labeled text editors
 * stacked in one column, and moves the two answers between the editors and the model. initialize
 * reads every question option from the model, so setModel must be called first; it ends by loading
 * the stored answers into the editors. Each HTML panel is laid out once against a scratch image at
 * the usable width, so its preferred height is known before it is added. The two editors share all
 * spare vertical space with equal weight, while prompt and labels keep their laid-out height.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.border.EmptyBorder;

import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.test.ui.response.ResponseUI;
import net.dalviza.client.utilities.input.FocusPainter;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.web.HtmlTidy;
import net.dalviza.client.utilities.web.eXHTMLPanel;
import net.dalviza.eselections.eSelectionOption;

import org.w3c.dom.Document;
import org.xhtmlrenderer.simple.extend.XhtmlNamespaceHandler;

public class OpenEndedSplitResponseView extends ResponsePanelView
{
	private static final long serialVersionUID = 1L;
	/**
	 * These margins serve both as the empty border and as the amount taken off the view width for
	 * HTML layout; MARGIN_TOP also sets the gap below the first editor.
	 */
	private static final int MARGIN_LEFT   = 10;
	private static final int MARGIN_RIGHT  = 10;
	private static final int MARGIN_TOP    = 20;
	private static final int MARGIN_BOTTOM = 20;

	private OpenEndedSplitResponseModel    model;
	private OpenEndedResponsePanel         splitResponsePanel1;
	private OpenEndedResponsePanel         splitResponsePanel2;
	
	public OpenEndedSplitResponseView() throws Exception
	{
	}

	public OpenEndedSplitResponseModel getModel() {
		return model;
	}

	public void setModel(OpenEndedSplitResponseModel model) {
		this.model = model;
	}
	
	/**
	 * viewSizeIn.width must be more than 20, or the scratch BufferedImage gets a width of zero or
	 * less and its constructor throws IllegalArgumentException.
	 */
	public void initialize(
		TestEngine                     testEngine,
		PassageView                    passageViewIn,
		TestInitializationProperties   properties,
		TestUiComponents               gui,
		TestInitializationComponents   initializationComponents,
		eJarFile                       embeddedFiles,
		Dimension                      viewSizeIn) throws Exception
	{
		super.initialize(
			testEngine,
			passageViewIn,
			properties,
			gui,
			initializationComponents,
			embeddedFiles,
			viewSizeIn);
		setBorder(new EmptyBorder(MARGIN_TOP,MARGIN_LEFT,MARGIN_BOTTOM,MARGIN_RIGHT));
		FocusPainter focusPainter = gui.getTestPanel().getTestPanelView().getFocusPainter();
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// REMAINDER makes each added component end its row, so components stack one per row in the
		// order they are added, and fill BOTH with weightx 1 stretches each one across the full
		// width.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		
		setLayout(gbl);
		
//Transparent background
		setOpaque(false);

//Scratch image used to lay out the HTML panels at the available width.
		int width       = viewSizeIn.width - MARGIN_LEFT -  MARGIN_RIGHT;
		// Only its width matters: it supplies the Graphics2D for layout, so a 600-pixel view lays
		// out HTML at 600 - 10 - 10 = 580 pixels.
		BufferedImage b = new BufferedImage(width,1,BufferedImage.TYPE_INT_ARGB);

//Prompt
		QuestionOptions questionOptions = model.getQuestionOptions();
		String          tmp;

		tmp = questionOptions.getPrompt();
		if (tmp != null)
		{
			eXHTMLPanel promptPanel = new eXHTMLPanel(initializationComponents.getUserAgentCallback());

			promptPanel.getSharedContext().getTextRenderer().setSmoothingThreshold(0);

			promptPanel.setDocument(
				ResponseUI.addEmptyBodyMargin(XmlUtil.parse(HtmlTidy.Parse(tmp))),null,new XhtmlNamespaceHandler());
			Graphics2D graphics = b.createGraphics();
			// Disposing in finally releases the graphics context even when document layout throws.
			try
			{
			    // The 10000-pixel height leaves layout effectively unbounded vertically, so the
			    // resulting preferred height is the content height at the given width.
			    promptPanel.setSize(width, 10000);
			    promptPanel.doDocumentLayout(graphics);
			}
			finally
			{
			    if (graphics != null) 
			    {
			    	graphics.dispose();
			    }
			}
			// Pinning preferred and minimum size to the laid-out size stops GridBagLayout from
			// squeezing the panel below its content.
			promptPanel.setPreferredSize(promptPanel.getPreferredSize());
	    	promptPanel.setMinimumSize(promptPanel.getPreferredSize());
			gbl.setConstraints(promptPanel,gbc);
			add(promptPanel);
		}

//Editor options
		boolean singleLine1     = questionOptions.getBoolean("singleLine",false);
		boolean singleLine2     = questionOptions.getBoolean("secondSingleLine",false);
		int     editorLength1   = questionOptions.getInt("openEndedLength",-1);
		int     editorLength2   = questionOptions.getInt("openEndedLength2",-1);

//The first two selection options hold the labels of the two editors.
		eSelectionOption option1 = questionOptions.getOption(0);
		// Both options must exist, and their text attribute must be non-null because equals is
		// called on it directly.
		eSelectionOption option2 = questionOptions.getOption(1);

//First label.
		if (!option1.GetAttribute("text").equals(""))
		{
			// An empty first label is skipped entirely and the first editor follows the prompt
			// directly.
			eXHTMLPanel label1Panel = new eXHTMLPanel(initializationComponents.getUserAgentCallback());

			label1Panel.getSharedContext().getTextRenderer().setSmoothingThreshold(0);
			Document document = ResponseUI.addEmptyBodyMargin(
				XmlUtil.parse(HtmlTidy.Parse(questionOptions.getOption(0).GetAttribute("text"))));
			ResponseUI.createStyledHtmlDiv(document);
			label1Panel.setDocument(document,null,new XhtmlNamespaceHandler());
			Graphics2D graphics = b.createGraphics();
			try
			{
			    label1Panel.setSize(width, 10000);
			    label1Panel.doDocumentLayout(graphics);
			}
			finally
			{
			    if (graphics != null) 
			    {
			    	graphics.dispose();
			    }
			}
			label1Panel.setPreferredSize(label1Panel.getPreferredSize());
			label1Panel.setMinimumSize(label1Panel.getPreferredSize());
			label1Panel.setAlignmentX(0.0f);
			gbl.setConstraints(label1Panel,gbc);
			add(label1Panel);
		}
		
//First editor.
		if (singleLine1)
			splitResponsePanel1 = new BasicOpenEndedResponsePanel(editorLength1);
		else
			splitResponsePanel1 = new StyledOpenEndedResponsePanel(editorLength1);
		// A zero preferred size means each editor's height comes only from its weighty share of
		// spare space, not from its content.
		splitResponsePanel1.setPreferredSize(new Dimension(0,0));
		splitResponsePanel1.getEditorComponent().addFocusListener(focusPainter);
		// weighty is set to 1 only while an editor is registered and then reset to 0;
		// GridBagLayout copies the constraints at setConstraints, so later edits to gbc do not
		// affect components already added.
		gbc.weighty = 1;
		gbl.setConstraints(splitResponsePanel1,gbc);
		add(splitResponsePanel1);
		gbc.weighty = 0;
		// Gives a 20-pixel gap above whatever comes next: the second label if it has text,
		// otherwise the second editor itself.
		gbc.insets.top = MARGIN_TOP;
		
//Second label.
		if (!option2.GetAttribute("text").equals(""))
		{
			eXHTMLPanel label2Panel = new eXHTMLPanel(initializationComponents.getUserAgentCallback());

			label2Panel.getSharedContext().getTextRenderer().setSmoothingThreshold(0);
			Document document = ResponseUI.addEmptyBodyMargin(
				XmlUtil.parse(HtmlTidy.Parse(questionOptions.getOption(1).GetAttribute("text"))));
			ResponseUI.createStyledHtmlDiv(document);
			label2Panel.setDocument(document,null,new XhtmlNamespaceHandler());
			Graphics2D graphics = b.createGraphics();
			try
			{
			    label2Panel.setSize(width, 10000);
			    label2Panel.doDocumentLayout(graphics);
			}
			finally
			{
			    if (graphics != null) 
			    {
			    	graphics.dispose();
			    }
			}
			label2Panel.setPreferredSize(label2Panel.getPreferredSize());
			label2Panel.setMinimumSize(label2Panel.getPreferredSize());
			label2Panel.setAlignmentX(0.0f);
			gbl.setConstraints(label2Panel,gbc);
			add(label2Panel);
			// Once the second label has taken the gap, the inset is cleared so the second editor
			// sits directly under its label.
			gbc.insets.top = 0;
		}
		
//Second editor.
		if (singleLine2)
			splitResponsePanel2 = new BasicOpenEndedResponsePanel(editorLength2);
		else
			splitResponsePanel2 = new StyledOpenEndedResponsePanel(editorLength2);
		splitResponsePanel2.setPreferredSize(new Dimension(0,0));
		splitResponsePanel2.getEditorComponent().addFocusListener(focusPainter);
		gbc.weighty = 1;
		gbl.setConstraints(splitResponsePanel2,gbc);
		add(splitResponsePanel2);
		gbc.weighty = 0;
		gbc.insets.top = 0;
		
		// Runs only after both editors exist, since it writes into each of them.
		loadResponse();
	}

	/**
	 * Adds the first editor before the second so keyboard focus moves in display order; firstVisit
	 * is not used here.
	 */
	public void displaying(
		ArrayList<Component>           focusTraversalList,
		boolean                        firstVisit)
	{
		focusTraversalList.add(splitResponsePanel1.getEditorComponent());
		focusTraversalList.add(splitResponsePanel2.getEditorComponent());
	}

	public void hiding()
	{
		super.hiding();
	}

	public void saveResponse()
	{
		// Both answers are passed to the model in one call, first editor then second.
		model.setResponse(splitResponsePanel1.getResponse(), splitResponsePanel2.getResponse());
	}
	
	private void loadResponse()
	{
		splitResponsePanel1.setResponse(model.getResponse1());
		splitResponsePanel2.setResponse(model.getResponse2());
	}
	/**
	 * Clears only the editors; the model keeps its stored answers until saveResponse is called.
	 */
	public void clearResponse()
	{
		splitResponsePanel1.clearResponse();
		splitResponsePanel2.clearResponse();
	}

}
