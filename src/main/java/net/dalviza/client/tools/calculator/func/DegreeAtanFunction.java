/*
 * Arctan function for the expression parser that takes one argument and returns the angle in
 * degrees.
 */
package net.dalviza.client.tools.calculator.func;

import com.graphbuilder.math.func.Function;

/**
 *   Custom calculator function for arctan in degrees.
 */
public class DegreeAtanFunction implements Function {

	public boolean acceptNumParam(int numParams) {
		return numParams==1;
	}

	public double of(double[] params, int numParams) {
		// Any finite argument works, and results stay strictly between -90 and 90; for example, 1
		// gives 45.
		return Math.toDegrees(Math.atan(params[0]));
	}

}
