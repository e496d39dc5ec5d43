/*
 * Integration tests for the e-mail package. They run against the H2 database bound by TestDatabase
 * and an in-process GreenMail SMTP server that the rule starts for each test. EMailInterface.init
 * runs once per class, after the database is bound, and every test starts from an empty
 * EMAIL_QUEUE. Queue tests walk one message through its statuses. The thread test polls the table
 * because delivery happens on a background thread.
 */
package com.pribevio.rbloois.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.pribevio.rbloois.jdbc.TestDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

public class EMailTest {

    /**
     * ServerSetupTest.SMTP listens on a test port; the rule starts and stops the server around
     * each test method.
     */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

    @BeforeClass
    public static void init() throws Exception {
        TestDatabase.bind();
        EMailInterface.init();
    }

    @Before
    public void emptyQueue() throws Exception {
        TestDatabase.execute("DELETE FROM EMAIL_QUEUE");
    }

    /**
     * Returns null once the row is gone, because query gives null when no row matches.
     */
    private static String status(Object key) throws Exception {
        return TestDatabase.query("SELECT STATUS FROM EMAIL_QUEUE WHERE ID = " + key);
    }

    /**
     * Polls up to 200 times with a 100 ms pause, about 20 seconds in all, then asserts, so a
     * timeout fails showing the last value seen.
     */
    private static void waitFor(String sql, String expected) throws Exception {
        for (int i = 0; i < 200 && !expected.equals(TestDatabase.query(sql)); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, TestDatabase.query(sql));
    }

    @Test
    public void initReadsEmailProperties() {
        assertEquals("system@example.com", EMailInterface.getSystemAddress());
        assertTrue(EMailInterface.isThreadEnabled());
        assertEquals(5000, EMailInterface.getThreadDelay());
    }

    @Test
    public void refNumCountsWithinTheDay() throws Exception {
        // An old REF_DATE makes the counter restart: the stored count 57 is ignored, and today's
        // first number is 0001 in the form yyMMdd/NNNN.
        TestDatabase.execute("UPDATE EMAIL_REFNUM SET REF_DATE = DATE '2000-01-01', REF_COUNT = 57");
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        assertEquals(today + "/0001", EMailInterface.getRefNum());
        assertEquals(today + "/0002", EMailInterface.getRefNum());
    }

    @Test
    public void sendQueuesAllowedMessagesOnly() throws Exception {
        // A single acceptable recipient is queued with status QUEUED.
        EMailInterface.send("a@example.com", "b@example.com", null, null, "subject", "text");
        assertEquals("QUEUED", TestDatabase.query("SELECT STATUS FROM EMAIL_QUEUE WHERE MAIL_TO = 'b@example.com'"));
        // Adding a recipient in another domain makes send drop the whole message without an error,
        // so the row count stays at 1.
        EMailInterface.send("a@example.com", "b@example.com,c@elsewhere.org", null, null, "subject", "text");
        assertEquals("1", TestDatabase.query("SELECT COUNT(*) FROM EMAIL_QUEUE"));
        try {
            // A malformed address raises AddressException and a null sender raises
            // IllegalArgumentException; neither is queued.
            EMailInterface.send("a@example.com", "b@@example.com", null, null, "subject", "text");
            fail();
        } catch (AddressException expected) {
        }
        try {
            EMailInterface.send(null, "b@example.com", null, null, "subject", "text");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sendDirectDeliversToTheMailServer() throws Exception {
        // sendDirect bypasses the queue and reaches the server at once, so the message can be read
        // immediately. The non-ASCII body checks that the text survives encoding.
        EMailInterface.sendDirect("a@example.com", "b@example.com", "c@example.com", null, "Hello", new Date(), "Viele Gr\u00fc\u00dfe");
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("Hello", message.getSubject());
        assertEquals("b@example.com", message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("c@example.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
        assertEquals("Viele Gr\u00fc\u00dfe", message.getContent());
    }

    @Test
    public void queueHandsOutEachMessageOnce() throws Exception {
        // The array from acquire holds the id at index 0, the recipient at 2 and the text at 7.
        EMailQueue.put("a@example.com", "b@example.com", null, null, "subject", new Date(), "text");
        Object[] message = EMailQueue.acquire();
        assertEquals("b@example.com", message[2]);
        assertEquals("text", message[7]);
        assertEquals("SENDING", status(message[0]));
        // acquire marks the row SENDING, so a second call finds nothing until release puts it
        // back. After setError the row is ERROR, which acquire also skips.
        assertNull(EMailQueue.acquire());
        EMailQueue.release((String) message[0]);
        assertEquals(message[0], EMailQueue.acquire()[0]);
        EMailQueue.setError((String) message[0]);
        assertEquals("ERROR", status(message[0]));
        assertNull(EMailQueue.acquire());
        EMailQueue.delete((String) message[0]);
        assertNull(status(message[0]));
    }

    @Test
    public void threadSendsDropsRefusedAndMarksFailedMessages() throws Exception {
        // One deliverable message and one to a refused recipient. After the thread runs, the first
        // arrives and both rows disappear, so refused mail is deleted rather than retried.
        EMailQueue.put("a@example.com", "b@example.com", null, null, "queued", new Date(), "text");
        EMailQueue.put("a@example.com", "b@elsewhere.org", null, null, "refused", new Date(), "text");
        EMailThread thread = new EMailThread("EMailThread");
        thread.start();
        try {
            assertTrue(greenMail.waitForIncomingEmail(15000, 1));
            assertEquals("queued", greenMail.getReceivedMessages()[0].getSubject());
            waitFor("SELECT COUNT(*) FROM EMAIL_QUEUE", "0");
            // With the server stopped, the next delivery fails and the thread records that row as
            // ERROR.
            greenMail.stop();
            EMailQueue.put("a@example.com", "b@example.com", null, null, "failing", new Date(), "text");
            waitFor("SELECT STATUS FROM EMAIL_QUEUE", "ERROR");
        } finally {
            // Interrupt and join in finally stop the thread even when an assertion fails, so it
            // does not carry over into later tests.
            thread.interrupt();
            thread.join();
        }
    }

    @Test
    public void initServletStartsTheThread() throws Exception {
        // init must start a live thread named EMailThread; the loop finds it, stops it and
        // returns, otherwise the test fails.
        new EMailInitServlet().init(new MockServletConfig());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("EMailThread") && thread.isAlive()) {
                thread.interrupt();
                thread.join();
                return;
            }
        }
        fail("EMailThread not started");
    }
}
