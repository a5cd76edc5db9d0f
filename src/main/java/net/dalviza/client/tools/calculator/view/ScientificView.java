/*
 * Presents a scientific calculator panel made of a scrolling text area of past expressions and
 * results, a label for the angle mode, and two button grids that a CardLayout swaps. Every
 * button's action command comes back to actionPerformed. That method handles the two
 * grid-switching commands itself and forwards every other command to the controller. When the
 * overridden notification methods run, they rebuild the display from the committed history plus
 * the active expression, commit an evaluated expression with its result, clear the history, or
 * relabel the angle-mode controls. The secondary grid stays up for one forwarded action, and then
 * the primary grid returns.
 */
package net.dalviza.client.tools.calculator.view;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import net.dalviza.client.tools.calculator.CalculatorController;

class ScientificView extends CalculatorView {
    private static final long serialVersionUID = 3773206734112900428L;

    /**
     * Names under which the two button grids are registered in buttonCardPanel; setButtonMode
     * passes them to CardLayout.show.
     */
    private static final String CARD_BUTTONS_PRIMARY = "1st";
    private static final String CARD_BUTTONS_SECONDARY = "2nd";

    /**
     * Action commands of the grid-switching buttons, also used as their labels. actionPerformed
     * handles a command equal to either of these itself, so such a command never reaches the
     * controller.
     */
    private static final String ACTION_GET_PRIMARY_BUTTONS = "1st";
    private static final String ACTION_GET_SECONDARY_BUTTONS = "2nd";

    /**
     * Records which grid setButtonMode last showed.
     */
    private enum ButtonMode {
        PRIMARY,
        SECONDARY;
    }

    /**
     * Read-only display whose whole text is rebuilt as the committed history with the active
     * expression on a final line.
     */
    private JTextArea scientificDisplay;
    private JPanel buttonCardPanel;
    private JLabel angleModeIndicator;
    /**
     * The angle-mode button of the primary grid, the only grid that has one, so angleModeChanged
     * relabels just this button. It is assigned in createPrimaryButtonPanel, so angleModeChanged
     * must not run before initComponents.
     */
    private JButton angleModeBtn;
    /**
     * Stays null until the first switch between grids. actionPerformed treats null like PRIMARY
     * because it only tests for SECONDARY, and CardLayout starts on the first card added, which is
     * the primary grid.
     */
    private ButtonMode buttonMode;

    /**
     * Holds committed lines only: each evaluated expression followed by its result line. The
     * in-progress expression is never stored here; activeExpressionChanged appends it to a copy.
     */
    private StringBuilder history = new StringBuilder();

    public ScientificView(CalculatorController controller) {
        super(controller);

        // This is set on the controller before any component is created.
        getController().setLeftHandSideEnsured(true);

        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        scientificDisplay = new JTextArea();
        scientificDisplay.setEditable(false);

        // Disable cursor movement keys.
        scientificDisplay.setInputMap(WHEN_FOCUSED, null);

        // The scroll pane lets the history grow past the visible area. The preferred size set next
        // takes its width from the still-empty text area and fixes only the height, at 100.
        JScrollPane historyScrollPane = new JScrollPane(scientificDisplay);

        // Set a reasonable height for the scrollpane.
        historyScrollPane.setPreferredSize(new Dimension(scientificDisplay.getPreferredSize().width, 100));

        buttonCardPanel = new JPanel();
        buttonCardPanel.setLayout(new CardLayout());
        buttonCardPanel.add(createPrimaryButtonPanel(), CARD_BUTTONS_PRIMARY);
        buttonCardPanel.add(createSecondaryButtonPanel(), CARD_BUTTONS_SECONDARY);

        // One constraints object is reused for all three rows. GridBagLayout copies the
        // constraints on each add, so changing c afterwards does not affect components already
        // added.
        GridBagConstraints c = new GridBagConstraints();
        // Row 0, the history, gets all the vertical weight, so extra height goes to the display
        // while rows 1 and 2 (weighty 0) keep their preferred heights.
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;

        add(historyScrollPane, c);

        c.gridy = 1;
        c.weighty = 0.0;
        // The right inset keeps the right-aligned angle label 10 pixels from the edge; it is reset
        // to zero before the button row is added.
        c.insets = new Insets(0, 0, 0, 10);

        // Starts as "Radians" with a matching button label; angleModeChanged replaces both texts
        // when the mode changes.
        angleModeIndicator = new JLabel("Radians");
        angleModeIndicator.setHorizontalAlignment(SwingConstants.RIGHT);
        add(angleModeIndicator, c);

        c.insets = new Insets(0, 0, 0, 0);
        c.anchor = GridBagConstraints.CENTER;
        c.gridy = 2;
        add(buttonCardPanel, c);
    }

    @Override
    public void activeExpressionChanged() {
        super.activeExpressionChanged();

        // We aren't actually changing the history at this point, we're just
        // showing the user their progress building the current expression
        // as its own line directly beneath the latest line of history.
        // The expression is committed to the history in
        // activeExpressionEvaluated().
        StringBuilder sb = new StringBuilder(history);

        // The separator is added only when history exists, so an empty history shows the
        // expression alone on the first line. Example: history "2+3\n\t\t5" and active expression
        // "4*" display as three lines, the last being "4*".
        if (sb.length() > 0) {
            sb.append("\n");
        }

        sb.append(getController().getActiveExpression().toString());

        scientificDisplay.setText(sb.toString());
    }

    @Override
    public void activeExpressionEvaluated(Double expressionValue, Double evaluatedValue) {
        super.activeExpressionEvaluated(expressionValue, evaluatedValue);

        // Record the completed expression with its result on the line underneath.
        if (history.length() > 0) {
            history.append("\n");
        }

        // The expression must be read before newActiveExpression below replaces it. Example:
        // starting from an empty history, "2+3" evaluating to 5 leaves the history as "2+3", a
        // newline, two tabs, then formatValue's text for 5.
        history.append(getController().getActiveExpression().toString());
        history.append("\n\t\t");

        // An evaluation error is recorded as the text ERR in place of a value.
        if (CalculatorController.isEvaluationError(evaluatedValue)) {
            history.append("ERR");
        }
        else {
            history.append(CalculatorController.formatValue(evaluatedValue));
        }

        // The controller is asked for a new active expression only after the old one has been
        // written into the history.
        getController().newActiveExpression();
    }

    @Override
    public void activeExpressionCleared() {
        super.activeExpressionCleared();

        // Equivalent to a full reset, for our purposes.
        history = new StringBuilder();
        // Rebuilds the display from the now-empty history, so only the active expression's text is
        // shown.
        activeExpressionChanged();
    }

    @Override
    public void angleModeChanged() {
        super.angleModeChanged();

        // Only RADIANS and DEGREES are handled; for any other mode both texts keep their previous
        // values. Each button label puts the current mode's initial first, then the same code
        // point, then the other initial.
        if (getController().getAngleMode() == CalculatorController.AngleMode.RADIANS) {
            angleModeIndicator.setText("Radians");
            angleModeBtn.setText("R" + String.valueOf(Character.toChars(8594)) + "D");
        }
        else if (getController().getAngleMode() == CalculatorController.AngleMode.DEGREES) {
            angleModeIndicator.setText("Degrees");
            angleModeBtn.setText("D" + String.valueOf(Character.toChars(8594)) + "R");
        }
    }

    /**
     * Builds the primary grid with five columns (gridx 0–4) and rows 0–7, leaving some cells
     * empty. Each button sends its action command back to this view's actionPerformed. Equal
     * weights of 0.5 share space evenly among rows and columns, and the 3-pixel insets space the
     * buttons apart.
     */
    private JPanel createPrimaryButtonPanel() {
        JButton b;

        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(3, 3, 3, 3);

        c.gridy = 0;
        c.gridx = 0;
        // ROW 0
        b = new JButton(ACTION_GET_SECONDARY_BUTTONS);
        b.setActionCommand(ACTION_GET_SECONDARY_BUTTONS);
        b.addActionListener(this);
        p.add(b, c);

        c.gridy = 1;
        c.gridx = 1;
        // The button is kept in angleModeBtn so angleModeChanged can relabel it; its first label
        // matches the initial Radians indicator.
        b = new JButton("R" + String.valueOf(Character.toChars(8594)) + "D");
        b.setActionCommand("AngleMode");
        b.addActionListener(this);
        angleModeBtn = b;
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("DEL");
        b.setActionCommand("Delete");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("CLEAR");
        b.setActionCommand("ClearActiveExpression");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 2
        c.gridy = 2;
        c.gridx = 0;
        b = new JButton("x" + String.valueOf(Character.toChars(8315)) + "\u00B9");
        b.setActionCommand("Inverse");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("SIN");
        b.setActionCommand("Sine");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("COS");
        b.setActionCommand("Cosine");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("TAN");
        b.setActionCommand("Tangent");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("^");
        b.setActionCommand("Exponent");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 3
        c.gridy = 3;
        c.gridx = 0;
        b = new JButton("x\u00B2");
        b.setActionCommand("Square");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("(");
        b.setActionCommand("OpenParenthesis");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton(")");
        b.setActionCommand("CloseParenthesis");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("\u00F7");
        b.setActionCommand("Divide");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 4
        c.gridy = 4;
        c.gridx = 0;
        b = new JButton("LOG");
        b.setActionCommand("Logarithm");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("7");
        b.setActionCommand("NumpadSeven");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("8");
        b.setActionCommand("NumpadEight");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("9");
        b.setActionCommand("NumpadNine");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("\u00D7");
        b.setActionCommand("Multiply");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 5
        c.gridy = 5;
        c.gridx = 0;
        b = new JButton("LN");
        b.setActionCommand("LogarithmNatural");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("4");
        b.setActionCommand("NumpadFour");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("5");
        b.setActionCommand("NumpadFive");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("6");
        b.setActionCommand("NumpadSix");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("\u2013");
        b.setActionCommand("Subtract");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 6
        c.gridy = 6;
        c.gridx = 1;
        b = new JButton("1");
        b.setActionCommand("NumpadOne");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("2");
        b.setActionCommand("NumpadTwo");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("3");
        b.setActionCommand("NumpadThree");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("+");
        b.setActionCommand("Add");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 7
        c.gridy = 7;
        c.gridx = 0;
        b = new JButton("ANS");
        b.setActionCommand("LastAnswer");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("0");
        b.setActionCommand("NumpadZero");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton(".");
        b.setActionCommand("DecimalPoint");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("(\u2014)");
        b.setActionCommand("Negate");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("ENTER");
        b.setActionCommand("Enter");
        b.addActionListener(this);
        p.add(b, c);
        return p;
    }

    /**
     * Builds the secondary grid in the same cell positions as the primary one, but without the
     * angle-mode button. The digit, operator, DEL, CLEAR, ANS, negate and ENTER buttons send the
     * same commands as on the primary grid, so either card drives the controller the same way for
     * those keys.
     */
    private JPanel createSecondaryButtonPanel() {
        JButton b;

        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = 1;
        c.insets = new Insets(3, 3, 3, 3);

        c.gridy = 0;
        c.gridx = 0;
        // ROW 0
        b = new JButton(ACTION_GET_PRIMARY_BUTTONS);
        b.setActionCommand(ACTION_GET_PRIMARY_BUTTONS);
        b.addActionListener(this);
        p.add(b, c);

        c.gridy = 1;
        c.gridx = 3;
        b = new JButton("DEL");
        b.setActionCommand("Delete");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("CLEAR");
        b.setActionCommand("ClearActiveExpression");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 2
        c.gridy = 2;
        c.gridx = 1;
        b = new JButton("SIN" + String.valueOf(Character.toChars(8315)) + "\u00B9");
        b.setActionCommand("Arcsine");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("COS" + String.valueOf(Character.toChars(8315)) + "\u00B9");
        b.setActionCommand("Arccosine");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("TAN" + String.valueOf(Character.toChars(8315)) + "\u00B9");
        b.setActionCommand("Arctangent");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton(String.valueOf(Character.toChars(960)));
        b.setActionCommand("ConstantPi");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 3
        c.gridy = 3;
        c.gridx = 0;
        b = new JButton(String.valueOf(Character.toChars(8730)));
        b.setActionCommand("SquareRoot");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("x!");
        b.setActionCommand("Factorial");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("\u00F7");
        b.setActionCommand("Divide");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 4
        c.gridy = 4;
        c.gridx = 0;
        // Here, and for e^x below, the label and the action command are the same text.
        b = new JButton("10^x");
        b.setActionCommand("10^x");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("7");
        b.setActionCommand("NumpadSeven");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("8");
        b.setActionCommand("NumpadEight");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("9");
        b.setActionCommand("NumpadNine");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("\u00D7");
        b.setActionCommand("Multiply");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 5
        c.gridy = 5;
        c.gridx = 0;
        b = new JButton("e^x");
        b.setActionCommand("e^x");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("4");
        b.setActionCommand("NumpadFour");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("5");
        b.setActionCommand("NumpadFive");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("6");
        b.setActionCommand("NumpadSix");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("\u2013");
        b.setActionCommand("Subtract");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 6
        c.gridy = 6;
        c.gridx = 1;
        b = new JButton("1");
        b.setActionCommand("NumpadOne");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton("2");
        b.setActionCommand("NumpadTwo");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("3");
        b.setActionCommand("NumpadThree");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("+");
        b.setActionCommand("Add");
        b.addActionListener(this);
        p.add(b, c);

        // ROW 7
        c.gridy = 7;
        c.gridx = 0;
        b = new JButton("ANS");
        b.setActionCommand("LastAnswer");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 1;
        b = new JButton("0");
        b.setActionCommand("NumpadZero");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 2;
        b = new JButton(".");
        b.setActionCommand("DecimalPoint");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 3;
        b = new JButton("(\u2014)");
        b.setActionCommand("Negate");
        b.addActionListener(this);
        p.add(b, c);

        c.gridx = 4;
        b = new JButton("ENTER");
        b.setActionCommand("Enter");
        b.addActionListener(this);
        p.add(b, c);
        return p;
    }

    /**
     * Records the mode and shows the matching card; any value other than PRIMARY shows the
     * secondary grid.
     */
    private void setButtonMode(ButtonMode mode) {
        buttonMode = mode;

        String cardName = null;

        if (buttonMode == ButtonMode.PRIMARY) {
            cardName = CARD_BUTTONS_PRIMARY;
        }
        else {
            cardName = CARD_BUTTONS_SECONDARY;
        }

        ((CardLayout) buttonCardPanel.getLayout()).show(buttonCardPanel, cardName);
    }

    /**
     * Switching commands are handled here; every other command goes to the controller first, and
     * only then is the primary grid restored. Example: pressing 2nd shows the secondary grid and
     * leaves it up; pressing Arcsine there forwards the event, and the final check switches back
     * to primary. Pressing 1st switches directly, so the final check then finds PRIMARY and does
     * nothing.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        // The secondary buttons only stay up for a single action.
        boolean restorePrimaryBtns = true;

        String cmd = ev.getActionCommand();

        if (cmd.equals(ACTION_GET_SECONDARY_BUTTONS)) {
            setButtonMode(ButtonMode.SECONDARY);
            restorePrimaryBtns = false;
        }
        else if (cmd.equals(ACTION_GET_PRIMARY_BUTTONS)) {
            setButtonMode(ButtonMode.PRIMARY);
        }
        else {
            getController().actionPerformed(ev);
        }

        // This runs after any forwarded command and after the 1st command, but only changes the
        // grid when the secondary one is showing.
        if (restorePrimaryBtns && buttonMode == ButtonMode.SECONDARY) {
            setButtonMode(ButtonMode.PRIMARY);
        }
    }

}
