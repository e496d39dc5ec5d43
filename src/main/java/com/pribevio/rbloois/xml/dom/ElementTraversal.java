/*
 * Walks the elements below a start element in document order, depth first, one per next call,
 * returning null when the subtree is exhausted; the start element itself is never returned. The
 * stack holds one Pointer per level with the child index last returned, and climbing relies on
 * each element's parent field.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.util.Assert;

import org.apache.commons.collections.ArrayStack;

public class ElementTraversal {
  protected Element current;
  protected boolean skipChildren;
  protected ArrayStack stack;

  public ElementTraversal(Element parent) {
    current = parent;
    skipChildren = false;
    stack = new ArrayStack();
  }

  public Element next() {
    current = traverseElements(current);
    return current;
  }

  public Element current() {
    Assert.check(current != null, "No current element.");
    return current;
  }

  public void skipChildren() {
    skipChildren = true;
  }

  /**
   * For a root ["t", A, B] where A holds [C], calls return A, then C, then B once C's level is
   * popped, then null.
   */
  protected Element traverseElements(Element current) {
    Element parent;
    int pos;

    if (!skipChildren) {
      if (current.hasChilds()) {
        int size = current.childs.size();
        for (pos = 0; pos < size; pos++) {
          Object o = current.getChild(pos);
          if (o instanceof Element) {
            stack.push(new Pointer(pos));
            return (Element) o;
          }
        }
      }
    }
    else {
      skipChildren = false;
    }
    while (true) {
      if (stack.empty()) {
        return null;
      }
      parent = current.parent;
      Pointer p = (Pointer) stack.peek();
      int size = parent.childs.size();
      for (pos = p.get() + 1; pos < size; pos++) {
        Object o = parent.getChild(pos);
        if (o instanceof Element) {
          p.set(pos);
          return (Element) o;
        }
      }
      current = parent;
      stack.pop();
    }
  }

  public int getDepth() {
    return stack.size();
  }
}
