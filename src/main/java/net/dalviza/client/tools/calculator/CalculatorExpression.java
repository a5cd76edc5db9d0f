package net.dalviza.client.tools.calculator;

import java.util.HashMap;
import java.util.Stack;

/**
 * Definition and functionality for a single Calculator expression.
 *
 */
public class CalculatorExpression {

	public static final float PREFERRED_FONT_SIZE = 16f;
	
	/**
	 * Each instance contains meta-functionality for each constituent entry, and can be
	 * withdrawn from or appended with each user submission so as to achieve intentful
	 * undo scenarios.
	 */
	private StringBuilder expression;
	/**
	 * The two stacks hold the length of each appended part. They are pushed and popped in pairs,
	 * so they always have the same depth.
	 */
	private Stack<Integer> undoHistory;
	private StringBuilder displayExpression;
	private Stack<Integer> displayUndoHistory;
	private HashMap<Double, Double> evaluations;
	
	/**
	 * Default constructor for begin composing a single expression object.
	 */
	public CalculatorExpression() {
		this.clear();
	}
	
	/**
	 * Withdraws from the existing expression the most recently-supplied
	 * entry value based on wholes. It is critical that the last member of each
	 * value history stack be the size of the most recently appended part;
	 * without it, this process will fail to comply with expectations.
	 */
	public void undo() {
		if (undoHistory.size() > 0) {
			Integer undoCount = undoHistory.pop();
			// Each undo removes exactly the length stored for the last part. Example: after "2"
			// and "*PI()" the history is [1, 5], and one undo removes five characters, leaving
			// "2".
			expression.delete(expression.length() - undoCount.intValue(), expression.length());
			undoCount = displayUndoHistory.pop();
			displayExpression.delete(displayExpression.length() - undoCount.intValue(), displayExpression.length());
			// Cached results no longer describe the shortened expression.
			evaluations.clear();
		}
	}
	
	/**
	 * Appends a passed string to the show at hand and updates the
	 * undo process. This does not notify the view of any change.
	 * @param evaluationPart the value to add to the existing expression.
	 * @param displayPart the value to add to the existing display expression.
	 */
	public void append(String evaluationPart, String displayPart) {
		expression.append(evaluationPart);
		undoHistory.push(Integer.valueOf(evaluationPart.length()));
		displayExpression.append(displayPart);
		displayUndoHistory.push(Integer.valueOf(displayPart.length()));
		clearEvaluations();
	}
	
	/**
	 * Returns the most recent user entry supplied as an expression.
	 * @return the last appended portion of the evaluation expression.
	 */
	public String getLastExpressionPart() {
		if (undoHistory.size() == 0) {
			return "";
		} else {
			// This returns the evaluation-side text, which is not always the displayed text.
			return expression.substring(expression.length() - undoHistory.peek(), expression.length());
		}
	}
	
	/**
	 * Initiates a new, cleared instance of the rendered expression and its
	 * meta-functional components.
	 */
	public void clear() {
		expression = new StringBuilder();
		undoHistory = new Stack<Integer>();
		displayExpression = new StringBuilder();
		displayUndoHistory = new Stack<Integer>();
		clearEvaluations();
	}
	
	/**
	 * Adds the latest evaluation found for the given expression if applicable.
	 * @param evaluation a model evaluation result.
	 */
	public void addEvaluation(Double xValue, Double evaluation) {
		// Results are keyed by x value, one per x. A null result records a failed evaluation.
		evaluations.put(xValue, evaluation);
	}
	
	/**
	 * Clears the HashMap representing this expression's evaluation record.
	 * This does not change what must be evaluated, so this operation is safe.
	 */
	public void clearEvaluations() {
		// clear() runs from the constructor before the map exists, hence the null check.
		if (evaluations == null) {
			evaluations = new HashMap<Double, Double>();
		} else {
			evaluations.clear();
		}
	}
	
	public HashMap<Double, Double> getEvaluations() {
		return evaluations;
	}
	
	public String getEvaluationString() {
		return expression.toString();
	}
	
	/**
	 * Returns a displayable, human-readable form of the
	 * expression in question.
	 */
	@Override
	public String toString() {
		return displayExpression.toString();
	}
	
}
