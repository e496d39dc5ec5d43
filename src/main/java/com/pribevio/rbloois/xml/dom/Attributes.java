/*
 * Exposes a list of Attribute objects through the SAX Attributes interface so DOMReader can hand
 * them to a ContentHandler. Index lookups read the list directly; name lookups scan it in order
 * and return the first match. Every type is reported as CDATA, and several name-based lookups
 * throw NotImplementedException.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.NotImplementedException;
import com.pribevio.rbloois.util.Assert;
import com.pribevio.rbloois.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Attributes implements org.xml.sax.Attributes {
  protected List attributes;

  /**
   * A null list is treated as no attributes, so getLength returns 0.
   */
  public Attributes(List attributes) {
    if (attributes == null) {
      this.attributes = Collections.EMPTY_LIST;
    }
    else {
      this.attributes = attributes;
    }
  }

  public int getLength() {
    return attributes.size();
  }

  public String getURI(int index) {
    // A namespace without a URI is reported as the empty string, the SAX form for no namespace.
    return StringUtil.nullToEmpty(((Attribute) attributes.get(index)).getNameSpace().getURI());
  }

  public String getLocalName(int index) {
    String localName = ((Attribute) attributes.get(index)).getLocalName();
    Assert.check(localName != null);
    return localName;
  }

  public String getQName(int index) {
    String qName = ((Attribute) attributes.get(index)).getQName();
    Assert.check(qName != null);
    return qName;
  }

  public String getType(int index) {
    return "CDATA";
  }

  public String getValue(int index) {
    String value = ((Attribute) attributes.get(index)).getValue();
    Assert.check(value != null);
    return value;
  }

  /**
   * Callers pass "" rather than null for no namespace, since a stored null URI is compared as "";
   * returns -1 when nothing matches.
   */
  public int getIndex(String uri, String localName)
  {
    Assert.check(uri != null);
    Assert.check(localName != null);
    int length = attributes.size();
    for (int i = 0; i < length; i++) {
      Attribute a = (Attribute) attributes.get(i);
      if (uri.equals(StringUtil.nullToEmpty(a.getNameSpace().getURI())) && a.getLocalName().equals(localName)) {
        Assert.check(a.getValue() != null);
        return i;
      }
    }
    return -1;
  }

  public int getIndex(String qName) {
    throw new NotImplementedException();
  }

  public String getType(String uri, String localName) {
    throw new NotImplementedException();
  }

  public String getType(String qName) {
    throw new NotImplementedException();
  }

  public String getValue(String uri, String localName) {
    throw new NotImplementedException();
  }

  /**
   * Matches the prefixed name, so "p:x" does not find an attribute stored without a prefix;
   * returns null when absent.
   */
  public String getValue(String qName) {
    Iterator iter = attributes.iterator();
    while (iter.hasNext()) {
      Attribute a = (Attribute) iter.next();
      if (a.getQName().equals(qName)) {
        Assert.check(a.getValue() != null);
        return a.getValue();
      }
    }
    return null;
  }
}
