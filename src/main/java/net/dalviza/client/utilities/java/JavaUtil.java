/*
 * Static helpers that let callers close streams, wait, join and sleep without handling checked
 * exceptions; failures and interruptions go to TestWizard.logError instead of being thrown. join
 * and sleep retry after an interrupt until the thread ends or the full delay has passed, while
 * both wait methods simply return after logging. The logging helpers format messages and swallow
 * any exception the logger or the formatting throws. Small null-aware equality, first-non-null,
 * list swap and list reverse helpers complete the set.
 */
package net.dalviza.client.utilities.java;

import java.io.Closeable;
import java.util.List;
import java.util.logging.Logger;

import net.dalviza.client.TestWizard;

public class JavaUtil
{
	public static void close(Closeable closeable)
	{
		try
		{
			if (closeable != null)
				closeable.close();
		}
		catch (Exception ex)
		{
			TestWizard.logError(ex);
		}
	}

	public static void wait(Object obj)
	{
		try
		{
			// The caller must already hold obj's monitor, as for Object.wait; an interrupt is
			// logged and the method returns.
			obj.wait();
		}
		catch (InterruptedException ex)
		{
			TestWizard.logError(ex);
		}
	}

	public static void wait(Object obj, long howLong)
	{
		try
		{
			obj.wait(howLong);
		}
		catch (InterruptedException ex)
		{
			TestWizard.logError(ex);
		}
	}

	public static void join(Thread thread)
	{
		while (true)
		{
			try
			{
				// An interrupt only logs and loops back, so the method returns only once the
				// thread has actually finished.
				thread.join();
				return;
			}
			catch (InterruptedException ex)
			{
				TestWizard.logError(ex);
			}
		}
	}

	public static void sleep(long milliseconds)
	{
		long startTime = System.currentTimeMillis();
		while (true)
		{
			try
			{
				long curTime = System.currentTimeMillis();
				// Time left is measured from the original start, so a 1000 ms sleep interrupted
				// after 400 ms sleeps again for about 600 ms; zero or negative requests return at
				// once.
				if (curTime - startTime >= milliseconds)
					break;

				Thread.sleep(milliseconds - (curTime - startTime));
				break;
			}
			catch (InterruptedException ex)
			{
				TestWizard.logError(ex);
			}
		}
	}

	public static boolean equals(Object obj1, Object obj2)
	{
		// XOR is true when exactly one argument is null, which can never be equal.
		if ((obj1 == null) ^ (obj2 == null))
			return false;

		if (obj1 == null && obj2 == null)
			return true;

		return obj1.equals(obj2);
	}

	public static <T> T value(T obj1, T obj2)
	{
		return obj1 != null ? obj1 : obj2;
	}

	public static <T> void swap(List<T> list, int ind1, int ind2)
	{
		// Indices that are equal and in range return early, leaving the list as it was.
		if (ind1 == ind2 && ind1 >= 0 && ind1 < list.size())
			return;

		T temp = list.get(ind1);
		list.set(ind1, list.get(ind2));
		list.set(ind2, temp);
	}

	public static void logInfo(Logger logger, String msg)
	{
		try
		{
			logger.info(msg);
		}
		catch (Exception ex)
		{
			// Dropped
		}
	}

	public static void logInfo(Logger logger, String format, Object ... args)
	{
		try
		{
			// A bad format string or argument mismatch is swallowed together with logger failures.
			logger.info(String.format(format, args));
		}
		catch (Exception ex)
		{
			// Dropped
		}
	}

	public static void logWarning(Logger logger, String msg)
	{
		try
		{
			logger.warning(msg);
		}
		catch (Exception ex)
		{
			// Dropped
		}
	}

	public static void logWarning(Logger logger, String format, Object ... args)
	{
		try
		{
			logger.warning(String.format(format, args));
		}
		catch (Exception ex)
		{
			// Dropped
		}
	}

	public static void logSevere(Logger logger, String msg)
	{
		try
		{
			logger.severe(msg);
		}
		catch (Exception ex)
		{
			// Dropped
		}
	}

	public static void logSevere(Logger logger, String format, Object ... args)
	{
		try
		{
			logger.severe(String.format(format, args));
		}
		catch (Exception ex)
		{
			// Dropped
		}
	}

	public static <T> void reverse(List<T> list)
	{
		int size = list.size();
		// Only size/2 swaps are made: for 5 items, pairs (0,4) and (1,3) swap and index 2 stays in
		// place.
		for (int i = 0; i < size / 2; i++)
			swap(list, i, size - i - 1);
	}
}
