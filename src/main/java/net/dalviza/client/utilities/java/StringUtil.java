/*
 * Joins strings from a varargs array or a collection, putting the delimiter only between items;
 * the overloads without a delimiter join with an empty string.
 */
package net.dalviza.client.utilities.java;

import java.util.Collection;

public class StringUtil
{
	public static String combine(String delimiter, String ... items)
	{
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < items.length; i++)
		{
			// No delimiter before the first item: ("," , "a", "b") gives "a,b", and no items give
			// an empty string.
			if (i > 0)
				builder.append(delimiter);

			builder.append(items[i]);
		}

		return builder.toString();
	}

	public static String combine(String ... items)
	{
		return combine("", items);
	}

	public static String combine(String delimiter, Collection<String> items)
	{
		StringBuilder builder = new StringBuilder();

		// Collections have no index, so a flag marks that an item has been written; it is false
		// until the first append.
		boolean needDelim = false;
		for (String item : items)
		{
			if (needDelim)
				builder.append(delimiter);

			builder.append(item);

			needDelim = true;
		}

		return builder.toString();
	}

	public static String combine(Collection<String> items)
	{
		return combine("", items);
	}
}
