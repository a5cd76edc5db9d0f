/*
 * Sine function for the expression parser that takes one angle given in degrees.
 */
package net.dalviza.client.tools.calculator.func;

import com.graphbuilder.math.func.Function;

/**
 *   Custom calculator function for sin in degrees.
 */
public class DegreeSinFunction implements Function {
	
	public boolean acceptNumParam(int numParams) {
		return numParams==1;
	}

	public double of(double[] params, int numParams) {
		// Converting to radians adds floating-point error, so 30 gives about 0.5 and 180 gives a
		// tiny nonzero value.
		return Math.sin(Math.toRadians(params[0]));
	}


}
