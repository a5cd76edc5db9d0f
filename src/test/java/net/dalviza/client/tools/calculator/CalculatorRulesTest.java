/*
 * Drives a scientific CalculatorController with key action commands and checks the evaluated
 * results. evaluate clears the active expression before each run, but the ANS variable outlives
 * the clear.
 */
package net.dalviza.client.tools.calculator;

import static net.dalviza.client.tools.calculator.CalculatorController.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The calculator's rules: keypad entry, the angle mode of the trigonometric functions, the last
 * answer, and results that are errors.
 */
public class CalculatorRulesTest
{
	private static Double evaluate(CalculatorController calculator, String... keys)
	{
		// Without the clear, keys from an earlier call would run into this expression.
		calculator.clearActiveExpression();
		for (String key : keys)
			calculator.performActionCommand(key);
		return calculator.evaluateExpression(calculator.getActiveExpression(), 0.0);
	}

	@Test
	public void sineFollowsTheAngleMode()
	{
		CalculatorController calculator = new CalculatorController(DisplayMode.SCIENTIFIC);
		calculator.setAngleMode(AngleMode.DEGREES);
		// In degrees, sin(30) is 0.5.
		assertEquals(0.5, evaluate(calculator, ACTION_SINE, ACTION_NUMPAD_THREE, ACTION_NUMPAD_ZERO, ACTION_CLOSE_PARENTHESIS), 1e-9);
		calculator.setAngleMode(AngleMode.RADIANS);
		// In radians, the same keys give sin of 30 radians, about -0.988.
		assertEquals(Math.sin(30), evaluate(calculator, ACTION_SINE, ACTION_NUMPAD_THREE, ACTION_NUMPAD_ZERO, ACTION_CLOSE_PARENTHESIS), 1e-9);
	}

	@Test
	public void aNumberBeforeAFunctionMultipliesIt()
	{
		CalculatorController calculator = new CalculatorController(DisplayMode.SCIENTIFIC);
		// 2 followed by 10^(3) is read as 2 × 1000 = 2000.
		assertEquals(2000.0, evaluate(calculator, ACTION_NUMPAD_TWO, ACTION_BASE_TEN_EXPONENT, ACTION_NUMPAD_THREE, ACTION_CLOSE_PARENTHESIS), 1e-9);
	}

	@Test
	public void anOperatorFirstWorksOnTheLastAnswer()
	{
		CalculatorController calculator = new CalculatorController(DisplayMode.SCIENTIFIC);
		calculator.performActionCommand(ACTION_NUMPAD_TWO);
		calculator.performActionCommand(ACTION_ADD);
		calculator.performActionCommand(ACTION_NUMPAD_THREE);
		calculator.performActionCommand(ACTION_ENTER);
		// ENTER stores 2 + 3 = 5 as ANS.
		assertEquals(5.0, calculator.getVariable("ANS"), 0);
		// An expression that starts with × takes ANS as its left side: 5 × 2 = 10.
		assertEquals(10.0, evaluate(calculator, ACTION_MULTIPLY, ACTION_NUMPAD_TWO), 0);
	}

	@Test
	public void impossibleResultsAreErrors()
	{
		CalculatorController calculator = new CalculatorController(DisplayMode.SCIENTIFIC);
		// Both dividing 1 by 0 and an expression that ends on an operator, "1+", evaluate to an
		// error value.
		assertTrue(isEvaluationError(evaluate(calculator, ACTION_NUMPAD_ONE, ACTION_DIVIDE, ACTION_NUMPAD_ZERO)));
		assertTrue(isEvaluationError(evaluate(calculator, ACTION_NUMPAD_ONE, ACTION_ADD)));
	}
}
