package net.dalviza.graphics;

import java.io.InputStream;
import java.util.PropertyResourceBundle;

import net.dalviza.client.TestWizard;

public class GraphicsResources
{
	/******************************************************************************
	 * Static reference to the underlying resource string table.
	 ******************************************************************************/
	private static PropertyResourceBundle resourceStrings;
	
	/******************************************************************************
	 * Utility method for returning a string resource from the underlying resource.
	 *  
	 * @param name the name of the resource string.
	 ******************************************************************************/
	public static String getString(String name)
	{
		try {
			// Loaded on first use. If loading fails the error is logged, resourceStrings stays
			// null so the lookup below throws, and the next call tries again.
			if (resourceStrings == null) {
				try (InputStream in = GraphicsResources.class.getResourceAsStream("GraphicsResources.properties")) {
					resourceStrings = new PropertyResourceBundle(in);
				}
			}
		} catch (Exception e) {
			TestWizard.logError(e);
		}
		return resourceStrings.getString(name);
	}
}
