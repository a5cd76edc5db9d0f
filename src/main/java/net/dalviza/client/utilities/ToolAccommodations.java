package net.dalviza.client.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * The tool settings of the signed-in student, by name; an unknown name gives null.
 */
public class ToolAccommodations
{
	private final Map<String, Object> accommodations = new HashMap<String, Object>();

	public void addToolAccommodation(String name, Object value)
	{
		accommodations.put(name, value);
	}

	public Object getToolAccommodation(String name)
	{
		return accommodations.get(name);
	}
}
