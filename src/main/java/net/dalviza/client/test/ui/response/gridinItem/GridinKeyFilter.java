/*
 * Numeric input filter for grid-in text fields. AddFilter attaches a listener whose keyTyped works
 * out the text the field would hold after the keystroke and tests it against a regular expression
 * read from the resources. When the candidate text does not match, block disables the field and
 * tints it red, and a background thread restores the field after 750 milliseconds. The pressed and
 * released handlers do nothing.
 */
package net.dalviza.client.test.ui.response.gridinItem;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.dalviza.client.TestWizard;
import net.dalviza.client.properties.TestResources;
import net.dalviza.client.utilities.input.InputUtil;
import net.dalviza.eselections.eSelectionOptionGroup;

public class GridinKeyFilter implements KeyListener {
    // Current filter
    private Pattern filter_pattern;
    // Filter types
    private static final byte NUMERICAL = 2;

    private JTextField textField;

    public GridinKeyFilter(JTextField textField, byte filter_type) {
        this.textField = textField;
        if (filter_type == NUMERICAL) {
            filter_pattern = Pattern.compile(TestResources.getString("NumericReGex"));
        }
    }
    
    protected static void AddFilter(JTextField obj, eSelectionOptionGroup optionGroup) {
        // Every field registered here gets the numerical filter.
        obj.addKeyListener(new GridinKeyFilter(obj, GridinKeyFilter.NUMERICAL));
    }

    @Override
    public void keyPressed(KeyEvent e) { }

    @Override
    public void keyReleased(KeyEvent e) { }

    @Override
    public void keyTyped(KeyEvent e) {
        char key = e.getKeyChar();
        //Do not consume blocked keys
        KeyStroke stroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());
        if (InputUtil.isKeyBlocked(stroke))
            return;
        int pos = textField.getCaretPosition();
        //Let backspace through without filtering
        if (key == KeyEvent.VK_BACK_SPACE)
            return;
        // Inserts the typed character at the caret so the pattern is tested against the whole
        // value, for example text 12 with the caret at 1 and a typed 5 gives 152.
        String str = new StringBuffer().append(textField.getText()).insert(pos, Character.toString(key)).toString();
        if (!filter_pattern.matcher(str).matches()) block();
    }
    
    private void block() {
        textField.setEnabled(false);
        textField.setBackground(Color.decode("#ffbbbb"));
        textField.setOpaque(true);
        (new Thread() {
            public void run() {
                try {
                    Thread.sleep(750);
                } catch (Exception ex) {
                    TestWizard.logError(ex);
                    return;
                } finally {
                    textField.setEnabled(true);
                    textField.setBackground(Color.decode("#ffffff"));
                    textField.setOpaque(false);
                    textField.requestFocus();
                }
            }
        }).start();
    }
}
