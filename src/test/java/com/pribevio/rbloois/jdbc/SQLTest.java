/*
 * Tests for the SQL fragment helpers and for SQLReader, which loads named statements for the class
 * it is given. They cover sorting and wildcard helpers, unknown names, option blocks selected by
 * name, and Groovy templates filled from a binding. The last test checks that a lookup made while
 * the file is still loading waits for the complete result.
 */
package com.pribevio.rbloois.jdbc;

import static org.junit.Assert.*;

import com.pribevio.rbloois.LogCapture;
import com.pribevio.rbloois.SystemException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class SQLTest {

    private final SQLReader reader = new SQLReader(SQLTest.class);

    @Test
    public void sqlUtilBuildsSqlFragments() {
        assertEquals("SELECT A FROM T ORDER BY A, B DESC",
                SQLUtil.addSort("SELECT A FROM T", new String[] {"A", null, "B DESC"}));
        assertEquals("SELECT A FROM T", SQLUtil.addSort("SELECT A FROM T", new String[] {null}));
        // translateWildCards lower-cases, maps * to % and ? to _, and escapes the existing _ and %
        // with a backslash: "Jo*n_5%?" becomes "jo%n\_5\%_".
        assertEquals("jo%n\\_5\\%_", SQLUtil.translateWildCards("Jo*n_5%?"));
        // escapeWildCards escapes %, \, ; and _ but translates nothing.
        assertEquals("5\\%\\\\a\\;\\_", SQLUtil.escapeWildCards("5%\\a;_"));
        // Returns n question marks joined by commas, and "" for zero.
        assertEquals("?,?,?", SQLUtil.getQuestionMarks(3));
        assertEquals("", SQLUtil.getQuestionMarks(0));
    }

    @Test
    public void readerReturnsNamedStatements() {
        assertEquals("SELECT A FROM T", reader.get("plain"));
        try {
            // An unknown name fails with SystemException instead of returning null.
            reader.get("missing");
            fail();
        } catch (SystemException expected) {
        }
    }

    @Test
    public void optionBlocksAreKeptOrDropped() {
        // With no option names only the ACTIVE line remains; passing byName and all gives the NAME
        // line instead.
        assertEquals("SELECT A FROM T WHERE 1 = 1\nAND ACTIVE = 1\nORDER BY A", reader.get("options"));
        assertEquals("SELECT A FROM T WHERE 1 = 1\nAND NAME = ?\nORDER BY A", reader.get("options", "byName", "all"));
    }

    @Test
    public void groovyTemplateIsFilledFromTheBinding() {
        Map<String, Object> binding = new HashMap<String, Object>();
        binding.put("table", "ITEMS");
        assertEquals("SELECT A FROM ITEMS", reader.executeTemplate("template", binding));
    }

    @Test
    public void secondLookupWaitsUntilTheFileIsReadWhole() throws Exception {
        // A new reader, so nothing has been loaded when the first get starts.
        final SQLReader fresh = new SQLReader(SQLTest.class);
        final Object[] found = new Object[1];
        final Thread lookup = new Thread() {
            public void run() {
                try {
                    found[0] = fresh.get("options");
                } catch (RuntimeException e) {
                    found[0] = e;
                }
            }
        };
        // Starts the second lookup while the first is still reading, just after "plain" is read.
        LogCapture hook = new LogCapture() {
            // The "[plain]" debug line is logged partway through the read. Starting the second
            // lookup there, and waiting at most 500 ms for it, makes it run while loading is still
            // incomplete.
            protected void append(LoggingEvent event) {
                if (event.getRenderedMessage().endsWith("[plain]")) {
                    lookup.start();
                    try {
                        lookup.join(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        Logger log = Logger.getLogger(SQLReader.class);
        log.setLevel(Level.DEBUG);
        log.addAppender(hook);
        try {
            assertEquals("SELECT A FROM T", fresh.get("plain"));
        } finally {
            log.removeAppender(hook);
            // A null level makes the logger inherit its level again.
            log.setLevel(null);
        }
        lookup.join();
        // The second lookup must see the full options statement, not an exception or a partial
        // result, which shows it waited for the whole file.
        assertEquals(reader.get("options"), found[0]);
    }
}
