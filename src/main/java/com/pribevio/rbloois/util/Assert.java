/*
 * Static precondition checks that all end in fail, which throws the unchecked AssertionFailure, so
 * callers need no throws clause.
 */
package com.pribevio.rbloois.util;

/**
 * Checks conditions; a failed check throws {@link AssertionFailure}.
 */
public class Assert
{
	public static void check(boolean condition)
	{
		check(condition, "assertion failed");
	}

	public static void check(boolean condition, String message)
	{
		if (!condition)
			fail(message);
	}

	public static void notNull(Object object)
	{
		check(object != null, "object is null");
	}

	public static void fail(String message)
	{
		throw new AssertionFailure(message);
	}
}
