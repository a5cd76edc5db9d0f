/*
 * Tangent function for the expression parser that takes one angle given in degrees.
 */
package net.dalviza.client.tools.calculator.func;

import com.graphbuilder.math.func.Function;

/**
 *   Custom calculator function for tan in degrees.
 */
public class DegreeTanFunction implements Function {
	
	public boolean acceptNumParam(int numParams) {
		return numParams==1;
	}

	public double of(double[] params, int numParams) {
		// At 90 the result is a very large finite number, not infinity, because 90 degrees in
		// radians is inexact.
		return Math.tan(Math.toRadians(params[0]));
	}


}
