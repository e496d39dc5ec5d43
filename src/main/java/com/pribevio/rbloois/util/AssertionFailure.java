/*
 * Unchecked exception carrying the message of a failed Assert check.
 */
package com.pribevio.rbloois.util;

/**
 * Thrown when a checked condition does not hold.
 */
public class AssertionFailure extends RuntimeException
{
	public AssertionFailure(String message)
	{
		super(message);
	}
}
