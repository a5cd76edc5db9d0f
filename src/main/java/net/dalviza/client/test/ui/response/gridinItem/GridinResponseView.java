/*
 * Panel that shows a grid-in question in one of two forms, chosen by the question's
 * useBubbleGridin flag: a single text field with optional text before and after it, or a bubble
 * grid. initialize lays out the chosen form using resource sizes and then loads the model's saved
 * answer into it. saveResponse, loadResponse and clearResponse all branch on the same flag, so
 * each touches only the component that form created. The model must be set before initialize,
 * because initialize reads its question options.
 */
package net.dalviza.client.test.ui.response.gridinItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.input.InputUtil;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.ui.UIUtil;

public class GridinResponseView extends ResponsePanelView {
    private static final long serialVersionUID = 1L;
    // Common Properties
    private GridinResponseModel model;
    // GridIn Properties
    private JTextField inputField;
    // Bubble GridIn Properties
    private BubbleGridinResponse bubbleGridin;
    
    public GridinResponseModel getModel() {
        return model;
    }
    
    public void setModel(GridinResponseModel model) {
        this.model = model;
    }
    
    public void initialize(TestEngine engine, PassageView view, TestInitializationProperties testInitializationProperties,
            TestUiComponents testUiComponents, TestInitializationComponents testInitializationComponents, eJarFile jarFile,
            Dimension passageSize) throws Exception {
        //Initialize Panel
        super.initialize(engine, view, testInitializationProperties, testUiComponents, testInitializationComponents, jarFile, passageSize);
        setOpaque(false);
        // Get Prompt Properties
        QuestionOptions questionOptions = model.getQuestionOptions();
        // The prompt comes from pretext, falls back to text, and takes the resource default when
        // both are empty or missing.
        String text = questionOptions.getString("pretext", questionOptions.getString("text", ""));
        String posttext = questionOptions.getString("posttext","");
        if (text.equals(""))
            text = TestResources.getString("gridinDefaultPrompt");
        // use GridIn or Bubble GridIn
        if (!questionOptions.useBubbleGridin()) {
            // set layout for the panel
            setLayout(new FlowLayout(FlowLayout.LEFT));
            //Generate Prompt Label
            if (!text.equals("")) {
                // Wrapping the text in html makes the label render it as HTML, so markup in the
                // prompt is honoured.
                JLabel prompt = new JLabel("<html>" + text + "</html>");
                // Eight pixels of padding on each side separate the prompt from the field; the
                // text after the field gets left padding only.
                prompt.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
                prompt.setFont(WizardFont.answerFont(Boolean.parseBoolean(TestResources.getString("overwritefonts"))));
                add(prompt);    
            }
            //Add Input Field
            inputField = new JTextField();
            inputField.setOpaque(false);
            inputField.setFont(WizardFont.answerFont(true));
            // Width and height come from the gridinWidth and gridinHeight resources, which must
            // parse as integers or initialize throws.
            inputField.setPreferredSize(new Dimension(Integer.parseInt(TestResources.getString("gridinWidth")),Integer.parseInt(TestResources.getString("gridinHeight"))));
            // Blocked keys are disabled first and the numeric filter is added next; the filter
            // itself also skips blocked keystrokes.
            InputUtil.disableBlockedKeys(inputField);
            GridinKeyFilter.AddFilter(inputField,questionOptions.getOptionGroup());
            add(inputField);
            //Generate PostText Label
            if (!posttext.equals("")) {
                JLabel prompt = new JLabel("<html>" + posttext + "</html>");
                prompt.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 0));
                prompt.setFont(WizardFont.answerFont(Boolean.parseBoolean(TestResources.getString("overwritefonts"))));
                add(prompt);    
            }
        } else {
            // Vertical box: the prompt, then a gap of bubbleGridinYLoc pixels, then a row holding
            // the grid offset by bubbleGridinXLoc pixels.
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            // horizontal offset of the grid
            int XLocation = Integer.parseInt(TestResources.getString("bubbleGridinXLoc"));
            // vertical space between the prompt and the grid
            int YLocation = Integer.parseInt(TestResources.getString("bubbleGridinYLoc"));
            // prompt label
            if (!text.equals("")) {
                JLabel prompt = new JLabel("<html>" + text + "</html>");
                prompt.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 8));
                prompt.setFont(WizardFont.answerFont(Boolean.parseBoolean(TestResources.getString("overwritefonts"))));
                add(prompt);
            }
            //Create panel to position Grids.
            add(UIUtil.createVerticalStrut(YLocation, 0.0F));
            JPanel mainPanel = new JPanel();
            // Left alignment keeps the grid row flush with the prompt in the vertical box.
            mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            mainPanel.setOpaque(false);
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.LINE_AXIS));
            //Initialize Grid Response Interface.
            bubbleGridin = new BubbleGridinResponse(testUiComponents.getWizardController(), passageSize, 9);
            //Position Grids
            mainPanel.add(Box.createHorizontalStrut(XLocation));
            mainPanel.add(bubbleGridin);
            //Add Grid Response Panels.
            add(mainPanel);
        }
        // Runs last because it writes into the field or grid created above.
        loadResponse();
    }

    public void saveResponse() {
        // In text form the field's raw text becomes the answer; in bubble form the grid supplies
        // its results as a string.
        if (!model.getQuestionOptions().useBubbleGridin())
            model.setResponse(inputField.getText());
        else
            model.setResponse(bubbleGridin.getResults());
    }
    
    private void loadResponse() {
        if (!model.getQuestionOptions().useBubbleGridin())
            inputField.setText(model.getResponse());
        else
            bubbleGridin.setResponse(model.getResponse());
    }
    
    /**
     * Only empties the component; the model changes when saveResponse is called afterwards, as the
     * model's clearResponse does.
     */
    public void clearResponse() {
        if (!model.getQuestionOptions().useBubbleGridin())
            inputField.setText("");
        else
            bubbleGridin.clearBubbleGridIn();
    }
}
