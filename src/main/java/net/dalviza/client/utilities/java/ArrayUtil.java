/*
 * Static helpers for object arrays: a null-aware linear search for a value and an in-place swap of
 * two slots.
 */
package net.dalviza.client.utilities.java;

public class ArrayUtil
{
	public static <T> boolean contains(T[] array, T val)
	{
		for (int i = 0; i < array.length; i++)
		{
			// Null matches only a null slot; otherwise val.equals decides, so equals is called on
			// the searched value and never on the array elements.
			if ((val == null && array[i] == null) || (val != null && val.equals(array[i])))
				return true;
		}

		return false;
	}

	public static <T> void swap(T[] array, int ind1, int ind2)
	{
		if (ind1 == ind2 && ind1 >= 0 && ind1 < array.length)
			return;

		T temp = array[ind1];
		array[ind1] = array[ind2];
		array[ind2] = temp;
	}
}
