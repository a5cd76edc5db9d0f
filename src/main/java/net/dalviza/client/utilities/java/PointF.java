package net.dalviza.client.utilities.java;

/**
 * A point with double coordinates.
 */
public class PointF
{
	public double x;
	public double y;

	public PointF(double x, double y)
	{
		this.x = x;
		this.y = y;
	}
}
