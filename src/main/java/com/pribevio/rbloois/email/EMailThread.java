package com.pribevio.rbloois.email;

import java.util.Date;

import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

/**
 * Thread that will read the EMailQueue and send all messages
 * put in the queue.
 * <code>EMailThread</code> is a thread that sends the email
 * that is put in the {@link EMailQueue}. See also the
 * {@link EMailInterface} class.
 */
public class EMailThread extends Thread
{
	static Logger logger = Logger.getLogger(EMailThread.class);
	private boolean stop = false;

	public EMailThread(String name)
	{
		super(name);
	}
	
	public void run()
	{
		try
		{
			Object[] message = null;
			boolean needsleep = false;
			// sleep
			logger.info("Started...");
			logger.debug("Sleep...");
			try
			{
				// The first poll waits one full delay after the thread starts.
				sleep(EMailInterface.getThreadDelay());
			} 
			catch (InterruptedException E)
			{
				logger.debug("InterruptedException caught, stopping thread.");
				stop = true;
			}
			// stop is set only when a sleep is interrupted; isInterrupted catches interrupts that
			// arrive while sending, such as one from a newer thread's start.
			while(false == stop && false == this.isInterrupted())
			{
				// send all from email queue
				try
				{
					// Reset each pass so the catch can tell a failed acquire (null) from a failed
					// send.
					message = null;
					message = EMailQueue.acquire();
					if (message != null)
					{
						logger.debug("Sending message from <"+message[1]+"> to <"+message[2]+">");
						EMailInterface.sendDirect((String)message[1],
																				(String)message[2],
																				(String)message[3],
																				(String)message[4],
																				(String)message[5],
																				(Date)message[6],
																				(String)message[7]);
						// commit message, deleted from queue
						logger.debug("Message sent");
						// If this delete fails, the catch marks the already-sent message as ERROR.
						EMailQueue.delete((String)message[0]);
						logger.debug("Message deleted from queue");
					}
					else
					{
						// The loop sleeps only when the queue is empty or after an error; queued
						// mail is sent back to back.
						needsleep = true;
					}
				}
				catch (Exception E)
				{
					needsleep = true;
					if (message != null)
					{
						logger.error("Exception sending email to " + message[2], E);
						// if AddressException, delete else mark as error
						if (E instanceof AddressException)
							// delete message from queue, incorrect address
							try
							{
								EMailQueue.delete((String)message[0]);
								needsleep = false;
							}
							catch (Exception E2)
							{
								logger.error("Exception trying to delete the message", E2);
							}
						else
							// mark message ERROR
							try
							{
								EMailQueue.setError((String)message[0]);
							}
							catch (Exception E2)
							{
								logger.error("Exception trying to write the ERROR to the queue", E2);
							}
					}
					else
					{
						// never initialized the message, because
						// something else went wrong.
						logger.error("Exception in the emailthread, continuing", E);
					}
				}
				if (needsleep)
				{
					logger.debug("Sleep...");
					needsleep=false;
					try
					{
						sleep(EMailInterface.getThreadDelay());
					} 
					catch (InterruptedException E)
					{
						logger.debug("InterruptedException caught, stopping thread.");
						stop = true;
					}
				}
			}
			logger.info("interrupted.");
		}
		catch (Throwable T)
		{
			// Any Throwable ends the thread for good; it is not restarted.
			logger.error(T);
			logger.error("crashed.");
		}
	}

	public void start()
	{
		// Interrupt any running thread with the same name in the
		// current thread group, so only this one keeps sending.
		String myname = this.getName();
		ThreadGroup mythreadgroup = Thread.currentThread().getThreadGroup();
		// activeCount is only an estimate, so the loop uses the count that enumerate returns. Only
		// the caller's thread group is searched.
		Thread[] threads = new Thread[mythreadgroup.activeCount()];
		int count = mythreadgroup.enumerate(threads);
		for(int i=0; i<count; i++) {
			if(threads[i].getName().equals(myname)) {
				threads[i].interrupt();
				logger.info("Existing MailQueueThread interrupted().");
			}
		}
		// As a daemon, the thread does not keep the JVM alive at shutdown.
		setDaemon(true);
		super.start();
		logger.info("MailQueueThread started.");
	}
}
