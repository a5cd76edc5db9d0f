/*
 * Builds the panel for an open-ended item: the rendered prompt at the top and an editor panel
 * below it. setModel must come before initialize, which reads the question options from the model.
 * The "singleLine" option picks a basic or styled editor, and "openEndedLength" (default -1) is
 * passed to it. The prompt is wrapped in a div carrying the answer font CSS, tidied, parsed and
 * scanned for media. It is then laid out offscreen at a fixed width to fix its height. Text moves
 * from model to panel by loadResponse at the end of initialize, and back by saveResponse.
 */
package net.dalviza.client.test.ui.response.openEndedItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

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
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.media.MediaNode;
import net.dalviza.client.utilities.web.HtmlTidy;
import net.dalviza.client.utilities.web.eReplacedElementFactory;
import net.dalviza.client.utilities.web.eXHTMLPanel;

import org.w3c.dom.Document;

public class OpenEndedResponseView extends ResponsePanelView {

    private static final long serialVersionUID = 1L;

    /**
     * The left margin is also subtracted from the prompt's layout width, so the prompt fits inside
     * the border.
     */
    private static final int MARGIN_LEFT = 10;
    private static final int MARGIN_RIGHT = 0;
    private static final int MARGIN_TOP = 0;
    private static final int MARGIN_BOTTOM = 5;

    private OpenEndedResponseModel model;

    private OpenEndedResponsePanel responsePanel;
    private MediaNode mediaNode;

    public OpenEndedResponseView() throws Exception {
        // Empty constructor
    }

    public OpenEndedResponseModel getModel() {
        return this.model;
    }

    public void setModel(OpenEndedResponseModel model) {
        this.model = model;
    }

    public void initialize(TestEngine testEngine, PassageView passageView,
            TestInitializationProperties initProperties,
            TestUiComponents uiComponents,
            TestInitializationComponents initComponents, eJarFile jarFile,
            Dimension preferredPanelSize) throws Exception {
        super.initialize(testEngine, passageView, initProperties, uiComponents,
                initComponents, jarFile, preferredPanelSize);
        setLayout(new BorderLayout());

        setOpaque(false);
        setBorder(new EmptyBorder(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM,
                MARGIN_RIGHT));

        QuestionOptions questionOptions = model.getQuestionOptions();
        int desiredLength = questionOptions.getInt("openEndedLength", -1);
        if (questionOptions.getBoolean("singleLine", false)) {
            responsePanel = new BasicOpenEndedResponsePanel(desiredLength);
        } else {
            responsePanel = new StyledOpenEndedResponsePanel(desiredLength);
        }

        String prompt = questionOptions.getPrompt();

        // A null or empty prompt becomes the default text wrapped in <html> tags, so the branch
        // below strips them like any other wrapped prompt.
        if (prompt == null || prompt.equals("")) {
            prompt = "<html>"
                    + TestResources
                            .getString("constructedResponseDefaultPrompt")
                    + "</html>";
        }

        this.mediaNode = passageView.getMediaNode();
        if (prompt != null) {
            String gFontJAWS = TestResources.getString("overwritefonts");
            // parseBoolean yields true only for "true" in any case. Any other value, including
            // null, gives false.
            boolean overwritefontsJAWS = Boolean.parseBoolean(gFontJAWS);
            // When the prompt starts with "<html>" and ends with "</html>", strips exactly
            // those lengths. So "<html>Hi</html>" gives "Hi", which is then wrapped in a div
            // carrying the answer font CSS.
            if (prompt.startsWith("<html>") && prompt.endsWith("</html>")) {
                prompt = "<html><div style=\""
                        + WizardFont.answerFontAsCss(overwritefontsJAWS)
                        + "\" >"
                        + prompt.substring("<html>".length(),
                                prompt.length() - "</html>".length())
                        + "</div></html>";
            } else {
                prompt = "<html><div style=\""
                        + WizardFont.answerFontAsCss(overwritefontsJAWS)
                        + "\" >" + prompt + "</div></html>";
            }
            // Create BufferedImage to get the Graphics2D context
            int maxSize = preferredPanelSize.width - MARGIN_LEFT;
            // Example: a preferred width of 600 gives a 590 by 1 image. Only its graphics context
            // is used, for layout.
            BufferedImage buf = new BufferedImage(maxSize, 1,
                    BufferedImage.TYPE_INT_ARGB);
            // The prompt passes through HtmlTidy.Parse before XmlUtil.parse builds the DOM, which
            // then gets the body margin and styled div treatment.
            Document doc = XmlUtil.parse(HtmlTidy.Parse(prompt));
            doc = ResponseUI.addEmptyBodyMargin(doc);
            ResponseUI.createStyledHtmlDiv(doc);
            // Media found in the prompt are bound to the element factory. They join the passage's
            // media tree only when at least one file was loaded.
            MediaNode promptMediaNode = new MediaNode("prompt");
            promptMediaNode.loadMedia(doc.getDocumentElement(),
                    passageView.getMediaFactory());
            eXHTMLPanel xhtmlPanel = new eXHTMLPanel(
                    initComponents.getUserAgentCallback(),
                    new eReplacedElementFactory(
                            initComponents.getAudioPlayer(), promptMediaNode,
                            questionOptions.getName()));

            if (promptMediaNode.getMediaFileCount() > 0) {
                this.mediaNode.addChild(promptMediaNode);
            }
            xhtmlPanel.setDocument(doc, null,
                    initComponents.getXhtmlNamespaceHandler());
            Graphics2D g2d = buf.createGraphics();
            try {
                int width = maxSize;
                // The width is fixed and the height is generous, so the layout wraps at maxSize
                // and is not cut off vertically.
                int height = 10000;
                xhtmlPanel.setSize(width, height);
                xhtmlPanel.doDocumentLayout(g2d);
            } finally {
                // Clean up graphics context
                if (g2d != null) {
                    g2d.dispose();
                }
            }
            // The laid-out size is pinned as preferred and minimum size, so the NORTH slot keeps
            // the prompt's full height.
            xhtmlPanel.setPreferredSize(xhtmlPanel.getPreferredSize());
            xhtmlPanel.setMinimumSize(xhtmlPanel.getPreferredSize());
            add(xhtmlPanel, BorderLayout.NORTH);
        }

        // With no constraint, BorderLayout places the editor in CENTER, where it takes the
        // remaining space below the prompt.
        add(responsePanel);

        // Runs last, once responsePanel exists, so the saved answer appears in the editor.
        loadResponse();
    }

    public void saveResponse() {
        model.setResponse(responsePanel.getResponse());
    }

    private void loadResponse() {
        responsePanel.setResponse(model.getResponse());

    }

    public void clearResponse() {
        this.responsePanel.clearResponse();
    }

    public void displaying(ArrayList<Component> buttonOrder, boolean isLastItem) {
        // Adds the editor to the caller's button order, so it takes part in that ordering.
        buttonOrder.add(responsePanel.getEditorComponent());
    }

    @Override
    public void hiding() {
        super.hiding();
    }
}
