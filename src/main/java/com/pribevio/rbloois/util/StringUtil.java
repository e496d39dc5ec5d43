/*
 * Small string helpers for taking a suffix, joining with a separator, literal replacement and null
 * handling.
 */
package com.pribevio.rbloois.util;

public class StringUtil
{
	/**
	 * Returns the last n characters, or the whole string if it is shorter.
	 */
	public static String right(String s, int n)
	{
		// For s = "abcdef" and n = 3, length 6 > 3, so substring(3) gives "def".
		return s.length() <= n ? s : s.substring(s.length() - n);
	}

	/**
	 * Appends item, preceded by the separator unless the buffer is still empty.
	 */
	public static void append(StringBuffer sb, String item, String separator)
	{
		if (sb.length() > 0)
			sb.append(separator);
		sb.append(item);
	}

	/**
	 * Replaces every literal occurrence of from by to.
	 */
	public static String replace(String s, String from, String to)
	{
		// String.replace matches literally and not as a regex, so "." replaces only dots.
		return s.replace(from, to);
	}

	public static String nullToEmpty(String s)
	{
		return s == null ? "" : s;
	}
}
