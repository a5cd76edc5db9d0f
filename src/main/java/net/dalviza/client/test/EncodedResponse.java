package net.dalviza.client.test;

import java.util.ArrayList;

import net.dalviza.client.utilities.java.Pair;

/**
 * Class used store one or more student responses that can
 * easily be mapped to a string that will be readable by the server.
 *
 */
public class EncodedResponse
{
	/**
	 * List of item id and value pairs associated with the response.
	 */
	ArrayList<Pair<String, String>> values = new ArrayList<Pair<String, String>>();

	/**
	 * Constructor.
	 */
	public EncodedResponse()
	{}

	/**
	 * Constructor.
	 * @param groupAndItem The id of the item the value is for.
	 * @param value The student provided value.
	 */
	public EncodedResponse(String groupAndItem, String value)
	{
		this();
		values.add(new Pair<String, String>(groupAndItem, value));
	}

	/**
	 * @return The number of values stores in this encoded response object.
	 */
	public int getValueCount()
	{
		return values.size();
	}

	/**
	 * @return The id of the item for the value at index.
	 */
	public String getItemId(int index)
	{
		return values.get(index).first;
	}

	/**
	 * @return The student provided values.
	 */
	public String getValue(int index)
	{
		return values.get(index).second;
	}

	/**
	 * Adds a student provided value to this collection.
	 * @param groupAndItem The id of the item the value is for.
	 * @param value The student provided value.
	 */
	public void addValue(String groupAndItem, String value)
	{
		values.add(new Pair<String, String>(groupAndItem, value));
	}
}
