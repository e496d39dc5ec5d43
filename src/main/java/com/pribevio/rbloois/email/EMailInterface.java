package com.pribevio.rbloois.email;

import com.pribevio.rbloois.jdbc.PASDataSource;
import com.pribevio.rbloois.jdbc.SQLReader;
import com.pribevio.rbloois.jdbc.Transaction;
import com.pribevio.rbloois.util.PropUtil;
import com.pribevio.rbloois.util.StringUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Class to put emails in the EMailQueue and to send them. The
 * queued emails are sent by one thread (EMailThread). The EMailThread
 * can be disabled by setting the
 * email.properties.thread.enabled to 'false'.
 * The EMailThread will
 * lookup the email.properties.thread.delay value from your properties
 * and only redefine it if it is less than 5 seconds.
 * <p>
 * email.properties example:<pre><code>
mail.mime.address.strict=false
mail.smtp.host=&lt;smtp host&gt;
#
system.emailaddress=&lt;system address&gt;
#
thread.enabled=true
thread.delay=5
#
# if statements that limit the email addresses may be sent
test.limitby=&lt;domain&gt;
 * </code></pre>
 * The limitby will be used in a check later in this class to
 * restrict the numbers of emailaddresses it could be sent to. This can
 * be usefull when you run tests and you do not want a tested
 * object to reach the world by email. You can also comment out
 * the thread.enabled property and this thread will not be started.
 * <br><br>
 * Some methods in this class make use of a static {@link SQLReader},
 * that also expects to read a <i>EMailInterface-sql.xml</i> from
 * the same location.
 * <p>
 * Another important class is {@link com.pribevio.rbloois.email.EMailQueue}
 * and a servlet {@link com.pribevio.rbloois.email.EMailInitServlet}
 * which must be defined in your web.xml before using the {@link #send}
 * method to actually send email. The servlet will initialize the
 * email.properties and start the one thread that will actually send the
 * emails. You must ensure that only one instance of the
 * {@link EMailThread} is ever started, or else some email might be
 * sent twice. You can set the <code>thread.enabled=false</code> to
 * prevent the thread from starting at init-time.
 */
public class EMailInterface
{
	static Logger logger = Logger.getLogger(EMailInterface.class);
	private static SQLReader sqlReader = 
		new SQLReader(EMailInterface.class);
	private static Session session;
	private static String systemAddress;
	private static String[] limitBy;
	private static boolean threadEnabled = false;
	private static int threadDelay = 60;
	
	static boolean initDone = false;
	/**
	 * Could be called by a servlet at startup, but only after it was
	 * set that we also want to use this interface.
	 */
	public static void init() throws IOException
	{
		// Only the first successful call reads properties; later calls keep those values.
		if (true == initDone)
			return;
		Properties props = PropUtil.readProperties("/email.properties,/vip/email.properties");
		String limitby = props.getProperty("test.limitby");
		EMailInterface.systemAddress = 
				props.getProperty("system.emailaddress");
		threadEnabled = "true".equals(
				props.getProperty("thread.enabled"));
		// thread.delay is in seconds and is turned into milliseconds below. Missing gives 60 ->
		// 60000 ms; 2 is raised to 5 -> 5000 ms. A non-numeric value throws NumberFormatException.
		threadDelay = Integer.parseInt(
				props.getProperty("thread.delay", "60"));
		if (threadDelay < 5)
			threadDelay = 5;
		threadDelay *= 1000;
		// Without test.limitby, limitBy stays null; send and sendDirect test for null before
		// calling checkLimit.
		if (limitby != null)
		{
			// only addresses that have ending name in here will be sent
			StringTokenizer tok = new StringTokenizer(limitby, ",");
			// countTokens skips empty tokens, so "a.com,,b.com" yields two entries.
			limitBy = new String[tok.countTokens()];
			for (int i=0; tok.hasMoreTokens(); ++i)
			{
				limitBy[i] = tok.nextToken();
				logger.info("limitby("+(i+1)+")=" + limitBy[i]);
			}
		}
		// getDefaultInstance hands out one JVM-wide default session; the properties of its first
		// caller stay in effect.
		EMailInterface.session = Session.getDefaultInstance(props, null);
		initDone = true;
	}
	
	/**
	 * Creates a unique sequence number (per day) for the current
	 * date. Number is formatted: yyMMdd("/")sequence, with the
	 * sequence padded to at least four digits.
	 * <br><br>
	 * @exception Exception might be an SQLException, or a RuntimeException
	 */
	public static String getRefNum() throws Exception
	{
		// The date is formatted in the JVM's default time zone, so the day boundary follows that
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
		Transaction trans = PASDataSource.getTransaction();
		Connection conn = trans.open();
		try
		{
			// get last saved date and count for that date
			PreparedStatement stat = conn.prepareStatement(
				sqlReader.get("select")+" FOR UPDATE");
			ResultSet result = stat.executeQuery();
			// Expects the counter table to hold a single row.
			result.next();
			Date date1 = result.getDate(1);
			int num = result.getInt(2);
			java.util.Date date2 = new java.util.Date();
			String ref1 = format.format(date1);
			String ref2 = format.format(date2);
			// Days are compared by their formatted text, so any time on the same day continues the
			// count; a new day restarts at 1.
			if (!(ref1.equals(ref2)))
			{
				date1 = new Date(date2.getTime());
				ref1 = ref2;
				num = 1;
			}
			// create reference
			ref2 = Integer.toString(num);
			// Examples: 7 gives "0007", 999 gives "0999", 12345 stays "12345".
			if (num < 1000)
				ref2 = StringUtil.right("000" + ref2, 4);
			ref1 = ref1 + "/" + ref2;
			// increase count and update date/count in table
			stat = conn.prepareStatement(sqlReader.get("update"));
			stat.setDate(1, date1);
			// The stored count is the next number to hand out: returning 7 stores 8.
			stat.setInt(2, ++num);
			stat.executeUpdate();
			// commit if ok
			trans.setCommit();
			return(ref1);
		}
		finally
		{
			trans.close();
		}
	}

	/**
	 * Check if the given string has limits to what it can
	 * be sent to. This can be usefull when running tests
	 * but when you don't want the tested object to reach
	 * the outside world.
	 */
	private static void checkLimit(String addresses) 
		throws AddressException
	{
		if (addresses == null)
			return;
		// Only reached with a non-null limitBy, since both callers test it first.
		if (limitBy.length == 0)
			return;
		// get each address & compare
		StringTokenizer tok = new StringTokenizer(
			addresses, ",");
		next:
		while (tok.hasMoreTokens())
		{
			String address = tok.nextToken();
			for (int i=0; i < limitBy.length; ++i)
			{
				if (address.endsWith(limitBy[i]))
					continue next;
			}
			throw new AddressException(
				"'" + address + "' not allowed. (see email.properties)");
		}
	}

	/**
	 * Check that the given address(es) can be parsed.
	 * If the address is no correct address, an AddressException
	 * is thrown
	 */
	public static void checkAddress(String address) 
		throws AddressException
	{
		try
		{
			// A comma-separated list is parsed as several addresses.
			InternetAddress.parse(address);
		} 
		catch (AddressException E)
		{
			logger.error("AddressException checking <" + address +">");
			throw(E);
		}
	}

	/**
	 * Send an email. The email will be put in the table
	 * @exception IllegalArgumentException if from, or all of to, cc and bcc, are null
	 * @exception SQLException in case of problem connecting to database
	 * @exception AddressException if any address is not valid 
	 */
	public static void send(
			String from, String to, String cc, String bcc,
			String subject, String text) throws SQLException, AddressException
	{
		// check required args
		if (from == null)
			throw new IllegalArgumentException("from == null");
		if (to == null && cc == null && bcc == null)
			throw new IllegalArgumentException("to,cc,bcc == null");
		// check email addresses
		checkAddress(from);
		if (to != null) checkAddress(to);
		if (cc != null) checkAddress(cc);
		if (bcc != null) checkAddress(bcc);
		// put obejct in queue
		try
		{
			// check limit
			if (limitBy != null && limitBy.length > 0)
			{
				checkLimit(from);
				checkLimit(to);
				checkLimit(cc);
				checkLimit(bcc);
			}
			// put in queue
			EMailQueue.put(from, to, cc, bcc, subject, new java.util.Date(), text);
			logger.debug(
				"Email message from <"+from+">" +
				(to != null ? " to <"+to+">" : "") +
				(cc != null ? " cc <"+cc+">" : "") +
				(bcc != null ? " bcc <"+bcc+">" : "") +
				" put in queue.");
		}
		catch (AddressException E)
		{
			logger.info(
				"Blocked email message from <"+from+">" +
				(to != null ? " to <"+to+">" : "") +
				(cc != null ? " cc <"+cc+">" : "") +
				(bcc != null ? " bcc <"+bcc+">" : "") +
				". (see email.properties)");
			// don't rethrow this exception, because we do
			// not want to report an error.
		}
	}

	/**
	 * Send the message directly, not using the table.
	 * Will not catch any error here, it will be thrown up to caller.
	 */
	public static void sendDirect(String from, String to, String cc, String bcc,
		String subject, java.util.Date date, String text) throws Exception
	{
		// Here a blocked address is thrown to the caller instead of being dropped; EMailThread
		// deletes such messages.
		if (from != null && (to != null || cc != null || bcc != null))
		{
			if (limitBy != null && limitBy.length > 0)
			{
				checkLimit(from);
				checkLimit(to);
				checkLimit(cc);
				checkLimit(bcc);
			}
			// Needs init() to have set session.
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			if (to != null)
				msg.setRecipients(
					Message.RecipientType.TO, InternetAddress.parse(to));
			if (cc != null)
				msg.setRecipients(
					Message.RecipientType.CC, InternetAddress.parse(cc));
			if (bcc != null)
				msg.setRecipients(
					Message.RecipientType.BCC, InternetAddress.parse(bcc));
			msg.setSubject(subject);
			msg.setHeader("X-Mailer", "sendhtml");
			msg.setSentDate(date);
			msg.setDataHandler(new DataHandler(text, "text/plain; charset=UTF-8"));
			Transport.send(msg);
		}
		else
			throw(new IllegalArgumentException());
	}	
	
	public static String getSystemAddress()
	{
		return(systemAddress);
	}
	
	public static boolean isThreadEnabled()
	{
		return(threadEnabled);
	}
	
	public static int getThreadDelay()
	{
		// In milliseconds once init has run.
		return(threadDelay);
	}
}
