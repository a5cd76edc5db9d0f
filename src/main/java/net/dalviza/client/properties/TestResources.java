package net.dalviza.client.properties;

import java.awt.Color;

import net.dalviza.client.utilities.iTesterResourceBundle;
import net.dalviza.client.utilities.java.NumberUtil;

/**
 * Resource lookups backed by two property files, loaded into one bundle on the first getString
 * call.
 */
public class TestResources {
	private static iTesterResourceBundle resourceStrings;

	/**
	 * Retreive the specified resource property.
	 * 
	 * @param resource
	 *            The name of the resource property.
	 * 
	 * @return The value of the resource property.
	 */
	public static String getString(String resource) {
		try {
			// The bundle is built only once. If construction throws, the field stays null, this
			// call returns null, and the next call tries again.
			if (resourceStrings == null)
				resourceStrings = new iTesterResourceBundle(
						TestResources.class
								.getResourceAsStream("resources/WizardResources.properties"),
						TestResources.class
								.getResourceAsStream("resources/SWizardResources.properties"));
		} catch (Exception e) {
			// Null means the bundle could not be loaded. It is the only case the typed getters
			// below report as "not found".
			return null;
		}

		try {
			return resourceStrings.getString(resource);
		} catch (Exception e) {
			// Any exception during lookup gives "" rather than null, so the typed getters do not
			// report it. getBoolean returns false, and the numeric getters throw
			// NumberFormatException.
			return "";
		}
	}

	/**
	 * Retrieve the specified resource property.
	 * 
	 * The property's value is returned as a <code>boolean</code>.
	 * 
	 * @see #getString(String)
	 * 
	 * @throws RuntimeException
	 *             The property cannot be found.
	 */
	public static boolean getBoolean(String resource) {
		String property = getString(resource);
		if (property == null) {
			throw new RuntimeException(String.format(
					"Resource property not found: %s", resource));
		}
		// True only for "true" in any letter case; "" and every other value give false.
		return Boolean.parseBoolean(property);
	}

	/**
	 * Retrieve the specified resource property.
	 * 
	 * The property's value is returned as a <code>int</code>.
	 * 
	 * @see #getString(String)
	 * 
	 * @throws RuntimeException
	 *             The property cannot be found.
	 */
	public static int getInt(String resource) {
		String property = getString(resource);
		if (property == null) {
			throw new RuntimeException(String.format(
					"Resource property not found: %s", resource));
		}
		return Integer.parseInt(property);
	}

	/**
	 * Retrieve the specified resource property.
	 * 
	 * The property's value is returned as a <code>long</code>.
	 * 
	 * @see #getString(String)
	 * 
	 * @throws RuntimeException
	 *             The property cannot be found.
	 */
	public static long getLong(String resource) {
		String property = getString(resource);
		if (property == null) {
			throw new RuntimeException(String.format(
					"Resource property not found: %s", resource));
		}
		return Long.parseLong(property);
	}

	/**
	 * Retrieve the specified resource property.
	 * 
	 * The property's value is returned as a <code>double</code>.
	 * 
	 * @see #getString(String)
	 * 
	 * @throws RuntimeException
	 *             The property cannot be found.
	 */
	public static double getDouble(String resource) {
		String property = getString(resource);
		if (property == null) {
			throw new RuntimeException(String.format(
					"Resource property not found: %s", resource));
		}
		return Double.parseDouble(property);
	}

	/**
	 * Retrieve the specified resource property.
	 * 
	 * The property's value is returned as a <code>float</code>.
	 * 
	 * @see #getString(String)
	 * 
	 * @throws RuntimeException
	 *             The property cannot be found.
	 */
	public static float getFloat(String resource) {
		String property = getString(resource);
		if (property == null) {
			throw new RuntimeException(String.format(
					"Resource property not found: %s", resource));
		}
		return Float.parseFloat(property);
	}

	/**
	 * Retrieve the specified resource property.
	 * 
	 * The property's value is returned as a <code>Color</code>, decoded
	 * with <code>NumberUtil.decodeColor</code>.
	 * 
	 * @see #getString(String)
	 * 
	 * @throws RuntimeException
	 *             The property cannot be found.
	 */
	public static Color getColor(String resource) {
		String colorStr = getString(resource);
		if (colorStr == null) {
			throw new RuntimeException(String.format(
					"Resource property not found: %s", resource));
		}
		return NumberUtil.decodeColor(colorStr);
	}
}
