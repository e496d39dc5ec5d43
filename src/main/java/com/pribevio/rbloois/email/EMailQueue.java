package com.pribevio.rbloois.email;

import com.pribevio.rbloois.jdbc.PASDataSource;
import com.pribevio.rbloois.jdbc.SQLReader;
import com.pribevio.rbloois.jdbc.Transaction;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * <code>EMailQueue</code> facilitates the {@link EMailThread}
 * and the {@link EMailInterface} class. The only thing this
 * class does is handle SQL statements and queue email and
 * give it back on demand.
 * <br>
 * This class only works if you defined a file <i>EMailQueue-sql.xml</i>.
 */
public class EMailQueue
{
	static Logger logger = Logger.getLogger(EMailQueue.class);
	private static SQLReader sqlReader = 
		new SQLReader(EMailQueue.class);

	/** Put an email in the queue. */
	public static void put(
		String from, String to, String cc, String bcc, 
		String subject, Date date,
		String text) throws SQLException
	{
		Transaction trans = PASDataSource.getTransaction();
		Connection conn = trans.open();
		try
		{
			PreparedStatement stat = conn.prepareStatement(
				sqlReader.get("insert"));
			stat.setString(1, from);
			stat.setString(2, to);
			stat.setString(3, cc);
			stat.setString(4, bcc);
			stat.setString(5, subject);
			stat.setTimestamp(6, new Timestamp(date.getTime()));
			// text and date must be non-null; the text length is passed as the stream's character
			// count.
			stat.setCharacterStream(7, new StringReader(text), text.length());
			stat.execute();
			trans.setCommit();
		}
		finally
		{
			trans.close();
		}
	}

	/** 
	 * acquire an email from the queue and mark it as SENDING.
	 * Will return null if no email available.
	 * @return Object[8] = {rowid, from, to, cc, bcc, subject, date, text}
	 */
	public static Object[] acquire() throws SQLException, IOException
	{
		Transaction trans = PASDataSource.getTransaction();
		Connection conn = trans.open();
		try
		{
			PreparedStatement stat = conn.prepareStatement(
				sqlReader.get("selectone") + " FOR UPDATE");
			stat.setBigDecimal(1, new BigDecimal("0.02"));
			ResultSet result = stat.executeQuery();
			Object[] ret = 
				null;
			if (result.next())
			{
				// read body. (exception if not possible)
				StringBuffer sb = new StringBuffer();
				char[] buffer = new char[256];
				Reader reader = result.getCharacterStream(8);
				int read;
				// Reader.read returns -1 at end of stream.
				while((read = reader.read(buffer)) > 0)
					sb.append(buffer, 0, read);
				// create object to be returned
				ret = new Object[]
				{
					result.getString(1), 
					result.getString(2),
					result.getString(3),
					result.getString(4), 
					result.getString(5),
					result.getString(6),
					result.getTimestamp(7),
					sb.toString()
				};
				// message has been acquired, update status
				updatestatus(result.getString(1), "SENDING");
			}
			// Committed even when no row was found, so the transaction ends normally.
			trans.setCommit();
			return(ret);
		}
		finally
		{
			trans.close();
		}
	}
	
	/** Mark an email in the queue as ERROR. */
	public static void setError(String rowid) throws SQLException
	{
		Transaction trans = PASDataSource.getTransaction();
		trans.open();
		try
		{
			updatestatus(rowid, "ERROR");
			trans.setCommit();
		}
		finally
		{
			trans.close();
		}
	}
	
	/** Release an email from the queue, marking it as RETRY. */
	public static void release(String rowid) throws SQLException
	{
		Transaction trans = PASDataSource.getTransaction();
		trans.open();
		try
		{
			updatestatus(rowid, "RETRY");
			trans.setCommit();
		}
		finally
		{
			trans.close();
		}
	}

	/** Delete an email from the queue. */
	public static void delete(String rowid) throws SQLException
	{
		Transaction trans = PASDataSource.getTransaction();
		Connection conn = trans.open();
		try
		{
			PreparedStatement stat = conn.prepareStatement(
				sqlReader.get("delete"));
			stat.setString(1, rowid);
			stat.execute();
			trans.setCommit();
		}
		finally
		{
			trans.close();
		}
	}

	
	/**
	 * Must run inside a transaction the caller has already opened; the caller commits the status
	 * change.
	 */
	private static void updatestatus(String rowid, String status) 
			throws SQLException
	{
		Transaction trans = PASDataSource.getExistingTransaction();
		PreparedStatement stat = trans.getConnection().prepareStatement(
			sqlReader.get("updatestatus"));
		stat.setString(1, status);
		stat.setString(2, rowid);
		stat.execute();
	}
}
