/*
 * Arccos function for the expression parser that takes one argument and returns the angle in
 * degrees.
 */
package net.dalviza.client.tools.calculator.func;

import com.graphbuilder.math.func.Function;

/**
 *   Custom calculator function for arccos in degrees.
 */
public class DegreeAcosFunction implements Function {

	public boolean acceptNumParam(int numParams) {
		return numParams==1;
	}

	public double of(double[] params, int numParams) {
		// Arguments outside [-1, 1] yield NaN; for example, -1 gives 180.
		return Math.toDegrees(Math.acos(params[0]));
	}

}
