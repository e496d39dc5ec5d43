package com.pribevio.rbloois;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Helper class for getting the version string from your module.
 * In the code sample provided here, the file version.properties
 * is in the same package as the class to which you want to obtain
 * the version. You can change that by providing your own
 * getVersion() method in <i>Version</i>.
 * <pre><code>
 * public class Version extends com.pribevio.rbloois.VersionSupport
 * {
 *     public String getVersion()
 *     {
 *         return readVersionForClass(Version.class); // class from which we read
 *     }
 * }
 *  </code></pre>
*/
public class VersionSupport
{
	private static final Logger logger =
			Logger.getLogger(VersionSupport.class);

	protected static String readVersionForClass(Class clazz)
	{
		// The file is looked up relative to the package of clazz, and getVersion passes the
		// runtime class, so each subclass reads the version.properties in its own package.
		InputStream stream = clazz.getResourceAsStream("version.properties");
		if (stream == null)
		{
			logger.error("version.properties not found");
			return ("UNKNOWN");
		}
		Properties props = new Properties();
		try 
		{
			try
			{
				props.load(stream);
			}
			finally
			{
				stream.close();
			}
			String version = props.getProperty("module.version");
			if (version != null)
				return (version);
			logger.error("property module.version not found in version.properties");
		} 
		catch (IOException e) 
		{
			logger.error("IOException while loading properties from version.properties",e);
		}
		// A missing module.version key and an IOException both end here, giving "UNKNOWN" instead
		// of a version.
		return ("UNKNOWN");
	}
	public String getVersion()
	{
		return(readVersionForClass(getClass()));
	}
}
