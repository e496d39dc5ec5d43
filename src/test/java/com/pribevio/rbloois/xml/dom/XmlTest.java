/*
 * Tests for the DOM package. Reader parses a stream or a file into Element trees, which the tests
 * then edit, lock, walk, replay and transform. DOCUMENT mixes a prefixed namespace, an attribute,
 * child elements and trailing text, so qualified names, mappings and mixed content can all be
 * checked. read turns an XML string into bytes and parses them.
 */
package com.pribevio.rbloois.xml.dom;

import static org.junit.Assert.*;

import com.pribevio.rbloois.LogCapture;
import com.pribevio.rbloois.xml.dom.transform.Transformer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

import org.junit.Test;

public class XmlTest {

    static final String DOCUMENT =
            "<r:root xmlns:r=\"urn:r\" a=\"1\"><r:item id=\"x\">hello</r:item><r:item id=\"y\"/>tail</r:root>";

    static Element read(String xml) {
        return new Reader().read(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    public void readerBuildsTheTree() throws Exception {
        // Writes DOCUMENT to a temporary file to exercise the File overload; deleteOnExit removes
        // the file when the JVM ends.
        File file = File.createTempFile("xmltest", ".xml");
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        out.write(DOCUMENT.getBytes());
        out.close();
        Element root = new Reader().read(file);
        assertEquals("r:root", root.getQName());
        assertEquals("root", root.getLocalName());
        assertEquals("urn:r", root.getNameSpace().getURI());
        assertEquals("urn:r", root.getMapping("r").getURI());
        assertEquals("1", root.getAttributeValue("a"));
        // Mixed content gives two elements plus the text "tail", which getChild returns as a plain
        // String.
        assertEquals(3, root.getChilds().size());
        Element item = (Element) root.getChild(0);
        assertEquals("r:item", item.getQName());
        assertSame(root, item.getParent());
        assertEquals("x", item.getAttributeValue("id"));
        assertEquals("hello", item.getText());
        assertEquals("tail", root.getChild(2));
    }

    @Test
    public void elementsAreEditedUntilLocked() {
        Element root = read(DOCUMENT);
        Element item = (Element) root.getChild(0);
        NameSpace ns = NameSpace.getNameSpace("urn:r");

        // An Element without a name acts as a fragment. Adding it splices its element children
        // into root and drops its text, so root grows from 3 children to 5.
        Element fragment = new Element();
        fragment.addChild(new Element(ns, "r:a"));
        fragment.addText("dropped");
        fragment.addChild(new Element(ns, "r:b"));
        root.addChild(fragment);
        assertEquals(5, root.getChilds().size());
        assertEquals("r:a", root.getChild(3).toString());
        assertEquals("r:b", root.getChild(4).toString());
        // Text added after index 4 lands at index 5 as a String.
        root.addText("more");
        assertEquals("more", root.getChild(5));

        item.setAttributeValue("id", "z");
        item.setAttributeValue("new", "n");
        assertEquals("z", item.getAttributeValue("id"));
        assertEquals("n", item.getAttributeValue("new"));
        item.removeAttribute("id");
        assertNull(item.getAttributeValue("id"));

        // Prefixes resolve through ancestors: r comes from root, xml gives the standard XML
        // namespace without any declaration, and an unknown prefix gives null.
        assertEquals("urn:r", item.getMapping("r").getURI());
        assertEquals("http://www.w3.org/XML/1998/namespace", item.getMapping("xml").getURI());
        assertNull(item.getMapping("q"));

        // The iterator yields only elements: the two items plus r:a and r:b, 4 in all.
        Iterator iter = root.getChildElementsIterator();
        int elements = 0;
        while (iter.hasNext()) {
            assertTrue(iter.next() instanceof Element);
            elements++;
        }
        assertEquals(4, elements);
        // While a child-element iterator is open, adding children throws
        // ConcurrentModificationException; freeChildElementsIterator releases the iterator.
        try {
            root.addText("while iterating");
            fail();
        } catch (ConcurrentModificationException expected) {
        }
        root.freeChildElementsIterator();

        // lock spreads to descendants, and after it any change to text or attributes throws
        // LockedException.
        root.lock();
        assertTrue(item.isLocked());
        try {
            item.addText("locked");
            fail();
        } catch (LockedException expected) {
        }
        try {
            root.setAttributeValue("a", "2");
            fail();
        } catch (LockedException expected) {
        }
    }

    @Test
    public void traversalWalksDescendantsInPreOrder() {
        // The traversal starts below the root and visits descendant elements in pre-order,
        // skipping text; depth counts from 1 for the root's children.
        Element root = read("<t><a><a1/><a2/></a>text<b><b1/></b></t>");
        ElementTraversal walk = new ElementTraversal(root);
        StringBuilder seen = new StringBuilder();
        for (Element e = walk.next(); e != null; e = walk.next()) {
            seen.append(e.getLocalName()).append(walk.getDepth()).append(' ');
        }
        // Trace: a is at depth 1, a1 and a2 at depth 2, b at depth 1 and b1 at depth 2, and each
        // local name is printed followed by its depth.
        assertEquals("a1 a12 a22 b1 b12 ", seen.toString());

        walk = new ElementTraversal(root);
        assertEquals("a", walk.next().getLocalName());
        // skipChildren right after a passes over a1 and a2, so the next step goes to b.
        walk.skipChildren();
        assertEquals("b", walk.next().getLocalName());
        assertEquals("b1", walk.next().getLocalName());
        assertNull(walk.next());
    }

    @Test
    public void domReaderReplaysTheTreeThroughAnIdentityTransform() {
        Element root = read(DOCUMENT);
        LogCapture capture = LogCapture.attach("xmltest.identity");
        // logXML replays the tree through an identity transform; its first line is the XML
        // declaration followed by DOCUMENT unchanged.
        Logger.logXML(root, new com.pribevio.rbloois.logging.Logger("xmltest.identity"));
        assertTrue(capture.lines.get(0), capture.lines.get(0).endsWith("?>" + DOCUMENT));

        // The Attributes view reports the unprefixed attribute with an empty namespace URI, so a
        // lookup under urn:r finds nothing.
        Attributes attributes = new Attributes(root.getAttributes());
        assertEquals(1, attributes.getLength());
        assertEquals("", attributes.getURI(0));
        assertEquals(0, attributes.getIndex(attributes.getURI(0), attributes.getLocalName(0)));
        assertEquals(-1, attributes.getIndex("urn:r", "a"));
        assertEquals("1", attributes.getValue("a"));
    }

    @Test
    public void logElementWritesTheNestedTree() {
        LogCapture capture = LogCapture.attach("xmltest.element");
        com.pribevio.rbloois.logging.Logger.reset();
        Logger.logElement(read("<r:root xmlns:r=\"urn:r\" a=\"1\"><r:item>hello\nworld</r:item></r:root>"),
                new com.pribevio.rbloois.logging.Logger("xmltest.element"));
        // The nesting follows the tree, with mappings and attributes before children; a newline
        // inside text is logged as \n, so each text stays on one line.
        assertEquals("--> element [r:root]|    mapping [r=urn:r]|    attribute [a]|    --> element [r:item]"
                + "|        text [hello\\nworld]|    <--|<--", String.join("|", capture.lines));
    }

    @Test
    public void transformerAppliesAStylesheetTree() {
        // The stylesheet is itself parsed into an Element; it collects each r:item id into id
        // elements under an ids root in urn:x.
        Element stylesheet = read("<xsl:stylesheet version=\"1.0\""
                + " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:r=\"urn:r\">"
                + "<xsl:template match=\"/\"><ids xmlns=\"urn:x\"><xsl:for-each select=\"//r:item\">"
                + "<id><xsl:value-of select=\"@id\"/></id></xsl:for-each></ids></xsl:template>"
                + "</xsl:stylesheet>");
        Element result = Transformer.transform(read(DOCUMENT), stylesheet);
        assertEquals("ids", result.getQName());
        assertEquals("urn:x", result.getNameSpace().getURI());
        // Item y has no text, but its id attribute still produces a second id element containing
        // "y".
        assertEquals(2, result.getChilds().size());
        assertEquals("x", ((Element) result.getChild(0)).getText());
        assertEquals("y", ((Element) result.getChild(1)).getText());
    }
}
