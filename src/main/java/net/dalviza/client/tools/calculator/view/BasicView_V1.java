/*
 * Provides a basic calculator as a Swing component. A read-only text field shows the current
 * entry, a result or an error message, and a grid of buttons below it sends action commands back
 * to this object. actionPerformed passes each command to helpers that edit the display text, hold
 * a pending left operand and operator, and evaluate strictly left to right with BigDecimal at 16
 * significant digits, so 2 + 3 × 4 gives 20. The display text is the working value: each operation
 * re-parses it, and displayResult reformats every answer before writing it back. State between
 * presses lives in a display mode, a clear-on-next-digit flag, the last operator strings and a
 * stack of action kinds.
 */
package net.dalviza.client.tools.calculator.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.dalviza.client.TestWizard;
import net.dalviza.client.tools.calculator.CalculatorController;

/**
 * The view that is visible when the user is in basic mode.
 * 
 */
class BasicView_V1 extends CalculatorView implements ActionListener {

    private static final long serialVersionUID = 1969689274868376424L;

    /**
     * The only display; its text is read back by every operation as the current operand, so
     * non-numeric text here, such as an error message, makes the parsing steps fail.
     */
    private JTextField tokenTF;

    /**
     * Content size of the display, measured once on the first expression change and reused
     * afterwards.
     */
    private Dimension tokenTFSize;

    /**
     * Kind of each button action pushed onto actionsList; only the top entry is inspected, and
     * only to test whether it is OPERATOR.
     */
    private enum ViewState {
        OPERATOR, EVALUATION, OTHER, FUNCTION, DIGIT
    };

    /**
     * Cap on typed characters, counting any minus sign and decimal point.
     */
    final int MAX_INPUT_LENGTH = 14;

    /**
     * Used in displayResult as the upper bound when scanning a fraction for any digit from 1 to 9.
     */
    final int MAX_DECIMAL_LENGTH = 9;

    final int INPUT_MODE = 0;

    final int RESULT_MODE = 1;

    final int ERROR_MODE = 2;

    /**
     * Holds INPUT_MODE, RESULT_MODE or ERROR_MODE; in ERROR_MODE the arithmetic and function
     * commands do nothing until a digit, decimal point or clear resets it.
     */
    int displayMode;

    /**
     * When true, the next digit or decimal point replaces the display instead of extending it; set
     * after operators, results, errors and clears.
     */
    boolean clearOnNextDigit;

    boolean percent;

    /**
     * Left operand captured when an operator is pressed, combined with the display by
     * processLastOperator.
     */
    BigDecimal lastNumber;

    /**
     * Pending binary operator ("/", "*", "-", "+"), with "0" meaning none is pending.
     */
    String lastOperator = "0";

    /**
     * Last command symbol, used to tell consecutive operator presses apart and to decide whether
     * +/- resets the display.
     */
    String previousOperator = "";
	
	/**
	 * Grows by one entry per tracked button press and is emptied only by clearAll.
	 */
	private Stack<ViewState> actionsList = new Stack<ViewState>();


    /** 
     * Creates the view.
     * 
     * @param controller The primary controller for the view.
     */
    public BasicView_V1(CalculatorController controller) {

        // The base class stores the controller; this view does not use it further.
        super(controller);

        // Must run before setToken, because it creates the text field.
        initComponents();

        setToken("0");

    }


    /**
     * Builds the view.
     */
    private void initComponents() {

        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 0.2;
        constraints.weightx = 1;
        constraints.ipadx = 3;
        constraints.ipady = 3;
        constraints.insets = new Insets(5, 5, 5, 5);

        constraints.weighty = 0.2;
        tokenTF = new JTextField();
        // Not editable, so the buttons are the only way the text changes.
        tokenTF.setEditable(false);
        tokenTF.setFont(tokenTF.getFont().deriveFont(16f));
        tokenTF.setHorizontalAlignment(SwingConstants.RIGHT);
        tokenTF.setBackground(Color.WHITE);
        add(tokenTF, constraints);
        // Clearing the focused input map removes the field's key bindings, so keyboard input does
        // not reach it.
        tokenTF.setInputMap(JTextField.WHEN_FOCUSED, null);
       
        // Button panel goes in the row below the display and takes all extra vertical space.
        constraints.gridy = 1;
        constraints.weighty = 1;
        add(createButtonPanel(), constraints);
        
    }


    /**
     * Creates a panel that holds the number and operator buttons.
     * 
     * @return The panel that holds the number and operator buttons.
     */
    private JPanel createButtonPanel() {

        // Five-column grid: row 0 holds DEL, CLEAR and CE in columns 2 to 4; rows 1 to 4 hold
        // digits in columns 0 to 2, arithmetic operators in column 3 and functions or equals in
        // column 4. Each action command string must match a branch in actionPerformed.
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(3, 3, 3, 3);

        constraints.gridy = 0;

        // The same constraints object is reused; only gridx and gridy change between buttons.
        constraints.gridx = 2;
        JButton deleteButton = new JButton("DEL");
        deleteButton.setActionCommand("Delete");
        deleteButton.addActionListener(this);
        panel.add(deleteButton, constraints);

        constraints.gridx = 3;
        JButton clearButton = new JButton("CLEAR");
        clearButton.setActionCommand("ClearActiveExpression");
        clearButton.addActionListener(this);
        panel.add(clearButton, constraints);

        constraints.gridx = 4;
        JButton clearEntryButton = new JButton("CE");
        clearEntryButton.setActionCommand("ClearExisting");
        clearEntryButton.addActionListener(this);
        panel.add(clearEntryButton, constraints);

        constraints.gridy = 1;

        constraints.gridx = 0;
        JButton sevenButton = new JButton("7");
        sevenButton.setActionCommand("NumpadSeven");
        sevenButton.addActionListener(this);
        panel.add(sevenButton, constraints);

        constraints.gridx = 1;
        JButton eightButton = new JButton("8");
        eightButton.setActionCommand("NumpadEight");
        eightButton.addActionListener(this);
        panel.add(eightButton, constraints);

        constraints.gridx = 2;
        JButton nineButton = new JButton("9");
        nineButton.setActionCommand("NumpadNine");
        nineButton.addActionListener(this);
        panel.add(nineButton, constraints);

        constraints.gridx = 3;
        JButton divideButton = new JButton("\u00F7");
        divideButton.setActionCommand("Divide");
        divideButton.addActionListener(this);
        panel.add(divideButton, constraints);

        constraints.gridx = 4;
        JButton sqrtButton = new JButton("sqrt");
        sqrtButton.setActionCommand("SquareRoot");
        sqrtButton.addActionListener(this);
        panel.add(sqrtButton, constraints);

        constraints.gridy = 2;

        constraints.gridx = 0;
        JButton fourButton = new JButton("4");
        fourButton.setActionCommand("NumpadFour");
        fourButton.addActionListener(this);
        panel.add(fourButton, constraints);

        constraints.gridx = 1;
        JButton fiveButton = new JButton("5");
        fiveButton.setActionCommand("NumpadFive");
        fiveButton.addActionListener(this);
        panel.add(fiveButton, constraints);

        constraints.gridx = 2;
        JButton sixButton = new JButton("6");
        sixButton.setActionCommand("NumpadSix");
        sixButton.addActionListener(this);
        panel.add(sixButton, constraints);

        constraints.gridx = 3;
        JButton multiplyButton = new JButton("\u00D7");
        multiplyButton.setActionCommand("Multiply");
        multiplyButton.addActionListener(this);
        panel.add(multiplyButton, constraints);

        constraints.gridx = 4;
        JButton inverseButton = new JButton("1/x");
        inverseButton.setActionCommand("Inverse");
        inverseButton.addActionListener(this);
        panel.add(inverseButton, constraints);

        constraints.gridy = 3;

        constraints.gridx = 0;
        JButton oneButton = new JButton("1");
        oneButton.setActionCommand("NumpadOne");
        oneButton.addActionListener(this);
        panel.add(oneButton, constraints);

        constraints.gridx = 1;
        JButton twoButton = new JButton("2");
        twoButton.setActionCommand("NumpadTwo");
        twoButton.addActionListener(this);
        panel.add(twoButton, constraints);

        constraints.gridx = 2;
        JButton threeButton = new JButton("3");
        threeButton.setActionCommand("NumpadThree");
        threeButton.addActionListener(this);
        panel.add(threeButton, constraints);

        constraints.gridx = 3;
        JButton subtractButton = new JButton("\u2013");
        subtractButton.setActionCommand("Subtract");
        subtractButton.addActionListener(this);
        panel.add(subtractButton, constraints);

        constraints.gridx = 4;
        JButton percentButton = new JButton("%");
        percentButton.setActionCommand("Percent");
        percentButton.addActionListener(this);
        panel.add(percentButton, constraints);

        constraints.gridy = 4;

        constraints.gridx = 0;
        JButton zeroButton = new JButton("0");
        zeroButton.setActionCommand("NumpadZero");
        zeroButton.addActionListener(this);
        panel.add(zeroButton, constraints);

        constraints.gridx = 1;
        JButton decimalButton = new JButton(".");
        decimalButton.setActionCommand("DecimalPoint");
        decimalButton.addActionListener(this);
        panel.add(decimalButton, constraints);

        constraints.gridx = 2;
        JButton negateButton = new JButton("+/-");
        negateButton.setActionCommand("Negate");
        negateButton.addActionListener(this);
        panel.add(negateButton, constraints);

        constraints.gridx = 3;
        JButton addButton = new JButton("+");
        addButton.setActionCommand("Add");
        addButton.addActionListener(this);
        panel.add(addButton, constraints);

        constraints.gridx = 4;
        JButton equalsButton = new JButton("=");
        equalsButton.setActionCommand("Enter");
        equalsButton.addActionListener(this);
        panel.add(equalsButton, constraints);

        return panel;
    }

    
    
    /**
     * When the selected expression changes, we need to adjust the size of the 
     * text area.
     */
    @Override
    public void activeExpressionChanged() {

        super.activeExpressionChanged();

        // calculate the token text field's size

        if (tokenTFSize == null) {

            // Width and height minus the border insets, so the preferred size covers the text area
            // only.
            tokenTFSize = new Dimension(tokenTF.getSize().width
                                        - tokenTF.getInsets().left
                                        - tokenTF.getInsets().right,
                                        tokenTF.getSize().height
                                        - tokenTF.getInsets().top
                                        - tokenTF.getInsets().bottom);

        }

        // Reapplied on every call with the cached size, even if the field has been resized since
        // it was measured.
        tokenTF.setPreferredSize(tokenTFSize);

    }


    /** 
     * A method that retrieves the token text field's value.
     * 
     * @return The token text field's value.
     */
    private String getToken() {

        // Falls back to "0" if reading the text fails, so callers always get a string.
        try {
            return tokenTF.getText();
        } catch (Exception ex) {
        	TestWizard.logError(ex);
        }

        return "0";
    }


    /**
     * A method that sets the token text field's value.
     * 
     * @param token The token text field's new value.
     */
    private void setToken(String token) {

        tokenTF.setText(token);
    }


    /**
     * Adds a single digit to the text field.
     * 
     * @param digit The digit to add.
     */
    void addDigitToDisplay(int digit) {

        // A fresh entry after an operator or result starts from an empty field.
        if (clearOnNextDigit) setToken("");

        String token = getToken();

        // Drops a lone leading zero from whole numbers: "0" becomes "" and pressing 5 then yields
        // "5"; decimals like "0.3" keep their zero.
        if (token.indexOf("0") == 0 && token.indexOf(".") < 0) token = token.substring(1);

        // With an empty token, pressing 0 appends to give "0", so repeated zeros never pile up;
        // the length check silently ignores digits past 14 characters.
        if (!token.equals("0") || digit > 0)
            if (token.length() < MAX_INPUT_LENGTH) setToken(token + digit);

        // Any digit entry leaves result or error mode, which lets typing recover from an error.
        displayMode = INPUT_MODE;
        clearOnNextDigit = false;
    }


    /** 
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        // Zero baseline that the square-root and percent branches compare the parsed display
        // against.
        BigDecimal result = new BigDecimal("0");
		
		
	
        if (command.equals("NumpadZero")) {
            addDigitToDisplay(0);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadOne")) {
            addDigitToDisplay(1);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadTwo")) {
            addDigitToDisplay(2);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadThree")) {
            addDigitToDisplay(3);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadFour")) {
            addDigitToDisplay(4);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadFive")) {
            addDigitToDisplay(5);
			actionsList.add(ViewState.DIGIT);
        } 


		else if (command.equals("NumpadSix")) {
            addDigitToDisplay(6);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadSeven")) {
            addDigitToDisplay(7);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadEight")) {
            addDigitToDisplay(8);
			actionsList.add(ViewState.DIGIT);
        } 
		
		else if (command.equals("NumpadNine")) {
            addDigitToDisplay(9);
			actionsList.add(ViewState.DIGIT);
        } 
		
		
		else if (command.equals("Negate")) {
            // Negate pushes nothing onto actionsList, so the top entry still reflects the previous
            // press.
            processSignChange();
            previousOperator = "+/-";
        } 
		
		
		else if (command.equals("DecimalPoint")) {
            addDecimalPoint();
            previousOperator = "."; 
			// The decimal point counts as OPERATOR, which affects later DEL, +/- and decimal-point
			// presses.
			actionsList.add(ViewState.OPERATOR);
        } 

		else if (command.equals("Enter")) {
            // Records "=" so a following +/- negates the result instead of resetting the display.
            processEquals();
            previousOperator = "=";
			actionsList.add(ViewState.OPERATOR);
        } 
		
		
		else if (command.equals("Divide")) {
            // Operators record themselves in previousOperator after processOperator runs, so
            // processOperator sees the symbol of the press before this one.
            processOperator("/");
            previousOperator = "/";
			actionsList.add(ViewState.OPERATOR);
        } 
		
		else if (command.equals("Multiply")) {
            processOperator("*");
            previousOperator = "*";
			actionsList.add(ViewState.OPERATOR);
        } 

		else if (command.equals("Subtract")) {
            processOperator("-");
            previousOperator = "-";
			actionsList.add(ViewState.OPERATOR);
        } else if (command.equals("Add")) {
            processOperator("+");
            previousOperator = "+";
			actionsList.add(ViewState.OPERATOR);
        } 
        else if (command.equals("SquareRoot")) {
            if (displayMode != ERROR_MODE) {



                try {
                    // Text starting with "-" is a negative number; the error is shown, then the
                    // thrown exception sends control to the catch, which shows it again and logs
                    // it.
                    if (getToken().indexOf("-") == 0 || getToken().indexOf("%") == 0) {
                        displayError("Invalid input for function!");
                        throw new Exception();
                    }

                    // Comparison is by value, so "0.00" counts as zero and just resets the display
                    // to "0".
                    if (new BigDecimal(getToken()).compareTo(result) != 0) {
                        // The root is taken in double and rounded to 16 significant digits; for 9
                        // the result is 3, displayed as "3".
                        result = new BigDecimal(Math.sqrt(new BigDecimal(getToken()).doubleValue()), MathContext.DECIMAL64);
                        displayResult(result.toString());
                        previousOperator = "sqt";
                    } else {
                        setToken("0");
                    }
                } catch (Exception ex) {
                	TestWizard.logError(ex);
                    displayError("Invalid input for function!");
                    displayMode = ERROR_MODE;
                }
            }
        } else if (command.equals("Inverse")) {
            // Sets previousOperator itself and pushes nothing onto actionsList.
            calculateReciprocal();
        } else if (command.equals("Percent")) {
            if (displayMode != ERROR_MODE) {
                try {
                    if (new BigDecimal(getToken()).compareTo(result) != 0) {
                        BigDecimal num = new BigDecimal("100");
                        // 50 becomes 0.5, shown as "0.5" by displayResult.
                        result = new BigDecimal(getToken()).divide(num, MathContext.DECIMAL64);
                        displayResult(result.toString());
                        previousOperator = "%";
                    } else {
                        setToken("0");
                    }
                } catch (Exception ex) {
                	TestWizard.logError(ex);
                    displayError("Invalid input for function!");
                    displayMode = ERROR_MODE;
                }
            }
        } 
		
		else if (command.equals("Delete")) {
            // DEL works only while typing, and not right after an entry recorded as OPERATOR.
            if (displayMode == INPUT_MODE && !(actionsList.size() > 0 && actionsList.get(actionsList.size()-1).equals(ViewState.OPERATOR))) {
                setToken(getToken().substring(0, getToken().length() - 1));
                // Deleting the last digit, or leaving just a minus sign, shows "0" rather than an
                // empty or sign-only field.
                if (getToken().length() < 1 || getToken().equals("-")) setToken("0");
				actionsList.add(ViewState.FUNCTION);
            }
        } 
		
		else if (command.equals("ClearExisting")) {
            clearExisting(); 
			actionsList.add(ViewState.FUNCTION);
        } 
		
		else if (command.equals("ClearActiveExpression")) {
            // clearAll empties actionsList first, so afterwards the stack holds just this FUNCTION
            // entry.
            clearAll(); 
			actionsList.add(ViewState.FUNCTION);
        }
    }

    /**
     * @section error handler and sign changes
     * 
     */

    void displayError(String errorMessage) {
        // The message replaces the number, so any operation that parses the display fails until it
        // is cleared or overwritten.
        setToken(errorMessage);
        // The left operand is reset, while lastOperator is left for the callers to handle.
        lastNumber = new BigDecimal("0");
        displayMode = ERROR_MODE;
        clearOnNextDigit = true;
    }

    void processSignChange() {
        // Right after an arithmetic operator or a decimal point, +/- shows "0"; after +/-, 1/x, =,
        // sqrt or % it falls through to the branches that negate the displayed value.
        if (actionsList.size() > 0 && actionsList.get(actionsList.size()-1).equals(ViewState.OPERATOR)
                && !previousOperator.equals("+/-") && !previousOperator.equals("1/x") && !previousOperator.equals("=")
                && !previousOperator.equalsIgnoreCase("sqt") && !previousOperator.equalsIgnoreCase("%")) {
            setToken("0");
        } 
        else if (displayMode == INPUT_MODE) {
            // While typing, the sign is toggled as text: "12" becomes "-12" and back; an empty
            // field or "0" is left unchanged.
            String input = getToken();
            if (input.length() > 0 && !input.equals("0"))
                if (input.indexOf("-") == 0)
                    setToken(input.substring(1));
                else
                    setToken("-" + input);
        } 
        else if (displayMode == RESULT_MODE) {
            // A result is negated numerically and redisplayed through displayResult, keeping any
            // trailing "%"; a zero result stays unchanged.
            String input = getToken();
            BigDecimal temp = new BigDecimal("0");
            if (input.indexOf("%") > -1) {
                temp = new BigDecimal(input.substring(0, input.indexOf("%")));
                if (temp.compareTo(new BigDecimal("0")) != 0) {
                    displayResult((temp.negate()).toString() + "%");
                }
            } else {
                temp = new BigDecimal(input);
                if (temp.compareTo(new BigDecimal("0")) != 0) {
                    displayResult((temp.negate()).toString());
                }
            }
        }
        if (previousOperator.equals(".")) previousOperator = "";
    }

    void addDecimalPoint() {
        // A decimal point right after an OPERATOR entry starts a new entry at "0.".
        if (actionsList.size() > 0 && actionsList.get(actionsList.size()-1).equals(ViewState.OPERATOR)) {
            setToken("0");
        }
        displayMode = INPUT_MODE;
        if (clearOnNextDigit) setToken("");
        String input = getToken();
        // An empty field (after a clear-on-next-digit) gets "0." so the display never starts with
        // a bare point; a field already holding "." is left unchanged.
        if (input.equals("") && input.indexOf(".") < 0) {
            setToken(new String(input + "0."));
        } else if (input.indexOf(".") < 0) setToken(new String(input + "."));
        clearOnNextDigit = false;
    }

    void processEquals() {
        BigDecimal result = new BigDecimal("0");
        // With no pending operator, = only reformats the current display through displayResult.
        if (lastOperator.equals("0")) {
            if (displayMode != ERROR_MODE) displayResult(getToken());
            return;
        } else {
            if (displayMode != ERROR_MODE) {
                try {
                    result = processLastOperator();
                    // Engineering notation uses exponents in multiples of three; displayResult
                    // then reformats it.
                    displayResult(result.toEngineeringString());
                } catch (DivideByZeroException e) {
                	TestWizard.logError(e);
                    displayError("Cannot divide by zero!");
                }
                // The pending operator is consumed whether the calculation succeeded or failed, so
                // a repeated = only redisplays the value.
                lastOperator = "0";
            }
        }
    }

    void processOperator(String op) {
        if (displayMode != ERROR_MODE) {
            // First operator of a chain: the display becomes the left operand.
            if (lastOperator.equals("0")) {
                String input = getToken();
                lastNumber = new BigDecimal(input);
            } else {
            	// The pending operation is evaluated unless this press directly follows another
            	// arithmetic operator; in that case the new operator just replaces the old one, so
            	// 5 + × 2 computes 5 × 2.
            	if(!actionsList.get(actionsList.size()-1).equals(ViewState.OPERATOR)
            	        || !(previousOperator.equals("/") || previousOperator.equals("*")
            	        || previousOperator.equals("-") || previousOperator.equals("+"))) {
	            	try {
	                    BigDecimal result = processLastOperator();
	                    displayResult(result.toString());
	                    // The running result becomes the left operand, which gives strict
	                    // left-to-right evaluation: 2 + 3 × gives 5, then × 4 = gives 20.
	                    lastNumber = result;
	                } catch (DivideByZeroException e) {
	                	// A division by zero while chaining shows the error message and
	                	// clears the pending operation; the new operator is not kept.
	                	TestWizard.logError(e);
	                	displayError("Cannot divide by zero!");
	                	lastOperator = "0";
	                	return;
	                }
            	}
            }
            // The displayed value stays until the next digit replaces it.
            clearOnNextDigit = true;
            lastOperator = op;
        }
    }

    BigDecimal processLastOperator() throws DivideByZeroException {
        // Stays 0 when lastOperator holds none of the four symbols.
        BigDecimal result = new BigDecimal("0");
        String input = getToken();
        // The display is the right operand; non-numeric text throws NumberFormatException, which
        // is not caught here.
        BigDecimal inputNum = new BigDecimal(input);
        if (lastOperator.equals("/")) {
            // Zero is tested by value, so "0.0" also raises DivideByZeroException before
            // BigDecimal.divide is reached.
            if (inputNum.compareTo(new BigDecimal("0")) == 0) {
                throw new DivideByZeroException();
            } else
                result = lastNumber.divide(inputNum, MathContext.DECIMAL64);
        }

        if (lastOperator.equals("*")) {
            result = lastNumber.multiply(inputNum, MathContext.DECIMAL64);
        }
        if (lastOperator.equals("-")) {
            result = lastNumber.subtract(inputNum, MathContext.DECIMAL64);
        }
        if (lastOperator.equals("+")) {
            result = lastNumber.add(inputNum, MathContext.DECIMAL64);
        }
        return result;
    }

    void calculateReciprocal() {
        BigDecimal result = new BigDecimal("0");
        if (displayMode != ERROR_MODE) {
            try {
                String input = getToken();
                result = new BigDecimal("0");
                BigDecimal temp = new BigDecimal(input);
                // For zero the error is shown here; the division on the next line then throws
                // ArithmeticException, and the catch shows the same message and sets ERROR_MODE.
                if (temp.compareTo(new BigDecimal("0")) == 0)
                    displayError("Cannot divide by zero!");
                // 4 gives 0.25, shown as "0.25".
                result = new BigDecimal("1").divide(temp, MathContext.DECIMAL64);
                displayResult(result.toString());
                previousOperator = "1/x";
            } catch (Exception ex) {
                TestWizard.logError(ex);
                displayError("Cannot divide by zero!");
                displayMode = ERROR_MODE;
            }
        }
    }

    void displayResult(String output) {
        String orig_output = output;
        // Every displayed answer puts the view in result mode, so the next digit starts a new
        // entry.
        displayMode = RESULT_MODE;
        clearOnNextDigit = true;

        // Text containing "%" is shown as given, without numeric formatting.
        if (output.indexOf("%") > -1) {
            setToken(orig_output);
            return;
        }

        BigDecimal temp = new BigDecimal(output);

        // Exponent strings for values from 0 to 9999999999 are expanded: "1E+3" becomes "1000";
        // negative or larger values keep BigDecimal's own form.
        if ((orig_output.indexOf("E") > -1 && temp.compareTo(new BigDecimal("0")) >= 0 && temp.compareTo(new BigDecimal("9999999999")) <= 0)) { // plain notation for values between 0 and 9999999999
            output = (temp.toPlainString());
        } else {
            output = temp.toString();
        }
        // outPlaces is -1 when there is no point; the substring below is then the whole string.
        int outPlaces = output.indexOf(".");

        String outputFractionalPart = output.substring(outPlaces + 1);

        if ((outputFractionalPart.indexOf("E") == -1) && outPlaces != -1) {
            // Tests whether the fraction holds any nonzero digit, 1 through 9.
            for (int i = 1; i <= MAX_DECIMAL_LENGTH; i++) {
                if (outputFractionalPart.indexOf(Integer.toString(i)) > -1) {
                    // A nonzero fraction is re-rendered through Double.toString, which also limits
                    // it to double precision.
                    String doubleStr = Double.toString(Double.parseDouble(((String) output)));
                    int outPlacesDouble = doubleStr.indexOf(".");
                    String outputFractionalPartDouble = doubleStr.substring(outPlacesDouble + 1);
                    for (int j = 1; j <= MAX_DECIMAL_LENGTH; j++) {
                        if (outputFractionalPartDouble.indexOf(Integer.toString(j)) > -1) {
                            setToken(doubleStr);
                            return;
                        }
                    }
                    // Reached only if the double's fraction has no nonzero digit, so only the
                    // integer part is shown.
                    setToken(doubleStr.substring(0, outPlacesDouble));
                    return;
                }
            }
            // An all-zero fraction is dropped: "5.000" shows as "5".
            setToken(output.substring(0, outPlaces));
        } else {
            // Results with an exponent lose trailing zeros in the mantissa before display.
            if (outputFractionalPart.indexOf("E") > -1) {
                output = temp.stripTrailingZeros().toString();
            }
            setToken(output);
        }
    }

    void clearExisting() {
        // Clears only the current entry; lastNumber and lastOperator survive, so 7 + 2 CE 3 =
        // gives 10.
        setToken("0");
        clearOnNextDigit = true;
        displayMode = INPUT_MODE;
    }

	
	/** 
     * Clears all calculations and resets the calculator to its default 
     * state.
     */
    public void clearAll() {

		setToken("0");
        // "0" is the no-operator marker checked by processOperator and processEquals.
        lastOperator = "0";
        lastNumber = new BigDecimal("0");
        displayMode = INPUT_MODE;
        clearOnNextDigit = true;
		// Emptying the stack means later DEL, decimal point and +/- presses no longer see an
		// OPERATOR on top.
		actionsList.clear();
}
}
