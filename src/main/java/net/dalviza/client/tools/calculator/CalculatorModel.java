package net.dalviza.client.tools.calculator;

import com.graphbuilder.math.FuncMap;
import com.graphbuilder.math.VarMap;
import com.graphbuilder.math.func.AcosFunction;
import com.graphbuilder.math.func.AsinFunction;
import com.graphbuilder.math.func.AtanFunction;
import com.graphbuilder.math.func.CosFunction;
import com.graphbuilder.math.func.SinFunction;
import com.graphbuilder.math.func.TanFunction;

import java.util.ArrayList;

import net.dalviza.client.TestWizard;
import net.dalviza.client.tools.calculator.func.DegreeAcosFunction;
import net.dalviza.client.tools.calculator.func.DegreeAsinFunction;
import net.dalviza.client.tools.calculator.func.DegreeAtanFunction;
import net.dalviza.client.tools.calculator.func.DegreeCosFunction;
import net.dalviza.client.tools.calculator.func.DegreeSinFunction;
import net.dalviza.client.tools.calculator.func.DegreeTanFunction;

/**
 * The information source and keeper of equation state information.
 *
 */
class CalculatorModel {
	
	/**
	 * After construction this list always holds at least one expression, and activeExpressionIdx
	 * always indexes it.
	 */
	private ArrayList<CalculatorExpression> expressions;
	private int activeExpressionIdx;
	private FuncMap functionMap;
	private VarMap variableMap;
	/**
	 * The function map starts with the library defaults. setAngleMode must run before the degree
	 * functions are used.
	 */
	private CalculatorController.AngleMode angleMode = CalculatorController.AngleMode.RADIANS;

	CalculatorModel() {
		functionMap = new FuncMap();
		functionMap.loadDefaultFunctions();
		variableMap = new VarMap();
		expressions = new ArrayList<CalculatorExpression>();
		// The list must exist first, because clearExpressions adds the initial active expression
		// to it.
		clearExpressions();
	}

	/**
	 * Appends the given expression to the current active expression. This does not notify the
	 * view of the change.
	 * @param evaluationPart an expression to append.
	 * @param displayPart a human-readable expression.
	 */
	public void addToActiveExpression(String evaluationPart, String displayPart) {
		getActiveExpression().append(evaluationPart, displayPart);
	}

	/**
	 * Returns the specific actively-generated expression on the operating model.
	 * @return the active expression.
	 */
	public CalculatorExpression getActiveExpression() {
		return expressions.get(activeExpressionIdx);
	}
	
	/**
	 * Adds an empty expression and assigns it to the active expression state.
	 * @return the generated expression added.
	 */
	public CalculatorExpression newActiveExpression() {
		CalculatorExpression expression = new CalculatorExpression();
		return setActiveExpression(expression);
	}
	
	/**
	 * Clears and removes the active expression and all corresponding components from the
	 * model; its preceding expression (if any) becomes the active one.
	 */
	public CalculatorExpression removeActiveExpression() {
		// Removal needs at least two expressions, so the list never becomes empty.
		if (expressions.size() == 1) {
			throw new IllegalArgumentException("Removal of the only expression is not permitted.");
		}
		expressions.remove(activeExpressionIdx);
		// Removing index 0 shifts the next expression into index 0, and that one becomes active.
		// Otherwise the preceding one does; with three expressions, removing index 2 makes index 1
		// active.
		if (activeExpressionIdx == 0) {
			return getActiveExpression();
		} else {
			return setActiveExpressionIndex(activeExpressionIdx - 1);
		}
	}
	
	/**
	 * Sets the active expression to a known expression resident to the model.
	 * @param expression the desired expression.
	 * @return the CalculatorExpression set active if successful.
	 */
	public CalculatorExpression setActiveExpression(CalculatorExpression expression) {
		for (int i = 0; i < expressions.size(); i++) {
			// CalculatorExpression does not override equals, so this is an identity match. An
			// unknown expression is appended and made active.
			if (expressions.get(i).equals(expression)) {
				return setActiveExpressionIndex(i);
			}
		}
		expressions.add(expression);
		return setActiveExpressionIndex(expressions.size() - 1);
	}
	
	private CalculatorExpression setActiveExpressionIndex(int idx) {
		this.activeExpressionIdx = idx;
		return getActiveExpression();
	}
	
	/**
	 * Notifies the operating expression that the quantity of interest has been evaluated.
	 * @param evaluation the evaluated quantity.
	 */
	public void activeExpressionEvaluated(Double xValue, Double evaluation) {
		// Error results are stored as null, and ANS keeps the last good value.
		if (CalculatorController.isEvaluationError(evaluation)) {
			evaluation = null;
		} else {
			// Only results for the active expression update ANS. expressionEvaluated never does.
			variableMap.setValue("ANS", evaluation);
		}
		getActiveExpression().addEvaluation(xValue, evaluation);
	}
	
	/**
	 * Extracts variable value based on its indicated name.
	 * @param name the string value identifying the variable of interest.
	 * @return the floating value held by the desired variable.
	 */
	public double getVariable(String name) {
		try {
			// A failed lookup is logged and returns 0.0, so callers cannot tell a missing variable
			// from zero.
			return variableMap.getValue(name);
		} catch (RuntimeException e) {
	    	TestWizard.logError(e);
			return 0.0;
		}
	}

	/**
	 * Notifies the operating expression that the generated expression has been evaluated.
	 * @param evaluation the result of this expression's evaluation.
	 */
	public void expressionEvaluated(CalculatorExpression expression, Double xValue, Double evaluation) {
		if (CalculatorController.isEvaluationError(evaluation)) {
			evaluation = null;
		}
		expression.addEvaluation(xValue, evaluation);
	}
	
	/**
	 * Getter for the total list of existing expressions encoded to this model.
	 * @return all expression objects resident to the model.
	 */
	public ArrayList<CalculatorExpression> getExpressions() {
		return expressions;
	}

	/**
	 * Clears the current expression and composition and creates a new active
	 * placeholder for any composition to come.
	 */
	public void clearExpressions() {
		// A fresh active expression is added straight after clearing so the list is never empty.
		expressions.clear();
		newActiveExpression();
	}
	
	/**
	 * Clears the contents of the current active expression.
	 */
	public void clearActiveExpression() {
		getActiveExpression().clear();
	}

	/**
	 * Reverts the most recent entry of the current active expression.
	 */
	public void undo() {
		getActiveExpression().undo();
	}

	public VarMap getVariableMap() {
		return variableMap;
	}
	
	public FuncMap getFunctionMap() {
		return functionMap;
	}
	
	public CalculatorController.AngleMode getAngleMode() {
		return angleMode;
	}

	/**
	 * Adjusts the angle interpretation per trigonometric functions across the
	 * calculator interface.
	 * @param angleMode a designation of the angle mode to use.
	 */
	public void setAngleMode(CalculatorController.AngleMode angleMode) {
		this.angleMode = angleMode;
		// The replacement functions go into the shared map under the names the controller emits
		// ("SIN(", "ASIN(" and so on). Every later evaluation therefore uses the new angle unit.
		if (this.angleMode == CalculatorController.AngleMode.RADIANS) {
			// Revert to using the included default trigonometric functions.
			functionMap.setFunction("SIN", new SinFunction());
			functionMap.setFunction("COS", new CosFunction());
			functionMap.setFunction("TAN", new TanFunction());
			functionMap.setFunction("ASIN", new AsinFunction());
			functionMap.setFunction("ACOS", new AcosFunction());
			functionMap.setFunction("ATAN", new AtanFunction());
		} else if (this.angleMode == CalculatorController.AngleMode.DEGREES) {
			// Use custom trigonometric functions working with degree angles.
			functionMap.setFunction("SIN", new DegreeSinFunction());
			functionMap.setFunction("COS", new DegreeCosFunction());
			functionMap.setFunction("TAN", new DegreeTanFunction());
			functionMap.setFunction("ASIN", new DegreeAsinFunction());
			functionMap.setFunction("ACOS", new DegreeAcosFunction());
			functionMap.setFunction("ATAN", new DegreeAtanFunction());
		}
	}

}
