/*
 * Builds a grid of labels with one column per answer position, and keeps each column's chosen
 * character in an array where 0 means none. Every change goes through choose, which updates the
 * array, the box text and all icons of that column, so the three stay in step. getResults reads
 * the array back; setResponse and clearBubbleGridIn write to it through choose.
 */
package net.dalviza.client.test.ui.response.gridinItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.dalviza.client.WizardController;
import net.dalviza.client.test.ui.response.radioItem.RadioBubbledIcon;
import net.dalviza.client.test.ui.response.radioItem.RadioIcon;
import net.dalviza.client.utilities.WizardFont;

/**
 * A grid-in answer sheet: per column, a box with the chosen character above a bubble for each
 * character a grid-in answer may hold. A click on a bubble chooses it; a second click clears it.
 */
public class BubbleGridinResponse extends JPanel {
    private static final long serialVersionUID = 1L;

    // The characters a grid-in answer may hold
    private static final String CHARACTERS = "-./0123456789";
    private static final int ICON_WIDTH = 25;
    private static final int ICON_HEIGHT = 18;
    private static final Font BUBBLE_FONT = new Font("Arial", Font.PLAIN, 12);

    private final JLabel[] boxes;
    private final JLabel[][] bubbles;
    private final char[] chosen;

    public BubbleGridinResponse(WizardController controller, Dimension passageSize, int columns) {
        setOpaque(false);
        // The grid has one row of boxes plus one row per character. GridLayout fills row by row,
        // so the boxes must be added before the bubbles.
        setLayout(new GridLayout(CHARACTERS.length() + 1, columns, 2, 2));
        boxes = new JLabel[columns];
        bubbles = new JLabel[columns][CHARACTERS.length()];
        chosen = new char[columns];
        for (int c = 0; c < columns; c++) {
            boxes[c] = new JLabel(" ", SwingConstants.CENTER);
            boxes[c].setFont(WizardFont.answerFont(true));
            boxes[c].setBorder(BorderFactory.createLineBorder(Color.BLACK));
            add(boxes[c]);
        }
        for (int r = 0; r < CHARACTERS.length(); r++) {
            for (int c = 0; c < columns; c++) {
                final int column = c;
                final char ch = CHARACTERS.charAt(r);
                bubbles[c][r] = new JLabel();
                bubbles[c][r].setHorizontalAlignment(SwingConstants.CENTER);
                bubbles[c][r].addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // Clicking the bubble that is already chosen passes 0, which clears the
                        // column.
                        choose(column, chosen[column] == ch ? 0 : ch);
                    }
                });
                add(bubbles[c][r]);
            }
        }
        // The labels are created without icons; clearing gives every bubble its unfilled icon.
        clearBubbleGridIn();
    }

    private void choose(int column, char ch) {
        chosen[column] = ch;
        // Only the bubble whose character matches gets the filled icon; with ch 0, none matches.
        boxes[column].setText(ch == 0 ? " " : String.valueOf(ch));
        for (int r = 0; r < CHARACTERS.length(); r++) {
            String text = String.valueOf(CHARACTERS.charAt(r));
            bubbles[column][r].setIcon(CHARACTERS.charAt(r) == ch
                    ? new RadioBubbledIcon(text, ICON_WIDTH, ICON_HEIGHT, BUBBLE_FONT)
                    : new RadioIcon(text, ICON_WIDTH, ICON_HEIGHT, BUBBLE_FONT));
        }
    }

    /**
     * @return the chosen characters from left to right; "" when none is chosen
     */
    public String getResults() {
        StringBuilder result = new StringBuilder();
        for (char ch : chosen) {
            // Empty columns are skipped, so positions are lost: columns '1', none, '5' give "15".
            if (ch != 0)
                result.append(ch);
        }
        return result.toString();
    }

    /**
     * Puts an answer back into the columns, from the left.
     */
    public void setResponse(String response) {
        clearBubbleGridIn();
        // Characters past the last column are dropped, and any character not in the set leaves its
        // column empty. With four columns, "3x.5" gives '3', none, '.', '5'.
        for (int c = 0; c < response.length() && c < chosen.length; c++) {
            if (CHARACTERS.indexOf(response.charAt(c)) >= 0)
                choose(c, response.charAt(c));
        }
    }

    public void clearBubbleGridIn() {
        for (int c = 0; c < chosen.length; c++)
            choose(c, (char) 0);
    }
}
