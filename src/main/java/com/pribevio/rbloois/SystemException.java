/*
 * Unchecked exception used across the library for failures that callers are not expected to
 * recover from. Examples are a missing properties resource, an unknown SQL statement name and a
 * URL that cannot become a URI.
 */
package com.pribevio.rbloois;

/**
 * Unchecked exception for failures the caller is not expected to handle,
 * often wrapping a checked exception as its cause.
 */
public class SystemException extends RuntimeException
{
	public SystemException()
	{
	}

	public SystemException(String message)
	{
		super(message);
	}

	public SystemException(Throwable cause)
	{
		super(cause);
	}
}
