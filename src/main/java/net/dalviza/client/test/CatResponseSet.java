package net.dalviza.client.test;

import java.util.ArrayList;

/**
 * Collection of CatResponses.
 * 
 *
 */
public class CatResponseSet
{
	/**
	 * Internal list of CatResponses.
	 */
	ArrayList<CatResponse> responses;
	
	/**
	 * Constructor.
	 */
	public CatResponseSet()
	{
		responses = new ArrayList<CatResponse>();
	}
	
	/**
	 * Internal constructor. Used to Immutability.
	 */
	private CatResponseSet(CatResponseSet copy, CatResponse addition)
	{
		responses = new ArrayList<CatResponse>(copy.length() + 1);
		responses.addAll(copy.responses);
		responses.add(addition);
	}
	
	/**
	 * Adds information about a response to a CAT item.
	 */
	public CatResponseSet add(CatItem item, boolean correct)
	{
		return new CatResponseSet(this, new CatResponse(item, correct));
	}
	
	/**
	 * Removes information about a response to a CAT item.
	 */
	public CatResponseSet remove(CatItem toRemove)
	{
		CatResponseSet removed = new CatResponseSet();
		
		for (CatResponse response : responses)
		{
			if (!response.item.getItemId().equals(toRemove.getItemId()))
				removed.responses.add(response);
		}
		
		return removed;
	}
	
	/**
	 * Removes information about a response to a CAT item given the 
	 * item's ID.
	 */
	public CatResponseSet remove(String itemId)
	{
		CatResponseSet removed = new CatResponseSet();
		
		for (CatResponse response : responses)
		{
			if (!response.item.getItemId().equals(itemId))
				removed.responses.add(response);
		}
		
		return removed;
	}
	
	/**
	 * Returns the number of responses in the set.
	 */
	public int length()
	{
		return responses.size();
	}
	
	/**
	 * Returns the Cat item for the response at index.
	 */
	public CatItem getItem(int index)
	{
		return responses.get(index).item;
	}
	
	/**
	 * Returns true if the response at index is correct.
	 */
	public boolean isCorrectResponse(int index)
	{
		return responses.get(index).correct;
	}
	
	/**
	 * Internal class used to hold a response to a CAT item.
	 */
	private class CatResponse
	{
		public final CatItem item;
		public final boolean correct;
		
		/**
		 * @param item The CAT item that the student responded to.
		 * @param correct True if the response was correct.
		 */
		public CatResponse(CatItem item, boolean correct)
		{
			this.item = item;
			this.correct = correct;
		}
	}
}
