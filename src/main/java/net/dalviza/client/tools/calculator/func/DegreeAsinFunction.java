/*
 * Arcsin function for the expression parser that takes one argument and returns the angle in
 * degrees.
 */
package net.dalviza.client.tools.calculator.func;

import com.graphbuilder.math.func.Function;

/**
 *   Custom calculator function for arcsin in degrees.
 */
public class DegreeAsinFunction implements Function {

	public boolean acceptNumParam(int numParams) {
		return numParams==1;
	}

	public double of(double[] params, int numParams) {
		// Results lie in [-90, 90], and arguments outside [-1, 1] yield NaN.
		return Math.toDegrees(Math.asin(params[0]));
	}

}
