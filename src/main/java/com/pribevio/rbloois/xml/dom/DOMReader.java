/*
 * Replays an Element tree as SAX events, so a JAXP Transformer can read the tree as if it were
 * parsed XML. parse takes the element from the package's own InputSource type and wraps
 * processElement between startDocument and endDocument; processElement recurses depth first,
 * emitting start and end events around each named element and characters for its text children. A
 * content handler must be set before parse; feature, property, resolver and DTD settings are
 * ignored, and most getters throw NotImplementedException.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.NotImplementedException;
import com.pribevio.rbloois.util.Assert;
import com.pribevio.rbloois.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DOMReader implements XMLReader {
  /**
   * Shared by every element without an attribute list, since the view is only read.
   */
  protected static Attributes emptyAttributes = new Attributes(Collections.EMPTY_LIST);

  protected ContentHandler contentHandler;
  protected ErrorHandler errorHandler;
  /**
   * When true, each element's prefix mappings are announced before its start tag and withdrawn
   * after its end tag.
   */
  protected boolean generateMappings;

  public DOMReader(boolean generateMappings) {
    this.generateMappings = generateMappings;
  }

  public boolean getFeature(String name) {
    throw new NotImplementedException();
  }

  public void setFeature(String name, boolean value) {
    // ignore
  }

  public Object getProperty(String name) {
    throw new NotImplementedException();
  }

  public void setProperty(String name, Object value) {
    // ignore
  }

  public void setEntityResolver(EntityResolver resolver) {
    // ignore
  }

  public EntityResolver getEntityResolver() {
    throw new NotImplementedException();
  }

  public void setDTDHandler(DTDHandler handler) {
    // ignore
  }

  public DTDHandler getDTDHandler() {
    throw new NotImplementedException();
  }

  public void setContentHandler(ContentHandler handler) {
    contentHandler = handler;
  }

  public ContentHandler getContentHandler() {
    throw new NotImplementedException();
  }

  public void setErrorHandler(ErrorHandler errorHandler) {
    // Stored and returned, but parse reports nothing through it.
    this.errorHandler = errorHandler;
  }

  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  protected void processElement(Element element) throws SAXException {
    // An element with no class is a fragment: it gets no start or end event, and only its children
    // are emitted in its place.
    if (element.elementClass != null) {
      if (generateMappings && element.mappings != null) {
        Iterator iter = element.mappings.values().iterator();
        while (iter.hasNext()) {
          Mapping mapping = (Mapping) iter.next();
          // A null prefix stands for the default namespace, which SAX names with the empty string.
          contentHandler.startPrefixMapping(mapping.prefix == null ? "" : mapping.prefix, mapping.uri);
        }
      }
      Attributes attribs;
      if (element.attributes != null) {
        attribs = new Attributes(element.attributes);
      }
      else {
        attribs = emptyAttributes;
      }
      Assert.check(element.getLocalName() != null);
      Assert.check(element.getQName() != null);
      contentHandler.startElement(StringUtil.nullToEmpty(element.getNameSpace().getURI()),
                                  element.getLocalName(),
                                  element.getQName(),
                                  attribs);
    }
    Iterator iter = element.getChilds().iterator();
    while (iter.hasNext()) {
      Object child = iter.next();
      if (child instanceof Element) {
        processElement((Element) child);
      }
      else {
        String text;
        // Text children may be Text objects or plain strings; each becomes one characters call
        // over the whole string.
        if (child instanceof Text) {
          text = ((Text) child).getText();
        }
        else {
          text = (String) child;
        }
        contentHandler.characters(text.toCharArray(), 0, text.length());
      }
    }
    if (element.elementClass != null) {
      Assert.check(element.getLocalName() != null);
      Assert.check(element.getQName() != null);
      contentHandler.endElement(StringUtil.nullToEmpty(element.getNameSpace().getURI()),
                                element.getLocalName(),
                                element.getQName());
      if (generateMappings && element.mappings != null) {
        Iterator iter1 = element.mappings.values().iterator();
        while (iter1.hasNext()) {
          Mapping mapping = (Mapping) iter1.next();
          contentHandler.endPrefixMapping(mapping.prefix == null ? "" : mapping.prefix);
        }
      }
    }
  }

  public void parse(InputSource source) throws SAXException {
    // The cast requires the package's transform InputSource; any other InputSource subclass throws
    // ClassCastException.
    Element element = ((com.pribevio.rbloois.xml.dom.transform.InputSource) source).getElement();
    contentHandler.startDocument();
    processElement(element);
    contentHandler.endDocument();
  }

  public void parse(String systemId) {
    throw new NotImplementedException();
  }
}
