package com.pribevio.rbloois.email;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

/**
 * Servlet that initializes the email interface and then
 * starts the EMailThread when
 * email.properties.thread.enabled=true.<br>
 * This servlet must be registered in web.xml before using the
 * email package.
 *<pre>                 
 *  &lt;servlet&gt;
 *    &lt;servlet-name&gt;EMailInitServlet&lt;/servlet-name&gt;
 *    &lt;servlet-class&gt;com.pribevio.rbloois.email.EMailInitServlet&lt;/servlet-class&gt;
 *    &lt;load-on-startup&gt;2&lt;/load-on-startup&gt;
 *  &lt;/servlet&gt;
 *</pre>
 * Also, the necessary properties must exist in the /email.properties
 * file. To read more about this, see {@link com.pribevio.rbloois.email.EMailInterface}.
 */
public class EMailInitServlet extends HttpServlet
{
	static Logger logger = Logger.getLogger(EMailInitServlet.class);

	public void init(ServletConfig config) throws ServletException 
	{
		// first execute some base initialization when required
		super.init(config);

		// now initialize the mailthread
		logger.info("init()");
		try
		{
			// EMailInterface.init returns at once after its first success, but a thread is started
			// on every call here while thread.enabled is true; EMailThread.start interrupts any
			// same-named thread first.
			EMailInterface.init();
			if (EMailInterface.isThreadEnabled())
			{
				EMailThread mailThread = new EMailThread("EMailThread");
				mailThread.start();
			}
			logger.info("MailQueueThread started.");
		} 
		catch (RuntimeException R)
		{
			logger.fatal("Possibly could not read /email.properties", R);
		} 
		catch (IOException I)
		{
			logger.fatal("Exception while initializing email interface", I);
		}
	}
}
