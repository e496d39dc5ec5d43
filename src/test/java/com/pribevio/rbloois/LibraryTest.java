/*
 * Smoke tests for assorted utilities: version lookup, an iterator over arrays, CSV parsing,
 * URL-to-URI conversion and nested log sections. Each test builds its subject directly and checks
 * the results by value. The logging test reads back what log4j received through LogCapture.
 */
package com.pribevio.rbloois;

import static org.junit.Assert.*;

import com.pribevio.rbloois.collections.ArrayListIterator;
import com.pribevio.rbloois.io.CSVReader;
import com.pribevio.rbloois.io.IOUtil;
import com.pribevio.rbloois.logging.Logger;
import com.pribevio.rbloois.util.AssertionFailure;

import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

public class LibraryTest {

    @Test
    public void versionComesFromVersionProperties() {
        assertEquals("1.0", new Version().getVersion());
        // A class with no version resource yields the fallback "UNKNOWN" instead of an exception.
        assertEquals("UNKNOWN", VersionSupport.readVersionForClass(String.class));
    }

    @Test
    public void arrayListIteratorWalksAnyArray() {
        // Primitive int elements come back boxed, so next() equals Integer 4.
        ArrayListIterator ints = new ArrayListIterator(new int[] {4, 5});
        assertEquals(4, ints.next());
        assertEquals(5, ints.next());
        assertFalse(ints.hasNext());
        ArrayListIterator strings = new ArrayListIterator(new String[] {"a"});
        assertEquals("a", strings.next());
        assertFalse(strings.hasNext());
        try {
            // Input that is not an array is refused at construction with AssertionFailure.
            new ArrayListIterator("not an array");
            fail();
        } catch (AssertionFailure expected) {
        }
    }

    @Test
    public void csvReaderReadsQuotedValuesAndSkipsEmptyLines() throws Exception {
        // Input has a blank line between records. readLine skips that line, keeps the quoted comma
        // in "x,y", and fills a missing trailing field with "", so "last" gives [last, ""].
        CSVReader reader = new CSVReader(new StringReader("a,b c\n\n1,\"x,y\"\nlast"));
        String[] fields = new String[2];
        assertTrue(reader.readLine(fields));
        assertArrayEquals(new String[] {"a", "b c"}, fields);
        assertTrue(reader.readLine(fields));
        assertArrayEquals(new String[] {"1", "x,y"}, fields);
        assertTrue(reader.readLine(fields));
        assertArrayEquals(new String[] {"last", ""}, fields);
        // Returns false once all three records have been consumed.
        assertFalse(reader.readLine(fields));
    }

    @Test
    public void urlToUriWrapsSyntaxErrors() throws Exception {
        assertEquals("http://example.com/a", IOUtil.URLToURI(new URL("http://example.com/a")).toString());
        try {
            // java.net.URL accepts the space but URI syntax does not, so the conversion fails and
            // its syntax error is wrapped in SystemException.
            IOUtil.URLToURI(new URL("http://example.com/a b"));
            fail();
        } catch (SystemException expected) {
        }
    }

    @Test
    public void loggerIndentsNestedSections() {
        LogCapture capture = LogCapture.attach("nesting");
        // Clears prior nesting state so that indentation starts at zero.
        Logger.reset();
        Logger logger = new Logger("nesting");
        logger.start("outer");
        logger.start("inner");
        logger.debug("work");
        logger.end();
        logger.end("outer");
        logger.end();
        // Each start indents later lines by four more spaces. end("outer") repeats its label, and
        // the third, bare end() still prints "<--" at depth zero.
        assertEquals(Arrays.asList("--> outer", "    --> inner", "        work", "    <--", "<-- outer", "<--"), capture.lines);
    }
}
