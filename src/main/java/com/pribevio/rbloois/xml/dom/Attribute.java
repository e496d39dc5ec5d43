/*
 * Holds one attribute: an optional prefix, the interned Class that gives its local name and
 * namespace, and a string value. Elements build these through addAttribute, and the SAX Attributes
 * view reads them back by index or name.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.util.Assert;

public class Attribute {
  protected String prefix;
  protected Class attributeClass;
  protected String value;

  protected Attribute() {
  }

  public Attribute(NameSpace ns, String qName, String value) {
    Assert.check(ns != null);
    Assert.check(qName != null);
    Assert.check(value != null);
    // "p:href" gives prefix "p" and local name "href"; a name with no colon keeps prefix null.
    String[] parts = qName.split(":");
    if (parts.length == 2) {
      prefix = parts[0];
      qName = parts[1];
    }
    attributeClass = ns.getClass(qName);
    this.value = value;
  }

  public String getLocalName() {
    return attributeClass.getLocalName();
  }

  protected String getQName() {
    if (prefix == null) {
      return getLocalName();
    }
    else {
      return prefix + ":" + getLocalName();
    }
  }

  public String getValue() {
    return value;
  }

  protected void setValue(String aValue) {
    value = aValue;
  }

  public Class getAttributeClass() {
    return attributeClass;
  }

  public boolean hasLocalName(String name) {
    return getLocalName().equals(name);
  }

  public String toString() {
    if (prefix == null) {
      return getLocalName();
    }
    else {
      return prefix + ":" + getLocalName();
    }
  }

  public Attribute cloneAttribute() {
    // The copy shares the same Class instance, so identity checks on the class still match the
    // original.
    Attribute a = new Attribute();
    a.attributeClass = attributeClass;
    a.prefix = prefix;
    a.value = value;
    return a;
  }

  public NameSpace getNameSpace() {
    return attributeClass.getNameSpace();
  }
}
