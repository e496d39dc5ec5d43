/*
 * Interns namespaces and their classes: getNameSpace keeps one instance per URI in a static map,
 * and getClass one Class per local name, so identity checks work across the tree. Both are
 * synchronized.
 */
package com.pribevio.rbloois.xml.dom;

import java.util.HashMap;

public class NameSpace {
  protected static HashMap nameSpaces = new HashMap();

  protected String URI;
  protected HashMap classes = new HashMap();

  protected NameSpace(String URI) {
    this.URI = URI;
  }

  public static synchronized NameSpace getNameSpace(String URI) {
    if (URI != null && URI.length() == 0) {
      URI = null;   // treat missing URI and empty URI as the same
    }
    NameSpace old = (NameSpace) nameSpaces.get(URI);
    if (old != null) {
      return old;
    }
    NameSpace ns = new NameSpace(URI);
    nameSpaces.put(URI, ns);
    return ns;
  }

  public synchronized Class getClass(String localName) {
    Class old = (Class) classes.get(localName);
    if (old != null) {
      return old;
    }
    Class c = new Class(this, localName);
    classes.put(localName, c);
    return c;
  }

  public String getURI() {
    return URI;
  }

  /**
   * Returns null for the no-namespace instance.
   */
  public String toString() {
    return URI;
  }
}
