/*
 * Cosine function for the expression parser that takes one angle given in degrees.
 */
package net.dalviza.client.tools.calculator.func;

import com.graphbuilder.math.func.Function;

/**
 *   Custom calculator function for cos in degrees.
 */
public class DegreeCosFunction implements Function {
	
	public boolean acceptNumParam(int numParams) {
		return numParams==1;
	}

	public double of(double[] params, int numParams) {
		// The angle is converted to radians first, so 60 gives about 0.5 rather than the cosine of
		// 60 radians.
		return Math.cos(Math.toRadians(params[0]));
	}


}
