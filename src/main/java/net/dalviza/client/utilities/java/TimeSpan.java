/*
 * Holds a duration as one long count of ticks, ten thousand per millisecond. Constructors scale
 * days, hours, minutes, seconds and milliseconds into ticks. Component getters split the count
 * back using remainder and division, and total getters divide as double. The add and subtract
 * methods return new instances and leave this one unchanged.
 */
package net.dalviza.client.utilities.java;

public class TimeSpan
{
	/**
	 * Each tick is 100 nanoseconds, so one second is 10,000,000 ticks.
	 */
	long ticks;

	public TimeSpan()
	{
		this(0);
	}
	
	public TimeSpan(long hours, long minutes, long seconds)
	{
		// Example: 1 h 2 min 3 s is 3723 s, times 10,000,000 gives 37,230,000,000 ticks.
		ticks = ((hours * 60 + minutes) * 60 + seconds) * 1000 * 1000 * 10;
	}

	public TimeSpan(long days, long hours, long minutes, long seconds)
	{
		ticks = (((days * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000 * 1000 * 10;
	}

	public TimeSpan(long days, long hours, long minutes, long seconds, long milliseconds)
	{
		// Milliseconds are added after seconds become milliseconds, and only then is everything
		// scaled by 10,000 ticks per millisecond.
		ticks = ((((days * 24 + hours) * 60 + minutes) * 60 + seconds) * 1000 + milliseconds) * 1000 * 10;
	}

	public TimeSpan(long ticks)
	{
		this.ticks = ticks;
	}

	public int getDays()
	{
		// Integer division truncates toward zero, so negative spans give negative or zero parts.
		return (int)(ticks / (1000 * 1000 * 10 * 24L * 60L * 60L));
	}

	public int getHours()
	{
		// Ticks left over after whole days, divided by ticks per hour; 25 hours gives getDays 1
		// and getHours 1.
		return (int)((ticks % (1000 * 1000 * 10 * 24L * 60L * 60L)) / (1000 * 1000 * 10 * 60L * 60L));
	}

	public int getMinutes()
	{
		return (int)((ticks % (1000 * 1000 * 10 * 60L * 60L)) / (1000 * 1000 * 10 * 60L));
	}

	public int getSeconds()
	{
		return (int)((ticks % (1000 * 1000 * 10 * 60L)) / (1000 * 1000 * 10));
	}

	public int getMilliseconds()
	{
		// Remainder within a second divided by 10,000 ticks per millisecond, giving 0 to 999 for
		// positive spans.
		return (int)((ticks % (1000 * 1000 * 10)) / (1000 * 10));
	}

	public double getTotalDays()
	{
		return ticks / (double)(1000 * 1000 * 10 * 24L * 60L * 60L);
	}

	public double getTotalHours()
	{
		return ticks / (double)(1000 * 1000 * 10 * 60L * 60L);
	}

	public double getTotalMinutes()
	{
		return ticks / (double)(1000 * 1000 * 10 * 60L);
	}

	public double getTotalSeconds()
	{
		return ticks / (double)(1000 * 1000 * 10);
	}

	public double getTotalMilliseconds()
	{
		return ticks / (double)(1000 * 10);
	}

	public long getTicks()
	{
		return ticks;
	}

	public TimeSpan addDays(long days)
	{
		// The long literals keep the multiplication in 64 bits; ticks per day, 864,000,000,000,
		// would overflow an int.
		return new TimeSpan(ticks + days * 24L * 60L * 60L * 1000 * 1000 * 10);
	}

	public TimeSpan addHours(long hours)
	{
		return new TimeSpan(ticks + hours * 60L * 60L * 1000 * 1000 * 10);
	}

	public TimeSpan addMinutes(long minutes)
	{
		return new TimeSpan(ticks + minutes * 60L * 1000 * 1000 * 10);
	}

	public TimeSpan addSeconds(long seconds)
	{
		return new TimeSpan(ticks + seconds * 1000 * 1000 * 10);
	}

	public TimeSpan addMilliseconds(long milliseconds)
	{
		return new TimeSpan(ticks + milliseconds * 1000 * 10);
	}

	public TimeSpan add(TimeSpan time)
	{
		return new TimeSpan(ticks + time.ticks);
	}

	public TimeSpan subtract(TimeSpan time)
	{
		return new TimeSpan(ticks - time.ticks);
	}
}
