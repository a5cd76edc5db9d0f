/*
 * Shows a single-choice item as an optional prompt above a block of option rows, each made of a
 * bubble icon and rendered HTML text. A click on a row either replaces the model's selection with
 * that row's index or, while cross-off mode is on, toggles the row's strike line. The bubbles list
 * is filled in option order by the OptionRow constructor, so its index matches the option index
 * used by selectionChanged. Requests to progress, navigate or end the test all pass through
 * checkFeedback, which can hold the student on the item to show feedback.
 */
package net.dalviza.client.test.ui.response.radioItem;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;

import net.dalviza.client.TestWizard;
import net.dalviza.client.test.QuestionOptions;
import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.test.ui.response.ResponseUI;
import net.dalviza.client.test.ui.response.layouts.RadioResponseBoxLayout;
import net.dalviza.client.tools.PopupMessagePane;
import net.dalviza.client.tools.crossoff.CrossOffTargetContainer;
import net.dalviza.client.utilities.WizardFont;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.client.utilities.java.XmlUtil;
import net.dalviza.client.utilities.web.HtmlTidy;
import net.dalviza.client.utilities.web.eXHTMLPanel;

/**
 * Single-choice response panel: one row per option, a bubble and the option's text. A click
 * selects the row's option; in cross-off mode it strikes the row out instead.
 */
public class RadioResponseView extends ResponsePanelView implements CrossOffTargetContainer {
    private static final long serialVersionUID = 1L;

    // Bubble geometry, as the icons draw it by default
    private static final int ICON_WIDTH = 25;
    private static final int ICON_HEIGHT = 18;

    private RadioResponseModel model;
    private final ArrayList<JLabel> bubbles = new ArrayList<JLabel>();
    private final ArrayList<OptionRow> rows = new ArrayList<OptionRow>();
    private boolean crossOffEnabled;

    public RadioResponseModel getModel() {
        return model;
    }

    public void setModel(RadioResponseModel model) {
        this.model = model;
    }

    public void initialize(TestEngine engine, PassageView view, TestInitializationProperties testInitializationProperties,
            TestUiComponents testUiComponents, TestInitializationComponents testInitializationComponents, eJarFile jarFile,
            Dimension passageSize) throws Exception {
        super.initialize(engine, view, testInitializationProperties, testUiComponents, testInitializationComponents, jarFile, passageSize);
        setOpaque(false);
        QuestionOptions qo = model.getQuestionOptions();
        int layout = qo.getDistractorLayout();
        int count = qo.getOptionCount();
        boolean twoColumns = layout == QuestionOptions.DISTRACTOR_LAYOUT_Z || layout == QuestionOptions.DISTRACTOR_LAYOUT_REVERSE_N;
        // A horizontal layout puts every option in one row. Z and reverse N use two columns, and
        // any other layout uses a single column.
        int columns = layout == QuestionOptions.DISTRACTOR_LAYOUT_HORIZONTAL ? count : (twoColumns ? 2 : 1);
        // Each text gets its column's share of the inner width, less the bubble and a 20-pixel
        // gap, with a floor of 50. For example, an inner width of 580 over 2 columns gives 290 -
        // 25 - 20 = 245.
        int textWidth = Math.max(50, (passageSize.width - border_left - border_right) / columns - ICON_WIDTH - 20);

        // Rows must exist before selectionChanged runs, because building them fills the bubbles
        // list it walks.
        for (int i = 0; i < count; i++) {
            OptionRow row = new OptionRow(i, qo.getOption(i).GetLabel(), (String) qo.getOption(i).GetAttribute("text"), textWidth);
            rows.add(row);
        }

        // The stem above the options
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        String prompt = qo.getPrompt();
        if (prompt != null && !prompt.isEmpty()) {
            eXHTMLPanel stem = html(prompt, passageSize.width - border_left - border_right);
            stem.setAlignmentX(LEFT_ALIGNMENT);
            // Capping the stem at its preferred size keeps the box layout from stretching it.
            stem.setMaximumSize(stem.getPreferredSize());
            add(stem);
        }
        JPanel options = new JPanel();
        options.setOpaque(false);
        options.setAlignmentX(LEFT_ALIGNMENT);
        add(options);
        if (columns == 1) {
            // The rows' layout adds gaps that its own maximum size leaves out, so it may grow
            options.setLayout(new RadioResponseBoxLayout(options));
            options.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            for (OptionRow row : rows)
                options.add(row);
        } else {
            // Ceiling division: 5 options in 2 columns need 3 rows, and the sixth cell gets an
            // empty panel.
            int rowCount = (count + columns - 1) / columns;
            options.setLayout(new GridLayout(rowCount, columns, qo.getDistractorColumnSpacing(), qo.getDistractorRowSpacing()));
            for (int r = 0; r < rowCount; r++) {
                for (int c = 0; c < columns; c++) {
                    // Reverse N fills column by column (A C / B D), the others row by row (A B / C D)
                    int index = layout == QuestionOptions.DISTRACTOR_LAYOUT_REVERSE_N ? c * rowCount + r : r * columns + c;
                    options.add(index < count ? rows.get(index) : new JPanel());
                }
            }
            // Fixing the grid at its preferred size stops the box layout from spreading the cells;
            // the glue below then takes the spare height.
            options.setMaximumSize(options.getPreferredSize());
        }
        add(Box.createVerticalGlue());
        // Draws whatever selection the model already holds.
        selectionChanged();
    }

    /**
     * Item HTML rendered as the other item views render it, sized to the width.
     */
    private eXHTMLPanel html(String text, int width) {
        Document doc = XmlUtil.parse(HtmlTidy.Parse(text));
        doc = ResponseUI.addEmptyBodyMargin(doc);
        ResponseUI.createStyledHtmlDiv(doc);
        eXHTMLPanel html = new eXHTMLPanel(initComponents.getUserAgentCallback());
        html.setOpaque(false);
        html.setDocument(doc, null, initComponents.getXhtmlNamespaceHandler());
        html.sizeToWidth(width);
        return html;
    }

    /**
     * The model is updated on every click, so there is nothing left to save.
     */
    public void saveResponse() {
    }

    /**
     * Shows the model's selection in the bubbles.
     */
    public void selectionChanged() {
        RadioSelectionSet selection = model.getSelection();
        for (int i = 0; i < bubbles.size(); i++) {
            // Every icon is rebuilt on each call, labelled with its option's label.
            String label = model.getQuestionOptions().getOption(i).GetLabel();
            bubbles.get(i).setIcon(selection.contains(i)
                    ? new RadioBubbledIcon(label, ICON_WIDTH, ICON_HEIGHT, WizardFont.answerFont(true))
                    : new RadioIcon(label, ICON_WIDTH, ICON_HEIGHT, WizardFont.answerFont(true)));
        }
        repaint();
    }

    public void setCrossOffEnabled(boolean enabled) {
        crossOffEnabled = enabled;
        // Rows show the cross-off cursor in cross-off mode and the hand cursor otherwise.
        for (OptionRow row : rows)
            row.setCursor(enabled ? TestWizard.crossoffCursor : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public boolean userRequestedProgress(int targetIndex) {
        // All three requests share the same check and ignore targetIndex.
        return checkFeedback();
    }

    public boolean userRequestedNavigate(int targetIndex) {
        return checkFeedback();
    }

    public boolean userRequestedEndTest(int targetIndex) {
        return checkFeedback();
    }

    /**
     * Shows the feedback of a changed answer once per attempt, keeping the student on the item.
     * @return true when navigation may go on
     */
    private boolean checkFeedback() {
        // Navigation goes on at once in any of these cases: there is no feedback, nothing is
        // selected, the selection has not changed, correct feedback was already shown, or no
        // attempt is left.
        if (!model.hasFeedback() || model.getSelection().isEmpty() || !model.feedbackSelectionChanged()
                || model.haveShownCorrectResponseFeedback() || !model.hasFeedbackAttemptRemaining())
            return true;
        // An attempt is spent before the popup, so each popup shown uses up one of the remaining
        // attempts.
        model.useFeedbackAttempt();
        model.updateFeedbackSelection();
        // Once correct feedback has been shown, later requests pass without further popups.
        if (model.isCorrectFeedback())
            model.setShownCorrectResponseFeedback(true);
        new PopupMessagePane(uiComponents.getTestPanel().getToolManager(), initComponents.getUserAgentCallback())
                .showOkMessage(model.getFeedback(), null);
        // Returning false keeps the student on the item after the popup.
        return false;
    }

    /**
     * One option: its bubble and its text, struck out while crossed off.
     */
    private class OptionRow extends JPanel {
        private static final long serialVersionUID = 1L;
        /**
         * Toggled by clicks in cross-off mode; it changes only painting, never the model's
         * selection.
         */
        private boolean crossedOff;

        OptionRow(final int index, String label, String text, int textWidth) {
            setOpaque(false);
            setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
            setAlignmentX(LEFT_ALIGNMENT);
            JLabel bubble = new JLabel(new RadioIcon(label, ICON_WIDTH, ICON_HEIGHT, WizardFont.answerFont(true)));
            bubble.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
            bubble.setAlignmentY(TOP_ALIGNMENT);
            bubbles.add(bubble);
            add(bubble);

            eXHTMLPanel html = html(text == null ? "" : text, textWidth);
            html.setAlignmentY(TOP_ALIGNMENT);
            add(html);

            // Pinning the minimum and maximum to the preferred size stops the box layouts from
            // stretching or squeezing the row.
            Dimension size = getPreferredSize();
            setMinimumSize(size);
            setMaximumSize(size);
            MouseAdapter click = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (crossOffEnabled) {
                        crossedOff = !crossedOff;
                        repaint();
                    } else {
                        // A new one-element set replaces any earlier selection. Clicking the
                        // selected row selects it again rather than clearing it.
                        model.setSelection(new RadioSelectionSet(new int[] { index }));
                    }
                }
            };
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            addMouseListener(click);
            // The listener also goes on the bubble and the text, because a child with its own
            // mouse handling takes the click before the row sees it.
            bubble.addMouseListener(click);
            html.addMouseListener(click);
        }

        protected void paintChildren(Graphics g) {
            super.paintChildren(g);
            // The strike is drawn after the children, so the line crosses over the bubble and text
            // at mid-height across the full row width. It uses a copy of the graphics that is
            // disposed afterwards.
            if (crossedOff) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(getForeground());
                g2.setStroke(new BasicStroke(2f));
                g2.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
                g2.dispose();
            }
        }
    }
}
