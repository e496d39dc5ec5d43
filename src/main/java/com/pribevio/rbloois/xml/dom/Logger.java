/*
 * Debug helpers that write an Element tree to the project's logger. logElement opens a nested log
 * block per element and lists its mappings, attributes and text children, recursing into child
 * elements; logXML turns the tree into XML text by feeding DOMReader, with prefix mappings on,
 * into an identity Transformer.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.SystemException;
import com.pribevio.rbloois.xml.dom.transform.InputSource;

import java.io.CharArrayWriter;
import java.util.Iterator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

public class Logger {
  public static void logElement(Element element, com.pribevio.rbloois.logging.Logger logger) {
    logger.start("element [" + element + "]");
    if (element.mappings != null) {
      Iterator iter = element.mappings.values().iterator();
      while (iter.hasNext()) {
        Mapping mapping = (Mapping) iter.next();
        logger.debug("mapping [" + mapping + "]");
      }
    }
    if (element.attributes != null) {
      Iterator iter = element.attributes.iterator();
      while (iter.hasNext()) {
        Attribute attribute = (Attribute) iter.next();
        logger.debug("attribute [" + attribute + "]");
      }
    }
    if (element.childs != null) {
      Iterator iter = element.childs.iterator();
      while (iter.hasNext()) {
        Object child = iter.next();
        if (child instanceof Element) {
          logElement((Element) child, logger);
        }
        else {
          // Each newline becomes the two characters backslash and n, so multi-line text stays on
          // one log line.
          logger.debug("text [" + ((String) child).replaceAll("\n", "\\\\n") + "]");
        }
      }
    }
    logger.end();
  }

  public static void logXML(Element element, com.pribevio.rbloois.logging.Logger logger) {
    try {
      TransformerFactory tf = TransformerFactory.newInstance();
      // A transformer made without a stylesheet copies its SAX input unchanged to the stream
      // result.
      Transformer t = tf.newTransformer();
      CharArrayWriter w = new CharArrayWriter();
      t.transform(new SAXSource(new DOMReader(true), new InputSource(element)), new StreamResult(w));
      logger.debug(w.toString());
    }
    catch (TransformerConfigurationException e) {
      throw new SystemException(e);
    }
    catch (TransformerException e) {
      throw new SystemException(e);
    }
  }
}
