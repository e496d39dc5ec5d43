/*
 * Iterates only the Element entries of an element's child list, skipping text, and supports set,
 * remove and add at the iteration point. It works directly on the list taken at construction; pos
 * is where the next scan starts and current is the index last returned.
 */
package com.pribevio.rbloois.xml.dom;

import com.pribevio.rbloois.NotImplementedException;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class ChildElementsIterator implements ListIterator {
  Element element;
  List childs;
  int pos;
  int current;

  public ChildElementsIterator(Element element) {
    this.element = element;
    this.childs = element.childs;
    pos = 0;
    current = -1;
  }

  public void add(Object o) {
    // Inserting at pos and advancing it keeps next from returning the new object; clearing current
    // makes set and remove wait for another next.
    childs.add(pos,o);
    ++pos;
    current = -1;
  }

  public void remove() {
    if (current < 0) throw new IllegalStateException();
    childs.remove(current);
    pos = current;
  }

  public void set(Object o) {
    if (current < 0) throw new IllegalStateException();
    childs.set(current, o);
  }

  public boolean hasNext() {
    if (childs == null) return false;
    int j = pos;
    int c = childs.size();
    while (j < c && !(childs.get(j) instanceof Element)) j++;
    return j < c;
  }

  public boolean hasPrevious() {
    throw new NotImplementedException();
  }

  /**
   * For ["a", E1, "b", E2] from pos 0, this returns E1 and sets pos to 2 and current to 1.
   */
  public Object next() throws NoSuchElementException {
    int j = pos;
    int c = childs.size();
    while (j < c && !(childs.get(j) instanceof Element)) j++;
    if (j >= c) throw new NoSuchElementException();
    pos = j+1;
    current = j;
    return childs.get(j);
  }

  public int nextIndex() {
    throw new NotImplementedException();
  }

  public Object previous() throws NoSuchElementException {
    throw new NotImplementedException();
  }

  public int previousIndex() {
    throw new NotImplementedException();
  }
}
