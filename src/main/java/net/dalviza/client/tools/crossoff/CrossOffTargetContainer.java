package net.dalviza.client.tools.crossoff;

/**
 * A response view whose options the student can cross off.
 */
public interface CrossOffTargetContainer {

	/**
	 * @param enabled true: a click marks or unmarks an option as crossed off instead of choosing it
	 */
	public void setCrossOffEnabled(boolean enabled);
}
