/*
 * Copies the given array or collection element by element into its own ArrayList, so later changes
 * to the source do not show through. Reading goes to that copy; add throws, and set and remove
 * keep AbstractList's default, which also throws.
 */
package net.dalviza.client.utilities.java;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

public class ReadOnlyList<T> extends AbstractList<T>
{
	ArrayList<T> items = new ArrayList<>();

	public ReadOnlyList(T[] inItems)
	{
		for (T item : inItems)
			items.add(item);
	}

	public ReadOnlyList(Collection<T> col)
	{
		for (T item : col)
			items.add(item);
	}

	@Override
	public T get(int index)
	{
		return items.get(index);
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public void add(int index, T element)
	{
		throw new UnsupportedOperationException("This list is read-only.");
	}
}
