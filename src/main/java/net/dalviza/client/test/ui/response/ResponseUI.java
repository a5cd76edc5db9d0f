package net.dalviza.client.test.ui.response;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.ui.response.graphItem.GraphResponseModel;
import net.dalviza.client.test.ui.response.graphItem.GraphResponseView;
import net.dalviza.client.test.ui.response.gridinItem.GridinResponseModel;
import net.dalviza.client.test.ui.response.gridinItem.GridinResponseView;
import net.dalviza.client.test.ui.response.gridinItem.GridinSplitResponseModel;
import net.dalviza.client.test.ui.response.gridinItem.GridinSplitResponseView;
import net.dalviza.client.test.ui.response.openEndedItem.OpenEndedResponseModel;
import net.dalviza.client.test.ui.response.openEndedItem.OpenEndedResponseView;
import net.dalviza.client.test.ui.response.openEndedItem.OpenEndedSplitResponseModel;
import net.dalviza.client.test.ui.response.openEndedItem.OpenEndedSplitResponseView;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseModel;
import net.dalviza.client.test.ui.response.radioItem.RadioResponseView;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.java.Pair;
import net.dalviza.client.utilities.java.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main class to handle all response items. 
 *
 */
public class ResponseUI
{
    // Do not allow instantiation.
    private ResponseUI()
    {
    }

    /**
     * Creates the model and view of a response item based on the QuestionOptions passed
     * @param qo
     * @param testProps
     * @return Model and view, or a pair of nulls if none could be created
     * @throws ResponseComponentException
     */
    public static Pair<ResponseItemModel, ResponsePanelView> 
    getResponseComponent(
        QuestionOptions qo, 
        TestInitializationProperties testProps) throws ResponseComponentException
    {
        try {
            // Codes 0 to 5 each select a model and view pair. Any other code breaks out of the
            // switch and ends in the pair of nulls.
            switch (qo.getResponseType()) {
                case 0 : {
                    // Radio button
                    RadioResponseModel model = new RadioResponseModel(qo, testProps);
                    RadioResponseView view = new RadioResponseView();
                    // The model and view refer to each other, and both links are set before the
                    // pair is returned.
                    model.setView(view);
                    view.setModel(model);
                    return new Pair<ResponseItemModel, ResponsePanelView>(model, view);
                }
                case 1 : {
                    // Text box
                    OpenEndedResponseModel model = new OpenEndedResponseModel(qo, testProps);
                    OpenEndedResponseView view = new OpenEndedResponseView();
                    model.setView(view);
                    view.setModel(model);
                    return new Pair<ResponseItemModel, ResponsePanelView>(model, view);
                }
                case 2 : {
                    // Grid-in
                    GridinResponseModel model = new GridinResponseModel(qo, testProps);
                    GridinResponseView view = new GridinResponseView();
                    model.setView(view);
                    view.setModel(model);
                    return new Pair<ResponseItemModel, ResponsePanelView>(model, view);
                }
                case 3 : {
                    // Graph
                    GraphResponseModel model = new GraphResponseModel(qo, testProps);
                    GraphResponseView view = new GraphResponseView();
                    model.setView(view);
                    view.setModel(model);
                    return new Pair<ResponseItemModel, ResponsePanelView>(model, view);
                }
                case 4 : {
                    // Split text box
                    OpenEndedSplitResponseModel model = new OpenEndedSplitResponseModel (qo, testProps);
                    OpenEndedSplitResponseView view = new OpenEndedSplitResponseView ();
                    model.setView(view);
                    view.setModel(model);
                    return new Pair<ResponseItemModel, ResponsePanelView>(model, view);
                }
                case 5 : {
                    // Split grid-in
                    GridinSplitResponseModel model = new GridinSplitResponseModel(qo, testProps);
                    GridinSplitResponseView view = new GridinSplitResponseView();
                    model.setView(view);
                    view.setModel(model);
                    return new Pair<ResponseItemModel, ResponsePanelView>(model, view);
                }
                default :
                    break;
            }
        }
        catch (Exception e) {
            // Construction failures are logged and not rethrown, so the caller gets the pair of
            // nulls instead.
            TestWizard.logError(e);
            e.printStackTrace();
        }
        
        // Callers must check both elements for null, because an unknown code and a failed
        // construction both end here.
        return new Pair<ResponseItemModel, ResponsePanelView>(null, null);
    }

    /**
     * Wraps the content of the document root in a div styled with the answer font,
     * if fonts are to be overwritten.
     * @param doc
     */
    public static void createStyledHtmlDiv(Document doc)
    {
        Element root = doc.getDocumentElement();
            
        // Anything other than "true" (case ignored), including a missing setting, leaves the
        // document unchanged.
        if ( ! Boolean.parseBoolean(TestResources.getString("overwritefonts"))) {
            return;
        }

        // Create a new div and apply the default style.
        Element newDiv = doc.createElement("div");
        newDiv.setAttribute("style", WizardFont.answerFontAsCss(true));

        // Add existing elements inside the new Element
        NodeList children = root.getChildNodes();
        // Children are copied into an array first because the NodeList is live. Appending a node
        // to newDiv removes it from root and would shift the list during the loop.
        Node[] nodes = new Node[children.getLength()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = children.item(i);
        }
        for (Node node : nodes) {
            newDiv.appendChild(node);
        }        

        // After this, newDiv is root's only child and holds all the former children in their
        // original order.
        root.appendChild(newDiv);
    }

    /**
     * Adds an empty body margin attribute if "margin:" is not specified.
     * @param doc Document to be modified.
     * @return Document with margin added or modified.
     */
    public static Document addEmptyBodyMargin(Document doc) {
        // This method adds an empty "margin: 0;" css to the
        // body tag if a margin is not set.
        // Also note that doc should be valid before entering this method.

        Element root = doc.getDocumentElement();
        Element bodyTag = XmlUtil.getChildElement(root, "body");
        String style = bodyTag.getAttribute("style").trim();

        // Separator examples: "color: red" becomes "color: red; margin: 0;", "color: red;" becomes
        // "color: red;margin: 0;", and an empty style becomes "margin: 0;".
        if ( ! style.equals("")) {
            // check that style contains a margin attribute.
            String[] attrs = style.split(";");
            // Only a declaration named exactly "margin" (case and spaces ignored) counts.
            // "margin-top" does not, so "margin: 0;" is still appended after it.
            for (String tag : attrs) {
                String[] valueAttr = tag.split(":");
                if (valueAttr.length > 1) {
                    // if margin tag found, return
                    if (valueAttr[0].trim().toLowerCase().equals("margin")) {
                        return doc;
                    }
                }
            }
        }

        // Add empty margin tag
        bodyTag.setAttribute("style", style
                + (style.equals("") || style.endsWith(";") ? "" : "; ")
                + "margin: 0;");

        return doc;
    }
    
}
