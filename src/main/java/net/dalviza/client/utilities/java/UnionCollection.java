/*
 * Presents several collections as one without copying: sources are kept by reference, so later
 * changes to them show in iteration and size. The iterator walks the sources in the order they
 * were added, skipping empty ones, and size sums the current source sizes. Removal and clearing
 * throw.
 */
package net.dalviza.client.utilities.java;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UnionCollection<T> extends AbstractCollection<T>
{
	ArrayList<Collection<T>> collections;

	public UnionCollection()
	{
		collections = new ArrayList<Collection<T>>();
	}
	
	public UnionCollection(List<Collection<T>> cols)
	{
		collections = new ArrayList<Collection<T>>(cols.size());
		for (Collection<T> col : cols)
			addCollection(col);
	}
	
	public void addCollection(Collection<T> col)
	{
		// Null sources are dropped here, so the iterator and size never meet a null collection.
		if (col != null)
			collections.add(col);
	}

	@Override
	public Iterator<T> iterator()
	{
		return new Iterator<T>()
		{
			Iterator<Collection<T>> collectionIter = collections.iterator();
			Iterator<T> currentIter = null;

			@Override
			public boolean hasNext()
			{
				// Moves to the next source until one has elements; with sources [], [a], [] the
				// first call skips the empty list and stops at a.
				while (currentIter == null || !currentIter.hasNext())
				{
					if (!collectionIter.hasNext())
						return false;

					currentIter = collectionIter.next().iterator();
				}

				return true;
			}

			@Override
			public T next()
			{
				// hasNext also positions currentIter on a non-empty source, so next can delegate
				// straight to it; once everything is consumed next returns null.
				if (!hasNext())
					return null;

				return currentIter.next();
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public int size()
	{
		int size = 0;
		// Elements present in more than one source are counted once per source.
		for (Collection<T> col : collections)
			size += col.size();

		return size;
	}
	
	@Override
	public boolean remove(Object o)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void clear()
	{
		throw new UnsupportedOperationException();
	}
}
