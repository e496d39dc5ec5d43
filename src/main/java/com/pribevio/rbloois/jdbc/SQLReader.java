/*
 * Loads named SQL statements from an XML resource beside a given class and returns them either as
 * plain text with optional line blocks removed or as cached Groovy templates filled from a
 * binding. The first lookup through get0 parses the resource once, with a SAX Handler that
 * collects each sql element's text into a map. getWithOptions keeps or deletes the lines between
 * --OPT:name-- and --/OPT:name-- markers depending on the given option set, and a leading !
 * inverts the test. getTemplate compiles a template on first use and stores it on the SQL entry
 * for later calls.
 */
package com.pribevio.rbloois.jdbc;

import com.pribevio.rbloois.SystemException;
import com.pribevio.rbloois.logging.Logger;
import com.pribevio.rbloois.util.Assert;

import groovy.text.SimpleTemplateEngine;
import groovy.text.Template;
import groovy.text.TemplateEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SQLReader {

    static Logger logger = new Logger(SQLReader.class);

    private Class<?> clazz;

    /**
     * Stays null until the first lookup; volatile so that the double-checked read in get0 sees the
     * fully built map.
     */
    protected volatile HashMap<String, SQL> sqlMap;

    protected static TemplateEngine templateEngine = new SimpleTemplateEngine();

    public SQLReader(Class<?> forclass) {
        clazz = forclass;
    }

    /**
     * The second null check inside the lock means the resource is parsed at most once per reader.
     * An unknown name throws SystemException and never returns null.
     */
    protected SQL get0(String name) {
        if (sqlMap == null) {
            synchronized (this) {
                if (sqlMap == null) {
                    sqlMap = readSQL();
                }
            }
        }
        SQL sql = sqlMap.get(name);
        if (sql == null) {
            throw new SystemException("SQL '" + name + "' not found.");
        }
        return sql;
    }

    private HashMap<String, SQL> readSQL() {
        try {
            String classname = clazz.getName();
            // Keeps only the simple name, so a class a.b.Foo reads Foo-sql.xml, which
            // getResourceAsStream resolves relative to the class's package.
            classname = classname.substring(classname.lastIndexOf('.') + 1);
            String fileName = classname + "-sql.xml";
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness the parser passes the element's local name as the second
            // argument of startElement, which Handler compares against "sql".
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            logger.info("Reading SQL file for '" + classname + "' using " + parser.getClass());
            // Filled apart from the field, which get0 sets only once the whole file is read.
            HashMap<String, SQL> map = new HashMap<String, SQL>();
            logger.debug("Reading SQL file [" + fileName + "]");
            InputStream input = clazz.getResourceAsStream(fileName);
            if (input == null) {
                throw new SystemException("file [" + fileName + "] not found");
            }
            try {
                parser.parse(new InputSource(input), new Handler(map));
            }
            finally {
                input.close();
            }
            // Dropped only after a successful read; if parsing throws, sqlMap stays null and the
            // next get0 retries with the class still set.
            clazz = null;
            return map;
        }
        catch (ParserConfigurationException e) {
            throw new SystemException(e);
        }
        catch (SAXException e) {
            throw new SystemException(e);
        }
        catch (IOException e) {
            throw new SystemException(e);
        }
    }

    /**
     * Removes the whole lines from start to end: from just after the newline before start through
     * the newline after end, or to the buffer's end if none follows. It returns where the removed
     * text began. For "a\n--OPT:x--\nb" with start 2, lf1 is 2 and lf2 is 11, leaving "a\nb" and
     * returning 2.
     */
    private int deleteLines(StringBuilder s, int start, int end) {
        int lf1 = s.lastIndexOf("\n", start) + 1;
        int lf2 = s.indexOf("\n", end);
        if (lf2 >= 0) {
            s.delete(lf1, lf2 + 1);
        }
        else {
            s.delete(lf1, s.length());
        }
        return lf1;
    }

    public String getWithOptions(String name, Set<String> options) {
        SQL _sql = get0(name);
        // Template entries are only served through getTemplate.
        Assert.check(! _sql.groovy);
        StringBuilder sql = new StringBuilder(_sql.sql);
        int i = sql.indexOf("--OPT:");
        while (i >= 0) {
            // The option name runs from after the six characters of --OPT: to the next --, which
            // must start fewer than 50 characters past the marker.
            int ii = sql.indexOf("--", i + 6);
            if (ii <= 0 || ii >= i + 50) {
                Assert.fail("No closing -- found at index [" + (i + 6) + "]");
            }
            String optname = sql.substring(i + 6, ii);
            ii = sql.indexOf("--/OPT:" + optname + "--", ii);
            if (ii <= 0) {
                Assert.fail("No closing [--/OPT:" + optname + "--] found");
            }
            boolean not = optname.charAt(0) == '!';
            if (not)
                optname = optname.substring(1);
            // A wanted block (name in the set, or for !name not in it) loses only its two marker
            // lines, closing first so that i stays valid. Otherwise everything from the opening
            // marker line through the closing one goes. With {"x"},
            // "a\n--OPT:x--\nb\n--/OPT:x--\n" gives "a\nb\n"; without x it gives "a\n".
            if (not && !options.contains(optname) || !not && options.contains(optname)) {
                deleteLines(sql, ii, ii);
                i = deleteLines(sql, i, i);
            }
            else {
                i = deleteLines(sql, i, ii);
            }
            // Searching again from where the deletion began finds a marker on the very next line.
            i = sql.indexOf("--OPT:", i);
        }
        return sql.toString();
    }

    /**
     * Repeated option names collapse into one set entry.
     */
    public String get(String name, String... options) {
        Set<String> optionSet = new HashSet<String>();
        for (int i = 0; i < options.length; i++) {
            optionSet.add(options[i]);
        }
        return getWithOptions(name, optionSet);
    }

    /**
     * With no options every plain block is dropped and every ! block is kept.
     */
    public String get(String name) {
        return getWithOptions(name, new HashSet<String>());
    }

    /**
     * Returns the stored template if present. Otherwise the entry must be marked groovy, and
     * compile errors are wrapped in SystemException.
     */
    protected Template getTemplate(String name) {
        SQL sql = get0(name);
        if (sql.template != null) {
            return sql.template;
        }
        Assert.check(sql.groovy);
        Template template;
        try {
            template = templateEngine.createTemplate(sql.sql);
        }
        catch (Exception e) {
            throw new SystemException(e);
        }
        sql.template = template;
        return template;
    }

    public String executeTemplate(String name, Map<String, Object> binding) {
        Template template = getTemplate(name);
        return template.make(binding).toString();
    }

    /**
     * One statement: its raw text, whether its sql element had template="groovy", and the compiled
     * template once built.
     */
    protected static class SQL {
        protected String sql;
        protected boolean groovy;
        protected Template template;

        protected SQL(String sql, boolean groovy) {
            this.sql = sql;
            this.groovy = groovy;
        }
    }

    /**
     * Collects the text of each sql element into the map under its name attribute; a later element
     * with the same name replaces an earlier one.
     */
    protected class Handler extends DefaultHandler {

        private String currentSQLName;
        private String currentTemplate;
        private StringBuilder currentSQL;
        private HashMap<String, SQL> map;

        protected Handler(HashMap<String, SQL> map) {
            this.map = map;
        }

        @Override
        public void startElement(String uri, String name, String qname, Attributes atts) throws SAXException {
            if (name.equals("sql")) {
                // Aborts the whole parse; readSQL wraps the SAXException in a SystemException.
                if (atts.getLength() < 1 || atts.getValue("name") == null) {
                    throw new SAXException("Attribute [name] not found in element [sql]");
                }
                currentSQLName = atts.getValue("name");
                currentSQL = new StringBuilder();
                currentTemplate = atts.getValue("template");
            }
        }

        @Override
        public void endElement(String uri, String name, String qName) {
            // Any end tag closes the pending statement, so only text up to the first end tag after
            // an sql start is kept.
            if (currentSQLName != null) {
                map.put(currentSQLName, new SQL(currentSQL.toString(), "groovy".equals(currentTemplate)));
                logger.debug("SQL read: [" + currentSQLName + "]");
                currentSQLName = null;
                currentSQL = null;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (currentSQLName != null) {
                // SAX may deliver one text run in several calls, so pieces are appended.
                currentSQL.append(ch, start, length);
            }
        }
    }
}
