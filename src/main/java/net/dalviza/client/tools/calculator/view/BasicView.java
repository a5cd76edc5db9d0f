/*
 * Implements a simple keypad calculator panel: a read-only text field holds the number being typed
 * or the last result, and a grid of buttons sends action commands to actionPerformed. Digit,
 * decimal point and delete keys edit only the displayed token, while operator, equals and some
 * sign changes push that token into the controller's active expression and ask the controller to
 * evaluate it. Each operator press first evaluates what is pending, then re-adds the displayed
 * token followed by the new operator. A three-value state records what the last key did and
 * decides whether the next digit starts a new token or extends the current one.
 */
package net.dalviza.client.tools.calculator.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.dalviza.client.tools.calculator.CalculatorController;

class BasicView extends CalculatorView implements ActionListener {
    private static final long serialVersionUID = 1969689274868376424L;

    /**
     * Shown instead of a result when the controller reports an evaluation error; Delete compares
     * the display against it to leave the error untouched.
     */
    private static final String errorStr = "undefined";
    
    /**
     * The field's text is the operand buffer: whatever it shows is what gets appended to the
     * active expression.
     */
    private JTextField tokenTF;
    /**
     * Inner size of the field, captured on the first expression change and then reused as its
     * preferred size.
     */
    private Dimension tokenTFSize;
    
    /**
     * OPERATOR means the last key was an operator, EVALUATION means a result (or the initial or
     * cleared 0) is showing, and OTHER covers every other key, typically mid-entry.
     */
    private enum ViewState {OPERATOR, EVALUATION, OTHER};
    private ViewState currentState;
    
    public BasicView(CalculatorController controller) {
        super(controller);
        getController().setLeftHandSideEnsured(false);
        initComponents();
        
        // Starting in EVALUATION with 0 means the first digit replaces the 0, and an operator
        // pressed first appends 0 before evaluating.
        setToken("0");
        setState(ViewState.EVALUATION);
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weighty = 0.2;
        gbc.weightx = 1.0;
        gbc.ipadx = 3;
        gbc.ipady = 3;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.weighty = 0.2;
        tokenTF = new JTextField();
        tokenTF.setEditable(false);
        tokenTF.setFont(tokenTF.getFont().deriveFont(16f));
        tokenTF.setHorizontalAlignment(JTextField.RIGHT);
        tokenTF.setBackground(Color.WHITE);
        add(tokenTF, gbc);
        // A null input map disables all focused-key bindings on the field, including those from
        // the look and feel.
        tokenTF.setInputMap(JComponent.WHEN_FOCUSED, null);
        // The button panel sits in the row below and takes most of the extra vertical space
        // (weighty 1 against 0.2).
        gbc.gridy = 1;
        gbc.weighty = 1;
        add(createButtonPanel(), gbc);
    }
    
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.weightx = 0.5;
        buttonConstraints.weighty = 0.5;
        buttonConstraints.fill = GridBagConstraints.BOTH;
        buttonConstraints.gridwidth = 1;
        buttonConstraints.insets = new Insets(3, 3, 3, 3);
        // Buttons fill columns 0 to 3; row 0 holds only DEL and CLEAR in columns 2 and 3.
        buttonConstraints.gridy = 0;
        buttonConstraints.gridx = 2;
        JButton button = new JButton("DEL");
        // actionPerformed dispatches on this action command, not on the button label.
        button.setActionCommand("Delete");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        
        buttonConstraints.gridx = 3;
        button = new JButton("CLEAR");
        button.setActionCommand("ClearActiveExpression");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);

        buttonConstraints.gridy = 1;
        buttonConstraints.gridx = 0;
        button = new JButton("7");
        button.setActionCommand("NumpadSeven");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 1;
        button = new JButton("8");
        button.setActionCommand("NumpadEight");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 2;
        button = new JButton("9");
        button.setActionCommand("NumpadNine");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 3;
        button = new JButton("\u00f7");
        button.setActionCommand("Divide");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        
        buttonConstraints.gridy = 2;
        buttonConstraints.gridx = 0;
        button = new JButton("4");
        button.setActionCommand("NumpadFour");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 1;
        button = new JButton("5");
        button.setActionCommand("NumpadFive");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 2;
        button = new JButton("6");
        button.setActionCommand("NumpadSix");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 3;
        button = new JButton("\u00d7");
        button.setActionCommand("Multiply");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        
        buttonConstraints.gridy = 3;
        buttonConstraints.gridx = 0;
        button = new JButton("1");
        button.setActionCommand("NumpadOne");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 1;
        button = new JButton("2");
        button.setActionCommand("NumpadTwo");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 2;
        button = new JButton("3");
        button.setActionCommand("NumpadThree");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 3;
        button = new JButton("\u2013");
        button.setActionCommand("Subtract");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        
        buttonConstraints.gridy = 4;
        buttonConstraints.gridx = 0;
        button = new JButton("0");
        button.setActionCommand("NumpadZero");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 1;
        button = new JButton(".");
        button.setActionCommand("DecimalPoint");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 2;
        button = new JButton("+/-");
        button.setActionCommand("Negate");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        buttonConstraints.gridx = 3;
        button = new JButton("+");
        button.setActionCommand("Add");
        button.addActionListener(this);
        buttonPanel.add(button, buttonConstraints);
        
        // = sits alone in a fifth column beside +.
        buttonConstraints.gridx = 4;
        button = new JButton("=");
        button.setActionCommand("Enter");
        button.addActionListener(this);

        buttonPanel.add(button, buttonConstraints);
        
        return buttonPanel;
    }
    
    public void activeExpressionChanged() {
        super.activeExpressionChanged();

        // The size is taken only on the first call, from the field's size at that moment minus its
        // insets; afterwards the same dimension is reapplied, so longer text does not change the
        // field's preferred size.
        if (tokenTFSize == null) {
            tokenTFSize = new Dimension(
                    tokenTF.getSize().width - tokenTF.getInsets().left - tokenTF.getInsets().right,
                    tokenTF.getSize().height - tokenTF.getInsets().top - tokenTF.getInsets().bottom);
        }
        tokenTF.setPreferredSize(tokenTFSize);
    }
    
    public void activeExpressionEvaluated(Double lhs, Double result) {
        // The expression is cleared before the result is shown, so the next operator or equals
        // starts from the displayed value alone.
        getController().clearActiveExpression();
        if (CalculatorController.isEvaluationError(result)) {
            setToken(errorStr);
        } else {
            setToken(CalculatorController.formatValue(result));
        }
        // EVALUATION makes the next digit replace the result instead of appending to it.
        setState(ViewState.EVALUATION);
    }
    
    private String getToken() {
        return tokenTF.getText();
    }
    
    private void setToken(String token) {
        tokenTF.setText(token);
    }
    
    private ViewState getState() {
        return currentState;
    }
    
    private void setState(ViewState state) {
        currentState = state;
    }
    
    private void evaluateActiveExpression(ViewState fromState) {
        // After an operator, the expression ends with that operator and the display still holds
        // the left operand, so the trailing operator is undone instead of the token being appended
        // again; pressing + then - therefore swaps + for -.
        if (fromState == ViewState.OPERATOR) {
            getController().getActiveExpression().undo();
        } else {
            getController().addToActiveExpression(getToken(), getToken());
        }
        getController().evaluateActiveExpression(new Double(1));
    }
    
    private boolean isCurrentTokenError() {
        return getToken().equals(errorStr);
    }

    private boolean isNewTokenNecessary(ViewState state) {
        // True when the next digit must replace the display: right after an operator or result, or
        // when the display shows 0, so 0 followed by 7 gives 7 rather than 07.
        return (state == ViewState.OPERATOR) || (state == ViewState.EVALUATION) || getToken().equals("0");
    }
    
    private void performNumpadAction(ViewState state, String buttonLabel) {
        if (isNewTokenNecessary(state)) {
            setToken(buttonLabel);
        } else {
            // Caps the token at 16 characters, counting any sign and decimal point; a 17th key
            // press is ignored.
            if (getToken().length() < 16) {
                setToken(getToken() + buttonLabel);
            }
        }
    }
    
    private void performOperatorAction(ViewState state, String operatorStr) {
        // The token is read after this evaluation, so it is whatever the display shows at that
        // point.
        evaluateActiveExpression(state);
        getController().addToActiveExpression(getToken(), getToken());
        getController().addToActiveExpression(operatorStr, operatorStr);
        // OPERATOR lets the next digit start a fresh token and lets a second operator undo this
        // one.
        setState(ViewState.OPERATOR);

    }

    public void actionPerformed(ActionEvent ae) {

        String action = ae.getActionCommand();
        // previousState is captured before the reset to OTHER, so handlers can still see what the
        // prior key did.
        ViewState previousState = getState();
        // Any key that does not set another state leaves OTHER, so following digits append.
        setState(ViewState.OTHER);
        
        if (action.equals("NumpadZero")) {
            performNumpadAction(previousState, "0");
        } else if (action.equals("NumpadOne")) {
            performNumpadAction(previousState, "1");
        } else if (action.equals("NumpadTwo")) {
            performNumpadAction(previousState, "2");
        } else if (action.equals("NumpadThree")) {
            performNumpadAction(previousState, "3");
        } else if (action.equals("NumpadFour")) {
            performNumpadAction(previousState, "4");
        } else if (action.equals("NumpadFive")) {
            performNumpadAction(previousState, "5");
        } else if (action.equals("NumpadSix")) {
            performNumpadAction(previousState, "6");
        } else if (action.equals("NumpadSeven")) {
            performNumpadAction(previousState, "7");
        } else if (action.equals("NumpadEight")) {
            performNumpadAction(previousState, "8");
        } else if (action.equals("NumpadNine")) {
            performNumpadAction(previousState, "9");
            
        } else if (action.equals("DecimalPoint")) {
            // A decimal point on a fresh token first replaces the display with 0, giving "0."
            // after an operator or result.
            if (isNewTokenNecessary(previousState)) {
                performNumpadAction(previousState, "0");
            }
            // Only one point per token; a second press is ignored.
            if (getToken().indexOf('.') < 0) {
                setToken(getToken() + '.');
            }
            
        } else if (action.equals("Negate")) {
            // When the display holds a result, a left operand just entered, or 0, negation goes
            // through the expression: pending work is evaluated, then (-1)* is added and evaluated
            // with the displayed token.
            if (isNewTokenNecessary(previousState)) {
                evaluateActiveExpression(previousState);
                // State is read again because the evaluation callback can set it; passing it on
                // makes the second evaluation append the displayed token after (-1)*, so 5 becomes
                // (-1)*5.
                ViewState state = getState();
                getController().addToActiveExpression("(-1)*", "(-1)*");
                evaluateActiveExpression(state);
            } else if (getToken().startsWith("-")) {
                setToken(getToken().substring(1));
            } else if (!getToken().equals("0")) {
                setToken("-" + getToken());
            }

        } else if (action.equals("Add")) {
            performOperatorAction(previousState, "+");
        } else if (action.equals("Subtract")) {
            performOperatorAction(previousState, "-");
        } else if (action.equals("Multiply")) {
            performOperatorAction(previousState, "*");
        } else if (action.equals("Divide")) {
            performOperatorAction(previousState, "/");
            
        } else if (action.equals("Delete")) {
            // On the error display Delete changes nothing and restores the earlier state, undoing
            // the reset to OTHER.
            if (isCurrentTokenError()) {
                setState(previousState);
            } else {
                if (getToken().length() > 0) {
                    setToken(getToken().substring(0, getToken().length() - 1));
                }
                // Removing the last digit, or leaving only a minus sign, falls back to 0: -5
                // becomes - and then 0.
                if ((getToken().length() == 0) || (getToken().equals("-"))) {
                    setToken("0");
                }
            }
        } else if (action.equals("ClearActiveExpression")) {
            // Clear reuses the result path with a zero result, which clears the expression, shows
            // that result and sets EVALUATION.
            activeExpressionEvaluated(new Double(0), new Double(0));
        } else if (action.equals("Enter")) {
            // Passing the previous state means 5 + = drops the dangling + and evaluates 5 alone.
            evaluateActiveExpression(previousState);
        } else {
            // Commands not handled here are passed on to the controller.
            getController().actionPerformed(ae);
        }
    }
}
