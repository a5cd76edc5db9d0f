package net.dalviza.client.tools.calculator.graph;

/**
 *   Interface providing traceback functionality.
 */
public interface TraceListener {
	/**
	 * Perform a trace, at the given x value.
	 * @param xValue
	 */
	public void performTrace(double xValue);
}
