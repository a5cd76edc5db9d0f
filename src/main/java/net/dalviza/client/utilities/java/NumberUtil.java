package net.dalviza.client.utilities.java;

import java.awt.Color;

public class NumberUtil
{
	/**
	 * Parses up to eight hex digits, with or without a leading '#'. Example: "#80FF0000" is red
	 * with alpha 0x80. An empty string throws from charAt.
	 */
	public static Color decodeColor(String nm) {
        int i = 0, numDigits = 0, result = 0;

        if (nm.charAt(i) == '#') {
            i++;
        }

        while (i < nm.length()) {
            numDigits++;
            if (numDigits > 8)
                throw new NumberFormatException(String.format("Invalid hexadecimal integer %s", nm));

            char c = nm.charAt(i++);
            int digit = 0;
            if ('0' <= c && c <= '9')
                digit = c - '0';
            else if ('A' <= c && c <= 'F')
                digit = 10 + (c - 'A');
            else if ('a' <= c && c <= 'f')
                digit = 10 + (c - 'a');
            else
                throw new NumberFormatException(String.format("Invalid hexadecimal integer %s", nm));

            result = (result << 4) | digit;
        }

        // More than six digits means the value carries an alpha component
        return new Color(result, numDigits > 6);
	}

	/**
	 * Steps one place with wrap-around within 0 to max-1. Returns -1 once the step lands back on
	 * start. Example: max 3, start 0, iterator 2, increasing gives -1.
	 */
	public static int circularLoop(int iterator, int start, int max, boolean increase)
	{
		if (increase == true) // Moving up in the index
		{
			iterator++;
			if (iterator >= max) // Wrap around the end of the list
				iterator = 0;
		}
		else // Otherwise, moving down
		{
			iterator--;
			if (iterator < 0) // Wrap around the front of the list
				iterator = max - 1;
		}

		if (iterator == start) // Check if we wrapped around completely and returned back to our start
			return -1;
		else
			return iterator;
	}

	/**
	 * Scrambles bits with fixed add, xor and shift steps. The same input always gives the same
	 * result.
	 */
	public static int hashCode(int h)
	{
		h = h + 0x7ed55d16 + (h << 12);
		h = h ^ 0xc761c23c ^ (h >> 19);
		h = h + 0x165667b1 + (h << 5);
		// Because + binds tighter than ^, this is (h + constant) ^ (h << 9).
		h = h + 0xd3a2646c ^ (h << 9);
		h = h + 0xfd7046c5 + (h << 3);
		h = h ^ 0xb55a4f09 ^ (h >> 16);

		return h;
	}
}
