/*
 * Identity of one local name within a NameSpace; NameSpace.getClass makes one per name, so
 * elements compare classes with ==. A prefixed name keeps only the part after the colon.
 */
package com.pribevio.rbloois.xml.dom;

public class Class {
  protected String localName;
  protected NameSpace nameSpace;

  public Class(NameSpace nameSpace, String qName) {
    this.nameSpace = nameSpace;
    String[] parts = qName.split(":");
    if (parts.length == 2) {
      this.localName = parts[1];
    }
    else {
      this.localName = parts[0];
    }
  }

  public NameSpace getNameSpace() {
    return nameSpace;
  }

  public String getLocalName() {
    return localName;
  }

  public String toString() {
    return localName + "@" + nameSpace;
  }
}
