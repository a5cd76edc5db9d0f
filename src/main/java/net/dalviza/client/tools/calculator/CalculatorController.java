package net.dalviza.client.tools.calculator;

import com.graphbuilder.math.ExpressionTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.dalviza.client.TestWizard;
import net.dalviza.client.tools.calculator.view.CalculatorView;
import net.dalviza.client.tools.calculator.view.CalculatorViewChangeListener;
import net.dalviza.client.tools.calculator.view.CalculatorViewFactory;

/**
 * Primary brain for the functionality of Calculator command processing.
 *
 */
public class CalculatorController implements ActionListener {

	public enum AngleMode { RADIANS, DEGREES }

	public enum DisplayMode { BASIC, SCIENTIFIC, GRAPHING }

	/*
	 * ActionCommand constants
	 */
	public static final String ACTION_ADD = "Add";
	public static final String ACTION_SUBTRACT = "Subtract";
	public static final String ACTION_MULTIPLY = "Multiply";
	public static final String ACTION_DIVIDE = "Divide";
	public static final String ACTION_LOGARITHM = "Logarithm";
	public static final String ACTION_LOGARITHM_NATURAL = "LogarithmNatural";
	public static final String ACTION_SQUARE = "Square";
	public static final String ACTION_SQUARE_ROOT = "SquareRoot";
	public static final String ACTION_INVERSE = "Inverse";
	public static final String ACTION_EXPONENT = "Exponent";
	public static final String ACTION_FACTORIAL = "Factorial";
	public static final String ACTION_SINE = "Sine";
	public static final String ACTION_COSINE = "Cosine";
	public static final String ACTION_TANGENT = "Tangent";
	public static final String ACTION_ARCSINE = "Arcsine";
	public static final String ACTION_ARCCOSINE = "Arccosine";
	public static final String ACTION_ARCTANGENT = "Arctangent";
	public static final String ACTION_BASE_E_EXPONENT = "e^x";
	public static final String ACTION_BASE_TEN_EXPONENT = "10^x";
	public static final String ACTION_PERCENT = "Percent";
	public static final String ACTION_NUMPAD_ZERO = "NumpadZero";
	public static final String ACTION_NUMPAD_ONE = "NumpadOne";
	public static final String ACTION_NUMPAD_TWO = "NumpadTwo";
	public static final String ACTION_NUMPAD_THREE = "NumpadThree";
	public static final String ACTION_NUMPAD_FOUR = "NumpadFour";
	public static final String ACTION_NUMPAD_FIVE = "NumpadFive";
	public static final String ACTION_NUMPAD_SIX = "NumpadSix";
	public static final String ACTION_NUMPAD_SEVEN = "NumpadSeven";
	public static final String ACTION_NUMPAD_EIGHT = "NumpadEight";
	public static final String ACTION_NUMPAD_NINE = "NumpadNine";
	public static final String ACTION_CONSTANT_PI = "ConstantPi";
	public static final String ACTION_VARIABLE_X = "VariableX";
	public static final String ACTION_DECIMAL_POINT = "DecimalPoint";
	public static final String ACTION_NEGATE = "Negate";
	public static final String ACTION_OPEN_PARENTHESIS = "OpenParenthesis";
	public static final String ACTION_CLOSE_PARENTHESIS = "CloseParenthesis";
	public static final String ACTION_LAST_ANSWER = "LastAnswer";
	public static final String ACTION_ENTER = "Enter";
	public static final String ACTION_BACKSPACE = "Delete";
	public static final String ACTION_CLEAR_ACTIVE_EXPRESSION = "ClearActiveExpression";
	public static final String ACTION_CLEAR_EXPRESSIONS = "ClearExpressions";
	public static final String ACTION_CLEAR_EXISTING = "ClearExisting";
	public static final String ACTION_TOGGLE_ANGLE_MODE = "AngleMode";

	private CalculatorModel model = new CalculatorModel();
	private CalculatorView view;
	private DisplayMode displayMode;
	private ArrayList<CalculatorViewChangeListener> calculatorViewChangeListeners = new ArrayList<CalculatorViewChangeListener>();
	private boolean ensureLHS = true;
	
	/**
	 * Utility formatter that prepares a floating-point value for display.
	 * The purpose of this is to remove the extra ".0" or long-format
	 * values that may appear on the UI as a result of the value's payload.
	 * @param value a floating-point value to format.
	 * @return a formatted display string.
	 */
	public static String formatValue(double value) {
		// "#0.########" keeps at most eight fractional digits and drops trailing zeros, so 2.0
		// shows as "2" and 1/3 as "0.33333333". Results longer than 12 characters switch to
		// scientific form: 1234567890123.0 formats as "1234567890123" (13 characters), so it is
		// shown as "1.23456789E12" instead.
		String displayValue = new DecimalFormat("#0.########").format(value);
		if (displayValue.length() > 12) {
			displayValue = new DecimalFormat("0.########E0##").format(value);
		}
		return displayValue;
	}
	
	/**
	 * Utility mechanism to identify value evaluation errors in order to
	 * uniformly apply those thresholds over program instances.
	 * @param value a floating-point value to test.
	 * @return True if the value is an unexpected, error-indicative entry.
	 */
	public static boolean isEvaluationError(Double value) {
		// A null value counts as an error too. That covers a parse or evaluation failure
		// (evaluateExpression returns null) as well as results such as 1/0 or the square root of a
		// negative number.
		if (value == null || value.isInfinite() || value.isNaN()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a standard calculator interface in scientific-display mode.
	 */
	public CalculatorController() {
		this(DisplayMode.SCIENTIFIC);
	}

	/**
	 * Creates a standard calculator interface.
	 * @param displayMode the Calculator display mode to set.
	 */
	public CalculatorController(DisplayMode displayMode) {
		setDisplayMode(displayMode);
	}
	
	public CalculatorView getView() {
		return view;
	}
	
	/**
	 * Actively updates the display mode of the calculator view in the given operating controller to
	 * the desired mode.
	 * @param displayMode the display mode to switch to.
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		// Every call throws away all expressions and builds a fresh view, even when the mode is
		// unchanged. Listeners are told only after the new view is assigned, so getView already
		// returns the replacement.
		this.displayMode = displayMode;
		model.clearExpressions();
		if (displayMode == DisplayMode.BASIC) {
			view = CalculatorViewFactory.createBasicView(this);
		} else if (displayMode == DisplayMode.SCIENTIFIC) {
			view = CalculatorViewFactory.createScientificView(this);
		} else if (displayMode == DisplayMode.GRAPHING) {
			view = CalculatorViewFactory.createGraphingView(this);
		}
        for (CalculatorViewChangeListener listener : calculatorViewChangeListeners) {
    		listener.calculatorViewChanged(new CalculatorViewChangeListener.CalculatorViewChangeEvent(this));
        }
	}
	
	public DisplayMode getDisplayMode() {
		return displayMode;
	}
	
	/**
	 * Adds the given expression to the current expression list.
	 * @param evaluationPart an expression to append.
	 * @param displayPart a display-ready, human-readable expression.
	 */
	public void addToActiveExpression(String evaluationPart, String displayPart) {
		model.addToActiveExpression(evaluationPart, displayPart);
		view.activeExpressionChanged();
	}

	/**
	 * Gets the active expression defined in the model.
	 * @return the active expression.
	 */
	public CalculatorExpression getActiveExpression() {
		return model.getActiveExpression();
	}
	
	/**
	 * Adds a new, empty active expression meant to receive commands and notifies
	 * the view of the change.
	 */
	public CalculatorExpression newActiveExpression() {
		CalculatorExpression active = model.newActiveExpression();
		view.activeExpressionChanged();
		return active;
	}
	
	/**
	 * Clears and removes the active expression and all corresponding components from the
	 * model; its preceding expression (if any) becomes the active one.
	 */
	public CalculatorExpression removeActiveExpression() {
		// The model throws IllegalArgumentException when only one expression exists. In that case
		// the view is not notified.
		CalculatorExpression active = model.removeActiveExpression();
		view.activeExpressionChanged();
		return active;
	}
	
	public CalculatorExpression setActiveExpression(CalculatorExpression expression) {
		// Unlike newActiveExpression and removeActiveExpression, this does not notify the view.
		return model.setActiveExpression(expression);
	}
	
	public ArrayList<CalculatorExpression> getExpressions() {
		return model.getExpressions();
	}
	
	/**
	 * Notifies the view that an evaluation for a designated expression is available.
	 * @param evaluation an evaluation result, if any.
	 */
	public void activeExpressionEvaluated(Double xValue, Double evaluation) {
		// The model stores null for error results and updates ANS only on success. The view,
		// however, receives the evaluation as passed, which may be NaN or infinite.
		model.activeExpressionEvaluated(xValue, evaluation);
		view.activeExpressionEvaluated(xValue, evaluation);
	}

	/**
	 * Reverts any changes to the active expression by a single entry and notifies the
	 * view of the change.
	 */
	private void backspace() {
		model.undo();
		view.activeExpressionChanged();
	}
	
	/**
	 * Completely clears the active expression data from the model and notifies the view of
	 * the update.
	 */
	public void clearActiveExpression() {
		model.clearActiveExpression();
		view.activeExpressionChanged();
		// The view is told the expression changed before it is told the expression was cleared.
		view.activeExpressionCleared();
	}
	
	/**
	 * Completely clears any resident expression data from the model and notifies the view of
	 * the update.
	 */
	public void clearExpressions() {
		model.clearExpressions();
		view.activeExpressionChanged();
		view.allExpressionsCleared();
	}
	
	public AngleMode getAngleMode() {
		return model.getAngleMode();
	}
	
	/**
	 * Sets the current interpretation of angles for trigonometric functions.
	 * @param angleMode the mode of angle interpretation to use.
	 */
	public void setAngleMode(AngleMode angleMode) {
		model.setAngleMode(angleMode);
		view.angleModeChanged();
	}
	
	/**
	 * Gets whether the operating interface has elected to ensure that
	 * leading operators fit within the parameters of the arguments
	 * they act upon.
	 * @return true if the operation's left-hand argument must be specified.
	 */
	public boolean isLeftHandSideEnsured() {
		return ensureLHS;
	}
	
	/**
	 * Sets whether the operating view will implicitly imply a left-hand
	 * side argument for postfix operators.
	 * @param ensureLHS true if the operating view requests left-hand-sided operators.
	 */
	public void setLeftHandSideEnsured(boolean ensureLHS) {
		this.ensureLHS = ensureLHS;
	}
	
	/**
	 * Invisibly tests whether an argument exists on the left-hand side of the operator,
	 * fixing the argument with the constant value of the previous evaluation if the
	 * possibility for the fix exists.
	 */
	private void ensureLeftHandSide() {
		// The check uses the display text. ANS is inserted only when an operator is the very first
		// entry, so pressing "+" on an empty line builds "ANS+".
		if (ensureLHS && model.getActiveExpression().toString().length() == 0) {
			this.addToActiveExpression("ANS", "ANS");
		}
	}

	/**
	 * Calls for the evaluation of the active expression, notifying the view of any possible and
	 * appropriate updates.
	 */
	public void evaluateActiveExpression(Double xValue) {
		activeExpressionEvaluated(xValue, evaluateExpression(model.getActiveExpression(), xValue));
	}
	
	/**
	 * Performs a single evaluation of the string expression passed; the evaluation happens to
	 * the number value given, if applicable.
	 * @param expression a model already parsed into a string format.
	 * @param xValue the "X" variable value to set for evaluation purposes.
	 * @return an evaluation result, if any.
	 */
	public Double evaluateExpression(CalculatorExpression expression, Double xValue) {
		Double evaluation = null;
		// X is stored in the shared variable map before parsing and stays set after the call. A
		// later evaluation sees this value unless it sets its own.
		model.getVariableMap().setValue("X", xValue);
		try {
			// Every call parses the string again. Functions are looked up in the model's function
			// map, so SIN and the others follow the current angle mode. Any exception is logged
			// and null is returned.
			evaluation = new Double(ExpressionTree.parse(expression.getEvaluationString()).eval(model.getVariableMap(), model.getFunctionMap()));
		} catch (Exception e) {
	    	TestWizard.logError(e);
	    }
		return evaluation;
	}
	
	/**
	 * Registers a listener with this controller instance that will be notified if it undergoes a view update.
	 * @param listener the desired listener.
	 */
	public void addCalculatorViewChangeListener(CalculatorViewChangeListener listener) {
		calculatorViewChangeListeners.add(listener);
	}

	/**
	 * Removes a listener with this controller instance that intends to hear of view change updates.
	 * @param listener the listener to remove.
	 */
	public void removeCalculatorViewChangeListener(CalculatorViewChangeListener listener) {
		calculatorViewChangeListeners.remove(listener);
	}

	/**
	 * Tests whether or not the time is appropriate to imply a multiplication operation between
	 * stacked arguments (i.e. between 2 and PI, 6(6+1), etc.).
	 * @return true if a multiplication operation should nonetheless occur.
	 */
	private boolean implyMultiply() {
		// Only the last appended part is examined. Digits arrive one per part, so a part of one
		// digit means a number was just typed. Parts such as "(X)" and "PI()" end with ")".
		// Example: x followed by pi builds "(X)*PI()". A leading "ANS" matches neither test.
		String previousToken = model.getActiveExpression().getLastExpressionPart();
		if (previousToken.endsWith(")")) {
			return true;
		} else if (previousToken.length() == 1 && Character.isDigit(previousToken.charAt(0))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Extracts variable value based on its indicated name.
	 * @param name the string value identifying the variable of interest.
	 * @return the floating value held by the desired variable.
	 */
	public double getVariable(String name) {
		return model.getVariable(name);
	}

	/**
	 * Performs the appropriate display update for the specified calculator command.
	 * @param command the action command establishing which command was received.
	 */
	public void performActionCommand(String command) {
		// The command must be non-null. A command not matched below changes nothing.
		if (command.equals(ACTION_NUMPAD_ZERO)) {
			this.addToActiveExpression("0", "0");
		} else if (command.equals(ACTION_NUMPAD_ONE)) {
			this.addToActiveExpression("1", "1");
		} else if (command.equals(ACTION_NUMPAD_TWO)) {
			this.addToActiveExpression("2", "2");
		} else if (command.equals(ACTION_NUMPAD_THREE)) {
			this.addToActiveExpression("3", "3");
		} else if (command.equals(ACTION_NUMPAD_FOUR)) {
			this.addToActiveExpression("4", "4");
		} else if (command.equals(ACTION_NUMPAD_FIVE)) {
			this.addToActiveExpression("5", "5");
		} else if (command.equals(ACTION_NUMPAD_SIX)) {
			this.addToActiveExpression("6", "6");
		} else if (command.equals(ACTION_NUMPAD_SEVEN)) {
			this.addToActiveExpression("7", "7");
		} else if (command.equals(ACTION_NUMPAD_EIGHT)) {
			this.addToActiveExpression("8", "8");
		} else if (command.equals(ACTION_NUMPAD_NINE)) {
			this.addToActiveExpression("9", "9");
		} else if (command.equals(ACTION_CONSTANT_PI)) {
			if (implyMultiply()) {
				// The evaluation text carries the implied "*" and the display shows only the pi
				// symbol. Both are one undo entry, so a single backspace removes them together.
				this.addToActiveExpression("*PI()", new String(Character.toChars(0x03C0)));
			} else {
				this.addToActiveExpression("PI()", new String(Character.toChars(0x03C0)));
			}
		} else if (command.equals(ACTION_VARIABLE_X)) {
			if (implyMultiply()) {
				this.addToActiveExpression("*(X)", "x");
			} else {
				this.addToActiveExpression("(X)", "x");
			}
		} else if (command.equals(ACTION_ADD)) {
			ensureLeftHandSide();
			this.addToActiveExpression("+", "+");
		} else if (command.equals(ACTION_SUBTRACT)) {
			ensureLeftHandSide();
			// The display uses the Unicode minus sign, while the evaluation string needs the ASCII
			// hyphen that the parser reads.
			this.addToActiveExpression("-", new String(Character.toChars(0x2212)));
		} else if (command.equals(ACTION_MULTIPLY)) {
			ensureLeftHandSide();
			this.addToActiveExpression("*", "*");
		} else if (command.equals(ACTION_DIVIDE)) {
			ensureLeftHandSide();
			this.addToActiveExpression("/", "/");
		} else if (command.equals(ACTION_LOGARITHM)) {
			this.addToActiveExpression("LOG(", "LOG(");
		} else if (command.equals(ACTION_LOGARITHM_NATURAL)) {
			this.addToActiveExpression("LN(", "LN(");
		} else if (command.equals(ACTION_SQUARE)) {
			// Postfix operators need a value on their left, so they fill in ANS. Prefix functions
			// such as LOG( and SQRT( take their argument on the right and do not.
			ensureLeftHandSide();
			this.addToActiveExpression("^2", "\u00B2");
		} else if (command.equals(ACTION_SQUARE_ROOT)) {
			this.addToActiveExpression("SQRT(", new String(Character.toChars(0x221A)) + "(");
		} else if (command.equals(ACTION_INVERSE)) {
			ensureLeftHandSide();
			// "^(-1)" is the reciprocal. The display shows a superscript minus one.
			this.addToActiveExpression("^(-1)", new String(Character.toChars(0x207B)) + "\u00B9");
		} else if (command.equals(ACTION_EXPONENT)) {
			ensureLeftHandSide();
			this.addToActiveExpression("^", "^");
		} else if (command.equals(ACTION_FACTORIAL)) {
			// The evaluation name FACT differs from the displayed FACTORIAL.
			this.addToActiveExpression("FACT(", "FACTORIAL(");
		} else if (command.equals(ACTION_SINE)) {
			if (implyMultiply()) {
				this.addToActiveExpression("*SIN(", "SIN(");
			} else {
				this.addToActiveExpression("SIN(", "SIN(");
			}
		} else if (command.equals(ACTION_COSINE)) {
			if (implyMultiply()) {
				this.addToActiveExpression("*COS(", "COS(");
			} else {
				this.addToActiveExpression("COS(", "COS(");
			}
		} else if (command.equals(ACTION_TANGENT)) {
			if (implyMultiply()) {
				this.addToActiveExpression("*TAN(", "TAN(");
			} else {
				this.addToActiveExpression("TAN(", "TAN(");
			}
		} else if (command.equals(ACTION_ARCSINE)) {
			this.addToActiveExpression("ASIN(", "SIN" + String.valueOf(Character.toChars(0x207B)) + "\u00B9" + "(");
		} else if (command.equals(ACTION_ARCCOSINE)) {
			this.addToActiveExpression("ACOS(", "COS" + String.valueOf(Character.toChars(0x207B)) + "\u00B9" + "(");
		} else if (command.equals(ACTION_ARCTANGENT)) {
			this.addToActiveExpression("ATAN(", "TAN" + String.valueOf(Character.toChars(0x207B)) + "\u00B9" + "(");
		} else if (command.equals(ACTION_BASE_TEN_EXPONENT)) {
			if (implyMultiply()) {
				this.addToActiveExpression("*10^(", "10^(");
			} else {
				this.addToActiveExpression("10^(", "10^(");
			}
		} else if (command.equals(ACTION_BASE_E_EXPONENT)) {
			this.addToActiveExpression("EXP(", "e^(");
		} else if (command.equals(ACTION_NEGATE)) {
			// Negation multiplies whatever is entered next by -1 rather than flipping the sign of
			// a value already typed.
			this.addToActiveExpression("(-1)*", String.valueOf(Character.toChars(0x207B)));
		} else if (command.equals(ACTION_DECIMAL_POINT)) {
			this.addToActiveExpression(".", ".");
		} else if (command.equals(ACTION_OPEN_PARENTHESIS)) {
			this.addToActiveExpression("(", "(");
		} else if (command.equals(ACTION_CLOSE_PARENTHESIS)) {
			this.addToActiveExpression(")", ")");
		} else if (command.equals(ACTION_LAST_ANSWER)) {
			this.addToActiveExpression("ANS", "ANS");
		} else if (command.equals(ACTION_ENTER)) {
			// Enter evaluates with X fixed at 1. For example, "2x" builds "2*(X)", which evaluates
			// to 2.
			this.evaluateActiveExpression(new Double(1));
		} else if (command.equals(ACTION_BACKSPACE)) {
			backspace();
		} else if (command.equals(ACTION_CLEAR_ACTIVE_EXPRESSION)) {
			clearActiveExpression();
		} else if (command.equals(ACTION_CLEAR_EXPRESSIONS)) {
			clearExpressions();
		} else if (command.equals(ACTION_TOGGLE_ANGLE_MODE)) {
			if (model.getAngleMode() == AngleMode.RADIANS) {
				setAngleMode(AngleMode.DEGREES);
			} else if (model.getAngleMode() == AngleMode.DEGREES) {
				setAngleMode(AngleMode.RADIANS);
			}
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		performActionCommand(event.getActionCommand());
	}
	
}
