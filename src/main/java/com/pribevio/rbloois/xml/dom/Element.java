/*
 * A mutable node of the in-memory XML tree: an optional prefix and interned Class for its name, an
 * ordered child list mixing Element and String entries, attributes, and prefix mappings. An
 * element with no class is a fragment, whose element children are spliced in when it is added
 * elsewhere. lock freezes a whole subtree so mutators throw LockedException, and the iterating
 * flag from getChildElementsIterator makes child changes throw ConcurrentModificationException
 * until freeChildElementsIterator. Adding a child does not set its parent, which getMapping and
 * ElementTraversal follow, so callers link it with setParent.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.util.Assert;
import com.pribevio.rbloois.util.AssertionFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Element extends DOMObject {
  /**
   * Fixed binding for the xml prefix, returned by getMapping when no element in the chain declares
   * that prefix.
   */
  protected static Mapping xmlMapping = new Mapping("xml", "http://www.w3.org/XML/1998/namespace");

  protected String prefix;
  protected Class elementClass;
  protected Element parent;
  protected List childs;
  protected List attributes;
  protected Map mappings;
  protected boolean locked;
  protected boolean iterating;

  public Element() {
  }

  public Element(NameSpace ns, String qName) {
    setName(ns, qName);
  }

  public void addChild(Element child) {
    if (locked) throw new LockedException();
    if (iterating) throw new ConcurrentModificationException();
    if (childs == null) {
      childs = new ArrayList();
    }
    // Adding a fragment adds each of its element children in turn, recursively, so nested
    // fragments flatten; text inside a fragment is skipped by the iterator and not added.
    if (child.isFragment()) {
      Iterator iter = child.getChildElementsIterator();
      try {
        while (iter.hasNext()) {
          addChild((Element) iter.next());
        }
      }
      finally {
        child.freeChildElementsIterator();
      }
    }
    else {
      childs.add(child);
    }
  }

  public void addChild(int pos, Element child) {
    if (locked) throw new LockedException();
    if (iterating) throw new ConcurrentModificationException();
    if (childs == null) {
      childs = new ArrayList();
    }
    if (child.isFragment()) {
      Iterator iter = child.getChildElementsIterator();
      try {
        while (iter.hasNext()) {
          // Advancing pos keeps the fragment's order: a fragment [X, "t", Y] added at 1 to [A, B]
          // gives [A, X, Y, B].
          addChild(pos++, (Element) iter.next());
        }
      }
      finally {
        child.freeChildElementsIterator();
      }
    }
    else {
      childs.add(pos, child);
    }
  }

  public void addText(String text) {
    if (locked) throw new LockedException();
    if (iterating) throw new ConcurrentModificationException();      
    if (childs == null) {
      childs = new ArrayList();
    }
    childs.add(text);
  }

  public void setParent(Element aparent) {
    if (locked) throw new LockedException();
    parent = aparent;
  }

  public Element getParent() {
    return parent;
  }

  public List getChilds() {
    if (childs == null) {
      return Collections.emptyList();
    }
    return childs;
  }

  /**
   * Callers pair each call with freeChildElementsIterator, or this element rejects child changes
   * from then on.
   */
  public ChildElementsIterator getChildElementsIterator() {
    iterating = true;
    return new ChildElementsIterator(this);
  }

  public void freeChildElementsIterator() {
    iterating = false;
  }

  public List getAttributes() {
    if (attributes == null) {
      return Collections.emptyList();
    }
    return attributes;
  }

  public String toString() {
    if (isFragment()) {
      return "fragment";
    }
    if (prefix == null) {
      return getLocalName();
    }
    else {
      return prefix + ":" + getLocalName();
    }
  }

  public void addAttribute(NameSpace ns, String qName, String value) {
    if (locked) throw new LockedException();
    Assert.check(!isFragment(), "Fragment not expected");
    if (attributes == null) {
      attributes = new ArrayList();
    }
    attributes.add(new Attribute(ns, qName, value));
  }

  public void setMappings(HashMap amappings) {
    if (locked) throw new LockedException();
    mappings = amappings;
  }

  /**
   * Searches this element, then each ancestor; the built-in xml binding is used only after the
   * root has been checked, and an unknown prefix gives null.
   */
  public Mapping getMapping(String prefix) {
    if (mappings != null) {
      Mapping m = (Mapping) mappings.get(prefix);
      if (m != null) {
        return m;
      }
    }
    if (parent != null) {
      return parent.getMapping(prefix);
    }
    if ("xml".equals(prefix)) {
      return xmlMapping;
    }
    return null;
  }

  /**
   * True once any add has created the list, even if nothing ended up in it, such as after adding
   * an empty fragment.
   */
  public boolean hasChilds() {
    return (childs != null);
  }

  public Object getChild(int i) {
    return childs.get(i);
  }

  public String getText() {
    if (childs == null) {
      return "";
    }
    // Expects the only child to be a String; an element with no children yields the empty string.
    Assert.check(childs.size() == 1, "Expecting only 1 text node");
    return (String) childs.get(0);
  }

  public String getLocalName() {
    return elementClass.getLocalName();
  }

  public String getQName() {
    if (prefix == null) {
      return getLocalName();
    }
    else {
      return prefix + ":" + getLocalName();
    }
  }

  public String getAttributeValue(String localName) {
    Attribute attrib = getAttribute(localName);
    if (attrib != null) {
      return attrib.getValue();
    }
    return null;
  }

  public boolean getBooleanAttribute(String localName) {
    Attribute attrib = getAttribute(localName);
    if (attrib != null) {
      // Only the exact string "true" counts; "TRUE" or a missing attribute gives false.
      return attrib.getValue().equals("true");
    }
    return false;
  }

  public String getAttributeValueNonEmpty(String name) {
    String value = getAttributeValue(name);
    if (value != null) {
      return value;
    }
    throw new AssertionFailure("attribute [" + name + "] not found");
  }

  public Class getElementClass() {
    return elementClass;
  }

  public boolean isClass(Class aclass) {
    return elementClass == aclass;
  }

  public NameSpace getNameSpace() {
    return elementClass.getNameSpace();
  }

  /**
   * Children and attributes become unmodifiable views, so writes through getChilds or
   * getAttributes also fail; element children are locked recursively.
   */
  public void lock() {
    locked = true;
    if (childs != null) {
      childs = Collections.unmodifiableList(childs);
      Iterator iter = childs.iterator();
      while (iter.hasNext()) {
        Object child = iter.next();
        if (child instanceof Element) {
          ((Element)child).lock();
        }
      }
    }
    if (attributes != null) {
      attributes = Collections.unmodifiableList(attributes);
    }
    if (mappings != null) {
      mappings = Collections.unmodifiableMap(mappings);
    }
  }

  /**
   * Matches local name only, ignoring namespace and prefix; the first match in list order wins.
   */
  protected Attribute getAttribute(String localName) {
    if (attributes != null) {
      Iterator iter = attributes.iterator();
      while (iter.hasNext()) {
        Attribute attrib = (Attribute) iter.next();
        if (attrib.getLocalName().equals(localName)) {
          return attrib;
        }
      }
    }
    return null;
  }

  public void setAttributeValue(String localName, String value) {
    Assert.check(value != null);
    if (locked) throw new LockedException();
    Assert.check(!isFragment(), "Fragment not expected");
    Attribute attrib = getAttribute(localName);
    if (attrib != null) {
      attrib.setValue(value);
    }
    else {
      // A new attribute goes into the namespace with no URI, whatever the element's own namespace.
      addAttribute(NameSpace.getNameSpace(null), localName, value);
    }
  }

  public void setName(NameSpace ns, String qName) {
    if (locked) throw new LockedException();
    // "x:item" sets prefix "x" and class item in ns; a name without a colon clears any old prefix.
    String[] parts = qName.split(":");
    if (parts.length == 2) {
      prefix = parts[0];
      qName = parts[1];
    }
    else {
      prefix = null;
    }
    elementClass = ns.getClass(qName);
  }

  public void transferChilds(Element to) {
    if (locked) throw new LockedException();
    // The target's existing children are replaced, not merged, and the moved children keep their
    // old parent field.
    to.childs = childs;
    removeChilds();
  }

  public void addChildBefore(Element aChild, Element before) {
    if (locked) throw new LockedException();
    if (iterating) throw new ConcurrentModificationException();
    // Element does not override equals, so before is found by identity and the new child takes its
    // index, pushing before one place right.
    int i = childs.indexOf(before);
    addChild(i, aChild);
  }

  public void removeAttribute(String localName) {
    if (locked) throw new LockedException();
    Assert.check(!isFragment(), "Fragment not expected");
    if (attributes != null) {
      Iterator iter = attributes.iterator();
      while (iter.hasNext()) {
        Attribute attrib = (Attribute) iter.next();
        if (attrib.getLocalName().equals(localName)) {
          iter.remove();
          return;
        }
      }
    }
  }

  public void clearName() {
    if (locked) throw new LockedException();
    prefix = null;
    elementClass = null;
  }

  public void removeChilds() {
    if (locked) throw new LockedException();
    if (iterating) throw new ConcurrentModificationException();
    childs = null;
  }

  public boolean isFragment() {
    return elementClass == null;
  }

  public boolean isLocked() {
    return locked;
  }
}
