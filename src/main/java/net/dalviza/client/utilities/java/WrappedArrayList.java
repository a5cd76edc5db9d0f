/*
 * Fixed-size list view over an array held by reference, so writes into the array show through;
 * without an array it behaves as an empty list.
 */
package net.dalviza.client.utilities.java;

import java.util.AbstractList;

public class WrappedArrayList<T> extends AbstractList<T>
{
	private T[] array;

	public WrappedArrayList()
	{
		array = null;
	}

	public WrappedArrayList(T[] array)
	{
		this.array = array;
	}

	@Override
	public T get(int index)
	{
		// With no array, size is 0 and any index throws IndexOutOfBoundsException.
		if (array == null)
			throw new IndexOutOfBoundsException();
		return array[index];
	}

	@Override
	public int size()
	{
		return (array != null) ? array.length : 0;
	}
}
