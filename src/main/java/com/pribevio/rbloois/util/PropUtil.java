/*
 * Loads a Properties set from the first classpath resource that exists among comma-separated
 * candidates, so the order of the list decides which file wins.
 */
package com.pribevio.rbloois.util;

import com.pribevio.rbloois.SystemException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropUtil
{
	/**
	 * Reads the first existing classpath resource of a comma-separated list,
	 * such as "/email.properties,/vip/email.properties".
	 * @exception SystemException if none of them exists
	 */
	public static Properties readProperties(String names) throws IOException
	{
		return readProperties(names, true);
	}

	/**
	 * As {@link #readProperties(String)}, but when none exists and required is
	 * false, empty Properties are returned.
	 */
	public static Properties readProperties(String names, boolean required) throws IOException
	{
		Properties props = new Properties();
		StringTokenizer tok = new StringTokenizer(names, ",");
		while (tok.hasMoreTokens())
		{
			// Class.getResourceAsStream resolves names relative to PropUtil's package unless they
			// begin with a slash.
			InputStream stream = PropUtil.class.getResourceAsStream(tok.nextToken());
			if (stream != null)
			{
				try
				{
					props.load(stream);
				}
				finally
				{
					// Closing in finally releases the stream even when load throws on malformed
					// content.
					stream.close();
				}
				// Returns at the first stream found; later candidates are never read or merged in.
				return props;
			}
		}
		if (required)
			throw new SystemException("None of the resources " + names + " found");
		return props;
	}
}
