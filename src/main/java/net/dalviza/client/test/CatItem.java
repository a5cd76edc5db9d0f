package net.dalviza.client.test;

/**
 * Contains information associated an item needed for CAT solving.
 *
 */
public class CatItem
{
	private String itemId;
	private String resourceId;
	private int stratum;
	private int contentArea;
	private final double discriminatingParameter;
	private final double difficultyParameter;
	private final double guessingParameter;

	private final static double SCALING_CONSTANT = 1.7;

	/**
	 * @param itemId Unique item identifier.
	 * @param resourceId The id of the resource containing the item.
	 * @param stratum The stratum the item is in.
	 * @param contentArea The content area the item is in.
	 * @param discriminatingParameter The IRT a parameter.
	 * @param difficultyParameter The IRT b parameter.
	 * @param guessingParameter The IRT c parameter.
	 */
	public CatItem(String itemId, String resourceId, int stratum, int contentArea, double discriminatingParameter, double difficultyParameter, double guessingParameter)
	{
		this.itemId = itemId;
		this.resourceId = resourceId;
		this.stratum = stratum;
		this.contentArea = contentArea;
		this.discriminatingParameter = discriminatingParameter;
		this.difficultyParameter = difficultyParameter;
		this.guessingParameter = guessingParameter;
	}

	/**
	 * @return Unique item identifier.
	 */
	public String getItemId()
	{
		return itemId;
	}

	/**
	 * @return The id of the resource containing the item.
	 */
	public String getResourceId()
	{
		return resourceId;
	}

	/**
	 * @return The stratum number the item is in.
	 */
	public int getStratum()
	{
		return stratum;
	}

	/**
	 * @return True if the item is part of a fixed test form.
	 */
	public boolean isFixedForm()
	{
		return stratum < 0;
	}

	/**
	 * @return The content area the item is in.
	 */
	public int getContentArea()
	{
		return contentArea;
	}

	/**
	 * @return The IRT a parameter.
	 */
	public double getDiscriminatingParameter()
	{
		return discriminatingParameter;
	}

	/**
	 * @return The IRT b parameter.
	 */
	public double getDifficultyParameter()
	{
		return difficultyParameter;
	}

	/**
	 * @return The IRT c parameter.
	 */
	public double getGuessingParameter()
	{
		return guessingParameter;
	}

	/**
	 * Returns the probability of getting the item correct for a given theta.
	 */
	public double getCorrectAnswerProbability(double theta)
	{
		double  a = discriminatingParameter;
		double b = difficultyParameter;
		double c = guessingParameter;

		double exp = Math.exp((SCALING_CONSTANT * a) * (theta-b));
		return c + ((1-c)*exp/(1+exp));
	}

	/**
	 * Returns the first order derivative of getCorrectAnswerProbability(theta).
	 * Used to assist performing Newton's method in the theta estimator.
	 */
	public double getCorrectAnswerProbabilityPrime(double theta)
	{
		double  a = discriminatingParameter;
		double b = difficultyParameter;
		double c = guessingParameter;

		double exp = Math.exp((SCALING_CONSTANT * a) * (theta-b));
		double denom = 1 + exp;
		return (1.0-c) * a * SCALING_CONSTANT * exp/(denom*denom);
	}

	/**
	 * Returns the item's information at the given ability.
	 */
	public double getInformationValue(double ability)
	{
		double  a = discriminatingParameter;
		double b = difficultyParameter;
		double c = guessingParameter;

		double exp = Math.exp((SCALING_CONSTANT * a) * (ability-b));
		double toSquare = 1 + (1/exp);
		return SCALING_CONSTANT*SCALING_CONSTANT * a * a * (1-c) / ((c + exp)*toSquare*toSquare);
	}
}
