/*
 * Parses a dotted version string into an array of ints and prints it back with dots, so " 1.02 "
 * prints as 1.2.
 */
package net.dalviza.client.utilities;

/**
 * A dotted version number such as 1.0.2; null or "" is the empty version.
 */
public class VersionNumber
{
	private final int[] parts;

	public VersionNumber(String version)
	{
		String text = version == null ? "" : version.trim();
		String[] pieces = text.isEmpty() ? new String[0] : text.split("\\.");
		parts = new int[pieces.length];
		// A piece that is not an integer, such as the empty one in "1..2", throws
		// NumberFormatException.
		for (int i = 0; i < pieces.length; i++)
			parts[i] = Integer.parseInt(pieces[i].trim());
	}

	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			text.append(i == 0 ? "" : ".").append(parts[i]);
		return text.toString();
	}
}
